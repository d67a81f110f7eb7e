/*
 * Shows a list of incoming chat notifications over the lock screen and keeps the screen awake with
 * a wake lock while it is shown. onCreate builds the list with one entry from the launching
 * intent's extras. MyReceiver then keeps the list current: each private or group chat broadcast
 * either bumps an existing entry and moves it to the top, or inserts a new entry at the top, and
 * then relights the screen. Screen-off releases the wake lock, screen-on takes it again, and
 * unlocking (USER_PRESENT) closes the dialog. Tapping an entry opens the matching chat screen and
 * starts ScreenAndLockService, while closing shows the home screen and stops that service.
 */
package com.lorsato.w.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.adapter.chat.PushMsgAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.PushMsgModel;
import com.lorsato.w.service.ScreenAndLockService;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.Validator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the close icon; taps on list rows use the anonymous listener
 * set in setListener.
 */
public class PushDialogActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private ListView lvContent;

	/**
	 * Backing list for mAdapter, with index 0 holding the most recently updated conversation. The
	 * handlers edit this list in place and then call notifyDataSetChanged rather than giving the
	 * adapter a new list.
	 */
	private List<PushMsgModel> chatsData;
	private PushMsgAdapter mAdapter;

	/**
	 * Kept in a field so that onDestroy unregisters the same instance that initReceiver
	 * registered.
	 */
	private MyReceiver mReceiver;

	private PowerManager mPowerManager;
	/**
	 * Null whenever no lock is held; offScreen relies on this to release a lock at most once.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_push_dialog);
		// Lets the window show above the keyguard and turn the screen on when it appears.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// initView must run before setListener and initData, which use the views it finds. The
		// receiver can be registered before initData creates chatsData and mAdapter because its
		// onReceive runs on the main thread, which stays busy in onCreate until this method
		// returns.
		initView();
		setListener();
		initReceiver();

		// A pushType of 1 marks a group push. Any other value, including the -1 default when the
		// extra is absent, builds a private entry. Example: pushType 1 with operatorId 42 gives a
		// group entry keyed by group id 42.
		int pushType = getIntent().getIntExtra("pushType", -1);
		long operatorId = getIntent().getLongExtra("operatorId", -1);
		String title = getIntent().getStringExtra("title");
		String subject = getIntent().getStringExtra("subject");
		initData((pushType == 1), operatorId, title, subject);

		// Acquired last, once the list is in place; it is released in onDestroy and on screen-off.
		lightOnScreen();
	}

	@Override
	protected void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_close);
		lvContent = (ListView) findViewById(R.id.lv_chats);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the reflective isSecure check returns true, the tap opens no chat. It goes
				// through onBackPressed instead, which shows the home screen and stops
				// ScreenAndLockService.
				if (isSecured()) {
					onBackPressed();
					return;
				}

				PushMsgModel item;
				Intent it;
				// Acts only when position indexes an existing entry; otherwise the tap is ignored.
				if (chatsData.size() > position) {
					item = chatsData.get(position);
					// Group entries carry a group id and open the group chat under the group_id
					// extra; private entries carry an account id, passed as account_id.
					if (item.isGroupMsg()) {
						it = new Intent(PushDialogActivity.this, ChatGroupViewActivity.class);
						it.putExtra("group_id", item.getOperatorId());
						startActivity(it);
					} else {
						it = new Intent(PushDialogActivity.this, ChatPrivateViewActivity.class);
						it.putExtra("account_id", item.getOperatorId());
						startActivity(it);
					}

					// Runs after the chat screen has been launched, starting ScreenAndLockService
					// and closing this dialog.
					enterApp();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Rather than returning to a previous screen, this launches the home screen in a new task,
		// stops ScreenAndLockService and finishes. Both the close icon and the secured-tap path
		// end here.
		Intent home = new Intent();
		home.setAction(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);

		stopService(new Intent(this, ScreenAndLockService.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// A single call removes every filter registered for mReceiver, including the second
		// USER_PRESENT registration made below Android 13. The wake lock is released here so that
		// it is not held after the dialog closes.
		unregisterReceiver(mReceiver);
		offScreen();
		super.onDestroy();
	}

	/**
	 * Counterpart of onBackPressed: it starts ScreenAndLockService instead of stopping it, then
	 * finishes.
	 */
	private void enterApp() {
		startService(new Intent(PushDialogActivity.this, ScreenAndLockService.class));
		finish();
	}

	private void lightOnScreen() {
		// release a lock still held so it is not lost when replaced
		offScreen();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on (possibly dimmed), and ACQUIRE_CAUSES_WAKEUP
		// turns the screen on at acquire time. The lock is acquired with no timeout, so it stays
		// held until offScreen runs.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
		mWakeLock.acquire();
	}

	private void offScreen() {
		// Does nothing when no lock is held, so lightOnScreen, onDestroy and the screen-off
		// broadcast can all call it in any order.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Calls isSecure by reflection on the platform's internal LockPatternUtils, constructed with
	 * the application context. Any failure is caught and leaves the result false, so a tap then
	 * opens the chat. Failures include a missing class or method, denied access, or an exception
	 * thrown by the call.
	 */
	private boolean isSecured() {
		String classPath = "com.android.internal.widget.LockPatternUtils";
		boolean isSecured = false;
		try {
			Class<?> lockPatternClass = Class.forName(classPath);
			Object lockPatternObject = lockPatternClass.getConstructor(Context.class)
					.newInstance(getApplicationContext());

			Method method = lockPatternClass.getMethod("isSecure");
			isSecured = (Boolean) method.invoke(lockPatternObject);

		} catch (Exception e) {
			// nothing to do
		}

		return isSecured;
	}

	/**
	 * Routes each action registered in initReceiver. The chat actions update the list and relight
	 * the screen, USER_PRESENT closes the dialog, and SCREEN_OFF and SCREEN_ON release and take
	 * the wake lock again.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_chat_private_rcv_chatmsg".equals(action)) {
				ChatPrivateMsgModel msgEntity = (ChatPrivateMsgModel) intent
						.getSerializableExtra("msgEntity");
				handerRecvPrivateMsg(msgEntity);
				// Relighting after the list update wakes the screen for a new message even if the
				// screen went off after the dialog opened. lightOnScreen first releases any lock
				// already held, so a run of messages leaves just one lock held.
				lightOnScreen();

			} else if ("action_chat_rcv_chatmsg".equals(action)) {
				ChatMsgModel msgEntity = (ChatMsgModel) intent.getSerializableExtra("msgEntity");
				handleRecvGroupMsg(msgEntity);
				lightOnScreen();

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// Unlocking closes the dialog without starting or stopping ScreenAndLockService.
				finish();

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				offScreen();

			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				lightOnScreen();
			}
		}
	}

	/**
	 * Finds the private entry whose operator id equals the sender's account id. It then bumps that
	 * entry's unread count, sets its time and HH:mm string, writes a summary for the message type
	 * and moves the entry to index 0. With no match, a new entry is inserted at index 0. Example:
	 * with list [G7, P3, P5], a message from account 5 gives [P5, G7, P3], with P5's count one
	 * higher.
	 */
	private void handerRecvPrivateMsg(ChatPrivateMsgModel msgEntity) {
		long accountId = msgEntity.getFromAccountId();
		String txtContent;
		boolean privateExists = false;
		Iterator<PushMsgModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			PushMsgModel chat = chatsIterator.next();
			// Only private entries are compared, so a group whose numeric id equals the sender's
			// account id is never matched here.
			if (!chat.isGroupMsg()) {
				if (accountId == chat.getOperatorId()) // 私聊消息
				{
					chat.setNewMsgNum(chat.getNewMsgNum() + 1);
					chat.setTime(msgEntity.getTime());
					chat.setTimeStr(Common.getDateFormat("HH:mm", msgEntity.getTime()));

					txtContent = "";
					// Text and parsing types show the message text; every other listed type shows
					// a label string. Any type not listed leaves the summary empty.
					switch (msgEntity.getMsgContentType()) {
					case ChatGlobal.CHAT_TYPE_TXT:
						txtContent = msgEntity.getText();
						break;

					case ChatGlobal.CHAT_TYPE_IMG:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_img_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_AUDIO:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_audio_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_product);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_POST:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_post);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_group);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_meeting);
						break;

					case ChatGlobal.CHAT_TYPE_PARSE_LINK:
						// Link messages are labelled by their layout type, with the incoming and
						// outgoing variants of each kind sharing one label. An unlisted layout
						// type gives an empty summary.
						int layoutType = msgEntity.getMsgType();
						if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_weibo_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_weixin_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_meeting_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_product_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_group_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_post_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_link_withbrackets);
						} else {
							txtContent = "";
						}

						break;

					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_luck_money_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_GIF:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_img_withbrackets);
						break;
					case ChatGlobal.CHAT_TYPE_PARSING:
						txtContent = msgEntity.getText();
						break;
					}

					chat.setSummary(txtContent);
					// Removing through the iterator and then breaking at once is required. add(0)
					// changes the list, and any further next() on this iterator would throw
					// ConcurrentModificationException.
					chatsIterator.remove();
					chatsData.add(0, chat);
					privateExists = true;
					break;
				}
			}
		}

		if (!privateExists) {
			// Only the sender's name is taken from the account. A sender that AccountDao cannot
			// find produces no entry, but the adapter is still notified below.
			AccountModel account = AccountDao.queryAccountById(accountId);
			if (account != null) {
				String title = account.getName();

				txtContent = "";
				// Same type-to-summary mapping as in the loop above; a new message type has to be
				// added to both copies.
				switch (msgEntity.getMsgContentType()) {
				case ChatGlobal.CHAT_TYPE_TXT:
					txtContent = msgEntity.getText();
					break;

				case ChatGlobal.CHAT_TYPE_IMG:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_img_withbrackets);
					break;

				case ChatGlobal.CHAT_TYPE_AUDIO:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_audio_withbrackets);
					break;

				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_share_product);
					break;

				case ChatGlobal.CHAT_TYPE_SHARED_POST:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_share_post);
					break;

				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_share_group);
					break;

				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_share_meeting);
					break;

				case ChatGlobal.CHAT_TYPE_PARSE_LINK:
					int layoutType = msgEntity.getMsgType();
					if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_weibo_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_weixin_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_meeting_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_product_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_group_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_post_link_withbrackets);
					} else if (layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_link_withbrackets);
					} else {
						txtContent = "";
					}
					break;

				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_luck_money_withbrackets);
					break;

				case ChatGlobal.CHAT_TYPE_GIF:
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_img_withbrackets);
					break;
				case ChatGlobal.CHAT_TYPE_PARSING:
					txtContent = msgEntity.getText();
					break;
				}

				// 新对话列表
				PushMsgModel pushMsgModel = new PushMsgModel(accountId, 1, title, txtContent,
						Common.getDateFormat("HH:mm", msgEntity.getTime()), msgEntity.getTime(),
						false);
				chatsData.add(0, pushMsgModel);
			}
		}

		// Runs even when nothing was added, in which case it only redraws the list.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Group counterpart of handerRecvPrivateMsg, keyed by the message's group id and comparing
	 * only group entries. A matched entry gets its unread count bumped, its HH:mm string
	 * refreshed, a sender-prefixed summary and a move to index 0. Otherwise a new group entry is
	 * inserted at index 0.
	 */
	private void handleRecvGroupMsg(ChatMsgModel msgEntity) {
		long groupId = msgEntity.getGroupId();
		String txtContent;
		boolean groupExists = false;
		Iterator<PushMsgModel> chatsIterator = chatsData.iterator();
		while (chatsIterator.hasNext()) {
			PushMsgModel chat = chatsIterator.next();
			if (chat.isGroupMsg()) {
				if (groupId == chat.getOperatorId()) // 群消息
				{
					chat.setNewMsgNum(chat.getNewMsgNum() + 1);
					chat.setTimeStr(Common.getDateFormat("HH:mm", msgEntity.getTime()));

					// An empty sender name is replaced by the name AccountDao stores for the
					// sender's account id.
					String nickName = msgEntity.getName();
					txtContent = "";
					// This mapping differs from the private one. GIF and image share one label,
					// the notification and lucky-money-notify types show a system-message label,
					// and CHAT_TYPE_PARSING is not listed here, so it gives an empty summary.
					switch (msgEntity.getMsgContentType()) {
					case ChatGlobal.CHAT_TYPE_TXT:
						txtContent = msgEntity.getText();
						break;

					case ChatGlobal.CHAT_TYPE_GIF:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_img_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_IMG:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_img_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_AUDIO:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_audio_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_product);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_POST:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_post);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_group);
						break;

					case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_share_meeting);
						break;

					case ChatGlobal.CHAT_TYPE_PARSE_LINK:
						int layoutType = msgEntity.getMsgType();
						if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_weibo_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_weixin_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_meeting_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_product_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_group_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_post_link_withbrackets);
						} else if (layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {
							txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
									R.string.chat_link_withbrackets);
						} else {
							txtContent = "";
						}
						break;

					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_luck_money_withbrackets);
						break;

					case ChatGlobal.CHAT_TYPE_NOTIFICATION:
					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY:
						txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
								R.string.chat_sysmsg_withbrackets);
						break;
					}

					if (Validator.isEmpty(nickName))
						nickName = AccountDao.getAccountNameByAccountId(msgEntity.getAccountId());

					// Example: sender Ann with an image message gives the summary Ann: followed by
					// the image label string.
					chat.setSummary(nickName + ":" + txtContent);
					// Same remove-then-break order as the private handler, for the same iterator
					// reason.
					chatsIterator.remove();
					chatsData.add(0, chat);
					groupExists = true;
					break;
				}
			}
		}

		if (!groupExists) {
			txtContent = "";
			// The mapping for a new group entry matches the private one, so notification types get
			// an empty summary here.
			switch (msgEntity.getMsgContentType()) {
			case ChatGlobal.CHAT_TYPE_TXT:
				txtContent = msgEntity.getText();
				break;

			case ChatGlobal.CHAT_TYPE_IMG:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_img_withbrackets);
				break;

			case ChatGlobal.CHAT_TYPE_AUDIO:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_audio_withbrackets);
				break;

			case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_share_product);
				break;

			case ChatGlobal.CHAT_TYPE_SHARED_POST:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_share_post);
				break;

			case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_share_group);
				break;

			case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_share_meeting);
				break;

			case ChatGlobal.CHAT_TYPE_PARSE_LINK:
				int layoutType = msgEntity.getMsgType();
				if (layoutType == ChatGlobal.CHAT_IN_WEIBO_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_weibo_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_weixin_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_MEETING_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_MEETING_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_meeting_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_product_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_GROUP_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_GROUP_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_group_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_POST_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_POST_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_post_link_withbrackets);
				} else if (layoutType == ChatGlobal.CHAT_IN_LINK_MSG || layoutType == ChatGlobal.CHAT_OUT_LINK_MSG) {
					txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
							R.string.chat_link_withbrackets);
				} else {
					txtContent = "";
				}
				break;

			case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_luck_money_withbrackets);
				break;

			case ChatGlobal.CHAT_TYPE_GIF:
				txtContent = LorsatoApp.getInstance(PushDialogActivity.this).getString(
						R.string.chat_img_withbrackets);
				break;
			case ChatGlobal.CHAT_TYPE_PARSING:
				txtContent = msgEntity.getText();
				break;
			}

			// The title comes from the stored group; an empty title falls back to
			// ChatService.getItemTitle for the same id.
			String title = ChatGroupDao.getGroupTitleByGroupId(msgEntity.getGroupId());
			if (Validator.isEmpty(title))
				title = ChatService.getItemTitle(msgEntity.getGroupId());

			// A new group entry is stamped with the device's current time rather than the message
			// time. Its summary uses the sender name as received, without the AccountDao fallback
			// applied to existing entries.
			long timeMilliSeconds = Common.getTimeMilliSeconds();
			// 新对话列表
			PushMsgModel pushMsgModel = new PushMsgModel(groupId, 1, title, msgEntity.getName()
					+ ":" + txtContent, Common.getDateFormat("HH:mm", timeMilliSeconds),
					timeMilliSeconds, true);

			chatsData.add(0, pushMsgModel);
		}

		// Always notified, since by this point a group entry has been either moved or added.
		mAdapter.notifyDataSetChanged();
	}

	private void initReceiver() {
		// One filter carries both chat actions and the three screen and lock actions, all handled
		// by MyReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_chat_private_rcv_chatmsg");
		filter.addAction("action_chat_rcv_chatmsg");
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);

		mReceiver = new MyReceiver();
		// From Android 13 the exported flag can be passed. Apps targeting Android 14 must pass it
		// for receivers with non-system actions, or registration throws. NOT_EXPORTED limits the
		// custom chat actions to this app's own broadcasts. Below Android 13 the app's signature
		// permission does that; the keyguard (System UI, not the system uid) that sends USER_PRESENT
		// does not hold it, so that protected action is also registered without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The permission argument admits only senders holding
			// CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION. The null scheduler delivers
			// onReceive on the main thread, the same thread that edits chatsData.
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
			registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		}
	}

	/**
	 * Starts a fresh list holding one entry built from the push extras and stamped with the
	 * current time, then binds the adapter to it. Every later change to the list comes through the
	 * two receive handlers.
	 */
	private void initData(boolean bGroupMsg, long operatorId, String pushTitle, String pushSubject) {
		chatsData = new ArrayList<PushMsgModel>(0);

		long timeMilliSeconds = Common.getTimeMilliSeconds();
		String timeStr = Common.getDateFormat("HH:mm", timeMilliSeconds);
		String title;
		String content;
		if (bGroupMsg) {
			// Group pushes take their title from the stored group, falling back to
			// ChatService.getItemTitle, and show the push title as the sender. Example: pushTitle
			// Ann with pushSubject hi gives the summary Ann:hi.
			title = ChatGroupDao.getGroupTitleByGroupId(operatorId);
			if (Validator.isEmpty(title))
				title = ChatService.getItemTitle(operatorId);
			content = pushTitle + ":" + pushSubject;
		} else {
			// Private pushes use the push title and subject as given.
			title = pushTitle;
			content = pushSubject;
		}

		// 新对话列表
		PushMsgModel pushMsgModel = new PushMsgModel(operatorId, 1, title, content, timeStr,
				timeMilliSeconds, bGroupMsg);
		chatsData.add(pushMsgModel);

		// Created only after chatsData exists; the receive handlers call notifyDataSetChanged on
		// it after each update.
		mAdapter = new PushMsgAdapter(this, chatsData);
		lvContent.setAdapter(mAdapter);
	}
}
