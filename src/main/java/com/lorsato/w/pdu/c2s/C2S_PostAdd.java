/*
 * Builds the add-post request as one C2S_POST_ADD PDU. It holds the client-side post id, then a
 * type flag (TYPE_SHARED_NOT_FIXED or TYPE_SHARE_FIXED), then the data blocks of each content item
 * in list order.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.post.C2SPostContent;

import java.util.ArrayList;

public class C2S_PostAdd extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	public C2S_PostAdd(long _clientPostId,ArrayList<C2SPostContent> _postContents,int _type) 
	{
		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);
		result.add(new PDUDataBlock(Long.toString(_clientPostId)));
		result.add(new PDUDataBlock(Integer.toString(_type)));
		// A null or empty content list still yields a PDU, holding just the two leading blocks.
		if(_postContents != null && _postContents.size() > 0)
		{	
			for(C2SPostContent postContent : _postContents)
			{
				result.addAll(postContent.getASPDUDataBlock());
			}
		}
		pdu = new PDU(PDU.C2S_POST_ADD, result.toArray(new PDUDataBlock[result.size()]));
	}

	@Override
	public PDU getPDU() {
		return pdu;
	}

	@Override
	public void didSendSuccess(){
	}

	@Override
	public void didSendFailed() {

	}

	@Override
	public boolean isAutoResend() {
		return false;
	}

	public static final int TYPE_SHARED_NOT_FIXED = 0;
	public static final int TYPE_SHARE_FIXED = 1;
	
}
