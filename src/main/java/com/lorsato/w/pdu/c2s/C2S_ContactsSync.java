/*
 * Syncs friends or leaders by sending a type and the ids known locally. Callbacks are empty;
 * isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步好友及阵营
 * 
 */
public class C2S_ContactsSync extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	public static final int TYPE_FRIEND = 1;
	public static final int TYPE_LEADER = 2;
	/**
	 * @param _type 同步类型，1：好友，2：阵营
	 * @param _ids
	 */
	public C2S_ContactsSync(int _type,long[] _ids) 
	{
		// Type 2 with ids {3,4} gives {"2","3","4"}; an empty array sends only the type, and a
		// null array throws NullPointerException.
		List<String> result = new ArrayList<String>(0);
		result.add(String.valueOf(_type));
		for(int i=0;i<_ids.length;i++)
		{
			result.add(String.valueOf(_ids[i]));
		}
		
		pdu = new PDU(PDU.C2S_CONTACTS_SYNC,result.toArray(new String[result.size()]));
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
