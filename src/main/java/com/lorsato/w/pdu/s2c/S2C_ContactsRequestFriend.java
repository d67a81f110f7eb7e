/*
 * Decodes an incoming friend request. Block 0 is the requester's message, block 1 the source
 * label, and blocks from 2 onward describe the requester as an AccountModel. The message is stored
 * both in requestAddFriendMsg and inside contact.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ContactsRequestFriend {
	private static Logger logger = Logger.getLogger(S2C_ContactsRequestFriend.class.getName());
	
	public String requestAddFriendMsg;//留言信息长度不能超过50个字符
	public String source;//样式：扫描二维码，群成员，名片，手机联系人 （内容是这4选1）
	public AccountModel contact;
	
	public S2C_ContactsRequestFriend (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_CONTACTS_REQUEST_FRIEND) {
			logger.severe("request PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		try {
			requestAddFriendMsg = PDUUtil.getString(_pdu.getPduData()[0]);
			source = PDUUtil.getString(_pdu.getPduData()[1]);
			
			int size = _pdu.getPduData().length;
			// Offsets into contactData are the PDU index minus 2, so contactData[12], the send
			// time, is PDU block 14.
			PDUDataBlock[] contactData = new PDUDataBlock[size-2];
			System.arraycopy(_pdu.getPduData(), 2, contactData, 0, size-2);
			if (size >  1) {
				long accountId = PDUUtil.getLong(contactData[0]);
				String account = PDUUtil.getString(contactData[1]);
				String name = PDUUtil.getString(contactData[2]);
				String signature = PDUUtil.getString(contactData[3]);
				// A sex value of -1 is replaced with 1, while any other value, such as 0 or 2,
				// passes through unchanged; the block is decoded twice.
				int sex = PDUUtil.getInt(contactData[4]) == -1 ? 1 : PDUUtil.getInt(contactData[4]);
				String remark = PDUUtil.getString(contactData[5]);
				int avatarVersion = PDUUtil.getInt(contactData[6]);
				int relationType = PDUUtil.getInt(contactData[7]);
				int bCertified = PDUUtil.getInt(contactData[8]);
				String appVersion = PDUUtil.getString(contactData[9]);
				int deviceType = PDUUtil.getInt(contactData[10]);
				int bPostVip = PDUUtil.getInt(contactData[11]);
				// Unlike the list and query records, offset 12 is read as a long time rather than
				// an opposite relation type.
				long friendRequestSendTime = PDUUtil.getLong(contactData[12]);
				
				contact = new AccountModel(accountId, account, 1, sex, signature, name,
						remark, requestAddFriendMsg, avatarVersion, relationType, bCertified,
						appVersion, deviceType, bPostVip, friendRequestSendTime);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
