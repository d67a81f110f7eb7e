/*
 * Decodes a recharge pay key PDU in the constructor into two public fields. A wrong type or
 * missing data logs an error and returns early, leaving result at 0 and key null, so callers
 * cannot tell that case from a server result of 0.
 */
package com.lorsato.w.pdu.s2c;


import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5112 (recharge pay key): a result code in block 0 and the key in block 1.
 */
public class S2C_MePayKey {
	private static Logger logger = Logger.getLogger(S2C_MePayKey.class.getName());

	public int result;
	public String key;

	public S2C_MePayKey(PDU _pdu) {
		// The type is checked first, so a PDU meant for another handler is never read with this
		// layout.
		if (_pdu.getPduType() != PDU.S2C_RECHARGE_PAY_KEY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		result = PDUUtil.getInt(_pdu.getPduData()[0]);
		key = PDUUtil.getString(_pdu.getPduData()[1]);
	}
}
