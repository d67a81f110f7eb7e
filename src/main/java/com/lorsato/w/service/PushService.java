/*
 * Keeps a WebSocket push connection alive in a background service and turns incoming messages into
 * notifications and, on a locked screen, a dialog activity. The static actionStart and actionStop
 * methods send start or stop intents. onStartCommand then either registers the broadcast receiver
 * and builds the client, or tears both down and marks the stop as manual. The client's callbacks,
 * wsClientOpended, wsClientClosed and wsClientError, start the 50-second keep-alive chain or
 * schedule a reconnect 60 seconds later while isRunning holds. A repeating one-minute alarm
 * broadcasts to PushReceiver, and onDestroy broadcasts a start action unless the stop was manual.
 */
package com.lorsato.w.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.lorsato.w.PushReceiver;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.PushDialogActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.notification.Notify;
import com.lorsato.w.notification.PushMsg;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.push.PushInfo;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.ws.PushWebSocketClient;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

/**
 * receive message from server and show notification
 * 
 */
@SuppressLint("HandlerLeak")
public class PushService extends Service {
	public static final String ACTION_START = "com.lorsato.w.service.PUSH_START";
	public static final String ACTION_STOP = "com.lorsato.w.service.PUSH_STOP";

	/**
	 * Static so actionStart can read it without an instance; it is true from a handled
	 * ACTION_START until ACTION_STOP or onDestroy.
	 */
	public static Boolean isRunning = false;
	// keep-alive message interval
	private static final int KEEP_ALIVE_TIME = 50000;// in millisecond
	// reconnect url timeout interval
	private static final int RECONNECT_WS_TIMEOUT = 60000;// in millisecond
	private static final String TAG = "PushService";
	private PushWebSocketClient pushClient;
	// a static field refer to the singleton of PushService
	private static PushService instance;

	/**
	 * Registered at runtime; isReceiverRegistered guards unregisterReceiver, which throws for a
	 * receiver that is not registered, because both the stop path and onDestroy may try to
	 * unregister.
	 */
	private PushReceiver pushReceiver = new PushReceiver();
	private boolean isReceiverRegistered = false;
	/**
	 * Both are set on each onStartCommand call, and isAppOnForeground reads them, so it relies on
	 * a start having been handled first.
	 */
	private ActivityManager activityManager = null;
	private String packageName = null;
	// if stop push service by user, not restart service
	private static boolean isStopManual = false;

	/**
	 * Built without a Looper, so it binds to the thread that constructs the service, the main
	 * thread; keep-alive ticks and reconnects posted here run one after another there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message _msg) {
			super.handleMessage(_msg);
			int what = _msg.what;
			return;
		}
	};

	/**
	 * Reschedules itself every 50 s whether or not the client is connected, and sends a keep-alive
	 * only while connected.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if ((pushClient != null) && (pushClient.isConnected())) {
				sendKeepAliveMsg();
			}
			handler.postDelayed(runnable, KEEP_ALIVE_TIME);
		}
	};

	/**
	 * start push webSockect client if service is not running
	 * 
	 * @param Context
	 */
	public static void actionStart(Context _ctx) {
		// When the service already runs, this asks the live instance to reconnect instead of
		// sending another start intent.
		if (isRunning) {
			Log.v(TAG, "push service is running");
			if (instance != null) {
				instance.checkConnectStatus(_ctx);
			}
		} else {
			// check clientId is 0
			long clientId = PushInfo.getClientIdFromDB(_ctx);
			// Without stored credentials no start intent is sent: a client id of 0 or an empty
			// password returns early and leaves isStopManual as it was.
			if (clientId == 0) {
				Log.w(TAG, "clientId is 0");
				return;
			}

			// check password is null
			String password = PushInfo.getPasswordFromDB(_ctx);
			if (Validator.isEmpty(password)) {
				Log.w(TAG, "password is null");
				return;
			}
			Log.i(TAG, "start push service");
			Intent i = new Intent(_ctx, PushService.class);
			i.setAction(PushService.ACTION_START);
			_ctx.startService(i);
			// Clears an earlier manual stop so that a later onDestroy sends the restart broadcast
			// again.
			isStopManual = false;
		}
	}

	/**
	 * The stop intent is always sent; onStartCommand ignores it unless isRunning is true.
	 */
	public static void actionStop(Context _ctx) {
		Intent i = new Intent(_ctx, PushService.class);
		i.setAction(PushService.ACTION_STOP);
		_ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The alarm starts on every creation, including restarts, and only the ACTION_STOP path
		// cancels it.
		startAlarm();
		instance = this;
		super.onCreate();
	}

	private void checkConnectStatus(final Context context) {
		// Acts only when a client exists but is disconnected; with no client at all, nothing is
		// scheduled here.
		if (pushClient != null && !pushClient.isConnected()) {
			Log.i(TAG, "push client is not connected and start reconnect");
			// create push WebSocket client
			handler.post(new Runnable() {
				public void run() {
					reconnectPushWSClient(context);
				}
			});
		}
	}

	// start alarm to monitor service
	private void startAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		final Intent intent = new Intent(this, PushReceiver.class);
		intent.setAction("com.lorsato.push.clock");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Request code 0 and an equal intent let stopAlarm obtain a matching PendingIntent to
		// cancel. The first trigger time of 0 is already past, so the alarm fires at once and then
		// every 60000 ms.
		PendingIntent mIntent = PendingIntent.getBroadcast(this, 0, intent, 0);// create a PeddingIntent
		// 重复启动，1分钟检查是否需要重新开启
		mAlarmManager.setRepeating(AlarmManager.RTC, 0L, 1 * 60 * 1000, mIntent); // allarm
	}

	// stop alarm to monitor service
	private void stopAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		final Intent intent = new Intent(this, PushReceiver.class);
		intent.setAction("com.lorsato.push.clock");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent mIntent = PendingIntent.getBroadcast(this, 0, intent, 0);// create a PeddingIntent
		// cancel matches by the intent's action and target class, not its flags or extras, so this
		// intent must stay equal to the one in startAlarm.
		mAlarmManager.cancel(mIntent); // allarm
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		// A sticky restart by the system delivers a null intent; then neither branch runs and only
		// the two fields above are refreshed.
		if (_intent != null) {
			String action = _intent.getAction();
			Log.i(TAG, "Service started with intent action=" + action + "; status running " + isRunning);
			if (action.equals(ACTION_START)) {
				// start push service
				if (!isRunning) {
					// The isRunning check makes a repeated ACTION_START register no second
					// receiver and build no second client.
					isRunning = true;
					registerPushReceiver();
					createPushClient(this);
				}
			} else if (action.equals(ACTION_STOP)) {
				// stop push service
				if (isRunning) {
					isRunning = false;
					unregisterPushReceiver();
					deletePushClient();
					stopAlarm();
					// Marked before stopSelf so that the onDestroy which follows skips the restart
					// broadcast.
					isStopManual = true;
					this.stopSelf();
				}
			}
		}
		// The base implementation returns a sticky start mode, so the system may recreate the
		// service after killing it.
		return super.onStartCommand(_intent, 1, _startId);
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		if (!isStopManual) {
			Intent startIntent = new Intent();
			startIntent.setAction("com.lorsato.push.start");
			startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			this.sendBroadcast(startIntent);
			// The manual-stop path has already unregistered, so unregistering here covers the
			// other case.
			unregisterPushReceiver();
			Log.i(TAG, "Push Service destoryed and send restart");
		}
		instance = null;
		super.onDestroy();
	}

	private void registerPushReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction("com.lorsato.push.start");
		// Android 13 added the export flag; NOT_EXPORTED shuts out broadcasts from other apps,
		// while system broadcasts such as boot completed still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushReceiver, filter);
		}
		isReceiverRegistered = true;
	}

	private void unregisterPushReceiver() {
		if (isReceiverRegistered) {
			unregisterReceiver(pushReceiver);
			isReceiverRegistered = false;
		}
	}

	/**
	 * Needs a non-null pushClient; the keep-alive runnable checks this and also requires a live
	 * connection.
	 */
	private void sendKeepAliveMsg() {
		Log.i(TAG, "send push keep alive message");
		// send keep-alive message
		final String alive = "keepAlive";

		pushClient.doSend(alive);
	}

	/**
	 * check the app is on foreground or not
	 */
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		// Returns a list of application processes that are running on the device
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// With no process list or a dark screen the app counts as background, so notifications are
		// still shown.
		if (appProcesses == null) {
			return isOnForeground;
		}

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();// 如果为true  屏幕正常点亮
		if (!isScreenOn) {
			return isOnForeground;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process named exactly after the package counts; a process with a suffixed
			// name does not.
			if (appProcess.processName.equals(packageName)) {
				// The application was sitting in the foreground
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		}
		return isOnForeground;
	}

	/**
	 * deal with push message
	 * 
	 * @param String
	 */
	public void doMsgHandle(String _msg) {
		Log.d(TAG, "app is on foreground " + isAppOnForeground());
		// Messages are dropped while the app is in the foreground; a message PushMsg cannot parse
		// (null) is skipped too.
		if (!isAppOnForeground()) {
			PushMsg pushMsg = PushMsg.toPushMsg(_msg);
			if (pushMsg != null) {
				Intent intent = PushMsg.getNotificationIntent(this, pushMsg);
				Notify.showNotification(LorsatoApp.getInstance().getApplicationContext(), pushMsg, intent);
				createDialogActivity(pushMsg.getType() , pushMsg.getParameter(),pushMsg.getTitle(),pushMsg.getSubject());
			}
		}
	}

	private void deletePushClient() {
		if (this.pushClient != null) {
			this.pushClient.close();
			// reset pushClient variable
			this.pushClient = null;
		}
	}

	private void createPushClient(Context context) {
		try {
			String url = SharedPreferencesUtil.readValueByKey(this, "update_push_server_ws_url");
			// Goes ahead if either the stored preference URL or the PushInfo URL is non-empty; the
			// preference wins when both exist.
			if (!Validator.isEmpty(url) || !Validator.isEmpty(PushInfo.getPushServerWSUrl(this))) {
				Log.i(TAG, "local shared preference push server ws url is: " + url);
				String accountId = LorsaToSettingsDao.getValueByName("accountId");
				if (accountId == null) {
					accountId = "0";
				}
				
				// when the stored url is empty, take the push server url from PushInfo
				if (Validator.isEmpty(url)) {
					url = PushInfo.getPushServerWSUrl(this);	
				}
				// For example, accountId 12 gives the base URL plus ?accountId=12&password=
				// followed by the encrypted password; a missing accountId setting gives 0 instead.
				url = url + "?accountId=" + accountId + "&password=" + new PDUCipher().encrypt(PushInfo.getPasswordFromDB(this));
				// keep the password out of the log
				Log.i(TAG, "create push websocket url <" + url.replaceAll("password=[^&]*", "password=***") + ">");

				this.pushClient = new PushWebSocketClient(url, this, context);
			} else {
				Log.w(TAG, "push server url is null!");
			}
		} catch (URISyntaxException e) {
			// On a malformed URL the field keeps its previous value, and no retry is scheduled
			// from here.
			e.printStackTrace();
		}
	}

	private void reconnectPushWSClient(Context context) {
		Log.i(TAG, "push websocket reconnect");
		// A connected client is left alone, so a delayed reconnect that arrives after the link is
		// back does nothing.
		if (this.pushClient == null) {
			Log.i(TAG, "push websocket is null!");
			createPushClient(context);
		} else if (!this.pushClient.isConnected()) {
			Log.i(TAG, "push websocket is not connected!");
			createPushClient(context);
		} else {
			Log.i(TAG, "push websocket is connected!");
		}
	}

	public void wsClientOpended() {
		Log.i(TAG, "push websocket connected");
		// start keep-alive on successful connection
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, KEEP_ALIVE_TIME);
	}

	public void wsClientClosed(final Context context) {
		Log.i(TAG, "push websocket closed");
		// Reconnects only while running, so a close after ACTION_STOP does not revive the client.
		if (isRunning) {
			handler.postDelayed(new Runnable() {
				public void run() {
					reconnectPushWSClient(context);
				}
			}, RECONNECT_WS_TIMEOUT);
		}
	}

	public void wsClientError(final Context context) {
		Log.i(TAG, "push websocket error");
		// Same delayed reconnect as for a close, and likewise skipped once stopped.
		if (isRunning) {
			handler.postDelayed(new Runnable() {
				public void run() {
					reconnectPushWSClient(context);
				}
			}, RECONNECT_WS_TIMEOUT);
		}
	}
	
	private void createDialogActivity(int _pushType, String _operatorId, String _title, String _subject) {
		String hasLock = SettingsDao.getValueByName("lock_screen");
		// Needs a numeric lock_screen value above 0, since parseInt throws on other text. The
		// dialog opens only for chat messages while the keyguard is locked and the running
		// activity reported by AppUtil is not already PushDialogActivity.
		if (!Validator.isEmpty(hasLock) && Integer.parseInt(hasLock) > 0) {
			if((_pushType == PushMsg.TYPE_CHAT_MSG) || (_pushType == PushMsg.TYPE_CHAT_PRIVATE_MSG)) {
				KeyguardManager mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
				if(mKeyguardManager.inKeyguardRestrictedInputMode()) {
					if (!AppUtil.getRunningActivityName(getApplicationContext())
							.equals(PushDialogActivity.class.getName())) {
						Intent dialogIntent = new Intent(getBaseContext(), PushDialogActivity.class);
						// NEW_TASK is required when starting an activity from a service context.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra("pushType", _pushType);
						// The message parameter must parse as a long, or Long.parseLong throws.
						dialogIntent.putExtra("operatorId", Long.parseLong(_operatorId));
						dialogIntent.putExtra("title", _title);
						dialogIntent.putExtra("subject", _subject);
						getApplication().startActivity(dialogIntent);
					}
				}
			}		
		}
	}
}
