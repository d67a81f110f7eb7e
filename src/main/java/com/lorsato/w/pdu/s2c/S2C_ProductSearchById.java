/*
 * Decodes a server reply that carries at most one product together with its deal. The first block
 * is a count. When the count is positive, 33 more blocks follow in the order read below. These
 * fill one ProductModel and one DealModel, and three JSON strings are parsed into the member,
 * content and deal-member models. A wrong PDU type or an empty data array is logged and leaves
 * every field at its default, so callers must be ready for null models and a zero totalSize.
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

public class S2C_ProductSearchById {
	private static Logger logger = Logger.getLogger(S2C_ProductSearchById.class.getName());	
	
	/**
	 * Taken from the first block; only its sign matters here, since any positive value makes the
	 * constructor decode exactly one product.
	 */
	public int totalSize;

	//product data
	public ProductModel productModel;
	public DealModel dealModel;
	
	public ProductMemberModel productMemberModel;
	public ArrayList<ProductContentModel> productContents;
	public DealMemberModel dealMemberModel;
	
	public int deliveredCount;
	
	public S2C_ProductSearchById(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_SEARCH_BY_ID) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);

		// Drops the count block so the product fields below start at index 0 of datas; a PDU
		// holding only the count gives an empty array.
		PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length-1];
		System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length-1);	

		if(totalSize > 0){
			// Each read advances index by one in wire order, so adding, removing or reordering a
			// read shifts every later field and must match the sender's layout.
			int index = 0;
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
			
			// Deal fields start at block 12, right after the twelve product fields.
			long dealId = PDUUtil.getLong(datas[index++]);
			long dealProductId = PDUUtil.getLong(datas[index++]);
			int series = PDUUtil.getInt(datas[index++]);
			float price = PDUUtil.getFloat(datas[index++]);
			int quantity = PDUUtil.getInt(datas[index++]);
			long startTime = PDUUtil.getLong(datas[index++]);
			long endTime = PDUUtil.getLong(datas[index++]);
			long closeTime = PDUUtil.getLong(datas[index++]);
			int status = PDUUtil.getInt(datas[index++]);
			int paidQuantity = PDUUtil.getInt(datas[index++]);
			// These three strings are JSON and are parsed into models only after all scalar blocks
			// have been read.
			String productMemberData = PDUUtil.getString(datas[index++]);
			String productContentData = PDUUtil.getString(datas[index++]);
			String dealMemberData = PDUUtil.getString(datas[index++]);
			int viewCount = PDUUtil.getInt(datas[index++]);
			float bonus = PDUUtil.getFloat(datas[index++]);
			int bPublic = PDUUtil.getInt(datas[index++]);
			long childProductId = PDUUtil.getLong(datas[index++]);
			
			float gradeProduct = PDUUtil.getFloat(datas[index++]);
			float gradeShipping = PDUUtil.getFloat(datas[index++]);
			float gradeCaptain = PDUUtil.getFloat(datas[index++]);			
			
			// This is a local of the same name as the field, so the value reaches callers only
			// through dealModel.setDeliveredCount below.
			int deliveredCount = PDUUtil.getInt(datas[index++]);		

			// The sixth argument is passed as null; the title image size read above is applied
			// later through setTitleImageSize.
			productModel = new ProductModel(productId, catagoryId, captainId, parentProductId,
					title, null, titleImageVersion, shipRegion, refundPolicy);
			productModel.setNumThumbUp(numThumbUp);
			productModel.setNumThumbDown(numThumbDown);
			productModel.setMemberCount(memberCount);
			productModel.setPublic(bPublic);

			dealModel = new DealModel(dealId, dealProductId, series, price,
					quantity, startTime, endTime, closeTime, status);
			dealModel.setPaidQuantity(paidQuantity);
			dealModel.setBonus(bonus);

			// Each JSON string is turned into its model here, one call per string read above.
			productMemberModel = ProductMemberModel.joson2bean(productMemberData);
			productContents = ProductContentModel.json2bean(productContentData);
			dealMemberModel = DealMemberModel.joson2bean(dealMemberData);
			
			productModel.setViewCount(viewCount);
			productModel.setChildProductId(childProductId);
			
			productModel.setGradeProduct(gradeProduct);
			productModel.setGradeShipping(gradeShipping);
			productModel.setGradeCaptain(gradeCaptain);
			
			productModel.setTitleImageSize(titleImageSize);
			
			dealModel.setDeliveredCount(deliveredCount);
		}
	}
}
