/*
 * Searches contacts by keyword with paging. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ContactsSearch extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;

	public C2S_ContactsSearch(String _keyWord,int _startIndex,int _limit) 
	{
		// Order: keyword as given, start index, limit; "bob", 0, 20 gives {"bob","0","20"}.
		pdu = new PDU(PDU.C2S_CONTACTS_SEARCH,new String[]
		{
			_keyWord,
			Integer.toString(_startIndex),
		    Integer.toString(_limit),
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
