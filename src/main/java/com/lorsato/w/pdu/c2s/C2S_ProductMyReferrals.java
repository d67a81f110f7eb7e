/*
 * Builds a referral-list packet for one product, paged by offset and limit, and returns it
 * unchanged from getPDU.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ProductMyReferrals  extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_ProductMyReferrals(long _product, int _offset, int _limit) {
		
		// Field order is product id, offset, limit. For example, (5, 0, 20) gives {"5","0","20"}.
		pdu = new PDU(PDU.C2S_PRODUCT_MY_REFERRALS,
				new String[] { Long.toString(_product),
						Integer.toString(_offset),
						Integer.toString(_limit) });
		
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
