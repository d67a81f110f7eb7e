/*
 * Asks for one account's details by id. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ContactsQueryAccount extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu = null;

	public C2S_ContactsQueryAccount(long _accountId) 
	{
		// The single field is the id in decimal, for example 123 gives {"123"}.
		pdu = new PDU(PDU.C2S_CONTACTS_QUERY_ACCOUNT, new String[]{ String.valueOf(_accountId)});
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
