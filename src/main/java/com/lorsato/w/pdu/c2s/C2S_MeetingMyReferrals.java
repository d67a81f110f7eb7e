/*
 * Builds a referrals request PDU from a meeting id, offset and limit, each converted to decimal
 * text in that order; send callbacks are empty and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeetingMyReferrals extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingMyReferrals(long _meetingId, int _offset, int _limit) {

		this.pdu = new PDU(PDU.C2S_MEETING_MY_REFERRALS, new String[] {
				Long.toString(_meetingId), Integer.toString(_offset),
				Integer.toString(_limit)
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
