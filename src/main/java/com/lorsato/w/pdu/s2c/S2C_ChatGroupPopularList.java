/*
 * Decodes a popular chat-group list message into HomePublicGroupModel entries, using the same
 * ten-block record layout as the college list. The constructor validates the PDU type and data,
 * reads a type and a record count from blocks 0 and 1, copies the remaining blocks, and reads each
 * record in sequence. It parses each record's member JSON through a shared ChatGroupInfoModel. An
 * exception inside the record loop is caught and printed, leaving the records completed before it
 * in data.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This class represents the PDU_ChatGroupPopularList service.
 */
public class S2C_ChatGroupPopularList {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_ChatGroupPopularList.class.getName());
	
	/**
	 * Message: PDU_ChatGroupPopularList
	 *
	 * Command type: 5209		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * int type
	int size
	for(size)
	{
	  long groupId
	  string groupTitle
	  int groupAvatarVersion
	  int points
	  string groupDesc
	  boolean if it is a group member
	  string groupMember JSON
	  boolean officical
	  int all member size
	  long owner accountId
	}
 */
	public int type = 0 ;
	/**
	 * Record count read from block 1; it drives the loop directly, so any blocks beyond size*10 in
	 * the copy are ignored.
	 */
	public int size = 0;
	public  ArrayList<HomePublicGroupModel> data = new  ArrayList<HomePublicGroupModel>(0);
	
	public S2C_ChatGroupPopularList(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_CHAT_POPULAR_GROUP_LIST){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				int index = 0;
				type = PDUUtil.getInt(_pdu.getPduData()[index++]);
				size = PDUUtil.getInt(_pdu.getPduData()[index++]);
				int length = _pdu.getPduData().length;
				// At least two blocks are required: a one-block PDU passes the emptiness check,
				// but the read of block 1 above throws outside any try.
				PDUDataBlock [] datas = new PDUDataBlock [length - 2];
				System.arraycopy(_pdu.getPduData(), 2, datas, 0, length - 2);
				if(size > 0){
					index = 0 ;
					ChatGroupInfoModel tempInfo =  new ChatGroupInfoModel();
					long id = 0;
				    String title ="";
				    int groupAvatarVersion = 0;
				    int points = 0;
				    String groupDesc ="";
				    boolean isGroupMember = false;
				    String groupMember ="";
				    ArrayList<ChatGroupMemberInfoModel> jsonStrToObjs = null;
				    boolean isOfficalGroup = false;
				    int allSize = 0;
				    long ownerAccountId = 0L;
					
					try {
						// Block offsets within each record are: id 0, title 1, avatar version 2,
						// points 3, description 4, member flag 5, member JSON 6, official 7,
						// member total 8, owner 9. The second record starts at copy offset 10.
						for (int i = 0; i < size; i++) {
							id =PDUUtil.getLong(datas[index++]);
							title =PDUUtil.getString(datas[index++]);
							groupAvatarVersion =PDUUtil.getInt(datas[index++]);
							points =PDUUtil.getInt(datas[index++]);
							groupDesc =PDUUtil.getString(datas[index++]);
							isGroupMember  =PDUUtil.getBoolean(datas[index++]);
							groupMember =PDUUtil.getString(datas[index++]);
							jsonStrToObjs = tempInfo.jsonStrToObj(groupMember);
							isOfficalGroup =PDUUtil.getBoolean(datas[index++]);
							allSize =PDUUtil.getInt(datas[index++]);
							ownerAccountId =PDUUtil.getLong(datas[index++]);
							HomePublicGroupModel data2 = new HomePublicGroupModel(id, null, points, title, groupAvatarVersion, groupDesc, isGroupMember, jsonStrToObjs, isOfficalGroup, allSize, ownerAccountId);
							// Each record is added only after all ten of its blocks are read, so a
							// short final record is never stored.
							data.add(data2);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
		}
		
	}
	
	
	
	
}
