/*
 * Builds a member-modify packet whose three string fields are the modify type, the product id and
 * the content. TYPE_SILENT and TYPE_OPINION are the type values this class defines.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 团成员修改请求
 * 
 */
public class C2S_ProductMemberModify extends C2S_PDU implements IC2S_PDU {
	
	/**
	 * 沉默
	 */
	public static final byte TYPE_SILENT = 2;
	/**
	 * 评价
	 */
	public static final byte TYPE_OPINION = 3;
	
	private PDU pdu;
	
	/**
	 * 
	 * @param _type 修改类型
	 * @param _productId 产品id
	 * @param _content 内容
	 */
	public C2S_ProductMemberModify(byte _type, long _productId, Object _content){
		ArrayList<String> data = new ArrayList<String>(0);

		// Field order is type, product id, content. For example, TYPE_OPINION with id 9 and "ok"
		// gives {"3","9","ok"}.
		data.add(Byte.toString(_type));
		data.add(Long.toString(_productId));
		// String.valueOf turns a null _content into the text "null" and calls toString on anything
		// else.
		data.add(String.valueOf(_content));
		
		pdu = new PDU(PDU.C2S_PRODUCT_MEMBER_MODIFY, data.toArray(new String[data.size()]));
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
