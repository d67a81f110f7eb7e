/*
 * Builds a request of type PDU.C2S_PRIVATE_CHAT_CHECK_NEW_MSGS carrying the sender, receiver and
 * client message id as decimal strings. The send callbacks do nothing, and the request is marked
 * for automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 检查私聊新消息
 *
 */
public class C2S_ChatCheckNewPrivateMsgs extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;


    public C2S_ChatCheckNewPrivateMsgs(long _from, long _to, long _clientMsgId) {
        // The order is from, to, then client message id; for example 5, 9 and 100 become
        // ["5","9","100"].
        String[] data = new String[] { Long.toString(_from), Long.toString(_to), Long.toString(_clientMsgId) };
        pdu = new PDU(PDU.C2S_PRIVATE_CHAT_CHECK_NEW_MSGS, data);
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
