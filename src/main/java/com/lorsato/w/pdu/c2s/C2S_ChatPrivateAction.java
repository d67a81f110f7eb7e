/*
 * Builds a private-chat action request whose payload is the action type followed by the caller's
 * strings. The PDU is made once in the constructor and returned by getPDU; both send callbacks are
 * empty and isAutoResend returns true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ChatPrivateAction extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	public static final byte TYPE_RETRACT_MSG=2;
	public static final byte TYPE_INVITE_SELF_JOIN_GROUP=6;
	public static final byte TYPE_TYPING_CHAT_PRIVATE_MSG=7;
	
	public C2S_ChatPrivateAction(byte _actionType,String[] _data) 
	{
		// The type is put in front of the data, so action 7 with {"a","b"} becomes {"7","a","b"};
		// an empty array yields just {"7"}.
		int len = _data.length;
		String[] data = new String[len+1];
		data[0] = Byte.toString(_actionType);
		System.arraycopy(_data, 0, data, 1, len);
		pdu = new PDU(PDU.C2S_CHAT_PRIVATE_ACTION,data);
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
