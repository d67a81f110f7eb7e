/*
 * Decodes a reply PDU made of a count followed by repeated ticket-message records, building one
 * TicketMessageModel per record in ticketMsgs. Errors are logged or printed, leaving the list
 * empty or only partly filled.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.TicketMessageModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_CommReplyMsg {
	private static Logger logger = Logger.getLogger(S2C_CommReplyMsg.class.getName());
	public ArrayList<TicketMessageModel> ticketMsgs = new ArrayList<>(0);//trade data and its reply message
	public int totalSize;//-1, means not exist in db
	
	public S2C_CommReplyMsg (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_COMM_REPLY_MSG) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);
			// A count of zero or -1 skips parsing, so ticketMsgs stays empty.
			if (totalSize > 0) {
				int listDataLen = _pdu.getPduData().length - 1;
				// Record width is the remaining block count divided by the record count: 7 blocks
				// with totalSize 2 give 6 list blocks, stepLen 3, and records at 0 and 3. Only the
				// first three blocks of each record are read.
				int stepLen = listDataLen / totalSize;
				PDUDataBlock[] listData = new PDUDataBlock[listDataLen];
				
				System.arraycopy(_pdu.getPduData(), 1, listData, 0, listData.length);
				for (int i = 0; i < totalSize; i++) {
					int index = i * stepLen;
					long ticketMsgId = PDUUtil.getLong(listData[index]);
					long timeResponse = PDUUtil.getLong(listData[index+1]);
					String response = PDUUtil.getString(listData[index+2]);
					
					TicketMessageModel ticketMsg = new TicketMessageModel();
					ticketMsg.setTicketMsgId(ticketMsgId);
					ticketMsg.setTimeResponse(timeResponse);
					ticketMsg.setResponse(response);
					ticketMsgs.add(ticketMsg);
				}
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
