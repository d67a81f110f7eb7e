/*
 * Decodes a list of bindings between meetings and chat groups into MeetingGroupModel entries. A
 * type byte and a count come first, then 11 blocks per entry. Each entry's isHandle flag is
 * computed here. For entries whose account matches the logged-in one, it comes from the stored
 * MeetingGroupDao record when one exists, and otherwise from the binding status. Entries owned by
 * other accounts get 1.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.pdu.c2s.C2S_MeetingRelatedGroupAction;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * reply Meeting_RELATED_GROUP_LIST
 */
public class S2C_MeetingRelatedGroupList {

	private static Logger logger = Logger.getLogger(S2C_MeetingRelatedGroupList.class.getName());
	public byte type;
	public int size;	
	public ArrayList<MeetingGroupModel> meetingGroupList = new ArrayList<MeetingGroupModel>(0);	
	
	public S2C_MeetingRelatedGroupList(PDU _pdu) {
		
		if( _pdu.getPduType() != PDU.S2C_MEETING_RELATED_CHAT_GROUPS ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		int index = 0;	
		
		this.type = PDUUtil.getByte(_pdu.getPduData()[index++]);
		this.size = PDUUtil.getInt(_pdu.getPduData()[index++]);
		// A count of 0 or less skips decoding and leaves meetingGroupList empty.
		if(size > 0){
			PDUDataBlock[] data = new PDUDataBlock[_pdu.getPduData().length - 2];
			if(_pdu.getPduData().length > 1){
				System.arraycopy(_pdu.getPduData(), 2, data, 0, _pdu.getPduData().length - 2);
			}	
			// Seeded with 1 only for the CHAT_GROUP_LIST type, and not reset per entry. An owned
			// entry with no stored record and a status that is neither ON nor WAITING keeps
			// whatever value the previous entry left, or this seed.
			int isHandle = 0;
			if(this.type == C2S_MeetingRelatedGroupAction.CHAT_GROUP_LIST){
				isHandle = 1;
			}
			// Reset so index counts within data, whose element 0 is the first entry's id.
			index = 0;
			for(int i = 0;i < size;i++){
				long id =  PDUUtil.getLong(data[index++]);			
				long meetingId = PDUUtil.getLong(data[index++]);
				long groupId = PDUUtil.getLong(data[index++]);
				int status = PDUUtil.getInt(data[index++]);
				String meetingTitle = PDUUtil.getString(data[index++]);
				String chatGroupTitle = PDUUtil.getString(data[index++]);
				int meetingVersion = PDUUtil.getInt(data[index++]);
				int version = PDUUtil.getInt(data[index++]);			
				int isMember = PDUUtil.getInt(data[index++]);			
				int isOfficial = PDUUtil.getInt(data[index++]);
				long accountId = PDUUtil.getLong(data[index++]);
				if(accountId == LorsatoApp.getInstance().getRoot().getMe().accountId){
					// Looks up by the binding id from the entry's first block, not by meetingId or
					// groupId.
					MeetingGroupModel dbModel = MeetingGroupDao.queryMeetingGroupById(id);
					if(dbModel != null){
						isHandle = dbModel.isHandle();
					}else if(status == MeetingGlobal.MEETING_GROUP_STATUS_ON){
						isHandle = 1;
					}else if(status == MeetingGlobal.MEETING_GROUP_STATUS_WAITING){
						isHandle = 0;
					}
				}else{
					isHandle = 1;
				}
				MeetingGroupModel item = new MeetingGroupModel(id,meetingId,groupId,status,meetingTitle,chatGroupTitle,meetingVersion,version,isMember,isHandle,isOfficial);
				meetingGroupList.add(item);
			}			
		}	
		
	}
}
