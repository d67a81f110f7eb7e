/*
 * Decodes a post-notification PDU into a numeric type code plus the remaining blocks converted to
 * strings. The constructor checks the PDU type, reads the code from block 0, and hands every
 * following block to PDUUtil.convert2Strings. What each string means depends on the code, which
 * callers compare against the TYPE_ constants. If the type is wrong or the data is missing, both
 * fields keep their defaults: type 0 and data null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_PostNotify {
    
    private static Logger logger = Logger.getLogger(S2C_PostNotify.class.getName());

    /**
     * All TYPE_ values are positive bytes, so comparing them with the int type field widens
     * without any sign change. The numbering has gaps and is not contiguous.
     */
    public static final byte TYPE_ADD_POST = (byte) (0x01);

    public static final byte TYPE_DEL_POST = (byte) 0x03;

    public static final byte TYPE_ADD_COMMENT = (byte) 0x0A;

    public static final byte TYPE_DEL_COMMENT = (byte) 0x0C;

    public static final byte TYPE_ADD_THUMB_UP = (byte) 0x14;

    public static final byte TYPE_DEL_THUMB_UP = (byte) 0x15;

    public static final byte TYPE_ADD_THUMB_DOWN = (byte) 0x16;

    public static final byte TYPE_DEL_THUMB_DOWN = (byte) 0x17;

    public static final byte TYPE_FORWARD = (byte) 0x1F;

    public static final byte TYPE_DEL_FORWARD = (byte) 0x20;
    
    public static final byte TYPE_ADD_COMPLAIN = (byte) 0x28;  

    public static final byte TYPE_POST_NOT_EXIST = (byte) 0x2A;
    
    public static final byte TYPE_COMMENT_NOT_EXIST = (byte) 0x2B;

    public static final byte TYPE_COMPLAIN_OPERATOR_REPLY = (byte) 0x2C;   
    
    public static final byte TYPE_NEW_POST = (byte) 0x2D;

    public static final byte TYPE_NEW_COMMENT= (byte) 0x2E;
    
    public static final byte TYPE_DEL_POST_RELATED_FORWARD = (byte) 0x32; 
    
    public static final byte TYPE_ADD_POST_POLL_CHOICE = (byte) 0x50;
    
    public static final byte TYPE_SEARCH_MEETING_NOT_EXIST = (byte) 0x3C;
    public static final byte TYPE_SEARCH_PRODUCT_NOT_EXIST = (byte) 0x3D;
    public static final byte TYPE_SEARCH_POST_NOT_EXIST = (byte) 0x3E;
    
    public static final byte TYPE_SEARCH_MEETING_REVIEW_OR_REJECTED = (byte) 0x3F;
    public static final byte TYPE_SEARCH_PRODUCT_REVIEW_OR_REJECTED = (byte) 0x40;
    
    /**
     * Read as an int from block 0. It is 0 when the PDU is rejected, which matches none of the
     * constants.
     */
    public int type;

    /**
     * Holds one string per block after block 0, or null when the PDU is rejected.
     */
    public String[] data;

    public S2C_PostNotify(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_NOTIFY)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            type = PDUUtil.getInt(_pdu.getPduData()[0]);
            // The copy skips block 0, so data[0] comes from the second PDU block. A PDU with only
            // the type block passes an empty array to convert2Strings.
            PDUDataBlock[] listData = new PDUDataBlock[_pdu.getPduData().length - 1];
            System.arraycopy(_pdu.getPduData(), 1, listData, 0, listData.length);
            data = PDUUtil.convert2Strings(listData);
        }
    }

}
