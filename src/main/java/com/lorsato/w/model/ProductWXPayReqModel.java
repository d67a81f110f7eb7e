/*
 * Serializable carrier for the fields of a WeChat Pay app payment request, filled in one go by the
 * constructor; S2C_MeWXRechargePayId builds it from a server PDU. Nothing here checks status, so
 * callers have to test it before using the other fields, which are kept as the strings received.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 微信支付的预支付请求参数；status 为 1 时有效。
 */
public class ProductWXPayReqModel implements Serializable {
	private int status;
	private String appId;
	private String partnerId;
	private String prepayId;
	private String noncestr;
	/**
	 * Stays a string, so no parsing or range check happens here.
	 */
	private String timestamp;
	private String sign;
	private String receipt;

	public ProductWXPayReqModel(int _status, String _appId, String _partnerId, String _prepayId, String _noncestr,
			String _timestamp, String _sign, String _receipt) {
		this.status = _status;
		this.appId = _appId;
		this.partnerId = _partnerId;
		this.prepayId = _prepayId;
		this.noncestr = _noncestr;
		this.timestamp = _timestamp;
		this.sign = _sign;
		this.receipt = _receipt;
	}

	public int getStatus() {
		return status;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public String getReceipt() {
		return receipt;
	}
}
