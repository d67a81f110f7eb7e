/*
 * Sends a friend request whose payload is a count followed by the caller's strings. Callbacks are
 * empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 添加好友时使用
 * 
 */
public class C2S_ContactsRequestFriend extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu = null;

	public C2S_ContactsRequestFriend(int _size,ArrayList<String> _data) 
	{
		// This inserts into the caller's list, so the list grows by one after construction; _size
		// is not checked against its length.
		_data.add(0, Integer.toString(_size));
		pdu = new PDU(PDU.C2S_CONTACTS_REQUEST_FRIEND,_data.toArray(new String[_data.size()]));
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
