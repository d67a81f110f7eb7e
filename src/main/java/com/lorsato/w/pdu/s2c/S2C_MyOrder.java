/*
 * Decodes the server's order list into four parallel lists: products, deals, deal members and
 * product contents, with one entry of each per record. After the type and non-empty checks, the
 * first block gives the announced count. The remaining blocks are read 23 per record, in a fixed
 * order. Two string fields are turned into objects by DealMemberModel.joson2bean and
 * ProductContentModel.json2bean. If a check fails, only a log line is written and the lists stay
 * empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MyOrder
{
	private static Logger logger = Logger.getLogger(S2C_MyOrder.class.getName());
	
	public int size;	
	public ArrayList<ProductModel> productModels = new ArrayList<ProductModel>(0);
	public ArrayList<DealModel> dealModels = new ArrayList<DealModel>(0);
	public ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);
	/**
	 * Holds one list of content models per order, at the same index as the matching product.
	 */
	public ArrayList<ArrayList<ProductContentModel>> productContents = new ArrayList<ArrayList<ProductContentModel>>(0);
	
	public S2C_MyOrder(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_MY_ORDER)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
			
			size = PDUUtil.getInt(_pdu.getPduData()[index]);
			index ++;
			
			if(_pdu.getPduData().length > 1)
			{
				// Copying from offset 1 drops the count block, so record offsets start at zero.
				PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 1];
				System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length - 1);
				
				index = 0;
				// The guard stops before any record that would run past the end. With 1 + 50
				// blocks and size 3, records use blocks 0–22 and 23–45; at index 46 fewer than 23
				// remain, so the last four blocks are ignored.
				for(int i=0; i<size && index + 23 <= datas.length; i++)
				{
					long productId = PDUUtil.getLong(datas[index++]);
					long categoryId = PDUUtil.getLong(datas[index++]);
					long captainId = PDUUtil.getLong(datas[index++]);
					long parentProductId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					String shipRegion = PDUUtil.getString(datas[index++]);
					String refundPolicy = PDUUtil.getString(datas[index++]);
					String titleImageSize = PDUUtil.getString(datas[index++]);
					int memberCount = PDUUtil.getInt(datas[index++]);
					long dealId = PDUUtil.getLong(datas[index++]);
					// dealProductId is read separately from productId and passed to DealModel as
					// read.
					long dealProductId = PDUUtil.getLong(datas[index++]);
					int series = PDUUtil.getInt(datas[index++]);
					float price = PDUUtil.getFloat(datas[index++]);
					int quantity = PDUUtil.getInt(datas[index++]);						
					long startTime = PDUUtil.getLong(datas[index++]);
					long endTime = PDUUtil.getLong(datas[index++]);
					long closeTime = PDUUtil.getLong(datas[index++]);
					int status = PDUUtil.getInt(datas[index++]);
					int paidQuantity = PDUUtil.getInt(datas[index++]);
					String dealMemberData = PDUUtil.getString(datas[index++]);
					float bonus = PDUUtil.getFloat(datas[index++]);
					String productContentData = PDUUtil.getString(datas[index++]);
					
					// model
					ProductModel productModel = new ProductModel(productId, categoryId, captainId,
							parentProductId, title, null, titleImageVersion, shipRegion, refundPolicy);
					productModel.setMemberCount(memberCount);
					productModel.setTitleImageSize(titleImageSize);
					
					DealModel dealModel = new DealModel(dealId, dealProductId, series, price, quantity, startTime, endTime, closeTime, status);
					dealModel.setBonus(bonus);
					dealModel.setPaidQuantity(paidQuantity);
					
					DealMemberModel dealMemberModel = DealMemberModel.joson2bean(dealMemberData);
					
					ArrayList<ProductContentModel> productContentModels = ProductContentModel.json2bean(productContentData);
					
					// All four appends happen together after every field is read, so index i in
					// each list refers to the same order.
					productModels.add(productModel);
					dealModels.add(dealModel);
					dealMemberModels.add(dealMemberModel);
					productContents.add(productContentModels);
				}
				
			}			
		}
	}
}
