/*
 * Decodes a server notify PDU into a notice kind, an unsent-count status and optional string
 * details. The constructor checks the PDU type and that blocks are present. On a mismatch it logs
 * and returns early, leaving type, status and data at their defaults.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_CommNotify {
	public static final byte TYPE_SEND_MSG = 1;
	public static final byte TYPE_DEL_MSG = 2;
	private static Logger logger = Logger.getLogger(S2C_CommNotify.class.getName());
	public byte type;//1，有新信息,2，需要删除一条信息
	public byte status;//for new message only: current count of user's unsent WMessage
	public String[] data;//formaled msg infos: msgCount(1, or some other count)+wMsgId+
						 //ticketMsgId+friendId+time+uId+uName+productId+pName+photoUrl
	
	public S2C_CommNotify (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_COMM_NOTIFY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getByte(_pdu.getPduData()[0]);
			status = PDUUtil.getByte(_pdu.getPduData()[1]);
			
			int len = _pdu.getPduData().length;
			// Blocks from index 2 onward become data. With exactly two blocks data stays null, and
			// five blocks give a three-string array copied from index 2.
			if (len > 2) {
				PDUDataBlock[] listData = new PDUDataBlock[len-2];
				System.arraycopy(_pdu.getPduData(), 2, listData, 0, listData.length);
				data = PDUUtil.convert2Strings(listData);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
