/*
 * Decodes a server PDU carrying a recommendation ranking: block 0 gives the number of entries, and
 * each entry takes nine consecutive blocks laid out like a deal participant record, except that
 * the seventh holds a referrer count. Each entry yields one AccountModel and one
 * ProductMemberModel holding the account id and that count, appended to the two lists in wire
 * order. The PDU type must be PDU.S2C_PRODUCT_RECOMMEND; otherwise, or with no data, only a log
 * entry is written.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_DealRecommendRanking {

	private static Logger logger = Logger.getLogger(S2C_DealRecommendRanking.class.getName());
	public ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
	/**
	 * Kept parallel to accountModels: entry i of both lists belongs to the same account.
	 */
	public ArrayList<ProductMemberModel> productMemberModels = new ArrayList<ProductMemberModel>(0);
	
	/**元素数量*/
	public int size; 

	public S2C_DealRecommendRanking(PDU pdu)
	{
		if (pdu.getPduType() != PDU.S2C_PRODUCT_RECOMMEND)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if (pdu.getPduData() == null || pdu.getPduData().length < 1)
		{
			logger.severe("no arguments or wrong number of arguments");
		} 
		else 
		{
			this.size = PDUUtil.getInt(pdu.getPduData()[0]);
			int length = pdu.getPduData().length;
			if(length > 0)
			{
				// After the count block is dropped, entry i spans datas[9*i] to datas[9*i+8]; for
				// size 3, datas[0..26] are read.
				PDUDataBlock[] datas = new PDUDataBlock[length-1];
				if (length > 1){
					System.arraycopy(pdu.getPduData(), 1, datas, 0, length - 1);
				}
				int index = 0;
				for (int i = 0; i < this.size; i++) {
					long accountId = PDUUtil.getLong(datas[index++]);
					String accountCode = PDUUtil.getString(datas[index++]);
					String name = PDUUtil.getString(datas[index++]);
					String signature = PDUUtil.getString(datas[index++]);
					int sex = PDUUtil.getInt(datas[index++]);
					int avatarVersion = PDUUtil.getInt(datas[index++]);
					// Stored only on the ProductMemberModel; the AccountModel receives the other
					// eight fields.
					int referrerCount = PDUUtil.getInt(datas[index++]);
					int relationType = PDUUtil.getInt(datas[index++]);
					int oppositeRelationType = PDUUtil.getInt(datas[index++]);
					
					AccountModel accountModel = new AccountModel();
					accountModel.setAccountId(accountId);
					accountModel.setAccount(accountCode);
					accountModel.setName(name);
					accountModel.setSignature(signature);
					accountModel.setSex(sex);
					accountModel.setAvatarVersion(avatarVersion);
					accountModel.setRelationType(relationType);
					accountModel.setOppositeRelationType(oppositeRelationType);
					this.accountModels.add(accountModel);
					
					ProductMemberModel productMemberModel = new ProductMemberModel();
					productMemberModel.setAccountId(accountId);
					productMemberModel.setReferrerCount(referrerCount);
					this.productMemberModels.add(productMemberModel);
				}
			}
		}

	}
}
