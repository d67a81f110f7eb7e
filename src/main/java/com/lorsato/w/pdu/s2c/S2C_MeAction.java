/*
 * Reads an int type from block 0 and a string from block 1 of an S2C_ME_ACTION PDU, after checking
 * the type and that data exists. When a check fails, type stays 0 and data stays null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_MeAction {

	private static Logger logger = Logger.getLogger(S2C_MeAction.class.getName());

	public int type;
	public String data;
	

	public S2C_MeAction(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_ME_ACTION) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		type = PDUUtil.getInt(_pdu.getPduData()[0]);
		data = PDUUtil.getString(_pdu.getPduData()[1]);
		
	}
}
