/*
 * Requests a page of one chat group's messages before or after a given message id. Send results go
 * to an optional handler; isAutoResend returns false.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_ChatSyncMsgList extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	private IPDUStatusHandler iPDUStatusHandler=null;
	
	/**
	 * Passed as _syncType to choose after (1) or before (2) _clientMsgId.
	 */
	public static final byte TYPE_GET_AFTER_SERVERMSGID_MSGLIST=1;
	public static final byte TYPE_GET_BEFORE_SERVERMSGID_MSGLIST=2;
	
	public C2S_ChatSyncMsgList(IPDUStatusHandler _handler,byte _syncType,long _chatGroupId, long _clientMsgId) 
	{
		this.iPDUStatusHandler = _handler;
		// Field order: sync type, group id, reference message id.
		pdu = new PDU(PDU.C2S_CHAT_SYNC_MSG_LIST, new String[] 
		{ Byte.toString(_syncType), 
	      Long.toString(_chatGroupId),
		  Long.toString(_clientMsgId) });
	}

	@Override
	public PDU getPDU()
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
		if(this.iPDUStatusHandler!=null)
		{
			this.iPDUStatusHandler.onDidSendSuccess();
		}
	}

	@Override
	public void didSendFailed() 
	{
		if(this.iPDUStatusHandler!=null)
		{
			this.iPDUStatusHandler.onDidSendFailed();
		}
	}

	@Override
	public boolean isAutoResend() 
	{
		return false;
	}
}
