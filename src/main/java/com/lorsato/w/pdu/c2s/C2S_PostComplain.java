/*
 * Wraps a complaint about a post as a C2S_POST_COMPLAIN PDU of three fields: the decimal post id,
 * then the reason and details strings exactly as the caller passed them.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 投诉贴子
 * */
public class C2S_PostComplain extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	public C2S_PostComplain(long _postId,String _reason,String _details) 
	{
		pdu = new PDU(PDU.C2S_POST_COMPLAIN, new String[] { Long.toString(_postId),_reason,_details });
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
