/*
 * Decodes a recharge order reply into an integer result from the first block and an order info
 * string from the second. A wrong type or empty data is logged and leaves result at 0 and
 * orderInfo null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_RechargeAliPayOrderInfo {
	private static Logger logger = Logger.getLogger(S2C_MeetingAliPayOrderInfo.class.getName());

	public int result;
	public String orderInfo;
	
	public S2C_RechargeAliPayOrderInfo(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_RECHARGE_ALIPAY_INFO) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		result = PDUUtil.getInt(_pdu.getPduData()[0]);
		orderInfo = PDUUtil.getString(_pdu.getPduData()[1]);
	}

}
