/*
 * Turns a check-in roster PDU into `meetingId`, `size` and `memberList`. It checks the PDU type
 * and that there are at least two blocks, then reads each member through
 * `S2C_MeetingMemberSearch.readRosterMember`. That shared reader defines the six-block member
 * layout. On a wrong type or short data it logs and returns, leaving `meetingId` and `size` at 0
 * and the list empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5517, the check-in roster of a meeting: meetingId in block 0, the count in
 * block 1, then six blocks per member: account id, avatar version, tickets bought, name, attend
 * time and whether check-in is still needed (1/0).
 */
public class S2C_MeetingAllRegistMember {
	private static Logger logger = Logger.getLogger(S2C_MeetingAllRegistMember.class.getName());

	public long meetingId;
	public int size;
	public ArrayList<MeetingMemberModel> memberList = new ArrayList<MeetingMemberModel>(0);

	public S2C_MeetingAllRegistMember(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_ALL_REGIST_MEMBER) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 2) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		meetingId = PDUUtil.getLong(_pdu.getPduData()[0]);
		size = PDUUtil.getInt(_pdu.getPduData()[1]);
		PDUDataBlock[] data = _pdu.getPduData();
		// Member data starts after the two header blocks, so member i begins at block 2 + 6i; for
		// example, the third member starts at block 14.
		int index = 2;
		for (int i = 0; i < size; i++) {
			memberList.add(S2C_MeetingMemberSearch.readRosterMember(meetingId, data, index));
			// `readRosterMember` moves only its own copy of the index, so the loop must advance
			// the index itself by the block count.
			index += S2C_MeetingMemberSearch.ROSTER_MEMBER_BLOCKS;
		}
	}
}
