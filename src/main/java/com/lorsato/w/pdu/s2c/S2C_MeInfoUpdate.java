/*
 * Decodes a server PDU of type S2C_ME_INFO_UPDATE into a type, a status and up to two strings.
 * Block 0 gives type and block 1 gives status. Only on STATUS_SUCCESSED does it read block 2 if
 * present and, for PDU version 27 or later with type TYPE_PHONE_PAY_LOGIN, block 3.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;

import java.util.logging.Logger;

public class S2C_MeInfoUpdate {

	private static Logger logger = Logger.getLogger(S2C_MeInfoUpdate.class.getName());
	
	public static final byte STATUS_FAILED = 0;
	public static final byte STATUS_SUCCESSED = 1;

	public int type;
	public int status;
	public String data;
	public String data1;

	public S2C_MeInfoUpdate(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_ME_INFO_UPDATE) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		// At least two blocks are required here, because type and status are both read
		// unconditionally.
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 2) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		type = PDUUtil.getInt(_pdu.getPduData()[0]);
		status = PDUUtil.getInt(_pdu.getPduData()[1]);
		if(status == STATUS_SUCCESSED) {
			if(_pdu.getPduData().length > 2)
				data = PDUUtil.getString(_pdu.getPduData()[2]);
			// data1 depends on both the PDU version and the request type; for example, version 26
			// or any other type leaves it null.
			if(_pdu.getPduVer()>=27 && type==C2S_MeInfoUpdate.TYPE_PHONE_PAY_LOGIN)
				data1 = PDUUtil.getString(_pdu.getPduData()[3]);
		}
	}
}
