/*
 * Requests a page of history for one host as a PDU of type C2S_HOST_HISTORY, with fields for host
 * ID, start and limit. It keeps an optional IPDUStatusHandler and forwards both send success and
 * send failure to it. The message is auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

/**
 * 
 * Input: Host ID, Offset, Limit
 * 
 */
public class C2S_HostHistory extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
    private IPDUStatusHandler iPDUStatusHandler;
	
	/**
	 * The handler may be null; both callbacks check it before use.
	 */
	public C2S_HostHistory(IPDUStatusHandler _handler,long _hostId, int _start, int _limit) {
        iPDUStatusHandler = _handler;
		this.pdu = new PDU(PDU.C2S_HOST_HISTORY, new String[] {
            Long.toString(_hostId),
            Integer.toString(_start),
            Integer.toString(_limit) });
	}

	@Override
	public PDU getPDU() {
		return pdu;
	}

	@Override
	public void didSendSuccess() {
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendSuccess();
        }
	}

	@Override
	public void didSendFailed() {
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendFailed();
        }
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
