/*
 * Sends a product ID in a PDU of type C2S_DEAL_SYNC, auto-resent, with no reaction to send
 * results.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * Input: Product ID
 * 
 */
public class C2S_DealSync extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_DealSync(long _productId) {
		ArrayList<String> result = new ArrayList<String>(0);

		result.add(Long.toString(_productId));

		// The constructor gathers the fields in a list and converts it to the array the PDU takes;
		// with one entry, product 42 becomes {"42"}.
		this.pdu = new PDU(PDU.C2S_DEAL_SYNC,
				result.toArray(new String[result.size()]));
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
