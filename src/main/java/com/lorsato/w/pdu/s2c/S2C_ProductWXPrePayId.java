/*
 * Decodes a prepay reply into a single ProductWXPayReqModel built from eight blocks, an integer
 * status followed by seven strings, read by fixed position. On a wrong type or empty data the
 * constructor logs and returns with payReqModel still null, so callers must check it before use.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductWXPrePayId {
	private static Logger logger = Logger.getLogger(S2C_ProductWXPrePayId.class.getName());

	public ProductWXPayReqModel payReqModel;
	
	public S2C_ProductWXPrePayId(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_WX_PREPAY_ID) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// The block order is status, app id, partner id, prepay id, nonce string, timestamp, sign
		// and receipt, and the model constructor takes them in that same order.
		int status = PDUUtil.getInt(_pdu.getPduData()[0]);
		String appId = PDUUtil.getString(_pdu.getPduData()[1]);
		String partnerId = PDUUtil.getString(_pdu.getPduData()[2]);
		String prepayId = PDUUtil.getString(_pdu.getPduData()[3]);
		String noncestr = PDUUtil.getString(_pdu.getPduData()[4]);
		String timestamp = PDUUtil.getString(_pdu.getPduData()[5]);
		String sign = PDUUtil.getString(_pdu.getPduData()[6]);
		String receipt = PDUUtil.getString(_pdu.getPduData()[7]);
		
		payReqModel = new ProductWXPayReqModel(status, appId, partnerId, prepayId, noncestr, timestamp, sign, receipt);
	}

}
