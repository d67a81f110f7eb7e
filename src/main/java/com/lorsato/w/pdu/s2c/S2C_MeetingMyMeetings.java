/*
 * Decodes a server reply PDU that lists meetings into two lists kept in step. Each meeting record
 * becomes a MeetingModel in meetingModelList, and its embedded member JSON becomes a
 * MeetingMemberModel at the same position in meetingMemberModelList. The constructor does all the
 * work. On a wrong PDU type or empty data it logs and returns, leaving totalSize at 0 and both
 * lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * reply MEETING_MY_MEETINGS
 */
public class S2C_MeetingMyMeetings {

	private static Logger logger = Logger.getLogger(S2C_MeetingMyMeetings.class.getName());
	/**
	 * Record count read from the first data block; the loop reads exactly this many records,
	 * whatever number of blocks follows.
	 */
	public int totalSize;	

	public ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);	
	public ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);
	
	public S2C_MeetingMyMeetings(PDU _pdu) {
		
		if( _pdu.getPduType() != PDU.S2C_MEETING_MY_MEETINGS ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}			
		
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		int index = 0;	
		
		this.totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);
		// Strips the count block so data[0] is the first field of the first record; when only the
		// count is present, data is empty.
		PDUDataBlock[] data = new PDUDataBlock[_pdu.getPduData().length - 1];
		if(_pdu.getPduData().length > 1){
			System.arraycopy(_pdu.getPduData(), 1, data, 0, _pdu.getPduData().length - 1);
		}	
		if(totalSize > 0){
			 for(int i = 0;i < totalSize;i++){
				 
				// Each record spans 15 blocks in this fixed order, so with totalSize 2 the second
				// record starts at data[15].
				long meetingId = PDUUtil.getLong(data[index++]); 
				long expireTime = PDUUtil.getLong(data[index++]); 
				long beginTime = PDUUtil.getLong(data[index++]); 
				long endTime =PDUUtil.getLong(data[index++]); 
				String title = PDUUtil.getString(data[index++]); 
				int titleImageVersion = PDUUtil.getInt(data[index++]); 
				float budgetPrice = PDUUtil.getFloat(data[index++]); 
				int budgetNum = PDUUtil.getInt(data[index++]); 
				int status = PDUUtil.getInt(data[index++]); 
				String address = PDUUtil.getString(data[index++]); 
				int currentCompanionsNum = PDUUtil.getInt(data[index++]); 
				boolean isPublic = PDUUtil.getBoolean(data[index++]); 
				int viewNum = PDUUtil.getInt(data[index++]);
				// The constructor takes beginTime before expireTime, while the wire order reads
				// expireTime first.
				MeetingModel result = new MeetingModel(meetingId,beginTime,expireTime,endTime,title,budgetPrice,titleImageVersion,budgetNum,currentCompanionsNum, status,address,isPublic,viewNum);	
				// Block 14 of a record is a JSON string for the member entry; both lists grow once
				// per record, so index i in one matches index i in the other.
				meetingMemberModelList.add(MeetingMemberModel.joson2bean(PDUUtil.getString(data[index++])));
				result.setMaxCompanions(PDUUtil.getInt(data[index++]));
				meetingModelList.add(result);
			 }
		}		
	}
}
