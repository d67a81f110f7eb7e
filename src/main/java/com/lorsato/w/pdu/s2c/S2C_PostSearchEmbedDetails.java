/*
 * Decodes an embed-details PDU into a single PostEmbedModel whose shape depends on the search type
 * in block 0. Blocks 1 to 3 carry the common header fields. Blocks 4 and 5 are read only by the
 * meeting and product branches. Meeting types take a start time and an address, product types take
 * one content string, and the post URL type takes an image id parsed from the image string. Any
 * other type, including SEARCH_FOR_POST, leaves postEmbedModel null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PostEmbedModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.Validator;

import java.util.logging.Logger;

public class S2C_PostSearchEmbedDetails {
    private static Logger logger = Logger.getLogger(S2C_PostPopularList.class.getName());

    /**
     * Declared int but built from positive byte casts, so they compare directly with the int type
     * read from block 0.
     */
    public static final int SEARCH_FOR_MEETING = (byte) (0x01);
    
    public static final int SEARCH_FOR_PRODUCT = (byte) (0x02);

    public static final int SEARCH_FOR_POST = (byte) (0x03);
    
    public static final int SEARCH_FOR_MEETING_URL = (byte) (0x04);
    
    public static final int SEARCH_FOR_PRODUCT_URL = (byte) (0x05);
    
    public static final int SEARCH_FOR_POST_URL = (byte) (0x06);
    
    /**
     * Stays 0 when the PDU is rejected, and 0 matches no SEARCH_FOR constant.
     */
    public int type;

    public PostEmbedModel postEmbedModel;

    public S2C_PostSearchEmbedDetails(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_SEARCH_EMBED_DETAILS)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            type = PDUUtil.getInt(_pdu.getPduData()[0]);
            long id = PDUUtil.getLong(_pdu.getPduData()[1]);
            String title = PDUUtil.getString(_pdu.getPduData()[2]);
            int titleImageVersion = PDUUtil.getInt(_pdu.getPduData()[3]);
            String imageIds = PDUUtil.getString(_pdu.getPduData()[3]);
            // Stays 0 unless the type is SEARCH_FOR_POST_URL and imageIds is non-empty by
            // Validator.isEmpty. In that case the first underscore-separated token is parsed, so
            // "12_34" gives 12. A non-numeric token makes Integer.parseInt throw
            // NumberFormatException out of the constructor.
            int firstImgId = 0;
            if(type == SEARCH_FOR_POST_URL && !Validator.isEmpty(imageIds)){
                firstImgId = Integer.parseInt(imageIds.split("_")[0]);
            }
            // The meeting and meeting-URL branches build identical models. The product branches
            // pass 0 and null for the time and address instead.
            if (type == SEARCH_FOR_MEETING) {
                long startTime = PDUUtil.getLong(_pdu.getPduData()[4]);
                String address = PDUUtil.getString(_pdu.getPduData()[5]);
                postEmbedModel = new PostEmbedModel(type, id, title,startTime,address,null,titleImageVersion);
            } else if(type == SEARCH_FOR_MEETING_URL){
                long startTime = PDUUtil.getLong(_pdu.getPduData()[4]);
                String address = PDUUtil.getString(_pdu.getPduData()[5]);
                postEmbedModel = new PostEmbedModel(type, id, title,startTime,address,null,titleImageVersion);
            } else if (type == SEARCH_FOR_PRODUCT) {
                String firstContent = PDUUtil.getString(_pdu.getPduData()[4]);
                postEmbedModel = new PostEmbedModel(type,id,title,0, null, firstContent,titleImageVersion);
            } else if(type == SEARCH_FOR_PRODUCT_URL){
                String firstContent = PDUUtil.getString(_pdu.getPduData()[4]);
                postEmbedModel = new PostEmbedModel(type,id,title,0, null, firstContent,titleImageVersion);
            } else if(type == SEARCH_FOR_POST_URL){
                // For post URLs, the parsed image id goes in the last argument, where the other
                // branches pass titleImageVersion.
                postEmbedModel = new PostEmbedModel(type,id,title,0,null,null,firstImgId);
            }
        }
    }
}
