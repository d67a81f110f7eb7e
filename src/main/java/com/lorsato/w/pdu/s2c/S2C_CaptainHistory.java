/*
 * Decodes a captain-history message from the server into four parallel lists: product models, deal
 * models, deal member models and per-product content lists. The constructor checks the PDU type
 * and that data is present, reads a record count from the first block, then walks the remaining
 * blocks nineteen at a time, building one entry in each list per record. Entry i of each list
 * belongs to the same record, so callers must index the lists together. On a wrong type, missing
 * data or a count of zero or less, the lists stay empty.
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

/**
 * This class represents the PDU_CaptainHistory service.
 */
public class S2C_CaptainHistory {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_CaptainHistory.class.getName());
	
	/**
	 * Message: PDU_CaptainHistory
	 *
	 * Command type: 5323		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * int size
for size{
    product_id
    product_title
    product_title_image_ver
    product_grade_product
    product_grade_shipping
    product_grade_captain
    
    deal_id
    deal_product_id
    deal_series
    deal_list_price
    deal_target_quantity
    deal_start_time
    deal_end_time
    deal_close_time
    deal_status
    deal_paided_quantity
    deal_member_json
    deal_bonus
    product_conent_json
} 
 */
	public  ArrayList<ProductModel> productModels = new  ArrayList<ProductModel>(0);
	/**
	 * Filled alongside productModels, one entry per record in the same order, as are the two lists
	 * below.
	 */
	public  ArrayList<DealModel> dealList = new ArrayList<DealModel>(0);
	public  ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(0);
	public  ArrayList<  ArrayList<ProductContentModel>> productContents = new ArrayList<  ArrayList<ProductContentModel>>(0);
	/**
	 * Record count read from block 0; it is stored even when zero or negative, and then no records
	 * are decoded.
	 */
	public int size;
	public S2C_CaptainHistory(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_CAPTAIN_HISTORY_NEW){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				int index = 0;
				size = PDUUtil.getInt(_pdu.getPduData()[index++]);
				if(size > 0){
				
				// Drops the count block so record offsets start at zero; with size 2 the message
				// must carry 1 + 2*19 = 39 blocks, and the records start at copy offsets 0 and 19.
				PDUDataBlock[]_pdudata = new PDUDataBlock[_pdu.getPduData().length -1];
				
				System.arraycopy(_pdu.getPduData(), 1, _pdudata, 0, _pdu.getPduData().length -1);
				
						// Reset because the reads now go into the shifted copy, not the original
						// block array.
						index = 0;
						long productId,dealId,dealProductId;
						int productTitleImageVer,dealSeries,dealQuantity,dealStatus,dealPaidQuantity;
						String productTitle,productContent,dealMember;
						float productGradeProduct,productGradeShipping,productGradeCaptain,dealPrice,dealBonus;
						long dealStartTime,dealEndTime,dealCloseTime;
						// Nothing here catches exceptions, so if the data holds fewer than 19
						// blocks per counted record, the read past the end of the copy throws out
						// of the constructor.
						for(int i = 0;i < size;i++){
							
							productId = PDUUtil.getLong(_pdudata[index++]);
							productTitle = PDUUtil.getString(_pdudata[index++]);
							productTitleImageVer = PDUUtil.getInt(_pdudata[index++]);
							productGradeProduct = PDUUtil.getFloat(_pdudata[index++]);
							productGradeShipping = PDUUtil.getFloat(_pdudata[index++]);
							productGradeCaptain = PDUUtil.getFloat(_pdudata[index++]);
							// The first 6 blocks of each record are product fields; the next 13
							// are deal fields.
							ProductModel pm = new ProductModel();
							pm.setProductId(productId);
							pm.setTitle(productTitle);
							pm.setTitleImageVersion(productTitleImageVer);
							pm.setGradeProduct(productGradeProduct);
							pm.setGradeShipping(productGradeShipping);
							pm.setGradeCaptain(productGradeCaptain);
							productModels.add(pm);
							
							dealId = PDUUtil.getLong(_pdudata[index++]);
							dealProductId = PDUUtil.getLong(_pdudata[index++]);
							dealSeries = PDUUtil.getInt(_pdudata[index++]);
							dealPrice = PDUUtil.getFloat(_pdudata[index++]);
							dealQuantity = PDUUtil.getInt(_pdudata[index++]);
							dealStartTime = PDUUtil.getLong(_pdudata[index++]);
							dealEndTime = PDUUtil.getLong(_pdudata[index++]);
							dealCloseTime = PDUUtil.getLong(_pdudata[index++]);
							dealStatus = PDUUtil.getInt(_pdudata[index++]);
							dealPaidQuantity = PDUUtil.getInt(_pdudata[index++]);
							dealMember = PDUUtil.getString(_pdudata[index++]);
							dealBonus = PDUUtil.getFloat(_pdudata[index++]);
							productContent = PDUUtil.getString(_pdudata[index++]);
							// Both JSON strings are parsed only after all 13 deal blocks are read,
							// so parsing never affects the block position.
							DealMemberModel dealmember = DealMemberModel.joson2bean(dealMember);
							// Paid quantity and bonus are not constructor arguments, so they are
							// applied with setters after construction.
							DealModel dealModel  = new DealModel(dealId, dealProductId, dealSeries, dealPrice, dealQuantity, dealStartTime, dealEndTime, dealCloseTime, dealStatus);
							dealModel.setPaidQuantity(dealPaidQuantity);
							dealModel.setBonus(dealBonus);
							dealList.add(dealModel);
							dealMemberList.add(dealmember);
							ArrayList<ProductContentModel> pc = ProductContentModel.json2bean(productContent);
							productContents.add(pc);
							
						}
			 }
				
			}
			
		}
		
	}
	
	
}
