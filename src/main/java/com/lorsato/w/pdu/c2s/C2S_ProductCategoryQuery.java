/*
 * Asks for the deal category list as a C2S_DEAL_CATEGORY_QUERY PDU with an empty field array. The
 * callbacks do no work, and auto-resend is on.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ProductCategoryQuery extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_ProductCategoryQuery() 
	{
		pdu = new PDU(PDU.C2S_DEAL_CATEGORY_QUERY,new String[]{});
	}

	@Override
	public PDU getPDU() {
		return pdu;
	}
	
	@Override
	public void didSendSuccess() {
	}

	@Override
	public void didSendFailed() {

	}
	@Override
	public boolean isAutoResend() {
		return true;
	}
}
