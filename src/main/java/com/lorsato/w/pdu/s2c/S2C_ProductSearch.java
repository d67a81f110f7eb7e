/*
 * Decodes a product search result into five parallel lists: products, product members, deals,
 * product contents and deal members. Each list holds one entry per record, so index `i` in every
 * list refers to the same search hit. Blocks 0–2 are the search type, product status and record
 * count. Each record after them is 28 blocks long. Three of those blocks are strings that the
 * model classes' `joson2bean`/`json2bean` methods turn into member and content objects.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductSearch {
	
	public ArrayList<ProductModel> productList = new ArrayList<ProductModel>(0);
	public ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>();
	public ArrayList<DealModel> dealList = new ArrayList<DealModel>(0);
	/**
	 * Holds one inner list per record, because a single product can carry several content entries.
	 */
	public ArrayList<ArrayList<ProductContentModel>> productContentList = new ArrayList<ArrayList<ProductContentModel>>(0);
	public ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>();
	public byte type;
	public byte productStatus;
	/**
	 * The number of 28-block records expected after the 3 header blocks. For example, 2 records
	 * need 56 blocks, 59 in all.
	 */
	public int totalSize;
	
	/**
	 * These are codes for the search type. The constructor stores block 0 in `type` without
	 * comparing it against them.
	 */
	public static final byte TYPE_BY_KEY = 0x01;
	public static final byte TYPE_BY_CATEGORY_ID = 0x02;
	
	private static Logger logger = Logger.getLogger(S2C_ProductSearch.class.getName());

	/**
	 * If the PDU type is wrong or the data is empty, it logs and returns, leaving every list empty
	 * and the header fields at 0.
	 */
	public S2C_ProductSearch(PDU _pdu) {
		//check pduType
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_SEARCH) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		//check pduData
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		int len, idx = 0;
		type = PDUUtil.getByte(_pdu.getPduData()[idx++]);
		productStatus = PDUUtil.getByte(_pdu.getPduData()[idx++]);
		totalSize = PDUUtil.getInt(_pdu.getPduData()[idx++]);
		len = _pdu.getPduData().length;
		// The record blocks are copied so `idx` can restart at 0. Record `i` then spans `datas[i *
		// 28]` to `datas[i * 28 + 27]`.
		PDUDataBlock[] datas = new PDUDataBlock[len - idx];
		if (len > idx) {
			System.arraycopy(_pdu.getPduData(), idx, datas, 0, len - idx);
		}
		idx = 0;
		
		
		if(totalSize > 0){
			for (int i = 0; i < totalSize; i++) {
				// Per record, blocks 0–11 hold product fields and 12–21 hold deal fields. Blocks
				// 22–24 are the encoded member and content strings, and 25–27 hold view count,
				// bonus and public flag. These reads must stay in exactly this order.
				long uid = PDUUtil.getLong(datas[idx++]);
				long catagoryId = PDUUtil.getLong(datas[idx++]);
				long captain = PDUUtil.getLong(datas[idx++]);
				long verifier = PDUUtil.getLong(datas[idx++]);
				String title = PDUUtil.getString(datas[idx++]);
				int titleImageVersion = PDUUtil.getInt(datas[idx++]);
				String shipRegion = PDUUtil.getString(datas[idx++]);
				String refundPolicy = PDUUtil.getString(datas[idx++]);
				
				String titleImageSize = PDUUtil.getString(datas[idx++]);
				
				int numThumbUp = PDUUtil.getInt(datas[idx++]);
				int numThumbDown = PDUUtil.getInt(datas[idx++]);
				int memberCount = PDUUtil.getInt(datas[idx++]);
				
				long dealId = PDUUtil.getLong(datas[idx++]);
				long dealProductId = PDUUtil.getLong(datas[idx++]);
				int series = PDUUtil.getInt(datas[idx++]);
				float price = PDUUtil.getFloat(datas[idx++]);
				int quantity = PDUUtil.getInt(datas[idx++]);
				long startTime = PDUUtil.getLong(datas[idx++]);
				long endTime = PDUUtil.getLong(datas[idx++]);
				long closeTime = PDUUtil.getLong(datas[idx++]);
				int status = PDUUtil.getInt(datas[idx++]);
				int paidQuantity = PDUUtil.getInt(datas[idx++]);
				
				String productMemberData = PDUUtil.getString(datas[idx++]);
				String productContentData = PDUUtil.getString(datas[idx++]);
				String dealMemberData = PDUUtil.getString(datas[idx++]);
				
				int viewCount = PDUUtil.getInt(datas[idx++]);
				float bonus = PDUUtil.getFloat(datas[idx++]);
				int bPublic = PDUUtil.getInt(datas[idx++]);
				// Fields that this constructor call does not take, such as thumbs, member and view
				// counts, public flag and image size, are set on the model afterwards.
				ProductModel productModel = new ProductModel(uid, catagoryId, captain,verifier,title, null, titleImageVersion, shipRegion, refundPolicy);
                productModel.setNumThumbUp(numThumbUp);
                productModel.setNumThumbDown(numThumbDown);
                productModel.setMemberCount(memberCount);
                productModel.setViewCount(viewCount);
                productModel.setPublic(bPublic);
                productModel.setTitleImageSize(titleImageSize);
				productList.add(productModel);
				
				// `paidQuantity` and `bonus` are read at different positions in the record but are
				// both applied to the deal here.
				DealModel dealModel = new DealModel(dealId, dealProductId, series, price, quantity, startTime, endTime, closeTime, status);
				dealModel.setPaidQuantity(paidQuantity);
				dealModel.setBonus(bonus);
				dealList.add(dealModel);
				
				// The member and content parsers each run once per record, so the five lists grow
				// together and keep the same length.
				ProductMemberModel productMemberModel = ProductMemberModel.joson2bean(productMemberData);
				productMemberList.add(productMemberModel);
				
				ArrayList<ProductContentModel>productContentModels=ProductContentModel.json2bean(productContentData);
                productContentList.add(productContentModels);
				
				DealMemberModel dealMemberModel = DealMemberModel.joson2bean(dealMemberData);
				dealMemberList.add(dealMemberModel);
			}
		}
		
		
		
	}

}
