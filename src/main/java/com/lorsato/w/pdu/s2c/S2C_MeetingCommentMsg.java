/*
 * Turns a comment PDU into three parallel lists. The constructor checks the type and that there
 * are at least five blocks, then reads the header with one running index. For each record it
 * builds a comment model, an account model and a meeting member model, appending one to each list.
 * Entry i of all three lists therefore describes the same comment. On a wrong type or short data
 * it logs and returns, leaving all lists empty and the fields at their defaults.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5505: a five-block header (type, meetingId, hostId, meeting title, count)
 * followed by count comment records of twelve blocks each: name, avatar version, meeting member
 * id, silent (1/0), tickets bought, comment id, account id, time, text, image id, relation type
 * and opposite relation type. Each record is split into comment, account and meeting member
 * models, index-aligned.
 */
public class S2C_MeetingCommentMsg {
	private static Logger logger = Logger.getLogger(S2C_MeetingCommentMsg.class.getName());

	/**
	 * Only TYPE_NEW comments arrive unread (0 is a sync, 2 history).
	 */
	public static final byte TYPE_NEW = 1;

	/**
	 * The header type applies to every record in the message and is compared with `TYPE_NEW` when
	 * each comment model is built.
	 */
	public byte type;
	public long meetingId;
	public long hostId;
	public String title;
	public int size;

	public ArrayList<MeetingCommentModel> commentModels = new ArrayList<MeetingCommentModel>(0);
	public ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModels = new ArrayList<MeetingMemberModel>(0);

	public S2C_MeetingCommentMsg(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_COMMENT_MSG) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 5) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		PDUDataBlock[] data = _pdu.getPduData();
		// `index` is advanced after every read, so the order of the statements below is the wire
		// order; reordering them would shift every later field.
		int index = 0;
		type = PDUUtil.getByte(data[index++]);
		meetingId = PDUUtil.getLong(data[index++]);
		hostId = PDUUtil.getLong(data[index++]);
		title = PDUUtil.getString(data[index++]);
		// `size` drives the loop below; record i starts at block 5 + 12i, so the second record
		// begins at block 17.
		size = PDUUtil.getInt(data[index++]);

		for (int i = 0; i < size; i++) {
			String name = PDUUtil.getString(data[index++]);
			int avatarVersion = PDUUtil.getInt(data[index++]);
			long meetingMemberId = PDUUtil.getLong(data[index++]);
			boolean bSilent = PDUUtil.getBoolean(data[index++]);
			int numBought = PDUUtil.getInt(data[index++]);
			long commentId = PDUUtil.getLong(data[index++]);
			long accountId = PDUUtil.getLong(data[index++]);
			long time = PDUUtil.getLong(data[index++]);
			String textContent = PDUUtil.getString(data[index++]);
			String imageId = PDUUtil.getString(data[index++]);
			int relationType = PDUUtil.getInt(data[index++]);
			int oppositeRelationType = PDUUtil.getInt(data[index++]);

			// An empty image id is passed on as "0". The last argument is 0 only for `TYPE_NEW`
			// and 1 for every other type, and the seventh argument is always null.
			MeetingCommentModel commentModel = new MeetingCommentModel(commentId, meetingId, accountId, time,
					textContent, "".equals(imageId) ? "0" : imageId, null, type == TYPE_NEW ? 0 : 1);
			// Records carry no title of their own, so each comment gets the title from the header.
			commentModel.setTitle(title);
			commentModels.add(commentModel);

			// Only the account fields present in the record are set; everything else keeps the
			// model's default.
			AccountModel accountModel = new AccountModel();
			accountModel.setAccountId(accountId);
			accountModel.setName(name);
			accountModel.setAvatarVersion(avatarVersion);
			accountModel.setRelationType(relationType);
			accountModel.setOppositeRelationType(oppositeRelationType);
			accountModels.add(accountModel);

			// Every commenter is recorded as an active meeting member.
			MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
			// The meeting id comes from the header, while the member id, silent flag and tickets
			// bought come from this record.
			meetingMemberModel.setMeetingMemberId(meetingMemberId);
			meetingMemberModel.setMeetingId(meetingId);
			meetingMemberModel.setAccountId(accountId);
			meetingMemberModel.setSilent(bSilent);
			meetingMemberModel.setActive(true);
			meetingMemberModel.setNumBought(numBought);
			meetingMemberModels.add(meetingMemberModel);
		}
	}
}
