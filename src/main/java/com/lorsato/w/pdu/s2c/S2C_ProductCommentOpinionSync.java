/*
 * Decodes an opinion sync PDU into index-aligned lists of ProductMemberModel and DealMemberModel
 * updates. Block 0 gives the entry count, and each entry then takes five blocks: product member
 * id, opinion, silent flag, deal member id and quantity. The models are filled only with those
 * values, not with product, deal or account ids. A wrong type or missing data is only logged and
 * leaves both lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductCommentOpinionSync
{
    private static Logger logger = Logger.getLogger(S2C_ProductCommentOpinionSync.class.getName());

    public ArrayList<ProductMemberModel> productMemberModels;
    public ArrayList<DealMemberModel> dealMemberModels;

    public S2C_ProductCommentOpinionSync(PDU _pdu)
    {
        this.productMemberModels = new ArrayList<ProductMemberModel>(0);
        this.dealMemberModels = new ArrayList<DealMemberModel>(0);

        if (_pdu.getPduType() != PDU.S2C_PRODUCT_COMMENT_OPINION_SYNC)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            int size = PDUUtil.getInt(_pdu.getPduData()[0]);
            int dataSize = _pdu.getPduData().length;

            // A count of zero or less skips decoding even when more blocks are present.
            if (size > 0)
            {
                PDUDataBlock[] msgsData = new PDUDataBlock[dataSize - 1];
                System.arraycopy(_pdu.getPduData(), 1, msgsData, 0, dataSize - 1);

                // Entry i starts at msgsData index 5*i; for example the third entry starts at 10,
                // which is PDU block 11.
                int dataIndex = 0;
                for (int i=0; i<size; ++i)
                {
                    long productMemberId = PDUUtil.getLong(msgsData[dataIndex++]);
                    byte opinion = PDUUtil.getByte(msgsData[dataIndex++]);
                    // Only the int value 1 means silent.
                    boolean bSilent = PDUUtil.getInt(msgsData[dataIndex++]) == 1;
                    long dealMemberId = PDUUtil.getLong(msgsData[dataIndex++]);
                    int quantity = PDUUtil.getInt(msgsData[dataIndex++]);

                    ProductMemberModel productMemberModel = new ProductMemberModel();
                    productMemberModel.setProductMemberId(productMemberId);
                    productMemberModel.setOpinion(opinion);
                    productMemberModel.setSilent(bSilent);
                    productMemberModel.setActive(true);
                    productMemberModels.add(productMemberModel);

                    // When the deal member id is not above zero, a null placeholder is added so
                    // dealMemberModels keeps the same length as productMemberModels.
                    if (dealMemberId > 0)
                    {
                        DealMemberModel dealMemberModel = new DealMemberModel();
                        dealMemberModel.setDealMemberId(dealMemberId);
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
