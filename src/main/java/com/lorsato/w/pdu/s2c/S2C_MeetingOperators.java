/*
 * Decodes a list of meeting operators into AccountModel entries, each built from three consecutive
 * blocks: account id, avatar version and name.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MeetingOperators {

	private static Logger logger = Logger.getLogger(S2C_MeetingOperators.class.getName());
	/**
	 * Count from block 0; it only decides whether decoding happens, since the loop runs until the
	 * blocks run out.
	 */
	public int size;	
	public ArrayList<AccountModel> memberList = new ArrayList<AccountModel>(0);	
	
	public S2C_MeetingOperators(PDU _pdu) {
		
		if( _pdu.getPduType() != PDU.S2C_MEETING_OPERATORS ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}		
		this.size = PDUUtil.getInt(_pdu.getPduData()[0]);
		if(size > 0){
			PDUDataBlock[] data = new PDUDataBlock[_pdu.getPduData().length - 2];
			// Entries start at block 2, so block 1 is not read; with 8 blocks, data holds 6, and
			// two accounts are built.
			System.arraycopy(_pdu.getPduData(), 2, data, 0,_pdu.getPduData().length - 2);
			int i = 0;	
			while( i < data.length) {
				long accountId = PDUUtil.getLong(data[i++]);
				int avatarVersion = PDUUtil.getInt(data[i++]);
				String name = PDUUtil.getString(data[i++]);				
				memberList.add(new AccountModel(accountId, avatarVersion, name));
			}			
		}	
		
	}
}
