/*
 * Builds a fixed client-to-server message of type C2S_PRODUCT_PARTICIPATED carrying a product ID
 * and a deal ID as decimal strings; it is auto-resent, and send success or failure triggers
 * nothing.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_DealParticipatedMember extends C2S_PDU implements
		IC2S_PDU {
	private PDU pdu;
	
	public C2S_DealParticipatedMember(long _productId, long _dealId) {
		this.pdu = new PDU(PDU.C2S_PRODUCT_PARTICIPATED,new String[]{Long.toString(_productId),Long.toString(_dealId)});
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
