/*
 * Decodes a referrals reply into the caller's own member entry, an optional parent entry and a
 * list of child entries. The layout is positional. Block 0 is the meeting id, and blocks 1 to 3
 * hold the caller's id, avatar version and name. Blocks 4 to 11 add the caller's counts and the
 * parent, and child records start at block 12. Only mySelfMember gets the meeting id set.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * reply MEETING_MY_REFERRALS
 */
public class S2C_MeetingMyReferrals {

	public S2C_MeetingMyReferrals(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_MY_REFERRALS) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		meetingId = PDUUtil.getLong(_pdu.getPduData()[0]);

		int i = 1;
		long id = PDUUtil.getLong(_pdu.getPduData()[i++]);
		int avartarVersion = PDUUtil.getInt(_pdu.getPduData()[i++]);
		String name = PDUUtil.getString(_pdu.getPduData()[i++]);
		mySelfMember = new MeetingMemberModel();
		mySelfMember.setMeetingId(meetingId);
		mySelfMember.setAccountId(id);
		mySelfMember.setAvatarVersion(avartarVersion);
		mySelfMember.setName(name);
		// More than 4 blocks means the extended form: three counts for the caller, then the
		// parent's id, avatar version, name and two relation types, which ends at block 11.
		if (_pdu.getPduData().length > 4) {
			int numBought = PDUUtil.getInt(_pdu.getPduData()[i++]);
			int sumViews = PDUUtil.getInt(_pdu.getPduData()[i++]);
			int sumBuys = PDUUtil.getInt(_pdu.getPduData()[i++]);
			mySelfMember.setNumBought(numBought);
			mySelfMember.setSumViews(sumViews);
			mySelfMember.setSumBuys(sumBuys);
			long parentId = PDUUtil.getLong(_pdu.getPduData()[i++]);
			avartarVersion = PDUUtil.getInt(_pdu.getPduData()[i++]);
			name = PDUUtil.getString(_pdu.getPduData()[i++]);
			int relationType = PDUUtil.getInt(_pdu.getPduData()[i++]);
			int oppositeRelationType = PDUUtil.getInt(_pdu.getPduData()[i++]);
			parentMember = new MeetingMemberModel();
			parentMember.setAccountId(parentId);
			parentMember.setAvatarVersion(avartarVersion);
			parentMember.setName(name);
			parentMember.setRelationType(relationType);
			parentMember.setOppositeRelationType(oppositeRelationType);

			// Children exist only past block 11; blocks from 12 on are copied so that j counts
			// within the child region alone.
			if (_pdu.getPduData().length > 12) {
				PDUDataBlock[] data = new PDUDataBlock[_pdu.getPduData().length - 12];
				System.arraycopy(_pdu.getPduData(), 12, data, 0, _pdu.getPduData().length - 12);
				MeetingMemberModel temp = null;
				// each child takes 8 blocks, advanced by the reads below
				for (int j = 0; j < data.length; ) {
					// With 28 blocks in the PDU, data holds 16, and the loop builds two children.
					temp = new MeetingMemberModel();
					id = PDUUtil.getLong(data[j++]);
					avartarVersion = PDUUtil.getInt(data[j++]);
					name = PDUUtil.getString(data[j++]);
					relationType = PDUUtil.getInt(data[j++]);
					oppositeRelationType = PDUUtil.getInt(data[j++]);
					numBought = PDUUtil.getInt(data[j++]);
					sumViews = PDUUtil.getInt(data[j++]);
					sumBuys = PDUUtil.getInt(data[j++]);
					temp.setAccountId(id);
					temp.setAvatarVersion(avartarVersion);
					temp.setName(name);
					temp.setRelationType(relationType);
					temp.setOppositeRelationType(oppositeRelationType);
					temp.setNumBought(numBought);
					temp.setSumViews(sumViews);
					temp.setSumBuys(sumBuys);
					// Children are kept in wire order.
					childMembers.add(temp);
				}
			}
		}
	}

	private static Logger logger = Logger.getLogger(S2C_MeetingMyReferrals.class.getName());

	/**
	 * Stays empty unless more than 12 blocks arrive.
	 */
	public ArrayList<MeetingMemberModel> childMembers = new ArrayList<MeetingMemberModel>(0);
	/**
	 * Null if the type or data check fails, because the constructor returns before creating it.
	 */
	public MeetingMemberModel mySelfMember;
	/**
	 * Null unless the reply has more than 4 blocks.
	 */
	public MeetingMemberModel parentMember;
	public long meetingId;
}
