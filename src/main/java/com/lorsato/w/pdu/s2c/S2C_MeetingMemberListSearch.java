/*
 * Turns a member list or member search PDU into three parallel lists. It checks the type and the
 * three header blocks, then reads `size` records of nine blocks each. Each record becomes an
 * `AccountModel` and a `MeetingMemberModel`, and its tickets bought is also copied into
 * `numBoughtList`. Index i in all three lists refers to the same member. On a wrong type or short
 * data it logs and returns, leaving the lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5506 listing meeting members, from either a full listing (type 1) or a
 * keyword search (type 2): type, meetingId and count in blocks 0 to 2, then nine blocks per
 * member: account id, name, signature, sex, avatar version, join time, tickets bought, relation
 * type and opposite relation type. The three lists are filled in step.
 */
public class S2C_MeetingMemberListSearch {
	private static Logger logger = Logger.getLogger(S2C_MeetingMemberListSearch.class.getName());

	public byte type;
	public long meetingId;
	public int size;
	public ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberList = new ArrayList<MeetingMemberModel>(0);
	/**
	 * Holds the same values as `numBought` on the entries of `meetingMemberList`, as a plain list
	 * in the same order.
	 */
	public ArrayList<Integer> numBoughtList = new ArrayList<Integer>(0);

	public S2C_MeetingMemberListSearch(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_MEMBER_LIST) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 3) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		// The decoder does not branch on `type`: the record layout is the same for type 1 and type
		// 2.
		type = PDUUtil.getByte(_pdu.getPduData()[0]);
		meetingId = PDUUtil.getLong(_pdu.getPduData()[1]);
		size = PDUUtil.getInt(_pdu.getPduData()[2]);
		PDUDataBlock[] data = _pdu.getPduData();
		// Record i starts at block 3 + 9i; for example, the second member begins at block 12.
		int index = 3;
		for (int i = 0; i < size; i++) {
			long accountId = PDUUtil.getLong(data[index++]);
			String name = PDUUtil.getString(data[index++]);
			String signature = PDUUtil.getString(data[index++]);
			int sex = PDUUtil.getInt(data[index++]);
			int avatarVersion = PDUUtil.getInt(data[index++]);
			long joinTime = PDUUtil.getLong(data[index++]);
			int numBought = PDUUtil.getInt(data[index++]);
			int relationType = PDUUtil.getInt(data[index++]);
			int oppositeRelationType = PDUUtil.getInt(data[index++]);

			AccountModel accountModel = new AccountModel();
			accountModel.setAccountId(accountId);
			accountModel.setName(name);
			accountModel.setSignature(signature);
			accountModel.setSex(sex);
			accountModel.setAvatarVersion(avatarVersion);
			accountModel.setRelationType(relationType);
			accountModel.setOppositeRelationType(oppositeRelationType);
			accountList.add(accountModel);

			// Only the meeting id, account id, join time and tickets bought are set here; the
			// member id, silent flag and active flag keep the model's defaults.
			MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
			meetingMemberModel.setMeetingId(meetingId);
			meetingMemberModel.setAccountId(accountId);
			meetingMemberModel.setJoinTime(joinTime);
			meetingMemberModel.setNumBought(numBought);
			meetingMemberList.add(meetingMemberModel);
			numBoughtList.add(numBought);
		}
	}
}
