package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * This class represents the PDU_ChatGroupSearch service.
 */
public class S2C_ChatGroupSearch {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_ChatGroupSearch.class.getName());
	
	/**
	 * Message: PDU_ChatGroupSearch
	 *
	 * Command type: 5217		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 *  int result
            0/1(0:failer,1:success)
	   if(result==1)
	       long chat group id
	       int version
	       String title
	       String description  
	        
	 */
	public int result;
	public ChatGroupModel chatGroupModel;
	/**
	 * Group fields follow only when result is 1; otherwise chatGroupModel stays null.
	 */
	public S2C_ChatGroupSearch(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_SEARCH_GROUP_BY_ID){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			// Only the result block is checked for; a success result reads four further blocks.
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}
			else{
				int index = 0;
				result = PDUUtil.getInt(_pdu.getPduData()[index++]);
				// Reads four more blocks in order: id, version, title, description.
				if(result == 1){
					long id = PDUUtil.getLong(_pdu.getPduData()[index++]);
					int version = PDUUtil.getInt(_pdu.getPduData()[index++]);
					String title = PDUUtil.getString(_pdu.getPduData()[index++]);
					String desc = PDUUtil.getString(_pdu.getPduData()[index++]);
					chatGroupModel = new ChatGroupModel(id, version, title, desc);
				}
				
				
				
			}
			
		}
		
	}
	
	
}
