/*
 * Builds a packet that links or unlinks a post to a group or product. The post id is prepended to
 * caller-supplied fields.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

/**
 * 关联某个帖子到团或者产品
 * 
 */
public class C2S_UpdateMeetingOrProductReferalInPost extends C2S_PDU implements IC2S_PDU{

	private PDU pdu;
	
	/**
	 * |帖子id|f/g|团/产品Id|
	 * 关联 or 解除
	 * 
	 * @param _referalId 帖子Id
	 */
	public C2S_UpdateMeetingOrProductReferalInPost(long _referalId, ArrayList<String> data) {
		
		// The post id always comes first, then the data entries in order. A null data list throws
		// at addAll.
		ArrayList<String> arg = new ArrayList<String>(0);
		arg.add(Long.toString(_referalId));
		arg.addAll(data);
		
		// toArray with a zero-length array returns a new array sized to the list, so no empty
		// trailing slots appear.
		pdu = new PDU(PDU.C2S_POST_UPDATE_REFERAL,
				arg.toArray(new String[0]));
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
