/*
 * Builds a request of type PDU.C2S_CHAT_GROUP_SET_LOCATION_CATEGROY that sets either a group's
 * category or its location, with the choice code put in front of the caller's strings. The send
 * callbacks do nothing, and the request is marked for automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 设置群的类别或位置
 *
 */
public class C2S_ChatGroupSetLocationOrCategory extends C2S_PDU implements IC2S_PDU {

    /**
     * These codes travel as "1" or "2" in the first data slot.
     */
    public static final byte SET_CHAT_GROUP_CATEGORY = 0x01;    // 设置群的类别
    public static final byte SET_CHAT_GROUP_LOCATION = 0x02;    // 设置群的目标位置


    private PDU pdu;


    /**
     * _otherData must not be null. Example: SET_CHAT_GROUP_LOCATION with ["88","x"] gives
     * ["2","88","x"].
     */
    public C2S_ChatGroupSetLocationOrCategory(byte _type, String[] _otherData) {
        int len = _otherData.length;
        String[] data = new String[len+1];

        data[0] = Byte.toString(_type);
        System.arraycopy(_otherData, 0, data, 1, len);

        pdu = new PDU(PDU.C2S_CHAT_GROUP_SET_LOCATION_CATEGROY, data);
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
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() {
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        return true;
    }

}
