/*
 * Decodes a payment order query reply whose first data block is an integer status code, to be
 * compared with the STATUS constants below. A wrong type or empty data is logged and leaves status
 * at 0, which matches none of the constants.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductWXOrderQuery {
	private static Logger logger = Logger.getLogger(S2C_ProductWXOrderQuery.class.getName());

	/**
	 * The codes cover 1 to 7 but are not declared in numeric order.
	 */
	public static final int STATUS_NOTPAY = 3;	//未支付
	public static final int STATUS_CLOSED = 4;	//已关闭
	public static final int STATUS_SUCCESS = 1;	//支付成功
	public static final int STATUS_REFUND = 2;	//转入退款
	public static final int STATUS_REVOKED = 5;	//已撤销
	public static final int STATUS_USERPAYING = 6;	//用户支付中
	public static final int STATUS_PAYERROR = 7;	//支付失败
	
	public int status;
	
	public S2C_ProductWXOrderQuery(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_WX_ORDER_QUERY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		status = PDUUtil.getInt(_pdu.getPduData()[0]);
	}
}
