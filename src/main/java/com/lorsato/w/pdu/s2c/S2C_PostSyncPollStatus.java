/*
 * Decodes a poll-sync PDU into parallel lists of poll questions and their content ids for one
 * post. Block 0 is the count and block 1 the post id, so at least two blocks are required. The
 * remaining blocks are records whose first two fields are a content id and a poll JSON string.
 * Each JSON string is turned into a PollQuestionModel by
 * ParsePollQuestionHandle.unwrapJson2PollQuestion, and syncQuestions.get(i) pairs with
 * syncPollContentIds.get(i).
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.services.post.ParsePollQuestionHandle;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PostSyncPollStatus {
    private static Logger logger = Logger.getLogger(S2C_PostSyncPollStatus.class.getName());

    public ArrayList<PollQuestionModel> syncQuestions = new ArrayList<>(0);

    public ArrayList<Long> syncPollContentIds = new ArrayList<>(0);

    /**
     * Read before the count is examined, so it is set even when the count is zero or the record
     * layout is rejected.
     */
    public long postId;

    public S2C_PostSyncPollStatus(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_SYNC_POLL_STATUS)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 2)
            logger.severe("no arguments or wrong number of arguments");
        else {
            int pduDataLength = _pdu.getPduData().length;
            int pollContentSize = PDUUtil.getInt(_pdu.getPduData()[0]);
            
            postId = PDUUtil.getLong(_pdu.getPduData()[1]);
            PDUDataBlock[] listData = null;
            if (pollContentSize > 0) {
                listData = new PDUDataBlock[pduDataLength - 2];
                System.arraycopy(_pdu.getPduData(), 2, listData, 0, listData.length);

                // With a count of 3, 6 blocks give step 2. 5 blocks give 1, which is rejected. 7
                // blocks leave the last block unread.
                int step = listData.length / pollContentSize;
                if (step < 2) {
                    logger.severe("wrong number of arguments");
                    return;
                }

                for (int i = 0; i < pollContentSize; i++) {
                    int index = i * step;
                    long contentId = PDUUtil.getLong(listData[index]);
                    String pollJsonContent = PDUUtil.getString(listData[index + 1]);
                    // Whatever unwrapJson2PollQuestion returns is added as is, which keeps the
                    // question list the same length as the id list.
                    PollQuestionModel pollQuestion = ParsePollQuestionHandle
                            .unwrapJson2PollQuestion(pollJsonContent);
                    syncQuestions.add(pollQuestion);
                    syncPollContentIds.add(contentId);
                }
            }
        }
    }

}
