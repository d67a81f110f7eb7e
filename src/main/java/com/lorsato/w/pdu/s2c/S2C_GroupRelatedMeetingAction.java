/*
 * Turns a meeting-related group action PDU into an array of strings through
 * PDUUtil.convert2Strings, one entry per data block, with the first block included.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 关于会议的群组操作
 */
public class S2C_GroupRelatedMeetingAction 
{
	private static Logger logger = Logger.getLogger(S2C_GroupRelatedMeetingAction.class.getName());
	/**
	 * Stays null when the PDU type is not PDU.S2C_MEETING_GROUP_RELATE_ACTION or the PDU carries
	 * no data.
	 */
	public String[] args;
	

	/**
	 * 构造函数
	 * 
	 * @param pdu
	 */
	public S2C_GroupRelatedMeetingAction(PDU pdu)
	{
		if (pdu.getPduType() != PDU.S2C_MEETING_GROUP_RELATE_ACTION)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if (pdu.getPduData() == null || pdu.getPduData().length < 1)
		{
			logger.severe("no arguments or wrong number of arguments");
		} 
		else 
		{
			this.args = PDUUtil.convert2Strings(pdu.getPduData());
		}
	}
}
