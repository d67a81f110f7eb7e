/*
 * Builds product-search packets whose field layout depends on the constructor used, with the query
 * type always in the first field. A failed send broadcasts "search_product_out_time" through the
 * application context.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 产品查询
 * 
 */
public class C2S_ProductQuery extends C2S_PDU implements IC2S_PDU {

	/**
	 * The type values 1 to 4 are written as decimal text into the first field. The constructor
	 * chosen decides which fields follow.
	 */
	public static final byte TYPE_BY_ID = 1;

	public static final byte TYPE_BY_KEY = 2;
	
	public static final byte TYPE_BY_CATEGORY_ID = 3;
	
	public static final byte TYPE_IN_SUBMIT = 4;
	
	private PDU pdu;

	/**
	 * 产品查询
	 * 
	 * 	 数据包结构：
	 * 	 |查询类型|类目Id|单页限制|起始位置|选择类型|
	 * 
	 * @param _type
	 * @param _categoryId
	 * @param _limit
	 * @param _offset
	 * @param _selectionType
	 */
	public C2S_ProductQuery(int _type, long _categoryId, int _limit,
			int _offset, int _selectionType) {

		// The layout here is type, category id, limit, offset, selection type. Limit comes before
		// offset, unlike in C2S_PublisherList.
		pdu = new PDU(PDU.C2S_PRODUCT_SEARCH, new String[] {
				Integer.toString(_type), Long.toString(_categoryId), Integer.toString(_limit),
				Integer.toString(_offset),
				Integer.toString(_selectionType) 
			});
	}

	/**
	 * 产品查询
	 * 
	 * 产品搜索（产品id）:
	 * 
	 * 	 数据包结构：
	 * 	 |查询类型|产品Id|成交id|来源推荐人Id|
	 * 
	 * @param _type
	 * @param _productId
	 * @param _dealId
	 * @param _reffereId
	 */
	public C2S_ProductQuery(int _type, long _productId, long _dealId, long _reffereId) {
		// String.valueOf(int) gives the same digits as Integer.toString. For example, (1, 7, 0, 3)
		// gives {"1","7","0","3"}.
		pdu = new PDU(PDU.C2S_PRODUCT_SEARCH, new String[] {
				String.valueOf(_type),
				Long.toString(_productId),
				Long.toString(_dealId),
				Long.toString(_reffereId)});
	}

	/**
	 * 产品查询
	 * 
	 * 快速搜索：
	 * 	 数据包结构：
	 * 	 |查询类型|搜索关键词|单页限制|起始位置|
	 * 
	 * @param _type
	 * @param _keyWord
	 * @param _limit
	 * @param _offset
	 */
	public C2S_ProductQuery(int _type, String _keyWord, int _limit,
			int _offset) {

		// The keyword is placed unconverted in the second field. For example, (TYPE_BY_KEY,
		// "shoe", 20, 0) gives {"2","shoe","20","0"}.
		pdu = new PDU(PDU.C2S_PRODUCT_SEARCH, new String[] {
				Integer.toString(_type),
				_keyWord,
				Integer.toString(_limit),
				Integer.toString(_offset) });
	}

	/**
	 * 产品查询
	 * 
	 * 	 数据包结构：
	 * 	 |查询类型|产品Id|
	 * 
	 * @param _type
	 * @param _productId
	 */
	public C2S_ProductQuery(byte _type, long _productId) {
		// The byte _type is widened to int, so TYPE_BY_ID with id 42 gives {"1","42"}.
		pdu = new PDU(PDU.C2S_PRODUCT_SEARCH,
				new String[] { Integer.toString(_type), Long.toString(_productId) });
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
		Context context = LorsatoApp.getInstance().getApplicationContext();
		Intent intent = new Intent("search_product_out_time");

		context.sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
	
}
