/*
 * Wraps a list of comment data blocks into an outgoing meeting-comment-add PDU, returned by
 * getPDU. A failed send broadcasts meeting_comment_add_failed through the application context, and
 * isAutoResend reports false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

public class C2S_MeetingCommentAdd extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingCommentAdd(ArrayList<PDUDataBlock> commentData) {

		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);

		// A null or empty list leaves result empty, so the PDU gets a zero-length block array,
		// never a null one.
		if (commentData != null && commentData.size() > 0) {

			result.addAll(commentData);
		}

		this.pdu = new PDU(PDU.C2S_MEETING_COMMENT_MSG_ADD, result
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

		Intent intent = new Intent("meeting_comment_add_failed");

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {

		return false;
	}
}
