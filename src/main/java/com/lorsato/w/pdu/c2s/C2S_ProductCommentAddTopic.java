/*
 * Wraps caller-built order-message blocks into a C2S_PRODUCT_COMMENT_MSG_ADD PDU. The request is
 * not auto-resent, and a failed send broadcasts product_comment_add_failed through the application
 * context.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

/***
 * 
 * 订单留言
 */
public class C2S_ProductCommentAddTopic extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	
	public C2S_ProductCommentAddTopic(ArrayList<PDUDataBlock> topicData) 
	{
		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);

		// Null or empty topic data gives a PDU with no blocks; otherwise the blocks keep their
		// order.
		if(topicData != null && topicData.size() > 0)
		{
			result.addAll(topicData);
		}
		pdu = new PDU(PDU.C2S_PRODUCT_COMMENT_MSG_ADD, result.toArray(new PDUDataBlock[result.size()]));
	}

	@Override
	public PDU getPDU() {
		return pdu;
	}
	
	@Override
	public void didSendSuccess() {
	}

	@Override
	public void didSendFailed() 
	{
		Intent intent = new Intent("product_comment_add_failed");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	@Override
	public boolean isAutoResend() {
		return false;
	}
}
