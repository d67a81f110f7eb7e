/*
 * Decodes a server-to-client meeting search reply into parallel lists of meeting models and member
 * models. The constructor checks the PDU type and reads a three-block header: search type, meeting
 * count and time type. It then walks the remaining blocks in fixed groups of fifteen per meeting.
 * For each group it builds a MeetingModel and a MeetingMemberModel parsed from a JSON string,
 * appending both so that index i of each list refers to the same meeting. On a wrong type or empty
 * data it logs and returns, leaving the fields at their defaults.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class S2C_MeetingSearch {
	private static Logger logger = Logger.getLogger(S2C_MeetingSearch.class.getName());
	
	/**
	 * Named search type values; the constructor stores the type byte as received without comparing
	 * it to these.
	 */
	public final static byte TYPE_BY_TIME = 0x01;
	public final static byte TYPE_BY_KEY = 0x02;
	
	public byte type;
	public int totalSize;
	public byte timeType;
	/**
	 * Kept parallel with meetingMemberModelList: both start empty and gain one entry per decoded
	 * meeting, in wire order.
	 */
	public ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModelList =
			new ArrayList<MeetingMemberModel>(0);
	
	// ------------------------------------------------
	
	/**
	 * Constructor
	 * @param _pdu	the pdu object that contains the command data
	 */
	public S2C_MeetingSearch(PDU _pdu) {
		// A mismatched type returns early, so the lists stay empty and the numeric fields stay
		// zero.
		if (_pdu.getPduType() != PDU.S2C_MEETING_SEARCH) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		// get the arguments from the command data
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// get the argument values
		this.type = PDUUtil.getByte(_pdu.getPduData()[0]);
		this.totalSize = PDUUtil.getInt(_pdu.getPduData()[1]);
		this.timeType = PDUUtil.getByte(_pdu.getPduData()[2]);
		
		// Copies the blocks after the three header blocks so meeting fields are addressed from
		// zero within datas.
		PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 3];
		if (_pdu.getPduData().length > 3) {
			System.arraycopy(_pdu.getPduData(), 3, datas, 0, _pdu.getPduData().length - 3);
		}
		
		int idxMeetingId = 0;
		if (this.totalSize > 0) {
			// Each pass consumes fifteen blocks, from meeting id to bonus, and idxMeetingId ends
			// the pass at idxBonus + 1, so meeting i starts at datas[15 * i]; for example the
			// third meeting starts at datas[30], which is PDU block 33.
			for (int i=0; i<this.totalSize; i++) {
				int idxTimeClose = idxMeetingId + 1;
				long meetingId = PDUUtil.getLong(datas[idxMeetingId]);
				int idxTimeStart = idxTimeClose + 1;
				long timeClose = PDUUtil.getLong(datas[idxTimeClose]);
				int idxTimeEnd = idxTimeStart + 1;
				long timeStart = PDUUtil.getLong(datas[idxTimeStart]);
				int idxTitle = idxTimeEnd + 1;
				long timeEnd = PDUUtil.getLong(datas[idxTimeEnd]);
				int idxTitleImageVersion = idxTitle + 1;
				String title = PDUUtil.getString(datas[idxTitle]);
				int idxPrice = idxTitleImageVersion + 1;
				int titleImageVersion = PDUUtil.getInt(datas[idxTitleImageVersion]);
				int idxMaxParticipants = idxPrice + 1;
				float price = PDUUtil.getFloat(datas[idxPrice]);
				int idxStatus = idxMaxParticipants + 1;
				int maxParticipants = PDUUtil.getInt(datas[idxMaxParticipants]);
				int idxCity = idxStatus + 1;
				int status = PDUUtil.getInt(datas[idxStatus]);
				int idxParticipantedCount = idxCity + 1;
				String city = PDUUtil.getString(datas[idxCity]);
				int idxPublic = idxParticipantedCount + 1;
				int participantedCount = PDUUtil.getInt(datas[idxParticipantedCount]);
				int idxViewCount = idxPublic + 1;
				boolean bPublic = PDUUtil.getBoolean(datas[idxPublic]);
				int idxMemberJson = idxViewCount + 1;
				int viewCount = PDUUtil.getInt(datas[idxViewCount]);
				int idxBonus = idxMemberJson + 1;
				String meetingMemberJson = PDUUtil.getString(datas[idxMemberJson]);
				idxMeetingId = idxBonus + 1;
				float bonus = PDUUtil.getFloat(datas[idxBonus]);
				
				// Timestamps arrive as close, start, end but the constructor takes them as start,
				// close, end; bonus has no constructor argument and is set afterwards.
				MeetingModel mm = new MeetingModel(meetingId, timeStart, timeClose, timeEnd,
						title, price, titleImageVersion, maxParticipants,
						participantedCount, status, city, bPublic, viewCount);
				mm.setBonus(bonus);
				
				this.meetingModelList.add(mm);
				this.meetingMemberModelList.add(MeetingMemberModel.joson2bean(meetingMemberJson));
			}
		}
	}
}
