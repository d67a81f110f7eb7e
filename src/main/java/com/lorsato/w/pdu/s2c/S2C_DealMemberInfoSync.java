/*
 * Decodes a server PDU of type 5314 into a result code and, on success, a DealMemberModel. A wrong
 * type or empty data is logged and leaves result at 0 and the model null, and a result other than
 * 1 also leaves the model null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.pdu.PDU;

import java.util.logging.Logger;

public class S2C_DealMemberInfoSync {
	private static Logger logger = Logger.getLogger(S2C_DealMemberInfoSync.class.getName());
	public int result;
	public DealMemberModel dealMemberModel;
	
	public S2C_DealMemberInfoSync(PDU _pdu) {
		if (_pdu.getPduType() != 5314) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		String[] data = com.lorsato.w.pdu.PDUUtil.convert2Strings(_pdu.getPduData());
		int index = 0;
		result = Integer.parseInt(data[index++]);
		if (result != 1) {
			return;
		}
		// On success the payload must hold 15 strings: the result, then these fourteen fields in
		// this order. A missing entry throws ArrayIndexOutOfBoundsException and a non-numeric one
		// throws NumberFormatException.
		long dealMemberId = Long.parseLong(data[index++]);
		long dealId = Long.parseLong(data[index++]);
		long accountId = Long.parseLong(data[index++]);
		long addressId = Long.parseLong(data[index++]);
		int quantity = Integer.parseInt(data[index++]); 
		String msg2seller = data[index++];
		int shipStatus = Integer.parseInt(data[index++]);
		String trackingNum = data[index++]; 
		String shipCompany = data[index++]; 	
		int grade = Integer.parseInt(data[index++]);
		String gradeComments = data[index++];
		int bGradePointsEarned = Integer.parseInt(data[index++]);
		long timePurchase = Long.parseLong(data[index++]);
		String receipt = data[index++]; 
		dealMemberModel = new DealMemberModel(dealMemberId, dealId, accountId,
				addressId, quantity, msg2seller, shipStatus, trackingNum,
				shipCompany, grade, gradeComments, bGradePointsEarned,
				timePurchase, receipt);
	}
}
