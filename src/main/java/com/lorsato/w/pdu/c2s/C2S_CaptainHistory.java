/*
 * Builds a captain-history query PDU, typed PDU.C2S_CAPTAIN_HISTORY_NEW, that carries the captain
 * id, start and limit as decimal strings. didSendSuccess and didSendFailed pass the send outcome
 * on to an optional status handler. isSended always returns false and setSended ignores its
 * argument.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

/**
 * 查询团长历史记录
 *
 */
public class C2S_CaptainHistory extends C2S_PDU implements IC2S_PDU {

    private PDU pdu;
    /**
     * May be null, in which case send outcomes are not reported to anyone.
     */
    private IPDUStatusHandler iPDUStatusHandler;


    public C2S_CaptainHistory(IPDUStatusHandler _iPDUStatusHandler, long _captainId, int _start, int _limit) {
        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;

        // The position of each value is fixed; for example captain 42, start 0, limit 20 becomes
        // ["42","0","20"].
        String[] data = new String[] {
                Long.toString(_captainId),
                Integer.toString(_start),
                Integer.toString(_limit),
        };
        pdu = new PDU(PDU.C2S_CAPTAIN_HISTORY_NEW, data);
    }



    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IPDUStatus#isSended()
     */
    @Override
    public boolean isSended() {
        // Always returns false, because no sent state is kept.
        return false;
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IPDUStatus#setSended(boolean)
     */
    @Override
    public void setSended(boolean _b) {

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
