/*
 * Decodes the recharge order query PDU in the constructor into the public status field. A wrong
 * type or missing data logs an error and returns, leaving status at 0, so callers cannot tell a
 * failed decode from a status of 0 sent by the server.
 */
package com.lorsato.w.pdu.s2c;


import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5111 whose single block is the WeChat recharge payment state, with the codes of S2C_ProductWXOrderQuery (1 success, 3 not paid, ...).
 */
public class S2C_MeWXOrderQuery {
	private static Logger logger = Logger.getLogger(S2C_MeWXOrderQuery.class.getName());

	public int status;

	public S2C_MeWXOrderQuery(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_RECHARGE_WX_ORDER_QUERY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		status = PDUUtil.getInt(_pdu.getPduData()[0]);
	}
}
