/*
 * Drives the feedback chat, the in-app web page, downloads, the full-screen image viewer and the
 * push service through Robolectric, and checks what each one sends or shows. Every test logs in
 * through the shared PostJobsTest.App helper first. That helper also feeds in server messages by
 * code (s2c), reports which requests went out (lastSent, sent, sentRequests) and runs pending work
 * (idle, settle, await). Each test then acts on real activity views or shadows and asserts on the
 * requests recorded or on the widgets. Because these tests share the helper's state, tearDown
 * hands cleanup back to it after each test.
 */
package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.service.PushService;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, so the next one starts from the helper's reset state and not from
		// this test's login or recorded requests.
		PostJobsTest.App.tearDown();
	}

	@Test
	public void feedbackMessagesAreSentOneAfterAnotherAndRepliesShowUp() {
		PostJobsTest.App.login();
		CommunicationViewActivity feedback = Robolectric.buildActivity(CommunicationViewActivity.class).setup().get();
		EditText input = (EditText) feedback.findViewById(R.id.send_msg_txt);
		input.setText("hi");
		feedback.findViewById(R.id.send_btn).performClick();
		input.setText("again");
		feedback.findViewById(R.id.send_btn).performClick();
		// The second click has not gone out yet. The latest request under 1402 still carries the
		// first text, so feedback is queued behind the one in flight.
		assertEquals("hi", PostJobsTest.App.lastSent(1402)[2]);

		// 第一条送达后才发第二条
		PostJobsTest.App.sentRequests.get(PostJobsTest.App.sent.size() - 1).didSendSuccess();
		assertEquals("again", PostJobsTest.App.lastSent(1402)[2]);

		// The pull-to-refresh widget wraps a ListView, and the row count lives in that inner
		// list's adapter.
		ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.feedback_listView)).getRefreshableView();
		int before = list.getAdapter().getCount();
		// A server message under 8000 carries one reply (id "77"). The list should grow by exactly
		// one row, and the app should answer with a 1401 request naming that id.
		PostJobsTest.App.s2c(8000, "1", "77", "1700000100000", "We will look into it");
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("77", PostJobsTest.App.lastSent(1401)[1]);
	}

	// a picked picture whose file is gone does not hold back the feedback typed after it
	@Test
	public void aFeedbackPictureWhoseFileIsGoneDoesNotHoldBackTheNextMessage() throws Exception {
		PostJobsTest.App.login();
		CommunicationViewActivity feedback = Robolectric.buildActivity(CommunicationViewActivity.class).setup().get();
		feedback.findViewById(R.id.media_btn).performClick();
		// Taking the intent the picker was started with lets the result below be delivered against
		// that same request.
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		// The URI points to a file that does not exist, so any work on the picture cannot read it.
		ArrayList<android.net.Uri> images = new ArrayList<android.net.Uri>(Arrays.asList(android.net.Uri.parse("file:///nowhere/gone.jpg")));
		shadowOf(feedback).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("images", images));
		// Lets the work started by the picked picture run to its end before the text is typed.
		PostJobsTest.App.settle();
		((EditText) feedback.findViewById(R.id.send_msg_txt)).setText("hi");
		feedback.findViewById(R.id.send_btn).performClick();
		assertEquals("hi", PostJobsTest.App.lastSent(1402)[2]);
	}

	// feedback answered only after its screen was left and opened again does not send the next one a second time
	@Test
	public void feedbackAnsweredAfterTheScreenWasLeftDoesNotSendTheNextOneTwice() throws Exception {
		PostJobsTest.App.login();
		org.robolectric.android.controller.ActivityController<CommunicationViewActivity> first = Robolectric.buildActivity(CommunicationViewActivity.class).setup();
		((EditText) first.get().findViewById(R.id.send_msg_txt)).setText("hi");
		first.get().findViewById(R.id.send_btn).performClick();
		// Holds on to the first message's request so it can be answered after its screen is gone.
		com.lorsato.w.pdu.IC2S_PDU hi = PostJobsTest.App.sentRequests.get(PostJobsTest.App.sentRequests.size() - 1);
		// Runs the first screen through its full teardown before a new one is opened over the same
		// queue.
		first.pause().stop().destroy();
		CommunicationViewActivity again = Robolectric.buildActivity(CommunicationViewActivity.class).setup().get();
		((EditText) again.findViewById(R.id.send_msg_txt)).setText("again");
		again.findViewById(R.id.send_btn).performClick();
		// Records how many requests have gone out once the second screen has queued "again".
		int sent = PostJobsTest.App.sent.size();
		hi.didSendSuccess();
		// The late reply must not trigger another send. If "again" went out a second time here,
		// the count would rise above the one taken before.
		assertEquals(sent, PostJobsTest.App.sent.size());
	}

	@Test
	public void aWebPageOpensInTheAppAndCanBeReloaded() {
		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorsatoWebViewActivity.class);
		intent.putExtra("url", "http://127.0.0.1:18080/lorsato/help.html");
		LorsatoWebViewActivity web = Robolectric.buildActivity(LorsatoWebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		// Under Robolectric the shadow WebView only records the URL it was asked to load, so the
		// URL from the intent extra is checked as given.
		assertEquals("http://127.0.0.1:18080/lorsato/help.html", shadowOf(view).getLastLoadedUrl());
		web.findViewById(R.id.ll_reload).performClick();
		// One click on the reload area counts as one reload on the shadow.
		assertEquals(1, shadowOf(view).getReloadInvocations());
	}

	// the app's own pages (the manual) have the LorsaTo bridge; outside pages, opened from a chat or followed from an own page, have none
	@Test
	public void onlyTheAppsOwnPagesGetTheAccountBridge() {
		PostJobsTest.App.login();
		Intent own = new Intent(RuntimeEnvironment.getApplication(), LorsatoWebViewActivity.class);
		// The page's address is built from the configured server URL, which makes it one of the
		// app's own pages.
		own.putExtra("url", LorsatoApp.getInstance().getConfig().serverUrl + "manual?lang=en");
		WebView ownView = (WebView) Robolectric.buildActivity(LorsatoWebViewActivity.class, own).setup().get().findViewById(R.id.webView);
		assertNotNull(shadowOf(ownView).getJavascriptInterface("LorsaTo"));
		// Following an outside link through the page's WebViewClient must take the bridge away
		// from the same WebView.
		shadowOf(ownView).getWebViewClient().shouldOverrideUrlLoading(ownView, "http://www.example.com/");
		assertNull(shadowOf(ownView).getJavascriptInterface("LorsaTo"));
		// Going back to an own page through the same client puts the bridge back.
		shadowOf(ownView).getWebViewClient().shouldOverrideUrlLoading(ownView, own.getStringExtra("url"));
		assertNotNull(shadowOf(ownView).getJavascriptInterface("LorsaTo"));
		Intent link = new Intent(RuntimeEnvironment.getApplication(), LorsatoWebViewActivity.class);
		link.putExtra("url", "www.example.com/news.html");
		WebView linkView = (WebView) Robolectric.buildActivity(LorsatoWebViewActivity.class, link).setup().get().findViewById(R.id.webView);
		assertEquals("http://www.example.com/news.html", shadowOf(linkView).getLastLoadedUrl());
		assertNull(shadowOf(linkView).getJavascriptInterface("LorsaTo"));
	}

	// a file whose server gives no length is reported downloaded only once all of it has come
	@Test
	public void aDownloadOfUnknownLengthIsReportedDoneOnlyWhenDone() throws Exception {
		PostJobsTest.App.login();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.util.concurrent.CountDownLatch rest = new java.util.concurrent.CountDownLatch(1);
		// Port 0 lets the system choose a free port, which is read back below when the download
		// URL is built.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A response length of 0 makes the server send the body chunked, with no
			// Content-Length, so the client cannot know the size.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			// After the first 100 bytes, the handler blocks until the test counts the latch down.
			// This keeps the download half-finished.
			try { rest.await(); } catch (InterruptedException e) { }
			exchange.getResponseBody().write(new byte[100]);
			exchange.close();
		});
		server.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorsatoWebViewActivity.class);
		intent.putExtra("url", "www.example.com/files.html");
		LorsatoWebViewActivity web = Robolectric.buildActivity(LorsatoWebViewActivity.class, intent).setup().get();
		shadowOf((WebView) web.findViewById(R.id.webView)).getDownloadListener()
				.onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort() + "/report.pdf", "", "", "application/pdf", -1);
		PostJobsTest.App.clickDialogButton(web.getString(R.string.confirm));
		String done = String.format(web.getString(R.string.download_file_success), "report.pdf");
		// About 500 ms of sleeping and idling gives the download time to stall after its first 100
		// bytes.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			PostJobsTest.App.idle();
		}
		// With only half the file received, the success toast must not have appeared yet.
		assertNotEquals(done, ShadowToast.getTextOfLatestToast());
		rest.countDown();
		// Once the second 100 bytes and the close are sent, the helper waits until the success
		// toast for "report.pdf" shows.
		PostJobsTest.App.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		server.stop(0);
	}

	@Test
	public void imagesOpenFullScreenAtTheTappedOneWithACounter() {
		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesViewActivity.class);
		intent.putExtra("image_url", new ArrayList<String>(Arrays.asList("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg")));
		// The index is zero-based, so 1 picks the second of the two URLs.
		intent.putExtra("current_img", 1);
		ImagesViewActivity images = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
		// The counter reads index plus one over the list size: 1 + 1 = 2 of 2, giving "2/2".
		assertEquals("2/2", ((TextView) images.findViewById(R.id.tv_pic_index)).getText().toString());
		assertEquals(1, ((ViewPager) images.findViewById(R.id.vp_pictures)).getCurrentItem());
	}

	@Test
	public void thePushServiceStartsOnItsBroadcastAndShowsPushesAsNotifications() {
		PostJobsTest.App.login();
		Application app = RuntimeEnvironment.getApplication();
		new PushReceiver().onReceive(app, new Intent("com.lorsato.push.start"));
		// The receiver does not run the service itself. It asks to start it, and the shadow app
		// records that intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		assertEquals(PushService.ACTION_START, start.getAction());

		// The service is built from the very intent the receiver sent, so its action reaches
		// startCommand (flags 0, start id 1).
		PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
		// 应用在后台时推送才显示成通知
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<android.app.ActivityManager.RunningAppProcessInfo>());
		// The push arrives as one JSON string of type 3 with a title and a subject.
		service.doMsgHandle("{\"type\":3,\"badge\":1,\"sound\":\"default\",\"vibrate\":false,"
				+ "\"title\":\"Lorsato\",\"subject\":\"Support replied\",\"parameter\":\"\"}");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 must show the push's subject, not its title, as its content
		// text.
		assertEquals("Support replied", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
	}
}
