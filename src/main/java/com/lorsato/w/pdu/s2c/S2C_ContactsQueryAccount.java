/*
 * Decodes the reply to an account lookup, where block 0 holds a status code and the rest depends
 * on it. On code 12, block 1 is read into accountId. On code 11, the next thirteen blocks are
 * built into an AccountModel in contact. Any other code leaves contact null and accountId 0.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ContactsQueryAccount {
	public static final byte TYPE_QUERY_ACCOUNT_SUCCESS = 11;//用户账户信息, status:11
	public static final byte TYPE_QUERY_ACCOUNT_FAILED = 12;//该微信号错误或对方不是W的注册用户 status: 12
	
	private static Logger logger = Logger.getLogger(S2C_ContactsQueryAccount.class.getName());
	
	public AccountModel contact = null;
	public int type;
	public long accountId;
	
	public S2C_ContactsQueryAccount (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_CONTACTS_QUERY_ACCOUNT) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getInt(_pdu.getPduData()[0]);
			
			int pduDataLength = _pdu.getPduData().length;
			if (type == TYPE_QUERY_ACCOUNT_FAILED) {
				accountId = PDUUtil.getLong(_pdu.getPduData()[1]);
			}
			
			if (type == TYPE_QUERY_ACCOUNT_SUCCESS) {
				// The copy drops the status block so that record offsets 0..12 match the layout
				// used by the contacts list record.
				PDUDataBlock[] listData = new PDUDataBlock[pduDataLength-1];
				System.arraycopy(_pdu.getPduData(), 1, listData, 0, pduDataLength-1);
				
				// This local shadows the field, so on success the field keeps 0 and the id is
				// available only through contact.
				long accountId = PDUUtil.getLong(listData[0]);
				String account = PDUUtil.getString(listData[1]);
				String name = PDUUtil.getString(listData[2]);
				String signature = PDUUtil.getString(listData[3]);
				int sex = PDUUtil.getInt(listData[4]);
				String remark = PDUUtil.getString(listData[5]);
				int avatarVersion = PDUUtil.getInt(listData[6]);
				int relationType = PDUUtil.getInt(listData[7]);
				int bCertified = PDUUtil.getInt(listData[8]);
				String appVersion = PDUUtil.getString(listData[9]);
				int deviceType = PDUUtil.getInt(listData[10]);
				int postVip = PDUUtil.getInt(listData[11]);
				int oppositeRelationType = PDUUtil.getInt(listData[12]);
				// Arguments are passed in constructor order, not read order: relationType and sex
				// precede avatarVersion.
				contact = new AccountModel(accountId, account, relationType, sex, avatarVersion,
						signature, name, remark, bCertified, appVersion, deviceType, postVip, oppositeRelationType);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
