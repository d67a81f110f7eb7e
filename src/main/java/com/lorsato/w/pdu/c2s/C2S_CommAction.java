/*
 * Sends an action on one communication message as a type code and that message's id. Callbacks are
 * empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_CommAction extends C2S_PDU implements IC2S_PDU
{
	public static final byte TYPE_DEL_MSG=1;
	private PDU pdu=null;

	public C2S_CommAction(byte _type,long _commMsgId) 
	{
		// Type 1 on message 42 gives {"1","42"}.
		pdu = new PDU(PDU.C2S_COMM_ACTION,new String[]
		{
			Byte.toString(_type),
			Long.toString(_commMsgId),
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
