/*
 * Decodes a contacts notification PDU into a numeric type and two string details, read from blocks
 * 0, 1 and 2. The TYPE_ constants list the codes, with trailing notes showing message templates
 * that contain %s slots. The constructor never branches on type and stores it as-is.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_ContactsNotify {
	/**
	 * Values are not in declaration order and all lie within 10..100, inside the signed byte
	 * range, so they widen to int unchanged when compared with type.
	 */
	public static final byte TYPE_REQUEST_FRIEND_ADD_SUCCESS = 30;//"您已经成功地添加%s为好友"
	public static final byte TYPE_REQUEST_FRIEND_ACCEPTER_BLOCKED = 35;//"%s已经把您设为对话黑名单，你无法添加对方为好友"
	public static final byte TYPE_ACCEPTED_REQUEST_FRIEND = 20;//"%s已经接受您的好友请求"
	public static final byte TYPE_REJECT_FRIEND_REQUEST = 90;//"%s已拒绝你的好友请求"
	public static final byte TYPE_REQUEST_FRIEND_SENDED = 40;//"您已经成功提交对%s的好友请求"
	public static final byte TYPE_REQUEST_FRIEND_REFUSED = 95;//"请求添加对方为好友失败"

	public static final byte TYPE_REQUEST_FRIEND_BLOCKED = 10;//"没有权限添加对方为好友"
	public static final byte TYPE_CHANGE_REMARK_SUCCESS = 50;//"您已经修改%s的备注名为%s"
	public static final byte TYPE_CHANGE_REMARK_FAIL = 55;//"请求修改备注名失败"
	
	public static final byte TYPE_CHANGE_ADD_FOLLOW = 60;//"您已经成功地关注%s"
	public static final byte TYPE_CHANGE_DEL_FOLLOW = 70;//"您已经成功地取消对%s的关注"
	
	public static final byte TYPE_BLOCK_ACTION_ADD = 80;//"您已经将%s设为对话黑名单"
	public static final byte TYPE_BLOCK_ACTION_DEL_SUCCESS = 85;//"您已经将%s被移出对话黑名单"
	public static final byte TYPE_BLOCK_ACTION_DEL_FAIL = 86;//"移除对话黑名单请求失败"
	
	public static final byte TYPE_BLOCKED_ACTION_ADD = 99;//"%s已经把您设为对话黑名单"
	public static final byte TYPE_BLOCKED_ACTION_DEL_SUCCESS = 100;//"%s已经把您从对话黑名单中移除"
	public static final byte TYPE_TARGET_ACCOUNT_NULL = 98;//tip: target account null
	public static final byte TYPE_SYNC_FANS_TOTAL_SIZE = 97;//sync fans total size with a int
	
	private static Logger logger = Logger.getLogger(S2C_ContactsNotify.class.getName());
	public int type;
	public String info;
	public String info2;
	
	public S2C_ContactsNotify (PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_CONTACTS_NOTIFY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		try {
			type = PDUUtil.getInt(_pdu.getPduData()[0]);
			// Both strings are read for every code. If the PDU carries fewer than three blocks,
			// the exception is printed and the missing strings stay null.
			info = PDUUtil.getString(_pdu.getPduData()[1]);
			info2 = PDUUtil.getString(_pdu.getPduData()[2]);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
