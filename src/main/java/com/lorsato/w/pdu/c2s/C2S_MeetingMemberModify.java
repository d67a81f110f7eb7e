/*
 * Builds a meeting-member modify PDU of three string arguments, type, meeting id and value, with
 * empty send callbacks and isAutoResend true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingMemberModify extends C2S_PDU implements IC2S_PDU {

	public static final byte TYPE_SILENT = 2;

	private PDU pdu;

	public C2S_MeetingMemberModify(byte _type, long _meetingId, Object _value) {

		ArrayList<String> result = new ArrayList<String>(0);

		result.add(Byte.toString(_type));

		result.add(Long.toString(_meetingId));

		// String.valueOf accepts any object: Boolean.TRUE becomes "true", and a null _value
		// becomes the four-character text "null".
		result.add(String.valueOf(_value));

		this.pdu = new PDU(PDU.C2S_MEETING_MEMBER_MODIFY, result
				.toArray(new String[result.size()]));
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
