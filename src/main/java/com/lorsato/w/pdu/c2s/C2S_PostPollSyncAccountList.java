/*
 * Requests a page of the account list for one poll answer as a C2S_POST_POLL_SYNC_ACCOUNT_LIST
 * PDU. It has six decimal fields in this order: post id, post content id, question id, answer id,
 * start index and limit. Both callbacks do nothing, and the request is flagged for auto-resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_PostPollSyncAccountList extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	/**
	 * @param _postId long型，贴ID
	 * @param _postContentId 贴内容ID
	 * @param _questionId 问题ID
	 * @param _answerId 选项ID
	 * */
	public C2S_PostPollSyncAccountList(long _postId,long _postContentId,long  _questionId,long _answerId,int _startIndex,int _limit) 
	{
		pdu = new PDU(PDU.C2S_POST_POLL_SYNC_ACCOUNT_LIST,new String[] { Long.toString(_postId),Long.toString(_postContentId),Long.toString(_questionId),Long.toString(_answerId),Integer.toString(_startIndex),Integer.toString(_limit)});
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
