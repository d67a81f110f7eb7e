/*
 * Sends an action on one meeting as a PDU of type C2S_MEETING_ACTION. Its fields are the action
 * type, the meeting ID and then any extra arguments. It is auto-resent and ignores send results.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	/**
	 * 删除会议
	 */
	public static final byte TYPE_DELETE_MEETING = 1;
	/**
	 * 取消会议
	 */
	public static final byte TYPE_CANCEL_MEETING = 4;
	/**
	 * 删除-审核人
	 */
	public static final byte TYPE_DELETE_OPERATOR = 5;
	/**
	 * 添加审核人
	 */
	public static final byte TYPE_ADD_OPERATOR = 6;
	
	public C2S_MeetingAction(byte _type, long _meetingId, ArrayList<String> _arg) {
		ArrayList<String> arg = new ArrayList<String>(0);
		arg.add(Byte.toString(_type));
		arg.add(Long.toString(_meetingId));
		// Extra arguments are optional, so TYPE_CANCEL_MEETING on meeting 12 with none yields
		// {"4","12"}.
		if (_arg != null)
			arg.addAll(_arg);
		this.pdu = new PDU(PDU.C2S_MEETING_ACTION, arg.toArray(new String[0]));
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
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
