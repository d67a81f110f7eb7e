/*
 * Requests details of an item to embed as a C2S_POST_SEARCH_FOR_EMBED PDU of two fields, the byte
 * type and the decimal id. The request is not flagged for auto-resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 请求嵌入内容详情
 * _type 详情类型，_id 贴ID或者聚会ID或者商品ID
 * */
public class C2S_PostSearchEmbedDetails extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	public C2S_PostSearchEmbedDetails(byte _type,long _id) 
	{
		pdu = new PDU(PDU.C2S_POST_SEARCH_FOR_EMBED, new String[] {
				Byte.toString(_type), Long.toString(_id)
		});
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
		return false;
	}

	/**
	 * Codes 1 to 3 pick meeting, product or post, and 4 to 6 the URL forms of the same three.
	 * Whichever is chosen, the second field is just the decimal of _id.
	 */
	public static final byte TYPE_FOR_POST = 3;
	public static final byte TYPE_FOR_PRODUCT = 2;
	public static final byte TYPE_FOR_MEETING = 1;
	public static final byte TYPE_FOR_POST_URL= 6;
	public static final byte TYPE_FOR_PRODUCT_URL = 5;
	public static final byte TYPE_FOR_MEETING_URL = 4;
}
