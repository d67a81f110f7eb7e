/*
 * Builds a meeting-comment sync PDU of string arguments, either copied from a caller's list or
 * formed from a type byte, meeting id and first-comment time. A failed send broadcasts
 * search_meeting_comment_out_time, and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingCommentSync extends C2S_PDU implements IC2S_PDU {

	/**
	 * Type codes for the first argument of the three-argument constructor; Byte.toString sends
	 * TYPE_SYNC as "2".
	 */
	public static byte TYPE_HISTORY = 0x01;
	public static byte TYPE_SYNC = 0x02;

	private PDU pdu;

	public C2S_MeetingCommentSync(ArrayList<String> _args) {
		ArrayList<String> data = new ArrayList<String>(0);
		// The list is copied in order, and a null _args throws NullPointerException here.
		data.addAll(_args);
		this.pdu = new PDU(PDU.C2S_MEETING_COMMENT_MSG_SYNC, data
				.toArray(new String[data.size()]));
	}

	public C2S_MeetingCommentSync(byte _type, long _meetingId,
			long _firstCommentTime) {
		this.pdu = new PDU(PDU.C2S_MEETING_COMMENT_MSG_SYNC, new String[] {
				Byte.toString(_type), Long.toString(_meetingId),
				Long.toString(_firstCommentTime)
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

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(new Intent("search_meeting_comment_out_time"));
	}

	@Override
	public boolean isAutoResend() {

		return true;
	}
}
