/*
 * Sets the unread count on the launcher icon, either by broadcasting the count to launchers that
 * listen for it or by attaching the count to a notification.
 */
package com.lorsato.w.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数。
 */
public class BadgeUtil {

	/**
	 * 发出启动器通用的未读数广播
	 */
	public static void setBadgeCount(Context _context, int _count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", _count);
		intent.putExtra("badge_count_package_name", _context.getPackageName());
		Intent launch = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
		// The activity class is added only when the package has a launch intent with a component;
		// otherwise the broadcast carries only the package and the count.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		_context.sendBroadcast(intent);
	}

	/**
	 * 未读数随通知显示：记入通知的 number 并发出该通知（id 0）
	 */
	public static void setXiaoMiBadgeCount(Context _context, int _count, Notification _notification) {
		// Changes the caller's notification; posting it with the fixed id 0 replaces any earlier
		// notification this app posted with id 0.
		_notification.number = _count;
		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, _notification);
	}
}
