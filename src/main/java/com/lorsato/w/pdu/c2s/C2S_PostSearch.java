/*
 * Sends a keyword search for posts as a C2S_POST_SEARCH PDU: the keyword as given, then the start
 * index and limit in decimal.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_PostSearch extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	
	// 按关键字搜索贴
	public C2S_PostSearch(String _keyword,int _startIndex,int _limit) 
	{
		pdu = new PDU(PDU.C2S_POST_SEARCH, new String[] {	_keyword ,Integer.toString(_startIndex), Integer.toString(_limit) });
	}
	
	@Override
	public PDU getPDU() {
		return pdu;
	}

	@Override
	public void didSendSuccess() {
	}

	@Override
	public void didSendFailed() 
	{
		// This is the same action string the popular-list and post-list requests use, so a
		// receiver cannot tell from the action which of them failed.
		Intent intent = new Intent("action_refreash_post_time_out");	
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	@Override
	public boolean isAutoResend() {
		return true;
	}
}
