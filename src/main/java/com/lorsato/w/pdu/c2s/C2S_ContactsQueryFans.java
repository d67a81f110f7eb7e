/*
 * Requests one page of fans by start offset and page size. Callbacks are empty; isAutoResend
 * returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 查询粉丝
 * 
 */
public class C2S_ContactsQueryFans extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;

	public C2S_ContactsQueryFans(int _start,int _limit) 
	{
		// Start 20, limit 10 gives {"20","10"}; neither value is range-checked.
		pdu = new PDU(PDU.C2S_CONTACTS_QUERY_FANS,new String[]
		{
			String.valueOf(_start),
		    String.valueOf(_limit),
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
