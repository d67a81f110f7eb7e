package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ChatGroupList {
	
	
	/**
	 * Values of the type block; parsing below is the same for all three.
	 */
	public static final byte TYPE_SYNCH_GROUP_LIST = 1;
	public static final byte TYPE_UPDATE_GROUP = 2;
	public static final byte TYPE_CLEAR_GROUP = 3;	

	private static Logger logger = Logger.getLogger(S2C_ChatGroupList.class.getName());
	
	/**
	 * Message: PDU_ChatGroupList
	 *
	 * Command type: 5201		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		
	 synchronize_group_list         1
	update                         2
	clear_group                    3
	 * int type
	 * 
	 * int total size
	 * 	for (total_size) {
	 *	 	long group id
	 *	 	boolean bOfficial
	 *	 	boolean bPublic
	 *	 	int group avatar version
	 *	 	string group title
	 *	 	string group description
	 *		int points
	 *	 	boolean bClosed
	 *	 	
	 *	 	int category id
	 *	 	String country
	 * 		String province/state
	 * 		String city
	 * 
	 *	 	string group member json string
	 *	}
	 */
	
	public int totalSize;
	public ArrayList<ChatGroupInfoModel > data;
	public int type;
	public S2C_ChatGroupList(PDU _pdu) {
		
		// Reset first so a rejected PDU leaves totalSize 0 and data null.
		totalSize = 0;
		data = null;
		
		if(_pdu.getPduType() != PDU.S2C_CHAT_GROUP_LSIT){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				
				int dataIndex = 0;
				//data type
				type = PDUUtil.getInt(_pdu.getPduData()[dataIndex++]);
				
				//data total size
				totalSize = PDUUtil.getInt(_pdu.getPduData()[dataIndex++]);

				// data stays null unless totalSize is positive.
				if(totalSize > 0){
					//copy the list data that follows type and total size
					int length = _pdu.getPduData().length - 2;
					// Record spacing is derived from the block count: 2 groups in 26 blocks give a
					// step of 13, matching the 13 fields read per record. A larger step skips
					// trailing blocks in each record.
					int step = length / totalSize;
					PDUDataBlock[]_pdudata = new PDUDataBlock[length];
					System.arraycopy(_pdu.getPduData(), 2, _pdudata, 0, length);
					
					data = new ArrayList<ChatGroupInfoModel >(0);
					
					// An exception ends parsing; groups read before it remain in data.
					try {
						int index = 0;
						ChatGroupInfoModel tempInfo = null;
						for (int i = 0; i < totalSize; i++) {
							tempInfo =  new ChatGroupInfoModel();
							// Each record starts at i*step rather than right after the previous
							// one's last field.
							index = i*step;
							tempInfo.setGroupId(PDUUtil.getLong(_pdudata[index]));//Get (long) group Id
							tempInfo.setOffical(PDUUtil.getBoolean(_pdudata[index + 1])); //Get (boolean) is this group super group(offical)
							tempInfo.setPublic(PDUUtil.getBoolean(_pdudata[index + 2])); //Get (boolean) is this group public
							
							
							tempInfo.setAvatarVersion(PDUUtil.getInt(_pdudata[index + 3])); //Get (int) group avatar version
							tempInfo.setTitle(PDUUtil.getString(_pdudata[index + 4]));//Get (string) group title
							tempInfo.setDescription(PDUUtil.getString(_pdudata[index + 5]));//Get (string) group description
							
							tempInfo.setPoints(PDUUtil.getInt(_pdudata[index + 6]));//Get (int) points
							
							tempInfo.setbClosed(PDUUtil.getBoolean(_pdudata[index + 7]));//Get (boolean) is this group closed
							tempInfo.setCategoryId(PDUUtil.getInt(_pdudata[index + 8]));
							tempInfo.setCountry(PDUUtil.getString(_pdudata[index + 9]));
							tempInfo.setState(PDUUtil.getString(_pdudata[index + 10]));
							tempInfo.setCity(PDUUtil.getString(_pdudata[index + 11]));
							
							// The 13th block is a JSON string of members parsed into models.
							ArrayList<ChatGroupMemberInfoModel> jsonStrToObjs = tempInfo.jsonStrToObj(PDUUtil.getString(_pdudata[index + 12]));
							tempInfo.setGroupMemberInfos(jsonStrToObjs);
							
							data.add(tempInfo);
						}
					} catch (Exception _e) {
						_e.printStackTrace();
					}
					
				}
				
			}
			
		}
		
	}
	
}
