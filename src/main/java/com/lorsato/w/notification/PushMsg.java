/*
 * Parses push payloads from JSON and turns them into notification settings and a tap intent.
 * toPushMsg builds an instance from a JSON object or returns null on failure. The two
 * getNotification methods derive Notification bits from the type, the vibrate flag and the sound.
 * getNotificationIntent picks the screen for the type. When no service of the app's process is
 * running, it routes through the splash screen with an activity_type extra and passes the numeric
 * parameter as an id extra.
 */
package com.lorsato.w.notification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.SplashScreenActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.chat.ChatRelatedProductActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.global.CommonGlobal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushMsg {
  /**
   * Compared against the integer read from the JSON type field; getNotificationIntent has cases
   * for 1 through 8, while 0 and 9 get no target class.
   */
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_CHAT_MSG = 1;
  public static final int TYPE_PRODUCT_COMMENT_MSG = 2;
  public static final int TYPE_COMM_REPLY_MSG = 3;
  public static final int TYPE_COMM_SYSTEM_MSG = 4;
  public static final int TYPE_CONTACTS_REQUEST_FRIEND = 5;
  public static final int TYPE_CHAT_PRIVATE_MSG = 6;
  public static final int TYPE_MEETING_COMMENT_MSG = 7;
  public static final int TYPE_GROUP_RELATED_PRODUCT = 8;
  public static final int TYPE_GROUP_RELATED_MEETING = 9;
  

  private static final String TAG = "PushMsg";
  /**
   * For chat types, a sound equal to this string is the only value that turns on the system
   * default sound.
   */
  private static final String DEFAULT_SOUND = "default";

  private int type;
  private int badge;
  private String sound = DEFAULT_SOUND;
  private boolean bVibrate = true; // default true
  private String title;
  private String subject;
  private String parameter;

  public PushMsg(int _type, int _badge, String _sound, boolean _bVibrate, String _title,
                 String _subject, String _parameter) {
    this.type = _type;
    this.badge = _badge;
    this.sound = _sound;
    this.bVibrate = _bVibrate;
    this.title = _title;
    this.subject = _subject;
    this.parameter = _parameter;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getBadge() {
    return badge;
  }

  public void setBadge(int _badge) {
    this.badge = _badge;
  }

  public String getSound() {
    return sound;
  }

  public void setSound(String sound) {
    this.sound = sound;
  }

  public boolean isVibrate() {
    return bVibrate;
  }

  public void setVibrate(boolean bVibrate) {
    this.bVibrate = bVibrate;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String _parameter) {
    this.parameter = _parameter;
  }

  /**
   * Each type yields FLAG_AUTO_CANCEL, so the notification is dismissed when tapped.
   */
  public int getNotificationFlags() {
    
    switch (type) {
      case TYPE_CHAT_MSG:
      case TYPE_CHAT_PRIVATE_MSG:
        return Notification.FLAG_AUTO_CANCEL;
      default:
        return Notification.FLAG_AUTO_CANCEL;
    }
  }

  /**
   * Chat and private chat build the mask bit by bit: lights always, vibration when bVibrate is
   * true, and sound only when sound is exactly "default". For example, vibrate false with sound
   * "default" gives DEFAULT_LIGHTS | DEFAULT_SOUND. All other types return DEFAULT_ALL and ignore
   * both fields.
   */
  public int getNotificationDefaults() {
    switch (type) {
      case TYPE_CHAT_MSG:
      case TYPE_CHAT_PRIVATE_MSG: {
        int defaultResult = 0;
        defaultResult = defaultResult | Notification.DEFAULT_LIGHTS;
        if (this.bVibrate) {
          defaultResult = defaultResult | Notification.DEFAULT_VIBRATE;
        }
        // sound must be non-null for chat types, since equals is called on it.
        if (this.sound.equals(PushMsg.DEFAULT_SOUND)) {
          defaultResult = defaultResult | Notification.DEFAULT_SOUND;
        }
        return defaultResult;
      }
      default:
        return Notification.DEFAULT_ALL;
    }
  }

  /**
   * All seven keys must be present and convertible to the requested type. A missing key or a
   * failed conversion throws JSONException, which is logged and yields null, so callers must check
   * the result, as showNotification does.
   */
  public static PushMsg toPushMsg(String _json) {
    PushMsg pushMsg = null;

    try {
      JSONTokener jsonParser = new JSONTokener(_json);
      JSONObject obj = (JSONObject) jsonParser.nextValue();

      pushMsg =
          new PushMsg(obj.getInt("type"), obj.getInt("badge"), obj.getString("sound"),
              obj.getBoolean("vibrate"), obj.getString("title"), obj.getString("subject"),
              obj.getString("parameter"));

    } catch (JSONException e) {
      Log.e(PushMsg.TAG, "to push msg error " + e.toString());
      e.printStackTrace();
    }

    return pushMsg;
  }
  
  public static Intent getNotificationIntent(Context _context, PushMsg _msg) {

    // Decided once, because it selects both the base intent here and the target class in each case
    // below.
    boolean running = isLorsatoRunning(_context);

    Intent notificationIntent;
    if (running) {
      notificationIntent = new Intent();
    } else {
      // When the app is not running, a launcher MAIN intent with NEW_TASK and RESET_TASK_IF_NEEDED
      // starts a task at the splash screen, and the activity_type extra records which screen the
      // message is for.
      notificationIntent = new Intent(Intent.ACTION_MAIN);
      notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    
    switch (_msg.getType()) {
      case TYPE_CHAT_MSG:
        if (running) {
          notificationIntent.setClass(_context, ChatGroupViewActivity.class);
        } else {
          notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_CHAT);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        // The chat case sends account_id 0 and an empty name along with group_id. parseLong throws
        // NumberFormatException unless parameter is a decimal long; for example "42" gives 42L.
        notificationIntent.putExtra("account_id", 0L);
        notificationIntent.putExtra("name", "");
        notificationIntent.putExtra("group_id", Long.parseLong(_msg.getParameter()));
        break;
      case TYPE_PRODUCT_COMMENT_MSG:
        if (running) {
          notificationIntent.setClass(_context, ProductCommentActivity.class);
        } else {
          notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_PRODUCT_COMMENT);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        notificationIntent.putExtra("product_id", Long.parseLong(_msg.getParameter()));
        break;
      case TYPE_COMM_REPLY_MSG:
      case TYPE_COMM_SYSTEM_MSG:
        if (running) {
          notificationIntent.setClass(_context, CommunicationViewActivity.class);
        } else {
          notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_SYSTEM_MSG);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        break;
      case TYPE_CONTACTS_REQUEST_FRIEND:
        if (running) {
          notificationIntent.setClass(_context, ContactRequestActivity.class);
        } else {
          // This case stores a byte 0 as activity_type rather than a CommonGlobal constant, so a
          // reader must fetch it as a byte.
          notificationIntent.putExtra("activity_type", (byte) 0);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        break;
      case TYPE_CHAT_PRIVATE_MSG:
        if (running) {
          notificationIntent.setClass(_context, ChatPrivateViewActivity.class);
        } else {
          notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_PRIVATE_CHAT);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        notificationIntent.putExtra("account_id", Long.parseLong(_msg.getParameter()));
        break;
      case TYPE_MEETING_COMMENT_MSG:
        if (running) {
          notificationIntent.setClass(_context, MeetingCommentActivity.class);
        } else {
          notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_MEETING_COMMENT);
          notificationIntent.setClass(_context, SplashScreenActivity.class);
        }
        notificationIntent.putExtra("meeting_id", Long.parseLong(_msg.getParameter()));
        break;
        case TYPE_GROUP_RELATED_PRODUCT:
          if (running) {
            notificationIntent.setClass(_context, ChatRelatedProductActivity.class);
          } else {
            notificationIntent.putExtra("activity_type", CommonGlobal.ACTIVITY_TYPE_RELATED_PRODUCT);
            notificationIntent.setClass(_context, SplashScreenActivity.class);
          }
          notificationIntent.putExtra("group_id", Long.parseLong(_msg.getParameter()));
          // Related product always sets chat_group_is_owner to true, whatever the payload
          // contains.
          notificationIntent.putExtra("chat_group_is_owner", true);
          break;
    }  

    // For types with no case, such as 0 or 9, the intent has no component: a bare Intent when the
    // app is running, otherwise the launcher intent with its flags.
    return notificationIntent;
  }

  /**
   * Scans all running services, since Integer.MAX_VALUE lifts the count limit, and returns true at
   * the first one whose process is com.lorsato.w. If the app has no running service, it counts as
   * not running even while one of its activities is open.
   */
  private static boolean isLorsatoRunning(Context _context) {

    boolean running = false;

    ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningServiceInfo> runnings = am.getRunningServices(Integer.MAX_VALUE);

    for (int i = 0; i < runnings.size(); i++) {
      String serviceName = runnings.get(i).process;

      if ("com.lorsato.w".equals(serviceName)) {
        running = true;
        break;
      }
    }

    return running;
  }

}
