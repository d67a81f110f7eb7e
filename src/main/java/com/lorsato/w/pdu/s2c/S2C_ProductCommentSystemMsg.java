/*
 * Decodes a system notice about a product, whose type is one of give up, new deal, edit, closed
 * with success or closed with failure. Blocks 0 to 3 are always type, product id, captain id and
 * title, and the layout after them depends on the type. A wrong type or missing data is only
 * logged.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductCommentSystemMsg
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentSystemMsg.class.getName());

    public static final byte TYPE_GIVE_UP = 0;
    public static final byte TYPE_NEW_DEAL = 1;
    public static final byte TYPE_PRODUCT_EDIT = 2;
    public static final byte TYPE_CLOSED_SUCCESS = 3;
    public static final byte TYPE_CLOSED_FAILED = 4;

    public byte type;
    public long productId;
    public long captainId;
    public String title;
    public long dealId;
    public int status;
    public int series;

    public S2C_ProductCommentSystemMsg(PDU _pdu)
    {
        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_SYSTEM_MSG)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            // offset walks the blocks in order, so the type-dependent tail can be read without
            // fixed indices.
            int offset = 0;
            this.type = PDUUtil.getByte(_pdu.getPduData()[offset++]);
            this.productId = PDUUtil.getLong(_pdu.getPduData()[offset++]);
            this.captainId = PDUUtil.getLong(_pdu.getPduData()[offset++]);
            this.title = PDUUtil.getString(_pdu.getPduData()[offset++]);

            // A successful close carries only series after the title (5 blocks in all), leaving
            // dealId and status at zero. Every other type carries deal id, status and series (7
            // blocks).
            if (this.type == TYPE_CLOSED_SUCCESS)
            {
                this.series = PDUUtil.getInt(_pdu.getPduData()[offset++]);
            }
            else
            {
                this.dealId = PDUUtil.getLong(_pdu.getPduData()[offset++]);
                this.status = PDUUtil.getInt(_pdu.getPduData()[offset++]);
                this.series = PDUUtil.getInt(_pdu.getPduData()[offset++]);
            }
        }
    }
}
