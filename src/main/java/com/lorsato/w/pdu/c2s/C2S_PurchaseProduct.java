package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 购买产品
 * 
 */
public class C2S_PurchaseProduct extends C2S_PDU implements IC2S_PDU {
	
	private PDU pdu;
	
	/**
	 * 购买产品
	 * 
	 * |产品id |推荐人id |地址id |数量（加） |优惠数（减） |备注 |时间戳 |接收码 |订单金额 
	 * @param _productId 产品id
	 * @param _reffereId 推荐人id
	 * @param _addressId 地址id
	 * @param _quantityBefore 数量（加）
	 * @param _quantityAfter 优惠数（减）
	 * @param _msg2seller 备注
	 * @param _timePurchase 时间戳
	 * @param _receipt 接收码
	 * @param _orderAmount 订单金额
	 */
	public C2S_PurchaseProduct(long _productId, long _reffereId, long _addressId, 
				int _quantityBefore,int _quantityAfter,
				String _msg2seller, long _timePurchase, String _receipt, double _orderAmount){
		
		// Nine positional fields matching the layout above. Unlike the pay-key packets, the amount
		// is last. _timePurchase is sent in decimal, so 42 becomes "42".
		pdu = new PDU(PDU.C2S_PURCHASE_PROUDCT,
				new String[] { Long.toString(_productId),
							   Long.toString(_reffereId),
							   Long.toString(_addressId),
						   	   Integer.toString(_quantityBefore),
						   	   Integer.toString(_quantityAfter),
						   	   _msg2seller,
						   	   Long.toString(_timePurchase),
						   	   _receipt,
						   	   Double.toString(_orderAmount)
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
		// A purchase is never auto-resent, and a failed send notifies no listeners.
		return false;
	}
	
}
