/*
 * Sends a communication sync request that carries no data fields. Callbacks are empty;
 * isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_CommSync extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;

	public C2S_CommSync() 
	{
		// An empty string array, so only the PDU type goes out.
		pdu = new PDU(PDU.C2S_COMM_SYNC,new String[]
		{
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
