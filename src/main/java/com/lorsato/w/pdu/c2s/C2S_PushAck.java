/*
 * Puts the id of a received PDU into an outgoing PDU of type 1001 as its only argument, in decimal
 * form. The PDU is resent automatically and ignores send results.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * push消息确认记录
 */
public class C2S_PushAck extends C2S_PDU implements IC2S_PDU {
    private PDU pdu = null;

    public C2S_PushAck(int _pduID) {
        pdu = new PDU(1001, new String[] { Integer.toString(_pduID) });
    }

    public PDU getPDU() {
        return this.pdu;
    }

    public void didSendSuccess() {

    }

    public void didSendFailed() {

    }

    public boolean isAutoResend() {
        return true;
    }
}
