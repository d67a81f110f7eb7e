package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * This class represents the PDU_ChatGroupComplain service.
 */
public class S2C_ChatGroupComplain {
        
	
	
	private static Logger logger = Logger.getLogger(S2C_ChatGroupComplain.class.getName());
	
	/**
	 * Message: PDU_ChatGroupComplain
	 *
	 * Command type: 5214		 
	 *
	 * Operator: S -> C		 
	 *
	 * Note:		 
	 * long groupId
long complainAccountId
boolean bClosed
long time
 */
	public long groupId;
	public long complainAccountId;
	public boolean bClosed;
	public long time;
	
	/**
	 * Expects four blocks: group id, complainant id, closed flag, time.
	 */
	public S2C_ChatGroupComplain(PDU _pdu) {
		
		if(_pdu.getPduType() != PDU.S2C_CHAT_GROUP_COMPLAIN){
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}else{
			// Only one block is required here; fewer than four is handled by the catch below.
			if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
				logger.severe("no arguments or wrong number of arguments");
				return;
			}else{
				
				int dataIndex = 0;
				
				// If blocks run out, the exception is caught and fields not yet read keep their
				// default values.
				try {
					groupId = PDUUtil.getLong(_pdu.getPduData()[dataIndex++]);//Get (long) group Id
					complainAccountId = PDUUtil.getLong(_pdu.getPduData()[dataIndex++]);//Get (long) complain account id
					bClosed = PDUUtil.getBoolean(_pdu.getPduData()[dataIndex++]);//Get (boolean) closed flag
					time = PDUUtil.getLong(_pdu.getPduData()[dataIndex++]);//get (long) time
				} catch (Exception _e) {
					_e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	
}
