/*
 * Reads the single string block of a push server reply into wsUrl. Unlike most replies, the data
 * must hold exactly one block, or wsUrl stays null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_PushServerUrl {
	private static Logger logger = Logger.getLogger(S2C_PushServerUrl.class.getName());

	public String wsUrl;
	
	public S2C_PushServerUrl(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_PUSH_SERVER_URL) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length != 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		wsUrl = PDUUtil.getString(_pdu.getPduData()[0]);
	}

}
