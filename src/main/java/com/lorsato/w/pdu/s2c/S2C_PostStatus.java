/*
 * Decodes a post-status PDU that carries refreshed counters for a batch of posts. Block 0 holds
 * the count. Each record of at least six fields yields a PostModel that includes the opinion type
 * and a PostRelatedModel without it, appended at the same index in the two lists. No count field
 * is kept, so callers rely on the list sizes. Rejected input is logged and leaves both lists
 * empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PostStatus {
    
    private static Logger logger = Logger.getLogger(S2C_PostStatus.class.getName());

    public ArrayList<PostModel> postEntities = new ArrayList<>(0);
    
    public ArrayList<PostRelatedModel> postRelatedEntities = new ArrayList<>(0);

    public S2C_PostStatus(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_STATUS)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            int pduDataLength = _pdu.getPduData().length;
            int entitySize = PDUUtil.getInt(_pdu.getPduData()[0]);
            PDUDataBlock[] listData = null;
            if (entitySize>0) {
                 // A zero or negative count skips this block entirely, so listData stays null and
                 // both lists stay empty without any log entry.
                 listData = new PDUDataBlock[pduDataLength - 1]; 
                System.arraycopy(_pdu.getPduData(), 1, listData, 0,
                        listData.length);

                // With a count of 2, 12 blocks give step 6. 11 blocks give 5, which is rejected.
                // 13 blocks leave the final block unread.
                int step = listData.length / entitySize;
                if (step < 6) {
                    logger.severe("wrong number of arguments");
                    return;
                }
                
                for (int i = 0; i < entitySize; i++) {
                    int index = i * step;
                    long postId = PDUUtil.getLong(listData[index]);
                    int viewCount = PDUUtil.getInt(listData[index+ 1]);
                    int thumpUpCount = PDUUtil.getInt(listData[index + 2]);
                    int thumpDownCount = PDUUtil.getInt(listData[index + 3]);
                    int commentCount = PDUUtil.getInt(listData[index + 4]);
                    // opinionType goes only into the PostModel. The related entity receives just
                    // the id and the four counters.
                    int opinionType = PDUUtil.getInt(listData[index + 5]);
                    PostModel postEntity = new PostModel(postId,viewCount, thumpUpCount, thumpDownCount, commentCount, opinionType);
                    PostRelatedModel postRelatedEntity = new PostRelatedModel(postId,viewCount, thumpUpCount, thumpDownCount, commentCount);
                    postEntities.add(postEntity);
                    postRelatedEntities.add(postRelatedEntity);
                }
            }
            
        }
    }
    
}
