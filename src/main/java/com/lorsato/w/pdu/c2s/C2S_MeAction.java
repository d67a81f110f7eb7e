/*
 * Sends one account action code with an optional value as a PDU of type C2S_ME_ACTION, which is
 * auto-resent. Only a send failure is passed to the optional IPDUStatusHandler, and success does
 * nothing. The ACTION and TYPE_ADDRESS constants are the type codes.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

public class C2S_MeAction extends C2S_PDU implements IC2S_PDU {
	private PDU pdu;
    /**
     * This stays null under the one-argument constructor, so failures of those messages reach no
     * one.
     */
    private IPDUStatusHandler ipduStatusHandler;

    //手机验证码
	public static final int ACTION_SEND_PHONE_VERTIFY_CODE = 1;
	// 获取支付密码
	public static final int ACTION_GET_PAY_PASSWORD = 2;
	// 检查支付密码
	public static final int ACTION_CHECK_PAY_PASSWORD = 3;
	// 与原设置支付密码比较
	public static final int ACTION_COMPARE_PAY_PASSWORD = 4;
	//判断手机号是否设置了密码
	public static final int ACTION_CHECK_PASSWORD_OF_PHONE = 5;
	//检查手机号是否已被注册
	public static final int ACTION_CHECK_PHONE_EXIST = 7;
	//检查手机号是否已被绑定
	public static final int ACTION_CHECK_PHONE_BIND = 9;
	//检查邮箱是否已经绑定
	public static final int ACTION_CHECK_EMAIL_EXIST = 20;
	//发送邮箱验证码
	public static final int ACTION_SEND_EMAIL_CODE = 21;
	//同步语言的设定
	public static final int ACTION_CHANGE_APP_LANG = 30;
	//同步推荐奖金
	public static final int ACTION_SYNC_REFERRAL_BONUS = 31;
	
	//添加地址
	public static final int TYPE_ADDRESS_ADD = 0x0C;
	
	/**
	 * Integer.toString writes decimal, so TYPE_ADDRESS_UPDATE (0x0D) is sent as "13".
	 */
	public static final int TYPE_ADDRESS_UPDATE = 0x0D;
	
	public static final int TYPE_ADDRESS_DELETE = 0x0E;
	
	/**
	 * The fields are type then value, so ACTION_CHECK_EMAIL_EXIST with an address becomes {"20",
	 * address}.
	 */
	public C2S_MeAction(int _type, String _value,IPDUStatusHandler _ipduStatusHandler) {
        ipduStatusHandler = _ipduStatusHandler;
		this.pdu = new PDU(PDU.C2S_ME_ACTION, new String[] { Integer.toString(_type),
                _value });
	}
	
	/**
	 * This keeps the two-field layout by placing null in the value slot.
	 */
	public C2S_MeAction(int _type) {
		this.pdu = new PDU(PDU.C2S_ME_ACTION, new String[] { Integer.toString(_type),
				null });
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
