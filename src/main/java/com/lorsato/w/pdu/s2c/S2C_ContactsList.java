/*
 * Decodes a contacts-list PDU: four header blocks (scope, category, total size, record count)
 * followed by fixed-width account records turned into AccountModel objects in contacts. Parsing
 * stops at the first exception, which is printed, so contacts may hold only the records decoded
 * before it.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ContactsList {
	public static final byte CATEGORY_FRIEND = 1;
	public static final byte CATEGORY_LEADER = 2;
	public static final byte CATEGORY_FANS = 3;
	public static final byte CATAGORY_SEARCH = 4;
	public static final byte CATAGORY_BLOCKS = 5;
	public static final byte CATAGORY_POST_VIP = 6;
	
	public static final byte SCOPE_ALL = 1;//get all for given type
	public static final byte SCOPE_PART = 2;//get part for given type
	
	private static Logger logger = Logger.getLogger(S2C_ContactsList.class.getName());
	public ArrayList<AccountModel> contacts = new ArrayList<>(0);
	public byte scopeType;//1:whole data for required type; 2:delta data for required type
	public int type;
	/**
	 * Read from block 2 and stored only; the loop uses dataSize, not this.
	 */
	public int totalSize;
	/**
	 * Number of records in this PDU; zero or a negative value skips the loop and leaves contacts
	 * empty.
	 */
	public int dataSize;
	
	public S2C_ContactsList (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_CONTACTS_LIST) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			scopeType = PDUUtil.getByte(_pdu.getPduData()[0]);
			type = PDUUtil.getInt(_pdu.getPduData()[1]);
			totalSize = PDUUtil.getInt(_pdu.getPduData()[2]);
			dataSize = PDUUtil.getInt(_pdu.getPduData()[3]);
			
			int pduDataLength = _pdu.getPduData().length;
			// Everything after the four header blocks is copied so that record offsets start at 0.
			PDUDataBlock[] listData = new PDUDataBlock[pduDataLength-4];
			System.arraycopy(_pdu.getPduData(), 4, listData, 0, pduDataLength-4);
			if (dataSize > 0) {
				// Record width is the tail length divided by the count: 26 blocks with dataSize 2
				// give step 13 and records at 0 and 13. With 28 blocks the step is 14, and each
				// record's last block is skipped.
				int step = listData.length / dataSize;
				for (int i = 0; i < dataSize; i++) {
					int index = i * step;
					long accountId = PDUUtil.getLong(listData[index]);
					String account = PDUUtil.getString(listData[index+1]);
					String name = PDUUtil.getString(listData[index+2]);
					String signature = PDUUtil.getString(listData[index+3]);
					int sex = PDUUtil.getInt(listData[index+4]);
					String remark = PDUUtil.getString(listData[index+5]);
					int avatarVersion = PDUUtil.getInt(listData[index+6]);
					int relationType = PDUUtil.getInt(listData[index+7]);
					int bCertified = PDUUtil.getInt(listData[index+8]);
					String appVersion = PDUUtil.getString(listData[index+9]);
					int deviceType = PDUUtil.getInt(listData[index+10]);
					int bPstVip = PDUUtil.getInt(listData[index+11]);
					int oppositeRelationType = PDUUtil.getInt(listData[index+12]);
					// Argument order differs from read order: relationType and sex come before
					// avatarVersion, and signature before name.
					AccountModel contactModel = new AccountModel(accountId, account, relationType, sex, avatarVersion,
							signature, name, remark, bCertified, appVersion, deviceType, bPstVip, oppositeRelationType);
					
					contacts.add(contactModel);
				}
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
