/*
 * Decodes a server-to-client reply carrying one meeting's full details with no count or header
 * block, so fields are read straight from PDU block 0 onward. It builds a MeetingModel from
 * twenty-six scalar blocks plus the bonus. It also builds a MeetingMemberModel from a member JSON
 * string and a MeetingContentModel list from a second JSON string, then sets participant count and
 * title image size through setters. A wrong type or empty data is logged, a single block just
 * returns, and in each case every field stays null, including meetingContents.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class S2C_MeetingSearchInSubmit {
	private static Logger logger = Logger.getLogger(S2C_MeetingSearchInSubmit.class.getName());
	
	public MeetingModel meetingModel;
	public MeetingMemberModel meetingMemberModel;
	/**
	 * Unlike the by-id reply this list is not initialised, so it is null unless a meeting is
	 * decoded.
	 */
	public ArrayList<MeetingContentModel> meetingContents;
	
	// ------------------------------------------------
	
	/**
	 * Constructor
	 * @param _pdu	the pdu object that contains the command data
	 */
	public S2C_MeetingSearchInSubmit(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_SEARCH_IN_SUBMIT) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		// get the arguments from the command data
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// a single block carries no meeting
		int len = _pdu.getPduData().length;
		if (len <= 1) {
			return;
		}
		
		// get the argument values
		int idxMeetingId = 0;
		// Layout is fixed: block 0 is the meeting id, 1 to 3 the close, start and end times, 4 the
		// title, and so on through 25 the view count, then 26 member JSON, 27 content JSON and 28
		// bonus, so a full reply has 29 blocks.
		long meetingId = PDUUtil.getLong(_pdu.getPduData()[idxMeetingId]);
		int idxTimeClose = idxMeetingId + 1;
		long timeClose = PDUUtil.getLong(_pdu.getPduData()[idxTimeClose]);
		int idxTimeStart = idxTimeClose + 1;
		long timeStart = PDUUtil.getLong(_pdu.getPduData()[idxTimeStart]);
		int idxTimeEnd = idxTimeStart + 1;
		long timeEnd = PDUUtil.getLong(_pdu.getPduData()[idxTimeEnd]);
		int idxTitle = idxTimeEnd + 1;
		String title = PDUUtil.getString(_pdu.getPduData()[idxTitle]);
		int idxTitleImageVersion = idxTitle + 1;
		int titleImageVersion = PDUUtil.getInt(_pdu.getPduData()[idxTitleImageVersion]);
		int idxPrice = idxTitleImageVersion + 1;
		float price = PDUUtil.getFloat(_pdu.getPduData()[idxPrice]);
		int idxMaxParticipants = idxPrice + 1;
		int maxParticipants = PDUUtil.getInt(_pdu.getPduData()[idxMaxParticipants]);
		int idxStatus = idxMaxParticipants + 1;
		int status = PDUUtil.getInt(_pdu.getPduData()[idxStatus]);
		int idxCity = idxStatus + 1;
		String city = PDUUtil.getString(_pdu.getPduData()[idxCity]);
		int idxParentMeetingId = idxCity + 1;
		long parentMeetingId = PDUUtil.getLong(_pdu.getPduData()[idxParentMeetingId]);
		int idxHostId = idxParentMeetingId + 1;
		long hostId = PDUUtil.getLong(_pdu.getPduData()[idxHostId]);
		int idxCountry = idxHostId + 1;
		String country = PDUUtil.getString(_pdu.getPduData()[idxCountry]);
		int idxState = idxCountry + 1;
		String state = PDUUtil.getString(_pdu.getPduData()[idxState]);
		int idxAddress = idxState + 1;
		String address = PDUUtil.getString(_pdu.getPduData()[idxAddress]);
		int idxLongitude = idxAddress + 1;
		String longitude = PDUUtil.getString(_pdu.getPduData()[idxLongitude]);
		int idxLatitude = idxLongitude + 1;
		String latitude = PDUUtil.getString(_pdu.getPduData()[idxLatitude]);
		int idxRefundPolicy = idxLatitude + 1;
		String refundPolicy = PDUUtil.getString(_pdu.getPduData()[idxRefundPolicy]);
		int idxFormFields = idxRefundPolicy + 1;
		int formFields = PDUUtil.getInt(_pdu.getPduData()[idxFormFields]);
		int idxFormCN1 = idxFormFields + 1;
		String formCN1 = PDUUtil.getString(_pdu.getPduData()[idxFormCN1]);
		int idxFormCN2 = idxFormCN1 + 1;
		String formCN2 = PDUUtil.getString(_pdu.getPduData()[idxFormCN2]);
		int idxFormEnabled = idxFormCN2 + 1;
		// Only an integer exactly 1 yields true.
		boolean formEnabled = PDUUtil.getInt(_pdu.getPduData()[idxFormEnabled]) == 1 ? true : false;
		int idxMaxCompanions = idxFormEnabled + 1;
		int maxCompanions = PDUUtil.getInt(_pdu.getPduData()[idxMaxCompanions]);
		int idxTitleImageSize = idxMaxCompanions + 1;
		String titleImageSize = PDUUtil.getString(_pdu.getPduData()[idxTitleImageSize]);
		int idxParticipantedCount = idxTitleImageSize + 1;
		int participantedCount = PDUUtil.getInt(_pdu.getPduData()[idxParticipantedCount]);
		int idxViewCount = idxParticipantedCount + 1;
		int viewCount = PDUUtil.getInt(_pdu.getPduData()[idxViewCount]);
		int idxMeetingMemberJson = idxViewCount + 1;
		// Parsed as soon as it is read; the JSON string itself is not kept.
		meetingMemberModel = MeetingMemberModel.joson2bean(PDUUtil.getString(_pdu.getPduData()[idxMeetingMemberJson]));
		int idxMeetingCountJson = idxMeetingMemberJson + 1;
		meetingContents = MeetingContentModel.json2bean(PDUUtil.getString(_pdu.getPduData()[idxMeetingCountJson]));
		int idxBonus = idxMeetingCountJson + 1;
		float bonus = PDUUtil.getFloat(_pdu.getPduData()[idxBonus]);
		
		// Times are handed to the constructor as start, end, close rather than their wire order of
		// close, start, end; the null argument is fed by no block of this reply.
		this.meetingModel = new MeetingModel(meetingId, parentMeetingId, hostId, timeStart, timeEnd, timeClose, country,
				state, city, address, longitude, latitude, title, null, titleImageVersion,
				refundPolicy, price, bonus, maxParticipants, maxCompanions, status, formEnabled, formFields,
				formCN1, formCN2, viewCount);
		// Participant count and title image size go through setters because the constructor call
		// takes neither; this reply carries no child meeting id.
		this.meetingModel.setParticipantedCount(participantedCount);
		this.meetingModel.setTitleImageSize(titleImageSize);
	}
}
