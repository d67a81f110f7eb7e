/*
 * Pulls one page of a post's comments as a C2S_POST_SYNC_COMMENT PDU. Its three fields are the
 * post id, the start value and the limit, all written in decimal.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 拉去贴评论
 * */
public class C2S_PostSyncComment extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;

	public C2S_PostSyncComment(long _postId, int _start, int _limit) {
		pdu = new PDU(PDU.C2S_POST_SYNC_COMMENT, new String[] {
				String.valueOf(_postId), String.valueOf(_start),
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

	}
	@Override
	public boolean isAutoResend() {
		return true;
	}
}
