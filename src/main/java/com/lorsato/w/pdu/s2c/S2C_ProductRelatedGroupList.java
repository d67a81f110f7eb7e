/*
 * Decodes a server list of chat groups linked to products into `ProductGroupModel` objects. Blocks
 * 0 and 1 are a list type byte and a record count. They are followed by that many 11-block
 * records. While decoding, it works out an `isHandle` flag per record. For groups the current
 * account owns, it consults the local `ProductGroupDao` record, then the record's status.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.pdu.c2s.C2S_ProductRelatedGroupAction;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductRelatedGroupList {
	
	public byte type;
	/**
	 * The number of 11-block records that follow the two header blocks. For example, a size of 2
	 * expects 22 more blocks, 24 in all.
	 */
	public int size;
	/**
	 * Filled in record order. It stays empty when `size` is 0 or the constructor returns early.
	 */
	public ArrayList<ProductGroupModel> productGroupList = new ArrayList<ProductGroupModel>(0);
	
	private static Logger logger = Logger.getLogger(S2C_ProductRelatedGroupList.class.getName());

	public S2C_ProductRelatedGroupList(PDU _pdu) {
		//check pduType
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_RELATED_CHAT_GROUPS) {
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
		size = PDUUtil.getInt(_pdu.getPduData()[idx++]);
		
		// The remaining blocks are copied into `datas` and read from index 0, so each record
		// starts at `datas[i * 11]`.
		if(size>0){
			len = _pdu.getPduData().length;
			PDUDataBlock[] datas = new PDUDataBlock[len - idx];
			if (len > 1) {
				System.arraycopy(_pdu.getPduData(), idx, datas, 0, len - idx);
			}
			idx = 0;
			// This is the starting flag: 1 for the `CHAT_GROUP_LIST` type, otherwise 0.
			int isHandle = 0;
			if(type == C2S_ProductRelatedGroupAction.CHAT_GROUP_LIST){
				isHandle = 1;
			}
			for(int i = 0; i < size; i ++){
				long id = PDUUtil.getLong(datas[idx++]);
				long productId = PDUUtil.getLong(datas[idx++]);
				long groupId = PDUUtil.getLong(datas[idx++]);
				int status = PDUUtil.getInt(datas[idx++]);
				String productTitle = PDUUtil.getString(datas[idx++]);
				String groupName = PDUUtil.getString(datas[idx++]);
				int productTitleImageVersion = PDUUtil.getInt(datas[idx++]);
				int chatGroupTitleImageVersion = PDUUtil.getInt(datas[idx++]);
				int isMember = PDUUtil.getInt(datas[idx++]);
				int isOfficial = PDUUtil.getInt(datas[idx++]);
				long owerId = PDUUtil.getLong(datas[idx++]);
				// For groups the current account owns, a locally stored record's `isHandle` wins.
				// Without one, `ON` status gives 1 and `WAITING` gives 0. Any other status keeps
				// the value left by the previous record, or the starting value for the first
				// record. Groups owned by others always get 1.
				if(owerId == LorsatoApp.getInstance().getRoot().getMe().accountId){
					ProductGroupModel productGroupModel = ProductGroupDao.queryProductGroupById(id);
					if(productGroupModel!=null){
						isHandle = productGroupModel.isHandle();
					}else{
						if(status == ProductGlobal.PRODUCT_GROUP_STATUS_ON){
							isHandle = 1;
						}else if(status == ProductGlobal.PRODUCT_GROUP_STATUS_WAITING){
							isHandle = 0;
						}
					}
				}else{
					isHandle = 1;
				}
				ProductGroupModel productGroupModel = new ProductGroupModel(id, productId, groupId, 
						status, productTitle, groupName,productTitleImageVersion,chatGroupTitleImageVersion,isMember,isHandle,isOfficial);
				
				productGroupList.add(productGroupModel);
			}
		}
	}

}
