/*
 * Runs one private conversation screen: it shows the message list, composes and sends text, links,
 * images, GIFs, voice recordings, shares and forwards, and reacts to chat events that arrive as
 * local broadcasts. Rows enter through ChatPrivateDao queries and ChatMsgReceiver, collect in
 * mDataArrays, and reach the screen through ChatPrivateMsgViewAdapter when updateAdapter runs. An
 * outgoing message follows a fixed order: build a ChatPrivateMsgModel, store and show it with
 * insertMsgTolocal, then hand a WaitingMsgPrivateModel to ChatMsgPrivateQueueManager, whose later
 * broadcasts update the row's send status. The loaders, the send path and several receiver
 * branches share the offset field, and it must keep matching the number of stored rows already in
 * the list, because it is the paging offset for every local query.
 */
package com.lorsato.w.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LuckyMoneyDialog;
import com.lorsato.w.components.NotifyChatNewMsgPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MicSoundLineView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.layout.ResizeLayout;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateAction;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateSyncMsgList;
import com.lorsato.w.pdu.c2s.C2S_PostDetail;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.ChatAudioPlayer;
import com.lorsato.w.services.ChatAudioRecorder;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.services.chat.ChatAudioAsyncHttpHandler;
import com.lorsato.w.services.chat.ChatMsgPrivateQueueManager;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the input bar buttons and receives emoji picks and backspaces
 * from the emoji fragment declared in the layout. initView finds that fragment by id and casts it,
 * so the layout must host an EmojiconsFragment under R.id.emojicons.
 */
public class ChatPrivateViewActivity extends BaseFragmentActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	
	
	private LinearLayout titleLayout;
	private TextView titleTxtView;
	
	private ImageView backBtn;
	private Button smileBtn;
	private Button sendBtn;
	private Button soundBtn;
	private Button keyboardSmileBtn;
	private Button keyboardMicBtn;
	private Button recordSoundBtn;
	private Button addBtn;
	private ImageView chatSettingsBtn;
	private EditText mEditTxtContent;
	
	/**
	 * Bottom tool bar that holds either the emoji grid or the function buttons. Its visibility
	 * decides whether Back leaves the screen or only closes the bar.
	 */
	private LinearLayout linearLayoutPopUp;
	private LinearLayout volumBar;
	private ImageView micDeleteImg;
	private TextView micTxtView;
	/**
	 * Peer typing indicator. The typing broadcast shows it, and TypingTask hides it again through
	 * MyHandler.
	 */
	private LinearLayout statusAreall;
	/**
	 * Volume line inside volumBar. Its height comes from the mic volume broadcast, and it is reset
	 * to 0 when a recording gesture ends.
	 */
	private MicSoundLineView micValueView;
	private TextView luckyMoneyTv;
	private TextView photoIv;
	
	/**
	 * Root layout that reports whether the soft keyboard is open; the button handlers ask it
	 * before they hide the keyboard.
	 */
	private ResizeLayout resizeLayout;
	private PullToRefreshListView mListView;
	private ChatPrivateMsgViewAdapter mAdapter;
	
	/**
	 * Emoji grid inside the tool bar. It is toggled against funcBtnsLayout so only one of the two
	 * shows at a time.
	 */
	private View emojisView; //emoji
	
	private LinearLayout funcBtnsLayout;
	
	/**
	 * Number of stored messages already placed in mDataArrays, passed as the skip count to
	 * ChatPrivateDao.queryChats and queryJumpChats. Local inserts, received rows and the loaders
	 * raise it so that the next page query does not return rows already shown.
	 */
	private int offset = 0; //本地显示的offset
	private long selfAccountId = 0; //自己的账号id
	private long toAccountId = 0; //跟对方聊天的账号id
	private String toAccountName = ""; // 接收者的名字
	/**
	 * Rows behind the adapter, oldest at index 0 and newest at the end. Loaders prepend with
	 * add(0, …), and sent or received messages are appended.
	 */
	private ArrayList<ChatPrivateMsgModel> mDataArrays = new ArrayList<ChatPrivateMsgModel>(0);
	/**
	 * True while the last row is visible. onScroll keeps it current, and autoScrollLastItem jumps
	 * to the bottom only when it is set, so new rows do not pull the view away from older messages
	 * being read.
	 */
	private boolean hadShowLastItem = true; 
	private MyHandler myHandler;
	/**
	 * Audio file waiting to be played once its download finishes. The download success branch
	 * compares against it, and the lifecycle methods clear it so that a late download does not
	 * start playback.
	 */
	private String currentPlayFilePath;
	/**
	 * Local id of the voice row created by the latest long press. The duration broadcast queues
	 * the upload under this id, and a newer long press replaces it.
	 */
	private long audioLocalChatMsgId = -1;
    private int jumpNewMsgCount = 0; //本次持续聊天未读信息数量

	private long sendTypingMsgTime = 0L;  //上次发送正在输入通知的时间
	private Timer typingTimer = null; //定时隐藏对方正在输入状态的timer
	
	/**
	 * Written on ACTION_MOVE and read later by the chat_audio_duration branch to keep or discard
	 * the finished recording. Lifting the finger does not reset it; that step only resets the
	 * hint.
	 */
	private boolean micSendStatus = true; //语音发送状态true为发送语音，flase放弃发送语音
	
	private LuckyMoneyDialog luckMoneyDialog;
	private ProgressSpinnerDialog mProgressDialog;
	
	private ChatMsgReceiver chatMsgReceiver;
	
	//初始化视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The peer id comes from the launching intent, with -1 when the extra is missing. Every
		// query and most broadcast checks below compare against it.
		toAccountId = getIntent().getLongExtra("account_id", -1);
		toAccountName = getIntent().getStringExtra("name");
		
		selfAccountId = LorsatoApp.getInstance(this).getRoot().getMe().accountId;
		// Read before initData marks the conversation as read, so it still holds the number of new
		// messages. initJumpBar and jumpLocalChatHistoryItem both use it.
		jumpNewMsgCount = ChatPrivateDao.getNewMsgNumByFromToAccountId(
				selfAccountId, toAccountId);
		
		ChatGlobal.currentOperatorId = toAccountId;//标记当前运行的Activity为该私聊
			
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_private_msg_view);
		// The views must exist before initData, setListener and initReceiver use them, so this
		// order cannot change.
		initView();
		initData();
		setListener();
		initReceiver();
		
		// Schedules the new-message popup for half a second later; it shows only when the unread
		// count is in range.
		initJumpBar();
		
		// Optional hand-off from another screen. A share sends its ShareModel at once, and a
		// forward sends the message it carries. The mode extra tells which model class was
		// serialized, and any other mode sends nothing.
		int sendType = getIntent().getIntExtra("send_shared_type", -1);
		if(sendType == ChatGlobal.SEND_SHARED_VALUE) { //直接分享
			ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
			sendShared(shareModel);
		} else if(sendType == ChatGlobal.SEND_FORWOAD_VALUE) { //转发
			String model = getIntent().getStringExtra("mode");
			if("mode_for_group_chat".equals(model)) {
				ChatMsgModel msgModel = (ChatMsgModel) getIntent().getSerializableExtra("forward_model");
				sendForward(msgModel);
			} else if("mode_for_private_chat".equals(model)) {
				ChatPrivateMsgModel privateMsgModel = (ChatPrivateMsgModel) getIntent().getSerializableExtra("forward_model");
				sendForward(privateMsgModel);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Clearing the path first means a download that finishes while paused finds no match and
		// starts no playback. That same cleared value is then passed to the player.
		hideKeyBoard();
		currentPlayFilePath = null;
		ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);

		super.onPause();
	}
	
	@Override
	protected void onStop() {
		currentPlayFilePath = null;
		ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the timers, the receiver, recording, playback and dialogs before the base class
		// tears down.
		releaseSource();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the conversation only when the bottom tool bar is hidden. Otherwise the
		// first press only closes the tool bar and the keyboard.
		if (linearLayoutPopUp.getVisibility() == LinearLayout.GONE) {
            goBack();
        } else {
            hideSoftKeyBoardAndToolBar();
        }
	}
	
	@Override
	public void onClick(View _view) {
		// Dispatches by view id. Only the views registered in setListener reach this method, and
		// unknown ids are ignored.
		switch (_view.getId()) {
		case R.id.chatMsgView_back: {
			goBack();
			break;
		}
		case R.id.goto_chatSettingsView: {
			gotoChatSettingsView();
			break;
		}
		case R.id.sound_btn: {
			soundBtnHandler();
			break;
		}
		case R.id.keyboard_btn2: {
			callKeyboardForMic();
			break;
		}
		case R.id.smile_btn: {
			smileBtnHandler();
			break;
		}
		case R.id.keyboard_btn1: {
			callKeyboardForSmile();
			break;
		}
		case R.id.add_btn: {
			addBtnHandler();
			break;
		}
		case R.id.send_btn: {
			sendMsg();
			break;
		}
		case R.id.iv_media: {
			mediaBtnHandler();
			break;
		}
		case R.id.iv_luckymoney: {
			luckyMoneyHandler();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void initView() {
		titleLayout = (LinearLayout) findViewById(R.id.chatMsgViewTitle_layout);
		titleTxtView = (TextView) findViewById(R.id.chatMsgViewTitle_txt);

		backBtn = (ImageView) findViewById(R.id.chatMsgView_back);
		chatSettingsBtn = (ImageView) findViewById(R.id.goto_chatSettingsView);
		smileBtn = (Button) findViewById(R.id.smile_btn);
		sendBtn = (Button) findViewById(R.id.send_btn);
		linearLayoutPopUp = (LinearLayout) findViewById(R.id.chatMsgToolBar_bottom);
		volumBar = (LinearLayout) findViewById(R.id.mic_volume);
		// The emoji fragment is declared in the layout, so it exists after setContentView. The
		// cast fails if R.id.emojicons holds another fragment type.
		Fragment emojFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
		emojisView = ((EmojiconsFragment) emojFragment).getEmojisView();
		
		keyboardSmileBtn = (Button) findViewById(R.id.keyboard_btn1);
		keyboardMicBtn = (Button) findViewById(R.id.keyboard_btn2);
		soundBtn = (Button)findViewById(R.id.sound_btn);
		addBtn = (Button)findViewById(R.id.add_btn);
		micDeleteImg = (ImageView)findViewById(R.id.volum_img);
		micTxtView = (TextView)findViewById(R.id.mic_txt);
		statusAreall = (LinearLayout)findViewById(R.id.statusArea);
		micValueView = (MicSoundLineView)findViewById(R.id.mic_value_view);
		
		funcBtnsLayout = (LinearLayout) findViewById(R.id.func_ll);
		
		luckyMoneyTv = (TextView) findViewById(R.id.iv_luckymoney);
		photoIv = (TextView) findViewById(R.id.iv_media);
		
		resizeLayout = (ResizeLayout)findViewById(R.id.resizeLayout_msgContent);
		mListView = (PullToRefreshListView) findViewById(R.id.chatMsg_listView);
        // The pull header shows a last-updated label read from shared preferences under a fixed
        // key.
        mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
        
        mEditTxtContent = (EditText) findViewById(R.id.send_msg_txt);
        recordSoundBtn = (Button)findViewById(R.id.recordSound_btn);

		// Created here so that the timer tasks scheduled later in initData and initJumpBar have a
		// main-thread handler to post to.
		myHandler = new MyHandler(this);
		
		luckyMoneyTv.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ChatGlobal.RESQUEST_CODE_PICS: { // 选择图片
				if (data != null) {
					// Each picked image becomes its own message, stored and queued one after
					// another in pick order.
					ArrayList<Uri> uriList = (ArrayList<Uri>) data.getSerializableExtra("images"); // 选中的图片列表
					Iterator<Uri> uriIterator = uriList.iterator();

					while (uriIterator.hasNext()) {
						Uri uri = uriIterator.next();
						// The extension check covers only the .gif and .GIF endings. Any other
						// ending takes the still image path, .Gif included.
						if (uri.toString().endsWith(".gif") || uri.toString().endsWith(".GIF")) {
							ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
							msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_GIF);
							msgEntity.setFromAccountId(selfAccountId);
							msgEntity.setToAccountId(toAccountId);
							msgEntity.setMsgType(34);
							msgEntity.setTime(Common.getTimeMilliSeconds());
							msgEntity.setFilePath(uri.getPath());
							msgEntity.setLoadedComplete(1);
							msgEntity.setSuccess(2);
							msgEntity.setIsRead(0);
							
							// Storing first produces the local id that the queued send carries,
							// which lets the send result broadcast find this row.
							long localChatMsgId = insertMsgTolocal(msgEntity);
							WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_GIF, localChatMsgId, toAccountId, uri.getPath());
							ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
						} else {
							// Read here as height at index 0 and width at index 1.
							int[] params = ChatService.getImgSizeByUri(uri);
						
							ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
							msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_IMG);
							msgEntity.setFromAccountId(selfAccountId);
							msgEntity.setToAccountId(toAccountId);
							msgEntity.setMsgType(16);
							msgEntity.setTime(Common.getTimeMilliSeconds());
							msgEntity.setFilePath(uri.getPath());
							msgEntity.setPicHeight(params[0]);
							msgEntity.setPicWidth(params[1]);
							msgEntity.setLoadedComplete(1);
							msgEntity.setSuccess(2);
							msgEntity.setIsRead(0);
							
							// The display size is scaled before the insert, so the scaled size is
							// also what gets stored.
							changeEntityImgSize(msgEntity);
							long localChatMsgId = insertMsgTolocal(msgEntity);
							WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_IMG, localChatMsgId, toAccountId, uri.getPath());
							ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
						}
					}
				}
				break;
			}
			// Request code 2 is the one gotoChatSettingsView uses. An OK result from the settings
			// screen closes this chat as well.
			case 2: { // 从聊天设置返回
				goBack();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Locks the screen to portrait each time the activity comes to the front.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		super.onResume();
	}
	
	//初始化数据
	private void initData() {
		// Prunes old stored messages for this pair through the DAO before anything is loaded, so
		// the first page is read from the pruned set.
		ChatPrivateDao.deleteChats6MouthAgoOr10000Items(
				LorsatoApp.getInstance(this).getRoot().getMe().accountId, toAccountId);
		
		// A missing entry or NEED_SYNC_CHAT_MSG triggers one request for the messages after the
		// newest received server id. The entry is then set to NOT_NEED_SYNC_CHAT_MSG, so later
		// openings skip the request until something sets it back.
		if (ChatGlobal.chatSyncMapForPrivate.get(toAccountId) == null
				|| ChatGlobal.chatSyncMapForPrivate.get(toAccountId) == ChatGlobal.NEED_SYNC_CHAT_MSG) {
			long server_chat_msgId = ChatPrivateDao.getTheLastRecMsgServerId(selfAccountId, toAccountId);
			ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, selfAccountId, toAccountId, server_chat_msgId);
			ChatGlobal.chatSyncMapForPrivate.put(toAccountId, ChatGlobal.NOT_NEED_SYNC_CHAT_MSG);
		}
		// Messages still held by the send queue keep their status. The DAO marks the other
		// unfinished sends of this pair as failed.
		String[] exceptLocalIds = ChatMsgPrivateQueueManager.getInstance().getLocalMsgIds();
        ChatPrivateDao.updateSendingStatusToFail(selfAccountId, toAccountId, exceptLocalIds);
        // Marks the conversation as read. jumpNewMsgCount was already read in onCreate, so it
        // still holds the count from before this call.
        ChatPrivateDao.updateReadStatusToRead(selfAccountId, toAccountId);

		mAdapter = new ChatPrivateMsgViewAdapter(this, mDataArrays, toAccountId);
		mListView.setAdapter(mAdapter);
		resizeLayout.setLinearLayout(linearLayoutPopUp);

		// When the intent gave no name, the stored account name is used. If that is also empty,
		// the title keeps the text from the layout.
		if (Validator.isEmpty(toAccountName)) {
			toAccountName = AccountDao.getAccountNameByAccountId(toAccountId);
		}

		if (!Validator.isEmpty(toAccountName)) {
			titleTxtView.setText(toAccountName);
		}
		
		// A saved draft is restored with one space appended. The send button is shown by hand
		// because the TextWatcher is only attached later, in setListener; for the same reason,
		// restoring the draft sends no typing notice.
		String draft = AccountDao.getDraftByAccountId(toAccountId);
		if(!Validator.isEmpty(draft)) {
			mEditTxtContent.setText(draft + " ");
			sendBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
		}

		loadLocalChatHistoryItem(); // 加载本地聊天记录
		autoScrollLastItem(); // 滚动到最后一条消息
		
		// TypingTask first runs after one second and then every
		// TYPING_CHAT_PRIVATE_MSG_PULSE_PERIOD ms, hiding the peer typing indicator if it is still
		// shown. releaseSource cancels this timer.
		typingTimer = new Timer();
		typingTimer.schedule(new TypingTask(), 1000,
				ChatGlobal.TYPING_CHAT_PRIVATE_MSG_PULSE_PERIOD);
	}

	@Override
	public void onEmojiconClicked(Emojicon _emojicon) {
		EmojiconsFragment.input(mEditTxtContent, _emojicon);	
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(mEditTxtContent);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		chatSettingsBtn.setOnClickListener(this);
		smileBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		keyboardSmileBtn.setOnClickListener(this);
		keyboardMicBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		luckyMoneyTv.setOnClickListener(this);
		photoIv.setOnClickListener(this);
		
		resizeLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                }
			}
		});
		
		// Whenever the layout resizes, the list switches to always-scroll mode so that the newest
		// row stays in view.
		resizeLayout.setChangeLayoutHandler(new ResizeLayout.ChangeLayoutHandler() {
			@Override
			public void changeLayoutHandlerFun() {
				if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		});
		
		mListView.setOnScrollListener(onListScrollListener);
		mListView.setOnRefreshListener(onListRefreshListener);
		registerForContextMenu(mListView);
		// Touching the text box brings the keyboard back, closes the tool bar and restores the
		// emoji and voice buttons. Returning false lets the EditText still handle the touch
		// itself.
		mEditTxtContent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showKeyBoard();
					linearLayoutPopUp.setVisibility(LinearLayout.GONE);
					
					smileBtn.setVisibility(View.VISIBLE);
					keyboardSmileBtn.setVisibility(View.GONE);
					soundBtn.setVisibility(View.VISIBLE);
					keyboardMicBtn.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mEditTxtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send and add buttons swap on whether any text is present. Every edit goes
				// through handleTypingMsg, including the clearing of the box after a send.
				if (mEditTxtContent.getText().length() > 0) {
					sendBtn.setVisibility(View.VISIBLE);
					addBtn.setVisibility(View.GONE);
				} else {
					sendBtn.setVisibility(View.GONE);
					addBtn.setVisibility(View.VISIBLE);
				}
				
				handleTypingMsg();
					
			}
		});
		
		// A long press starts a recording. The voice row is stored and shown before recording
		// begins, keyed by recordTime, which the later recorder broadcasts use to find it again.
		recordSoundBtn.setOnLongClickListener(new Button.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _v) {
				recordSoundBtn.setText(getString(R.string.release_to_end));
				volumBar.setVisibility(View.VISIBLE);

				long recordTime = Common.getTimeMilliSeconds();
				// The file name comes from a second clock read, so it can differ from recordTime
				// by a few milliseconds. Rows are matched by recordTime, not by this path.
				String filePath = AppCacheDirUtil.getChatAudioDirPath()
						+ Common.getTimeMilliSeconds();
				generateAudioModel(recordTime, filePath);
				ChatAudioRecorder.getInstance().startRecord(recordTime, filePath);
				return false;
			}
		});
		
		recordSoundBtn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				// Every way the gesture can end stops the recorder and resets the bar.
				// changeMicSendStatus(true) resets only the hint, while micSendStatus keeps the
				// value from the last move, so the later duration broadcast knows whether to send.
				switch (_event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE: {
					recordSoundBtn.setText(getString(R.string.press_to_speak));
					volumBar.setVisibility(View.GONE);
					micValueView.setLinePoint(0);
					ChatAudioRecorder.getInstance().stopRecord();
					changeMicSendStatus(true);
					break;
				}
				// getY is relative to the button's top edge, so a finger more than 50 px above the
				// button gives false. At Y = -80 the recording is marked for discard; at Y = -20
				// it is kept.
				case MotionEvent.ACTION_MOVE: {
					// 手指上滑超出按钮时取消发送
					micSendStatus = _event.getY() > -50 ? true : false;
					changeMicSendStatus(micSendStatus);
					break;
				}
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the button's own long-click
				// detection still runs.
				return false;
			}
		});
	}
	
	/**
	 * Only swaps the icon and the hint text; the actual send decision lives in micSendStatus.
	 */
	private void changeMicSendStatus(boolean _flag) {
		if(_flag) {
			micDeleteImg.setImageResource(R.drawable.mic);
			micTxtView.setText(getString(R.string.chat_slide_up_cancel_send));
		} else {
			micDeleteImg.setImageResource(R.drawable.mic_delete);
			micTxtView.setText(getString(R.string.chat_release_cancel_send));
		}
	}

	private void statusAreaHandler(int _status) {
		statusAreall.setVisibility(_status);
	}
	
	private void goBack() {
		//若是新的聊天详情页
		if(getIntent().getExtras().getBoolean("back_to_from_page", false)) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else { // 返回到会话列表
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		
		// finish only schedules the close, so the draft is still saved from the current input, and
		// empty text is saved too.
		String draft = mEditTxtContent.getText().toString();
		AccountDao.updateDraft(toAccountId, draft);
	}

	// 跳转到聊天设置界面
	private void gotoChatSettingsView() {
		Intent intent = new Intent();
		intent.setClass(this, ChatSettingsPrivateActivity.class);
		intent.putExtra("account_id", toAccountId);
		intent.putExtra("name", toAccountName);

		// Request code 2 makes onActivityResult close this chat when the settings screen returns
		// OK.
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * Stores and shows the text, queues it under the new local id, then empties the input.
	 * Emptying the input also swaps send back to add through the TextWatcher.
	 */
	private void sendTxtMsg(){
		String contString = mEditTxtContent.getText().toString();
		ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
		msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
		msgEntity.setFromAccountId(selfAccountId);
		msgEntity.setToAccountId(toAccountId);
		msgEntity.setTime(Common.getTimeMilliSeconds());
		msgEntity.setMsgType(15);
		msgEntity.setText(contString);
		msgEntity.setSuccess(2);
		msgEntity.setIsRead(0);
		
		long localChatMsgId = insertMsgTolocal(msgEntity);
		
		WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_TXT, localChatMsgId, toAccountId,contString);
		ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
		mEditTxtContent.setText("");
	}
	
	/**
	 * Both link kinds take the same path: a parsing placeholder row is stored and shown, and
	 * ChatParsingURLThreadPool fetches the page. Only sendMsg's pattern order tells the two kinds
	 * apart.
	 */
	private void parseWeiLinkMsg(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
		mEditTxtContent.setText("");
	}
	
	private void parseLinkMsg(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
		mEditTxtContent.setText("");
	}

	/**
	 * Parses the meeting and account ids from the share URL. When the second id is the user's own
	 * account it is replaced with 0 before the lookup, and the placeholder is then registered with
	 * the pool to wait for the result.
	 */
	private void parseMeetingUrl(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		
		Uri meetingUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[]  meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);
        if(meetingIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId){
        	meetingIds[1] = (long)0;
        }
        LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0],meetingIds[1]);
        ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);
        mEditTxtContent.setText("");
	}
	
	/**
	 * Same flow as the meeting link. The product lookup takes 0 as its middle argument and applies
	 * the same own-account rule to the second id.
	 */
	private void parseProductUrl(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		
		Uri productUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[]  productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);
        if(productIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId){
        	productIds[1] = (long)0;
        }
        LorsatoApp.getInstance().getRoot().getC2SCtrl()
                .getProductById(productIds[0], 0L, productIds[1]);
        
        ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);
		mEditTxtContent.setText("");
	}
	
	/**
	 * Only the first id parsed from a group link is used, and the lookup gets null as its first
	 * argument.
	 */
	private void parseChatGroupUrl(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		
		Uri productUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[]  chatGroupIds = ParseShareUrlUtil.parseChatGroupShareUrl(productUri);
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
        .searchChatGroupById(null, chatGroupIds[0]);
        
        ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);
		mEditTxtContent.setText("");
	}
	
	/**
	 * Requests post details for the first parsed id and registers the placeholder to wait for the
	 * result.
	 */
	private void parsePostUrl(){
		ChatPrivateMsgModel msgEntity = generateParsingEntity();
		Uri postUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);
        
        ChatParsingURLThreadPool.getInstance().addPost(msgEntity);
		mEditTxtContent.setText("");
	}

	/**
	 * Builds the placeholder row from the trimmed input, gives it success 1 instead of the 2 used
	 * for direct sends, and stores it. Callers clear the input only after this runs, because the
	 * text is read here.
	 */
	private ChatPrivateMsgModel generateParsingEntity(){
		ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
		msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSING);
		msgEntity.setFromAccountId(selfAccountId);
		msgEntity.setToAccountId(toAccountId);
		msgEntity.setTime(Common.getTimeMilliSeconds());
		msgEntity.setMsgType(30);
		msgEntity.setText(mEditTxtContent.getText().toString().trim());
		msgEntity.setSuccess(1);
		msgEntity.setIsRead(0);
		
		insertMsgTolocal(msgEntity);
		return msgEntity;
	}
	
	// 发送文字消息，微链会去分析链接再发送内容
	private void sendMsg() {
		String contString = mEditTxtContent.getText().toString();
		// Input made only of whitespace is rejected with a toast, and nothing is stored.
		if (contString.length() > 0&& contString.trim().length() > 0) {
			if(contString.matches("(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
				parseWeiLinkMsg();
			}else if(contString.matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")||contString.matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
				parseMeetingUrl();
			}else if(contString.matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")||contString.matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
				parsePostUrl();
			}else if(contString.matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")||contString.matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
				parseProductUrl();
			}else if(contString.matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")) {
				parseChatGroupUrl();
			}else if(contString.matches("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
				parseLinkMsg();
			}else{
				sendTxtMsg();
			}
			
		} else {
			Toast.makeText(this, R.string.chat_msg_canotbe_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 点加按钮
	private void addBtnHandler() {
		// The keyboard is hidden only if the resize layout reports it as open.
		if (resizeLayout.getHasKeyboard())
			hideKeyBoard(); // 隐藏软键盘
		
		recordSoundBtn.setVisibility(View.GONE);
		smileBtn.setVisibility(View.GONE);
		keyboardSmileBtn.setVisibility(View.VISIBLE);
		soundBtn.setVisibility(View.VISIBLE);
		keyboardMicBtn.setVisibility(View.GONE);
		mEditTxtContent.setVisibility(View.VISIBLE);
		
		// The tool bar appears 100 ms later, and only if it is currently hidden. The emoji and
		// function switch below takes effect at once.
		if (linearLayoutPopUp.getVisibility() == View.GONE) {
			linearLayoutPopUp.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	linearLayoutPopUp.setVisibility(View.VISIBLE);
	            }
	        }, 100);
		}
		
		funcBtnsLayout.setVisibility(View.VISIBLE);
		emojisView.setVisibility(View.GONE);
		
		// Send or add follows whether the input holds text, the same rule the TextWatcher applies.
		if(Validator.isEmpty(mEditTxtContent.getText().toString())) {
			sendBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		} else {
			sendBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
		}
	}
	
	private void mediaBtnHandler() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		// Picker limits: at most 9 images, with none counted as already added. The result comes
		// back to onActivityResult under RESQUEST_CODE_PICS.
		intent.putExtra("image_select_size", 9);
		intent.putExtra("post_added_image_size", 0);
		
		startActivityForResult(intent, ChatGlobal.RESQUEST_CODE_PICS);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
	}
	
	private void luckyMoneyHandler() {
		Intent intent = new Intent(this, LuckyMoneyPrivateViewActivity.class);
		intent.putExtra("account_id", toAccountId);
		intent.putExtra("name", toAccountName);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	// smile按钮
	private void smileBtnHandler() {
		if (resizeLayout.getHasKeyboard())
			hideKeyBoard(); // 隐藏软键盘
		
		emojisView.setVisibility(View.VISIBLE);
		funcBtnsLayout.setVisibility(View.GONE);
		recordSoundBtn.setVisibility(View.GONE);
		smileBtn.setVisibility(View.GONE);
		keyboardSmileBtn.setVisibility(View.VISIBLE);
		soundBtn.setVisibility(View.VISIBLE);
		keyboardMicBtn.setVisibility(View.GONE);
		mEditTxtContent.setVisibility(View.VISIBLE);
		
		if(Validator.isEmpty(mEditTxtContent.getText().toString())) {
			sendBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		} else {
			sendBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
		}
		
		// Unlike addBtnHandler, the delayed show is posted even when the tool bar is already
		// visible.
		linearLayoutPopUp.postDelayed(new Runnable() {
            @Override
            public void run() {
            	linearLayoutPopUp.setVisibility(View.VISIBLE);
            }
        }, 100);
	}
	
	// 语音输入界面
	private void soundBtnHandler() {
		// Switches to voice mode. The text box is hidden but keeps its text, and add replaces send
		// even when text is present.
		if (resizeLayout.getHasKeyboard())
			hideKeyBoard(); // 隐藏软键盘
		
		emojisView.setVisibility(View.GONE);
		recordSoundBtn.setVisibility(View.VISIBLE);
		soundBtn.setVisibility(View.GONE);
		keyboardMicBtn.setVisibility(View.VISIBLE);
		smileBtn.setVisibility(View.VISIBLE);
		keyboardSmileBtn.setVisibility(View.GONE);
		mEditTxtContent.setVisibility(View.GONE);
		linearLayoutPopUp.setVisibility(View.GONE);
		sendBtn.setVisibility(View.GONE);
		addBtn.setVisibility(View.VISIBLE);
	}
	
	// 界面弹出键盘输入
	private void callKeyboardForSmile() {
		// Returns to typing. The text box is made visible before showKeyBoard so that it can take
		// focus, and the tool bar is closed.
		mEditTxtContent.setVisibility(View.VISIBLE);
		showKeyBoard(); // 跳出软键盘
		keyboardSmileBtn.setVisibility(View.GONE);
		smileBtn.setVisibility(View.VISIBLE); // 显示表情符合按钮
		linearLayoutPopUp.setVisibility(LinearLayout.GONE);
		keyboardMicBtn.setVisibility(View.GONE);
		soundBtn.setVisibility(View.VISIBLE); // 显示底部语音按钮
		
		if(Validator.isEmpty(mEditTxtContent.getText().toString())) {
			sendBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		} else {
			sendBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
		}
	}
	
	// 从语音输入切回键盘输入
	private void callKeyboardForMic() {
		// Same as callKeyboardForSmile, plus hiding the hold-to-record button.
		mEditTxtContent.setVisibility(View.VISIBLE);
		showKeyBoard(); // 跳出软键盘
		keyboardSmileBtn.setVisibility(View.GONE);
		smileBtn.setVisibility(View.VISIBLE); // 显示表情符合按钮
		linearLayoutPopUp.setVisibility(LinearLayout.GONE);
		keyboardMicBtn.setVisibility(View.GONE);
		soundBtn.setVisibility(View.VISIBLE); // 显示底部语音按钮
		recordSoundBtn.setVisibility(View.GONE);
		
		if(Validator.isEmpty(mEditTxtContent.getText().toString())) {
			sendBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		} else {
			sendBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
		}
	}
	
	// 隐藏软键盘和工具栏
	public void hideSoftKeyBoardAndToolBar() {
		linearLayoutPopUp.setVisibility(LinearLayout.GONE);
		hideKeyBoard();
	}
	
	//显示软键盘
	private void showKeyBoard(){
		// 跳出软键盘
		mEditTxtContent.requestFocus();
		// Focus is requested first because showSoftInput acts on the focused view.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(mEditTxtContent, 0);
	}

	// 隐藏软键盘
	private void hideKeyBoard(){
		// Uses the focused view's window token; with nothing focused the call is skipped.
		if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	//插入本地
	private long insertMsgTolocal(ChatPrivateMsgModel _msgEntity) {
		// Compares against the newest stored time for this pair before the new row is written. A
		// message 90 000 ms after that time gets needShowTime 1; one 30 000 ms after gets 0.
		long time =	ChatPrivateDao.queryChatAtLast(selfAccountId, toAccountId);
		int needShowTime = _msgEntity.getTime() - time > 60 * 1000 ? 1 : 0;
		_msgEntity.setNeedShowTime(needShowTime);
		// Until the server assigns an id, the row uses its negated time as its server id; for
		// example, time 5000 gives -5000. The success broadcast overwrites this, and flag 1 is
		// what loadLocalAndRemoteChatHistory checks.
		_msgEntity.setServerChatMsgId(-_msgEntity.getTime());
		_msgEntity.setNeedServerDataFlag(1);
		// The row is shown before the DAO write, so the adapter may draw it before its local id is
		// set.
		mDataArrays.add(_msgEntity);
		autoScrollLastItem();

		long localChatMsgId = -1;
		int type = _msgEntity.getMsgContentType();
		// Each stored kind goes to its own DAO insert and raises offset by one. Any other content
		// type is shown but not stored, leaves offset unchanged and returns -1.
		switch (type) {
		case ChatGlobal.CHAT_TYPE_TXT: {
			localChatMsgId = ChatPrivateDao.insertTxtMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_IMG: {
			localChatMsgId = ChatPrivateDao.insertImgMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_AUDIO: {
			localChatMsgId = ChatPrivateDao.insertAudioMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
		case ChatGlobal.CHAT_TYPE_SHARED_POST:
		case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
		case ChatGlobal.CHAT_TYPE_SHARED_MEETING: {
			localChatMsgId = ChatPrivateDao.insertSharedMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_PARSE_LINK: {
			localChatMsgId = ChatPrivateDao.insertLinkParseMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_LUCKY_MONEY: { // 红包
			localChatMsgId = ChatPrivateDao.insertLuckyMoneyMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_GIF: {
			localChatMsgId = ChatPrivateDao.insertGifMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		case ChatGlobal.CHAT_TYPE_PARSING: {
			localChatMsgId = ChatPrivateDao.insertParsingMsg(_msgEntity);
			_msgEntity.setLocalChatMsgId(localChatMsgId);
			offset += 1;
			break;
		}
		default:
			break;
		}
		return localChatMsgId;
	}

	/**
	 * Always refreshes the adapter, but jumps to the last row only when the user was already at
	 * the bottom.
	 */
	private void autoScrollLastItem(){
		updateAdapter();
		if (hadShowLastItem) {
			mListView.setSelection(mDataArrays.size() - 1);
		}
	}
	
	/**
	 * Pull-down loader used when the network is up. If a shown row still has needServerDataFlag 1,
	 * the earliest such row in list order gets a server request for the messages before its server
	 * id, and the method returns. In that case the refresh spinner stays until a sync broadcast
	 * closes it.
	 */
	private void loadLocalAndRemoteChatHistory() {
        if (mDataArrays.size() > 0) {
            for (ChatPrivateMsgModel msgEntity : mDataArrays) {
                if (msgEntity.getNeedServerDataFlag() == 1) {
                    ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST, selfAccountId, toAccountId, msgEntity.getServerChatMsgId());
                    return;
                }
            }
        } else {
            // With an empty list the server is asked for the messages after id -1, and the local
            // query below still runs.
            ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, selfAccountId, toAccountId, -1L);
        }

        // Next local page after the offset rows already shown. Each row goes to index 0, so the
        // last row of the result ends up at the top.
        ArrayList<ChatPrivateMsgModel> result = ChatPrivateDao.queryChats(toAccountId, offset);
        if (result != null && result.size() > 0) {
            boolean existsNeedDataFlag = false;
            for (ChatPrivateMsgModel msgEntity : result) {
                if (msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_IMG) {
                    changeEntityImgSize(msgEntity);
                }
                mDataArrays.add(0, msgEntity);
                offset += 1;
                // Loading stops at the first row that still needs server data. A request for the
                // messages before it is sent, and the rest of this page is left out; because
                // offset counts only the rows added, a later pull reads those rows again.
                if (msgEntity.getNeedServerDataFlag() == 1) {
                    ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST, LorsatoApp.getInstance(this).getRoot().getMe().accountId,
                            toAccountId, msgEntity.getServerChatMsgId());
                    existsNeedDataFlag = true;
                    break;
                }
            }
            // Moves the selection past the rows just prepended instead of leaving it at the top of
            // the list.
            mListView.setSelection(result.size() + 1);
            updateAdapter();
            // The spinner is closed here only when no server request is pending.
            if (!existsNeedDataFlag) {
                mListView.onRefreshComplete();
            }
        } else {
            // Nothing older is stored locally. If the top row is a notification, a lucky money
            // notice, a parsing placeholder or the new-message marker, the server is asked for the
            // messages after -1; otherwise the refresh just ends.
            if (mDataArrays.size() > 0) {
                ChatPrivateMsgModel msgEntity = mDataArrays.get(0);
                if (msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_NOTIFICATION || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY
                        || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_PARSING || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG) {
                    ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, selfAccountId, toAccountId, -1L);
                }else{
                    mListView.onRefreshComplete();
                }
            } else {
                mListView.onRefreshComplete();
            }
        }
    }
	
	//加载本地的聊天记录
	private void loadLocalChatHistoryItem() {
		// Reads the next local page after offset, fixes image sizes, and hands parsing
		// placeholders back to the parse pool using the same pattern order and lookups that
		// sendMsg uses.
		ArrayList<ChatPrivateMsgModel> result = ChatPrivateDao.queryChats(toAccountId, offset);
		
		if (result != null && result.size() > 0) {
            for (ChatPrivateMsgModel msgEntity : result) {
                switch (msgEntity.getMsgContentType()) {
                    case ChatGlobal.CHAT_TYPE_IMG: {
                        changeEntityImgSize(msgEntity);
                        break;
                    }
                    case ChatGlobal.CHAT_TYPE_PARSING: {
                        if (msgEntity.getText().matches("(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
                            ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                        } else if (msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
                            // Same own-account rule as parseMeetingUrl: a second id equal to the
                            // user's account is sent as 0.
                            Uri meetingUri = Uri.parse(msgEntity.getText());
                            Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);
                            if (meetingIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
                                meetingIds[1] = (long) 0;
                            }
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0], meetingIds[1]);
                            ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);
                        } else if (msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
                            Uri postUri = Uri.parse(msgEntity.getText());
                            Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);
                            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);
                            ChatParsingURLThreadPool.getInstance().addPost(msgEntity);
                        } else if (msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
                            Uri productUri = Uri.parse(msgEntity.getText());
                            Long[] productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);
                            if (productIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
                                productIds[1] = (long) 0;
                            }
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().getProductById(productIds[0], 0L, productIds[1]);
                            ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);
                        } else if (msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")) {
                            Uri groupUri = Uri.parse(msgEntity.getText());
                            Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(groupUri);
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchChatGroupById(null, groupIds[0]);
                            ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);
                        } else if (msgEntity.getText().matches("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
                            ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                        }
                        break;
                    }
                }
                // Prepending reverses the page order, as in the other loaders.
                mDataArrays.add(0, msgEntity);
            }
			// Offset grows by the whole page here because every row is added.
			offset += result.size();
			
			mListView.setSelection(result.size() + 1);
			updateAdapter();
		}
		
		// Ends any pull refresh, even when nothing was loaded.
		mListView.onRefreshComplete();
	}
	
	/**
	 * Loads jumpNewMsgCount rows past offset in one go, tops them with a
	 * CHAT_TYPE_FOLLOWING_NEW_MSG marker row and scrolls to the top. Nothing changes when the
	 * query returns no rows.
	 */
	public void jumpLocalChatHistoryItem() {
		ArrayList<ChatPrivateMsgModel> result = ChatPrivateDao.queryJumpChats(toAccountId,
				offset, jumpNewMsgCount);

		if (result != null && result.size() > 0) {
			// Normal transcript mode keeps the list from snapping back to the bottom while the
			// rows are added.
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			
			for (ChatPrivateMsgModel msgEntity : result) {
				switch (msgEntity.getMsgContentType()) {
					case ChatGlobal.CHAT_TYPE_IMG: {
						changeEntityImgSize(msgEntity);
						break;
					}
					case ChatGlobal.CHAT_TYPE_PARSING: {
						if(msgEntity.getText().matches("(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
							ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
						}else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")||msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")){
							Uri meetingUri = Uri.parse(msgEntity.getText());
					        Long[]  meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);
					        if(meetingIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId){
					        	meetingIds[1] = (long) 0;
					        }
					        LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0],meetingIds[1]);
					        ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);
						}else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")||msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")){
							Uri postUri = Uri.parse(msgEntity.getText());
					        Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);
					        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);
					        ChatParsingURLThreadPool.getInstance().addPost(msgEntity);
						}else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")||msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")){
							Uri productUri = Uri.parse(msgEntity.getText());
					        Long[]  productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);
					        if(productIds[1] == LorsatoApp.getInstance(this).getRoot().getMe().accountId){
					        	productIds[1] = (long)0;
					        }
					        LorsatoApp.getInstance().getRoot().getC2SCtrl().getProductById(productIds[0], 0L, productIds[1]);
					        ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);
						}else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")){
							Uri groupUri = Uri.parse(msgEntity.getText());
					        Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(groupUri);
							LorsatoApp.getInstance().getRoot().getC2SCtrl().searchChatGroupById(null, groupIds[0]);
							ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);
						}else if(msgEntity.getText().matches("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
				        ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
				      }
						break;
					}
					default:
						break;
				}
				mDataArrays.add(0, msgEntity);
			}
			
			// The marker row is neither stored nor counted in offset, which grows only by the
			// loaded rows.
			ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
			msgEntity.setMsgType(32);
			msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG);
			mDataArrays.add(0, msgEntity);
			
			offset += result.size();
			updateAdapter();
			// Posting waits until the list has laid out the new rows before it selects row 0.
			mListView.post(new Runnable() {
				public void run() {
					mListView.setSelection(0);
				}
			});
		}
	}
	
	// 初始化接收器
	private void initReceiver() {
		// Every action that ChatMsgReceiver handles must be listed here, because an action missing
		// from the filter never reaches onReceive. Registration happens once from onCreate and is
		// undone in releaseSource.
		IntentFilter intentFilter = new IntentFilter();
		
		chatMsgReceiver = new ChatMsgReceiver();
		intentFilter.addAction("action_chat_private_rcv_chatmsg");
		intentFilter.addAction("action_send_private_msg_successed");
		intentFilter.addAction("action_send_private_msg_failed");
		intentFilter.addAction("action_send_private_msg_not_timeout");
		intentFilter.addAction("action_send_private_msg_timeout");
		intentFilter.addAction("action_retract_private_msg_successed");
		intentFilter.addAction("action_retract_private_msg_failed");
		intentFilter.addAction("action_action_retract_private_msg");
		intentFilter.addAction("action_chat_rcv_private_after_sync");
		intentFilter.addAction("action_sync_private_timeout");
		intentFilter.addAction("action_sync_private_not_timeout");
		intentFilter.addAction("action_type_share_group_join");
		intentFilter.addAction("action_action_typing_private_msg");
		intentFilter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
		intentFilter.addAction("contact_notify_target_account_null");
		intentFilter.addAction("chat_private_update_link");
		intentFilter.addAction("chat_private_update_txt");
        intentFilter.addAction("chat_audio_duration");
        intentFilter.addAction("chat_audio_get_mic_failed");
        intentFilter.addAction("chat_audio_playing_status");
        intentFilter.addAction("chat_audio_mic_volume_value");
        intentFilter.addAction("chat_audio_mic_min_duration");
        intentFilter.addAction("download_audio_success_for_private_chat");
        intentFilter.addAction("download_audio_failed_for_private_chat");
        intentFilter.addAction("lucky_money_all_taken_for_private");
        intentFilter.addAction("lucky_money_already_taken_for_private");
        intentFilter.addAction("lucky_money_experied_for_private");
        intentFilter.addAction("lucky_money_send_suc_forprivate");
        intentFilter.addAction("lucky_money_take_suc_for_private");
        intentFilter.addAction("lucky_money_take_yours_for_private");
        intentFilter.addAction("download_gif_success_for_private_chat");
		// From API 33 the receiver is registered as not exported. On earlier versions, senders
		// must instead hold the permission named by
		// CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatMsgReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/** Marks the newest message with this local id as failed, in the list and on screen. */
	private void markSendFailed(long _localMsgId) {
		// Searches from the end, where recent sends sit, and stops at the first match.
		ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
		while (listIterator.hasPrevious()) {
			ChatPrivateMsgModel entity = listIterator.previous();
			if (_localMsgId == entity.getLocalChatMsgId()) {
				entity.setSuccess(0);
				mAdapter.changeSendStatusFromSendingToFail(_localMsgId);
				break;
			}
		}
	}

	/**
	 * Marks images wider than 560 for full-screen display, using the original width, then replaces
	 * the size with the one ChatService computes (height at index 0, width at index 1). The flag
	 * must be set before the width is overwritten.
	 */
	private void changeEntityImgSize(ChatPrivateMsgModel _msgEntity) {
		_msgEntity.setImgNeedFullScreen(_msgEntity.getPicWidth() > 560 ? true : false);
		
		int[] newParams = ChatService.changeEntityImgSize(this, _msgEntity.getPicWidth(), _msgEntity.getPicHeight());
		_msgEntity.setPicHeight(newParams[0]);
		_msgEntity.setPicWidth(newParams[1]);
	}
	
	private void initJumpBar() {
		// One-shot daemon timer. After 500 ms it posts message 1 only when the unread count is
		// between 16 and 299: a count of 20 shows the popup, while 15 or 300 do not. The popup
		// itself is built by MyHandler on the main thread.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				if (jumpNewMsgCount > 15 && jumpNewMsgCount < 300) {
					Message msg = Message.obtain();
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			}
		}, 500);
	}
	
	/**
	 * Only the pull-down direction loads history; pulling up only logs.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            new GetDataTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i("ChatPrivateViewActivity", "no use");
        }
    };
	
	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    // When the list comes to rest at the bottom, it follows new rows. Anywhere
                    // above the bottom, new rows no longer pull the view down.
                    if (view.getLastVisiblePosition() >= mDataArrays.size() - 1) {
                        if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }
                    } else {
                        if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        }
                    }
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    // Starting a finger scroll closes the keyboard and the tool bar.
                    hideSoftKeyBoardAndToolBar();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Updated on every scroll so that autoScrollLastItem knows whether the user is at the
            // bottom.
            hadShowLastItem = view.getLastVisiblePosition() >= mDataArrays.size() - 1 ? true : false;
        }
    };
	
	/**
	 * Creates the voice row for a recording about to start and keeps its local id in
	 * audioLocalChatMsgId. The chat_audio_duration branch fills in the duration and queues the
	 * upload later, and the failure branches delete the row again by recordTime.
	 */
	private void generateAudioModel(long _recordTime, String _filePath) {
		ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
		msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_AUDIO);
		msgEntity.setFromAccountId(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		msgEntity.setToAccountId(toAccountId);
		msgEntity.setMsgType(17);
		msgEntity.setTime(_recordTime);
		msgEntity.setLoadedComplete(1);
		msgEntity.setFilePath(_filePath);
		msgEntity.setSuccess(2);
		msgEntity.setIsRead(0);
		msgEntity.setSuccess(1);

		this.audioLocalChatMsgId = insertMsgTolocal(msgEntity);
	}
	
	/**
	 * Sends at most one typing notice per TYPING_CHAT_PRIVATE_MSG_PULSE_PERIOD. With a period of
	 * 5000 ms and edits at 1000, 3000 and 7000, notices go out at 1000 and 7000. sendTypingMsgTime
	 * starts at 0, so the first edit sends.
	 */
	private void handleTypingMsg() {
		Calendar calendar = Calendar.getInstance();
		long typingTime = calendar.getTimeInMillis();
		if (typingTime - sendTypingMsgTime >= ChatGlobal.TYPING_CHAT_PRIVATE_MSG_PULSE_PERIOD) {
			sendTypingMsgTime = typingTime;
			
			LorsatoApp.getInstance().getRoot().getC2SCtrl().chatPrivateAction(C2S_ChatPrivateAction.TYPE_TYPING_CHAT_PRIVATE_MSG,
					new String[] { Long.toString(toAccountId) });
		}
	}
	
	/**
	 * Builds the share payload with five keys. org.json drops a key whose value is null, which is
	 * why the readers in generateWaitingModel check isNull first.
	 */
	private String getTextJSONStr(long _shareId, String _shareImageUrl, String _shareTitle, String _shareDescription, long _bonus){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("share_id", _shareId);
            jsonObj.put("share_image_url", _shareImageUrl);
            jsonObj.put("share_title", _shareTitle);
            jsonObj.put("share_description", _shareDescription);
            jsonObj.put("share_bonus",_bonus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObj.toString();
	}
	
	/**
	 * Meeting version of the same payload, which adds the start time and the address.
	 */
	private String getTextJSONStrForShareMeeting(long _shareId, String _shareImageUrl, String _shareTitle,
			String _shareDescription, long _shareStartTime, String _address, long _bonus){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("share_id", _shareId);
            jsonObj.put("share_image_url", _shareImageUrl);
            jsonObj.put("share_title", _shareTitle);
            jsonObj.put("share_description", _shareDescription);
            jsonObj.put("share_start_time", _shareStartTime);
            jsonObj.put("share_address", _address);
            jsonObj.put("share_bonus",_bonus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObj.toString();
	}
	
	/**
	 * Maps the share type to a message type code, a content type and JSON text. The bonus passes
	 * through CommonService.changeYuan2Fen both for the JSON and for the model's bonus field.
	 */
	private void sendShared(ShareModel _shareModel) {
		ChatPrivateMsgModel chatPrivateMsgModel = new ChatPrivateMsgModel();
		if (_shareModel.getShareType().equals("product")) {
			chatPrivateMsgModel.setMsgType(18);
			chatPrivateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE);
			chatPrivateMsgModel.setText(getTextJSONStr(_shareModel.getShareId(),_shareModel.getShareImageUrl(),
					_shareModel.getShareTitle(), _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
		} else if (_shareModel.getShareType().equals("meeting")) {
			chatPrivateMsgModel.setMsgType(21);
			chatPrivateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_MEETING);
			chatPrivateMsgModel.setText(getTextJSONStrForShareMeeting(_shareModel.getShareId(),_shareModel.getShareImageUrl(), _shareModel.getShareTitle(),
					_shareModel.getShareDescription(), _shareModel.getShareStartTime(), _shareModel.getShareAddress(),CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
		} else if (_shareModel.getShareType().equals("group")) {
			chatPrivateMsgModel.setMsgType(20);
			chatPrivateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_GROUP);
			chatPrivateMsgModel.setText(getTextJSONStr(_shareModel.getShareId(),_shareModel.getShareImageUrl(),
					 _shareModel.getShareTitle(), _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
		} else if (_shareModel.getShareType().equals("post")) {
			chatPrivateMsgModel.setMsgType(19);
			chatPrivateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_POST);
			chatPrivateMsgModel.setText(getTextJSONStr(_shareModel.getShareId(),_shareModel.getShareImageUrl(),
					 _shareModel.getShareTitle(), _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
		} else if(_shareModel.getShareType().equals("url")){
			// A url share becomes a parsing placeholder whose text is the trimmed share title. It
			// goes to the parse pool below instead of the send queue.
			String contString = _shareModel.getShareTitle();
			chatPrivateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSING);
			chatPrivateMsgModel.setMsgType(30);
			chatPrivateMsgModel.setText(contString.trim());
		}
		chatPrivateMsgModel.setToAccountId(toAccountId);
		chatPrivateMsgModel.setFromAccountId(selfAccountId);
		chatPrivateMsgModel.setFilePath(_shareModel.getShareImageUrl());
		chatPrivateMsgModel.setSharedId(_shareModel.getShareId());
		// generateWaitingModel reads this field back when it rebuilds the JSON of a forwarded
		// share.
		chatPrivateMsgModel.setBonus(CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus())));
		chatPrivateMsgModel.setTime(Common.getTimeMilliSeconds());
		chatPrivateMsgModel.setSuccess(2);
		chatPrivateMsgModel.setIsRead(0);

		long localChatMsgId = insertMsgTolocal(chatPrivateMsgModel);
		
		// Only product, meeting, post and group shares get a queued send model, built from the
		// stored text and the local id.
		WaitingMsgPrivateModel msgModel = null;
		if (_shareModel.getShareType().equals("product")) {
			msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, localChatMsgId, toAccountId, chatPrivateMsgModel.getText());
		} else if (_shareModel.getShareType().equals("meeting")) {
			msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, localChatMsgId, toAccountId, chatPrivateMsgModel.getText());
		} else if (_shareModel.getShareType().equals("post")) {
			msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_POST, localChatMsgId, toAccountId, chatPrivateMsgModel.getText());
		} else if (_shareModel.getShareType().equals("group")) {
			msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, localChatMsgId, toAccountId, chatPrivateMsgModel.getText());
		}
		
		if(_shareModel.getShareType().equals("url")){
			ChatParsingURLThreadPool.getInstance().addThread(chatPrivateMsgModel);
		} else {
			ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
		}

		// The share action is reported to the server for every share type except url and group.
		if (!_shareModel.getShareType().equals("url") && !_shareModel.getShareType().equals("group")) {
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().shareAction(_shareModel.getShareActionType(), _shareModel.getShareId(), _shareModel.getShareDirectionType());
		}
	}
	
	/**
	 * Forward from a group chat. The group model is copied into a private model, readdressed from
	 * the user to this peer and given the outgoing type code, then stored and queued.
	 * insertMsgTolocal must run first because generateWaitingModel reads the local id it sets.
	 */
	private void sendForward(ChatMsgModel _model) {
		ChatPrivateMsgModel model = new ChatPrivateMsgModel(_model);
		model.setTime(Common.getTimeMilliSeconds());
		model.setToAccountId(toAccountId);
		model.setFromAccountId(selfAccountId);
		model.setSuccess(2);
		model.setIsRead(0);
		
		changeEntityMsgTypeToOut(model);
		insertMsgTolocal(model);
		generateWaitingModel(model);
	}
	
	/**
	 * Forward from another private chat. The passed model is changed in place rather than copied,
	 * with the same store-then-queue order.
	 */
	private void sendForward(ChatPrivateMsgModel _model) {
		changeEntityMsgTypeToOut(_model);
		_model.setTime(Common.getTimeMilliSeconds());
		_model.setSuccess(2);
		_model.setIsRead(0);
		_model.setToAccountId(toAccountId);
		_model.setFromAccountId(selfAccountId);
		
		insertMsgTolocal(_model);
		generateWaitingModel(_model);
	}
	
	/**
	 * Builds the queue entry for a stored outgoing row according to its content type. Audio, lucky
	 * money and parsing rows fall to the default and are not queued.
	 */
	private void generateWaitingModel(ChatPrivateMsgModel _model) {
		switch (_model.getMsgContentType()) {
		case ChatGlobal.CHAT_TYPE_TXT: {
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_TXT, _model.getLocalChatMsgId(), toAccountId, _model.getText());
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		case ChatGlobal.CHAT_TYPE_IMG: {
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_IMG, _model.getLocalChatMsgId(), toAccountId, _model.getFilePath());
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
		case ChatGlobal.CHAT_TYPE_SHARED_GROUP: {
			// Purchase and group shares rebuild their JSON from the stored text's title and
			// description, plus the model's shared id, file path and bonus. If the text fails to
			// parse, both values stay null and the rebuilt JSON carries neither key.
			String shareTitle = null;
			String shareDescription = null;
			try {
				JSONObject obj = new JSONObject(_model.getText());
				if (!obj.isNull("share_title")) {
					shareTitle = obj.getString("share_title");
				}
				if (!obj.isNull("share_description")) {
					shareDescription = obj.getString("share_description");
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			
			String jsonString = getTextJSONStr(_model.getSharedId(), _model.getFilePath(), shareTitle, shareDescription, _model.getBonus());
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(_model.getMsgContentType(), _model.getLocalChatMsgId(), _model.getToAccountId(), 0, jsonString);
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_POST: {
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_POST, _model.getLocalChatMsgId(), _model.getToAccountId(), 0,_model.getText());
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		// Meeting shares are rebuilt the same way and also keep the start time, which is 0 when
		// absent, and the address.
		case ChatGlobal.CHAT_TYPE_SHARED_MEETING: {
			String share_title = null;
			String share_description = null;
			long startTime = 0;
			String address = null;
			try {
				JSONObject obj = new JSONObject(_model.getText());
				if (!obj.isNull("share_title")) {
					share_title = obj.getString("share_title");
				}
				if (!obj.isNull("share_description")) {
					share_description = obj.getString("share_description");
				}
				if (!obj.isNull("share_start_time")) {
					startTime = obj.getLong("share_start_time");
				}
				if (!obj.isNull("share_address")) {
					address = obj.getString("share_address");
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			
			String json_str = getTextJSONStrForShareMeeting(_model.getSharedId(), _model.getFilePath(), share_title, share_description, 
					startTime, address, _model.getBonus());
			
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, _model.getLocalChatMsgId(), _model.getToAccountId(), 0, json_str);
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		// Link rows are queued with the page title, image URL, content and bonus already held by
		// the model.
		case ChatGlobal.CHAT_TYPE_PARSE_LINK: {
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, _model.getLocalChatMsgId(), _model.getToAccountId(), _model.getText(), _model.getWebTitle(), 
					_model.getWebImgUrl(), _model.getWebContent(), _model.getBonus());
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		case ChatGlobal.CHAT_TYPE_GIF: {
			WaitingMsgPrivateModel waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_GIF, _model.getLocalChatMsgId(), toAccountId, _model.getFilePath());
			ChatMsgPrivateQueueManager.getInstance().addMsg(waitingMsgModel);
			break;
		}
		default:
			break;

		}
	}

	// 把转发消息的类型改为发出的类型
	private void changeEntityMsgTypeToOut(ChatPrivateMsgModel _model) {
		// Plain kinds get fixed codes. For parsed links, each listed incoming code gains 15, so 7
		// becomes 22 and 14 becomes 29, while 13 and any code not listed stay as they are.
		switch (_model.getMsgContentType()) {
		case ChatGlobal.CHAT_TYPE_TXT: {
			_model.setMsgType(15);
			break;
		}
		case ChatGlobal.CHAT_TYPE_IMG: {
			_model.setMsgType(16);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE: {
			_model.setMsgType(18);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_POST: {
			_model.setMsgType(19);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_GROUP: {
			_model.setMsgType(20);
			break;
		}
		case ChatGlobal.CHAT_TYPE_SHARED_MEETING: {
			_model.setMsgType(21);
			break;
		}
		case ChatGlobal.CHAT_TYPE_PARSE_LINK: {
			int type = _model.getMsgType();
			switch (type) {
			case 7: {
				_model.setMsgType(22);
				break;
			}
			case 8: {
				_model.setMsgType(23);
				break;
			}
			case 9: {
				_model.setMsgType(24);
				break;
			}
			case 10: {
				_model.setMsgType(25);
				break;
			}
			case 11: {
				_model.setMsgType(26);
				break;
			}
			case 12: {
				_model.setMsgType(27);
				break;
			}
			case 14: {
				_model.setMsgType(29);
				break;
			}
			default:
				break;
			
			}
			break;
		}
		case ChatGlobal.CHAT_TYPE_GIF: {
			_model.setMsgType(34);
			break;
		}
		default:
			break;
		}
	}
	
	private void updateAdapter() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Takes one counted row back from offset and stops at 0, so offset never goes negative.
	 */
	public void localMsgOffsetLess() {
		if (offset > 0)
			offset--;
	}
	
	//红包弹窗
	public void showLuckyMoneyDialog(int _mode, long _luckyMoneyId, String _name, long _accountId, int _avatarVersion, 
			String _desStr, String _money) {
		// Refills the open dialog when there is one. stopLuckyMoneyDialog clears the field, so the
		// next call builds a new dialog.
		if (luckMoneyDialog == null)
			luckMoneyDialog = new LuckyMoneyDialog(this, _mode, _luckyMoneyId, _name, _accountId, _avatarVersion, _desStr, _money, (byte) 2, 0L, 1);
		else
			luckMoneyDialog.setDialogContent(this, _mode, _luckyMoneyId, _name, _accountId, _avatarVersion, _desStr, _money, (byte) 2, 0L, 1);

		luckMoneyDialog.show(true);
	}
	
	/**
	 * The spinner is built once and reused; stopProgressDialog only dismisses it.
	 */
	public void showProgressDialog() {
		if (this.mProgressDialog == null)
			this.mProgressDialog = new ProgressSpinnerDialog(this, "");
		
		mProgressDialog.show(true);
	}
	
	public void stopProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	public void stopLuckyMoneyDialog() {
		if (luckMoneyDialog != null) {
			luckMoneyDialog.dismiss();
			luckMoneyDialog = null;
		}
	}
	
	/**
	 * Sets the file that the download success branch should play once it arrives.
	 */
	public void setCurrentAudioPlayFilePath(String _filePath) {
		this.currentPlayFilePath = _filePath;
	}
	
	/**
	 * Waits 100 ms on a background thread, then on the main thread hides the new-message popup and
	 * loads older history: local and server when the network is up, local only otherwise.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            NotifyChatNewMsgPopup.getInstance().hide();
            if (LorsatoApp.getInstance().isNetworkFine()) {
                loadLocalAndRemoteChatHistory();
            } else {
                loadLocalChatHistoryItem();
                mListView.onRefreshComplete();
            }
        }
    }
	
	/**
	 * Stops what this screen started: the typing timer, the broadcast receiver, recording,
	 * playback and both dialogs. It also clears the image loader's memory cache. It is called from
	 * onDestroy.
	 */
	private void releaseSource() {
        NotifyChatNewMsgPopup.getInstance().hide();
        
		if (typingTimer != null) {
			typingTimer.cancel();
			typingTimer.purge();
		}
		
		// chatMsgReceiver is set during onCreate, so this check matters only if setup ended before
		// initReceiver ran.
		if (chatMsgReceiver != null)
			unregisterReceiver(chatMsgReceiver);
		
		ImageLoaderUtil.getInstance().clearMemoryCache();
		ChatAudioRecorder.getInstance().stopRecordAudio();
		currentPlayFilePath = null;
		ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);
		stopProgressDialog();
		stopLuckyMoneyDialog();
	}
	
	/**
	 * Runs on the timer thread. It only reads the indicator's visibility and leaves the hiding to
	 * MyHandler on the main thread, so a shown indicator disappears within one timer period.
	 */
	class TypingTask extends TimerTask {
		public void run() {
			if(statusAreall.getVisibility() == View.VISIBLE) {
				Message message = Message.obtain();
				message.what = 11;
				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
	 * activity alive. Code 11 hides the typing indicator; code 1 shows the new-message popup below
	 * the title bar with the unread count filled into chat_new_msg_click.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChatPrivateViewActivity> mActivity;

		MyHandler(ChatPrivateViewActivity activity) {
			mActivity = new WeakReference<ChatPrivateViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatPrivateViewActivity theActivity = mActivity.get();

            if (msg.what == 11) {
                theActivity.statusAreaHandler(View.GONE);
            }

            if (msg.what == 1) {
                String msgFormat = theActivity.getResources().getString(R.string.chat_new_msg_click);
                String msgStr = String.format(msgFormat, Integer.toString(theActivity.jumpNewMsgCount));

                NotifyChatNewMsgPopup.makeText(theActivity, msgStr, theActivity.titleLayout).show();
            }
		}
	}
	
	/** 接收消息 */
	class ChatMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Branches on the action string. The chat and lucky money branches check an account
			// extra against this peer, while the send-result, audio and download branches find
			// their row by local id, record time or file path instead.
			String action = intent.getAction();
			
			if (action.equals("action_chat_private_rcv_chatmsg")) { //单聊
				ChatPrivateMsgModel msgEntity = (ChatPrivateMsgModel) intent.getSerializableExtra("msgEntity");
				// Only messages from this peer are shown, and the conversation is marked read in
				// storage as each one arrives. Each shown kind is appended and raises offset by
				// one; kinds outside the switch are ignored.
				if (msgEntity.getFromAccountId() == toAccountId) {
					ChatPrivateDao.updateReadStatusToRead(selfAccountId, toAccountId);
					msgEntity.setIsRead(0);
					
					switch (msgEntity.getMsgContentType()) {
					case ChatGlobal.CHAT_TYPE_TXT: {
						offset += 1;
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						break;
					}
					case ChatGlobal.CHAT_TYPE_IMG: {
						changeEntityImgSize(msgEntity);
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						offset += 1;
						break;
					}
					case ChatGlobal.CHAT_TYPE_AUDIO: {
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						offset += 1;
						break;
					}
					case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
					case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
					case ChatGlobal.CHAT_TYPE_GIF:
					case ChatGlobal.CHAT_TYPE_PARSE_LINK:
					case ChatGlobal.CHAT_TYPE_SHARED_POST:
						{
						offset += 1;
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						break;
					}
					case ChatGlobal.CHAT_TYPE_SHARED_MEETING: {
						offset += 1;
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						break;
					}
					default:
						break;
					}
				}
			} else if (action.equals("action_send_private_msg_successed")) {
				long localChatMsgId = intent.getLongExtra("localChatMsgId", -1);
				long serverChatMsgId = intent.getLongExtra("serverChatMsgId", -1);
				
				// Searches from the newest row. The server id is copied even when the row already
				// shows success, but the adapter is updated only on the first success.
				ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
				while (listIterator.hasPrevious()) {
					ChatPrivateMsgModel entity = listIterator.previous();
					if (localChatMsgId != entity.getLocalChatMsgId()) {
						continue;
					} else {
						entity.setServerChatMsgId(serverChatMsgId);
						if (entity.getSuccess() == 1)
							break;
						entity.setSuccess(1);
						mAdapter.changeSendStatusFromSendingToSucess(localChatMsgId);
						break;
					}
				}
			} else if (action.equals("action_send_private_msg_failed")) {
				markSendFailed(intent.getLongExtra("localChatMsgId", -1));
			} else if (action.equals("action_send_private_msg_not_timeout")) {
				// A not-timeout result for this peer also marks the row as sent.
				long to_accountId = intent.getLongExtra("toAccountId", -1);
				if (to_accountId == toAccountId) {
					long localMsgId = intent.getLongExtra("localChatMsgId", -1);
					ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
					while (listIterator.hasPrevious()) {
						ChatPrivateMsgModel entity = listIterator.previous();
						if (localMsgId != entity.getLocalChatMsgId()) {
							continue;
						} else {
							entity.setSuccess(1);
							mAdapter.changeSendStatusFromSendingToSucess(localMsgId);
							break;
						}
					}
				}
			} else if (action.equals("action_send_private_msg_timeout")) {
				long to_accountId = intent.getLongExtra("toAccountId", -1);
				if (to_accountId == toAccountId) {
					markSendFailed(intent.getLongExtra("localChatMsgId", -1));
				}
			} else if (action.equals("action_retract_private_msg_successed")) {
				// The user's own retraction succeeded, so a notification row is inserted in time
				// order and counted in offset.
				long to_accountId = intent.getLongExtra("toAccountId", -1);
				if (to_accountId == toAccountId) {
					long time = intent.getLongExtra("time", -1);
					String notificationMsg = intent.getStringExtra("notificationMsg");

					ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
					msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
					msgEntity.setFromAccountId(LorsatoApp.getInstance(ChatPrivateViewActivity.this)
							.getRoot().getMe().accountId);
					msgEntity.setToAccountId(toAccountId);
					msgEntity.setTime(time);
					msgEntity.setMsgType(31);
					msgEntity.setText(notificationMsg);
					msgEntity.setSuccess(1);
					msgEntity.setIsRead(0);

					// 按时间顺序插入撤回通知
					int dataSize = mDataArrays.size();
					// Walks back from the newest row. With row times [100, 200, 300], 350 is
					// appended at once, 250 goes in at index 2 before 300, and 50 reaches i = 0
					// and goes in at index 0.
					if (dataSize > 0) {
						for (int i = dataSize - 1; i >= 0; i--) {
							if (time >= mDataArrays.get(i).getTime()) {
								mDataArrays.add(msgEntity);
								autoScrollLastItem();
								offset += 1;
								break;
							} else if ((i - 1) < 0) {
								mDataArrays.add(0, msgEntity);
								offset += 1;
								updateAdapter();
								break;
							} else {
								if (time > mDataArrays.get(i - 1).getTime()) {
									mDataArrays.add(i, msgEntity);
									offset += 1;
									updateAdapter();
									break;
								}
							}
						}
					} else {
						mDataArrays.add(msgEntity);
						autoScrollLastItem();
						offset += 1;
					}
				}
			} else if (action.equals("action_action_retract_private_msg")) {
				// The peer retracted a message. The row with that server id is turned into a
				// notification in place and keeps its position; offset is unchanged because no row
				// is added.
				long fromAccountId = intent.getLongExtra("fromAccountId", -1);
				if (fromAccountId == toAccountId) {
					long serverChatMsgId = intent.getLongExtra("serverChatMsgId", -1);
					for (ChatPrivateMsgModel entity : mDataArrays) {
						if (serverChatMsgId == entity.getServerChatMsgId()) {
							String notificationMsg = intent.getStringExtra("notificationMsg");

							entity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
							entity.setFromAccountId(fromAccountId);
							entity.setToAccountId(selfAccountId);
							entity.setMsgType(31);
							entity.setText(notificationMsg);
							entity.setSuccess(1);
							entity.setIsRead(0);

							updateAdapter();
							break;
						}
					}
				}
			} else if (action.equals("action_chat_rcv_private_after_sync")) {
				// Accepts either direction of this conversation, then reads the next stored page
				// past offset and prepends it.
				long fromAccountId = intent.getLongExtra("fromAccountId", -1);
				long to_accountId = intent.getLongExtra("toAccountId", -1);

				if ((fromAccountId == selfAccountId && toAccountId == to_accountId) ||
						(fromAccountId == toAccountId && selfAccountId == to_accountId)) {
					ArrayList<ChatPrivateMsgModel> data = ChatPrivateDao.queryChats(toAccountId, offset);

					if (data != null && data.size() > 0) {
						int syncType = intent.getIntExtra("syncType", -1);
						offset += data.size();
						
						ChatPrivateDao.updateReadStatusToRead(selfAccountId, toAccountId);
						// For syncType 2, the row whose server id equals localServerMsgId loses
						// needServerDataFlag, so the next pull reads from local storage, and the
						// refresh spinner closes 500 ms later.
						if (syncType == 2) {
							long localServerMsgId = intent.getLongExtra("localServerMsgId", -1);
							for (int k = mDataArrays.size() - 1; k >= 0; k--) {
								ChatPrivateMsgModel oldMsgEntity = mDataArrays.get(k);
								if ((localServerMsgId == oldMsgEntity.getServerChatMsgId())) {
									oldMsgEntity.setNeedServerDataFlag(0);
									break;
								}
							}
							// Created inside onReceive, which runs on the main thread for this
							// registration, so the delayed close also runs there.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.onRefreshComplete();
								}
							}, 500);
						}
						
						for (ChatPrivateMsgModel msgEntity : data) {
							msgEntity.setIsRead(0);
							
							switch (msgEntity.getMsgContentType()) {
							case ChatGlobal.CHAT_TYPE_IMG: {
								changeEntityImgSize(msgEntity);
								break;
							}
							// Voice rows that are not yet downloaded start a download. The number
							// after the last underscore in the file path is parsed as the id for
							// Common.getAudioUri; for example, a path ending in _42 uses 42.
							case ChatGlobal.CHAT_TYPE_AUDIO:
								if (msgEntity.getLoadedComplete() == 0) {
									String[] filePathStr = msgEntity.getFilePath().split("_");
									String audioUri = Common.getAudioUri(3, Long.valueOf(filePathStr[filePathStr.length - 1]));
									new ChatAudioAsyncHttpHandler(audioUri, false);
								}
							
								break;
								
							default:
								break;
							}
							mDataArrays.add(0, msgEntity);
						}

                        mListView.setSelection(data.size() + 1);
						updateAdapter();
					}
				}
			} else if (action.equals("action_sync_private_not_timeout")) {
				long fromAccountId = intent.getLongExtra("fromAccountId", -1);
				long to_accountId = intent.getLongExtra("toAccountId", -1);
				// Closes the spinner for this conversation's sync.
				if (fromAccountId == selfAccountId && to_accountId == toAccountId) {
                    mListView.onRefreshComplete();
                }
			} else if (action.equals("action_sync_private_timeout")) {
				long fromAccountId = intent.getLongExtra("fromAccountId", -1);
				long to_accountId = intent.getLongExtra("toAccountId", -1);
				if (fromAccountId == selfAccountId && to_accountId == toAccountId) {
                    mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
                    mListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
                    mListView.onRefreshComplete();
                }
			} else if (action.equals("action_type_share_group_join")) {
				long clickedToAccountId = intent.getLongExtra("clickedToAccountId", -1);
				
				int chatType = intent.getIntExtra("chatType", -1);
				// Only group share clicks from this conversation with chatType 1 open a group. The
				// group id arrives in the serverChatMsgId extra, and a closed group opens
				// ChatClosedViewActivity instead of ChatGroupViewActivity.
				if (clickedToAccountId == toAccountId && 1 == chatType) {
					long serverGroupId = intent.getLongExtra("serverChatMsgId", -1);
					
					Intent startIntent = new Intent();
					Bundle data = new Bundle();
					if (ChatGroupDao.getChatGroupClosed(serverGroupId)) {
						startIntent.setClass(ChatPrivateViewActivity.this, ChatClosedViewActivity.class);
						startIntent.putExtra("group_id", serverGroupId);
					} else {
						startIntent.setClass(ChatPrivateViewActivity.this, ChatGroupViewActivity.class);
						data.putLong("group_id", serverGroupId);
						startIntent.putExtras(data);
					}
					ChatPrivateViewActivity.this.startActivity(startIntent);
					ChatPrivateViewActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else if("com_lorsato_activity_ContactDetailInfoActivity_delete_friend".equals(action)) {
				// Removing this peer as a friend closes the chat, and goBack saves the draft on
				// the way out.
				long delAccountId = intent.getLongExtra("account_id", -1);
				if(delAccountId == toAccountId) {
					goBack();
				}
			} else if ("action_action_typing_private_msg".equals(action)) {
				// Shows the typing indicator; a later TypingTask tick hides it again.
				long fromAccountId = intent.getLongExtra("fromAccountId", -1);
				if (fromAccountId == toAccountId) {
					statusAreaHandler(View.VISIBLE);
				}
			}  else if ("contact_notify_target_account_null".equals(action)) {
				// The id arrives as a string, and an empty value is skipped before parsing.
				// Confirming the dialog broadcasts a contact refresh for that id and then runs
				// onBackPressed, which leaves the screen only if the tool bar is hidden.
				String targetAccountId = intent.getStringExtra("target_account_id");
				if (!Validator.isEmpty(targetAccountId) && toAccountId == Long.parseLong(targetAccountId)) {
					CommonDialog customDialog = new CommonDialog(ChatPrivateViewActivity.this);
					customDialog.setMessage(ChatPrivateViewActivity.this
							.getString(R.string.account_is_null)).setPositiveButton(ChatPrivateViewActivity.this.getString(R.string.ok), new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									Intent intents = new Intent("contact_refresh_member_info");
									intents.putExtra("account_id", targetAccountId);
									intents.putExtra("TYPE_OF_CONTACT_VIEW", 10);
									ChatPrivateViewActivity.this.sendBroadcast(intents);
									ChatPrivateViewActivity.this.onBackPressed();
								}
					}).show();
				}
			} else if ("chat_private_update_link".equals(action) 
					|| "chat_private_update_txt".equals(action)) {
				// A resolved link or text replaces the row with the same server id. The new row is
				// appended at the end instead of taking the old index, and offset is unchanged.
				// Removing inside the for-each works only because the loop breaks right after.
				ChatPrivateMsgModel msgEntity = (ChatPrivateMsgModel) intent.getSerializableExtra("msgEntity");
				
				if(msgEntity.getToAccountId() == toAccountId && msgEntity.getFromAccountId() == selfAccountId){		
					for(ChatPrivateMsgModel oldMsgEntity : mDataArrays) {
						if(msgEntity.getServerChatMsgId() == oldMsgEntity.getServerChatMsgId()) {
							mDataArrays.remove(oldMsgEntity);
							break;
						}
					}
					
					mDataArrays.add(msgEntity);
					updateAdapter();
				}
			} else if("chat_audio_duration".equals(action)) {
				// Recorder result for the row created at recordTime. A positive duration with
				// micSendStatus true stores the duration and queues the upload under
				// audioLocalChatMsgId. A positive duration after a slide-up cancel deletes the
				// row, and zero or less deletes it and shows a failure dialog.
				long recordTime = intent.getLongExtra("recordTime", -1);
				ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
				while (listIterator.hasPrevious()) {
					ChatPrivateMsgModel entity = listIterator.previous();
					if(recordTime != entity.getTime())
						continue;
					
					int msgDuration = intent.getIntExtra("msgDuration", -1);
					if(msgDuration > 0) {
						if(micSendStatus) {
							entity.setDuration(msgDuration);
							String filePath = intent.getStringExtra("audioFilePath");
							ChatPrivateDao.updateAudioMsg(msgDuration, recordTime);
							entity.setLoadedComplete(1);
							entity.setSuccess(2);
							mAdapter.changeAudioViewSize(entity);
							
							WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_AUDIO, audioLocalChatMsgId, 
									toAccountId, msgDuration, filePath);
							ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
						} else {
							listIterator.remove();
							updateAdapter();
							ChatPrivateDao.deleteAudioMsg(recordTime);
						}
					} else {
						listIterator.remove();
						updateAdapter();
						ChatPrivateDao.deleteAudioMsg(recordTime);
						
						CommonDialog customDialog = new CommonDialog(ChatPrivateViewActivity.this);
						customDialog.setTitle(ChatPrivateViewActivity.this.getString(R.string.chat_audio_record_failed_tip))
							.setMessage(ChatPrivateViewActivity.this.getString(R.string.chat_audio_record_failed))
							.setPositiveButton(ChatPrivateViewActivity.this.getString(R.string.ok), null).show();
					}
					break;
				}
				
				// The record button is enabled again whether or not a matching row was found; the
				// microphone failure and minimum duration branches do the same.
				recordSoundBtn.setEnabled(true);
			} else if("chat_audio_get_mic_failed".equals(action)) {
				// Microphone failure removes the pending voice row from both the list and storage,
				// and a dialog explains why.
				long recordTime = intent.getLongExtra("recordTime", -1);
				ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
				while (listIterator.hasPrevious()) {
					ChatPrivateMsgModel entity = listIterator.previous();
					if(recordTime != entity.getTime())
						continue;
					
					listIterator.remove();
					updateAdapter();
					ChatPrivateDao.deleteAudioMsg(recordTime);
					
					CommonDialog customDialog = new CommonDialog(ChatPrivateViewActivity.this);
					customDialog.setMessage(ChatPrivateViewActivity.this.getString(R.string.chat_audio_record_mic_no_sound))
						.setPositiveButton(ChatPrivateViewActivity.this.getString(R.string.ok), null).show();
					break;
				}
				
				recordSoundBtn.setEnabled(true);
			} else if("chat_audio_playing_status".equals(action)) {
				// Copies the player state onto the first row with this file path. Starting a row
				// whose played flag is 1 sets that flag to 0 in memory and in storage.
				boolean playState = intent.getBooleanExtra("playState", false);
				String audioFilePath = intent.getStringExtra("audioFilePath");
				boolean onlyStopCurrent = intent.getBooleanExtra("onlyStopCurrent", false);
				
				if(audioFilePath != null) {
					for(ChatPrivateMsgModel entity : mDataArrays) {
						if(audioFilePath.equals(entity.getFilePath())) {
							entity.setPlayingStatus(playState);
							
							if(playState && entity.getPlayed() == 1) {
								entity.setPlayed(0);
								ChatPrivateDao.updatePlayed(entity.getFilePath(), 0);
							}
							mAdapter.changeAudioViewPlayStatus(entity);
							
							// 收到的语音播放结束后自动播放下一条未播放的语音
							if(entity.getMsgType() == 2 
									&& !onlyStopCurrent 
									&& !playState 
									&& Validator.isEmpty(ChatAudioPlayer.getInstance().getPlayingFilePath())) {
								// The next unplayed voice is looked up in storage and its path
								// becomes currentPlayFilePath. If the file must be downloaded
								// first, the download success branch plays it when it arrives.
								ChatPrivateMsgModel audioEntity = ChatPrivateDao
										.queryNextUnplayedAudioByCurrent(entity, toAccountId);
								if(audioEntity != null) {
									String filePath = audioEntity.getFilePath();
									currentPlayFilePath = filePath;
									if(!Validator.isEmpty(filePath)) {
										if(ChatPrivateDao.getLoadedByUri(filePath)) {
											ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(filePath);
										} else {
											String[] filePathStr = filePath.split("_");
											String audioUri = Common.getAudioUri(3, Long.valueOf(filePathStr[filePathStr.length - 1]));
											new ChatAudioAsyncHttpHandler(audioUri, false);
											
											mAdapter.changeAudioViewDownloadStatus(filePath, true);
										}
									}
								}
							}
							break;
						}
					}
				}
			} else if("chat_audio_mic_volume_value".equals(action)) {
				// Scales the volume value to a line height in dp, then converts it to pixels. A
				// value of 5000 gives round(30.0) = 30 dp.
				int value = intent.getIntExtra("value", -1);
				Log.i("ChatPrivateViewActivity", " " + value);
				long viewHeight = Math.round(value * 0.006);
				micValueView.setLinePoint(Common.dip2px(context, viewHeight));
			} else if("chat_audio_mic_min_duration".equals(action)) {
				// Recordings shorter than the minimum duration are removed from the list and from
				// storage, and a short toast is shown.
				long recordTime = intent.getLongExtra("recordTime", -1);
				ListIterator<ChatPrivateMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
				while (listIterator.hasPrevious()) {
					ChatPrivateMsgModel entity = listIterator.previous();
					if(recordTime != entity.getTime())
						continue;
					
					listIterator.remove();
					updateAdapter();
					ChatPrivateDao.deleteAudioMsg(recordTime);
					
					Toast.makeText(ChatPrivateViewActivity.this, R.string.chat_audio_record_short, 
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				recordSoundBtn.setEnabled(true);
			} else if("download_audio_success_for_private_chat".equals(action)) {
				// Clears the download state, plays the file if it is the one waiting in
				// currentPlayFilePath, and marks the first row with that path as loaded.
				String filePath = intent.getStringExtra("path");
				if(!Validator.isEmpty(filePath)) {
					mAdapter.changeAudioViewDownloadStatus(filePath, false);
					
					if(filePath.equals(currentPlayFilePath)) {
						ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(filePath);
					}
					
					for(ChatPrivateMsgModel entity : mDataArrays) {
						if(filePath.equals(entity.getFilePath())) {
							entity.setLoadedComplete(1);
							entity.setDownloading(false);
							break;
						}
					}
				}
			} else if("download_audio_failed_for_private_chat".equals(action)) {
				String filePath = intent.getStringExtra("path");
				if(!Validator.isEmpty(filePath)) {
					mAdapter.changeAudioViewDownloadFailed(filePath);
				}
			} else if("lucky_money_all_taken_for_private".equals(action)) {
				// Lucky money from this peer is all taken: the spinner closes and the dialog opens
				// in mode 2 with no amount.
				long senderId = intent.getLongExtra("senderId", -1);
				if(senderId == toAccountId) {
					stopProgressDialog();
					
					long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
					int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
					String desciption = intent.getStringExtra("des");
					
					showLuckyMoneyDialog(2, luckyMoneyId, toAccountName, 
							senderId, senderAvatarVer, desciption, null);
				}
			} else if("lucky_money_already_taken_for_private".equals(action)) {
				// Opens the result screen only when this activity is the one currently running,
				// then closes the spinner and the dialog.
				long senderId = intent.getLongExtra("senderId", -1);
				if(senderId == toAccountId && AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext())
						.equals(ChatPrivateViewActivity.class.getName())) {
					long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
					
					Intent activityIntent = new Intent(ChatPrivateViewActivity.this, LuckyMoneyResultViewActivity.class);
					activityIntent.putExtra("lucky_money_id", luckyMoneyId);
					activityIntent.putExtra("chatType", (byte) 2);
					activityIntent.putExtra("luckyMoneyType", 1);
					startActivity(activityIntent);
					ChatPrivateViewActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					
					stopProgressDialog();
					stopLuckyMoneyDialog();
				}
			} else if("lucky_money_experied_for_private".equals(action)) {
				// Same as the all-taken branch, with dialog mode 3.
				long senderId = intent.getLongExtra("senderId", -1);
				if(senderId == toAccountId) {
					stopProgressDialog();
					
					long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
					int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
					String desciption = intent.getStringExtra("des");
					
					showLuckyMoneyDialog(3, luckyMoneyId, toAccountName, 
							senderId, senderAvatarVer, desciption, null);
				}
			} else if("lucky_money_send_suc_forprivate".equals(action)) {
				// The sent lucky money row arrives ready-made in the broadcast; it is appended and
				// counted in offset.
				long operateId = intent.getLongExtra("operateId", -1);
				if(operateId == toAccountId) {
					stopProgressDialog();
					
					ChatPrivateMsgModel msgEntity = (ChatPrivateMsgModel) intent.getSerializableExtra("msgEntity");
					offset++;
					mDataArrays.add(msgEntity);
					autoScrollLastItem();
				}
			} else if("lucky_money_take_suc_for_private".equals(action)) {
				// The amount arrives as an int and is converted with changeFen2Yuan. If that
				// throws, the dialog is shown in mode 1 with a null amount.
				long senderId = intent.getLongExtra("senderId", -1);
				if(senderId == toAccountId) {
					stopProgressDialog();
					
					long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
					int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
					String desciption = intent.getStringExtra("des");
					int amount = intent.getIntExtra("amount", -1);
					
					String amountYuanString = null;
					try {
						amountYuanString = CommonService.changeFen2Yuan(amount);
					} catch (Exception _e) {
						_e.printStackTrace();
					}
					
					showLuckyMoneyDialog(1, luckyMoneyId, toAccountName, 
							senderId, senderAvatarVer, desciption, amountYuanString);
				}
			} else if("lucky_money_take_yours_for_private".equals(action)) {
				// The peer took the user's lucky money, so a notice row is appended. It keeps the
				// lucky money id in sharedId and the lucky money type in the duration field.
				long winnerId = intent.getLongExtra("winnerId", -1);
				if(winnerId == toAccountId) {
					long time = intent.getLongExtra("time", -1);
					String notificationMsg = intent.getStringExtra("notification");
					
					long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
					int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);
					
					ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
					msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY);
					msgEntity.setFromAccountId(LorsatoApp.getInstance(ChatPrivateViewActivity.this)
							.getRoot().getMe().accountId);
					msgEntity.setToAccountId(toAccountId);
					msgEntity.setTime(time);
					msgEntity.setMsgType(33);
					msgEntity.setText(notificationMsg);
					msgEntity.setSuccess(1);
					msgEntity.setIsRead(0);
					msgEntity.setSharedId(luckyMoneyId);
					msgEntity.setDuration(luckyMoneyType);
					
					mDataArrays.add(msgEntity);
					autoScrollLastItem();
					offset += 1;
				}
			}
			else if("download_gif_success_for_private_chat".equals(action)) {
				// Marks the first row with this path as loaded and tells the adapter the GIF is
				// ready.
				String filePath = intent.getStringExtra("path");
				if(!Validator.isEmpty(filePath)) {
					for(ChatPrivateMsgModel entity : mDataArrays) {
						if(filePath.equals(entity.getFilePath())) {
							entity.setLoadedComplete(1); 
							break;
						}
					}
					mAdapter.downLoadGifSucess(filePath);
				}
			}
		}
	}


}
