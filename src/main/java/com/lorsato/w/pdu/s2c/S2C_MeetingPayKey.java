/*
 * Decodes a pay-key reply: block 0 is an int result and block 1 a string key, both read in that
 * order into public fields.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MeetingPayKey {

	private static Logger logger = Logger.getLogger(S2C_MeetingPayKey.class.getName());

	public S2C_MeetingPayKey(PDU _pdu) {
		
		if( _pdu.getPduType() != PDU.S2C_MEETING_PAY_KEY ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		int i = 0;	
		
		this.result = PDUUtil.getInt(_pdu.getPduData()[i++]);	
		this.key = PDUUtil.getString(_pdu.getPduData()[i++]);	
		
	}
	
	/**
	 * The constructor does not set this, so after decoding it is null.
	 */
	public ArrayList<ProductCategoryModel> categorys;
	public String key;
	/**
	 * Stays 0 if the type or data check fails.
	 */
	public int result;	
}
