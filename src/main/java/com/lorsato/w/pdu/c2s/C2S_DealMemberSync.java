/*
 * Builds a client PDU of type 1175 carrying the product id and then the deal id as decimal
 * strings, in that order. It is marked for automatic resend, and send success or failure triggers
 * nothing.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_DealMemberSync extends C2S_PDU implements IC2S_PDU {
	private PDU pdu = null;

	public C2S_DealMemberSync(long _productId, long _dealId) {
		ArrayList<String> result = new ArrayList<String>(0);
		result.add(Long.toString(_productId));
		result.add(Long.toString(_dealId));
    	pdu = new PDU(1175, result.toArray(new String[0]));
	}

	@Override
	public PDU getPDU() {
		return this.pdu;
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
