/*
 * Sends one receipt string in a PDU of type C2S_ME_WX_ORDER_QUERY, built once and auto-resent,
 * with no reaction to send success or failure.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeWXOrderQuery extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;

	public C2S_MeWXOrderQuery(String _receipt) {
		this.pdu = new PDU(PDU.C2S_ME_WX_ORDER_QUERY, new String[] { _receipt });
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
