/*
 * Builds a my-meetings page request PDU from a start index and a limit, both as decimal text; a
 * failed send broadcasts my_meeting_query_failed, and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MyMeetings extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MyMeetings(int _start, int _limit) {

		// Start precedes limit, so start 20 and limit 10 produce ["20","10"].
		this.pdu = new PDU(PDU.C2S_MY_MEETINGS, new String[] {
				Integer.toString(_start), Integer.toString(_limit)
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

		Intent intent = new Intent("my_meeting_query_failed");

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {

		return true;
	}
}
