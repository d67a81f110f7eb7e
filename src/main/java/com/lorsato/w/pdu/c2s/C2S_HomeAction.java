/*
 * Requests home content of one category as a PDU of type C2S_HOME_ACTION, either by type alone or
 * by type plus a city. The PDU is auto-resent, and a failed send is announced app-wide with the
 * broadcast action action_home_load_out_time.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_HomeAction extends C2S_PDU implements IC2S_PDU{
	/**
	 * These category codes are sent as the first field; Byte.toString gives decimal text, so
	 * TYPE_PRODUCT goes out as "5".
	 */
	public static final byte TYPE_MEETING = 1;
	public static final byte TYPE_POST = 2;
	public static final byte TYPE_PUBLISHER = 3;
	public static final byte TYPE_PUBLIC_GROUP = 4;
	public static final byte TYPE_PRODUCT = 5;
	public static final byte TYPE_PUBLIC_COLLEGE_GROUP = 6;
	private PDU pdu;
	
	public C2S_HomeAction(byte _type) {
		this.pdu = new PDU(PDU.C2S_HOME_ACTION, new String[]{Byte.toString(_type)});
	}
	
	/**
	 * 按类型并通过城市搜索
	 */
	public C2S_HomeAction(byte _type,String _city) {
		// The city follows the type as a second field, so TYPE_MEETING with a city becomes {"1",
		// city}.
		this.pdu = new PDU(PDU.C2S_HOME_ACTION, new String[]{Byte.toString(_type),_city});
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
		// Failure is reported by a broadcast on the application context rather than to a callback,
		// so any receiver registered for this action hears it.
		Intent intent = new Intent("action_home_load_out_time");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
