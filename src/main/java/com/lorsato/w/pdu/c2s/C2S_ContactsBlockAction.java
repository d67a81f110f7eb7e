/*
 * Manages the block list through one PDU type whose payload is an action code and then zero or
 * more account ids. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单相关操作 TYPE_ACTION_GET_BLOCK 获取黑名单列表ID TYPE_ACTION_DEL_BLOCK 删除 1个或者多个相关ID TYPE_ACTION_ADD_BLOCK 添加 1个或者多个相关ID
 */
public class C2S_ContactsBlockAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu = null;
	public static final byte TYPE_ACTION_GET_BLOCK = 1;
	public static final byte TYPE_ACTION_ADD_BLOCK = 2;
	public static final byte TYPE_ACTION_DEL_BLOCK = 3;

	/**
	 * Type 2 with ids {7,9} gives {"2","7","9"}; an empty array sends only the type.
	 */
	public C2S_ContactsBlockAction(byte _type, long[] _ids) {
		List<String> result = new ArrayList<String>(0);
		result.add(String.valueOf(_type));
		for (int i = 0; i < _ids.length; i++) {
			result.add(String.valueOf(_ids[i]));
		}

		pdu = new PDU(PDU.C2S_CONTACTS_BLOCK_ACTION,
				result.toArray(new String[result.size()]));
	}
	
	/**
	 * Here each element goes through String.valueOf(Object), so a null element is sent as the text
	 * "null" instead of throwing.
	 */
	public C2S_ContactsBlockAction(byte _type, Long[] _ids) {
		List<String> result = new ArrayList<String>(0);
		result.add(String.valueOf(_type));
		for (int i = 0; i < _ids.length; i++) {
			result.add(String.valueOf(_ids[i]));
		}

		pdu = new PDU(PDU.C2S_CONTACTS_BLOCK_ACTION,
				result.toArray(new String[result.size()]));
	}
	
	/**
	 * Sends only the type, the form the class comment gives for fetching the block list.
	 */
	public C2S_ContactsBlockAction(byte _type) 
	{
		pdu = new PDU(PDU.C2S_CONTACTS_BLOCK_ACTION, new String[]
		{ String.valueOf(_type) });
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
