package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;

import java.util.logging.Logger;

/**
 * This class represents the PDU_AnotherLogin service.
 */
public class S2C_AnotherLogin {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_AnotherLogin.class.getName());
	
	/**
	 * Message: PDU_AnotherLogin
	 *
	 * Command type: 5000		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * no arguments
 */
	
	public S2C_AnotherLogin(PDU _pdu) {
		
		// This message carries no payload, so checking the type is all the constructor does.
		if(_pdu.getPduType() != PDU.S2C_ANOTHER_LOGIN){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
	}
	
	
}
