/*
 * Exercises sharing, the photo picker, the floating notification banner and the lock-screen push
 * dialog under Robolectric. Sharing tests build ShareActivity around a ShareModel through share()
 * and keep its ActivityController so later answers can arrive as new intents; they check the
 * toasts shown and the requests PostJobsTest.App recorded. The picker test pairs temporary files
 * with FakeMedia, a media provider registered in the shadow content resolver, so what the grid and
 * folder list show follows from which files exist. The banner and lock-screen tests push a message
 * into the app, then inspect the window manager's views or the activities and service it starts.
 */
package com.lorsato.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsato.w.activity.PushDialogActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.components.view.FloatNotificationView;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.notification.PushMsg;
import com.lorsato.w.service.PushService;
import com.lorsato.w.service.ScreenAndLockService;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 分享、选图、浮动通知、锁屏对话框 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared App state so no test sees another's logins or recorded requests.
		PostJobsTest.App.tearDown();
	}

	private static ActivityController<ShareActivity> share(String _type, long _id, String _imageUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		// The card is titled Spring meetup with the given type, id and image url, followed by 2, 0
		// and 0.
		intent.putExtra("share_model", new ShareModel(_type, _id, "Spring meetup", "Tea and talk", _imageUrl, 2, 0, 0));
		// The controller is returned rather than the activity so a test can later deliver answers
		// through newIntent.
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	@Test
	public void sharingInTheAppOffersTheChatsOrPublishesAPostWithTheCard() throws Exception {
		PostJobsTest.App.login();
		ShareActivity share = share("meeting", 7001, "http://127.0.0.1:18080/lorsato/cover.png").get();
		share.findViewById(R.id.ll_lorsato_friends).performClick();
		Intent chats = shadowOf(share).getNextStartedActivity();
		// Sharing to in-app friends opens the chat picker in share mode, carrying the same
		// ShareModel with id 7001.
		assertEquals("mode_for_share", chats.getStringExtra("mode"));
		assertEquals(7001, ((ShareModel) chats.getSerializableExtra("share_model")).getShareId());

		share.findViewById(R.id.ll_lorsato_post).performClick();
		// The post dialog's input has no id used here, so it is found by type under the latest
		// dialog's decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) firstOf(dialog, EditText.class)).setText("Join us");
		PostJobsTest.App.clickDialogButton(share.getString(R.string.product_share));
		String[] post = PostJobsTest.App.lastSent(1300);
		// Joining the fields puts the whole request in the failure message; the card travels as
		// JSON with shareId 7001 and shareType "1" for a meeting share.
		String all = String.join("|", post);
		assertTrue(all, all.contains("Join us") && all.contains("\"shareId\":7001") && all.contains("\"shareType\":\"1\""));
		// The 7000 reply echoes the request's first field with 1005, which brings up the
		// share_success toast.
		PostJobsTest.App.s2c(7000, "1", "1", post[0], "1005");
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	private static View firstOf(View _view, Class<?> _type) {
		// Depth-first, parent before children: a match must be visible, but a hidden view of the
		// type is passed over and its children are still searched, as are those of hidden groups;
		// null when nothing matches.
		if (_type.isInstance(_view) && _view.getVisibility() == View.VISIBLE) {
			return _view;
		}
		if (_view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) _view).getChildCount(); i++) {
				View found = firstOf(((android.view.ViewGroup) _view).getChildAt(i), _type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 分享卡片的封面：一张本地图片 */
	private static String cover() throws Exception {
		// An untouched 60 by 60 RGB image is written as PNG through java.awt and ImageIO, which
		// work because the tests run on the JVM; deleteOnExit removes the file when the JVM ends.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
		File file = File.createTempFile("cover", ".png");
		file.deleteOnExit();
		javax.imageio.ImageIO.write(image, "png", file);
		return Uri.fromFile(file).toString();
	}

	@Test
	public void sharingToOtherAppsReportsOnlyWhatTheyAccept() throws Exception {
		PostJobsTest.App.login();
		Application app = RuntimeEnvironment.getApplication();
		// A local file cover lets the external shares load the card's picture without a network.
		ActivityController<ShareActivity> controller = share("meeting", 7001, cover());
		final ShareActivity share = controller.get();
		// 微信的替身按“取消”回答，经微信回调页交回本页：不报告分享
		share.findViewById(R.id.ll_wechat_friends).performClick();
		// This share starts its activity from the application context, so the wait watches the
		// application's started activities rather than the share page's.
		PostJobsTest.App.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(app).getNextStartedActivity();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Launching the callback activity named by that intent hands the cancel back to the page,
		// which closes the dialog shown while waiting and reports nothing.
		Robolectric.buildActivity(Class.forName(wechat.getComponent().getClassName()).asSubclass(Activity.class), wechat).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 微博、支付宝的替身把“取消”作为新的intent交回本页
		share.findViewById(R.id.ll_weibo).performClick();
		PostJobsTest.App.await(() -> shadowOf(share).peekNextStartedActivity() != null);
		controller.newIntent(shadowOf(share).getNextStartedActivity());
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.ll_ali_pay).performClick();
		PostJobsTest.App.await(() -> shadowOf(share).peekNextStartedActivity() != null);
		controller.newIntent(shadowOf(share).getNextStartedActivity());
		assertEquals(share.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		// No cancel sends request 1004.
		assertFalse(PostJobsTest.App.hasSent(1004));

		// QQ空间完成分享：报告一次对外分享
		Tencent.setTestAnswer(new JSONObject());
		try {
			share.findViewById(R.id.ll_qq_zone).performClick();
		} finally {
			Tencent.setTestAnswer(null);
		}
		// The report carries a 2, the share id 7001 and a 1.
		assertArrayEquals(new String[]{"2", "7001", "1"}, PostJobsTest.App.lastSent(1004));
	}

	// QQ gets a file of the default picture; Weibo, tried next, still loads the card's picture and shares
	@Test
	public void weiboSharesTheDefaultPictureAfterAQQShare() throws Exception {
		PostJobsTest.App.login();
		final ShareActivity share = share("post", 5, "drawable://2130837593").get();
		// QQ is shared first, then Weibo; the test only waits until the Weibo share starts an
		// activity from the page.
		share.findViewById(R.id.ll_qq_friends).performClick();
		share.findViewById(R.id.ll_weibo).performClick();
		PostJobsTest.App.await(() -> shadowOf(share).peekNextStartedActivity() != null);
	}

	/** 媒体库里的三张图片：dirA两张，dirGone里的文件已不在（0张），dirB一张 */
	public static class FakeMedia extends ContactJobsTest.QueryOnlyProvider {
		/**
		 * Static so the test can point it at a fresh temporary directory before registering the
		 * provider; rows are built from it at query time.
		 */
		static File root;

		@Override
		public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _order) {
			MatrixCursor cursor = new MatrixCursor(_projection);
			cursor.addRow(new Object[]{root + "/dirA/a1.jpg"});
			cursor.addRow(new Object[]{root + "/dirA/a2.png"});
			// This path is listed but never created on disk, which is what makes dirGone a folder
			// with no pictures.
			cursor.addRow(new Object[]{root + "/dirGone/g.jpg"});
			cursor.addRow(new Object[]{root + "/dirB/b1.jpg"});
			return cursor;
		}
	}

	@Test
	public void pickingPhotosFromAnotherFolderReturnsTheChosenOnes() throws Exception {
		PostJobsTest.App.login();
		File root = java.nio.file.Files.createTempDirectory("pictures").toFile();
		for (String path : new String[]{"dirA/a1.jpg", "dirA/a2.png", "dirB/b1.jpg"}) {
			File file = new File(root, path);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// dirGone exists as an empty folder while its listed file does not.
		new File(root, "dirGone").mkdirs();
		FakeMedia.root = root;
		// Registering under MediaStore.AUTHORITY routes the picker's media queries to FakeMedia.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FakeMedia());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPictureActivity.class);
		intent.putExtra("image_select_size", 100);
		intent.putExtra("post_added_image_size", 0);
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, intent).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.gv_images);
		// The grid's adapter is set asynchronously, so the test waits for it before counting.
		PostJobsTest.App.await(() -> grid.getAdapter() != null);
		// 拍照入口和dirA的两张
		assertEquals(3, grid.getAdapter().getCount());

		picker.findViewById(R.id.rl_more_images).performClick();
		// The folder list opens as a popup, found as the latest popup window of the application.
		PopupWindow folders = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) folders.getContentView().findViewById(R.id.lv_floders);
		// 没有图片的文件夹不列出：dirA、dirB
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is dirB; the grid becomes the camera entry plus b1, 2 items.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(2, grid.getAdapter().getCount());

		// Position 0 is the camera entry, so position 1 picks b1 and the complete button counts
		// one selection.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(picker.getString(R.string.account_complete) + "(1)",
				((TextView) picker.findViewById(R.id.tv_complete)).getText().toString());
		picker.findViewById(R.id.tv_complete).performClick();
		ArrayList<?> images = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("images");
		// The result's images list holds b1 as a file Uri built from the temporary root.
		assertEquals(Uri.parse("file://" + root + "/dirB/b1.jpg"), images.get(0));
	}

	@Test
	public void aFriendRequestShowsAFloatingBannerOnTheScreenInFront() throws Exception {
		// 横幅一个进程只有一个：之前的测试留下的横幅会挡住这一条
		java.lang.reflect.Field shown = FloatNotificationView.class.getDeclaredField("isShow");
		shown.setAccessible(true);
		shown.set(null, false);
		java.lang.reflect.Field instance = FloatNotificationView.class.getDeclaredField("fview");
		instance.setAccessible(true);
		instance.set(null, null);

		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberViewActivity.class);
		intent.putExtra("account_id", 20003L);
		// A member page for account 20003 is in front when the request arrives.
		MemberViewActivity screen = Robolectric.buildActivity(MemberViewActivity.class, intent).setup().get();
		String[] bob = ContactJobsTest.account(20002, "Bob", 0);
		// Message 6012 carries the greeting, a 1, the first 12 fields of Bob's account, then a
		// time; copyOf cuts account's fields to 12 or pads with nulls.
		PostJobsTest.App.s2c(6012, PostJobsTest.concat(new String[]{"Hi, I am Bob", "1"},
				java.util.Arrays.copyOf(bob, 12), new String[]{"1700000000000"}));
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		List<View> banners = windows.getViews();
		// The banner is added to the window manager, so it is the last view there.
		View banner = banners.get(banners.size() - 1);
		String text = ((TextView) banner.findViewById(R.id.tv_newMsg)).getText().toString();
		// The banner text names Bob and ends with a colon and the greeting.
		assertTrue(text, text.contains("Bob") && text.endsWith(":Hi, I am Bob"));
	}

	@Test
	public void aChatPushWhileTheScreenIsLockedShowsTheLockScreenDialog() {
		PostJobsTest.App.login();
		SettingsDao.updateValue("lock_screen", "1");
		Application app = RuntimeEnvironment.getApplication();
		// Restricted input mode makes the keyguard report the screen as locked.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// An empty process list means no process of the app is reported running.
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<android.app.ActivityManager.RunningAppProcessInfo>());
		Intent start = new Intent(app, PushService.class).setAction(PushService.ACTION_START);
		// The service is started with ACTION_START as start id 1 before any push is handled.
		PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
		// A private chat push from Bob whose parameter 20002 is the sender's account id.
		service.doMsgHandle("{\"type\":" + PushMsg.TYPE_CHAT_PRIVATE_MSG + ",\"badge\":1,\"sound\":\"default\","
				+ "\"vibrate\":false,\"title\":\"Bob\",\"subject\":\"Are you there?\",\"parameter\":\"20002\"}");
		// The push dialog is started from the application context, so it is read from the
		// application's started activities.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDialogActivity.class.getName(), open.getComponent().getClassName());
		PushDialogActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, open).setup().get();
		ListView chats = (ListView) dialog.findViewById(R.id.lv_chats);
		// The one push gives one chat row.
		assertEquals(1, chats.getAdapter().getCount());

		// Opening the chat starts ChatPrivateViewActivity for account 20002, starts
		// ScreenAndLockService and finishes the dialog.
		chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
		Intent chat = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ChatPrivateViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(20002L, chat.getLongExtra("account_id", 0));
		assertEquals(ScreenAndLockService.class.getName(), shadowOf(dialog).getNextStartedService().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}
}
