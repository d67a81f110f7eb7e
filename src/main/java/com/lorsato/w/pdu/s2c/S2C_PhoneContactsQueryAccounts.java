/*
 * Decodes the accounts returned for a phone-contacts query into AccountModel objects. After the
 * type and non-empty checks, the first block is the count and the remaining blocks are read ten
 * per account. If a check fails, only a log line is written, size stays 0 and the list stays
 * empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class S2C_PhoneContactsQueryAccounts
{

	private static Logger logger = Logger.getLogger(S2C_PhoneContactsQueryAccounts.class.getName());
	
	public int size;	
	public List<AccountModel> accountList = new ArrayList<>();
	
	
	public S2C_PhoneContactsQueryAccounts(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_PHONE_CONTACTS_QUERY_ACCOUNTS)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
			
			// size
			size = PDUUtil.getInt(_pdu.getPduData()[index]);
			index ++;
			
			// list
			int listSize = _pdu.getPduData().length;
			// When only the count block is present, this array has length zero and the loop body
			// never runs.
			PDUDataBlock[] listData = new PDUDataBlock[listSize - 1];
			System.arraycopy(_pdu.getPduData(), 1, listData, 0, listSize - 1);
					
			index = 0;
			if (size > 0)
			{
				// Stops after size accounts or when fewer than ten blocks remain. For example, 1 +
				// 25 blocks give records at 0–9 and 10–19, then stop at 20.
				for(int i=0; i<size && index + 10 <= listData.length; i++)
				{
					long accountId = PDUUtil.getLong(listData[index++]);
					// account, not used
					PDUUtil.getString(listData[index++]);
					String name = PDUUtil.getString(listData[index++]);
					String signature = PDUUtil.getString(listData[index++]);
					int sex = PDUUtil.getInt(listData[index++]);
					String remark = PDUUtil.getString(listData[index++]);
					int avatarVersion = PDUUtil.getInt(listData[index++]);
					int relationType = PDUUtil.getInt(listData[index++]);
					int idVerifyStatus = PDUUtil.getInt(listData[index++]);
					String phone = PDUUtil.getString(listData[index++]);					
					
					// model
					AccountModel accountModel = new AccountModel(accountId, relationType, sex, avatarVersion, 
							signature, name, remark, idVerifyStatus, phone);					
					accountList.add(accountModel);		
				}
			}						
		}
	}
}
