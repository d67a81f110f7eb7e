/*
 * Decodes a server list of products tied to the current user into three parallel lists: products,
 * deals and product members. After the type and non-empty checks, the first block is the announced
 * count. The rest are read sixteen blocks per record. Deal models reuse the record's product id,
 * and member models get the local user's account id. If a check fails, only a log line is written
 * and the lists stay empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MyProductCommentList
{
	private static Logger logger = Logger.getLogger(S2C_MyProductCommentList.class.getName());
	
	public int size;	
	public ArrayList<ProductModel> productModels = new ArrayList<ProductModel>(0);
	public ArrayList<DealModel> dealModels = new ArrayList<DealModel>(0);
	public ArrayList<ProductMemberModel> productMemberModels = new ArrayList<ProductMemberModel>(0);
	
	
	public S2C_MyProductCommentList(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_MY_PRODUCT_COMMENT_LIST)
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
				// Dropping the count block lets each record start at a multiple of 16 within
				// datas.
				PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 1];
				System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length - 1);
				
				index = 0;
				// A record needs all 16 blocks, including the skipped one. With 1 + 40 blocks,
				// records use blocks 0–15 and 16–31; at 32 too few remain, so at most two records
				// are decoded whatever size says.
				for(int i=0; i<size && index + 16 <= datas.length; i++)
				{
					long productId = PDUUtil.getLong(datas[index++]);
					long captainId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					long dealId = PDUUtil.getLong(datas[index++]);
					// the deal's product id is skipped
					index ++;
					int series = PDUUtil.getInt(datas[index ++]);
					float price = PDUUtil.getFloat(datas[index ++]);
					int quantity = PDUUtil.getInt(datas[index++]);						
					long startTime = PDUUtil.getLong(datas[index++]);
					long endTime = PDUUtil.getLong(datas[index++]);
					long closeTime = PDUUtil.getLong(datas[index++]);
					int status = PDUUtil.getInt(datas[index++]);
					int paidQuantity = PDUUtil.getInt(datas[index++]);
					long productMemberId = PDUUtil.getLong(datas[index++]);
					// Only 1 maps to silent; any other value gives false.
					boolean silent = (PDUUtil.getInt(datas[index++]) == 1);
					
					// model
					ProductModel productModel = new ProductModel();
					{
						productModel.setProductId(productId);
						productModel.setCaptainId(captainId);
						productModel.setTitle(title);
						productModel.setTitleImageVersion(titleImageVersion);
					}
					productModels.add(productModel);
					
					// The deal's product id block was skipped, so the record's productId is passed
					// in its place.
					DealModel dealModel = new DealModel(dealId, productId, series, price, quantity, startTime, endTime, closeTime, status);
					dealModel.setPaidQuantity(paidQuantity);
					dealModels.add(dealModel);
					
					ProductMemberModel productMemberModel = new ProductMemberModel();
					{
						productMemberModel.setProductMemberId(productMemberId);
						productMemberModel.setProductId(productId);
						// The account id comes from the locally held current user, not from the
						// PDU.
						productMemberModel.setAccountId(LorsatoApp.getInstance().getRoot().getMe().accountId);
						productMemberModel.setActive(true);
						productMemberModel.setSilent(silent);						
					}
					productMemberModels.add(productMemberModel);
				}
				
			}			
		}
	}
}
