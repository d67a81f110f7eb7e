/*
 * Builds a comment-sync request packet from caller-supplied strings once, in the constructor, and
 * getPDU returns that same packet. If sending fails, it broadcasts the "search_comment_out_time"
 * action through the application context, and isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 同步公开评论
 * 
 */
public class C2S_ProductCommentSync extends C2S_PDU implements IC2S_PDU {

	public static byte TYPE_HISTORY = 1;
	public static byte TYPE_SYNC = 2;

	private PDU pdu;

	/**
	 * 同步公开评论
	 * 
	 * @param _args 请求参数
	 */
	public C2S_ProductCommentSync(ArrayList<String> _args) {
		// Copies _args into a new list in the caller's order, so the packet's fields are exactly
		// those strings. A null _args throws here, because addAll is called without a check.
		ArrayList<String> data = new ArrayList<String>(0);
		data.addAll(_args);

		pdu = new PDU(PDU.C2S_PRODUCT_COMMENT_SYNC, data.toArray(new String[data.size()]));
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

		Context context = LorsatoApp.getInstance().getApplicationContext();
		// The broadcast carries only the action string with no extras, so receivers cannot tell
		// which sync request timed out.
		Intent intent = new Intent("search_comment_out_time");

		// 发送广播
		context.sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}

}
