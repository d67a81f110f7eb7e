/*
 * Builds address operations as PDUs of type C2S_ME_ADDRESS_ACTION. The first field is the
 * operation type, followed by either a list of address fields or one address ID. The type is kept
 * so that didSendFailed broadcasts address_list_query_failed only for list queries. All operations
 * are auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_MeAddressAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_MODIFY = 2;
	public static final int TYPE_DELETE = 3;
	//查询地址列表
	public static final int TYPE_QUERY_LIST = 4;
	//查询默认地址
	public static final int TYPE_QUERY_DEFAULT_ADDRESS = 5;
	//查询地址是否可用
	public static final int TYPE_CHECK_ADDRESS = 6;
	private int type;
	
	public C2S_MeAddressAction(int _type, ArrayList<String> _addressList) {
		type = _type;
		ArrayList<String> result = new ArrayList<String>(0);

		result.add(Integer.toString(_type));

		// A null or empty list is accepted and yields a type-only PDU, such as {"4"} for
		// TYPE_QUERY_LIST.
		if (_addressList != null && _addressList.size() > 0) {
			result.addAll(_addressList);
		}

		this.pdu = new PDU(PDU.C2S_ME_ADDRESS_ACTION,
				result.toArray(new String[result.size()]));
	}
	/**
	 * 按地址ID操作时
	 */
	public C2S_MeAddressAction(int _type, Object _addressId) {
		// String.valueOf takes any object, so a Long ID 9 becomes "9" and a null ID becomes
		// "null".
		type = _type;
		this.pdu = new PDU(PDU.C2S_ME_ADDRESS_ACTION,
				new String[] { String.valueOf(_type),
						String.valueOf(_addressId) });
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
		if(type == C2S_MeAddressAction.TYPE_QUERY_LIST){
			Intent intent = new Intent("address_list_query_failed");
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
		}
	}


	@Override
	public boolean isAutoResend() {
		return true;
	}
}
