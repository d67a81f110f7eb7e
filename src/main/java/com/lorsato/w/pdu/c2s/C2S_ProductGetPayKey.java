package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * Payment request, command 1174. It is resent automatically and raises no failure broadcast.
 */
public class C2S_ProductGetPayKey extends C2S_PDU implements IC2S_PDU {
	
	private PDU pdu;
	
	/**
	 * 产品购买支付请求
	 * @param _orderAmount 订单额
	 * @param _quantityBefore 购买之前的库存量
	 * @param _quantityAfter 购买之后的库存量
	 * @param _productId 产品Id
	 * @param _reffereId 推荐者用户Id
	 * @param _addressId 买家地址Id
	 * @param _msg2seller 给卖家的留言
	 */
	public C2S_ProductGetPayKey(double _orderAmount, int _quantityBefore, int _quantityAfter,
			long _productId, long _reffereId, long _addressId, String _msg2seller) {
		
		// Fields are positional: amount, stock before, stock after, product, referrer, address,
		// message. Double.toString turns 12.5 into "12.5" and 10 into "10.0".
		pdu = new PDU(PDU.C2S_PRODUCT_GET_PAY_KEY,
				new String[] { 
						Double.toString(_orderAmount),
						Integer.toString(_quantityBefore), 
						Integer.toString(_quantityAfter),
						Long.toString(_productId),
						Long.toString(_reffereId), 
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
		return true;
	}
	
}
