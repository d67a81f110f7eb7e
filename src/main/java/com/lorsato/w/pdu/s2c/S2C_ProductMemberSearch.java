/*
 * Decodes a product member list reply, for either all members or a keyword search, into three
 * parallel lists: AccountModel, ProductMemberModel and the member's quantity. Index i in each list
 * describes the same member. Blocks 0 to 2 hold type, product id and member count, and each member
 * then takes eleven blocks. A wrong type or missing data is only logged and leaves the lists
 * empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductMemberSearch
{
    private static Logger logger = Logger.getLogger(S2C_ProductMemberSearch.class.getName());

    /**
     * Values carried in type: the whole member list or a keyword search result.
     */
    public static final byte TYPE_ALL = 1;
    public static final byte TYPE_KEYWORD = 2;

    public byte type;
    public long productId;
    public int size;

    public ArrayList<AccountModel> accountList;
    public ArrayList<ProductMemberModel> productMemberList;

    /**
     * Quantity for each member, kept apart from the models and aligned with accountList by index.
     */
    public ArrayList<Integer> quantityList;

    public S2C_ProductMemberSearch(PDU _pdu)
    {
        this.accountList = new ArrayList<AccountModel>(0);
        this.productMemberList = new ArrayList<ProductMemberModel>(0);
        this.quantityList = new ArrayList<Integer>(0);

        if (_pdu.getPduType() != PDU.S2C_PRODUCT_MEMBER_LIST)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            this.type = PDUUtil.getByte(_pdu.getPduData()[0]);
            this.productId = PDUUtil.getLong(_pdu.getPduData()[1]);
            this.size = PDUUtil.getInt(_pdu.getPduData()[2]);

            int dataNum = _pdu.getPduData().length;
            // Copies the blocks after the three header blocks; with only the header present the
            // array is empty.
            PDUDataBlock[] members = new PDUDataBlock[dataNum - 3];
            if (dataNum > 3)
            {
                System.arraycopy(_pdu.getPduData(), 3, members, 0, dataNum - 3);
            }

            // Member i starts at index 11*i in members; for example the second member starts at
            // 11, which is PDU block 14. The loop runs directly on size with no separate positive
            // check, and a zero or negative size reads nothing.
            int dataIndex = 0;
            for (int i=0; i<this.size; ++i)
            {
                long accountId = PDUUtil.getLong(members[dataIndex++]);
                String nick = PDUUtil.getString(members[dataIndex++]);
                String name = PDUUtil.getString(members[dataIndex++]);
                String signature = PDUUtil.getString(members[dataIndex++]);
                int sex = PDUUtil.getInt(members[dataIndex++]);
                int avatarVersion = PDUUtil.getInt(members[dataIndex++]);
                long joinTime = PDUUtil.getLong(members[dataIndex++]);
                byte productOpinion = PDUUtil.getByte(members[dataIndex++]);
                int accountRelation = PDUUtil.getInt(members[dataIndex++]);
                int quantity = PDUUtil.getInt(members[dataIndex++]);
                int oppositeRelation = PDUUtil.getInt(members[dataIndex++]);

                quantityList.add(quantity);

                AccountModel accountModel = new AccountModel();
                accountModel.setAccountId(accountId);
                accountModel.setName(name);
                accountModel.setSignature(signature);
                accountModel.setSex(sex);
                accountModel.setAvatarVersion(avatarVersion);
                // The two relation values arrive as ints here, whereas the comment message decoder
                // reads them as bytes.
                accountModel.setRelationType(accountRelation);
                accountModel.setOppositeRelationType(oppositeRelation);
                accountList.add(accountModel);

                ProductMemberModel productMemberModel = new ProductMemberModel();
                // Each member model takes the header productId, because member entries carry no
                // product id of their own.
                productMemberModel.setProductId(productId);
                productMemberModel.setAccountId(accountId);
                productMemberModel.setJoinTime(joinTime);
                productMemberModel.setOpinion(productOpinion);
                productMemberList.add(productMemberModel);
            }
        }
    }
}
