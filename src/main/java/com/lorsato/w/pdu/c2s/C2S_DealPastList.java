/*
 * Builds a paged request of type C2S_DEAL_PAST_LIST for one product. The PDU is created once in
 * the constructor and marked for auto-resend, and send outcomes are ignored.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_DealPastList extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_DealPastList(long _productId, int _offset, int _limit) {
		// The field order is product, offset, limit, so (7, 20, 10) yields {"7","20","10"}.
		this.pdu = new PDU(PDU.C2S_DEAL_PAST_LIST,new String[]{Long.toString(_productId),Integer.toString(_offset),Integer.toString(_limit)});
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
