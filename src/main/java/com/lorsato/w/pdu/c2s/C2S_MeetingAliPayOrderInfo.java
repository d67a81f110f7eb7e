/*
 * Sends caller-supplied order parameters, in list order, as a PDU of type
 * C2S_MEETING_ALIPAY_ORDER_INFO. It is not auto-resent, and a failed send raises the broadcast
 * action meeting_purchase_failed.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/***
 * 活动-支付宝下单操作
 */
public class C2S_MeetingAliPayOrderInfo extends C2S_PDU implements IC2S_PDU {
    private PDU pdu;

    public C2S_MeetingAliPayOrderInfo(ArrayList<String> _params){
        // _params must be non-null, because size and toArray are called on it directly.
        this.pdu = new PDU(PDU.C2S_MEETING_ALIPAY_ORDER_INFO, _params.toArray(new String[_params.size()]));
    }

    @Override
    public PDU getPDU() {
        return pdu;
    }

    @Override
    public void didSendSuccess() {
    }

    @Override
    public void didSendFailed() {
    	Intent intent = new Intent("meeting_purchase_failed");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public boolean isAutoResend() {
        return false;
    }
}
