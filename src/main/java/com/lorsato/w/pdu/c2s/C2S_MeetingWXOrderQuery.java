/*
 * Builds an order-query PDU of two arguments, the meeting id as decimal text followed by the
 * receipt string as given; send callbacks are empty and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeetingWXOrderQuery extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingWXOrderQuery(long _meetingId, String _receipt) {

		this.pdu = new PDU(PDU.C2S_MEETING_WX_ORDER_QUERY, new String[] {
				Long.toString(_meetingId), _receipt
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
