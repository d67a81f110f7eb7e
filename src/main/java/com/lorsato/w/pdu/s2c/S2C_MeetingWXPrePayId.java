/*
 * Decodes a server-to-client prepay reply of eight fixed-position blocks, an integer status
 * followed by seven strings, into one ProductWXPayReqModel whose constructor takes them in the
 * same order.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public class S2C_MeetingWXPrePayId {
	private static Logger logger = Logger.getLogger(S2C_MeetingWXPrePayId.class.getName());
	
	/**
	 * Null unless the PDU type matches and at least eight blocks are present.
	 */
	public ProductWXPayReqModel payReqModel;
	
	// ------------------------------------------------
	
	/**
	 * Constructor
	 * @param _pdu	the pdu object that contains the command data
	 */
	public S2C_MeetingWXPrePayId(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_WX_PREPAY_ID) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		// get the arguments from the command data
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 8) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// get the argument values
		int status = PDUUtil.getInt(_pdu.getPduData()[0]);
		String appId = PDUUtil.getString(_pdu.getPduData()[1]);
		String partnerId = PDUUtil.getString(_pdu.getPduData()[2]);
		String prepayId = PDUUtil.getString(_pdu.getPduData()[3]);
		String noncestr = PDUUtil.getString(_pdu.getPduData()[4]);
		String timestamp = PDUUtil.getString(_pdu.getPduData()[5]);
		String sign = PDUUtil.getString(_pdu.getPduData()[6]);
		String receipt = PDUUtil.getString(_pdu.getPduData()[7]);
		
		this.payReqModel = new ProductWXPayReqModel(status, appId, partnerId, prepayId,
				noncestr, timestamp, sign, receipt);
	}
}
