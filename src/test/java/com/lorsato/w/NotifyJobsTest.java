/*
 * Checks how a push payload becomes a tap target and a shown notification, using Robolectric's
 * shadow activity and notification managers. push builds the JSON that PushMsg.toPushMsg parses,
 * changing only type and parameter. getNotificationIntent is asserted with and without
 * setAppRunning, and showNotification is given the intent it returns. Each test ends with the
 * shared PostJobsTest.App.tearDown.
 */
package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.SplashScreenActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.notification.Notify;
import com.lorsato.w.notification.PushMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	private static PushMsg push(int _type, String _parameter) {
		// The parameter is placed inside the JSON string as is, so it must contain no quote or
		// backslash.
		return PushMsg.toPushMsg("{\"type\":" + _type + ",\"badge\":2,\"sound\":\"default\",\"vibrate\":true,"
				+ "\"title\":\"Lorsato\",\"subject\":\"New message\",\"parameter\":\"" + _parameter + "\"}");
	}

	private static void setAppRunning() {
		// Gives the shadow ActivityManager one running service whose process is the app's package
		// name, and the tests treat that as the app running. Without it, taps are expected to go
		// through SplashScreenActivity.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "com.lorsato.w";
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(service));
	}

	@Test
	public void tappingAPushWhileTheAppIsStoppedStartsItWithTheScreenToOpen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent group = PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_CHAT_MSG, "3001"));
		assertEquals(SplashScreenActivity.class.getName(), group.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the assertion rather than match. For group
		// push 3001 the test expects activity_type 1 and group_id 3001.
		assertEquals(1, group.getByteExtra("activity_type", (byte) -1));
		assertEquals(3001L, group.getLongExtra("group_id", 0));

		Intent request = PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_CONTACTS_REQUEST_FRIEND, ""));
		assertEquals(0, request.getByteExtra("activity_type", (byte) -1));
		Intent feedback = PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_COMM_SYSTEM_MSG, ""));
		assertEquals(3, feedback.getByteExtra("activity_type", (byte) -1));
	}

	@Test
	public void tappingAPushWhileTheAppRunsOpensTheScreenOfItsType() {
		setAppRunning();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(ChatGroupViewActivity.class.getName(),
				PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_CHAT_MSG, "3001")).getComponent().getClassName());
		Intent chat = PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_CHAT_PRIVATE_MSG, "20002"));
		assertEquals(ChatPrivateViewActivity.class.getName(), chat.getComponent().getClassName());
		// For a private chat the parameter becomes the long extra account_id, 20002 here.
		assertEquals(20002L, chat.getLongExtra("account_id", 0));
		assertEquals(CommunicationViewActivity.class.getName(),
				PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_COMM_REPLY_MSG, "")).getComponent().getClassName());
		assertEquals(ContactRequestActivity.class.getName(),
				PushMsg.getNotificationIntent(context, push(PushMsg.TYPE_CONTACTS_REQUEST_FRIEND, "")).getComponent().getClassName());
	}

	@Test
	public void aPushIsShownAsANotificationThatOpensItsScreen() {
		setAppRunning();
		Context context = RuntimeEnvironment.getApplication();
		PushMsg msg = push(PushMsg.TYPE_CHAT_PRIVATE_MSG, "20002");
		Notify.showNotification(context, msg, PushMsg.getNotificationIntent(context, msg));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 0, so this relies on Notify using that id. Its
		// content text is the push's subject.
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals("New message", shadowOf(shown).getContentText().toString());
		// getSavedIntent unwraps the PendingIntent, so the test can check the screen a tap would
		// open.
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(ChatPrivateViewActivity.class.getName(), opened.getComponent().getClassName());
	}
}
