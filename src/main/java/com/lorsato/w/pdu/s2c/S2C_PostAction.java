/*
 * Decodes a post action: the first block is read as an int into type. Every later block is turned
 * into a string by PDUUtil.convert2Strings and stored in datas. A wrong type or empty data only
 * logs a message.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * S2C
 *
 */
public class S2C_PostAction
{
	private static Logger logger = Logger.getLogger(S2C_PostAction.class.getName());
	
	public final static byte TYPE_ACTION_DEL_POST = 0x01;
	public final static byte TYPE_ACTION_DEL_COMMENT = 0x02;
	public final static byte TYPE_ACTION_DEL_FORWARD = 0x03;
	
	/**
	 * Stays null when the PDU holds only the type block.
	 */
	public String[] datas;
	
	public int type;
	
	
	/**
	 * Constructor
	 */
	public S2C_PostAction(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_POST_ACTION)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
						
			type = PDUUtil.getInt(_pdu.getPduData()[index]);
			index++;
			
			int len = _pdu.getPduData().length;
			if (len > 1)
			{
				PDUDataBlock[] dataBlocks = new PDUDataBlock[len - 1];
				// Offset 1 skips the type block, so datas[0] comes from the first block after it.
				System.arraycopy(_pdu.getPduData(), 1, dataBlocks, 0, len - 1);
				datas = PDUUtil.convert2Strings(dataBlocks);
			}
		}
	}
}
