/*
 * Requests a page of transaction log entries as a PDU of type C2S_ME_SYNC_TRANSACTION_LOG carrying
 * a start index and a limit. It is auto-resent and forwards only send failure to the optional
 * handler.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_MeSyncTransactionLogList extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
    private IPDUStatusHandler ipduStatusHandler;

	public static final int TYPE_SYNC_TRANSACTION_LOG_INFO = 1;


	public C2S_MeSyncTransactionLogList(int _startIndex,int _limit,IPDUStatusHandler _ipduStatusHandler) {
        ipduStatusHandler = _ipduStatusHandler;
		// Only two fields are sent, so (0, 20) yields {"0","20"}.
		this.pdu = new PDU(PDU.C2S_ME_SYNC_TRANSACTION_LOG,new String[]{Integer.toString(_startIndex),Integer.toString(_limit)});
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
        if (ipduStatusHandler != null) {
            ipduStatusHandler.onDidSendFailed();
        }
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
