/*
 * Reads a meeting comment system notice into four fields, in the fixed order type, meetingId,
 * hostId, title. It first checks the PDU type and that data is present. On a mismatch or missing
 * data it logs and leaves the fields at 0 and null.
 */
package com.lorsato.w.pdu.s2c;


import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5503, a system notice for a meeting's comments: type (1 cancelled, free;
 * 2 cancelled, refunded; 3 meeting modified), meetingId, hostId, title.
 */
public class S2C_MeetingCommentSystemMsg {
	private static Logger logger = Logger.getLogger(S2C_MeetingCommentSystemMsg.class.getName());

	public byte type;
	public long meetingId;
	public long hostId;
	public String title;

	public S2C_MeetingCommentSystemMsg(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_COMMENT_SYSTEM_MSG) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		// `offset` is incremented after each read, so the statement order below is the block
		// order.
		int offset = 0;
		type = PDUUtil.getByte(_pdu.getPduData()[offset++]);
		meetingId = PDUUtil.getLong(_pdu.getPduData()[offset++]);
		hostId = PDUUtil.getLong(_pdu.getPduData()[offset++]);
		title = PDUUtil.getString(_pdu.getPduData()[offset++]);
	}
}
