/*
 * Wraps caller-built product data blocks into a C2S_PRODUCT_ADD PDU. The request is not
 * auto-resent, and a failed send broadcasts product_add_failed through the application context.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

public class C2S_ProductAdd extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	
	//C2S新增商品
	public C2S_ProductAdd(ArrayList<PDUDataBlock> productData) 
	{
		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);
		// The blocks are copied into a new list in order. Null or empty input yields a PDU with no
		// blocks rather than an exception.
		if(productData != null && productData.size() > 0)
		{
			result.addAll(productData);
		}
		
		pdu = new PDU(PDU.C2S_PRODUCT_ADD, result.toArray(new PDUDataBlock[result.size()]));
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
		Intent intent = new Intent("product_add_failed");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	@Override
	public boolean isAutoResend() {
		return false;
	}
}
