/*
 * Gives a device identifier that stays the same and reports whether any network, or Wi-Fi in
 * particular, is connected; both network checks go through getConnectedNetwork.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息：设备 ID 与网络状态。
 */
public class DeviceUtil {

	private final static String PREFS_NAME = "device";
	private final static String KEY_DEVICE_ID = "device_id";

	/**
	 * 设备 ID：ANDROID_ID；取不到时用一次生成并保存的 UUID，所以同一安装中始终不变
	 */
	public static String getDeviceId(Context _context) {
		String id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null or empty on some devices, and then the stored identifier is used.
		if (!Validator.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			// 32 hex characters, because the dashes are removed.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit() writes synchronously, so the id is saved before it is returned and later
			// calls read the same value.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetConnected(Context _context) {
		return getConnectedNetwork(_context) != null;
	}

	/**
	 * 当前连接的是否为 Wi-Fi
	 */
	public static boolean isWifiActive(Context _context) {
		NetworkInfo info = getConnectedNetwork(_context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 已连接的当前网络；没有时为 null
	 */
	private static NetworkInfo getConnectedNetwork(Context _context) {
		ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not connected counts as no network, and so does a missing
		// ConnectivityManager.
		return info != null && info.isConnected() ? info : null;
	}
}
