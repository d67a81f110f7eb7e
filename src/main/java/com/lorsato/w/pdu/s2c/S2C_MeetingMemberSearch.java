/*
 * Decodes a single member lookup and also owns the six-block roster member reader.
 * `S2C_MeetingAllRegistMember` calls that reader in a loop, so the roster member layout is defined
 * in one place. The member model is built only when the result is 1 and all six member blocks are
 * present.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5519, one member looked up for check-in: a result in block 0 (1 found),
 * meetingId in block 1 and, when found, the member's six roster blocks as in
 * S2C_MeetingAllRegistMember. Otherwise meetingMemberModel stays null.
 */
public class S2C_MeetingMemberSearch {
	private static Logger logger = Logger.getLogger(S2C_MeetingMemberSearch.class.getName());

	/**
	 * The roster loop advances its index by this number after each member, so it must match the
	 * number of reads in `readRosterMember`.
	 */
	static final int ROSTER_MEMBER_BLOCKS = 6;

	public int result;
	public long meetingId;
	public MeetingMemberModel meetingMemberModel;

	public S2C_MeetingMemberSearch(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_MEMBER_SEARCH) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 2) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		result = PDUUtil.getInt(_pdu.getPduData()[0]);
		meetingId = PDUUtil.getLong(_pdu.getPduData()[1]);
		// Requires at least 2 + 6 = 8 blocks. A "found" reply with fewer blocks leaves
		// `meetingMemberModel` null rather than reading past the end of the array.
		if (result == 1 && _pdu.getPduData().length >= 2 + ROSTER_MEMBER_BLOCKS) {
			meetingMemberModel = readRosterMember(meetingId, _pdu.getPduData(), 2);
		}
	}

	/**
	 * account id, avatar version, tickets bought, name, attend time, check-in needed (1/0)
	 */
	static MeetingMemberModel readRosterMember(long _meetingId, PDUDataBlock[] _data, int _index) {
		// The caller must ensure six blocks exist from `_index` on. `_index` is a parameter copy,
		// so the increments here are invisible to the caller.
		long accountId = PDUUtil.getLong(_data[_index++]);
		int avatarVersion = PDUUtil.getInt(_data[_index++]);
		int numBought = PDUUtil.getInt(_data[_index++]);
		String name = PDUUtil.getString(_data[_index++]);
		long timeAttend = PDUUtil.getLong(_data[_index++]);
		boolean needCheckIn = PDUUtil.getBoolean(_data[_index++]);
		return new MeetingMemberModel(_meetingId, accountId, avatarVersion, numBought, name, timeAttend, needCheckIn);
	}
}
