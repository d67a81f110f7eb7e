/*
 * Asks for a refund on a deal with a reason. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_DealApplyRefund extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	
	public C2S_DealApplyRefund(long _productId,long _dealId, String _refundReason) 
	{
		// Order: product id, deal id, then the reason text as given.
		pdu = new PDU(PDU.C2S_DEAL_APPLY_REFUND,new String[]
		{
			Long.toString(_productId),
			Long.toString(_dealId),
			_refundReason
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
