/*
 * Decodes a server PDU into the members taking part in a deal: the first data block gives a count,
 * and each counted member then takes nine consecutive blocks. Each member's blocks feed one
 * AccountModel with profile and relation fields and one DealMemberModel with the account id and
 * quantity, so both public lists grow together in wire order. A PDU of the wrong type or with no
 * data is only logged, which leaves the lists empty and size at zero.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_DealParticipatedMember
{
	private static Logger logger = Logger.getLogger(S2C_DealParticipatedMember.class.getName());
	public long dealId;
	/**
	 * Filled in step with dealMemberModels: entry i of both lists comes from the same member
	 * record, so the two lists keep the same length.
	 */
	public ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
	public ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);
	
	/**元素数量*/
	public int size; 

	public S2C_DealParticipatedMember(PDU pdu)
	{
		if (pdu.getPduType() != PDU.S2C_PRODUCT_PARTICIPATED)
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
				// Drops the count block so datas[0] is the first member field; with size 2 the
				// loop reads datas[0..17], and member i starts at datas[9*i].
				PDUDataBlock[] datas = new PDUDataBlock[length-1];
				if (length > 1){
					System.arraycopy(pdu.getPduData(), 1, datas, 0, length - 1);
				}
				int index = 0;
				for (int i = 0; i < this.size; i++) {
					// All nine blocks must be read in this order, or index drifts into the next member.
					long accountId = PDUUtil.getLong(datas[index++]);
					String accountCode = PDUUtil.getString(datas[index++]);
					String name = PDUUtil.getString(datas[index++]);
					String signature = PDUUtil.getString(datas[index++]);
					int sex = PDUUtil.getInt(datas[index++]);
					int avatarVersion = PDUUtil.getInt(datas[index++]);
					// The seventh block of each record goes only to the DealMemberModel, never to
					// the AccountModel.
					int quantity = PDUUtil.getInt(datas[index++]);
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
					
					DealMemberModel dealMemberModel = new DealMemberModel();
					dealMemberModel.setAccountId(accountId);
					dealMemberModel.setQuantity(quantity);
					this.dealMemberModels.add(dealMemberModel);
				}
			}
		}

	}

}
