/*
 * Keeps one static count shared by every activity whose base class calls these methods from its
 * own start, resume and stop. The caller owns the receiver onResume returns.
 */
package com.lorsato.w.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.receiver.FloatWindowReceiver;

/**
 * 两个页面基类共用：统计已启动的页面数（第一个页面启动时进入前台，最后一个页面停止时进入后台，
 * 除非已有别的页面如登录页到了前台），记录当前页面，注册浮动通知。
 */
final class ForegroundTracker {

	/**
	 * Never falls below zero, since onStop decrements only while positive.
	 */
	private static int startedCount = 0;

	private ForegroundTracker() {
	}

	static void onStart(Activity _activity) {
		startedCount++;
		if (startedCount == 1) {
			LorsatoApp.getInstance(_activity).handleForegroundEvnent(true);
		}
	}

	/**
	 * 页面到前台：记为当前页面，并由它接收浮动通知（onPause时注销返回的receiver）。
	 */
	static FloatWindowReceiver onResume(Activity _activity) {
		LorsatoApp.currentActivity = _activity;
		FloatWindowReceiver receiver = new FloatWindowReceiver(_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			_activity.registerReceiver(receiver, FloatWindowReceiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			_activity.registerReceiver(receiver, FloatWindowReceiver.getIntentFilter(), CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		return receiver;
	}

	static void onStop(Activity _activity) {
		if (startedCount > 0) {
			startedCount--;
		}
		// Background is reported only when the stopping activity is still the current one; one
		// resumed since has replaced it.
		if (startedCount == 0 && LorsatoApp.currentActivity == _activity) {
			LorsatoApp.getInstance(_activity).handleForegroundEvnent(false);
		}
	}
}
