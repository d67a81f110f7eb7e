/*
 * Decodes a deal sync PDU whose block 0 is a result code. Only a result of 1 leads to ten further
 * blocks being read in order into a DealModel.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_DealInfoSync {
	private static Logger logger = Logger.getLogger(S2C_DealInfoSync.class.getName());
	public int result;//1, success: else, fail
	public DealModel dealModel;
	
	public S2C_DealInfoSync(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_DEAL_SYNC) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// There is no try block here, so a short or malformed PDU throws out of the constructor.
		result = PDUUtil.getInt(_pdu.getPduData()[0]);
		if (result == 1) {
			int i = 1;
			long dealId = PDUUtil.getLong(_pdu.getPduData()[i++]);
			long productId = PDUUtil.getLong(_pdu.getPduData()[i++]);
			int series = PDUUtil.getInt(_pdu.getPduData()[i++]);
			float price = PDUUtil.getFloat(_pdu.getPduData()[i++]);
			int quantity = PDUUtil.getInt(_pdu.getPduData()[i++]);
			long startTime = PDUUtil.getLong(_pdu.getPduData()[i++]);
			long endTime = PDUUtil.getLong(_pdu.getPduData()[i++]);
			long closeTime = PDUUtil.getLong(_pdu.getPduData()[i++]);
			int status = PDUUtil.getInt(_pdu.getPduData()[i++]);
			int paidQuantity = PDUUtil.getInt(_pdu.getPduData()[i++]);

			dealModel = new DealModel(dealId, productId, series, price, quantity, startTime,
					endTime, closeTime, status);
			// Paid quantity is not a constructor argument and is applied afterwards; the counter
			// ends at 11, one past block 10.
			dealModel.setPaidQuantity(paidQuantity);
		}
	}
}
