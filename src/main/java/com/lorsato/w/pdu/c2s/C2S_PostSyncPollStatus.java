/*
 * Asks for a post's poll status as a C2S_POST_SYNC_POLL_STATUS PDU whose single field is the
 * decimal post id. Both callbacks do nothing, and auto-resend is on.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_PostSyncPollStatus extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	/**
	 * 投票状态
	 * @param _postId 贴ID
	 * */
	public C2S_PostSyncPollStatus(long _postId) 
	{
		pdu = new PDU(PDU.C2S_POST_SYNC_POLL_STATUS,new String[] { Long.toString(_postId)});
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

	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
