/*
 * Decodes a server-to-client reply that describes at most one meeting in full detail. The first
 * block is a count; when it is positive the constructor reads thirty further blocks in a fixed
 * order. From them it builds a MeetingModel, a MeetingMemberModel from a member JSON string, and a
 * list of MeetingContentModel from a second JSON string. Child meeting id, participant count and
 * title image size, which the MeetingModel constructor call does not take, are applied through
 * setters afterwards. A wrong PDU type or empty data is logged and leaves meetingModel and
 * meetingMemberModel null and meetingContents empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class S2C_MeetingSearchById {
	private static Logger logger = Logger.getLogger(S2C_MeetingSearchById.class.getName());
	
	/**
	 * Count from the first block; only its sign matters here, since any positive value decodes
	 * exactly one meeting.
	 */
	public int totalSize;
	public MeetingModel meetingModel;
	public MeetingMemberModel meetingMemberModel;
	/**
	 * Starts empty so callers see a list even when no meeting is decoded; a successful decode
	 * replaces it with the parsed list.
	 */
	public ArrayList<MeetingContentModel> meetingContents = new ArrayList<MeetingContentModel>(0);
	
	// ------------------------------------------------
	
	/**
	 * Constructor
	 * @param _pdu	the pdu object that contains the command data
	 */
	public S2C_MeetingSearchById(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_MEETING_SEARCH_BY_ID) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		// get the arguments from the command data
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// get the argument values
		this.totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);
		
		// Drops the count block so meeting fields index from zero in datas.
		PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 1];
		if (_pdu.getPduData().length > 1) {
			System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length - 1);
		}
		
		int idxMeetingId = 0;
		// Fields run in wire order from datas[0] (meeting id) through datas[29] (bonus), each idx
		// variable one past the previous; for example city is at 9, refund policy at 17 and child
		// meeting id at 28.
		if (this.totalSize > 0) {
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
			int idxParentMeetingId = idxCity + 1;
			String city = PDUUtil.getString(datas[idxCity]);
			int idxHostId = idxParentMeetingId + 1;
			long parentMeetingId = PDUUtil.getLong(datas[idxParentMeetingId]);
			int idxCountry = idxHostId + 1;
			long hostId = PDUUtil.getLong(datas[idxHostId]);
			int idxState = idxCountry + 1;
			String country = PDUUtil.getString(datas[idxCountry]);
			int idxAddress = idxState + 1;
			String state = PDUUtil.getString(datas[idxState]);
			int idxLongitude = idxAddress + 1;
			String address = PDUUtil.getString(datas[idxAddress]);
			int idxLatitude = idxLongitude + 1;
			String longitude = PDUUtil.getString(datas[idxLongitude]);
			int idxRefundPolicy = idxLatitude + 1;
			String latitude = PDUUtil.getString(datas[idxLatitude]);
			int idxFormFields = idxRefundPolicy + 1;
			String refundPolicy = PDUUtil.getString(datas[idxRefundPolicy]);
			int idxFormCN1 = idxFormFields + 1;
			int formFields = PDUUtil.getInt(datas[idxFormFields]);
			int idxFormCN2 = idxFormCN1 + 1;
			String formCN1 = PDUUtil.getString(datas[idxFormCN1]);
			int idxFormEnabled = idxFormCN2 + 1;
			String formCN2 = PDUUtil.getString(datas[idxFormCN2]);
			int idxMaxCompanions = idxFormEnabled + 1;
			// Only an integer value of exactly 1 enables the form; 0, 2 or any other value gives
			// false.
			boolean formEnabled = PDUUtil.getInt(datas[idxFormEnabled]) == 1 ? true : false;
			int idxTitleImageSize = idxMaxCompanions + 1;
			int maxCompanions = PDUUtil.getInt(datas[idxMaxCompanions]);
			int idxParticipantedCount = idxTitleImageSize + 1;
			String titleImageSize = PDUUtil.getString(datas[idxTitleImageSize]);
			int idxViewCount = idxParticipantedCount + 1;
			int participantedCount = PDUUtil.getInt(datas[idxParticipantedCount]);
			int idxMeetingMemberJson = idxViewCount + 1;
			int viewCount = PDUUtil.getInt(datas[idxViewCount]);
			int idxMeetingCountJson = idxMeetingMemberJson + 1;
			String meetingMemberJson = PDUUtil.getString(datas[idxMeetingMemberJson]);
			int idxChildMeetingId = idxMeetingCountJson + 1;
			String meetingCountJson = PDUUtil.getString(datas[idxMeetingCountJson]);
			int idxBonus = idxChildMeetingId + 1;
			long childMeetingId = PDUUtil.getLong(datas[idxChildMeetingId]);
			// The two JSON blocks at 26 and 27 are parsed before the bonus is read; the member
			// JSON becomes a single MeetingMemberModel and the second string becomes the content
			// list.
			meetingMemberModel = MeetingMemberModel.joson2bean(meetingMemberJson);
			meetingContents = MeetingContentModel.json2bean(meetingCountJson);
			idxMeetingId = idxBonus + 1;
			float bonus = PDUUtil.getFloat(datas[idxBonus]);
			
			// Times are passed as start, end, close here, while the wire order is close, start,
			// end.
			meetingModel = new MeetingModel(meetingId, parentMeetingId, hostId, timeStart, timeEnd, timeClose,
					country, state, city, address, longitude, latitude, title,
					null, titleImageVersion, refundPolicy, price, bonus,
					maxParticipants, maxCompanions, status, formEnabled, formFields,
					formCN1, formCN2, viewCount);
			// Set after construction because the constructor call above takes none of these three
			// values.
			meetingModel.setChildMeetingId(childMeetingId);
			meetingModel.setParticipantedCount(participantedCount);
			meetingModel.setTitleImageSize(titleImageSize);
		}
	}
}
