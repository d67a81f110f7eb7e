/*
 * Applies an action to a product as a C2S_PRODUCT_ACTION PDU of three fields: the byte action
 * code, the decimal product id and an extra argument.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ProductAction extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	//按指定操作处理商品
	public C2S_ProductAction(byte _type, long _productId,Object _arg) 
	{
		// String.valueOf(Object) formats _arg with toString, so an Integer 7 becomes "7" and a
		// null _arg becomes the text "null".
		pdu = new PDU(PDU.C2S_PRODUCT_ACTION, new String[] {
				String.valueOf(_type), Long.toString(_productId),String.valueOf(_arg)
		});
	}
	//删除商品
	public static final byte TYPE_DELETE_PRODUCT = 1;
	
	//放弃商品(买家放弃，卖家不让买)
	public static final byte TYPE_GIVE_UP_PRODUCT = 4;  
	
	//留言商品
	public static final byte TYPE_LEAVE_PRODUCT_COMMENT = 3;
	
	//交易成功，双方已评论
	public static final byte TYPE_CLOSE_SUCCESS = 5;
	
	//交易失败，双方已评论
	public static final byte TYPE_CLOSE_FAILED = 6;
	
	//取消订单，交易失败 => 未评论
	public static final byte TYPE_CANCEL_DEAL = 7;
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
