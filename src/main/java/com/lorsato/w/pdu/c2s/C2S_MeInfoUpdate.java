/*
 * Sends a change to the user's profile or settings as a PDU of type C2S_ME_INFO_UPDATE. The first
 * field is one of the TYPE codes, and the remaining fields carry the new value or values. A send
 * failure goes to the optional IPDUStatusHandler, success is ignored, and the message is
 * auto-resent.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_MeInfoUpdate extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
    /**
     * This is optional; when it is null, send failures are not reported.
     */
    private IPDUStatusHandler ipduStatusHandler;

	/**
	 * Type:
	 * 01 --    Avatar
	 * 02 --    Name
	 * 03 --    Signature
	 * 04 --    Sex
	 * 05 --    Password
	 * 06 --    Account Merge
	 * 09 --    Toggle Sound
	 * 0A --    Toggle Vibrate
	 */
	public static final int TYPE_AVATAR = 1;

	public static final int TYPE_NAME = 2;

	public static final int TYPE_SIGNATURE = 3;

	public static final int TYPE_SEX = 4;

	public static final int TYPE_PASSWORD = 5;

	public static final int TYPE_ACCOUNT_MERGE = 6;

	public static final int TYPE_ALERT_SOUND = 9;

	public static final int TYPE_ALERT_VIBRATE = 10;
	//微信账号
	public static final int TYPE_WECHAT_ID = 12;
	//支付密码
	public static final int TYPE_PAY_PASSWORD = 0x0F;
	//修改邮箱
	public static final int TYPE_EMAIL = 0x10;
	//修改登录支付密码
	public static final int TYPE_PAY_LOGIN_PASSWORD = 0x11;
	//更新城市
	public static final int TYPE_UPDATE_CITY = 0x13;
	//手机号支付登录
	public static final int TYPE_PHONE_PAY_LOGIN = 0x14;
	//消息免打扰设置新值
	public static final int TYPE_DO_NOT_DISTURB = 0x15;
	//修改更换手机号
	public static final int TYPE_NEW_PHONE = 0x0E;
	
	/**
	 * This is the two-field form {type, value}. Codes are written in decimal, so
	 * TYPE_DO_NOT_DISTURB (0x15) is sent as "21" and TYPE_NEW_PHONE (0x0E) as "14".
	 */
	public C2S_MeInfoUpdate(int _type, String _newValue,IPDUStatusHandler _ipduStatusHandler) {
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_INFO_UPDATE, new String[] { Integer.toString(_type),
                _newValue });
	}

	/**
	 * 更新登录支付密码
	 */
	public C2S_MeInfoUpdate(int _type, String _password, String _payPass, String _phone, IPDUStatusHandler _ipduStatusHandler) {
        // This is the four-field form, in the order type, password, payment password, phone; for
        // TYPE_PAY_LOGIN_PASSWORD the type field is "17".
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_INFO_UPDATE, new String[] { Integer.toString(_type), _password,_payPass,_phone });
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
