/*
 * Changes a deal member record, such as grading or shipping status, as a type code followed by
 * arguments specific to that type. Callbacks are empty; isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.List;

public class C2S_DealMemberModify extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	
	/**
	 * Passed as _type; the int form is sent, so 2 becomes "2".
	 */
	public static final byte TYPE_GRADE_AND_COMMENTS=1;
	public static final byte TYPE_SHIP_STATUS_RECEIVE=2;
	public static final byte TYPE_SHIP_STATUS_REJECTED=3;
	public static final byte TYPE_SHIP_STATUS_REFUNDED=4;
	
	public C2S_DealMemberModify(int _type,ArrayList<String> _args) 
	{
		// The arguments are copied after the type without changing the caller's list: type 1 with
		// {"5","good"} gives {"1","5","good"}.
		List<String> result = new ArrayList<String>(0);
		result.add(Integer.toString(_type));
		result.addAll(_args);
		pdu = new PDU(PDU.C2S_DEAL_MEMBER_MODIFY,result.toArray(new String[result.size()]));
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
