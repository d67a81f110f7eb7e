/*
 * Splits a payment result string into semicolon-separated key={value} parts and keeps only the
 * resultStatus value, which stays null when that part is absent or the input is null.
 */
package com.lorsato.w.utils;

/**
 * 支付宝支付的返回串：resultStatus={9000};memo={...};result={...}，9000 为支付成功。
 */
public class AliPayResult {
	private String resultStatus;

	public AliPayResult(String _rawResult) {
		if (_rawResult == null) {
			return;
		}
		for (String part : _rawResult.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			// The outer braces are removed, so "resultStatus={9000}" yields "9000"; a later
			// resultStatus part overwrites an earlier one.
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
