/*
 * Builds an order-query packet made of a product id and a purchase receipt string, returned
 * unchanged by getPDU.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 微信支付成功后的后台产品订单查询
 * 
 */
public class C2S_ProductWXOrderQuery extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	/**
	 * 订单查询
	 * 
	 * @param _productId 产品Id
	 * @param _receipt 苹果/微信通告服务中购买收据
	 */
	public C2S_ProductWXOrderQuery(long _productId, String _receipt) {
		// The receipt is placed as given in the second field. For example, (8, "r1") gives
		// {"8","r1"}.
		pdu = new PDU(PDU.C2S_PRODUCT_WX_ORDER_QUERY,
				new String[] { Long.toString(_productId), _receipt });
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
