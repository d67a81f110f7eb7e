/*
 * Builds a group category query of type PDU.C2S_CHAT_GROUP_CATEGORY that takes no parameters. The
 * send callbacks do nothing, and the request is marked for automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 查询群类别
 *
 */
public class C2S_ChatGroupCategoryQuery extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;


    public C2S_ChatGroupCategoryQuery() {

        // The request carries no data strings, only its type.
        String[] data = new String[0];
        pdu = new PDU(PDU.C2S_CHAT_GROUP_CATEGORY, data);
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
