/*
 * Decodes a post-notification list PDU into index-aligned lists of PostRelatedModel and PostModel.
 * It follows the same flow as the post list: type check, count in block 0, then the remaining
 * blocks split into equal-width records, here of at least 16 fields. Notification records carry no
 * counters, post time or bonus flag, so the models get zeros, empty strings and false for those.
 * The post entity takes actionTime as its time. Rejected input is logged and leaves both lists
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

public class S2C_PostNotificationList {
    
    private static Logger logger = Logger.getLogger(S2C_PostNotificationList.class.getName());

    public ArrayList<PostRelatedModel> relatedEntities = new ArrayList<>(0);

    public ArrayList<PostModel> postEntities = new ArrayList<>(0);
    
    /**
     * Set before the width check, so it may stay positive while both lists are empty.
     */
    public int totalSize;

    public S2C_PostNotificationList(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_NOTIFICATION_LIST)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);

            if (totalSize > 0) {
                // The blocks after the count are copied so that offset 0 is the first field of the
                // first record.
                PDUDataBlock[] postNotifyListData = new PDUDataBlock[_pdu.getPduData().length - 1];
                System.arraycopy(_pdu.getPduData(), 1, postNotifyListData, 0,
                        postNotifyListData.length);

                // Width by integer division: 32 blocks with totalSize 2 give 16. 33 blocks also
                // give 16, and the last block is never read. 31 blocks give 15, which is rejected.
                int step = postNotifyListData.length / totalSize;
                if (step < 16) {
                    logger.severe("wrong number of arguments");
                    return;
                }
                
                for (int i = 0; i < totalSize; i++) {
                    int index = i * step;
                    long relatedId = PDUUtil.getLong(postNotifyListData[index]);
                    long hostAccountId = PDUUtil.getLong(postNotifyListData[index + 1]);
                    long postId = PDUUtil.getLong(postNotifyListData[index + 2]);
                    long postAccountId = PDUUtil.getLong(postNotifyListData[index + 3]);
                    long actionPostId = PDUUtil.getLong(postNotifyListData[index + 4]);
                    long actionAccountId = PDUUtil.getLong(postNotifyListData[index + 5]);
                    long actionTime = PDUUtil.getLong(postNotifyListData[index + 6]);
                    int actionType = PDUUtil.getInt(postNotifyListData[index + 7]);
                    String actionString = PDUUtil.getString(postNotifyListData[index + 8]);
                    String postAccountName = PDUUtil.getString(postNotifyListData[index + 9]);
                    int postAccountAvatarVersion = PDUUtil.getInt(postNotifyListData[index + 10]);
                    
                    // From offset 11 on, the layout differs from the post list: post text, action
                    // account name and avatar version, image ids, then JSON. No counters follow.
                    String postText = PDUUtil.getString(postNotifyListData[index + 11]);
                    String actionAccountName = PDUUtil.getString(postNotifyListData[index + 12]);
                    int actionAccountAvatarVersion = PDUUtil.getInt(postNotifyListData[index + 13]);
                    
                    String postImagesIds = PDUUtil.getString(postNotifyListData[index + 14]);
                    String jsonContent = PDUUtil.getString(postNotifyListData[index +15]);
                    
                    // Empty strings and zero counters fill the text, image and counter slots, so a
                    // notification's post text and image ids reach callers only through the
                    // matching entry in postEntities.
                    PostRelatedModel relatedEntity0 = new PostRelatedModel(0, relatedId,
                            hostAccountId, postId, postAccountId, actionPostId, actionAccountId,
                            actionTime, actionType, actionString,
                            0, postAccountName, actionAccountName, 
                            "", "", 0, 0, 0, 0, postAccountAvatarVersion,
                            actionAccountAvatarVersion,jsonContent,false);
                    relatedEntities.add(relatedEntity0);

                    // actionTime goes into the slot where S2C_PostList passes postTime, and all
                    // four counters are zero.
                    PostModel postEntity = new PostModel(0, postId, postAccountId,
                            postAccountName,postAccountAvatarVersion,0, actionTime, 
                            0,0,0,0,
                            postText,
                            postImagesIds, 
                            -1, 0, 
                            false);
                    
                    postEntities.add(postEntity);
                    
                }
            }
        }
    }
    
}
