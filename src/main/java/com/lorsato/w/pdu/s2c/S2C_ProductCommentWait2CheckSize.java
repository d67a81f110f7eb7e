/*
 * Decodes the waiting-for-check summary of one product from blocks 0 to 6 in this order: product,
 * captain, title, deal, status, count of waiting comments and a time value. The class only fills
 * public fields. A wrong PDU type or missing data is logged and leaves the fields at their
 * defaults, zero or null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductCommentWait2CheckSize
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentWait2CheckSize.class.getName());

    public long productId;
    public long captainId;
    public String title;
    public long dealId;
    public int status;
    public int size;
    public long time;

    public S2C_ProductCommentWait2CheckSize(PDU _pdu)
    {
        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_WAIT2CHECK_SIZE)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            this.productId = PDUUtil.getLong(_pdu.getPduData()[0]);
            this.captainId = PDUUtil.getLong(_pdu.getPduData()[1]);
            this.title = PDUUtil.getString(_pdu.getPduData()[2]);
            this.dealId = PDUUtil.getLong(_pdu.getPduData()[3]);
            this.status = PDUUtil.getInt(_pdu.getPduData()[4]);
            this.size = PDUUtil.getInt(_pdu.getPduData()[5]);
            this.time = PDUUtil.getLong(_pdu.getPduData()[6]);
        }
    }
}
