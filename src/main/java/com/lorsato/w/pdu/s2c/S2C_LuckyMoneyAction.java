/*
 * Decodes a server PDU of type S2C_LUCKY_MONEY_ACTION: block 0 gives an int action type, and for
 * the result type every remaining block is read as a string into pduDataStrs. A failed type or
 * data check is logged and leaves type 0 and pduDataStrs null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_LuckyMoneyAction {
	private static Logger logger = Logger.getLogger(S2C_LuckyMoneyAction.class.getName());
	
	public static final byte TYPE_ACTION_LUCKY_MONEY_RESULT = 1;
	
	public int type;
	public String[] pduDataStrs;

	public S2C_LuckyMoneyAction(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_LUCKY_MONEY_ACTION) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getInt(_pdu.getPduData()[0]);
			// Number of blocks after the type block; for example, four blocks yield three strings.
			int count = _pdu.getPduData().length - 1;
			
			// Only TYPE_ACTION_LUCKY_MONEY_RESULT fills pduDataStrs, and any other type leaves it
			// null.
			switch(type){
				case TYPE_ACTION_LUCKY_MONEY_RESULT:{
					
					pduDataStrs = new String[count];
					for(int i = 0; i < count; i ++) {
						pduDataStrs[i] = PDUUtil.getString(_pdu.getPduData()[i+1]);
					}
					break;
				}
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
