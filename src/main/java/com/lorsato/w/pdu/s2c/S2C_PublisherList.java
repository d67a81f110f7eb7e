/*
 * Decodes a list of publisher accounts. A type byte and a count come first, then size records of
 * seven blocks each, and each record becomes one AccountModel appended to contacts. contacts is
 * created before any check, so it is empty rather than null when the PDU is rejected or the count
 * is zero or negative.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_PublisherList {
	private static Logger logger = Logger.getLogger(S2C_PublisherList.class.getName());
	
	public byte type;
	public int	size;	
	public ArrayList<AccountModel> contacts;

	public S2C_PublisherList(PDU _pdu) {
		contacts = new ArrayList<AccountModel>(0);
		if (_pdu.getPduType() != PDU.S2C_PUBLISHER_LIST) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		type = PDUUtil.getByte(_pdu.getPduData()[0]);
		size = PDUUtil.getInt(_pdu.getPduData()[1]);
		
		// Skips the type and count blocks so the first record starts at index 0.
		PDUDataBlock[] listData = new PDUDataBlock[_pdu.getPduData().length-2];
		System.arraycopy(_pdu.getPduData(), 2, listData, 0, _pdu.getPduData().length - 2);
		if(size > 0){
			// index runs across all records, so record i starts at block 7*i; for example, i = 3
			// starts at block 21.
			int index = 0;
			for(int i=0; i<size; i++){
				long accountId = PDUUtil.getLong(listData[index++]);
				String name = PDUUtil.getString(listData[index++]);
				String signature = PDUUtil.getString(listData[index++]);
				int avatarVersion = PDUUtil.getInt(listData[index++]);
				int relationType = PDUUtil.getInt(listData[index++]);
				int funsNum = PDUUtil.getInt(listData[index++]);
				int postVip = PDUUtil.getInt(listData[index++]);

				// The constructor's argument order differs from the wire order: relation type and
				// avatar version come before signature and name.
				AccountModel contactModel = new AccountModel(
						accountId, relationType, avatarVersion, signature, name, funsNum, postVip);
	
				contacts.add(contactModel);
			}
		}
	}
}
