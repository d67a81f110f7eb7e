/*
 * Builds a meeting-member list PDU whose first two string arguments are always the type code and
 * the meeting id; the constructors differ only in what follows, paging values, paging plus a
 * keyword, or a caller list. Send callbacks do nothing and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingMemberQuery extends C2S_PDU implements IC2S_PDU {

	/**
	 * Type codes are sent as decimal text, so TYPE_SEARCH_BY_KEYWORD goes out as "2".
	 */
	public static final byte TYPE_SEARCH_BY_MEETING_ID = 1;
	public static final byte TYPE_SEARCH_BY_KEYWORD = 2;

	public static final byte TYPE_SEARCH_ALL_REGIST_MEMBER = 3;

	private PDU pdu;

	public C2S_MeetingMemberQuery(byte _type, long _meetingId, int _offset,
			int _limit, String _keyWrod) {

		// Fixed order: type 2, meeting 7, offset 0, limit 20 and keyword "a" give
		// ["2","7","0","20","a"].
		this.pdu = new PDU(PDU.C2S_MEETING_MEMBER_LIST, new String[] {
				Byte.toString(_type), Long.toString(_meetingId),
				Integer.toString(_offset), Integer.toString(_limit), _keyWrod

		});
	}

	public C2S_MeetingMemberQuery(byte _type, long _meetingId, int _offset,
			int _limit) {

		this.pdu = new PDU(PDU.C2S_MEETING_MEMBER_LIST, new String[] {
				Byte.toString(_type), Long.toString(_meetingId),
				Integer.toString(_offset), Integer.toString(_limit)
		});
	}

	public C2S_MeetingMemberQuery(byte _type, long _meetingId,
			ArrayList<String> data) {

		ArrayList<String> arg = new ArrayList<String>(0);

		arg.add(Byte.toString(_type));

		arg.add(Long.toString(_meetingId));

		arg.addAll(data);

		this.pdu = new PDU(PDU.C2S_MEETING_MEMBER_LIST, arg.toArray(new String[0]));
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
