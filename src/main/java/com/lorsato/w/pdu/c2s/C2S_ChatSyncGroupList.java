/*
 * Requests group data for a list of group ids, sent as decimal strings. Callbacks are empty and
 * isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

public class C2S_ChatSyncGroupList extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	
	public C2S_ChatSyncGroupList(Long[] _groupIds) 
	{
		// A null array gives a PDU with no data blocks rather than failing.
		if(_groupIds!=null)
		{
			int len =  _groupIds.length;
			String[] idsArray = new String[len];
			// Each boxed id is unboxed, so {5L,9L} becomes {"5","9"}; a null element throws
			// NullPointerException here.
			for(int i=0;i<len;i++)
			{
				idsArray[i] = Long.toString(_groupIds[i]);
			}
			pdu = new PDU(PDU.C2S_CHAT_SYNC_GROUP_LIST,idsArray);
		}
		else
		{
			pdu = new PDU(PDU.C2S_CHAT_SYNC_GROUP_LIST, new PDUDataBlock[0]);
		}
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
