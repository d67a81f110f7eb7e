/*
 * Builds a publisher-list packet from a query type, a page offset, a page limit and a keyword. A
 * failed send broadcasts "action_search_publisher_time_out" through the application context.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 查询发布者列表
 * 
 * 
 */
public class C2S_PublisherList extends C2S_PDU implements IC2S_PDU {
	
	public static final byte TYPE_LIST = 1;
	
	public static final byte TYPE_KEYWORD = 2;
	
	private PDU pdu;
	
	public C2S_PublisherList(byte type,int offset,int limit,String keyWord) {
		// The order is type, offset, limit, keyword, with offset before limit. For example,
		// (TYPE_KEYWORD, 0, 20, "a") gives {"2","0","20","a"}.
		pdu = new PDU(PDU.C2S_PUBLISHER_LIST,new String[]{Byte.toString(type),Integer.toString(offset),Integer.toString(limit),keyWord});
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
		// 发送广播
		Context context = LorsatoApp.getInstance().getApplicationContext();
		// The intent has an action only and carries no query details.
		Intent intent = new Intent("action_search_publisher_time_out");

		context.sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}

}
