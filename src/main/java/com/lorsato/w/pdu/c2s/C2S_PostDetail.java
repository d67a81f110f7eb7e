/*
 * Asks for the full data of a post or comment as a C2S_POST_DETAIL PDU. The first field is the
 * byte type and the second is the id.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**请求贴子详细数据*/
public class C2S_PostDetail extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_PostDetail(byte _type,long _postId) 
	{
		pdu = new PDU(PDU.C2S_POST_DETAIL, new String[] { String.valueOf(_type), String.valueOf(_postId) });
	}

	//获取指定贴的详细属性
	public static final byte TYPE_GET_POST_DETAIL = 1;
	
	//获取指定评论的详细属性
	public static final byte TYPE_GET_COMMENT_DETAIL = 2;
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
