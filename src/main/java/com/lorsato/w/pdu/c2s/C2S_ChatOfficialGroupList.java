/*
 * Builds an official group list request of type PDU.C2S_CHAT_OFFICIAL_GROUP_LIST with an empty
 * data array, and passes send outcomes on to an optional handler. It is marked for automatic
 * resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

public class C2S_ChatOfficialGroupList extends C2S_PDU implements IC2S_PDU {

    private IPDUStatusHandler iPDUStatusHandler;
    private PDU pdu;


    public C2S_ChatOfficialGroupList(IPDUStatusHandler _iPDUStatusHandler) {
        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;
        // An empty block array is used because the request has no parameters.
        pdu = new PDU(PDU.C2S_CHAT_OFFICIAL_GROUP_LIST, new PDUDataBlock[0]);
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
    public void didSendSuccess() {
        // Does nothing when the handler is null.
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendSuccess();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() {
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendFailed();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        // Marked for automatic resend.
        return true;
    }

}
