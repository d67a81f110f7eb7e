/*
 * Decodes a server PDU of type S2C_HOME_PUBLISHER_DATA into a total count and a list of
 * AccountModel contacts. Blocks 0 and 1 hold the total and the number of entries, and each entry
 * that follows takes seven blocks. When the type or data check fails, the constructor logs and
 * returns with an empty list.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * 更多数据
 */
public class S2C_HomePublisherData {

	private static Logger logger = Logger.getLogger(S2C_HomePublisherData.class.getName());

	public long totalSize;
    public ArrayList<AccountModel> contacts = new ArrayList<AccountModel>(0);
    
	public S2C_HomePublisherData(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_HOME_PUBLISHER_DATA) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		totalSize = PDUUtil.getLong(_pdu.getPduData()[0]);
		int size = PDUUtil.getInt(_pdu.getPduData()[1]);
		
		int dChat = _pdu.getPduData().length;
		// Leaves only the entry blocks; two accounts, for example, mean 2 + 14 = 16 blocks in the
		// PDU.
		PDUDataBlock[] listData = new PDUDataBlock[dChat - 2];
		System.arraycopy(_pdu.getPduData(), 2, listData, 0, dChat - 2);
		if(size <= 0) return;
		int i = 0;
		// Each pass reads seven blocks, so entry k starts at listData[7 * k].
		for(int index = 0; i < size; i++){
			long accountId = PDUUtil.getLong(listData[index++]); // 用户ID
			String name = PDUUtil.getString(listData[index++]);
			String signature = PDUUtil.getString(listData[index++]);
			int avatarVersion = PDUUtil.getInt(listData[index++]); // 头像版本
			int relationType = PDUUtil.getInt(listData[index++]);
			int funsNum = PDUUtil.getInt(listData[index++]); // 粉丝数
			int postVip = PDUUtil.getInt(listData[index++]);
			// The argument order differs from the read order: relationType and avatarVersion come
			// before signature and name.
			AccountModel contactModel = new AccountModel(
					accountId,
					relationType,
					avatarVersion,
					signature,
					name,
					funsNum,
					postVip
			);
			contacts.add(contactModel);
		}
	}
}
