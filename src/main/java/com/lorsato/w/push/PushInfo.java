/*
 * Static helpers for the push connection: one builds the WebSocket URL from the configured server
 * URL, the others read the push account ID and password from shared preferences, decrypting the
 * password with the device ID.
 */
package com.lorsato.w.push;

import android.content.Context;
import android.util.Log;

import com.lorsato.w.Config;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 连接推送信息类
 */

public class PushInfo {

	//	 日志输出
	private static final String TAG = "Push";
	
	/**
	 * 取得连接到讯息推送服务器的WebSocket的url
	 * @param _context
	 * @return
	 */
	public static synchronized String getPushServerWSUrl(Context _context) {
		String pushServerWSUrl = null;
		try{
			String pushServerUrl = new Config(_context).serverUrl;
			Log.i(TAG,"push server url: "+ pushServerUrl);
			URL url = new URL(pushServerUrl);
			StringBuilder sb = new StringBuilder();
			// An https server URL gives wss, anything else ws; the path of the server URL is
			// dropped.
			sb.append(("https".equalsIgnoreCase(url.getProtocol()) ? "wss" : "ws") + "://"+url.getHost());
			if(url.getPort() > 0){
				sb.append(":"+url.getPort());
			}
			sb.append("/pushserver");
			pushServerWSUrl = sb.toString();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		return pushServerWSUrl;
	}
	
	/**
	 * 从DB读取UpdatePushAccountId
	 * @return
	 */
	public static long getClientIdFromDB(Context _context){
		String clientId = SharedPreferencesUtil.readValueByKey(_context, "update_push_account_id");
		if(!Validator.isEmpty(clientId)){
			// A stored value that is not numeric makes parseLong throw; a missing or empty value
			// gives 0.
			return Long.parseLong(clientId);
		}
		return 0;
	}
	
	/**
	 * 从DB读取推送密码
	 * @return
	 */
	public static String getPasswordFromDB(Context _context){
		String password = SharedPreferencesUtil.readValueByKey(_context, "update_push_pwd");
		if(Validator.isEmpty(password)){
			return "";
		}else{
			// The stored password is ciphertext, decrypted with the device ID as key.
			AESCipher aesCipher = new AESCipher();
			password = aesCipher.decryptString(
					password, DeviceUtil.getDeviceId(_context));
			return password;
		}
	}
}
