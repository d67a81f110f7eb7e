/*
 * Builds a group-action PDU whose first argument is the action code and whose remaining arguments
 * are the varargs strings in order. Send callbacks do nothing and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingRelatedGroupAction extends C2S_PDU implements IC2S_PDU {

	/**
	 * Action codes 1 to 8, sent as decimal text by Byte.toString.
	 */
	public static final byte CHAT_GROUP_LIST = 1;
	public static final byte MEETING_LIST = 2;
	public static final byte APPLY_MEETING_RELATE_GROUP = 3;
	public static final byte DISCONNECT_RELATE_GROUP = 4;
	public static final byte CANCEL_APPLY_RELATE_GROUP = 5;
	public static final byte ACCEPT_RELATE_MEETING = 6;
	public static final byte REJECT_RELATE_MEETING = 7;
	public static final byte DISCONNECT_RELATE_MEETING = 8;

	private PDU pdu;

	public C2S_MeetingRelatedGroupAction(byte _type, String... args) {

		ArrayList<String> result = new ArrayList<String>(0);

		result.add(Byte.toString(_type));

		// A call with only a type, or with a null array, yields a one-argument PDU;
		// ACCEPT_RELATE_MEETING with "5" gives ["6","5"].
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i ++) {

				result.add(args[i]);
			}
		}

		this.pdu = new PDU(PDU.C2S_MEETING_GROUP_ACTION, result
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
