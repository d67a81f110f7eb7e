/*
 * Builds one packet type for every related-group and related-product action. The action code goes
 * first, followed by whatever string arguments the caller passes. Every failed send, whatever the
 * action, broadcasts "action_accept_related_product_failed".
 */
package com.lorsato.w.pdu.c2s;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 获取提交相关团列表
 * 获取申请相关产品列表
 * 提交相关团等待审核
 * 断开与相关团的联系
 * 取消提交相关团申请
 * 允许自己代销的产品的被关联申请
 * 不允许自己代销的产品的被关联申请
 * 断开与相关产品的联系
 * 
 */
public class C2S_ProductRelatedGroupAction extends C2S_PDU implements IC2S_PDU {
	
	/**
	 * The codes 1 to 8 are sent as decimal text in the first field and select the server-side
	 * action.
	 */
	public static final byte CHAT_GROUP_LIST = 1;
	
	public static final byte PRODUCT_LIST = 2;
	
	public static final byte APPLY_PRODUCT_RELATE_GROUP = 3;
	
	public static final byte DISCONNECT_RELATE_GROUP = 4;
	
	public static final byte CANCEL_APPLY_RELATE_GROUP = 5;
	/**
	 * 允许自己代销的产品的被关联申请
	 */
	public static final byte ACCEPT_RELATE_PRODUCT = 6;
	/**
	 * 不允许自己代销的产品的被关联申请
	 */
	public static final byte REJECT_RELATE_PRODUCT = 7;
	
	/**
	 * 针对当前团员断开和对应相关产品的联系
	 */
	public static final byte DISCONNECT_RELATE_PRODUCT = 8;
	
	private PDU pdu;
	
	
	/**
	 * 相关团/相关产品操作组包
	 * 
	 * @param _type 操作类型，取本类中的常量
	 * @param args 附加参数，依次追加在操作类型之后
	 */
	 public C2S_ProductRelatedGroupAction(byte _type,String... args) {
		// The action code is always the first field, and the caller's args follow in order.
		ArrayList<String> data = new ArrayList<String>(0);
		data.add(Byte.toString(_type));
		// The guard handles both an explicit null array and an empty varargs call, so the packet
		// can hold just the action code.
		if(args != null && args.length > 0){
			for(int i=0;i<args.length;i++){
				data.add(args[i]);
			}
		}
		
		// For example, (DISCONNECT_RELATE_GROUP, "12", "34") gives {"4","12","34"}.
		pdu = new PDU(PDU.C2S_PRODUCT_GROUP_ACTION,
				data.toArray(new String[data.size()]));
		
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
		// The same action string is broadcast for every action type, so listeners cannot tell the
		// failed action from the intent.
		Intent intent = new Intent("action_accept_related_product_failed");
		Context context = LorsatoApp.getInstance().getApplicationContext();
		context.sendBroadcast(intent);
	}
	
	@Override
	public boolean isAutoResend() {
		return true;
	}
	
}
