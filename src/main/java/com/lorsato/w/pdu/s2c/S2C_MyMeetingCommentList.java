/*
 * Decodes a server list of the current user's meetings into two parallel lists, one MeetingModel
 * and one MeetingMemberModel per record. The constructor checks the PDU type and that at least one
 * data block exists. It then reads the leading count into size and walks the remaining blocks six
 * at a time. If either check fails, only a log line is written and the fields keep their defaults:
 * size 0 and empty lists.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MyMeetingCommentList
{
	private static Logger logger = Logger.getLogger(S2C_MyMeetingCommentList.class.getName());
	
	public int size;	
	/**
	 * Entry i here and entry i in meetingMemberModels come from the same record, since both are
	 * appended in the same loop pass.
	 */
	public ArrayList<MeetingModel> meetingModels = new ArrayList<MeetingModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModels = new ArrayList<MeetingMemberModel>(0);
	
	
	public S2C_MyMeetingCommentList(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_MY_MEETING_COMMENT_LIST)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
			
			// size is the count the server announces; the lists can end up shorter when fewer
			// blocks arrive.
			size = PDUUtil.getInt(_pdu.getPduData()[index]);
			index ++;
			
			if(_pdu.getPduData().length > 1)
			{
				PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 1];
				System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length - 1);
				
				index = 0;
				// Each record takes exactly six blocks, and the loop stops once fewer than six
				// remain, so a trailing partial record is dropped. For example, 13 blocks leave 12
				// after the count, enough for at most two records.
				for(int i=0; i<size && index + 6 <= datas.length; i++)
				{
					long meetingId = PDUUtil.getLong(datas[index++]);
					long hostId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					long meetingMemberId = PDUUtil.getLong(datas[index++]);
					// Only the value 1 means silent; any other integer gives false.
					boolean silent = (PDUUtil.getInt(datas[index++]) == 1);
					
					// model
					MeetingModel meetingModel = new MeetingModel();
					{
						meetingModel.setMeetingId(meetingId);
						meetingModel.setHostId(hostId);
						meetingModel.setTitle(title);
						meetingModel.setTitleImageVersion(titleImageVersion);
					}
					meetingModels.add(meetingModel);
					
					MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
					{
						meetingMemberModel.setMeetingMemberId(meetingMemberId);
						meetingMemberModel.setMeetingId(meetingId);
						// The record carries no account id, so the member's account is taken from
						// the locally held current user.
						meetingMemberModel.setAccountId(LorsatoApp.getInstance().getRoot().getMe().accountId);
						meetingMemberModel.setActive(true);
						meetingMemberModel.setSilent(silent);						
					}
					meetingMemberModels.add(meetingMemberModel);
				}
				
			}			
		}
	}
}
