/*
 * Decodes a server PDU listing past deals: block 0 holds the record count, and each record after
 * it spans 21 blocks, ten for the product, ten for its deal and one string holding the member.
 * Each record adds one ProductModel, one DealModel and one DealMemberModel, so the three public
 * lists line up by position. When the type differs from PDU.S2C_DEAL_PAST or there is no data, the
 * error is logged and the lists stay empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_DealPastList 
{
	private static Logger logger = Logger.getLogger(S2C_DealPastList.class.getName());
	public ArrayList<ProductModel> productModels = new ArrayList<ProductModel>(0);
	public ArrayList<DealModel> dealModels = new ArrayList<DealModel>(0);
	public ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);
	
	/**元素数量*/
	public int size; 

	public S2C_DealPastList(PDU pdu) 
	{
		if (pdu.getPduType() != PDU.S2C_DEAL_PAST)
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
			// With only the count block present nothing is parsed, so size can be nonzero while
			// the three lists stay empty.
			if(pdu.getPduData().length>1)
			{
				PDUDataBlock[] datas = new PDUDataBlock[pdu.getPduData().length-1];
				System.arraycopy(pdu.getPduData(), 1, datas, 0, pdu.getPduData().length-1);
						
				// Record i begins at datas[21*i]; with size 2 the second record starts at
				// datas[21] and the last block read is datas[41].
				int index = 0;
				for (int i = 0; i < this.size; i++) {
					long productId = PDUUtil.getLong(datas[index++]);
					long catagoryId = PDUUtil.getLong(datas[index++]);
					long captainId = PDUUtil.getLong(datas[index++]);
					long parentProductId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					String shipRegion = PDUUtil.getString(datas[index++]);
					String refundPolicy = PDUUtil.getString(datas[index++]);
					String titleImageSize = PDUUtil.getString(datas[index++]);
					int memberCount = PDUUtil.getInt(datas[index++]);
					
					// The sixth constructor argument is passed as null, and memberCount and
					// titleImageSize, both read from the wire, are set on the model afterwards.
					ProductModel productModel = new ProductModel(productId, catagoryId, captainId, parentProductId, title, null, titleImageVersion, shipRegion, refundPolicy);
					productModel.setMemberCount(memberCount);
					productModel.setTitleImageSize(titleImageSize);
					this.productModels.add(productModel);
					
					long dealId = PDUUtil.getLong(datas[index++]);
					long productId2 = PDUUtil.getLong(datas[index++]);
					int series = PDUUtil.getInt(datas[index++]);
					float price = PDUUtil.getFloat(datas[index++]);
					int goalQuantity = PDUUtil.getInt(datas[index++]);
					long startTime = PDUUtil.getLong(datas[index++]);
					long endTime = PDUUtil.getLong(datas[index++]);
					long closeTime = PDUUtil.getLong(datas[index++]);
					int status = PDUUtil.getInt(datas[index++]);
					int paidQuantity = PDUUtil.getInt(datas[index++]);
					
					DealModel dealModel = new DealModel(dealId, productId2, series, price, goalQuantity, startTime, endTime, closeTime, status);
					dealModel.setPaidQuantity(paidQuantity);
					this.dealModels.add(dealModel);
					
					// The last block of each record is a string that DealMemberModel.joson2bean
					// turns into the member entry.
					String str = PDUUtil.getString(datas[index++]);
					DealMemberModel dealMemberModel = DealMemberModel.joson2bean(str);
					this.dealMemberModels.add(dealMemberModel);
				}
			}
		}

	}

}
