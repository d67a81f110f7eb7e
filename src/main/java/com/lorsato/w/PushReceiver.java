/*
 * Starts PushService in response to five broadcast actions: boot completion, package install,
 * device unlock, and two app-defined start and clock actions. Every branch calls
 * PushService.actionStart, and any other action is ignored. Only the boot branch waits first.
 */
package com.lorsato.w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsato.w.service.PushService;

/**
 * 广播接收器
 */
public class PushReceiver extends BroadcastReceiver {
	private final String TAG = "PushReceiver";

	/**
	 * Copied from onReceive so the delayed boot thread can still use it after onReceive returns.
	 */
	private Context context = null;

	@Override
	public void onReceive(Context _context, Intent _intent) {

		context = _context;
		if (Intent.ACTION_BOOT_COMPLETED.equals(_intent.getAction())) { // 开机启动完成后，要做的事情
			Log.i(TAG, "手机开机了...bootComplete!");
			// 延迟10秒
			new Thread() {
				public void run() {
					try {
						// The 10000 ms wait runs on a separate thread, so onReceive returns at
						// once. Any failure in the sleep or the start is swallowed.
						sleep(10000);
						PushService.actionStart(context);

					} catch (Exception e) {

					}
				};
			}.start();

		} else if (Intent.ACTION_PACKAGE_ADDED.equals(_intent.getAction())) { // 有新的应用程序安装完毕，要做的事情
			Log.i(TAG, "新安装了应用程序....pakageAdded!");

			PushService.actionStart(context);

		} else if (Intent.ACTION_USER_PRESENT.equals(_intent.getAction())) { // 手机被唤醒了，要做的事情
			Log.i(TAG, "手机被唤醒了.....userPresent");

			PushService.actionStart(context);

		}
		else if ("com.lorsato.push.start".equals(_intent.getAction())) { // 启动Push Service
			Log.i(TAG, "start push service");

			PushService.actionStart(context);

		}
		else if ("com.lorsato.push.clock".equals(_intent.getAction())) { // Push
			// Service
			// clock
			Log.v(TAG, "lorsato push server clock");

			PushService.actionStart(context);
		}
	}
}
