/*
 * Builds the keep-alive message: a PDU of type C2S_KEEP_ALIVE with no data blocks, created once
 * and auto-resent, with no reaction to send results.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

public class C2S_KeepAlive extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;

	public C2S_KeepAlive() {
		this.pdu = new PDU(PDU.C2S_KEEP_ALIVE, new PDUDataBlock[0]);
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
