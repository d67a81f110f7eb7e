/*
 * Sends an account ID and a meeting ID, in that order, as a PDU of type C2S_MEETING_CHECK_IN; it
 * is not auto-resent, and send results are ignored.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 *  消息/报名-签到
 */
public class C2S_MeetingCheckIn extends C2S_PDU implements IC2S_PDU {
    private PDU pdu;

    public C2S_MeetingCheckIn(long accountId, long meetingId) {
        pdu = new PDU(PDU.C2S_MEETING_CHECK_IN, new String[]{Long.toString(accountId), Long.toString(meetingId)});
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
        return false;
    }
}
