/*
 * Builds the add-comment request as one C2S_POST_ADD_COMMENT PDU. The parent post id, the locally
 * assigned comment id and a forward flag come first, followed by the blocks of every content item
 * in order.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.post.C2SPostContent;

import java.util.ArrayList;

public class C2S_PostAddComment extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
	/**
	 * This field is read only during construction. It stays 0 unless the caller asks for a
	 * forward, so the third block is always "0" or "1".
	 */
	private byte needForward = 0;
	public C2S_PostAddComment(long _parentPostId,long _localCommentId,ArrayList<C2SPostContent> _postContents,boolean _needForward) 
	{
		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);
		result.add(new PDUDataBlock(String.valueOf(_parentPostId)));
		result.add(new PDUDataBlock(String.valueOf(_localCommentId)));
		if(_needForward)
		{
			needForward = 1;
		}
		result.add(new PDUDataBlock(String.valueOf(needForward)));
		// With no content, the PDU carries only the three header blocks.
		if(_postContents != null && _postContents.size() > 0)
		{	
			for(C2SPostContent comment : _postContents)
			{
				result.addAll(comment.getASPDUDataBlock());
			}
		}
		pdu = new PDU(PDU.C2S_POST_ADD_COMMENT, result.toArray(new PDUDataBlock[result.size()]));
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
