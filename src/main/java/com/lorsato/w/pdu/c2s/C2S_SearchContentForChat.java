/*
 * Builds a chat-content search packet. The search type goes first and each long parameter follows
 * as its own decimal string.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 搜索聊天内容
 * 
 * 
 */
public class C2S_SearchContentForChat extends C2S_PDU implements IC2S_PDU {
	public static final byte TYPE_SEARCH_POST = 1;
	
	public static final byte TYPE_SEARCH_MEETING = 2;
	
	public static final byte TYPE_SEARCH_PRODUCT = 3;
	
	private PDU pdu;

	
	/**
	 * 请求聊天内容
	 * 
	 * 数据包结构：
	 * |查询类型|查询参数...|
	 * 
	 * @param _type 查询类型
	 * @param _params 查询参数
     */
	public C2S_SearchContentForChat(byte _type,long[] _params) {
		// A null _params throws here, because its length is read without a check.
		int length = _params.length;
		
		// The array has one extra slot for the type, so any number of params fits, including zero.
		String[] data = new String[length + 1];
		data[0] = Byte.toString(_type);
		// long 值需逐个转换为字符串，不能直接拷贝到 String 数组
		for (int i = 0; i < length; i++) {
			// Each value is shifted one slot right of its index. For example, type 3 with {5, 6}
			// gives {"3","5","6"}.
			data[i + 1] = Long.toString(_params[i]);
		}
		
		pdu = new PDU(PDU.C2S_SEARCH_CONTENT_FOR_CHAT,data);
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
