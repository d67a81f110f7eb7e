package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * This class represents the PDU_ChatAction service.
 */
public class S2C_ChatAction {
        
	
	/**
	 * Action codes carried in the first block; every one of them is decoded the same way below.
	 */
	public static final byte TYPE_ACTION_CHANGE_TITLE = 1;
	public static final byte TYPE_ACTION_CHANGE_AVATAR = 2;
	public static final byte TYPE_ACTION_CHANGE_NIKENAME = 3;
	public static final byte TYPE_ACTION_RETRACT_MSG = 4;
	public static final byte TYPE_ACTION_CHANGE_PUBLIC = 5;
	public static final byte TYPE_ACTION_CHANGE_DESCRIPTION = 6;
	public static final byte TYPE_ACTION_CHANGE_OFFICIAL = 7;
	public static final byte TYPE_ACTION_CHANGE_BLOCK = 8;
	public static final byte TYPE_ACTION_SET_LEADER = 9;
	public static final byte TYPE_ACTION_CHANGE_BLOCK_AND_DELETE_MSGS = 10;

	
	private static Logger logger = Logger.getLogger(S2C_ChatAction.class.getName());
	
	/**
	 * Message: PDU_ChatAction
	 *
	 * Command type: 5203		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * int type
         type == 1:change group title
            string title
        type == 2:change group avatar
            int avatar_version
        type == 3:change group nikename
            string nikename
        type == 4:retract message
            long message_id
        type == 5:change high_status
            boolien is_public
        type == 6:change description
            string description
        type == 7;officical
            boolien is_officical
        type == 8:change block_status
            boolien block_status
        type == 9:contain ep;set category ep leader
            int ep_id
        type==10:contain ep;change block_status && delete msgs if unBlock
            boolien block_status
 */
	public int type;
	public String []pduDataStrs;
	/**
	 * Block 0 holds the action type; all later blocks go into pduDataStrs.
	 */
	public S2C_ChatAction(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_CHAT_ACTION){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				int dataIndex = 0;
				//action type
				type = PDUUtil.getInt(_pdu.getPduData()[dataIndex]);
			
				int length =  _pdu.getPduData().length -1;
				// For any listed type, every block after the first is read as a string, even where
				// the note lists an int, long or boolean. An unlisted type leaves pduDataStrs
				// null.
				switch (type) {
				case TYPE_ACTION_CHANGE_TITLE:
				case TYPE_ACTION_CHANGE_AVATAR:
				case TYPE_ACTION_CHANGE_NIKENAME:
				case TYPE_ACTION_RETRACT_MSG:
				case TYPE_ACTION_CHANGE_PUBLIC:
				case TYPE_ACTION_CHANGE_DESCRIPTION:
				case TYPE_ACTION_CHANGE_OFFICIAL:
				case TYPE_ACTION_CHANGE_BLOCK:
				case TYPE_ACTION_SET_LEADER:
				case TYPE_ACTION_CHANGE_BLOCK_AND_DELETE_MSGS:
					pduDataStrs = new String[length];
					for (int i = 0; i < length; i++) {
						// i + 1 skips the type block at index 0.
						pduDataStrs[i] = PDUUtil.getString(_pdu.getPduData()[i+1]);
					}
					break;
				}
				
				
			}
			
		}
		
	}
	
	
}
