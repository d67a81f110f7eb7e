/*
 * Wraps a list of data blocks into a new-deal packet. getPDU returns the prebuilt packet, and
 * isAutoResend reports true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

public class C2S_ProductNewDeal extends C2S_PDU implements IC2S_PDU {
	
	private PDU pdu;
	
	/**
	 * 产品成交通知
	 * @param dealData 数据块
	 */
	public C2S_ProductNewDeal(ArrayList<PDUDataBlock> dealData) {
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);

		// A null or empty dealData list gives a packet with no blocks, because the guard skips
		// addAll.
		if (dealData != null && dealData.size() > 0)
			data.addAll(dealData);

		pdu = new PDU(PDU.C2S_PRODUCT_NEW_DEAL,
				data.toArray(new PDUDataBlock[data.size()]));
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
