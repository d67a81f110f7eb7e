package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 查询产品成员列表
 * 
 */
public class C2S_ProductMemberQuery extends C2S_PDU implements IC2S_PDU {
	/**
	 * These values are sent as the first field of command 1157.
	 */
	public static final byte TYPE_SEARCH_BY_PRODUCT_ID = 1;

	public static final byte TYPE_SEARCH_BY_KEYWORD = 2;
	
	private PDU pdu;
	
	/**
	 * 团成员列表请求
	 * 
	 * |搜索类型|产品Id|起始位置|单页限制|搜索关键词|
	 * 
	 * @param _type 查询类型
	 * @param _productId 产品id
	 * @param _offset 起始位置
	 * @param _limit 单页限制
	 * @param _keyWrod 关键词
	 */
	public C2S_ProductMemberQuery(byte _type, long _productId, int _offset, int _limit, String _keyWrod){
		// The five-field form. The keyword is always placed fifth and passed through as given.
		pdu = new PDU(PDU.C2S_PRODUCT_MEMBER_LIST,
				new String[] { Byte.toString(_type), Long.toString(_productId),
							   Integer.toString(_offset),
							   Integer.toString(_limit),
							   _keyWrod});
	}
	
	/**
	 * 团成员列表请求
	 * 
	 * |搜索类型|产品Id|起始位置|单页限制|
	 * 
	 * @param _type 查询类型
	 * @param _productId 产品id
	 * @param _offset 起始位置
	 * @param _limit 单页限制
	 */
	public C2S_ProductMemberQuery(byte _type, long _productId, int _offset, int _limit){
		// Same command and field order without the keyword, so this packet has only four fields.
		pdu = new PDU(PDU.C2S_PRODUCT_MEMBER_LIST,
				new String[] { Byte.toString(_type), Long.toString(_productId),
							   Integer.toString(_offset),
							   Integer.toString(_limit)});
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
