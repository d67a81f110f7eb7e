/*
 * Parses an account response string once, in the constructor, and exposes the outcome through two
 * getters; no later change is possible.
 */
package com.lorsato.w.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 帐号接口的应答：{"code": int, "message": String}。
 * 应答不是这样的 JSON 时 code 为 PARSE_ERROR、message 为 ""。
 */
public class ResultModel {
	public final static int PARSE_ERROR = -99;

	private int code = PARSE_ERROR;
	private String message = "";

	public ResultModel(String _json) {
		try {
			JSONObject json = new JSONObject(_json);
			// code is read first, so when it is missing or not a number the exception leaves both
			// code at PARSE_ERROR and message at "".
			code = json.getInt("code");
			// optString gives "" when message is absent, so only a missing or bad code counts as a
			// parse error.
			message = json.optString("message", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
