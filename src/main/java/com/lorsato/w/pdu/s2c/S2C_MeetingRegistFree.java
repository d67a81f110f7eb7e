/*
 * Decodes a free-registration reply by converting all blocks to strings. The first string becomes
 * the result code, and the remainder fills args only when that code is 1.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * reply MEETING_REGIST_FREE
 */
public class S2C_MeetingRegistFree {

	public S2C_MeetingRegistFree(PDU _pdu) {
		if( _pdu.getPduType() != PDU.S2C_MEETING_REGIST_FREE ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		String[] datas = PDUUtil.convert2Strings(_pdu.getPduData());
		
		// If the first string is not a decimal integer, parseInt throws NumberFormatException.
		this.result = Integer.parseInt(datas[0]);		
		if(this.result == 1){
			this.args = new String[datas.length - 1];
			System.arraycopy(datas, 1, args, 0, datas.length - 1);
		}
	}
	
	private static Logger logger = Logger.getLogger(S2C_MeetingRegistFree.class.getName());
	public int result;	
	/**
	 * Left null unless result is 1; with result 1 and 3 blocks, it holds 2 strings.
	 */
	public String[] args;
}
