/*
 * Requests the comment list for one category given as a byte type. Results go to an optional
 * handler.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_CommentList extends C2S_PDU implements IC2S_PDU 
{
	/**
	 * Values for _type; product 1 gives the payload {"1"}.
	 */
	public static final byte TYPE_PRODUCT = 1;
	public static final byte TYPE_MEETING = 2;

	private PDU pdu = null;
	private IPDUStatusHandler iPDUStatusHandler = null;

	public C2S_CommentList(IPDUStatusHandler _handler, byte _type) 
	{
		iPDUStatusHandler = _handler;
		pdu = new PDU(PDU.C2S_COMMENT_LIST_SYNC,
				new String[] { Byte.toString(_type) });
	}

	@Override
	public PDU getPDU() 
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
		if (iPDUStatusHandler != null) 
		{
			iPDUStatusHandler.onDidSendSuccess();
		}
	}

	@Override
	public void didSendFailed()
	{
		if (iPDUStatusHandler != null)
		{
			iPDUStatusHandler.onDidSendFailed();
		}
	}

	@Override
	public boolean isAutoResend()
	{
		// Returns true while still reporting results to the handler, unlike the other
		// handler-backed requests here.
		return true;
	}

}
