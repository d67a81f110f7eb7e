/*
 * Turns a caller-built string list into a prepay-id request PDU in list order. A failed send
 * broadcasts meeting_purchase_failed through the application context, and isAutoResend reports
 * false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingWXPrePayId extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingWXPrePayId(ArrayList<String> _params) {

		// A null list throws NullPointerException; an empty list yields a PDU with no arguments.
		this.pdu = new PDU(PDU.C2S_MEETING_WX_PREPAY_ID, _params
				.toArray(new String[_params.size()]));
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

		Intent intent = new Intent("meeting_purchase_failed");

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {

		return false;
	}
}
