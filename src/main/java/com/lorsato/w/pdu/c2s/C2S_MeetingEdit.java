/*
 * Packs meeting data blocks into a meeting-edit PDU returned by getPDU. A failed send broadcasts
 * meeting_modify_failed through the application context, and isAutoResend reports false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

public class C2S_MeetingEdit extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingEdit(ArrayList<PDUDataBlock> meetingData) {

		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);

		// Null or empty input yields a PDU with a zero-length block array rather than a null one.
		if (meetingData != null && meetingData.size() > 0) {

			result.addAll(meetingData);
		}

		this.pdu = new PDU(PDU.C2S_MEETING_EDIT, result
				.toArray(new PDUDataBlock[result.size()]));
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

		Intent intent = new Intent("meeting_modify_failed");

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {

		return false;
	}
}
