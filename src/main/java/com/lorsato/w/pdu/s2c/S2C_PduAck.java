/*
 * Decodes an acknowledgement whose single data block is the acknowledged PDU id, stored in pduID.
 * A wrong type or any other block count only logs a message and leaves pduID at 0.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Acknowledge
 *
 */
public class S2C_PduAck
{
	private static Logger logger = Logger.getLogger(S2C_PduAck.class.getName());
	
	public int pduID;
	
	
	/**
	 * Constructor
	 */
	public S2C_PduAck(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_PDU_ACK)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length != 1)
			logger.severe("no arguments or wrong number of arguments");
		else
			pduID = PDUUtil.getInt(_pdu.getPduData()[0]);
	}
}
