/*
 * Cancels a quantity of an order for one deal member. Callbacks are empty; isAutoResend returns
 * true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_DealCancelOrder extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	
	public C2S_DealCancelOrder(long _productId,long _dealMemberId, int _cancelQuantity)
	{
		// Order: product id, deal member id, quantity; 5, 12, 2 gives {"5","12","2"}.
		pdu = new PDU(PDU.C2S_DEAL_CANCEL_ORDER,new String[]
		{
			Long.toString(_productId),
			Long.toString(_dealMemberId),
			Integer.toString(_cancelQuantity)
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
