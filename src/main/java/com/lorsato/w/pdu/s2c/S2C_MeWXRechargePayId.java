/*
 * Decodes the recharge prepay PDU in the constructor into a ProductWXPayReqModel. A wrong type or
 * missing data logs an error and returns with payReqModel still null, so callers must check for
 * null before reading its status.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5110 whose eight blocks come in a fixed order: status, app id, partner id,
 * prepay id, nonce, timestamp, sign and receipt.
 */
public class S2C_MeWXRechargePayId {
	private static Logger logger = Logger.getLogger(S2C_MeWXRechargePayId.class.getName());

	public ProductWXPayReqModel payReqModel;

	public S2C_MeWXRechargePayId(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_RECHARGE_WX_PREPAY_ID) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		// Blocks are read by fixed position straight into the model constructor, whose parameters
		// run in the same order: status, app id, partner id, prepay id, nonce, timestamp, sign and
		// receipt.
		payReqModel = new ProductWXPayReqModel(PDUUtil.getInt(_pdu.getPduData()[0]), PDUUtil.getString(_pdu.getPduData()[1]),
				PDUUtil.getString(_pdu.getPduData()[2]), PDUUtil.getString(_pdu.getPduData()[3]),
				PDUUtil.getString(_pdu.getPduData()[4]), PDUUtil.getString(_pdu.getPduData()[5]),
				PDUUtil.getString(_pdu.getPduData()[6]), PDUUtil.getString(_pdu.getPduData()[7]));
	}
}
