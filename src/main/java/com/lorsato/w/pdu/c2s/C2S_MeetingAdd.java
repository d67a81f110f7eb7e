/*
 * Sends caller-built meeting data blocks as a PDU of type C2S_MEETING_ADD. It is not auto-resent;
 * a failed send is announced with the broadcast action meeting_add_failed instead.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

public class C2S_MeetingAdd extends C2S_PDU implements IC2S_PDU{

    private PDU pdu;

    /**
     * The blocks are copied into a new list, so a null or empty input produces a PDU with zero
     * blocks rather than an exception.
     */
    public C2S_MeetingAdd(ArrayList<PDUDataBlock> _meetingData) {
        ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);

        if (_meetingData != null && _meetingData.size() > 0) {
            result.addAll(_meetingData);
        }

        this.pdu = new PDU(PDU.C2S_MEETING_ADD, result.toArray(new PDUDataBlock[result.size()]));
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
    	Intent intent = new Intent("meeting_add_failed");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public boolean isAutoResend() {
        return false;
    }
}
