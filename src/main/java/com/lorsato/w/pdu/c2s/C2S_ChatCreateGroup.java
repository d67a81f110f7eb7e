/*
 * Builds a group creation request of type PDU.C2S_CHAT_CREATE_GROUP: a group id, four fixed
 * values, then one decimal string for each member account. The send callbacks do nothing, and the
 * request is marked for automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 创建聊天群
 *
 */
public class C2S_ChatCreateGroup extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;


    public C2S_ChatCreateGroup(long _gid, Long[] _accountIds) {

        int len = _accountIds.length;
        // Five fixed slots come before the members, so three accounts give eight entries.
        String[] data = new String[len+5];

        data[0] = Long.toString(_gid);
        // Slots 1 to 4 are always these constant strings, whatever the arguments are.
        data[1] = "1";
        data[2] = "中国";
        data[3] = "四川省";
        data[4] = "成都市";
        for (int i = 0; i < len; i++) {
            // Each Long is unboxed, so a null element throws NullPointerException.
            data[i+5] = Long.toString(_accountIds[i]);
        }

        pdu = new PDU(PDU.C2S_CHAT_CREATE_GROUP, data);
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
