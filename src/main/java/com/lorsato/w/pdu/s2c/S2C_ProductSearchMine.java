/*
 * Decodes a list reply made of three header blocks (a type byte, a status byte and a count) and
 * then totalSize records of 28 blocks each. Each record uses the same layout as the single product
 * in the submit search. Every record adds one entry to each of the five lists, so the lists stay
 * parallel, and index i in each of them describes the same product. The lists are created before
 * any check, so a rejected PDU still leaves them empty rather than null.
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

public class S2C_ProductSearchMine {
	private static Logger logger = Logger.getLogger(S2C_ProductSearchMine.class.getName());	

	/**
	 * Copied from the header bytes as they arrive; this class attaches no meaning to either value.
	 */
	public byte type;
	public byte status;
	public int totalSize;

	//product data
	public ArrayList<ProductModel> productList;
	public ArrayList<ProductMemberModel> productMemberList;
	public ArrayList<DealModel> dealList;
	public ArrayList<ArrayList<ProductContentModel>> productContentList;
	public ArrayList<DealMemberModel> dealMemberList;

	public S2C_ProductSearchMine(PDU _pdu) {
		// Created before validation so callers never see null lists, even on a wrong type or
		// too-short data.
		productList = new ArrayList<ProductModel>(0);
		productMemberList = new ArrayList<ProductMemberModel>();
		dealList = new ArrayList<DealModel>(0);
		productContentList = new ArrayList<ArrayList<ProductContentModel>>(0);
		dealMemberList = new ArrayList<DealMemberModel>();
		
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_MINE) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		// Fewer than three blocks cannot hold the type, status and count header.
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 3){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		type = PDUUtil.getByte(_pdu.getPduData()[0]);
		status = PDUUtil.getByte(_pdu.getPduData()[1]);
		totalSize = PDUUtil.getInt(_pdu.getPduData()[2]);
		// Drops the header so the fields of the first record begin at index 0.
		PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length-3];
		System.arraycopy(_pdu.getPduData(), 3, datas, 0, _pdu.getPduData().length-3);
		if(totalSize > 0){
			// index is not reset between records, so record i starts at block 28*i; for example,
			// the third record (i = 2) starts at block 56.
			int index = 0;
			for(int i=0; i<totalSize; i++){
				long productId = PDUUtil.getLong(datas[index++]);
				long catagoryId = PDUUtil.getLong(datas[index++]);
				long captainId = PDUUtil.getLong(datas[index++]);
				long parentProductId = PDUUtil.getLong(datas[index++]);
				String title = PDUUtil.getString(datas[index++]);
				int titleImageVersion = PDUUtil.getInt(datas[index++]);
				String shipRegion = PDUUtil.getString(datas[index++]);
				String refundPolicy = PDUUtil.getString(datas[index++]);
				String titleImageSize = PDUUtil.getString(datas[index++]);
				int numThumbUp = PDUUtil.getInt(datas[index++]);
				int numThumbDown = PDUUtil.getInt(datas[index++]);
				int memberCount = PDUUtil.getInt(datas[index++]);
				
				long dealId = PDUUtil.getLong(datas[index++]);
				long dealProductId = PDUUtil.getLong(datas[index++]);
				int series = PDUUtil.getInt(datas[index++]);
				float price = PDUUtil.getFloat(datas[index++]);
				int quantity = PDUUtil.getInt(datas[index++]);
				long startTime = PDUUtil.getLong(datas[index++]);
				long endTime = PDUUtil.getLong(datas[index++]);
				long closeTime = PDUUtil.getLong(datas[index++]);
				// Kept apart from the status field, which holds the header byte rather than a
				// per-deal value.
				int dealStatus = PDUUtil.getInt(datas[index++]);
				int paidQuantity = PDUUtil.getInt(datas[index++]);
				String productMemberData = PDUUtil.getString(datas[index++]);
				String productContentData = PDUUtil.getString(datas[index++]);
				String dealMemberData = PDUUtil.getString(datas[index++]);
				int viewCount = PDUUtil.getInt(datas[index++]);
				float bonus = PDUUtil.getFloat(datas[index++]);
				int bPublic = PDUUtil.getInt(datas[index++]);

				ProductModel pModel = new ProductModel(productId,
						catagoryId, captainId, parentProductId, title, null,
						titleImageVersion, shipRegion, refundPolicy);
				pModel.setNumThumbUp(numThumbUp);
				pModel.setNumThumbDown(numThumbDown);
				pModel.setMemberCount(memberCount);
				pModel.setViewCount(viewCount);
				pModel.setPublic(bPublic);
				pModel.setTitleImageSize(titleImageSize);
				// Adding to every list once per iteration keeps them aligned by product position.
				productList.add(pModel);

				DealModel dModel = new DealModel(dealId, dealProductId, series,
						price, quantity, startTime, endTime, closeTime, dealStatus);
				dModel.setPaidQuantity(paidQuantity);
				dModel.setBonus(bonus);
				dealList.add(dModel);

				ProductMemberModel pmmodel = ProductMemberModel
						.joson2bean(productMemberData);
				productMemberList.add(pmmodel);

				// One inner list per product, which is why productContentList is a list of lists.
				ArrayList<ProductContentModel> cmodel = ProductContentModel
						.json2bean(productContentData);
				productContentList.add(cmodel);

				DealMemberModel dmmodel = DealMemberModel
						.joson2bean(dealMemberData);
				dealMemberList.add(dmmodel);
			}
		}
	}
}
