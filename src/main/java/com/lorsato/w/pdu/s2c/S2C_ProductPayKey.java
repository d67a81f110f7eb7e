/*
 * Decodes the server's reply to a product payment key request. Block 0 is read as an int result
 * and block 1 as the key string.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductPayKey {

	public int result;
	public String key;
	public ArrayList<ProductCategoryModel> categorys;
	
	private static Logger logger = Logger.getLogger(S2C_ProductPayKey.class.getName());

	/**
	 * Block order is fixed: the result comes first and the key second. If the PDU type is wrong or
	 * the data is empty, it logs and returns with `result` 0 and `key` null.
	 */
	public S2C_ProductPayKey(PDU _pdu) {
		//check pduType
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_PAY_KEY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		//check pduData
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		int idx = 0;
		result = PDUUtil.getInt(_pdu.getPduData()[idx++]);
		key = PDUUtil.getString(_pdu.getPduData()[idx++]);
        
	}

}
