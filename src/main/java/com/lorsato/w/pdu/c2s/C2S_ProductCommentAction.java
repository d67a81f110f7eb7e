/*
 * Performs an order-message action as a C2S_PRODUCT_COMMENT_ACTION PDU: the byte action code
 * first, then every string of _args in list order.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/***
 * 
 * 订单留言操作
 */
public class C2S_ProductCommentAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_ProductCommentAction(byte _type,ArrayList<String> _args)
	{
		// _args must not be null, since addAll would throw. For example, TYPE_DELETE with args
		// "15" sends "8","15".
		ArrayList<String> data = new ArrayList<String>(0);
		data.add(Byte.toString(_type));
		data.addAll(_args);
		pdu = new PDU(PDU.C2S_PRODUCT_COMMENT_ACTION,data.toArray(new String[data.size()]));
	}
	//审核通过，选为买家评论卖家
	public static final byte TYPE_APPROVE = 1;
	//审核失败，淘汰出局
	public static final byte TYPE_REJECT = 2;
	//指定待审核,指定卖家评论买家
	public static final byte TYPE_REPLY = 3;	
	//待审核
	public static final byte TYPE_WAIT2CHECK = 4;
	//Tab消息数量
	public static final byte TYPE_MSG_SIZE = 5;
	//待审核评论数量
	public static final byte TYPE_WAIT2CHECK_SIZE = 6;
	//拉取待审核评论
	public static final byte TYPE_SYNC_OPINION = 7;
	//删除评论
	public static final byte TYPE_DELETE = 8;	
	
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
