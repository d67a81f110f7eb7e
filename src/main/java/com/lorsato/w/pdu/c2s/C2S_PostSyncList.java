/*
 * Pulls a range of posts for a list as a C2S_POST_SYNC_LIST PDU of five decimal fields: list type,
 * owning account id, start and end related ids, and page limit. A failed send broadcasts the post
 * timeout action shared with the search and popular-list requests.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 拉去贴
 * */
public class C2S_PostSyncList extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	/**
	 * 
	 * @param _type  贴列表类型
	 * @param _targetAccountId 列表所属人ID
	 * @param _startPostRelatedId 拉去起始ID 
	 * @param _endPostRelatedId 拉去结束ID 
	 * @param _limit 拉去分页限制
	 */
	public C2S_PostSyncList(int _type,long _targetAccountId,long _startPostRelatedId,long _endPostRelatedId, int _limit) 
	{
		pdu = new PDU(PDU.C2S_POST_SYNC_LIST, new String[] { Integer.toString(_type),  String.valueOf(_targetAccountId), String.valueOf(_startPostRelatedId), String.valueOf(_endPostRelatedId),String.valueOf(_limit)});
	}

	/**
	 * These are the values for _type. They are int like the parameter, so they pass without a
	 * cast, and 0x01 is sent as "1".
	 */
	public static final int TYPE_TAB_POST = 0x01;
	public static final int TYPE_MEMBER_POST = 0x02;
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
		Intent intent = new Intent("action_refreash_post_time_out");	
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	@Override
	public boolean isAutoResend() {
		return true;
	}
}
