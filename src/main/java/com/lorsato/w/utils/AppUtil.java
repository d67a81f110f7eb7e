/*
 * Reads the manifest version name and the class name of the activity held in
 * LorsatoApp.currentActivity; both methods return "" when there is no value.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorsato.w.LorsatoApp;

/**
 * 应用信息：版本名、当前在前面的界面。
 */
public class AppUtil {

	/**
	 * 清单中的 versionName；取不到时为 ""
	 */
	public static String getVersionName(Context _context) {
		try {
			String name = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
			// versionName can be unset in the manifest, which would give null here.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 本应用最近显示的 Activity 的完整类名（LorsatoApp.currentActivity）；没有时为 ""
	 */
	public static String getRunningActivityName(Context _context) {
		// _context is not used; the result depends only on the static field.
		if (LorsatoApp.currentActivity == null) {
			return "";
		}
		return LorsatoApp.currentActivity.getClass().getName();
	}
}
