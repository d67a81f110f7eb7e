/*
 * Decodes a chat-group category list message: a result code in the first block, followed by
 * category records. The constructor checks the PDU type and that data is present, copies the
 * blocks after the result into a separate array, then reads one category per five-block stride
 * into the categorys list.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ChatGroupCategory {
    
    private static Logger logger = Logger.getLogger(S2C_ChatGroupCategory.class.getName());
    public ArrayList<ChatGroupCategoryModel> categorys = new ArrayList<ChatGroupCategoryModel> ();
    public int type;
    public int result;
    /**
     * Message: PDU_ChatGroupCategory
     *
     * Command type: 5212
     *
     * Operator: S -> C
     *
     * Note:
     * int result;
        for(each category, 5 blocks){
            int
            int
            int
            string
        }
     */
    public S2C_ChatGroupCategory(PDU _pdu) {
        
        if(_pdu.getPduType() != PDU.S2C_CHAT_GROUP_CATEGORY){
            logger.severe("invalid PDU type: " + _pdu.getPduType());
            return;
        }
        else{
            if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
                logger.severe("no arguments or wrong number of arguments");
                return;
            }
            else{
                int index = 0;
                result = PDUUtil.getInt(_pdu.getPduData()[index]);
                int size = _pdu.getPduData().length;
                // Holds the blocks after the result; with only the result block present, this
                // array is empty and the loop below does nothing.
                PDUDataBlock [] categoryList = new PDUDataBlock[size - 1];
                
                if(size > 1){
                    System.arraycopy(_pdu.getPduData(), 1, categoryList, 0, size - 1);
                }
                
                try {
                    
                    // Each record reads four blocks (three ints and a string) but advances five,
                    // so block i+4 is skipped; with 10 trailing blocks, categories come from
                    // offsets 0-3 and 5-8. If fewer than four blocks remain at the last stride,
                    // the read past the end throws, the exception is caught below, and the
                    // categories read so far are kept.
                    for (int i = 0; i < categoryList.length; i+=5) {
                        
                        ChatGroupCategoryModel category = new ChatGroupCategoryModel( PDUUtil.getInt(categoryList[i]), PDUUtil.getInt(categoryList[i + 1]),PDUUtil.getInt(categoryList[i + 2]),PDUUtil.getString(categoryList[i + 3]));
                        categorys.add(category);
                    }
                    
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
                
            }
            
        }
        
    }
    
    
}
