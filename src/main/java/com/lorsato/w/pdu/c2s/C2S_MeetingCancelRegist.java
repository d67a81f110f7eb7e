/*
 * Sends one meeting ID as a PDU of type C2S_MEETING_CANCEL_REGIST, which is auto-resent and
 * ignores send results.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeetingCancelRegist extends C2S_PDU implements IC2S_PDU {
    private PDU pdu;

	/**
	 *  取消报名的PDU
	 */
    public C2S_MeetingCancelRegist(Long meetingId) {
        // meetingId is unboxed here, so a null argument throws NullPointerException.
        pdu = new PDU(PDU.C2S_MEETING_CANCEL_REGIST, new String[]{Long.toString(meetingId.longValue())});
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
