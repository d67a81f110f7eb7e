/*
 * Builds a share packet made of a share type, the shared object's id and a direction flag, each
 * written as decimal text.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 数据包结构<br>
 * |类型|分享对象Id|分享方向（server送出 = 0，server接收=1）|
 *
 */
public class C2S_ShareAction extends C2S_PDU implements IC2S_PDU {
	
	/**
	 * The share types are int values, unlike the byte codes in the sibling classes, but they are
	 * written the same way as decimal text.
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_POST = 1;
	public static final int TYPE_MEETING = 2;
	
	private PDU pdu;
	
	/**
	 * 分享
	 * @param _type
	 * @param _shareId
	 * @param _shareDirectionType (server送出 = 0，server接收=1)
	 */
	public C2S_ShareAction(int _type,long _shareId,int _shareDirectionType){
		// For example, (TYPE_POST, 77, 1) gives {"1","77","1"}.
		pdu = new PDU(PDU.C2S_SHARE_ACTION,
			new String[] { 
						Integer.toString(_type), 
						Long.toString(_shareId),
						Integer.toString(_shareDirectionType)});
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
