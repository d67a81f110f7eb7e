/*
 * Robolectric tests drive the app's post screens end to end. Most tests call App.login, which
 * installs a WSService that records outgoing C2S packets instead of sending them, then open
 * activities and feed server packets through App.s2c straight into the root's S2C controller.
 * App.settle blocks until the AsyncTask pool, the app executor, the image loader's executors, the
 * chat receive queue and the background loopers go quiet, so assertions see finished work.
 * Assertions read the newest packet of a type through lastSent and inspect views and adapters.
 * tearDown closes every activity and resets static state so one test cannot leak into the next.
 */
package com.lorsato.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.post.MemberPostListActivity;
import com.lorsato.w.activity.post.PostAddActivity;
import com.lorsato.w.activity.post.PostComplainActivity;
import com.lorsato.w.activity.post.PostPreviewActivity;
import com.lorsato.w.activity.post.PostHomeViewActivity;
import com.lorsato.w.activity.post.PostNotificationActivity;
import com.lorsato.w.activity.post.PostPopularSearchViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.adapter.post.PostListAdapter;
import com.lorsato.w.adapter.post.PostPollLVItemAdapter;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.fragment.MainTabFmPost;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.service.WSService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs activities, loopers, dialogs and windows inside the JVM with shadowed Android
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

	/**
	 * Delegates to App.tearDown so leftover screens, threads and static state from this test do
	 * not reach the next.
	 */
	@After
	public void tearDown() throws Exception {
		App.tearDown();
	}

	/** 测试用的登录状态、发出的C2S包和服务器回的S2C包（posts、home、contacts、share的测试共用） */
	static class App {
		/**
		 * Account id of the logged-in user; tests compare packet blocks against Long.toString(ME),
		 * and related() uses it as the default host id.
		 */
		static final long ME = 10001L;
		/**
		 * Every C2S PDU the recording service received, in arrival order; lastSent scans it from
		 * the end, and a test may clear it to ignore earlier traffic.
		 */
		static final List<PDU> sent = new ArrayList<PDU>();
		/**
		 * Request objects recorded alongside sent; login clears both lists, while a test may clear
		 * sent alone.
		 */
		static final List<IC2S_PDU> sentRequests = new ArrayList<IC2S_PDU>();

		/** 像LoginActivity一样保存登录信息并初始化Root，C2S包记录下来而不经过WebSocket */
		static void login() {
			// Clearing here keeps packets from earlier tests out of lastSent and hasSent.
			sent.clear();
			sentRequests.clear();
			// The same account id ME goes into both the stored login record and the root's init.
			LorsatoApp.saveLoginInfo2DB("13800000001", ME, "pass1234");
			LorsatoApp.getInstance().getRoot().init(ME, "pass1234");
			// The override records each packet instead of passing it on; synchronized so
			// concurrent senders append to the plain ArrayLists one at a time.
			LorsatoApp.getInstance().setWsService(new WSService() {
				@Override
				public synchronized void doC2SHandle(IC2S_PDU _c2sPdu) {
					sent.add(_c2sPdu.getPDU());
					sentRequests.add(_c2sPdu);
				}
			});
		}

		/** 服务器发来的S2C包；等应用处理完（连同交给后台线程的部分）才回来，像一个个先后到达的包 */
		static void s2c(int _type, String... _blocks) {
			// Type and blocks are wrapped in a PDU and handed to the S2C controller directly,
			// bypassing the socket; without settle, the next s2c call or assertion could run
			// before background handling of this packet had finished.
			LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU(new PDU(_type, _blocks));
			settle();
		}

		static void idle() {
			// Runs the main looper's queued tasks; background threads are not waited for, which is
			// what settle and await add.
			shadowOf(Looper.getMainLooper()).idle();
		}

		/** 等后台线程（AsyncTask、读通讯录）做完并把结果交回主线程 */
		static void await(java.util.concurrent.Callable<Boolean> _done) throws Exception {
			// Polls up to 300 times with a 10 ms sleep, about three seconds of sleeping in all,
			// idling the main looper each round so results posted back from worker threads are
			// delivered.
			for (int i = 0; i < 300 && !_done.call(); i++) {
				Thread.sleep(10);
				idle();
			}
			// A last check after the loop lets a condition met on the final round still pass.
			if (!_done.call()) {
				throw new AssertionError("timed out");
			}
		}

		static boolean hasSent(int _type) {
			// Iterates a copy because background senders may add to sent while the scan runs.
			for (PDU pdu : new ArrayList<PDU>(sent)) {
				if (pdu.getPduType() == _type) {
					return true;
				}
			}
			return false;
		}

		/** 最后发出的某类型C2S包的数据 */
		static String[] lastSent(int _type) {
			// Scanning from the end makes the newest packet of the type win; its data is converted
			// back into string blocks, so index 0 is the first block the app wrote.
			for (int i = sent.size() - 1; i >= 0; i--) {
				if (sent.get(i).getPduType() == _type) {
					return com.lorsato.w.pdu.PDUUtil.convert2Strings(sent.get(i).getPduData());
				}
			}
			// No match fails the test, reporting how many packets were sent in all.
			throw new AssertionError("no C2S " + _type + " sent; sent: " + sent.size());
		}

		/** 点最近弹出的对话框上写着这个字的按钮 */
		static void clickDialogButton(String _text) {
			// The whole decor view of the latest dialog is searched, so the label must equal the
			// button's full text.
			View button = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), _text);
			if (button == null) {
				throw new AssertionError("no button " + _text);
			}
			// Idling after the click lets handlers the click posted to the main looper run before
			// the test continues.
			button.performClick();
			idle();
		}

		static View findByText(View _view, String _text) {
			// A TextView matches only when its whole text equals _text and it is shown, so hidden
			// views with the same label are skipped; Button extends TextView, so buttons match as
			// well.
			if (_view instanceof TextView && _text.contentEquals(((TextView) _view).getText()) && _view.isShown()) {
				return _view;
			}
			// Depth-first in child index order, returning the first match, so of two visible views
			// with the same text the earlier one wins.
			if (_view instanceof android.view.ViewGroup) {
				android.view.ViewGroup group = (android.view.ViewGroup) _view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View found = findByText(group.getChildAt(i), _text);
					if (found != null) {
						return found;
					}
				}
			}
			// null means no match; clickDialogButton turns that into a failure.
			return null;
		}

		/**
		 * 等后台的活做完：AsyncTask、应用的线程池、图片加载、收聊天消息的队列、后台Looper，并在主线程上处理完
		 * 它们交回来的结果。连着两轮都没有新的活才算完。
		 */
		static void settle() {
			// Checked exceptions from sleeping, awaiting or reflection are rethrown as
			// RuntimeException so callers need no throws clause.
			try {
				Looper main = Looper.getMainLooper();
				// Ends after two quiet rounds in a row or 2000 rounds, whichever comes first; two
				// rounds are needed because work finishing in one round can queue more that only
				// shows in the next, and reaching the cap returns without failing.
				for (int quiet = 0, i = 0; quiet < 2 && i < 2000; i++) {
					idle();
					// A pool counts as busy while it has an active thread or a queued task.
					boolean busy = busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
							| busy(LorsatoApp.getInstance().getExecutorService());
					// The image loader keeps its engine and executors in private fields, read by
					// reflection; when the engine field is null the image executors are not
					// checked.
					Object engine = field(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), "engine");
					if (engine != null) {
						for (String name : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
							busy |= busy((java.util.concurrent.Executor) field(engine, name));
						}
					}
					// The latch's countDown is added to the chat receive queue and awaited for up
					// to five seconds, so each round waits until the queue reaches that item; a
					// timeout is not treated as an error because await's result is ignored.
					CountDownLatch handled = new CountDownLatch(1);
					com.lorsato.w.services.chat.ChatRecvMsgsQueueManager.getInstance().addMsg(handled::countDown);
					handled.await(5, TimeUnit.SECONDS);
					// The same probe runs on every looper except the main one; post returns false
					// for a looper that has quit, and then nothing is awaited.
					for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
						CountDownLatch ran = new CountDownLatch(1);
						if (looper != main && new android.os.Handler(looper).post(ran::countDown)) {
							ran.await(5, TimeUnit.SECONDS);
						}
					}
					// A busy pool or pending main-looper work resets the quiet count, since the
					// work just done may have queued more; the 1 ms sleep gives worker threads
					// time to run.
					if (busy || !shadowOf(main).isIdle()) {
						quiet = 0;
						Thread.sleep(1);
					} else {
						quiet++;
					}
				}
			} catch (Exception _e) {
				throw new RuntimeException(_e);
			}
		}

		static boolean busy(java.util.concurrent.Executor _executor) {
			// Only a ThreadPoolExecutor exposes its active count and queue; anything else,
			// including null, counts as idle.
			if (!(_executor instanceof java.util.concurrent.ThreadPoolExecutor)) {
				return false;
			}
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) _executor;
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		}

		/** 应用或库里没有读取方法的字段（在它的类或父类里） */
		static Object field(Object _object, String _name) throws Exception {
			// Walks from the runtime class up through its superclasses until one declares the
			// field, which finds private fields of parent classes that getField would not.
			for (Class<?> type = _object.getClass(); ; type = type.getSuperclass()) {
				try {
					java.lang.reflect.Field field = type.getDeclaredField(_name);
					field.setAccessible(true);
					return field.get(_object);
				} catch (NoSuchFieldException _e) {
					// At the top of the hierarchy the NoSuchFieldException is rethrown, so a wrong
					// name fails instead of looping forever.
					if (type.getSuperclass() == null) {
						throw _e;
					}
				}
			}
		}

		/**
		 * 每个测试之后（各测试类的@After）：像用户离开应用一样结束测试打开的页面，等后台做完，拿掉剩下的窗口
		 * （对话框、浮动横幅），停掉线程池、图片加载和假WSService的线程，清掉应用放在静态字段里的状态。
		 * 不然上一个测试的后台线程会在下一个测试准备时去排版旧页面（currentActivityThread()为null），
		 * 旧的横幅、当前页面、同步标记也会带进下一个测试。
		 */
		static void tearDown() throws Exception {
			// The first settle lets work the test started finish before its screens are taken
			// down.
			settle();
			// Read through the private field; a service already set, such as the recording one
			// from login, is kept.
			if (field(LorsatoApp.getInstance(), "wsService") == null) {
				// 页面停下时应用发前后台状态；没有WS服务时C2SCtrl每100毫秒用新的Timer重试，会一直重试到后面的测试里
				LorsatoApp.getInstance().setWsService(new WSService() {
					@Override
					public synchronized void doC2SHandle(IC2S_PDU _c2sPdu) {
					}
				});
			}
			// Activity records come from the ActivityThread's private mActivities map; the values
			// are copied before iterating so closing activities cannot disturb the iteration.
			Object records = field(android.app.ActivityThread.currentActivityThread(), "mActivities");
			for (Object record : new ArrayList<Object>(((java.util.Map<?, ?>) records).values())) {
				close((android.app.Activity) field(record, "activity"));
			}
			// The second settle covers work started by the pause, stop and destroy callbacks.
			settle();
			// The banner is closed, and then its static fview field is set to null so the instance
			// does not carry over.
			com.lorsato.w.components.view.FloatNotificationView.getInstance(LorsatoApp.getInstance()).closeView();
			java.lang.reflect.Field banner = com.lorsato.w.components.view.FloatNotificationView.class.getDeclaredField("fview");
			banner.setAccessible(true);
			banner.set(null, null);
			// Every remaining window view, such as a dialog, is removed with immediate set to
			// true.
			android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
			for (View window : windows.getWindowViews()) {
				windows.removeView(window, true);
			}
			idle();
			// Resets the static current activity, chat operator id, sync maps, message queues and
			// synced-group set to their empty values.
			LorsatoApp.currentActivity = null;
			com.lorsato.w.global.ChatGlobal.currentOperatorId = 0;
			com.lorsato.w.global.ChatGlobal.chatSyncMapForGroup.clear();
			com.lorsato.w.global.ChatGlobal.chatSyncMapForPrivate.clear();
			com.lorsato.w.services.chat.ChatMsgQueueManager.getInstance().clearList();
			com.lorsato.w.services.chat.ChatMsgPrivateQueueManager.getInstance().clearList();
			com.lorsato.w.services.chat.HandleGroupMsg.alreadySyncGroup.clear();
			// Quits both handler threads of whichever service is installed now, including the
			// no-op one set above; quitSafely still delivers messages already due.
			WSService ws = LorsatoApp.getInstance().getWsService();
			if (ws != null) {
				((android.os.Handler) field(ws, "c2sHandler")).getLooper().quitSafely();
				((android.os.Handler) field(ws, "s2cHandler")).getLooper().quitSafely();
			}
			// 线程池和图片加载像LorsatoApp.cleanResources那样放掉（cleanResources经getUserDB会把刚关的库又打开，这里不用它）
			LorsatoApp.getInstance().getExecutorService().shutdown();
			// Runs last, after both settle calls have let the image tasks finish.
			com.lorsato.w.utils.ImageLoaderUtil.releaseAllImageLoader();
		}

		/** 像系统一样暂停、停止、销毁一个页面，并拿掉它的窗口（ActivityController.pause/stop/destroy做的） */
		static void close(android.app.Activity _activity) throws Exception {
			// Each step runs only if the activity has not reached it yet (pause if resumed, stop
			// if not stopped, destroy if not destroyed), so an activity the test already finished
			// is not taken through a step twice.
			android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
			if (_activity.isResumed()) {
				instrumentation.callActivityOnPause(_activity);
			}
			// mStopped and performStop are not public, so both are reached by reflection; the
			// invoke call passes one argument for each of performStop's two parameters.
			if (!(Boolean) field(_activity, "mStopped")) {
				java.lang.reflect.Method stop = android.app.Activity.class.getDeclaredMethod("performStop", boolean.class, String.class);
				stop.setAccessible(true);
				stop.invoke(_activity, false, "test end");
			}
			if (!_activity.isDestroyed()) {
				instrumentation.callActivityOnDestroy(_activity);
			}
			// peekDecorView returns null when no decor was ever created, so screens that never
			// showed a window are skipped; removeViewImmediate detaches an attached decor right
			// away.
			View decor = _activity.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				_activity.getWindowManager().removeViewImmediate(decor);
			}
		}

		/**
		 * setup takes MainActivity through create, start and resume until visible; the tab with
		 * the given id is then clicked and settle waits for the tab's first requests and data.
		 */
		static MainActivity main(int _tabLayoutId) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(_tabLayoutId).performClick();
			settle();
			return main;
		}
	}

	/** 7003里一条动态的22个字段 */
	static String[] related(long _relatedId, long _postId, long _postAccountId, int _actionType, String _text) {
		// Same record with ME as the host id.
		return related(App.ME, _relatedId, _postId, _postAccountId, _actionType, _text);
	}

	static String[] related(long _host, long _relatedId, long _postId, long _postAccountId, int _actionType, String _text) {
		// Layout: index 0 related id, 1 host, 2 and 4 post id, 3 and 5 post account id, 7 action
		// type, 15 text, with every other block fixed; related(9, 501, 20002, 0, "Hello world")
		// gives "9" at 0 and "501" at 2 and 4.
		return new String[]{Long.toString(_relatedId), Long.toString(_host), Long.toString(_postId),
				Long.toString(_postAccountId), Long.toString(_postId), Long.toString(_postAccountId),
				"1700000000000", Integer.toString(_actionType), "", "Alice", "1", "5", "2", "0", "0", _text, "",
				"1700000000000", "Alice", "1", "", "0"};
	}

	static String[] concat(String[]... _parts) {
		// Joins arrays in order; a leading count array {"3"} followed by three 22-block records
		// gives 67 strings.
		ArrayList<String> all = new ArrayList<String>();
		for (String[] part : _parts) {
			java.util.Collections.addAll(all, part);
		}
		return all.toArray(new String[0]);
	}

	/** 7004：帖子详情，一段文字 */
	static void postDetail(long _postId, long _accountId, String _text) {
		// The post id is written at index 1 and again at 15 and the account at 2; the only "2"
		// among the blocks, at index 7, matches the thumb-up count that readingAPost... expects.
		App.s2c(7004, "1", Long.toString(_postId), Long.toString(_accountId), "Alice", "1", "1700000000000",
				"5", "2", "0", "0", "0", "0", "1", "0", "1", Long.toString(_postId), "1", _text);
	}

	static PostViewActivity openPost(long _postId) {
		// The id goes in as a long extra named "postId"; the test that follows expects a 1305
		// packet carrying it once setup has run.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class);
		intent.putExtra("postId", _postId);
		return Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
	}

	@Test
	public void myFeedAsksTheServerAndShowsTheListItSends() {
		App.login();
		MainActivity main = App.main(R.id.rl_tab_post);
		// Opening the post tab must already have sent a 1303 whose block 1 is the user's id.
		assertEquals(Long.toString(App.ME), App.lastSent(1303)[1]);

		// Three records, the third with action type 4; rows are counted without the list's header
		// and footer views.
		App.s2c(7003, concat(new String[]{"3"}, related(9, 501, 20002L, 0, "Hello world"),
				related(8, 500, 20002L, 0, "Older post"), related(7, 499, 20002L, 4, "Forwarded one")));
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.post_listView);
		ListView rows = list.getRefreshableView();
		assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// 转发的一行显示“转发”
		TextView forward = (TextView) rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, null, rows)
				.findViewById(R.id.post_list_tv_actionString);
		assertEquals(main.getString(R.string.post_forward), forward.getText().toString());
		// The label's parent must be visible as well, not only the label holding the text.
		assertEquals(View.VISIBLE, ((View) forward.getParent()).getVisibility());
	}

	@Test
	public void readingAPostFetchesItAndLikingItTurnsTheThumbOn() {
		App.login();
		PostViewActivity view = openPost(501);
		assertEquals("501", App.lastSent(1305)[1]);
		postDetail(501, 20002L, "Hello world");
		assertEquals("Alice", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2", ((TextView) view.findViewById(R.id.tv_thumbUpCount)).getText().toString());

		view.findViewById(R.id.ll_thumb_up).performClick();
		// Liking sends 1304 with {"3", id}; the 7000 reply "20","1","501" must leave opinion 1
		// stored for the post.
		assertArrayEquals(new String[]{"3", "501"}, App.lastSent(1304));
		App.s2c(7000, "20", "1", "501");
		assertEquals(1, PostDao.queryPostByPostIdAndParentId(501).getOpinion());
		// 再点一下撤销
		View up = view.findViewById(R.id.ll_thumb_up);
		// The thumb must stay clickable after the like so the second tap sends the undo action
		// "6"; the "21" reply then brings the thumb-down view back.
		assertTrue(up.isClickable());
		up.performClick();
		assertArrayEquals(new String[]{"6", "501"}, App.lastSent(1304));
		App.s2c(7000, "21", "1", "501");
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_thumb_down).getVisibility());
	}

	@Test
	public void deletingMyPostFromItsScreenClosesTheScreenOnTheServerResult() {
		App.login();
		PostViewActivity view = openPost(601);
		// Posting as ME makes this the user's own post, and only then is the delete icon expected
		// to be visible.
		postDetail(601, App.ME, "Mine");
		View delete = view.findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Idling lets the confirm dialog show before its button is looked up.
		App.idle();
		// 确认对话框
		App.clickDialogButton(view.getString(R.string.confirm));
		// Confirming sends 1304 with action "1"; the screen is expected to finish once the "3"
		// server result arrives.
		assertArrayEquals(new String[]{"1", "601"}, App.lastSent(1304));
		App.s2c(7000, "3", "1", "601");
		assertTrue(view.isFinishing());
	}

	static int rows(PullToRefreshListView _list) {
		ListView rows = _list.getRefreshableView();
		// 0 while no adapter is set; otherwise data rows only, without header and footer views.
		return rows.getAdapter() == null ? 0
				: rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** 7007里一条热门帖子的14个字段 */
	static String[] popular(long _postId, String _text) {
		// Post id at index 4 and text at 5; account "20002" and name "Alice" are fixed.
		return new String[]{"20002", "Alice", "0", "1", Long.toString(_postId), _text, "1700000000000", "",
				"3", "0", "1", "9", "", "0"};
	}

	@Test
	public void popularPostsShowTheTwoWeeksListThenTheAllList() {
		App.login();
		PostHomeViewActivity home = Robolectric.buildActivity(PostHomeViewActivity.class).setup().get();
		App.idle();
		// Block 0 is "1" on the first request and "0" after tapping the all tab.
		assertEquals("1", App.lastSent(1309)[0]);
		// The 7007 reply opens with two blocks, "1" and "1", before one 14-block record.
		App.s2c(7007, concat(new String[]{"1", "1"}, popular(701, "Popular one")));
		assertEquals(1, rows((PullToRefreshListView) home.findViewById(R.id.post_popular_listView)));
		// 列表有地方显示
		assertTrue(home.findViewById(R.id.post_home_content).getHeight() > 0);

		home.findViewById(R.id.ll_all).performClick();
		App.idle();
		assertEquals("0", App.lastSent(1309)[0]);
	}

	@Test
	public void popularPostsReloadTheFirstPageOnceWhenMyFeedSyncs() {
		App.login();
		PostHomeViewActivity home = Robolectric.buildActivity(PostHomeViewActivity.class).setup().get();
		App.idle();
		App.s2c(7007, concat(new String[]{"1", "1"}, popular(701, "Popular one")));
		// 我的动态同步回来后，热门列表从第一页重新取
		App.sent.clear();
		App.s2c(7003, concat(new String[]{"1"}, related(9, 501, 20002L, 0, "Hello world")));
		assertArrayEquals(new String[]{"1", "0", "20"}, App.lastSent(1309));
		App.s2c(7007, concat(new String[]{"1", "1"}, popular(701, "Popular one")));
		assertEquals(1, rows((PullToRefreshListView) home.findViewById(R.id.post_popular_listView)));
	}

	@Test
	public void searchingPostsSendsTheWordsAndListsTheMatches() {
		App.login();
		PostPopularSearchViewActivity search = Robolectric.buildActivity(PostPopularSearchViewActivity.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.include_search_et_content);
		input.setText("hello");
		// onEditorAction with the search action stands in for pressing the keyboard's search key.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		App.idle();
		assertEquals("hello", App.lastSent(1310)[0]);
		// This reply opens with "2" where the popular-list replies used "1".
		App.s2c(7007, concat(new String[]{"2", "1"}, popular(702, "hello there")));
		assertEquals(1, rows((PullToRefreshListView) search.findViewById(R.id.searchcontact_listview)));
	}

	@Test
	public void postNotificationsListWhatOthersDidToMyPosts() {
		App.login();
		MainActivity main = App.main(R.id.rl_tab_home);
		// 第一次启动：登录后服务器发5003，应用同步已有的通知（存为已读）；回的列表是空的，之后的新通知照常计数
		App.s2c(5003);
		// After 5003 the app is expected to send 1301 with {"0","0","20"}; the 7001 reply "0"
		// answers it with an empty list.
		assertArrayEquals(new String[]{"0", "0", "20"}, App.lastSent(1301));
		App.s2c(7001, "0");
		// 服务器推来的通知先存入本地，点圈子页上的通知条打开通知页时显示并再向服务器同步
		App.s2c(7001, "1", "31", Long.toString(App.ME), "801", Long.toString(App.ME), "802", "20002",
				"1700000000000", "1", "Nice!", "Me", "1", "My post", "Bob", "1", "", "");
		// 圈子页签没显示时，页签上的数字和通知条也跟着新通知
		assertEquals("1", ((TextView) main.findViewById(R.id.rl_tab_post).findViewWithTag("count")).getText().toString());
		// The tab's "count" tag view and the bar text both expect 1 while the post tab is not
		// shown.
		assertEquals(main.getString(R.string.post_related_to_me, 1), ((TextView) main.findViewById(R.id.relative_txt)).getText().toString());
		main.findViewById(R.id.rl_tab_post).performClick();
		// Settling after switching tabs lets the notification bar be shown before it is checked.
		App.settle();
		View bar = main.findViewById(R.id.relative_bar_layout);
		assertTrue(bar.isShown());
		bar.performClick();
		// The click only records an intent, because Robolectric does not launch the next activity;
		// the test builds it from that intent.
		PostNotificationActivity notes = Robolectric.buildActivity(PostNotificationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Opening the notification screen sends 1301 again with "0" in block 0.
		assertEquals("0", App.lastSent(1301)[0]);
		assertEquals(1, rows((PullToRefreshListView) notes.findViewById(R.id.post_notificationListView)));
		// 评论通知显示评论的内容
		ListView list = ((PullToRefreshListView) notes.findViewById(R.id.post_notificationListView)).getRefreshableView();
		TextView said = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.post_list_tv_actionString);
		assertEquals("Nice!", said.getText().toString());
		assertEquals(View.VISIBLE, ((View) said.getParent()).getVisibility());
	}

	@Test
	public void aMembersPostsAreAskedForThatMember() {
		App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberPostListActivity.class);
		intent.putExtra("account_id", 20002L);
		intent.putExtra("nick_name", "Alice");
		MemberPostListActivity list = Robolectric.buildActivity(MemberPostListActivity.class, intent).setup().get();
		// Block 0 is "2" and block 1 the member's account id, not the user's.
		String[] sync = App.lastSent(1303);
		assertEquals("2", sync[0]);
		assertEquals("20002", sync[1]);
		// The six-argument related puts the member in as host.
		App.s2c(7003, concat(new String[]{"1"}, related(20002L, 19, 901, 20002L, 0, "Alice's post")));
		assertEquals(1, rows((PullToRefreshListView) list.findViewById(R.id.post_account_list_refresh)));
	}

	@Test
	public void pullingTheFeedDownAddsOnlyNewerPostsOnTop() {
		App.login();
		MainActivity main = App.main(R.id.rl_tab_post);
		App.s2c(7003, concat(new String[]{"2"}, related(9, 501, 20002L, 0, "Hello world"),
				related(8, 500, 20002L, 0, "Older post")));
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.post_listView);

		// The fragment is taken by index TAB_POST so the pull callback can be called directly,
		// without a touch gesture.
		MainTabFmPost feed = (MainTabFmPost) main.getSupportFragmentManager().getFragments().get(com.lorsato.w.global.MainGlobal.TAB_POST);
		feed.onPullDownToRefresh(list);
		String[] sync = App.lastSent(1303);
		// The refresh request carries "9" in block 2, the related id of the newest record shown.
		assertEquals("9", sync[2]);
		// 服务器回最新一条和一条已有的（计数变了）
		App.s2c(7003, concat(new String[]{"2"}, related(10, 503, 20003L, 0, "Newest"),
				related(9, 501, 20002L, 0, "Hello world")));
		assertEquals(3, rows(list));
		PostListAdapter adapter = (PostListAdapter) list.getRefreshableView().getAdapter();
		assertEquals(503, adapter.getItem(0).getPostId());
		assertEquals(501, adapter.getItem(1).getPostId());
		assertEquals(500, adapter.getItem(2).getPostId());
	}

	@Test
	public void pollShowsEachAnswersVotesAndTruncatedShareOfParticipants() {
		// Votes 1, 2 and 0 among 3 participants: 100/3 = 33.3 shows (33%) and 200/3 = 66.7 shows
		// (66%), so shares are cut down, not rounded.
		ArrayList<PollAnswerModel> answers = new ArrayList<PollAnswerModel>();
		for (int votes : new int[]{1, 2, 0}) {
			PollAnswerModel answer = new PollAnswerModel();
			answer.setAnswer("answer " + votes);
			answer.setAnswerParticipantNumbers(votes);
			answers.add(answer);
		}
		PollQuestionModel question = new PollQuestionModel(1, 1, true, "Which?", 3, 0L, 3, answers);
		android.content.Context context = RuntimeEnvironment.getApplication();
		PostPollLVItemAdapter adapter = new PostPollLVItemAdapter(context, question, answers, 501, 2, true, null, null);
		String[] percents = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, null);
			percents[i] = ((TextView) row.findViewById(R.id.tv_poll_participant_percent)).getText().toString();
		}
		assertArrayEquals(new String[]{"(33%)", "(66%)", "(0%)"}, percents);

		// With zero participants the share shows (0%) instead of failing on the division, while
		// the vote count still shows 2.
		question.setParticipantNumbers(0);
		View row = adapter.getView(1, null, null);
		assertEquals("(0%)", ((TextView) row.findViewById(R.id.tv_poll_participant_percent)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_poll_participant_num)).getText().toString());
	}

	@Test
	public void publishingATextPostSendsItFromThePreviewAndClosesOnSuccess() throws Exception {
		App.login();
		Intent add = new Intent(RuntimeEnvironment.getApplication(), PostAddActivity.class);
		add.putExtra("add_post_or_add_comment", "add_post");
		PostAddActivity editor = Robolectric.buildActivity(PostAddActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.tv_txtDescription)).setText("My first post");
		// the app's link to a post embeds that post
		editor.findViewById(R.id.ll_add_content).performClick();
		// The add-content menu is the latest popup window; bt_addURL opens a dialog that the
		// shared MeetingJobsTest helper types into.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_addURL).performClick();
		MeetingJobsTest.typeInDialog(com.lorsato.w.utils.ShareUtil.getSharePostUrl(501));
		App.clickDialogButton(editor.getString(R.string.confirm));
		// Entering the link to post 501 makes the editor send 1311 with {"6","501"}.
		assertEquals(java.util.Arrays.asList("6", "501"), java.util.Arrays.asList(App.lastSent(1311)));
		editor.findViewById(R.id.goto_previewView).performClick();
		// The preview intent is taken from the editor and the preview is built from it by hand.
		Intent previewIntent = shadowOf(editor).getNextStartedActivity();
		PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class, previewIntent).setup().get();
		preview.findViewById(R.id.btn_publish).performClick();
		// await polls for the 1300 packet, idling the main looper between checks, instead of
		// relying on one settle.
		App.await(() -> App.hasSent(1300));
		String[] post = App.lastSent(1300);
		assertTrue(java.util.Arrays.asList(post).contains("My first post"));

		// The reply echoes block 0 of the sent packet, then "1001"; the preview is expected to
		// finish on this success.
		App.s2c(7000, "1", "1", post[0], "1001");
		assertTrue(preview.isFinishing());
	}

	@Test
	public void aPollKeepsItsDefaultDaysAndGoesToThePreview() {
		App.login();
		Intent add = new Intent(RuntimeEnvironment.getApplication(), PostAddActivity.class);
		add.putExtra("add_post_or_add_comment", "add_post");
		PostAddActivity editor = Robolectric.buildActivity(PostAddActivity.class, add).setup().get();
		editor.findViewById(R.id.ll_add_content).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_addPoll).performClick();
		android.view.ViewGroup items = (android.view.ViewGroup) editor.findViewById(R.id.addContentLayout);
		// The new poll is the last child of the content layout; it starts with two answer rows.
		View poll = items.getChildAt(items.getChildCount() - 1);
		((EditText) poll.findViewById(R.id.eet_poll_question)).setText("Tea or coffee?");
		android.view.ViewGroup answers = (android.view.ViewGroup) poll.findViewById(R.id.addPollAnswerContentLayout);
		((EditText) answers.getChildAt(0).findViewById(R.id.eet_poll_answer)).setText("Tea");
		((EditText) answers.getChildAt(1).findViewById(R.id.eet_poll_answer)).setText("Coffee");
		// 有效天数不改，用默认值
		editor.findViewById(R.id.goto_previewView).performClick();
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(PostPreviewActivity.class.getName(), preview.getComponent().getClassName());
		List<?> contents = (List<?>) preview.getSerializableExtra("local_post_data");
		com.lorsato.w.model.PostContentModel pollContent = (com.lorsato.w.model.PostContentModel) contents.get(contents.size() - 1);
		// Type 4 content carries the poll as JSON, with validDays 1 when the days field is
		// untouched.
		assertEquals(4, pollContent.getType());
		assertTrue(pollContent.getContent().contains("\"validDays\":1"));
	}

	@Test
	public void aPollDraftOutlivesTheScreenBeingRecreated() {
		App.login();
		Intent add = new Intent(RuntimeEnvironment.getApplication(), PostAddActivity.class);
		add.putExtra("add_post_or_add_comment", "add_post");
		org.robolectric.android.controller.ActivityController<PostAddActivity> controller = Robolectric.buildActivity(PostAddActivity.class, add).setup();
		PostAddActivity editor = controller.get();
		((EditText) editor.findViewById(R.id.tv_txtDescription)).setText("Vote please");
		editor.findViewById(R.id.ll_add_content).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_addPoll).performClick();
		android.view.ViewGroup items = (android.view.ViewGroup) editor.findViewById(R.id.addContentLayout);
		View poll = items.getChildAt(items.getChildCount() - 1);
		((EditText) poll.findViewById(R.id.eet_poll_question)).setText("Tea, coffee or milk?");
		// Tapping ll_poll_add_answer_content adds a third answer row so all three texts can be
		// set.
		poll.findViewById(R.id.ll_poll_add_answer_content).performClick();
		android.view.ViewGroup answers = (android.view.ViewGroup) poll.findViewById(R.id.addPollAnswerContentLayout);
		String[] answerTexts = {"Tea", "Coffee", "Milk"};
		for (int i = 0; i < 3; i++) {
			((EditText) answers.getChildAt(i).findViewById(R.id.eet_poll_answer)).setText(answerTexts[i]);
		}
		((android.widget.CompoundButton) poll.findViewById(R.id.radio_choice_poll_is_multiple)).setChecked(true);
		((android.widget.CompoundButton) poll.findViewById(R.id.cb_anonymous)).setChecked(true);
		((EditText) poll.findViewById(R.id.et_valid_days)).setText("5");

		// 转屏：页面重建后草稿里的投票还在，预览拿到的和重建前一样
		editor = controller.recreate().get();
		// After recreate the preview must get two contents, the text and then the poll JSON, which
		// is parsed back so every field set before can be checked.
		editor.findViewById(R.id.goto_previewView).performClick();
		List<?> contents = (List<?>) shadowOf(editor).getNextStartedActivity().getSerializableExtra("local_post_data");
		assertEquals(2, contents.size());
		assertEquals("Vote please", ((com.lorsato.w.model.PostContentModel) contents.get(0)).getContent());
		PollQuestionModel question = com.lorsato.w.services.post.ParsePollQuestionHandle.unwrapJson2PollQuestion(
				((com.lorsato.w.model.PostContentModel) contents.get(1)).getContent());
		assertEquals("Tea, coffee or milk?", question.getQuestion());
		assertEquals(3, question.getAllAnswers().size());
		assertEquals("Milk", question.getAllAnswers().get(2).getAnswer());
		assertEquals(com.lorsato.w.global.PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE, question.getType());
		assertTrue(question.getbAnonymous());
		assertEquals(5, question.getValidDays());
	}

	@Test
	public void reportingAPostSendsTheChosenReasonAndClosesOnSuccess() {
		App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostComplainActivity.class);
		intent.putExtra("postId", 501L);
		PostComplainActivity report = Robolectric.buildActivity(PostComplainActivity.class, intent).setup().get();
		ListView reasons = (ListView) report.findViewById(R.id.lv_complain_reason);
		// performItemClick at position 0 picks the first reason, using a row view made by the
		// adapter.
		reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
		((EditText) report.findViewById(R.id.et_content)).setText("spam");
		report.findViewById(R.id.post_complain_btn_submit).performClick();
		// Block 0 is the post id and block 2 the typed text; block 1 is not checked.
		String[] sent = App.lastSent(1308);
		assertEquals("501", sent[0]);
		assertEquals("spam", sent[2]);
		// A "40","1" reply is expected to finish the report screen.
		App.s2c(7000, "40", "1");
		assertTrue(report.isFinishing());
	}
}
