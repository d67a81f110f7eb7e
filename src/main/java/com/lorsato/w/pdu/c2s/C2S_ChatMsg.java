/*
 * Builds a chat message PDU of type PDU.C2S_CHAT_MSG from data blocks, so that the message content
 * can stay as raw bytes. didSendSuccess and didSendFailed log the outcome and pass it on, but only
 * when a handler is present. The request reports false from isAutoResend.
 */
package com.lorsato.w.pdu.c2s;

import android.util.Log;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

/**
 * 发送聊天消息
 *
 */
public class C2S_ChatMsg extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;
    private IPDUStatusHandler iPDUStatusHandler;


    public C2S_ChatMsg(IPDUStatusHandler _iPDUStatusHandler, long _clientMsgId, long _accountId, long _gid, int _type, byte[] _content) {
        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;

        // The first four blocks are decimal text and the fifth holds the content bytes unchanged.
        // This is why PDUDataBlock[] is used here instead of String[].
        PDUDataBlock[] data = new PDUDataBlock[] {
                new PDUDataBlock(Long.toString(_clientMsgId)),
                new PDUDataBlock(Long.toString(_accountId)),
                new PDUDataBlock(Long.toString(_gid)),
                new PDUDataBlock(Integer.toString(_type)),
                new PDUDataBlock(_content),
        };
        pdu = new PDU(PDU.C2S_CHAT_MSG, data);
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
        // The log line is written only when a handler exists, so without one nothing is recorded.
        if (iPDUStatusHandler != null) {
            Log.i("C2S_ChatMsg", "send chat msg successed!");
            iPDUStatusHandler.onDidSendSuccess();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() {
        if (iPDUStatusHandler != null) {
            Log.i("C2S_ChatMsg", "send chat msg failed!");
            iPDUStatusHandler.onDidSendFailed();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        // Returns false, unlike most requests here.
        return false;
    }

}
