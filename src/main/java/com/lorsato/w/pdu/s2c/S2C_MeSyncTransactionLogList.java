/*
 * Decodes the transaction log PDU in the constructor into public fields: current cash, record
 * count, and a list of TransactionLogModel. A wrong type or fewer than two blocks makes it log and
 * return, with cash and size at 0 and an empty list. Times are turned into text here, so the
 * models never carry raw milliseconds.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.TransactionLogModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.Common;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5109: the current cash (in fen) in block 0, the record count in block 1,
 * then eight blocks per record: transaction id, type, cash change, new cash, deposit change, new
 * deposit, content and time (milliseconds).
 */
public class S2C_MeSyncTransactionLogList {
	private static Logger logger = Logger.getLogger(S2C_MeSyncTransactionLogList.class.getName());

	/**
	 * Read as an int, while the amounts in each record are read as longs.
	 */
	public int cash;
	public int size;
	public ArrayList<TransactionLogModel> transactionLogModelList = new ArrayList<TransactionLogModel>(0);

	public S2C_MeSyncTransactionLogList(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_ME_SYNC_TRANSACTION_LOG) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 2) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		cash = PDUUtil.getInt(_pdu.getPduData()[0]);
		size = PDUUtil.getInt(_pdu.getPduData()[1]);
		PDUDataBlock[] data = _pdu.getPduData();
		// Blocks 0 and 1 hold cash and count, so records start at 2 and take eight blocks each.
		// Record i begins at 2 + 8*i; for example i = 1 starts at block 10.
		int index = 2;
		for (int i = 0; i < size; i++) {
			long transactionId = PDUUtil.getLong(data[index++]);
			int type = PDUUtil.getInt(data[index++]);
			long changeCash = PDUUtil.getLong(data[index++]);
			long newCash = PDUUtil.getLong(data[index++]);
			long changeDeposit = PDUUtil.getLong(data[index++]);
			long newDeposit = PDUUtil.getLong(data[index++]);
			String content = PDUUtil.getString(data[index++]);
			// Formatted to minute precision while decoding, so seconds are lost and the list
			// cannot later be re-sorted by exact time.
			String time = Common.getDateFormat("yyyy-MM-dd HH:mm", PDUUtil.getLong(data[index++]));
			transactionLogModelList.add(new TransactionLogModel(transactionId, type, changeCash, newCash, changeDeposit,
					newDeposit, content, time));
		}
	}
}
