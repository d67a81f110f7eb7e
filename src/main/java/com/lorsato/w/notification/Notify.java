/*
 * Posts one app notification built from a parsed push message and updates the launcher badge
 * count, and can remove it again. Every notification uses id 0, so each new one replaces the
 * previous one and clearNotification cancels whichever is showing. The tap target comes from the
 * intent the caller passes in.
 */
package com.lorsato.w.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lorsato.w.R;
import com.lorsato.w.utils.BadgeUtil;

public class Notify {
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void showNotification(Context _context, PushMsg _pushMsg, Intent _notificationIntent) {
    
    // Notification.Builder.build() needs API 16, so older devices only log an error and return.
    if (Build.VERSION.SDK_INT < 16) { // 4.1
      Log.e("notification : ", "no support sdk version, should 4.1 up!");
      return;
    }
    if (_pushMsg == null) {
      return;
    }
    
    NotificationManager notificationManager = (NotificationManager) _context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    
    // Request code 0 with FLAG_UPDATE_CURRENT means a new intent that matches an existing pending
    // one keeps that pending intent but replaces its extras.
    PendingIntent contentItent = PendingIntent.getActivity(_context, 0, _notificationIntent, 
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification = new Notification.Builder(_context)
        .setContentTitle(_pushMsg.getTitle())
        .setContentText(_pushMsg.getSubject())
        .setSmallIcon(R.drawable.notification_icon)
        .setContentIntent(contentItent)
        .build();
    
    // Flags and defaults come from the message type and are assigned after build(), replacing
    // whatever the builder set.
    notification.flags = _pushMsg.getNotificationFlags();
    notification.defaults = _pushMsg.getNotificationDefaults();
    notification.ledARGB = 0xff0000ff; // Color.Blue
    notification.ledOnMS = 5000;

    // For one manufacturer string the badge helper is handed the notification instead of it being
    // posted here; on every other device it is posted first and only the count goes to the helper.
    if (!(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))) {
      notificationManager.notify(0, notification);
      BadgeUtil.setBadgeCount(_context, _pushMsg.getBadge());
    } else {
      BadgeUtil.setXiaoMiBadgeCount(_context, _pushMsg.getBadge(), notification);
    }
  }

  public static void clearNotification(Context _context) {
    NotificationManager notificationManager = (NotificationManager) _context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(0);
  }
}
