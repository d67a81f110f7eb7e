/*
 * Builds a request of type PDU.C2S_CHAT_CHECK_NEW_MSGS carrying a group id and a client message id
 * as decimal strings. The send callbacks do nothing, and the request is marked for automatic
 * resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 检查群新消息
 *
 */
public class C2S_ChatCheckNewMsgs extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;


    public C2S_ChatCheckNewMsgs(long _gid, long _clientMsgId) {
        // The group id comes first and the client message id second; for example 7 and 300 become
        // ["7","300"].
        String[] data = new String[] { Long.toString(_gid), Long.toString(_clientMsgId) };
        pdu = new PDU(PDU.C2S_CHAT_CHECK_NEW_MSGS, data);
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#getPDU()
     */
    @Override
    public PDU getPDU() {
        return pdu;
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendSuccess()
     */
    @Override
    public void didSendSuccess() {   }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() { }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        return true;
    }

}
