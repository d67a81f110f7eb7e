/*
 * Converts a caller-built string list into a meeting-purchase PDU, keeping list order as argument
 * order; a null list throws, send callbacks are empty and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeetingPurchase extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_MeetingPurchase(ArrayList<String> _params) {

		this.pdu = new PDU(PDU.C2S_MEETING_PURCHASE, _params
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

	}

	@Override
	public boolean isAutoResend() {

		return true;
	}
}
