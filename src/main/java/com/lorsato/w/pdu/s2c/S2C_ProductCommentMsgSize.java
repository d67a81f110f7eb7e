/*
 * Decodes the comment count summary of one product, reading product id, total count, good count
 * and bad count from blocks 0 to 3 in that order. A wrong PDU type or missing data is only logged,
 * and every field then stays zero.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductCommentMsgSize
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentMsgSize.class.getName());

    public long productId;
    public int totalSize;
    public int goodSize;
    public int badSize;

    public S2C_ProductCommentMsgSize(PDU _pdu)
    {
        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_MSG_SIZE)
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
            this.totalSize = PDUUtil.getInt(_pdu.getPduData()[1]);
            this.goodSize = PDUUtil.getInt(_pdu.getPduData()[2]);
            this.badSize = PDUUtil.getInt(_pdu.getPduData()[3]);
        }
    }
}
