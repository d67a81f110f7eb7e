/*
 * Pulls post notifications between two related ids as a C2S_POST_SYNC_NOTIFICATION PDU of start
 * id, end id and limit. On send failure it broadcasts its own timeout action, which is distinct
 * from the one the post-list requests use.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/***
 * 同步贴子通知
 */
public class C2S_PostSyncNotification extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	/**
	 * 
	 * @param _startPostRelatedId
	 *            可令缺失为0
	 * @param _endPostRelatedId
	 *            可令缺失为0
	 * @param _limit
	 *            总的个数
	 */
	public C2S_PostSyncNotification(long _startPostRelatedId, long _endPostRelatedId, int _limit) {
		// A bound left as 0 is still sent, as the field "0".
		pdu = new PDU(PDU.C2S_POST_SYNC_NOTIFICATION, new String[] { String.valueOf(_startPostRelatedId), String.valueOf(_endPostRelatedId),
				String.valueOf(_limit) });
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
		Intent intent = new Intent("action_refreash_post_notification_time_out");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override   
	public boolean isAutoResend() {
		return true;
	}
}
