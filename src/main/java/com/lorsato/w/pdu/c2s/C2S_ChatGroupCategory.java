/*
 * Builds the client request for chat group categories: a PDU of type C2S_CHAT_GROUP_CATEGORY with
 * no arguments, marked for automatic resend and doing nothing on send success or failure.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ChatGroupCategory extends C2S_PDU implements IC2S_PDU {
	private PDU pdu = null;

	public C2S_ChatGroupCategory() {
		pdu = new PDU(PDU.C2S_CHAT_GROUP_CATEGORY, new String[]{
		});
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
