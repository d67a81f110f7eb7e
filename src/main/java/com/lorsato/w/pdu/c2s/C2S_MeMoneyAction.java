/*
 * Builds money-related requests as PDUs of type C2S_ME_MONEY_ACTION, with the action code first
 * and action-specific fields after it. The constructors produce two, three or eight fields. A send
 * failure goes to the optional IPDUStatusHandler, success is ignored, and the message is
 * auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_MeMoneyAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
    private IPDUStatusHandler ipduStatusHandler;

	/**
	 * These are declared as byte, but the constructors take int, so each widens on the way in;
	 * ACTION_WITHDRAW_BANK is sent as "3".
	 */
	public static final byte ACTION_RECHARGE_WECHAT = 1;
	public static final byte ACTION_RECHARGE_99BILL = 2;
	public static final byte ACTION_WITHDRAW_BANK = 3;
	public static final byte ACTION_BALANCE2DEPOSIT = 4;
	public static final byte ACTION_DEPOSIT2BALANCE = 5;
	public static final byte ACTION_RECHARGE_ALIPAY = 6;

	public C2S_MeMoneyAction(int _type, String _value,IPDUStatusHandler _ipduStatusHandler) {
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_MONEY_ACTION, new String[] { Integer.toString(_type),
                _value });
	}

	public C2S_MeMoneyAction(int _type, String _value,String _title,IPDUStatusHandler _ipduStatusHandler) {
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_MONEY_ACTION, new String[] { Integer.toString(_type),
				_value,_title });
	}
	
	/**
	 * This puts null in the value slot and sets no handler, so a failed send is not reported.
	 */
	public C2S_MeMoneyAction(int _type) {
		this.pdu = new PDU(PDU.C2S_ME_MONEY_ACTION, new String[] { Integer.toString(_type),
				null });
	}
	
	/**
	 * 提现
	 * @param _bankName 银行名称
	 * @param _bankAccomutNumber 银行账号
	 * @param _bankAccountName 银行-姓名
	 * @param _phoneNumber 联系-电话
	 * @param _comments 备注
	 * @param _amount2Withdraw 提现金额
	 */
	public C2S_MeMoneyAction(int _type,String _bankName,String _bankAccomutNumber,String _bankAccountName,
			String _phoneNumber,String _comments,String _amount2Withdraw,int _isFree,IPDUStatusHandler _ipduStatusHandler) {
        // The eight fields are type, bank name, account number, account name, phone, comments,
        // amount, and _isFree as decimal text.
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_MONEY_ACTION,new String[] {Integer.toString(_type),_bankName,_bankAccomutNumber,_bankAccountName,_phoneNumber,_comments,_amount2Withdraw,Integer.toString(_isFree)});
	}
	
	@Override
	public PDU getPDU() {
		return pdu;
	}

	@Override
	public void didSendSuccess() {
	}

	@Override
	public void didSendFailed() {
        if (ipduStatusHandler != null) {
            ipduStatusHandler.onDidSendFailed();
        }
	}

	@Override
	public boolean isAutoResend() {
		return true;
	}
}
