/*
 * Decodes the server's reply to a deal purchase: the first block is a result type, and only type 1
 * is parsed, as 32 further blocks. Those blocks hold, in order, 14 member fields, 10 deal fields
 * and 8 address fields; the deal fields become dealModel, while the member and address fields are
 * merged into one DealMemberModel built last. For any other type, a wrong PDU type or missing
 * data, both models stay null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_DealPurchaseSuccess 
{
	private static Logger logger = Logger.getLogger(S2C_DealPurchaseSuccess.class.getName());
	public int type ;
	/**
	 * Null unless type is 1; then built from PDU blocks 15 to 24, counting the type block as block
	 * 0.
	 */
	public DealModel dealModel;
	public DealMemberModel dealMemberModel;

	/**
	 * 构造函数
	 * 
	 * @param pdu
	 */
	public S2C_DealPurchaseSuccess(PDU pdu)
	{
		if (pdu.getPduType() != PDU.S2C_DEAL_PURCHASE_SUCCESS)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if (pdu.getPduData() == null || pdu.getPduData().length < 1)
		{
			logger.severe("no arguments or wrong number of arguments");
		} 
		else 
		{
			this.type = PDUUtil.getInt(pdu.getPduData()[0]);
			if(this.type==1)
			{
				// Removes the type block so datas[0] is dealMemberId; the member fields occupy
				// datas[0..13], the deal fields datas[14..23] and the address fields
				// datas[24..31].
				PDUDataBlock[] datas = new PDUDataBlock[pdu.getPduData().length-1];
				System.arraycopy(pdu.getPduData(), 1, datas, 0, pdu.getPduData().length-1);
				int index = 0;
				long dealMemberId = PDUUtil.getLong(datas[index++]);
				long dealId = PDUUtil.getLong(datas[index++]);
				long accountId = PDUUtil.getLong(datas[index++]);
				long addressId = PDUUtil.getLong(datas[index++]);
				int myQuantity = PDUUtil.getInt(datas[index++]);
				String msg2seller = PDUUtil.getString(datas[index++]);
				int shipStatus = PDUUtil.getInt(datas[index++]);
				String trackingNumber = PDUUtil.getString(datas[index++]);
				String shipCompany = PDUUtil.getString(datas[index++]);
				int grade = PDUUtil.getInt(datas[index++]);
				String gradeComments = PDUUtil.getString(datas[index++]);
				int bHasRating = PDUUtil.getInt(datas[index++]);
				long timePurchase = PDUUtil.getLong(datas[index++]);
				String receipt = PDUUtil.getString(datas[index++]);
				
				// The deal id and product id are read again here for the DealModel, apart from the
				// dealId already taken for the member.
				long id2 = PDUUtil.getLong(datas[index++]);
				long productId2 = PDUUtil.getLong(datas[index++]);
				int series = PDUUtil.getInt(datas[index++]);
				float price = PDUUtil.getFloat(datas[index++]);
				int goalQuantity = PDUUtil.getInt(datas[index++]);
				long startTime = PDUUtil.getLong(datas[index++]);
				long endTime = PDUUtil.getLong(datas[index++]);
				long closeTime = PDUUtil.getLong(datas[index++]);
				int status = PDUUtil.getInt(datas[index++]);
				int paidQuantity = PDUUtil.getInt(datas[index++]);
				
				this.dealModel = new DealModel(id2, productId2, series, price, goalQuantity, startTime, endTime, closeTime, status);
				this.dealModel.setPaidQuantity(paidQuantity);
				
				String country = PDUUtil.getString(datas[index++]);
				String province = PDUUtil.getString(datas[index++]);
				String city = PDUUtil.getString(datas[index++]);
				String district = PDUUtil.getString(datas[index++]);
				String detailAddress = PDUUtil.getString(datas[index++]);
				String zip = PDUUtil.getString(datas[index++]);
				String fullName = PDUUtil.getString(datas[index++]);
				String phoneNumber = PDUUtil.getString(datas[index++]);
				
				// The address strings read after the deal block are appended to the member fields
				// here, so the constructor's argument order skips over the deal block that sits
				// between them on the wire.
				this.dealMemberModel = new DealMemberModel(dealMemberId, dealId, accountId, addressId, myQuantity, msg2seller, shipStatus, trackingNumber, shipCompany, grade, gradeComments, bHasRating, timePurchase, receipt, country, province, city, district, detailAddress, zip, fullName, phoneNumber);
			}
		}


	}
}
