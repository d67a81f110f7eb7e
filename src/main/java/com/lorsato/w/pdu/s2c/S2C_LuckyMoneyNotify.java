/*
 * Decodes a server PDU of type S2C_LUCKY_MONEY_NOTIFY into a type byte, a status byte and an
 * optional string array. Block 0 gives type and block 1 gives status. Any blocks after those two
 * are copied out and converted together through PDUUtil.convert2Strings. A failed type or data
 * check is logged and returns early. Exceptions while decoding are printed and do not propagate.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_LuckyMoneyNotify {
	private static Logger logger = Logger.getLogger(S2C_LuckyMoneyNotify.class.getName());
	
	/**
	 * Byte codes numbered 1 to 8; the constructor stores the received type byte without comparing
	 * it to them.
	 */
	public static final byte TYPE_LUCKY_MONEY_TAKE_SUC = 1;
	public static final byte TYPE_LUCKY_MONEY_ALREADY_TAKEN = 2;
	public static final byte TYPE_LUCKY_MONEY_EXPIRED = 3;
	public static final byte TYPE_LUCKY_MONEY_ALL_TAKEN = 4;
	public static final byte TYPE_LUCKY_MONEY_SEND_SUC = 5;

	public static final byte TYPE_TAKE_YOUR_LUCKY_MONEY_SUC = 6;
	public static final byte TYPE_LUCKY_MONEY_EXPIRED_REFUND = 7;
	public static final byte TYPE_LUCKY_MONEY_PAY_PASS_NO_MATCH = 8;


	public byte type;
	public byte status;
	public String[] data;

	public S2C_LuckyMoneyNotify(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_LUCKY_MONEY_NOTIFY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getByte(_pdu.getPduData()[0]);
			status = PDUUtil.getByte(_pdu.getPduData()[1]);
			
			int dataLength = _pdu.getPduData().length;
			// With only type and status present, data stays null; with five blocks, data gets
			// three strings.
			if(dataLength > 2) {
				PDUDataBlock[] dataPdu = new PDUDataBlock[dataLength-2];
				System.arraycopy(_pdu.getPduData(), 2, dataPdu, 0, dataPdu.length);
				data = PDUUtil.convert2Strings(dataPdu);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
