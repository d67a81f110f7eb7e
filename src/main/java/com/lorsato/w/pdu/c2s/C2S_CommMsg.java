/*
 * Sends a communication message holding text and an image, then updates local state when the send
 * result arrives. The local id kept from construction ties the callbacks to the stored message. On
 * either outcome the message leaves the feedback queue, its stored send status is set, and an
 * app-wide broadcast carries the id to listeners. isAutoResend returns false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;
import android.util.Base64;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.services.FeedbackMsgQueueManager;

public class C2S_CommMsg extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu=null;
	private long localCommMsgId = 0;
	public C2S_CommMsg(long _localCommMsgId,long _time,String _textContent,byte[] _imageContent) 
	{
		// Field order: local id, time, text, image; the image bytes become a Base64 string with
		// Android's DEFAULT flags, which wrap long output with line breaks.
		pdu = new PDU(PDU.C2S_COMM_MSG,new String[]
		{
			Long.toString(_localCommMsgId),
			Long.toString(_time),
			_textContent,
			Base64.encodeToString(_imageContent, Base64.DEFAULT),
		});
		// Kept because the PDU holds only strings, and both callbacks need the numeric id.
		localCommMsgId = _localCommMsgId;
	}
	
	@Override
	public PDU getPDU() 
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
		// Queue removal, status update and broadcast happen in that order, so listeners see the
		// stored status already changed.
		FeedbackMsgQueueManager.getInstance().deleteMsg(localCommMsgId);
		TicketMessageDao.updateSendStatus(localCommMsgId, MeGlobal.COMMUNICATION_SEND_SUCCESS);
		Intent intent = new Intent("action_communication_send_success");
		// The extra key reads localChatMsgId although it carries the communication message id;
		// receivers must use this key.
		intent.putExtra("localChatMsgId", this.localCommMsgId);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public void didSendFailed() 
	{
		// The message is dropped from the queue on failure as well, and listeners get the timeout
		// action rather than a separate failure action.
		FeedbackMsgQueueManager.getInstance().deleteMsg(localCommMsgId);
		TicketMessageDao.updateSendStatus(localCommMsgId, MeGlobal.COMMUNICATION_SEND_FAIL);
		Intent intent = new Intent("action_send_msg_timeout");
		intent.putExtra("localChatMsgId", this.localCommMsgId);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public boolean isAutoResend() 
	{
		return false;
	}
}
