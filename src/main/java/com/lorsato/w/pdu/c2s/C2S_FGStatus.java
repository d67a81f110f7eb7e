/*
 * Reports a boolean flag to the server as a PDU of type C2S_FG_STATUS, which is auto-resent and
 * has no reaction to send success or failure.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_FGStatus extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;

	public C2S_FGStatus(boolean _fg) {
		// The flag is encoded as the text "1" for true and "0" for false.
		this.pdu = new PDU(PDU.C2S_FG_STATUS, new String[] { _fg ? "1" : "0" });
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
