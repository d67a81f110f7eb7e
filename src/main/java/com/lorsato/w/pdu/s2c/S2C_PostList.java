/*
 * Decodes a server post-list PDU into two lists, one of PostRelatedModel and one of PostModel,
 * with one entry in each per record. The constructor checks the PDU type and that a data array
 * exists, then reads the record count from block 0. It treats the remaining blocks as totalSize
 * equal-width records of at least 22 fields each. Each record adds one related entity and one post
 * entity at the same position, so relatedEntities.get(i) and postEntities.get(i) describe the same
 * post. Invalid input is logged and leaves both lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PostList {
    
    private static Logger logger = Logger.getLogger(S2C_PostList.class.getName());

    /**
     * Stays index-aligned with postEntities because both lists get exactly one append per record,
     * in the same loop iteration.
     */
    public ArrayList<PostRelatedModel> relatedEntities = new ArrayList<>(0);

    public ArrayList<PostModel> postEntities = new ArrayList<>(0);
    
    /**
     * Record count read from block 0. It is set before the width check, so it can be positive
     * while both lists are empty when the layout is rejected.
     */
    public int totalSize;

    public S2C_PostList(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_LIST)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);

            if (totalSize > 0) {
                // The blocks after the count are copied into their own array so that the first
                // record starts at offset zero.
                PDUDataBlock[] postListData = new PDUDataBlock[_pdu.getPduData().length - 1];
                System.arraycopy(_pdu.getPduData(), 1, postListData, 0, postListData.length);

                // The record width comes from integer division. With totalSize 2, 44 trailing
                // blocks give step 22. 45 blocks also give 22, and the final block is never read.
                // 43 blocks give 21, which is rejected. In wider records, fields past the first 22
                // are skipped.
                int step = postListData.length / totalSize;
                if (step < 22) {
                    logger.severe("wrong number of arguments");
                    return;
                }
                
                // Fields are read by fixed offsets from index = i * step, so reordering these
                // reads changes which wire field lands in which model property.
                for (int i = 0; i < totalSize; i++) {
                    int index = i * step;
                    long relatedId = PDUUtil.getLong(postListData[index]);
                    long hostAccountId = PDUUtil.getLong(postListData[index + 1]);
                    long postId = PDUUtil.getLong(postListData[index + 2]);
                    long postAccountId = PDUUtil.getLong(postListData[index + 3]);
                    long actionPostId = PDUUtil.getLong(postListData[index + 4]);
                    long actionAccountId = PDUUtil.getLong(postListData[index + 5]);
                    long actionTime = PDUUtil.getLong(postListData[index + 6]);
                    int actionType = PDUUtil.getInt(postListData[index + 7]);
                    String actionString = PDUUtil.getString(postListData[index + 8]);
                    String postAccountName = PDUUtil.getString(postListData[index + 9]);
                    int postAccountAvatarVersion = PDUUtil.getInt(postListData[index + 10]);
                    int viewCount = PDUUtil.getInt(postListData[index + 11]);
                    int thumpUpCount = PDUUtil.getInt(postListData[index + 12]);
                    int thumpDownCount = PDUUtil.getInt(postListData[index + 13]);
                    int commentCount = PDUUtil.getInt(postListData[index + 14]);
                    String postText = PDUUtil.getString(postListData[index + 15]);
                    String postImageIds = PDUUtil.getString(postListData[index + 16]);
                    long postTime = PDUUtil.getLong(postListData[index + 17]);
                    String actionAccountName = PDUUtil.getString(postListData[index + 18]);
                    int actionAccountAvatarVersion = PDUUtil.getInt(postListData[index + 19]);
                    String jsonContent = PDUUtil.getString(postListData[index +20]);
                    boolean bonus = PDUUtil.getBoolean(postListData[index +21]);
                    
                    // Passes 0 in the first slot and in the slot after actionString. The post's
                    // counters, text and image ids are copied into the related entity as well as
                    // into the post entity.
                    PostRelatedModel relatedEntity0 = new PostRelatedModel(0, relatedId,
                            hostAccountId, postId, postAccountId, actionPostId, actionAccountId,
                            actionTime, actionType, actionString,
                            0, postAccountName, actionAccountName, postText, postImageIds, viewCount,
                            thumpUpCount, thumpDownCount, commentCount, postAccountAvatarVersion,actionAccountAvatarVersion,jsonContent,bonus);
                    relatedEntities.add(relatedEntity0);

                    // Built from the same record, but takes postTime rather than actionTime, and
                    // passes fixed 0, -1 and 0 for the slots this record does not carry.
                    PostModel postEntity = new PostModel(0, postId, postAccountId,
                            postAccountName, postAccountAvatarVersion,
                            0, postTime, viewCount, commentCount, thumpUpCount,
                            thumpDownCount, postText, postImageIds, -1,0,bonus);

                    postEntities.add(postEntity);
                    
                }
            }
        }
    }
    
}
