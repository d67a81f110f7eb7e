/*
 * Decodes a server PDU of type S2C_ME_NOTIFY into an int type from block 0 and the remaining
 * blocks converted to strings. A failed type or data check is logged and returns with type 0 and
 * infos null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_MeNotify {

	private static Logger logger = Logger.getLogger(S2C_MeNotify.class.getName());
	
	/**
	 * Notification codes 22, 23, 27 and 30 to 36; the constructor stores the received type without
	 * checking it against them.
	 */
	public static final int TYPE_CHANGE_ACCOUNT_ID = 30;
	public static final int TYPE_BALANCE2DEPOSIT = 31;
	public static final int TYPE_DEPOSIT2BALANCE = 32;
	public static final int TYPE_BALANCE_NOT_ENOUGH = 33;
	public static final int TYPE_DEPOSIT_NOT_ENOUGH = 34;
	public static final int TYPE_CASH_OUT = 35;
	public static final int TYPE_REFERRAL_BONUS = 36;



	public static final int TYPE_ID_CERTIFY_YES = 22;
	public static final int TYPE_ID_CERTIFY_NO = 23;
	public static final int TYPE_ME_NEW_CASH_AND_DEPOSIT = 27;
	
	public int type;
	public String[] infos;
	
	public S2C_MeNotify(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_ME_NOTIFY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		type = PDUUtil.getInt(_pdu.getPduData()[0]);
		int count = _pdu.getPduData().length;
		// infos stays null when only the type block is sent; with four blocks, infos gets three
		// strings.
		if(count > 1) {
			PDUDataBlock[] data = new PDUDataBlock[count-1];
			System.arraycopy(_pdu.getPduData(), 1, data, 0, count-1);
			infos = PDUUtil.convert2Strings(data);
		}
	}
}
