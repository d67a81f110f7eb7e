/*
 * Decodes a server-to-client order query reply into one integer status, read from the first PDU
 * block and stored without checking it against the STATUS constants.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public class S2C_MeetingWXOrderQuery {
	private static Logger logger = Logger.getLogger(S2C_MeetingWXOrderQuery.class.getName());
	
	/**
	 * Named status codes 1 to 7 for comparing against the status field.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_REFUND = 2;
	public static final int STATUS_NOTPAY = 3;
	public static final int STATUS_CLOSED = 4;
	public static final int STATUS_REVOKED = 5;
	public static final int STATUS_USERPAYING = 6;
	public static final int STATUS_PAYERROR = 7;
	
	/**
	 * Stays 0, which matches none of the constants, when the type is wrong or the data is empty.
	 */
	public int status;
	
	// ------------------------------------------------
	
	/**
	 * Constructor
	 * @param _pdu	the pdu object that contains the command data
	 */
	public S2C_MeetingWXOrderQuery(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_WX_ORDER_QUERY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		// get the arguments from the command data
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// get the argument values
		this.status = PDUUtil.getInt(_pdu.getPduData()[0]);
	}
}
