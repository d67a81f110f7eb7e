/*
 * Decodes a server notification about a product event. Block 0 is an event code, compared against
 * the `TYPE_` constants below. Block 1 is an int result. Every remaining block is turned into a
 * string in `args`, whose meaning depends on the event code.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ProductNotify {
	
	/**
	 * Holds one of the `TYPE_` codes, taken from block 0.
	 */
	public byte type;
	/**
	 * Read from block 1 as an int.
	 */
	public int result;
	/**
	 * One entry per block after the first two. For example, a 5-block PDU gives 3 entries.
	 */
	public String[] args;
	
	/**
	 * These 44 event codes run consecutively from 0x01 to 0x2C, and each is matched against
	 * `type`.
	 */
	public static final byte TYPE_PRODUCT_ADD= 0x01;
	public static final byte TYPE_PRODUCT_DELETE= 0x02;
	public static final byte TYPE_PRODUCT_EDIT= 0x03;
	public static final byte TYPE_PRODUCT_MEMBER_ADD= 0x04;
	public static final byte TYPE_PRODUCT_MEMBER_DELETE= 0x05;
	public static final byte TYPE_PRODUCT_MEMBER_MODIFY= 0x06;
	public static final byte TYPE_PRODUCT_NEW_DEAL= 0x07;
	public static final byte TYPE_PRODUCT_MEMBER_LOGOUT= 0x08;
	public static final byte TYPE_PRODUCT_REVIEW= 0x09;
	public static final byte TYPE_PRODUCT_GIVE_UP= 0x0A;
	public static final byte TYPE_PRODUCT_NOT_EXISIT= 0x0B;
	public static final byte TYPE_PRODUCT_FREE_COMMENT= 0x0C;
	public static final byte TYPE_JOIN_COMMENT= 0x0D;
	public static final byte TYPE_LEAVE_COMMENT= 0x0E;
	public static final byte TYPE_DEAL_MEMBER_MODIFY= 0x0F;
	public static final byte TYPE_DEAL_APPLY_REFUND= 0x10;
	public static final byte TYPE_CANEL_ORDER= 0x11;
	public static final byte TYPE_APPLY_RELATE_GROUP= 0x12;
	public static final byte TYPE_DISCONNECT_GROUP= 0x13;
	public static final byte TYPE_CANCEL_APPLY_GROUP= 0x14;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_ADD= 0x15;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_REJECT= 0x16;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_APPROVE= 0x17;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_REPLY= 0x18;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_REVIEW= 0x19;
	public static final byte TYPE_PRODUCT_COMMENT_MSG_DELETE= 0x1A;
	public static final byte TYPE_APPLY_RELATE_GROUP_EXISIT= 0x1B;
	public static final byte TYPE_APPLY_RELATE_GROUP_NOT_EXISIT= 0x1C;
	public static final byte TYPE_APPLY_RELATE_GROUP_DISCONNECT= 0x1D;
	public static final byte TYPE_CLOSE_PRODUCT2SUCCESS= 0x1E;
	public static final byte TYPE_CLOSE_PRODUCT2FAILED= 0x1F;
	public static final byte TYPE_CHANGE_PRODUCT_MEMBER_ID= 0x20;
	public static final byte TYPE_CHANGE_PRODUCT_DEAL_MEMBER_ID= 0x21;
	public static final byte TYPE_CHANGE_PRODUCT_COMMENT_MEMBER_ID= 0x22;
	public static final byte TYPE_CHANGE_PRODUCT_VALID= 0x23;
	public static final byte TYPE_EDIT_REJECT_PRODUCT= 0x24;
	public static final byte TYPE_PRODUCT_IS_NOT_VALID= 0x25;
	public static final byte TYPE_PRODUCT_SOLD_OUT= 0x26;
	public static final byte TYPE_PRODUCT_QUANTITY_NOT_ENOUGH= 0x27;
	public static final byte TYPE_PRODUCT_CASH_NOT_ENOUGH= 0x28;
	public static final byte TYPE_PRODUCT_NEED_PAID_QUANTITY_ERROR= 0x29;
	public static final byte TYPE_PRODUCT_TIME_OUT= 0x2A;
	public static final byte TYPE_PRODUCT_DEAL_STATUS_NOT_OPEN= 0x2B;
	public static final byte TYPE_PRODUCT_CANCEL_DEAL= 0x2C;
	

	private static Logger logger = Logger.getLogger(S2C_ProductNotify.class.getName());

	/**
	 * On a PDU of the wrong type, or with null or empty data, it logs and returns, leaving `type`
	 * and `result` at 0 and `args` null.
	 */
	public S2C_ProductNotify(PDU _pdu) {
		//check pduType
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_NOTIFY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		//check pduData
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		int idx = 0;
		type = PDUUtil.getByte(_pdu.getPduData()[idx++]);
		result = PDUUtil.getInt(_pdu.getPduData()[idx++]);
		
		int len = _pdu.getPduData().length;
		// The array is sized to the blocks left after the two header reads. With exactly 2 blocks
		// it has length 0.
		PDUDataBlock[] datas = new PDUDataBlock[len - idx];
		// The copy is skipped when no argument blocks remain, and `datas` then stays an empty
		// array.
		if (len > idx) {
			System.arraycopy(_pdu.getPduData(), idx, datas, 0, len - idx);
		}
		args = PDUUtil.convert2Strings(datas);
	}

	
	
}
