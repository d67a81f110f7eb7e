/*
 * Decodes a product comment message PDU into a header and four parallel lists built from each
 * comment entry. The header holds message type, evaluate type, product, captain, title, deal and
 * status. Each entry yields one ProductCommentModel, one AccountModel, one ProductMemberModel, and
 * a DealMemberModel or null, so index i in every list refers to the same entry. On a wrong PDU
 * type or missing data only a log line is written and the lists stay empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductCommentMsg
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentMsg.class.getName());

    /**
     * Values carried in type; of these, only TYPE_NEW causes the decoded comments to be stored as
     * unread.
     */
    public static final byte TYPE_SYNC = 0;
    public static final byte TYPE_NEW = 1;
    public static final byte TYPE_HISTORY = 2;

    public byte type;
    public byte evaluateType;
    public long productId;
    public long captainId;
    public String title;
    public long dealId;
    public int status;
    /**
     * Number of comment entries the server says follow the eight header blocks; it drives the
     * entry loop.
     */
    public int size;

    public ArrayList<ProductCommentModel> commentModels;
    public ArrayList<AccountModel> accountModels;
    public ArrayList<ProductMemberModel> productMemberModels;
    public ArrayList<DealMemberModel> dealMemberModels;

    public S2C_ProductCommentMsg(PDU _pdu)
    {
        this.commentModels = new ArrayList<ProductCommentModel>(0);
        this.accountModels = new ArrayList<AccountModel>(0);
        this.productMemberModels = new ArrayList<ProductMemberModel>(0);
        this.dealMemberModels = new ArrayList<DealMemberModel>(0);

        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_MSG)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            // The header sits in fixed blocks 0 to 7 in this order, with the entry count in block
            // 2 between evaluateType and productId.
            this.type = PDUUtil.getByte(_pdu.getPduData()[0]);
            this.evaluateType = PDUUtil.getByte(_pdu.getPduData()[1]);
            this.size = PDUUtil.getInt(_pdu.getPduData()[2]);
            this.productId = PDUUtil.getLong(_pdu.getPduData()[3]);
            this.captainId = PDUUtil.getLong(_pdu.getPduData()[4]);
            this.title = PDUUtil.getString(_pdu.getPduData()[5]);
            this.dealId = PDUUtil.getLong(_pdu.getPduData()[6]);
            this.status = PDUUtil.getInt(_pdu.getPduData()[7]);

            // Entries are read only when size is positive; a zero or negative size leaves all four
            // lists empty even if more blocks follow.
            if (this.size > 0)
            {
                // Entry data starts at PDU block 8, and dataIndex advances by 19 per entry, so
                // entry i starts at msgsData index 19*i; for example the third entry starts at 38,
                // which is PDU block 46.
                PDUDataBlock[] msgsData = new PDUDataBlock[_pdu.getPduData().length - 8];
                System.arraycopy(_pdu.getPduData(), 8, msgsData, 0, _pdu.getPduData().length - 8);

                int dataIndex = 0;
                for (int i=0; i<size; ++i)
                {
                    String name = PDUUtil.getString(msgsData[dataIndex++]);
                    int avatarVersion = PDUUtil.getInt(msgsData[dataIndex++]);
                    long productMemberId = PDUUtil.getLong(msgsData[dataIndex++]);
                    byte opinion = PDUUtil.getByte(msgsData[dataIndex++]);
                    // The silent flag arrives as an int; only the value 1 counts as silent.
                    boolean bSilent = PDUUtil.getInt(msgsData[dataIndex++]) == 1;
                    // These local dealId, productId and title hide the header fields of the same
                    // names and hold the values of the current entry.
                    long dealId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long dealMemberId = PDUUtil.getLong(msgsData[dataIndex++]);
                    int quantity = PDUUtil.getInt(msgsData[dataIndex++]);
                    long commentId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long productId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long accountId = PDUUtil.getLong(msgsData[dataIndex++]);
                    long time = PDUUtil.getLong(msgsData[dataIndex++]);
                    byte topic = PDUUtil.getByte(msgsData[dataIndex++]);
                    String content = PDUUtil.getString(msgsData[dataIndex++]);
                    String imageId = PDUUtil.getString(msgsData[dataIndex++]);
                    String reply = PDUUtil.getString(msgsData[dataIndex++]);
                    String title = PDUUtil.getString(msgsData[dataIndex++]);
                    byte relationType = PDUUtil.getByte(msgsData[dataIndex++]);
                    byte oppositeRelationType = PDUUtil.getByte(msgsData[dataIndex++]);

                    // Comments from a TYPE_NEW message are stored with read flag 0; sync, history
                    // and any other type value give read flag 1.
                    boolean isRead = this.type != S2C_ProductCommentMsg.TYPE_NEW;
                    ProductCommentModel commentModel = new ProductCommentModel(commentId, productId, accountId,
                            time, topic, content, imageId, reply, isRead ? 1 : 0);
                    commentModel.setTitle(title);
                    commentModels.add(commentModel);

                    AccountModel accountModel = new AccountModel();
                    accountModel.setAccountId(accountId);
                    accountModel.setName(name);
                    accountModel.setAvatarVersion(avatarVersion);
                    accountModel.setRelationType(relationType);
                    accountModel.setOppositeRelationType(oppositeRelationType);
                    accountModels.add(accountModel);

                    ProductMemberModel productMemberModel = new ProductMemberModel();
                    productMemberModel.setProductMemberId(productMemberId);
                    productMemberModel.setProductId(productId);
                    productMemberModel.setAccountId(accountId);
                    productMemberModel.setOpinion(opinion);
                    // Every member decoded from a comment entry is marked active.
                    productMemberModel.setActive(true);
                    productMemberModel.setSilent(bSilent);
                    productMemberModels.add(productMemberModel);

                    // A dealMemberId of zero or less means the entry has no deal membership. Null
                    // is added instead so that dealMemberModels keeps the same length as the other
                    // lists and stays aligned by index.
                    if (dealMemberId > 0)
                    {
                        DealMemberModel dealMemberModel = new DealMemberModel();
                        dealMemberModel.setDealMemberId(dealMemberId);
                        dealMemberModel.setDealId(dealId);
                        dealMemberModel.setAccountId(accountId);
                        dealMemberModel.setQuantity(quantity);
                        dealMemberModels.add(dealMemberModel);
                    }
                    else
                    {
                        dealMemberModels.add(null);
                    }
                }
            }
        }
    }
}
