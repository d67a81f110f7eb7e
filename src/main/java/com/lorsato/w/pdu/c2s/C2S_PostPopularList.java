/*
 * Requests a page of the popular-post list as a C2S_POST_POPULAR PDU of type, start index and
 * limit. If the send fails, it broadcasts a timeout intent through the application context.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_PostPopularList extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu;

	// 获取热门贴列表
	public C2S_PostPopularList(byte _type, int _startIndex, int _Limit)
	{
		// Byte.toString needs a byte, but the TYPE_ constants are int, and Java does not narrow
		// int constants in method arguments. Callers must therefore cast them, e.g. (byte)
		// TYPE_SYNC_LAST_TWO_WEEK_POST_POPULAR_LIST sends "1".
		pdu = new PDU(PDU.C2S_POST_POPULAR,
				new String[] { Byte.toString(_type), Integer.toString(_startIndex), Integer.toString(_Limit)});
	}

	// 拉去该类型贴子
	public static final int TYPE_SYNC_POST_POPULAR_LIST = 0;

	public static final int TYPE_SYNC_LAST_TWO_WEEK_POST_POPULAR_LIST = 1;

	@Override
	public PDU getPDU()
	{
		return pdu;
	}

	@Override
	public void didSendSuccess()
	{
	}

	@Override
	public void didSendFailed()
	{
		Intent intent = new Intent("action_refreash_post_time_out");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend()
	{
		return true;
	}
}
