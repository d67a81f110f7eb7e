/*
 * Builds a my-products query PDU from type, status, start and limit, each as decimal text in that
 * order; a failed send broadcasts search_product_out_time, and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MyProducts extends C2S_PDU implements IC2S_PDU {

	/**
	 * An int, while the constructor takes a byte, so callers must pass (byte) TYPE_QUERY.
	 */
	public static final int TYPE_QUERY = 1;
	
	private PDU pdu;

	public C2S_MyProducts(byte _type, byte _status, int _start, int _limit) {
		
		pdu = new PDU(PDU.C2S_MY_PRODUCT, new String[] {
			Byte.toString(_type), Byte.toString(_status), Integer.toString(_start), Integer.toString(_limit)
		});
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
		
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(new Intent("search_product_out_time"));
	}

	@Override
	public boolean isAutoResend() {
		
		return true;
	}
}
