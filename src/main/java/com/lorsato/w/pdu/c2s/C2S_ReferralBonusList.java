/*
 * Builds a referral-bonus list packet paged by offset and limit, and isAutoResend reports false.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_ReferralBonusList extends C2S_PDU implements IC2S_PDU {
	
	private PDU pdu;
	
	/**
	 * 数据包结构：|起始位置|单页限制|
	 * 
	 * @param offset 起始位置
	 * @param limit 单页限制
	 */
	public C2S_ReferralBonusList(int offset,int limit){
		
		// Two fields, offset then limit. For example, (40, 20) gives {"40","20"}.
		pdu = new PDU(PDU.C2S_ME_REFERRAL_BONUS_LIST,
				new String[] { Integer.toString(offset),
							   Integer.toString(limit)
		});
		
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
		return false;
	}
	
}
