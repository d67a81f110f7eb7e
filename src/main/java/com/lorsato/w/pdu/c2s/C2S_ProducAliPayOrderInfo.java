/*
 * Sends a product order as a C2S_PRODUCT_ALIPAY_ORDER_INFO PDU of seven fields: product id,
 * _reffereId, amount, the two quantities, address id, and _msg2seller as given. The request is not
 * auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ProducAliPayOrderInfo extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_ProducAliPayOrderInfo(long _productId, long _reffereId, double _orderAmount,
			int _quantityBefore, int _quantityAfter, long _addressId,
			String _msg2seller) {
		// Double.toString writes 12.5 as "12.5", 10 as "10.0" and 10000000 as "1.0E7", so the
		// amount field is not plain fixed-point for large values.
		pdu = new PDU (
				PDU.C2S_PRODUCT_ALIPAY_ORDER_INFO,
				new String[] {
						Long.toString(_productId), Long.toString(_reffereId), Double.toString(_orderAmount), 
						Integer.toString(_quantityBefore), Integer.toString(_quantityAfter),
						Long.toString(_addressId), _msg2seller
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
}
