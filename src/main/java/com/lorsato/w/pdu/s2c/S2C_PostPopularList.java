/*
 * Decodes a popular-post or post-search PDU into PostRelatedModel entries. Two header blocks
 * precede the records: block 0 is a list type matched against the TYPE_ constants, and block 1 is
 * the record count, so at least two blocks are required. The remaining blocks form equal-width
 * records of at least 14 fields, and each record becomes one model through the compact
 * PostRelatedModel constructor. A rejected layout is logged and leaves popularList empty, while
 * type and totalSize keep what was read.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PostPopularList {
    private static Logger logger = Logger.getLogger(S2C_PostPopularList.class.getName());

    /**
     * Values that the type field is compared against. Decoding here is the same for every type,
     * because the constructor never branches on it.
     */
    public static final byte TYPE_POST_POPULAR_LIST = (byte) (0x01);

    public static final byte TYPE_POST_SEARCH_RESULT = (byte) (0x02);
    
    public static final byte TYPE_LAST_TWO_WEEK_POST_POPULAR_LIST = (byte) (0x03);

    public int type;

    public ArrayList<PostRelatedModel> popularList = new ArrayList<>(0);
    
    /**
     * Count read from block 1, not block 0 as in the other list PDUs.
     */
    public int  totalSize;

    public S2C_PostPopularList(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_POPULAR_LIST)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 2)
            logger.severe("no arguments or wrong number of arguments");
        else {
            type = PDUUtil.getInt(_pdu.getPduData()[0]);
            totalSize = PDUUtil.getInt(_pdu.getPduData()[1]);
            if (totalSize > 0) {
                // The copy starts at block 2 and the length subtracts both headers. A PDU with
                // exactly two blocks and a positive count yields a zero-length array, so step is 0
                // and the PDU is rejected.
                PDUDataBlock[] postListData = new PDUDataBlock[_pdu.getPduData().length - 2];
                System.arraycopy(_pdu.getPduData(), 2, postListData, 0,
                        postListData.length);

                // With a count of 2, 28 trailing blocks give step 14. 27 blocks give 13, which is
                // rejected. 29 blocks leave the last block unread.
                int step = postListData.length / totalSize;
                if (step < 14) {
                    logger.severe("wrong number of arguments");
                    return;
                }

                for (int i = 0; i < totalSize; i++) {
                    int index = i * step;
                    long postAccountId = PDUUtil.getLong(postListData[index]);
                    String postAccountName = PDUUtil.getString(postListData[index + 1]);
                    // relationType arrives before the avatar version on the wire but is passed
                    // after it to the constructor.
                    int relationType = PDUUtil.getInt(postListData[index + 2]);
                    int postAccountAvatarVersion = PDUUtil.getInt(postListData[index + 3]);
                    
                    long postId = PDUUtil.getLong(postListData[index + 4]);
                    String postText = PDUUtil.getString(postListData[index + 5]);
                    long actionTime = PDUUtil.getLong(postListData[index + 6]);
                    String postImageIds = PDUUtil.getString(postListData[index + 7]);
                    
                    int thumpUpCount = PDUUtil.getInt(postListData[index + 8]);
                    int thumpDownCount = PDUUtil.getInt(postListData[index + 9]);
                    int commentCount = PDUUtil.getInt(postListData[index + 10]);
                    int viewCount = PDUUtil.getInt(postListData[index + 11]);
                    String postJsonContent = PDUUtil.getString(postListData[index + 12]);
                    boolean bonus = PDUUtil.getBoolean(postListData[index + 13]);

                    // These records have no host account, action type or action string, so the
                    // constructor that takes post fields only is used.
                    PostRelatedModel relatedModel = new PostRelatedModel(postId, postAccountId, actionTime,
                            postAccountName, postAccountAvatarVersion, relationType,
                            postText, postImageIds, thumpUpCount, thumpDownCount, commentCount,viewCount,postJsonContent,bonus);

                    popularList.add(relatedModel);
                    
                }
            }
        }
    }
}
