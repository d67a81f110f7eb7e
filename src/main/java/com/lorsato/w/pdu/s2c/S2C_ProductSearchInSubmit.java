/*
 * Decodes a reply carrying one product and its deal, with no leading count block. A data array of
 * a single block means no product and leaves every model null. A longer array is read as 28
 * blocks, which match the first 28 fields of the search-by-id layout: product, deal, three JSON
 * strings, view count, bonus and the public flag. The grades, child product id and delivered count
 * are not part of this layout.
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

public class S2C_ProductSearchInSubmit {
	private static Logger logger = Logger.getLogger(S2C_ProductSearchInSubmit.class.getName());

	//product data
	public ProductModel productModel;
	public DealModel dealModel;
	
	public ProductMemberModel productMemberModel;
	public ArrayList<ProductContentModel> productContents;
	public DealMemberModel dealMemberModel;
	
	public S2C_ProductSearchInSubmit(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_SEARCH_IN_SUBMIT) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// A lone block is treated as an empty answer and its content is never read, so index 0
		// below is the product id itself rather than a count.
		if(_pdu.getPduData().length > 1){
			// No header needs skipping, so the data array is read in place without a copy.
			PDUDataBlock[] datas = _pdu.getPduData();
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

			// Deal fields begin at block 12, after the twelve product fields, exactly as in the
			// by-id reply.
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
			
			// JSON strings, parsed into models only after every scalar block has been consumed.
			String productMemberData = PDUUtil.getString(datas[index++]);
			String productContentData = PDUUtil.getString(datas[index++]);
			String dealMemberData = PDUUtil.getString(datas[index++]);
			int viewCount = PDUUtil.getInt(datas[index++]);
			float bonus = PDUUtil.getFloat(datas[index++]);
			int bPublic = PDUUtil.getInt(datas[index++]);
			
			// The sixth argument is null; title image size is applied right after construction
			// instead.
			productModel = new ProductModel(productId, catagoryId, captainId,
					parentProductId, title, null, titleImageVersion, shipRegion, refundPolicy);
			productModel.setNumThumbUp(numThumbUp);
			productModel.setNumThumbDown(numThumbDown);
			productModel.setMemberCount(memberCount);
			productModel.setTitleImageSize(titleImageSize);
			
			dealModel = new DealModel(dealId, dealProductId, series, price, quantity, startTime, endTime, closeTime, status);
			dealModel.setPaidQuantity(paidQuantity);
			
			// One model per JSON string; the content string yields a whole list of content models.
			productMemberModel = ProductMemberModel.joson2bean(productMemberData);
			productContents = ProductContentModel.json2bean(productContentData);
			dealMemberModel = DealMemberModel.joson2bean(dealMemberData);
			
			productModel.setViewCount(viewCount);
			dealModel.setBonus(bonus);
			productModel.setPublic(bPublic);
		}
	}
}
