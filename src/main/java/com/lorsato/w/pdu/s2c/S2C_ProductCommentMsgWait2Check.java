/*
 * Decodes a list of product comments waiting for a check. Each entry becomes a ProductCommentModel
 * and an AccountModel, added at the same index of two parallel lists. Block 0 carries the entry
 * count, and each entry then takes nine blocks. A wrong type or missing data is only logged and
 * leaves both lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductCommentMsgWait2Check
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentMsgWait2Check.class.getName());

    public int size;
    public long productId;

    public ArrayList<ProductCommentModel> commentModels;
    public ArrayList<AccountModel> accountModels;

    public S2C_ProductCommentMsgWait2Check(PDU _pdu)
    {
        this.commentModels = new ArrayList<ProductCommentModel>(0);
        this.accountModels = new ArrayList<AccountModel>(0);

        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_MSG_WAIT2CHECK)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            this.size = PDUUtil.getInt(_pdu.getPduData()[0]);
            if (this.size > 0)
            {
                // PDU block 4 is the productId field of the first entry, since blocks 1 to 3 hold
                // its name, avatar version and comment id. The header productId is taken from
                // there and stays zero when size is not positive.
                this.productId = PDUUtil.getLong(_pdu.getPduData()[4]);
            }

            PDUDataBlock[] msgsData = new PDUDataBlock[_pdu.getPduData().length - 1];
            // Entries start right after the count block; entry i begins at msgsData index 9*i, so
            // the second entry begins at 9, which is PDU block 10.
            System.arraycopy(_pdu.getPduData(), 1, msgsData, 0, _pdu.getPduData().length - 1);

            if (this.size > 0)
            {
                int dataIndex = 0;
                for (int i=0; i<size; ++i)
                {
                    String name = PDUUtil.getString(msgsData[dataIndex++]);
                    int avatarVersion = PDUUtil.getInt(msgsData[dataIndex++]);
                    long commentId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long productId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long accountId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long time = PDUUtil.getLong(msgsData[dataIndex++]);
                    byte topic = PDUUtil.getByte(msgsData[dataIndex++]);
                    String content = PDUUtil.getString(msgsData[dataIndex++]);
                    String imageId = PDUUtil.getString(msgsData[dataIndex++]);

                    // These entries carry no reply, and the read flag is set to 1 for each of
                    // them.
                    ProductCommentModel commentModel = new ProductCommentModel(commentId, productId, accountId,
                            time, topic, content, imageId, null, 1);
                    commentModels.add(commentModel);

                    AccountModel accountModel = new AccountModel();
                    accountModel.setAccountId(accountId);
                    accountModel.setName(name);
                    accountModel.setAvatarVersion(avatarVersion);
                    accountModels.add(accountModel);
                }
            }
        }
    }
}
