/*
 * Builds a meeting-member search PDU from a meeting id and an account id, both as decimal strings.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeetingMemberSearch extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingMemberSearch(long meetingId, long accountId) {

		this.pdu = new PDU(PDU.C2S_MEETING_MEMBER_SEARCH, new String[] {
				Long.toString(meetingId), Long.toString(accountId)
		});
	}

	/**
	 * Always reports unsent, and setSended below discards its argument, so this request keeps no
	 * sent state of its own.
	 */
	@Override
	public boolean isSended() {

		return false;
	}

	@Override
	public void setSended(boolean _b) {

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
