/*
 * Asks for the live status of several posts at once, with one decimal field per id in a
 * C2S_POST_SYNC_STATUS PDU.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 获取贴的实时状态
 * */
public class C2S_PostSyncStatus extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_PostSyncStatus(Long[] _postId) 
	{
		ArrayList<String> result = new ArrayList<String>(0);
		// Field order follows the array, e.g. {5L, 9L} gives "5","9". An empty array gives a PDU
		// with no fields, a null element becomes "null" via String.valueOf(Object), and a null
		// array throws here.
		for(int i = 0; i < _postId.length; i++)
		{
			result.add(String.valueOf(_postId[i]));
		}
		
		pdu = new PDU(PDU.C2S_POST_SYNC_STATUS, result.toArray(new String[result.size()]));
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
