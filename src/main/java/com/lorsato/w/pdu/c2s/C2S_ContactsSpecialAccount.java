/*
 * Requests special accounts of one type. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 按类型获取特殊账号
 * 
 */
public class C2S_ContactsSpecialAccount extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	/**
	 * Type 1 gives the payload {"1"}; other ints pass through unchecked.
	 */
	public static final int TYPE_POST_VIP = 1;
	public C2S_ContactsSpecialAccount(int _type) 
	{
		pdu = new PDU(PDU.C2S_CONTACTS_SPECIAL_ACCOUNT,new String[]
		{
			String.valueOf(_type)
		});
	}

	@Override
	public PDU getPDU() 
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
	}

	@Override
	public void didSendFailed() 
	{
	}

	@Override
	public boolean isAutoResend() 
	{
		return true;
	}
}
