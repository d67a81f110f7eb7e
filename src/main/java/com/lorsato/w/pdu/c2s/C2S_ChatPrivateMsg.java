/*
 * Sends one private chat message and reports its outcome to an optional handler. The constructor
 * packs ids, type and content into data blocks. The send layer's didSendSuccess and didSendFailed
 * calls are passed on to the handler, and isAutoResend returns false.
 */
package com.lorsato.w.pdu.c2s;

import android.util.Log;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

public class C2S_ChatPrivateMsg extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	private IPDUStatusHandler iPDUStatusHandler=null;

	public C2S_ChatPrivateMsg(IPDUStatusHandler _handler,long _localChatMsgId, long _fromAccountId,long _toAccountId, int _type, byte[] _contentBytes) 
	{
		this.iPDUStatusHandler = _handler;
		// The order is fixed: local message id, sender, receiver, type, then the raw content
		// bytes, which go into a block unchanged rather than as a string.
		pdu = new PDU(PDU.C2S_CHAT_PRIVATE_MSG, new PDUDataBlock[] 
		{ new PDUDataBlock(Long.toString(_localChatMsgId)),
		  new PDUDataBlock(Long.toString(_fromAccountId)),
		  new PDUDataBlock(Long.toString(_toAccountId)),
		  new PDUDataBlock(Integer.toString(_type)), 
		  new PDUDataBlock(_contentBytes) });
	}

	@Override
	public PDU getPDU()
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
		// A null handler makes both callbacks do nothing, including the log line.
		if(this.iPDUStatusHandler!=null)
		{
			Log.i("C2S_ChatPrivateMsg", "send chat private msg successed!");
			this.iPDUStatusHandler.onDidSendSuccess();
		}
	}

	@Override
	public void didSendFailed() 
	{
		if(this.iPDUStatusHandler!=null)
		{
			Log.i("C2S_ChatPrivateMsg", "send chat private msg failed!");
			this.iPDUStatusHandler.onDidSendFailed();
		}
	}

	@Override
	public boolean isAutoResend() 
	{
		// Unlike the handler-less action requests here, this one returns false.
		return false;
	}
}
