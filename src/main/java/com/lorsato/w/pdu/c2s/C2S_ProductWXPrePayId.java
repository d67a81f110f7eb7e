package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 功能：请求微信订单的预付款标识
 * 
 */
public class C2S_ProductWXPrePayId extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	/**
	 * 微信订单的预付款标识请求
	 * @param _productId 商品Id
	 * @param _reffereId 推荐人用户id
	 * @param _orderAmount 订单额
	 * @param _quantityBefore 购买数量
	 * @param _quantityAfter 折扣数目
	 * @param _addressId 商品收货地址id
	 * @param _msg2seller 给卖家的留言
	 */
	public C2S_ProductWXPrePayId(long _productId, long _reffereId, double _orderAmount,
			int _quantityBefore, int _quantityAfter, long _addressId, String _msg2seller) {
		// Same values as C2S_ProductGetPayKey but in a different order: product and referrer come
		// first. Keep this order, because the fields are positional.
		pdu = new PDU(PDU.C2S_PRODUCT_WX_PREPAY_ID,
				new String[] { 
						Long.toString(_productId), 
						Long.toString(_reffereId),
						Double.toString(_orderAmount), 
						Integer.toString(_quantityBefore),
						Integer.toString(_quantityAfter), 
						Long.toString(_addressId),
						_msg2seller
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
		// Not auto-resent, and a failure raises no broadcast.
		return false;
	}

}
