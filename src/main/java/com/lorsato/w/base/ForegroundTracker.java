package com.lorsato.w.base;

import android.app.Activity;

import com.lorsato.w.LorsatoApp;

/**
 * 统计已启动的页面数：第一个页面启动时进入前台，最后一个页面停止时进入后台。
 */
final class ForegroundTracker {

	private static int startedCount = 0;

	private ForegroundTracker() {
	}

	static void onStart(Activity _activity) {
		startedCount++;
		if (startedCount == 1) {
			LorsatoApp.getInstance(_activity).handleForegroundEvnent(true);
		}
	}

	static void onStop(Activity _activity) {
		if (startedCount > 0) {
			startedCount--;
		}
		if (startedCount == 0) {
			LorsatoApp.getInstance(_activity).handleForegroundEvnent(false);
		}
	}
}
