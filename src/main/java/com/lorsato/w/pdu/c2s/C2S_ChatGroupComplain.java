/*
 * Builds a group complaint request of type PDU.C2S_CHAT_GROUP_COMPLAIN: the group id, the
 * complaint type and the description, followed by any image strings. didSendSuccess and
 * didSendFailed pass the outcome on to an optional handler. Unlike most requests here, it reports
 * false from isAutoResend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

/**
 * 投诉群
 *
 */
public class C2S_ChatGroupComplain extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;
    private IPDUStatusHandler iPDUStatusHandler;


    public C2S_ChatGroupComplain(IPDUStatusHandler _iPDUStatusHandler, long _gid, String _type, String _desc, String[] _images) {
        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;

        // _type and _desc are stored exactly as given, in slots 1 and 2.
        String[] data = new String[] {
                Long.toString(_gid),
                _type,
                _desc,
        };
        // Images are added after the three fixed fields, so two images give five entries. With
        // null images there are just three entries.
        if (_images != null) {
            String[] targetDataArray = new String[data.length + _images.length];

            System.arraycopy(data, 0, targetDataArray, 0, data.length);
            System.arraycopy(_images, 0, targetDataArray, data.length, _images.length);
            data = targetDataArray;
        }

        pdu = new PDU(PDU.C2S_CHAT_GROUP_COMPLAIN, data);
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
        // Does nothing when no handler was given.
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
        // Returns false, while most of the requests in this package return true.
        return false;
    }

}
