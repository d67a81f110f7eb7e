package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupPublicOrOfficialInfoModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This class represents the PDU_ChatGroupPublicList service.
 */
public class S2C_ChatGroupPublicList {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_ChatGroupPublicList.class.getName());
	
	/**
	 * Message: PDU_ChatGroupPublicList
	 *
	 * Command type: 5205		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * int size
	for(size){
	    long chatGroupId
	    boolean officialFlag
	    boolean publicFlag
	    int iconVersion
	    String title
	    String description
	    boolean mebmersFlag //flag: is this account is a member of this chat group return true,else return false
	    String memberJson
	}
 */
	
	public int entitySize;
	public ArrayList<ChatGroupPublicOrOfficialInfoModel> chatGroupInfos = new ArrayList<ChatGroupPublicOrOfficialInfoModel>(0);
	/**
	 * Reads a count, then entitySize records of eight blocks each.
	 */
	public S2C_ChatGroupPublicList(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_CHAT_GROUP_PUBLIC_LIST){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				int index = 0;
				entitySize = PDUUtil.getInt(_pdu.getPduData()[index++]);
				
				int length = _pdu.getPduData().length- 1;
				PDUDataBlock []data = new PDUDataBlock[length];
				System.arraycopy(_pdu.getPduData(), 1, data, 0, length);
				index = 0;
				
				// With entitySize zero or negative the list stays empty and no division occurs.
				if(entitySize > 0){
					// Spacing comes from the block count: 3 groups in 24 blocks give a step of 8,
					// matching the eight fields read. A larger step skips trailing blocks per
					// record.
					int step = data.length / entitySize;
					// An exception ends parsing; groups read before it remain in the list.
					try {
						long chatGroupId ;
						boolean officialFlag;
						boolean publicFlag;
						int iconVersion;
						String title ;
						String description ;
						boolean mebmersFlag; //flag: is this account is a member of this chat group return true,else return false
						String memberJson ;
						for (int i = 0; i < entitySize; i++) {
							index = i * step;
							
							chatGroupId = PDUUtil.getLong(data[index]);
							officialFlag = PDUUtil.getBoolean(data[index + 1]);
							publicFlag = PDUUtil.getBoolean(data[index + 2]);
							iconVersion = PDUUtil.getInt(data[index + 3]);
							title = PDUUtil.getString(data[index + 4]);
							description = PDUUtil.getString(data[index + 5]);
							mebmersFlag = PDUUtil.getBoolean(data[index + 6]);
							memberJson = PDUUtil.getString(data[index + 7]);
							// The member JSON becomes an array of member ids stored on the model.
							Long[] front9MemberIds = ChatGroupPublicOrOfficialInfoModel.jonsStrToObj(memberJson);
							ChatGroupPublicOrOfficialInfoModel chatGroupInfo =
									new ChatGroupPublicOrOfficialInfoModel(chatGroupId, officialFlag, publicFlag, iconVersion, title, description, mebmersFlag, front9MemberIds);
							chatGroupInfos.add(chatGroupInfo);
						}
					} catch (Exception _e) {
						_e.printStackTrace();
					}
					
				}
				
			}
			
		}
		
	}
	
	
}
