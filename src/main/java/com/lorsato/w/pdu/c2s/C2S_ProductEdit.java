/*
 * Wraps a list of data blocks into a product-modify packet, built once and returned by getPDU. A
 * failed send broadcasts "product_modify_failed" through the application context, and isAutoResend
 * reports false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

/**
 * 产品编辑
 * 
 */
public class C2S_ProductEdit extends C2S_PDU implements IC2S_PDU {
	
	private PDU pdu;
	
	/**
	 * 产品编辑
	 * 
	 * @param deal 如果你希望进行产品修改，请尽可能将产品信息全部填充
	 */
	public C2S_ProductEdit(ArrayList<PDUDataBlock> deal){
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);
		
		// A null or empty deal list is skipped rather than dereferenced, which gives a packet with
		// zero data blocks instead of a NullPointerException.
		if (deal != null && deal.size() > 0)
			data.addAll(deal);
		
		// toArray with an exactly sized array keeps the blocks in the caller's list order.
		pdu = new PDU(PDU.C2S_PRODUCT_MODIFY,
				data.toArray(new PDUDataBlock[data.size()]));
	}
	
	@Override
	public PDU getPDU() {
		return pdu;
	}
	
	@Override
	public void didSendSuccess() {
	}
	
	@Override
	public void didSendFailed() {
		// The intent has only an action and no extras, so listeners learn that an edit failed but
		// not which one.
		Intent intent = new Intent("product_modify_failed");
		Context context = LorsatoApp.getInstance().getApplicationContext();
		context.sendBroadcast(intent);
	}
	
	@Override
	public boolean isAutoResend() {
		return false;
	}

}
