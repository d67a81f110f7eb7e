/*
 * Decodes a PDU listing the accounts tied to a post poll into AccountModel objects. Block 0 holds
 * the count, and the rest is split into equal-width records of at least five fields. Each record
 * is read by offset and appended in order. A wrong type, missing data or too-narrow records are
 * logged and leave the list empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PostPollAccountList {
    private static Logger logger = Logger.getLogger(S2C_PostPollAccountList.class.getName());

    public ArrayList<AccountModel> pollAccountModels = new ArrayList<>(0);

    /**
     * Set before the width check, so it can be positive while pollAccountModels is empty.
     */
    public int  totalSize;

    public S2C_PostPollAccountList(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_POST_POLL_ACCOUNT_LIST)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);
            if (totalSize > 0) {
                PDUDataBlock[] pollAccountData = new PDUDataBlock[_pdu.getPduData().length - 1];
                System.arraycopy(_pdu.getPduData(), 1, pollAccountData, 0,
                        pollAccountData.length);

                // With a count of 2, 10 blocks give step 5. 11 blocks also give 5, and the final
                // block is unread. 9 blocks give 4, which is rejected.
                int step = pollAccountData.length / totalSize;
                if (step < 5) {
                    logger.severe("wrong number of arguments");
                    return;
                }

                for (int i = 0; i < totalSize; i++) {
                    // Because index advances by step, any fields past the fifth in a wider record
                    // are skipped rather than misread.
                    int index = i * step;
                    long accountId = PDUUtil.getLong(pollAccountData[index]);
                    int avatarVersion = PDUUtil.getInt(pollAccountData[index + 1]);
                    String name = PDUUtil.getString(pollAccountData[index + 2]);
                    int relationType = PDUUtil.getInt(pollAccountData[index + 3]);
                    int oppositeRelationType = PDUUtil.getInt(pollAccountData[index + 4]);
                    AccountModel accountModel = new AccountModel(accountId, avatarVersion, name,
                            relationType,oppositeRelationType);
                    pollAccountModels.add(accountModel);
                }
            }
        }
    }
}
