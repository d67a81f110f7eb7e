/*
 * Builds a PDU of type C2S_LUCKY_MONEY_ACTION whose first field is the action type and whose
 * remaining fields are the caller's data in order; it is auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 
 * 抢红包、发红包或者查询红包记录
 *
 */
public class C2S_LuckyMoneyAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	public static final byte TYPE_TAKE_LUCKY_MONEY = 1;
	public static final byte TYPE_GET_LUCKY_MONEY_RECORD = 2;
	public static final byte TYPE_SEND_LUCKY_MONEY = 3;
	
	/**
	 * _data must be non-null because its length is read. TYPE_TAKE_LUCKY_MONEY with {"a","b"}
	 * becomes {"1","a","b"}, since the copy starts at index 1 of an array one longer.
	 */
	public C2S_LuckyMoneyAction(byte _actionType,String[] _data) {
		int len = _data.length;
		String[] data = new String[len+1];
		data[0] = Byte.toString(_actionType);
		System.arraycopy(_data, 0, data, 1, len);
		this.pdu = new PDU(PDU.C2S_LUCKY_MONEY_ACTION,data);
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
