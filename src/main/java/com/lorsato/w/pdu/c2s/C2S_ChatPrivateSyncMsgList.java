/*
 * Requests a page of private-chat history between two accounts, relative to a server message id.
 * The PDU is built once; send results go to an optional handler, and isAutoResend returns false.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_ChatPrivateSyncMsgList extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	private IPDUStatusHandler iPDUStatusHandler=null;
	
	/**
	 * The values chosen for _syncType say whether messages after or before _clientMsgServerId are
	 * wanted.
	 */
	public static final byte TYPE_GET_AFTER_SERVERMSGID_MSGLIST=1;
	public static final byte TYPE_GET_BEFORE_SERVERMSGID_MSGLIST=2;
	
	public C2S_ChatPrivateSyncMsgList(IPDUStatusHandler _handler,byte _syncType,long _fromAccountId, long _toAccountId,long _clientMsgServerId) 
	{
		this.iPDUStatusHandler = _handler;
		// Field order: sync type, from account, to account, reference server message id; for
		// example type 1 with ids 5, 8, 100 gives {"1","5","8","100"}.
		pdu = new PDU(PDU.C2S_CHAT_PRIVATE_SYNC_MSG_LIST, new String[] 
		{ Byte.toString(_syncType), 
	      Long.toString(_fromAccountId),
		  Long.toString(_toAccountId), 
		  Long.toString(_clientMsgServerId) });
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
