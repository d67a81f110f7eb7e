/*
 * Decodes a contacts-action reply PDU into an action type and a result value, reading block 0 as
 * an int and block 1 as a long.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ContactsAction {
	public static final byte TYPE_ACTION_DEL_LEADER = 11;
	public static final byte TYPE_ACTION_DEL_FRIEND = 15;
	public static final byte TYPE_ACTION_DEL_FANS = 20;
	
	private static Logger logger = Logger.getLogger(S2C_ContactsAction.class.getName());
	/**
	 * Holds codes such as 11, 15 and 20; the byte constants widen to int when compared.
	 */
	public int type;
	public long result;//1, means action is succ, 0, fail
	
	public S2C_ContactsAction (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_CONTACTS_ACTION) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getInt(_pdu.getPduData()[0]);
			result = PDUUtil.getLong(_pdu.getPduData()[1]);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
