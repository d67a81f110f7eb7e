/*
 * Wraps a product ID and a deal ID into a PDU of type C2S_PRODUCT_RECOMMEND, built once in the
 * constructor; the message is auto-resent, and send results trigger nothing.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * Input: Product ID, Deal ID
 *
 */
public class C2S_DealRecommendRanking extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_DealRecommendRanking(long _productId, long _dealId) {
		this.pdu = new PDU(PDU.C2S_PRODUCT_RECOMMEND,new String[]{Long.toString(_productId),Long.toString(_dealId)});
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
		
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
