/*
 * Runs one group chat screen: it pages a group's stored messages into mDataArrays, which
 * ChatGroupMsgViewAdapter renders, and sends text, voice, picture, GIF, share and forwarded
 * messages. Outgoing messages go through insertMsgTolocal, which stamps them, appends them to the
 * list and writes them to ChatDao. They are then queued on ChatMsgQueueManager or handed to
 * ChatParsingURLThreadPool. Results from the server, recorder and player come back as broadcasts
 * to ChatMsgReceiver, which finds the list entry by local id, server id, record time or file path.
 * localMsgItemOffset counts shown rows and is the offset for the next page.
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
import android.text.method.ScrollingMovementMethod;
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
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LuckyMoneyDialog;
import com.lorsato.w.components.NotifyChatNewMsgPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MicSoundLineView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.layout.ResizeLayout;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.pdu.c2s.C2S_ChatSyncMsgList;
import com.lorsato.w.pdu.c2s.C2S_PostDetail;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.ChatAudioPlayer;
import com.lorsato.w.services.ChatAudioRecorder;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.services.chat.ChatAudioAsyncHttpHandler;
import com.lorsato.w.services.chat.ChatMsgQueueManager;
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
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in setListener, and as the emoji panel's click
 * and backspace listener; both emoji callbacks edit the message editor.
 */
public class ChatGroupViewActivity extends BaseFragmentActivity
        implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Every pattern here is applied with String.matches, so the whole input must be one link: a
     * link followed by a word fails and is sent as plain text. This one needs the input to begin
     * with one of two fixed http hosts and to end on a character from the last class.
     */
    private static final String WEI_LINK_PATTERN = "(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    /**
     * The server-link patterns are built once, at class load, from the prefix
     * ShareUtil.getServerUrlPattern returns. Meetings, posts and products each accept two shapes,
     * a path form with ref or id and a short query form, while chat groups accept only the short
     * grp form.
     */
    private static final String MEETING_PATTERN = ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*";
    private static final String MEETING_PATTERN_TWO = ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*";
    private static final String POST_PATTERN = ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)";
    private static final String POST_PATTERN_TWO = ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*";
    private static final String PRODUCT_PATTERN = ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*";
    private static final String PRODUCT_PATTERN_TWO = ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*";
    private static final String CHAT_GROUP_PATTERN_TWO = ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*";
    private static final String ALL_URL_PATTERN = "(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

    /**
     * Renders mDataArrays; it is created in initData, so it is null before that and updateAdapter
     * checks for it.
     */
    private ChatGroupMsgViewAdapter mAdapter;
    /**
     * Registered in initReceiver and unregistered in releaseSource when the activity is destroyed.
     */
    private ChatMsgReceiver chatMsgReceiver;

    /**
     * The buttons work in pairs that swap visibility: smileBtn with keyboardSmileBtn, soundBtn
     * with keyboardMicBtn, and sendBtn with addBtn, where sendBtn shows while the editor holds
     * text and addBtn while it is empty.
     */
    private Button smileBtn;
    private Button sendBtn;
    private Button keyboardSmileBtn;
    private Button keyboardMicBtn;
    private Button soundBtn;
    private Button addBtn;

    /**
     * titleLayout is the anchor for the new-message popup that MyHandler shows.
     */
    private LinearLayout titleLayout;
    private TextView titleTxtView;

    /**
     * Holds the draft: initData restores the stored draft into it and goBack writes its text back.
     */
    private EditText mEditTxtContent;
    /**
     * linearLayoutPopUp is the bottom panel holding the emoji view and funcBtnsLayout; its
     * visibility decides whether back closes it or leaves the chat. statusAreall is the strip that
     * shows the chosen @ names.
     */
    private LinearLayout linearLayoutPopUp, statusAreall, funcBtnsLayout;
    /**
     * micDeleteImg and micTxtView form the recording hint that changeMicSendStatus switches
     * between the send and cancel states.
     */
    private ImageView micDeleteImg, ivSelectAtAccounts;
    private TextView micTxtView, tvArea;
    private TextView photoIv;
    /**
     * A long press starts a recording and lifting the finger stops it; both listeners are set in
     * setListener.
     */
    private Button recordSoundBtn;
    private LinearLayout volumBar;
    private ImageView backBtn;
    private ImageView chatSettingsBtn;
    private TextView tvRedDot;

    /**
     * Reports whether the soft keyboard is up and calls back when the layout resizes.
     */
    private ResizeLayout resizeLayout;

    /**
     * Request codes for onActivityResult. The settings screen returning OK closes this chat too;
     * the two member-picker codes differ only in that the symbol variant also restores the text
     * typed before the "@".
     */
    private static final int REQUEST_CODE_CHAT_SETTINGS = 2;
    private static final int REQUEST_CODE_SELECT_AT_MEMBER = 3;
    private static final int REQUEST_CODE_SELECT_AT_MEMBER_FOR_SYMBOL = 4;
    /**
     * Number of rows taken into the list so far. It is the offset passed to ChatDao.queryChats and
     * queryJumpChats, so paging resumes past what is shown; it rises by one on most single
     * additions, by the page size on each page load, and localMsgOffsetLess lowers it.
     */
    private int localMsgItemOffset = 0;
    /**
     * Replaced in onCreate by the group_id extra, or by -1 when the extra is missing.
     */
    private long chatGroupId = 1;

    /**
     * Shown messages, oldest first: history pages are inserted at index 0 and new messages
     * appended at the end. The adapter holds this same list object, so a change only appears after
     * updateAdapter.
     */
    private ArrayList<ChatMsgModel> mDataArrays = new ArrayList<>(0);
    /**
     * Set on every scroll callback; autoScrollLastItem jumps to the newest row only while it is
     * true, so reading older messages is not interrupted by new ones.
     */
    private boolean isBottomItem = true;

    private MicSoundLineView micValueView;
    /**
     * Local id of the audio row created by the latest long press; the chat_audio_duration handler
     * queues the finished recording under this id. A new recording overwrites it.
     */
    private long audioLocalChatMsgId = -1;
    /**
     * Editor text captured just before a change while no @ names are shown; afterTextChanged
     * compares against it to spot a single "@" typed at the end, and the symbol-picker result puts
     * it back.
     */
    private String atTxtOfBeforeChanged;

    private PullToRefreshListView mListView;
    /**
     * Sender name stored on outgoing messages; generateName fills it from the group nickname or
     * the account name.
     */
    private String myName = "";

    // 新消息计数
    private int jumpNewMsgCount = 0;
    /**
     * Own account id, read in onCreate before initView uses it for the owner check.
     */
    private long selfAccountId = 0;
    // 记录@的用户
    private ArrayList<String> atAccountIdList = new ArrayList<>(0);
    // 留言按钮的状态
    private boolean micSendStatus = true;
    /**
     * File path of an audio that should start once its download finishes; the download-success
     * branch plays a file when its path equals this value, and pausing, stopping or destroying the
     * activity clears it.
     */
    private String currentPlayFilePath;

    /**
     * Computed in initView; only owners get the related-item red dot and the block-list
     * notification.
     */
    private boolean isOwner;

    /**
     * Reused across lucky-money broadcasts; stopLuckyMoneyDialog dismisses it and sets it back to
     * null.
     */
    private LuckyMoneyDialog luckMoneyDialog;
    private ProgressSpinnerDialog mProgressDialog;
    private TextView luckyMoneyTv;

    /**
     * Emoji grid taken from the layout's EmojiconsFragment; smileBtnHandler shows it, while
     * addBtnHandler and soundBtnHandler hide it inside the shared bottom panel.
     */
    private View emojisView;

    /**
     * Static Inner Class.
     */
    static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so a queued message does not keep a finished activity in
         * memory.
         */
        WeakReference<ChatGroupViewActivity> mActivity;

        MyHandler(ChatGroupViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupViewActivity theActivity = mActivity.get();
            // Message 1 is posted once by the initJumpBar timer; the count of new messages is
            // formatted into the string resource and shown as a popup under the title bar.
            if (msg.what == 1) {
                String msgFormat = theActivity.getResources().getString(R.string.chat_new_msg_click);
                String msgStr = String.format(msgFormat, Integer.toString(theActivity.jumpNewMsgCount));
                NotifyChatNewMsgPopup.makeText(theActivity, msgStr, theActivity.titleLayout).show();
            }
        }
    }

    /**
     * Created in initView, which onCreate runs before initJumpBar starts the timer that posts to
     * it.
     */
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 when the extra is absent, and that value then flows into every query below.
        chatGroupId = intent.getLongExtra("group_id", -1);

        // A group unknown locally is requested from the server by its id alone, while the screen
        // still opens with whatever local data exists.
        if (!ChatGroupDao.isExistedOfChatGroup(chatGroupId)) {
            LorsatoApp.getInstance().getRoot().getC2SCtrl().chatSyncGroupList(new Long[]{chatGroupId});
        }
        // Read here, before initData marks the group's messages read and sets its new-message
        // number to 0; initJumpBar and jumpLocalChatHistoryItem use this value.
        jumpNewMsgCount = ChatDao.getNewMsgNumByGroupId(chatGroupId);
        // Publishes the open group's id in a static field of ChatGlobal.
        ChatGlobal.currentOperatorId = chatGroupId;
        // Must be set before initView, whose owner check reads it, and before generateName.
        selfAccountId = LorsatoApp.getInstance(this).getRoot().getMe().accountId;

        // The no-title feature has to be requested before setContentView, as the platform rejects
        // it afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_msg_view);

        // Order matters: initView binds the views and the owner flag, initData needs mListView and
        // resizeLayout, and generateName must run before the share or forward below so myName is
        // set on those messages.
        initView();
        initData();
        setListener();
        initReceiver();
        generateName();
        initJumpBar();

        // A share or forward passed in the intent is sent straight away on opening; any other
        // value sends nothing.
        int sendSharedType = getIntent().getIntExtra("send_shared_type", -1);

        if (sendSharedType == ChatGlobal.SEND_SHARED_VALUE) {
            // 分享
            ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
            sendShared(shareModel);
        } else if (sendSharedType == ChatGlobal.SEND_FORWOAD_VALUE) {
            // forward
            String mode = getIntent().getStringExtra("mode");
            // The mode extra picks which model class the forward_model extra holds; an unknown
            // mode forwards nothing.
            if ("mode_for_group_chat".equals(mode)) {
                ChatMsgModel chatMsgModel = (ChatMsgModel) getIntent().getSerializableExtra("forward_model");
                sendForward(chatMsgModel);
            } else if ("mode_for_private_chat".equals(mode)) {
                ChatPrivateMsgModel privateMsgModel = (ChatPrivateMsgModel) getIntent().getSerializableExtra("forward_model");
                sendForward(privateMsgModel);
            }
        }
    }

    @Override
    protected void onPause() {
        // The tracked path is cleared before the player is told to stop, so a download that
        // finishes while paused will not start playback.
        hideKeyBoard();
        currentPlayFilePath = null;
        ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Same stop as in onPause, repeated for the case where the activity is stopped.
        currentPlayFilePath = null;
        ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops audio before the base class tears down.
        releaseSource();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the bottom panel open, the first back press only closes it and the keyboard; a
        // press with it closed leaves the chat.
        if (linearLayoutPopUp.getVisibility() == View.GONE) {
            goBack();
        } else {
            hideSoftKeyBoardAndToolBar();
        }
    }

    @Override
    public void onClick(View _view) {
        // Dispatches by view id; ids not listed fall to default and do nothing.
        switch (_view.getId()) {

            case R.id.chatMsgView_back:
                goBack();
                break;

            case R.id.goto_chatSettingsView:
                gotoChatSettingsView();
                break;

            case R.id.sound_btn:
                soundBtnHandler();
                break;

            case R.id.keyboard_btn2:
                callKeyboardForMic();
                break;

            case R.id.smile_btn:
                smileBtnHandler();
                break;

            case R.id.keyboard_btn1:
                callKeyboardForSmile();
                break;

            case R.id.add_btn:
                addBtnHandler();
                break;

            case R.id.send_btn:
                sendMsg();
                break;

            case R.id.iv_atMore:
                gotoAtMemberList();
                break;

            case R.id.iv_media:
                mediaBtnHandler();
                break;

            case R.id.iv_luckymoney:
                luckyMoneyHandler();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Needs chatGroupId and selfAccountId, both set in onCreate before this runs; the member
        // DAO returning 1 marks the owner.
        isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(chatGroupId, selfAccountId) == 1;

        titleLayout = (LinearLayout) findViewById(R.id.chatMsgViewTitle_layout);
        titleTxtView = (TextView) findViewById(R.id.chatMsgViewTitle_txt);
        updateGroupTitle();
        backBtn = (ImageView) findViewById(R.id.chatMsgView_back);
        chatSettingsBtn = (ImageView) findViewById(R.id.goto_chatSettingsView);
        tvRedDot = (TextView) findViewById(R.id.tv_product_dot);
        smileBtn = (Button) findViewById(R.id.smile_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        linearLayoutPopUp = (LinearLayout) findViewById(R.id.chatMsgToolBar_bottom);
        volumBar = (LinearLayout) findViewById(R.id.mic_volume);

        // The emoji fragment is declared in the layout, so it exists once setContentView has run;
        // the cast requires it to be an EmojiconsFragment.
        Fragment emojFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
        emojisView = ((EmojiconsFragment) (emojFragment)).getEmojisView();

        keyboardSmileBtn = (Button) findViewById(R.id.keyboard_btn1);
        keyboardMicBtn = (Button) findViewById(R.id.keyboard_btn2);
        soundBtn = (Button) findViewById(R.id.sound_btn);
        addBtn = (Button) findViewById(R.id.add_btn);
        micDeleteImg = (ImageView) findViewById(R.id.volum_img);
        micTxtView = (TextView) findViewById(R.id.mic_txt);
        tvArea = (TextView) findViewById(R.id.tv_atArea);
        // Lets a long list of @ names scroll inside the strip.
        tvArea.setMovementMethod(ScrollingMovementMethod.getInstance());
        ivSelectAtAccounts = (ImageView) findViewById(R.id.iv_atMore);
        statusAreall = (LinearLayout) findViewById(R.id.statusArea);
        micValueView = (MicSoundLineView) findViewById(R.id.mic_value_view);
        funcBtnsLayout = (LinearLayout) findViewById(R.id.func_ll);
        luckyMoneyTv = (TextView) findViewById(R.id.iv_luckymoney);
        photoIv = (TextView) findViewById(R.id.iv_media);
        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout_msgContent);
        mListView = (PullToRefreshListView) findViewById(R.id.chatMsg_listView);
        mEditTxtContent = (EditText) findViewById(R.id.send_msg_txt);
        recordSoundBtn = (Button) findViewById(R.id.recordSound_btn);
        // Runs after isOwner is set above, because setRelatedDot reads it.
        setRelatedDot();
        myHandler = new MyHandler(this);
        luckyMoneyTv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the red dot when the owner has pending product or meeting links; for example 0
     * products and 2 meetings sum to 2 and show it. For non-owners the dot keeps its layout
     * visibility. The related-item broadcasts call this again.
     */
    private void setRelatedDot() {
        // 工作组，相关联的商品或会议有未处理的，显示小红点，否则隐藏
        if (isOwner) {
            int productUnHandleCount = ProductGroupDao.queryUnHandleCountByGroupId(chatGroupId);
            int meetingUnHandleCount = MeetingGroupDao.queryUnHandleCountByGroupId(chatGroupId);
            if (productUnHandleCount + meetingUnHandleCount > 0) {
                tvRedDot.setVisibility(View.VISIBLE);
            } else {
                tvRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds and stores the placeholder audio row before recording starts. Its time is the record
     * time, and the recorder's later broadcasts find this row by comparing getTime with their
     * recordTime extra, so the two values must stay equal.
     */
    private void generateAudioModel(long _recordTime, String _filePath) {
        ChatMsgModel msgEntity = new ChatMsgModel();
        msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_AUDIO);
        msgEntity.setAccountId(selfAccountId);
        msgEntity.setGroupId(chatGroupId);
        msgEntity.setName(myName);
        msgEntity.setMsgType(17);
        msgEntity.setTime(_recordTime);
        msgEntity.setLoadedComplete(1);
        msgEntity.setFilePath(_filePath);
        msgEntity.setSuccess(2);
        msgEntity.setIsRead(0);
        msgEntity.setSuccess(1);

        // Kept so the chat_audio_duration handler can queue the finished recording under this
        // row's local id.
        audioLocalChatMsgId = insertMsgTolocal(msgEntity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a cancelled picker leaves state as it was.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case ChatGlobal.RESQUEST_CODE_PICS:
                    if (data != null) {
                        // Each selected Uri becomes its own message, stored and queued in
                        // selection order.
                        ArrayList<Uri> uriList = (ArrayList<Uri>) data.getSerializableExtra("images");
                        for (Uri uri : uriList) {

                            // Only the two exact suffixes .gif and .GIF take the GIF path; a
                            // mixed-case suffix goes through the image branch.
                            if (uri.toString().endsWith(".gif") || uri.toString().endsWith(".GIF")) {
                                ChatMsgModel msgEntity = new ChatMsgModel();
                                msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_GIF);
                                msgEntity.setAccountId(selfAccountId);
                                msgEntity.setGroupId(chatGroupId);
                                msgEntity.setName(myName);
                                msgEntity.setMsgType(34);
                                msgEntity.setTime(Common.getTimeMilliSeconds());
                                msgEntity.setFilePath(uri.getPath());
                                msgEntity.setLoadedComplete(1);
                                msgEntity.setSuccess(2);
                                msgEntity.setIsRead(0);
                                changeEntityImgSize(msgEntity);
                                long localChatMsgId = insertMsgTolocal(msgEntity);

                                // Queued with the local id so the send-success and timeout
                                // broadcasts can find this list entry again.
                                WaitingMsgModel msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_GIF, localChatMsgId, chatGroupId, uri.getPath());
                                ChatMsgQueueManager.getInstance().addMsg(msgModel);

                            } else {
                                // getImgSizeByUri returns height at index 0 and width at index 1,
                                // as the setters below read them.
                                int[] params = ChatService.getImgSizeByUri(uri);

                                ChatMsgModel msgEntity = new ChatMsgModel();
                                msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_IMG);
                                msgEntity.setAccountId(selfAccountId);
                                msgEntity.setGroupId(chatGroupId);
                                msgEntity.setName(myName);
                                msgEntity.setMsgType(16);
                                msgEntity.setTime(Common.getTimeMilliSeconds());
                                msgEntity.setFilePath(uri.getPath());
                                msgEntity.setPicHeight(params[0]);
                                msgEntity.setPicWidth(params[1]);
                                msgEntity.setLoadedComplete(1);
                                msgEntity.setSuccess(2);
                                msgEntity.setIsRead(0);

                                changeEntityImgSize(msgEntity);
                                long localChatMsgId = insertMsgTolocal(msgEntity);

                                WaitingMsgModel msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_IMG, localChatMsgId, chatGroupId, uri.getPath());
                                ChatMsgQueueManager.getInstance().addMsg(msgModel);
                            }

                        }
                    }
                    break;

                // Returning OK from settings closes the chat as well, through goBack.
                case REQUEST_CODE_CHAT_SETTINGS:
                    goBack();
                    break;

                case REQUEST_CODE_SELECT_AT_MEMBER:
                    if (data != null) {
                        // The picker returns the whole selection, which replaces the list; an
                        // empty selection hides the @ strip and clears its text.
                        atAccountIdList = data.getStringArrayListExtra("at_account_id_list");
                        if (atAccountIdList.size() > 0) {
                            statusAreall.setVisibility(View.VISIBLE);
                            tvArea.setText(ChatGroupMemberDao.getAtMemberNames(chatGroupId, atAccountIdList));
                        } else {
                            statusAreall.setVisibility(View.GONE);
                            tvArea.setText("");
                        }
                    }
                    break;

                case REQUEST_CODE_SELECT_AT_MEMBER_FOR_SYMBOL:
                    if (data != null) {
                        atAccountIdList = data.getStringArrayListExtra("at_account_id_list");
                        if (atAccountIdList.size() > 0) {
                            statusAreall.setVisibility(View.VISIBLE);
                            tvArea.setText(ChatGroupMemberDao.getAtMemberNames(chatGroupId, atAccountIdList));
                            // Puts back the text from before the "@" was typed, so the lone "@"
                            // that opened the picker disappears; for example "hi" then "@" opens
                            // the picker, and a selection returns the editor to "hi". An empty
                            // selection leaves the "@" in place.
                            mEditTxtContent.setText(atTxtOfBeforeChanged);
                        } else {
                            statusAreall.setVisibility(View.GONE);
                            tvArea.setText("");
                        }
                    }
                    break;
            }

        }
    }

    @Override
    protected void onResume() {

        // Portrait is forced before super.onResume runs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Prunes old rows, syncs the group once if needed, marks unfinished sends failed, marks
     * everything read, builds the adapter, restores the draft and loads the first page. initView
     * must have run first, as this uses mListView and resizeLayout.
     */
    private void initData() {

        // 删除半年前的6个月之前的数据，记录就超过10000条也删
        ChatDao.deleteChats6MouthAgoOr10000Items(chatGroupId);

        // 同步消息
        if (ChatGlobal.chatSyncMapForGroup.get(chatGroupId) == null || ChatGlobal.chatSyncMapForGroup.get(chatGroupId) == ChatGlobal.NEED_SYNC_CHAT_MSG) {
            // 不注销要去服务器同步最新的消息
            long server_chat_msgId = ChatDao.getTheLastRecMsgServerId(chatGroupId);

            // The request for messages after the newest received server id is sent only when the
            // app root exists, yet the map entry below is set to not-needed either way, so later
            // opens skip the sync.
            if (LorsatoApp.getInstance(this).getRoot() != null) {
                ChatService.sendChatGroupSyncMsgList(C2S_ChatSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, chatGroupId, server_chat_msgId);
            }

            ChatGlobal.chatSyncMapForGroup.put(chatGroupId, ChatGlobal.NOT_NEED_SYNC_CHAT_MSG);
        }

        // 改变上次发状态为失败
        String[] exceptLocalIds = ChatMsgQueueManager.getInstance().getLocalMsgIds();
        // Rows still waiting in ChatMsgQueueManager keep their sending state; other rows left
        // sending from earlier are set to failed.
        ChatDao.updateSendingStatusToFail(chatGroupId, exceptLocalIds);
        // The group's messages are marked read and its new-message number reset, after
        // jumpNewMsgCount was taken in onCreate.
        ChatDao.updateReadStatusToReadByGroupId(chatGroupId);
        ChatGroupDao.updateChatGroupNewMsgNum(chatGroupId, 0);

        // The adapter gets the same list object, so later additions to mDataArrays appear after
        // notifyDataSetChanged.
        mAdapter = new ChatGroupMsgViewAdapter(ChatGroupViewActivity.this, mDataArrays);
        mListView.setAdapter(mAdapter);
        resizeLayout.setLinearLayout(linearLayoutPopUp);

        // 读草稿内容
        String draft = ChatGroupDao.getDraftByGroupId(chatGroupId);
        // 加上非空判断
        if (!Validator.isEmpty(draft)) {
            // A trailing space is appended to the restored draft, and the send button shows
            // because the editor is no longer empty.
            mEditTxtContent.setText(draft + " ");
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }

        // Loads the first page of history, then scrolls to the newest row.
        loadLocalChatHistoryItem();
        autoScrollLastItem();
    }

    @Override
    public void onEmojiconClicked(Emojicon _emojicon) {
        EmojiconsFragment.input(mEditTxtContent, _emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditTxtContent);
    }

    /**
     * true shows the normal slide-up hint and false the release-to-cancel hint; the touch handler
     * passes the current micSendStatus.
     */
    private void changeMicSendStatus(boolean _flag) {
        if (_flag) {
            micDeleteImg.setImageResource(R.drawable.mic);
            micTxtView.setText(this.getString(R.string.chat_slide_up_cancel_send));
        } else {
            micDeleteImg.setImageResource(R.drawable.mic_delete);
            micTxtView.setText(this.getString(R.string.chat_release_cancel_send));
        }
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
        ivSelectAtAccounts.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        luckyMoneyTv.setOnClickListener(this);
        photoIv.setOnClickListener(this);

        // Keyboard state changes are received, but no state has any handling.
        resizeLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                }
            }
        });

        // On any layout resize, such as the keyboard opening, the list switches to always-scroll
        // so the newest row stays in view.
        resizeLayout.setChangeLayoutHandler(new ResizeLayout.ChangeLayoutHandler() {

            @Override
            public void changeLayoutHandlerFun() {
                if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }
        });

        // The pull header's last-updated label is read from shared preferences under a fixed key.
        mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(ChatGroupViewActivity.this, "update_time_group_view"));
        mListView.setOnScrollListener(onListScrollListener);
        mListView.setOnRefreshListener(onListRefreshListener);
        registerForContextMenu(mListView);

        // Touching the editor closes the bottom panel, opens the keyboard and resets the emoji and
        // voice toggles; returning false lets the editor still handle the touch itself.
        mEditTxtContent.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyBoard();
                    linearLayoutPopUp.setVisibility(View.GONE);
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

                // Captured only while the @ strip is hidden, which is also the only state in which
                // afterTextChanged opens the picker.
                if ((statusAreall != null) && (statusAreall.getVisibility() == View.GONE)) {
                    atTxtOfBeforeChanged = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Send shows for any non-empty text, whitespace included, while sendMsg later
                // rejects blank text with a toast.
                if (mEditTxtContent.getText().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    addBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    addBtn.setVisibility(View.VISIBLE);
                }

                // Opens the member picker only when the new text is exactly the old text plus "@"
                // at the end, the strip is hidden and the group id is positive; "hello" becoming
                // "hello@" opens it, while an "@" inserted mid-text or pasted with other
                // characters does not.
                if ((statusAreall != null)
                        && (statusAreall.getVisibility() == View.GONE)
                        && s.toString().equals(atTxtOfBeforeChanged + "@")
                        && (chatGroupId > 0)) {
                    gotoAtMemberListForSymbol();
                }
            }
        });

        // The placeholder row is stored before recording starts, so the list shows it at once; the
        // recorder's broadcasts later complete or remove it.
        recordSoundBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                recordSoundBtn.setText(getString(R.string.release_to_end));
                volumBar.setVisibility(View.VISIBLE);
                long recordTime = Common.getTimeMilliSeconds();
                String filePath = AppCacheDirUtil.getChatAudioDirPath() + Common.getTimeMilliSeconds();
                generateAudioModel(recordTime, filePath);
                ChatAudioRecorder.getInstance().startRecord(recordTime, filePath);
                return false;
            }
        });

        // Up, cancel and outside all stop recording and reset the button, volume bar and hint; the
        // outcome arrives later as one of the audio broadcasts handled in the receiver.
        recordSoundBtn.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        recordSoundBtn.setText(getString(R.string.press_to_speak));
                        volumBar.setVisibility(View.GONE);
                        micValueView.setLinePoint(0);
                        ChatAudioRecorder.getInstance().stopRecord();
                        changeMicSendStatus(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The y coordinate is relative to the button's top; a finger dragged more
                        // than 50 pixels above it, for example y = -80, sets the flag to false,
                        // and the duration handler then deletes the recording instead of sending
                        // it.
                        micSendStatus = event.getY() > -50; // 取消发送
                        changeMicSendStatus(micSendStatus);
                        break;
                }

                // Returning false leaves the event unconsumed, so the button's own long-click
                // detection still runs.
                return false;
            }
        });
    }

    private void goBack() {
        // With back_to_from_page set the activity just finishes; otherwise MainActivity is brought
        // to the front with CLEAR_TOP and SINGLE_TOP so an existing instance is reused rather than
        // stacked.
        if (getIntent().getExtras().getBoolean("back_to_from_page", false)) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }

        // The draft is saved after navigation is started; an empty editor stores an empty draft,
        // which initData treats as none.
        if (chatGroupId > 0) {
            // 写草稿内容
            String draft = mEditTxtContent.getText().toString();
            ChatGroupDao.updateDraft(chatGroupId, draft);
        }
    }


    /**
     * Started for a result; an OK result closes this chat in onActivityResult.
     */
    private void gotoChatSettingsView() {
        Intent intent = new Intent();
        intent.setClass(this, ChatSettingsGroupActivity.class);
        intent.putExtra("groupId", chatGroupId);
        startActivityForResult(intent, REQUEST_CODE_CHAT_SETTINGS);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void gotoAtMemberList() {
        Intent intent = new Intent();
        intent.putExtra("group_id", chatGroupId);
        // The current selection is passed so the picker can show it; the returned list replaces
        // it.
        intent.putStringArrayListExtra("at_account_id_list", atAccountIdList);
        intent.setClass(this, ChatGroupAtMemberListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_AT_MEMBER);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
    }

    /**
     * Same picker as gotoAtMemberList, but under a request code whose result also restores the
     * text typed before the "@".
     */
    private void gotoAtMemberListForSymbol() {
        Intent intent = new Intent();
        intent.putExtra("group_id", chatGroupId);
        intent.putStringArrayListExtra("at_account_id_list", atAccountIdList);
        intent.setClass(this, ChatGroupAtMemberListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_AT_MEMBER_FOR_SYMBOL);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
    }

    private void sendMsg() {
        String contString = mEditTxtContent.getText().toString();

        // Rejects empty and whitespace-only text with a toast. The checks run from the specific
        // link patterns to the catch-all URL and then plain text, so a server link reaches its own
        // parser first.
        if (contString.length() > 0 && contString.trim().length() > 0) {
            if (contString.matches(WEI_LINK_PATTERN)) {
                parseWeiLinkMsg();
            } else if (contString.matches(MEETING_PATTERN)
                    || contString.matches(MEETING_PATTERN_TWO)) {
                parseMeetingUrl();
            } else if (contString.matches(POST_PATTERN) || contString.matches(POST_PATTERN_TWO)) {
                parsePostUrl();
            } else if (contString.matches(PRODUCT_PATTERN) || contString.matches(PRODUCT_PATTERN_TWO)) {
                parseProductUrl();
            } else if (contString.matches(CHAT_GROUP_PATTERN_TWO)) {
                parseChatGroupUrl();
            } else if (contString.matches(ALL_URL_PATTERN)) {
                parseLinkMsg();
            } else {
                sendTxtMsg();
            }

        } else {
            Toast.makeText(this, R.string.chat_msg_canotbe_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a parsing placeholder holding the trimmed editor text and returns it for a parser;
     * the parse methods below read the editor again for their Uri.
     */
    private ChatMsgModel generateParsingEntity() {
        ChatMsgModel msgEntity = new ChatMsgModel();
        long time = Common.getTimeMilliSeconds();
        msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSING);
        msgEntity.setAccountId(selfAccountId);
        msgEntity.setGroupId(chatGroupId);
        msgEntity.setTime(time);
        msgEntity.setMsgType(30);
        msgEntity.setText(mEditTxtContent.getText().toString().trim());
        msgEntity.setSuccess(1);
        msgEntity.setIsRead(0);
        insertMsgTolocal(msgEntity);

        return msgEntity;
    }

    /**
     * The parser thread pool takes the placeholder; the editor is cleared without queuing anything
     * on ChatMsgQueueManager.
     */
    private void parseLinkMsg() {
        ChatMsgModel msgEntity = generateParsingEntity();
        ChatParsingURLThreadPool.getInstance().addThread(msgEntity);

        mEditTxtContent.setText("");
    }

    /**
     * Same handling as parseLinkMsg, reached from its own branch in sendMsg.
     */
    private void parseWeiLinkMsg() {
        ChatMsgModel msgEntity = generateParsingEntity();
        ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
        mEditTxtContent.setText("");
    }

    private void sendTxtMsg() {

        String contString = mEditTxtContent.getText().toString();
        String atString = null;
        if (tvArea.getText() != null) {
            atString = tvArea.getText().toString().trim();
        }

        ChatMsgModel msgEntity = new ChatMsgModel();
        long time = Common.getTimeMilliSeconds();
        msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
        msgEntity.setAccountId(selfAccountId);
        msgEntity.setGroupId(chatGroupId);
        msgEntity.setTime(time);
        msgEntity.setName(myName);
        msgEntity.setMsgType(15);
        // The trimmed @ text goes before the typed text, separated by a single space.
        if (!Validator.isEmpty(atString)) {
            contString = atString + " " + contString;
        }
        msgEntity.setText(contString);
        msgEntity.setSuccess(2);
        msgEntity.setIsRead(0);

        int colorLen = 0;
        if (!Validator.isEmpty(atString)) {
            colorLen = atString.length();
        }
        // For text messages the duration field carries the colour length.
        msgEntity.setDuration(colorLen);

        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < atAccountIdList.size(); i++) {
                array.put(i, atAccountIdList.get(i));
            }

            jsonObj.put("chat_txt_msg_content", contString);
            jsonObj.put("at_account_id_list", array);
            jsonObj.put("color_len", colorLen);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String jsonStr = jsonObj.toString();
        // The mention list is emptied after the JSON is built, so the next message starts with no
        // mentions; the strip is hidden below.
        atAccountIdList.clear();
        msgEntity.setFilePath(jsonStr);
        // Stored before queuing so the queue entry can carry the local id assigned here.
        long localChatMsgId = insertMsgTolocal(msgEntity);
        WaitingMsgModel msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_TXT, localChatMsgId, chatGroupId, jsonStr);
        ChatMsgQueueManager.getInstance().addMsg(msgModel);

        mEditTxtContent.setText("");
        statusAreall.setVisibility(View.GONE);
        tvArea.setText("");
    }

    private void parseMeetingUrl() {
        ChatMsgModel msgEntity = generateParsingEntity();
        Uri meetingUri = Uri.parse(mEditTxtContent.getText().toString());
        // Index 0 is the meeting id; index 1 is compared with the own account id and set to 0 when
        // equal, before the search request.
        Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);

        if (meetingIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
            meetingIds[1] = 0L;
        }
        LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0], meetingIds[1]);

        // The placeholder is registered with the pool's meeting list after the request is sent.
        ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);
        mEditTxtContent.setText("");
    }

    private void parseProductUrl() {
        ChatMsgModel msgEntity = generateParsingEntity();
        Uri productUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[] productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);

        // Same own-account check as for meetings; the middle argument to getProductById is 0.
        if (productIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
            productIds[1] = 0L;
        }
        LorsatoApp.getInstance().getRoot().getC2SCtrl().getProductById(productIds[0], 0L, productIds[1]);

        ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);
        mEditTxtContent.setText("");
    }

    private void parseChatGroupUrl() {
        ChatMsgModel msgEntity = generateParsingEntity();
        Uri groupUri = Uri.parse(mEditTxtContent.getText().toString());
        Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(groupUri);
        // Only the first parsed id is used, with null as the first argument.
        LorsatoApp.getInstance().getRoot().getC2SCtrl().searchChatGroupById(null, groupIds[0]);

        ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);

        mEditTxtContent.setText("");
    }

    private void parsePostUrl() {
        ChatMsgModel msgEntity = generateParsingEntity();
        Uri postUri = Uri.parse(mEditTxtContent.getText().toString());

        Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);
        // Requests the post detail for the first parsed id before registering the placeholder.
        LorsatoApp.getInstance().getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);

        ChatParsingURLThreadPool.getInstance().addPost(msgEntity);
        mEditTxtContent.setText("");
    }

    /**
     * Opens the bottom panel on its function buttons, hiding the keyboard and emoji grid and
     * showing the editor again if voice mode hid it.
     */
    private void addBtnHandler() {
        if (resizeLayout.getHasKeyboard()) {
            hideKeyBoard();
        }
        recordSoundBtn.setVisibility(View.GONE);
        smileBtn.setVisibility(View.GONE);
        keyboardSmileBtn.setVisibility(View.VISIBLE);
        soundBtn.setVisibility(View.VISIBLE);
        keyboardMicBtn.setVisibility(View.GONE);
        mEditTxtContent.setVisibility(View.VISIBLE);
        // The panel is made visible 100 ms later by a posted task rather than at once, and only
        // when it is currently gone.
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
        // Send or add is chosen from the editor text, the same rule afterTextChanged applies.
        if (Validator.isEmpty(mEditTxtContent.getText().toString())) {
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picture picker with a limit of 9 images; the result returns under
     * RESQUEST_CODE_PICS.
     */
    private void mediaBtnHandler() {
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        intent.putExtra("image_select_size", 9);
        intent.putExtra("post_added_image_size", 0);
        startActivityForResult(intent, ChatGlobal.RESQUEST_CODE_PICS);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
    }

    /**
     * Started without a result, so nothing in onActivityResult follows from it.
     */
    private void luckyMoneyHandler() {
        Intent intent = new Intent(this, LuckyMoneyGroupViewActivity.class);
        intent.putExtra("group_id", chatGroupId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Shows the emoji grid in place of the function buttons; unlike addBtnHandler, it posts the
     * panel visible after 100 ms whether or not it is already showing.
     */
    private void smileBtnHandler() {
        if (resizeLayout.getHasKeyboard()) {
            hideKeyBoard();
        }
        emojisView.setVisibility(View.VISIBLE);
        funcBtnsLayout.setVisibility(View.GONE);
        recordSoundBtn.setVisibility(View.GONE);
        smileBtn.setVisibility(View.GONE);
        keyboardSmileBtn.setVisibility(View.VISIBLE);
        soundBtn.setVisibility(View.VISIBLE);
        keyboardMicBtn.setVisibility(View.GONE);
        mEditTxtContent.setVisibility(View.VISIBLE);
        if (Validator.isEmpty(mEditTxtContent.getText().toString())) {
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }

        linearLayoutPopUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutPopUp.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Switches to voice mode: the editor is hidden, the bottom panel closed and any chosen @ names
     * cleared, since mentions go out only with text messages.
     */
    private void soundBtnHandler() {
        if (resizeLayout.getHasKeyboard()) {
            hideKeyBoard();
        }
        emojisView.setVisibility(View.GONE);
        recordSoundBtn.setVisibility(View.VISIBLE);
        soundBtn.setVisibility(View.GONE);
        keyboardMicBtn.setVisibility(View.VISIBLE);
        smileBtn.setVisibility(View.VISIBLE);
        keyboardSmileBtn.setVisibility(View.GONE);
        mEditTxtContent.setVisibility(View.GONE);

        atAccountIdList.clear();
        statusAreall.setVisibility(View.GONE);
        tvArea.setText("");
        linearLayoutPopUp.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        addBtn.setVisibility(View.VISIBLE);
    }

    // 从表情面板切回键盘输入
    private void callKeyboardForSmile() {
        // Returns from the emoji panel to typing: the panel closes and the keyboard opens on the
        // editor.
        keyboardSmileBtn.setVisibility(View.GONE);
        smileBtn.setVisibility(View.VISIBLE);
        linearLayoutPopUp.setVisibility(View.GONE);
        keyboardMicBtn.setVisibility(View.GONE);
        soundBtn.setVisibility(View.VISIBLE);
        mEditTxtContent.setVisibility(View.VISIBLE);
        showKeyBoard();
        if (Validator.isEmpty(mEditTxtContent.getText().toString())) {
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns from voice mode to typing: the editor is made visible before the keyboard is
     * requested, and the record button is hidden.
     */
    private void callKeyboardForMic() {
        mEditTxtContent.setVisibility(View.VISIBLE);
        showKeyBoard();
        keyboardSmileBtn.setVisibility(View.GONE);
        smileBtn.setVisibility(View.VISIBLE);
        linearLayoutPopUp.setVisibility(View.GONE);
        keyboardMicBtn.setVisibility(View.GONE);
        soundBtn.setVisibility(View.VISIBLE);
        recordSoundBtn.setVisibility(View.GONE);
        if (Validator.isEmpty(mEditTxtContent.getText().toString())) {
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Also called by the list scroll listener when a drag begins.
     */
    public void hideSoftKeyBoardAndToolBar() {
        linearLayoutPopUp.setVisibility(View.GONE);
        hideKeyBoard();
    }

    private void showKeyBoard() {
        // Focus comes first so the input method attaches to the editor.
        mEditTxtContent.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(mEditTxtContent, 0);
    }

    private void hideKeyBoard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stamps the message, appends it to the list, writes it through the ChatDao insert for its
     * content type and returns the new local id, or -1 for types with no case below.
     */
    private long insertMsgTolocal(ChatMsgModel _msgEntity) {

        // Must run before the insert below, or the last stored time would be this message's own.
        long time = ChatDao.queryChatAtLast(chatGroupId);
        // needShowTime is 1 when more than 60000 ms have passed since the last stored message; for
        // example 1,070,000 against 1,000,000 gives 70,000 and so 1.
        int needShowTime = (_msgEntity.getTime() - time) > 60000L ? 1 : 0;
        _msgEntity.setNeedShowTime(needShowTime);
        // The negated send time serves as the server id until action_send_msg_successed writes the
        // real one.
        _msgEntity.setServerChatMsgId(-_msgEntity.getTime());
        _msgEntity.setNeedServerDataFlag(1);
        // Added and scrolled before the database write, so the row appears at once; its local id
        // is set on the same object afterwards.
        mDataArrays.add(_msgEntity);
        autoScrollLastItem();

        long localChatMsgId = -1;
        int type = _msgEntity.getMsgContentType();
        // Every case bumps localMsgItemOffset after its insert; a content type with no case is
        // shown but neither stored nor counted.
        switch (type) {
            // 普通txt消息
            case ChatGlobal.CHAT_TYPE_TXT:
                localChatMsgId = ChatDao.insertTxtMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            // 图片资源消息
            case ChatGlobal.CHAT_TYPE_IMG:
                localChatMsgId = ChatDao.insertImgMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            // 音频类型
            case ChatGlobal.CHAT_TYPE_AUDIO:
                localChatMsgId = ChatDao.insertAudioMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            // 分享的消息
            case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
            case ChatGlobal.CHAT_TYPE_SHARED_POST:
            case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
            case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                localChatMsgId = ChatDao.insertSharedMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                localChatMsgId = ChatDao.insertLinkParseMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            // 新发的红包消息插入数据库
            case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
                localChatMsgId = ChatDao.insertLuckyMoney(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            case ChatGlobal.CHAT_TYPE_GIF:
                localChatMsgId = ChatDao.insertGifMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;

            case ChatGlobal.CHAT_TYPE_PARSING:
                localChatMsgId = ChatDao.insertParsingMsg(_msgEntity);
                _msgEntity.setLocalChatMsgId(localChatMsgId);
                localMsgItemOffset++;
                break;
        }

        return localChatMsgId;
    }

    /**
     * Refreshes the adapter, then selects the last row only if the list was already at the bottom.
     */
    private void autoScrollLastItem() {
        updateAdapter();
        if (isBottomItem) {
            mListView.setSelection(mDataArrays.size() - 1);
        }
    }


    /**
     * Used on pull-down with network: first asks the server for older messages if a shown row
     * still needs server data, otherwise pages from ChatDao; an empty list asks for a full sync
     * instead.
     */
    private void loadLocalAndRemoteChatHistory() {
        if (mDataArrays.size() > 0) {

            // Scans from the oldest row; the first one flagged as needing server data triggers a
            // request for messages before its server id, and the method returns with the refresh
            // still open, left for the sync broadcasts to end.
            for (ChatMsgModel msgEntity : mDataArrays) {
                if (msgEntity.getNeedServerDataFlag() == 1) {
                    ChatService.sendChatGroupSyncMsgList(C2S_ChatSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST, chatGroupId, msgEntity.getServerChatMsgId());
                    return;
                }
            }

            // Pages from the current offset; each row goes to index 0, so the last row returned
            // ends up on top.
            ArrayList<ChatMsgModel> result = ChatDao.queryChats(chatGroupId, localMsgItemOffset);

            if (result != null && result.size() > 0) {
                boolean existsNeedDataFlag = false;
                for (Iterator<ChatMsgModel> entityIterator = result.iterator(); entityIterator.hasNext(); ) {
                    ChatMsgModel msgEntity = entityIterator.next();

                    if (msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_IMG) {
                        changeEntityImgSize(msgEntity);
                    }
                    mDataArrays.add(0, msgEntity);
                    localMsgItemOffset++;
                    // A paged row that itself needs server data ends the loop after it is added
                    // and requests older messages from its server id; the rest of the page is not
                    // added.
                    if (msgEntity.getNeedServerDataFlag() == 1) {
                        ChatService.sendChatGroupSyncMsgList(C2S_ChatSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST, chatGroupId, msgEntity.getServerChatMsgId());
                        existsNeedDataFlag = true;
                        break;
                    }
                }

                // Selecting result.size() + 1 keeps the view near the row that was on top before
                // the page was added.
                mListView.setSelection(result.size() + 1);
                updateAdapter();
                // The refresh spinner stays open while a server request is pending.
                if (!existsNeedDataFlag) {
                    mListView.onRefreshComplete();
                }

            } else {
                if (mDataArrays.size() > 0) {
                    ChatMsgModel msgEntity = mDataArrays.get(0);
                    // When nothing more is stored and the top row is a notification, lucky-money
                    // notice, parsing placeholder or new-message marker, a sync from server id -1
                    // is requested instead of ending the refresh.
                    if (msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_NOTIFICATION
                            || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY
                            || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_PARSING
                            || msgEntity.getMsgContentType() == ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG) {
                        ChatService.sendChatGroupSyncMsgList(C2S_ChatSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, chatGroupId, -1L);
                        return;
                    }
                }

                mListView.onRefreshComplete();
            }

        } else {
            // An empty list requests messages after server id -1 rather than paging locally.
            ChatService.sendChatGroupSyncMsgList(C2S_ChatSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, chatGroupId, -1L);
        }
    }

    /**
     * Loads one page of stored history at the current offset and prepends it. Parsing placeholders
     * in the page are sent to the parser again with the same routing as sendMsg, so ones left
     * unresolved earlier get another attempt.
     */
    private void loadLocalChatHistoryItem() {
        ArrayList<ChatMsgModel> result = ChatDao.queryChats(chatGroupId, localMsgItemOffset);
        if (result != null && result.size() > 0) {

            for (Iterator<ChatMsgModel> entityIterator = result.iterator(); entityIterator.hasNext(); ) {
                ChatMsgModel msgEntity = entityIterator.next();

                switch (msgEntity.getMsgContentType()) {
                    case ChatGlobal.CHAT_TYPE_IMG:
                        changeEntityImgSize(msgEntity);
                        break;
                    case ChatGlobal.CHAT_TYPE_PARSING:
                        if (msgEntity.getText().matches(WEI_LINK_PATTERN)) {
                            ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                        } else if (msgEntity.getText().matches(MEETING_PATTERN)
                                || msgEntity.getText().matches(MEETING_PATTERN_TWO)) {
                            Uri meetingUri = Uri.parse(msgEntity.getText());
                            Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);

                            // As in parseMeetingUrl, a second id equal to the own account id is
                            // replaced with 0 before searching.
                            if (meetingIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                meetingIds[1] = 0L;
                            }

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0], meetingIds[1]);
                            ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);

                        } else if (msgEntity.getText().matches(POST_PATTERN) || msgEntity.getText().matches(POST_PATTERN_TWO)) {
                            Uri postUri = Uri.parse(msgEntity.getText());
                            Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);
                            ChatParsingURLThreadPool.getInstance().addPost(msgEntity);

                        } else if (msgEntity.getText().matches(PRODUCT_PATTERN) || msgEntity.getText().matches(PRODUCT_PATTERN_TWO)) {
                            Uri productUri = Uri.parse(msgEntity.getText());
                            Long[] productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);

                            if (productIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                productIds[1] = 0L;
                            }

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().getProductById(productIds[0], 0L, productIds[1]);
                            ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);

                        } else if (msgEntity.getText().matches(CHAT_GROUP_PATTERN_TWO)) {
                            Uri groupUri = Uri.parse(msgEntity.getText());
                            Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(groupUri);
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchChatGroupById(null, groupIds[0]);
                            ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);

                        } else {

                            // A parsing row matching none of the patterns is still prepended but
                            // goes to no parser.
                            if (msgEntity.getText().matches(ALL_URL_PATTERN)) {
                                ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                            }
                        }

                        break;
                    default:
                        break;
                }
                mDataArrays.add(0, msgEntity);
            }

            // The offset grows by the whole page after the loop.
            localMsgItemOffset += result.size();
            mListView.setSelection(result.size() + 1);
            updateAdapter();
        }
        // The refresh is ended even when the page is empty.
        mListView.onRefreshComplete();
    }

    /**
     * Public entry that loads history deep enough to reach the first unread message and scrolls to
     * it. The query uses jumpNewMsgCount as taken in onCreate, and rows get the same parser
     * routing as in loadLocalChatHistoryItem.
     */
    public void jumpLocalChatHistoryItem() {
        ArrayList<ChatMsgModel> result = ChatDao.queryJumpChats(chatGroupId, localMsgItemOffset, jumpNewMsgCount);
        if (result != null && result.size() > 0) {
            // Normal transcript mode stops the list from jumping to the bottom while rows are
            // added above.
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            for (Iterator<ChatMsgModel> entityIterator = result.iterator(); entityIterator.hasNext(); ) {
                ChatMsgModel msgEntity = entityIterator.next();

                switch (msgEntity.getMsgContentType()) {
                    case ChatGlobal.CHAT_TYPE_IMG:
                        changeEntityImgSize(msgEntity);
                        break;
                    case ChatGlobal.CHAT_TYPE_PARSING:
                        if (msgEntity.getText().matches(WEI_LINK_PATTERN)) {
                            ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                        } else if (msgEntity.getText().matches(MEETING_PATTERN)
                                || msgEntity.getText().matches(MEETING_PATTERN_TWO)) {
                            Uri meetingUri = Uri.parse(msgEntity.getText());
                            Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);

                            if (meetingIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                meetingIds[1] = 0L;
                            }

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingIds[0], meetingIds[1]);
                            ChatParsingURLThreadPool.getInstance().addMeeting(msgEntity);

                        } else if (msgEntity.getText().matches(POST_PATTERN) || msgEntity.getText().matches(POST_PATTERN_TWO)) {
                            Uri postUri = Uri.parse(msgEntity.getText());
                            Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postIds[0]);
                            ChatParsingURLThreadPool.getInstance().addPost(msgEntity);

                        } else if (msgEntity.getText().matches(PRODUCT_PATTERN) || msgEntity.getText().matches(PRODUCT_PATTERN_TWO)) {
                            Uri productUri = Uri.parse(msgEntity.getText());
                            Long[] productIds = ParseShareUrlUtil.parseProductShareUrl(productUri);

                            if (productIds[1] == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                productIds[1] = 0L;
                            }

                            LorsatoApp.getInstance().getRoot().getC2SCtrl().getProductById(productIds[0], 0L, productIds[1]);
                            ChatParsingURLThreadPool.getInstance().addProduct(msgEntity);

                        } else if (msgEntity.getText().matches(CHAT_GROUP_PATTERN_TWO)) {
                            Uri groupUri = Uri.parse(msgEntity.getText());
                            Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(groupUri);
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().searchChatGroupById(null, groupIds[0]);
                            ChatParsingURLThreadPool.getInstance().addChatGroup(msgEntity);

                        } else {

                            if (msgEntity.getText().matches(ALL_URL_PATTERN)) {
                                ChatParsingURLThreadPool.getInstance().addThread(msgEntity);
                            }
                        }

                        break;
                    default:
                        break;
                }
                mDataArrays.add(0, msgEntity);
            }

            // A marker row of the following-new-message type goes on top of the loaded rows; it is
            // not stored and not counted in localMsgItemOffset.
            ChatMsgModel msgEntity = new ChatMsgModel();
            msgEntity.setMsgType(32);
            msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG);
            mDataArrays.add(0, msgEntity);

            localMsgItemOffset += result.size();
            updateAdapter();
            // Selection is posted so it applies after the list lays out the new rows.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(0);
                }
            });
        }
    }

    /**
     * Registers one receiver for the chat, group, audio, download and lucky-money actions that
     * ChatMsgReceiver handles.
     */
    private void initReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        chatMsgReceiver = new ChatMsgReceiver();
        intentFilter.addAction("action_chat_rcv_chatmsg");
        intentFilter.addAction("action_send_msg_successed");
        intentFilter.addAction("action_expeled_group");
        intentFilter.addAction("action_expeled_group_delete_msg");
        intentFilter.addAction("action_change_title_successed");
        intentFilter.addAction("action_action_change_title");
        intentFilter.addAction("action_member_join_group");
        intentFilter.addAction("action_leaveed_group");
        intentFilter.addAction("action_send_msg_timeout");
        intentFilter.addAction("action_send_msg_not_timeout");
        intentFilter.addAction("action_action_retract_msg");
        intentFilter.addAction("action_retract_msg_successed");
        intentFilter.addAction("action_chat_rcv_chatmsg_list");
        intentFilter.addAction("action_invite_self_join_group");
        intentFilter.addAction("action_change_block_successed");
        intentFilter.addAction("action_type_change_block_success");
        intentFilter.addAction("action_sync_timeout");
        intentFilter.addAction("action_sync_not_timeout");
        intentFilter.addAction("action_type_share_group_join");

        intentFilter.addAction("action_new_product_related_apply");
        intentFilter.addAction("action_accept_related_product_success");
        intentFilter.addAction("action_related_product_not_exisit");
        intentFilter.addAction("delete_product_related_group");

        intentFilter.addAction("action_new_meeting_related_apply");
        intentFilter.addAction("action_accept_related_meeting_success");
        intentFilter.addAction("action_related_meeting_not_exisit");
        intentFilter.addAction("meeting_delete_related_group");

        intentFilter.addAction("action_change_leader");
        intentFilter.addAction("action_set_leader_success");
        intentFilter.addAction("action_set_leader_failed");
        intentFilter.addAction("action_change_block_del_msg_successed");

        intentFilter.addAction("chat_group_change_closed");
        intentFilter.addAction("chat_group_update_link");
        intentFilter.addAction("com_lorsato_activity_contact_action_change_account_id");
        intentFilter.addAction("chat_group_update_txt");

        intentFilter.addAction("action_update_group");
        intentFilter.addAction("chat_audio_duration");
        intentFilter.addAction("chat_audio_get_mic_failed");
        intentFilter.addAction("chat_audio_playing_status");
        intentFilter.addAction("chat_audio_mic_volume_value");
        intentFilter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
        intentFilter.addAction("chat_audio_mic_min_duration");

        intentFilter.addAction("download_audio_success_for_group_chat");
        intentFilter.addAction("download_audio_failed_for_group_chat");

        intentFilter.addAction("lucky_money_all_taken_for_group");
        intentFilter.addAction("lucky_money_already_taken_for_group");
        intentFilter.addAction("lucky_money_experied_for_group");
        intentFilter.addAction("lucky_money_send_suc_forgroup");
        intentFilter.addAction("lucky_money_take_suc_for_group");
        intentFilter.addAction("lucky_money_take_yours_for_group");
        intentFilter.addAction("download_gif_success_for_group_chat");
        // On API 33 and up the receiver is registered as not exported; below that, senders must
        // hold the permission named in CommonGlobal. Both forms deliver on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatMsgReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Inner, not static, so it reads and changes the activity's list, offset and views directly.
     * Most branches first compare an id extra with chatGroupId and ignore broadcasts for other
     * groups.
     */
    @SuppressWarnings("unchecked")
    class ChatMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("action_chat_rcv_chatmsg")) {// 接收到消息

                ChatMsgModel msgEntity = (ChatMsgModel) intent.getSerializableExtra("msgEntity");

                // Messages of other groups are dropped; for this group the stored rows are marked
                // read, as the chat is open.
                if ((msgEntity.getGroupId() == chatGroupId)) {

                    ChatDao.updateReadStatusToReadByGroupId(msgEntity.getGroupId());

                    msgEntity.setIsRead(0);
                    // Each handled content type is appended and counted, with images rescaled
                    // first; types without a case are not shown.
                    switch (msgEntity.getMsgContentType()) {
                        // 普通txt消息
                        case ChatGlobal.CHAT_TYPE_TXT:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        // 图片资源消息
                        case ChatGlobal.CHAT_TYPE_IMG:
                            changeEntityImgSize(msgEntity);
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();

                            localMsgItemOffset++;
                            break;

                        // 音频消息
                        case ChatGlobal.CHAT_TYPE_AUDIO:
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            localMsgItemOffset++;
                            break;

                        case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        case ChatGlobal.CHAT_TYPE_SHARED_POST:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        // 收到别人的红包
                        case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
                            localMsgItemOffset++;
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            break;

                        case ChatGlobal.CHAT_TYPE_GIF:
                            mDataArrays.add(msgEntity);
                            autoScrollLastItem();
                            localMsgItemOffset++;
                            break;
                    }
                }

            } else if (action.equals("action_send_msg_successed")) { // 发送消息成功

                // Both extras default to -1 when absent.
                long localChatMsgId = intent.getLongExtra("localChatMsgId", -1L);
                long serverChatMsgId = intent.getLongExtra("serverChatMsgId", -1L);

                // Searched from the end because recent sends sit near the bottom; the real server
                // id replaces the negated-time placeholder, and the status changes only when it is
                // not already 1, so a repeated broadcast does not call the adapter again.
                ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                while (listIterator.hasPrevious()) {
                    ChatMsgModel entity = listIterator.previous();
                    if (localChatMsgId == entity.getLocalChatMsgId()) {
                        entity.setServerChatMsgId(serverChatMsgId);
                        if (entity.getSuccess() != 1) {
                            entity.setSuccess(1);
                            mAdapter.changeSendStatusFromSendingToSucess(localChatMsgId);
                        }
                        break;
                    }
                }

            } else if (action.equals("action_change_title_successed")) {// 改变名字成功

                // After a successful rename the title is reread from storage; a rename by someone
                // else, in the next branch, sets the title extra directly.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);
                if (serverGroupId == chatGroupId) {
                    updateGroupTitle();
                }

            } else if (action.equals("action_action_change_title")) {// 名字被改变

                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);
                if (serverGroupId == chatGroupId) {
                    titleTxtView.setText(intent.getStringExtra("title"));
                }

            } else if (action.equals("action_leaveed_group")) {// 离开了群或者被群主踢了

                long leavedGroupId = intent.getLongExtra("leavedGroupId", -1L);
                // self defaults to true, so a broadcast without the extra closes the chat.
                boolean self = intent.getBooleanExtra("self", true);

                if (leavedGroupId == chatGroupId) {

                    if (self) {

                        goBack();

                    } else {

                        // Someone else leaving adds a notification row with time 0 that is shown
                        // and counted but not written to ChatDao here, then reloads the title.
                        String notificationMsg = intent.getStringExtra("notificationMsg");
                        ChatMsgModel msgEntity = new ChatMsgModel();
                        msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                        msgEntity.setAccountId(LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId);
                        msgEntity.setGroupId(chatGroupId);
                        msgEntity.setTime(0);
                        msgEntity.setName("");
                        msgEntity.setMsgType(31);
                        msgEntity.setText(notificationMsg);
                        msgEntity.setSuccess(1);
                        msgEntity.setIsRead(0);

                        mDataArrays.add(msgEntity);
                        autoScrollLastItem();

                        localMsgItemOffset++;
                        updateGroupTitle();
                    }


                }

            } else if (action.equals("action_member_join_group")) { // 有人加入

                // A join adds a shown-only notification row and reloads the title.
                long joinGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (joinGroupId == chatGroupId) {

                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(selfAccountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;
                    updateGroupTitle();
                }

            } else if (action.equals("action_expeled_group")) {// 有成员被踢了

                // The notification is added first; if the own id is among the expelled ids the
                // chat closes, otherwise only the title is reloaded.
                long expeledGroupId = intent.getLongExtra("serverGroupId", -1L);
                long[] expeledAccountIds = intent.getLongArrayExtra("expeledAccountIds");

                if (expeledGroupId == chatGroupId) {
                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(selfAccountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;

                    boolean includeSelf = false;
                    for (long id : expeledAccountIds) {
                        if (id == selfAccountId) {
                            includeSelf = true;
                            goBack();
                            break;
                        }
                    }

                    if (!includeSelf) {
                        updateGroupTitle();
                    }
                }

            } else if (action.equals("action_send_msg_timeout")) {// 发送消息超时

                // A timed-out send is looked up by local id from the end and marked failed, with
                // the adapter told to show it.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {
                    long localMsgId = intent.getLongExtra("localChatMsgId", -1L);

                    ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                    while (listIterator.hasPrevious()) {
                        ChatMsgModel entity = listIterator.previous();
                        if (localMsgId == entity.getLocalChatMsgId()) {
                            entity.setSuccess(0);
                            mAdapter.changeSendStatusFromSendingToFail(localMsgId);
                            break;
                        }
                    }
                }

            } else if (action.equals("action_send_msg_not_timeout")) {// 发送消息没超时

                // The reverse case: the same lookup sets the row to status 1.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {

                    long localMsgId = intent.getLongExtra("localChatMsgId", -1L);

                    ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                    while (listIterator.hasPrevious()) {
                        ChatMsgModel entity = listIterator.previous();
                        if (localMsgId == entity.getLocalChatMsgId()) {
                            entity.setSuccess(1);
                            mAdapter.changeSendStatusFromSendingToSucess(localMsgId);
                            break;
                        }
                    }

                }
            } else if (action.equals("action_action_retract_msg")) {// 撤回消息

                // A retracted message is turned in place into a notification row: same position
                // and time, no change to the offset.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {

                    long serverChatMsgId = intent.getLongExtra("serverChatMsgId", -1L);

                    Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                    while (entityIterator.hasNext()) {
                        ChatMsgModel msgEntity = entityIterator.next();
                        if (serverChatMsgId == msgEntity.getServerChatMsgId()) {
                            String notificationMsg = intent.getStringExtra("notificationMsg");
                            msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                            msgEntity.setAccountId(selfAccountId);
                            msgEntity.setGroupId(chatGroupId);
                            msgEntity.setName("");
                            msgEntity.setMsgType(31);
                            msgEntity.setText(notificationMsg);
                            msgEntity.setSuccess(1);
                            msgEntity.setIsRead(0);
                            updateAdapter();

                            break;
                        }
                    }
                }

            } else if (action.equals("action_retract_msg_successed")) {// 撤回消息成功返回

                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {

                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    long time = intent.getLongExtra("time", -1L);

                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(selfAccountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(time);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    // Places the notification by its time, walking from the newest row. With times
                    // [10, 20, 30] a time of 25 goes in at index 2, between 20 and 30, and a time
                    // of 5 reaches index 0; a time at or past the last row is appended and
                    // scrolled to.
                    int dataSize = mDataArrays.size();

                    if (dataSize > 0) {

                        for (int i = dataSize - 1; i >= 0; i--) {

                            if (time >= mDataArrays.get(i).getTime()) {
                                mDataArrays.add(msgEntity);
                                autoScrollLastItem();
                                localMsgItemOffset++;
                                break;

                            } else {
                                if (i - 1 <= 0) {
                                    mDataArrays.add(0, msgEntity);
                                    localMsgItemOffset++;
                                    updateAdapter();
                                    break;

                                } else {

                                    if (time > mDataArrays.get(i - 1).getTime()) {
                                        mDataArrays.add(i, msgEntity);
                                        localMsgItemOffset++;
                                        updateAdapter();
                                        break;
                                    }
                                }
                            }
                        }

                    } else {
                        // An empty list just takes the row.
                        mDataArrays.add(msgEntity);
                        autoScrollLastItem();
                        localMsgItemOffset++;
                    }

                }

            } else if (action.equals("action_type_change_block_success")) {// 改变全体禁言成功

                // All-member mute changes add a shown-only notification row.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {

                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(selfAccountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();

                    localMsgItemOffset++;
                }
            } else if (action.equals("action_chat_rcv_chatmsg_list")) {// 接收到消息列表的同步

                // After a sync reply the next stored page is read from the current offset, so
                // messages the sync wrote to ChatDao join the list.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {
                    ArrayList<ChatMsgModel> data = ChatDao.queryChats(chatGroupId, localMsgItemOffset);
                    if (data != null && data.size() > 0) {
                        int syncType = intent.getIntExtra("syncType", -1);
                        localMsgItemOffset += data.size();
                        ChatDao.updateReadStatusToReadByGroupId(serverGroupId);

                        // For syncType 2 the row whose server id equals localServerMsgId has its
                        // need-data flag cleared, so the older-message scan in
                        // loadLocalAndRemoteChatHistory stops asking for it, and the refresh
                        // closes after 500 ms.
                        if (syncType == 2) {

                            long localServerMsgId = intent.getLongExtra("localServerMsgId", -1L);

                            ChatMsgModel oldMsgEntity;
                            for (int i = mDataArrays.size() - 1; i >= 0; i--) {

                                oldMsgEntity = mDataArrays.get(i);
                                if (localServerMsgId == oldMsgEntity.getServerChatMsgId()) {
                                    oldMsgEntity.setNeedServerDataFlag(0);
                                    break;
                                }
                            }

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.onRefreshComplete();
                                }
                            }, 500);
                        }

                        for (Iterator<ChatMsgModel> entityIterator = data.iterator(); entityIterator.hasNext(); ) {

                            ChatMsgModel msgEntity = entityIterator.next();
                            msgEntity.setIsRead(0);

                            switch (msgEntity.getMsgContentType()) {
                                case ChatGlobal.CHAT_TYPE_IMG:
                                    changeEntityImgSize(msgEntity);
                                    break;

                                case ChatGlobal.CHAT_TYPE_AUDIO:
                                    // Audio not yet downloaded is fetched: the last "_"-separated
                                    // part of the stored path is read as a number and turned into
                                    // a URI, so ".../a_123" gives Common.getAudioUri(1, 123). A
                                    // non-numeric tail throws NumberFormatException.
                                    if (msgEntity.getLoadedComplete() == 0) {

                                        String filePath = msgEntity.getFilePath();
                                        String[] filePathStr = filePath.split("_");
                                        filePath = Common.getAudioUri(1, Long.valueOf(filePathStr[filePathStr.length - 1]));
                                        new ChatAudioAsyncHttpHandler(filePath, true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            mDataArrays.add(0, msgEntity);
                        }

                        // Selection keeps the view near the previous top row, as in paging.
                        mListView.setSelection(data.size() + 1);
                        updateAdapter();
                    }
                }
            } else if (action.equals("action_invite_self_join_group")) {// 被邀请加入群组

                // The notification is shown only for this group, but opening the joined group
                // below depends only on the acting account.
                long joinGroupId = intent.getLongExtra("joinGroupId", -1L);
                long actionAccountId = intent.getLongExtra("actionAccountId", -1L);

                if (joinGroupId == chatGroupId) {

                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;
                }

                // When the own account made the invite, the joined group opens in a new
                // ChatGroupViewActivity with its title from ChatService.
                if (actionAccountId == LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId) {
                    Intent i = new Intent();
                    Bundle data = new Bundle();
                    data.putLong("group_id", joinGroupId);
                    data.putString("name", ChatService.getItemTitle(joinGroupId));
                    i.setClass(ChatGroupViewActivity.this, ChatGroupViewActivity.class);
                    i.putExtras(data);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }

            } else if (action.equals("action_change_block_successed")) {// 禁言状态改变

                // Only a block of the own account with bBlock 1 shows the dialog, built with
                // setCancel(false); its OK runs onBackPressed, which leaves the chat when the
                // bottom panel is closed and otherwise only closes the panel.
                long accountId = intent.getLongExtra("account_id", 0);

                if (LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId == accountId) {
                    int bBlock = intent.getIntExtra("bBlock", 0);
                    if (bBlock == 1) {
                        String prompt = intent.getStringExtra("notificationMsg");

                        new CommonDialog(ChatGroupViewActivity.this)
                                .setMessage(prompt).setCancel(false).setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        onBackPressed();
                                    }
                                }).show();
                    }
                }

            } else if (action.equals("action_sync_not_timeout")) {// 没超时

                // A sync that answered in time ends the pull refresh.
                long to_groupId = intent.getLongExtra("toGroupId", -1L);

                if (to_groupId == chatGroupId) {
                    mListView.onRefreshComplete();
                }

            } else if (action.equals("action_sync_timeout")) {// 超时

                long to_groupId = intent.getLongExtra("toGroupId", -1L);

                if (to_groupId == chatGroupId) {
                    // On timeout the pull header shows timeout labels before the refresh ends.
                    mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
                    mListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
                    mListView.onRefreshComplete();
                }

            } else if (action.equals("action_type_share_group_join")) {// 加入小组

                long clickedGroupId = intent.getLongExtra("clickedGroupId", -1L);
                int chatType = intent.getIntExtra("chatType", -1);

                // Opens another group chat only for chatType 2 from this group; the target id is
                // read from the serverChatMsgId extra.
                if ((clickedGroupId == chatGroupId) && (2 == chatType)) {

                    long serverGroupId = intent.getLongExtra("serverChatMsgId", -1L);
                    Intent startIntent = new Intent();
                    Bundle slideData = new Bundle();
                    startIntent.setClass(ChatGroupViewActivity.this, ChatGroupViewActivity.class);
                    slideData.putLong("group_id", serverGroupId);
                    startIntent.putExtras(slideData);
                    startActivity(startIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }

            } else if (action.equals("action_change_leader") || action.equals("action_set_leader_success")) {

                // Leader changes, by someone else or confirmed for us, add a shown-only
                // notification row.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1L);

                if (serverGroupId == chatGroupId) {
                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;
                }

            } else if ("action_expeled_group_delete_msg".equals(action)) {

                long expeledGroupId = intent.getLongExtra("serverGroupId", -1L);
                long expeledAccountId = intent.getLongExtra("expeledAccountId", -1L);

                if (expeledGroupId == chatGroupId) {
                    String notificationMsg = intent.getStringExtra("notificationMsg");
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;

                    // If the expelled account is our own the chat closes; otherwise every list row
                    // from that account is removed and the adapter refreshed only when something
                    // went. localMsgItemOffset is left as it was.
                    if (LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId == expeledAccountId) {
                        goBack();
                    } else {
                        boolean removedMsg = false;
                        Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                        while (entityIterator.hasNext()) {
                            ChatMsgModel entity = entityIterator.next();
                            if (expeledAccountId == entity.getAccountId()) {
                                removedMsg = true;
                                entityIterator.remove();
                            }
                        }
                        if (removedMsg) {
                            updateAdapter();
                        }
                        updateGroupTitle();
                    }

                }

            } else if ("action_change_block_del_msg_successed".equals(action)) {

                long groupId = intent.getLongExtra("serverGroupId", -1L);
                long blockedAccountId = intent.getLongExtra("account_id", -1L);
                long actionId = intent.getLongExtra("actionAccountId", -1L);

                if (groupId == chatGroupId) {

                    // The notification is added only when another member acted; the blocked
                    // account's rows are then removed as in an expulsion.
                    if (actionId != LorsatoApp.getInstance().getRoot().getMe().accountId) {
                        String notificationMsg = intent.getStringExtra("notificationMsg");
                        ChatMsgModel msgEntity = new ChatMsgModel();
                        msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                        msgEntity.setAccountId(selfAccountId);
                        msgEntity.setGroupId(chatGroupId);
                        msgEntity.setTime(0);
                        msgEntity.setName("");
                        msgEntity.setMsgType(31);
                        msgEntity.setText(notificationMsg);
                        msgEntity.setSuccess(1);
                        msgEntity.setIsRead(0);
                        mDataArrays.add(msgEntity);
                        autoScrollLastItem();
                        localMsgItemOffset++;
                    }

                    if (selfAccountId == blockedAccountId) {
                        goBack();
                    } else {
                        boolean removedMsg = false;
                        Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                        while (entityIterator.hasNext()) {
                            ChatMsgModel entity = entityIterator.next();
                            if (blockedAccountId == entity.getAccountId()) {
                                removedMsg = true;
                                entityIterator.remove();
                            }
                        }
                        if (removedMsg) {
                            updateAdapter();
                        }
                        updateGroupTitle();
                    }

                }

            } else if ("action_new_meeting_related_apply".equals(action)
                    || "action_accept_related_meeting_success".equals(action)
                    || "action_related_meeting_not_exisit".equals(action)
                    || "meeting_delete_related_group".equals(action)
                    || "action_new_product_related_apply".equals(action)
                    || "action_accept_related_product_success".equals(action)
                    || "action_related_product_not_exisit".equals(action)
                    || "delete_product_related_group".equals(action)) {
                // Any related-product or related-meeting event recomputes the owner's red dot.
                setRelatedDot();
            } else if ("chat_group_change_closed".equals(action)) {
                long groupId = intent.getLongExtra("serverGroupId", -1L);
                boolean bClosed = intent.getBooleanExtra("closed", false);

                // When the group is closed by the system, a dialog appears whose OK leaves the
                // chat.
                if (groupId == chatGroupId && bClosed) {

                    CommonDialog customDialog = new CommonDialog(context);
                    customDialog.setMessage(context.getString(R.string.chat_group_closed_by_sys))
                            .setPositiveButton(context.getResources().getString(R.string.ok), new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    goBack();
                                }
                            }).show();
                }

            } else if ("chat_group_update_link".equals(action) || "chat_group_update_txt".equals(action)) {

                ChatMsgModel msgEntity = (ChatMsgModel) intent.getSerializableExtra("msgEntity");

                // Only own messages in this group are replaced: the row with the same server id is
                // removed and the new version appended, so it moves to the bottom. The removal
                // goes through the list but is followed by break, so the iterator is not used
                // again.
                if ((msgEntity.getGroupId() == chatGroupId) && (msgEntity.getAccountId() == selfAccountId)) {
                    Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                    while (entityIterator.hasNext()) {
                        ChatMsgModel entity = entityIterator.next();
                        if (msgEntity.getServerChatMsgId() == entity.getServerChatMsgId()) {
                            mDataArrays.remove(entity);
                            break;
                        }
                    }

                    mDataArrays.add(msgEntity);
                    updateAdapter();
                }

            } else if ("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
                // Rows carrying the old account id get the new one; the adapter is refreshed
                // afterwards.
                long oldAccountId = intent.getLongExtra("old_account_id", 0);
                long newAccountId = intent.getLongExtra("new_account_id", 0);
                String nickName = intent.getStringExtra("new_account_nick_name");
                updateAccountIdInDataStore(newAccountId, oldAccountId, nickName);

                updateAdapter();

            } else if ("action_update_group".equals(action)) {

                long[] groupIds = intent.getLongArrayExtra("groupIds");

                // Reloads the title only for a single-group update of this group while it is not
                // closed.
                if ((groupIds != null) && (groupIds.length == 1) && groupIds[0] == chatGroupId
                        && !ChatGroupDao.getChatGroupClosed(chatGroupId)) {
                    updateGroupTitle();
                }

            } else if ("chat_audio_duration".equals(action)) {

                // Finishes a recording: the row with the same time is found from the end. A
                // positive duration is sent unless the user slid to cancel; otherwise the row is
                // removed from list and store, with a failure dialog when the duration is not
                // positive.
                long recordTime = intent.getLongExtra("recordTime", -1L);

                ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                while (listIterator.hasPrevious()) {

                    ChatMsgModel entity = listIterator.previous();

                    if (recordTime != entity.getTime()) {
                        continue;
                    }

                    int msgDuration = intent.getIntExtra("msgDuration", -1);

                    if (msgDuration > 0) {

                        if (micSendStatus) {

                            entity.setDuration(msgDuration);

                            String filePath = intent.getStringExtra("audioFilePath");

                            // The stored row gets the duration before the adapter resizes the
                            // bubble, and the queue entry uses the id kept by generateAudioModel.
                            ChatDao.updateCompleteStatus(msgDuration, recordTime);

                            entity.setLoadedComplete(1);
                            entity.setSuccess(2);

                            mAdapter.changeAudioViewSize(entity);

                            WaitingMsgModel msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_AUDIO, audioLocalChatMsgId, chatGroupId,
                                    msgDuration, filePath);
                            ChatMsgQueueManager.getInstance().addMsg(msgModel);

                        } else {
                            // Slide-to-cancel; removing through the list iterator keeps the
                            // reverse walk valid.
                            listIterator.remove();
                            updateAdapter();
                            ChatDao.deleteAudioMsg(recordTime);
                        }

                    } else {
                        listIterator.remove();
                        updateAdapter();
                        ChatDao.deleteAudioMsg(recordTime);

                        CommonDialog customDialog = new CommonDialog(ChatGroupViewActivity.this);
                        customDialog.setTitle(getString(R.string.chat_audio_record_failed_tip)).setMessage(getString(R.string.chat_audio_record_failed)).setPositiveButton(getString(R.string.ok), null).show();

                    }

                    break;
                }

                // The record button is re-enabled whether or not a matching row was found.
                recordSoundBtn.setEnabled(true);

            } else if ("chat_audio_get_mic_failed".equals(action)) {

                // Microphone failure: the placeholder row is removed from list and store and a
                // dialog is shown.
                long recordTime = intent.getLongExtra("recordTime", -1L);

                ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                while (listIterator.hasPrevious()) {

                    ChatMsgModel entity = listIterator.previous();
                    if (recordTime != entity.getTime()) {
                        continue;
                    }

                    listIterator.remove();
                    updateAdapter();
                    ChatDao.deleteAudioMsg(recordTime);

                    CommonDialog customDialog = new CommonDialog(ChatGroupViewActivity.this);
                    customDialog.setMessage(getString(R.string.chat_audio_record_mic_no_sound)).setPositiveButton(getString(R.string.ok), null).show();
                    break;
                }

                recordSoundBtn.setEnabled(true);

            } else if ("chat_audio_playing_status".equals(action)) {

                // Updates the playing state of the row with this path and, when a row of msgType 2
                // stops by itself with nothing else playing, continues with the next unplayed
                // audio.
                boolean playState = intent.getBooleanExtra("playState", false);
                String audioFilePath = intent.getStringExtra("audioFilePath");
                boolean onlyStopCurrent = intent.getBooleanExtra("onlyStopCurrent", false);

                if (audioFilePath == null) {
                    return;
                }

                Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                while (entityIterator.hasNext()) {

                    ChatMsgModel msgEntity = entityIterator.next();
                    if (!audioFilePath.equals(msgEntity.getFilePath())) {
                        continue;
                    }

                    msgEntity.setPlayingStatus(playState);
                    // When playback starts on a row whose played flag is 1, the flag becomes 0 in
                    // the list and in ChatDao.
                    if (playState && msgEntity.getPlayed() == 1) {
                        msgEntity.setPlayed(0);
                        ChatDao.updatePlayed(chatGroupId, msgEntity.getFilePath(), 0);
                    }
                    mAdapter.changeAudioViewPlayStatus(msgEntity);

                    if (msgEntity.getMsgType() == 2 && !onlyStopCurrent && !playState
                            && Validator.isEmpty(ChatAudioPlayer.getInstance().getPlayingFilePath())) {
                        // The next audio is remembered in currentPlayFilePath; a stored file plays
                        // now, otherwise its download starts and the download-success branch plays
                        // it when the path matches.
                        ChatMsgModel audioEntity = ChatDao.queryNextUnplayedAudioByCurrent(msgEntity);
                        if (audioEntity != null) {
                            String filePath = audioEntity.getFilePath();
                            currentPlayFilePath = filePath;

                            if (!Validator.isEmpty(filePath)) {
                                if (ChatDao.getLoadedByUri(filePath)) {
                                    ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(filePath);
                                } else {

                                    // Same path-to-URI rule as in the sync branch: the last "_"
                                    // part is the numeric id.
                                    String[] filePathStr = filePath.split("_");
                                    String audioUri = Common.getAudioUri(1, Long.valueOf(filePathStr[filePathStr.length - 1]));
                                    new ChatAudioAsyncHttpHandler(audioUri, true);
                                    mAdapter.changeAudioViewDownloadStatus(filePath, true);
                                }
                            }
                        }
                    }

                    break;
                }

            } else if ("chat_audio_mic_volume_value".equals(action)) {
                int value = intent.getIntExtra("value", -1);
                Log.i("ChatGroupViewActivity", " " + value);
                // The level is scaled by 0.006 and rounded, so a value of 5000 gives 30, which
                // Common.dip2px converts to pixels for the line view.
                long viewHeight = Math.round((double) value * 0.006);
                micValueView.setLinePoint(Common.dip2px(context, viewHeight));
            } else if ("com_lorsato_activity_FriendRequestActivity_block_add_success".equals(action)) {
                // Only the owner gets this notice; unlike the other notification rows it is also
                // written, with the current time, through ChatDao.insertNotification.
                if (isOwner) {
                    String blockName = AccountDao.getAccountNameByAccountId(intent.getLongExtra("block_id", 0));
                    String notificationMsg = String.format(getString(R.string.feedback_member_on_your_block_list), blockName);
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_NOTIFICATION);
                    msgEntity.setAccountId(LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getMe().accountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(31);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);
                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;
                    ChatDao.insertNotification(chatGroupId, notificationMsg, Common.getTimeMilliSeconds());
                }
            } else if ("chat_audio_mic_min_duration".equals(action)) {

                // A too-short recording is removed from list and store, with a toast.
                long recordTime = intent.getLongExtra("recordTime", -1L);

                ListIterator<ChatMsgModel> listIterator = mDataArrays.listIterator(mDataArrays.size());
                while (listIterator.hasPrevious()) {

                    ChatMsgModel entity = listIterator.previous();

                    if (recordTime != entity.getTime()) {
                        continue;
                    }

                    listIterator.remove();
                    updateAdapter();
                    ChatDao.deleteAudioMsg(recordTime);

                    Toast.makeText(ChatGroupViewActivity.this, R.string.chat_audio_record_short, Toast.LENGTH_SHORT).show();

                    break;
                }

                recordSoundBtn.setEnabled(true);

            } else if ("download_audio_success_for_group_chat".equals(action)) {

                // Marks the adapter view downloaded, plays the file if it is the one awaited in
                // currentPlayFilePath, and sets the row loaded.
                String filePath = intent.getStringExtra("path");
                if (!Validator.isEmpty(filePath)) {

                    mAdapter.changeAudioViewDownloadStatus(filePath, false);

                    if (filePath.equals(currentPlayFilePath)) {
                        ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(filePath);
                    }

                    Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                    while (entityIterator.hasNext()) {

                        ChatMsgModel msgEntity = entityIterator.next();
                        if (!filePath.equals(msgEntity.getFilePath())) {
                            continue;
                        }

                        msgEntity.setLoadedComplete(1);
                        msgEntity.setDownloading(false);
                        break;
                    }
                }

            } else if ("download_audio_failed_for_group_chat".equals(action)) {

                String filePath = intent.getStringExtra("path");
                if (!Validator.isEmpty(filePath)) {
                    mAdapter.changeAudioViewDownloadFailed(filePath);
                }

            } else if ("lucky_money_all_taken_for_group".equals(action)) {

                // Closes the spinner, then shows mode 2 of the lucky-money dialog.
                long operateId = intent.getLongExtra("operateId", -1);
                if (operateId == chatGroupId) {

                    stopProgressDialog();

                    long senderId = intent.getLongExtra("senderId", -1);
                    long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
                    String senderName = intent.getStringExtra("senderName");
                    int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
                    String descriptionString = intent.getStringExtra("des");
                    int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);

                    showLuckyMoneyDialog(2, luckyMoneyId, senderName, senderId, senderAvatarVer,
                            descriptionString, null, luckyMoneyType);
                }
            } else if ("lucky_money_already_taken_for_group".equals(action)) {
                long operateId = intent.getLongExtra("operateId", -1);
                // Acts only when AppUtil reports this class as the running activity, then opens
                // the result screen and closes both dialogs.
                if (operateId == chatGroupId && AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext()).equals(ChatGroupViewActivity.class.getName())) {

                    long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
                    int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);

                    Intent requestIntent = new Intent(ChatGroupViewActivity.this, LuckyMoneyResultViewActivity.class);
                    requestIntent.putExtra("lucky_money_id", luckyMoneyId);
                    requestIntent.putExtra("group_id", chatGroupId);
                    // chatType is passed as byte 1, the same value this class gives
                    // LuckyMoneyDialog.
                    requestIntent.putExtra("chatType", (byte) 1);
                    requestIntent.putExtra("luckyMoneyType", luckyMoneyType);
                    startActivity(requestIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                    stopProgressDialog();
                    stopLuckyMoneyDialog();
                }

            } else if ("lucky_money_experied_for_group".equals(action)) {

                // Expired: mode 3 of the dialog, after the spinner closes.
                long operateId = intent.getLongExtra("operateId", -1);
                if (operateId == chatGroupId) {

                    stopProgressDialog();

                    long senderId = intent.getLongExtra("senderId", -1);
                    long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
                    String senderName = intent.getStringExtra("senderName");
                    int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
                    String descriptionString = intent.getStringExtra("des");
                    int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);

                    showLuckyMoneyDialog(3, luckyMoneyId, senderName, senderId, senderAvatarVer,
                            descriptionString, null, luckyMoneyType);
                }
            } else if ("lucky_money_send_suc_forgroup".equals(action)) {
                // Own sent envelope: the model from the broadcast is appended and counted.
                long operateId = intent.getLongExtra("operateId", -1);
                if (operateId == chatGroupId) {

                    stopProgressDialog();
                    ChatMsgModel msgEntity = (ChatMsgModel) intent.getSerializableExtra("msgEntity");

                    localMsgItemOffset++;
                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                }
            } else if ("lucky_money_take_suc_for_group".equals(action)) {
                long operateId = intent.getLongExtra("operateId", -1);
                if (operateId == chatGroupId) {
                    stopProgressDialog();
                    long senderId = intent.getLongExtra("senderId", -1);
                    long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
                    String senderName = intent.getStringExtra("senderName");
                    int senderAvatarVer = intent.getIntExtra("senderAvatarVer", -1);
                    String descriptionString = intent.getStringExtra("des");
                    int amount = intent.getIntExtra("amount", -1);
                    int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);
                    String amountYuanString = null;

                    // If the conversion throws, the dialog gets a null amount; mode 1 shows the
                    // amount.
                    try {
                        amountYuanString = CommonService.changeFen2Yuan(amount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showLuckyMoneyDialog(1, luckyMoneyId, senderName, senderId, senderAvatarVer,
                            descriptionString, amountYuanString, luckyMoneyType);
                }
            } else if ("lucky_money_take_yours_for_group".equals(action)) {
                long operateId = intent.getLongExtra("operateId", -1);
                if (operateId == chatGroupId) {
                    String notificationMsg = intent.getStringExtra("notification");
                    long luckyMoneyId = intent.getLongExtra("luckyMoneyId", -1);
                    int luckyMoneyType = intent.getIntExtra("luckyMoneyType", -1);

                    // The notice row stores the lucky money id in sharedId and its type in the
                    // duration field.
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY);
                    msgEntity.setAccountId(selfAccountId);
                    msgEntity.setGroupId(chatGroupId);
                    msgEntity.setTime(0);
                    msgEntity.setName("");
                    msgEntity.setMsgType(33);
                    msgEntity.setText(notificationMsg);
                    msgEntity.setSuccess(1);
                    msgEntity.setIsRead(0);
                    msgEntity.setSharedId(luckyMoneyId);
                    msgEntity.setDuration(luckyMoneyType);

                    mDataArrays.add(msgEntity);
                    autoScrollLastItem();
                    localMsgItemOffset++;
                }

            } else if ("download_gif_success_for_group_chat".equals(action)) {
                // Marks the GIF row with this path loaded and lets the adapter redraw it.
                String filePath = intent.getStringExtra("path");
                if (!Validator.isEmpty(filePath)) {
                    Iterator<ChatMsgModel> entityIterator = mDataArrays.iterator();
                    while (entityIterator.hasNext()) {

                        ChatMsgModel msgEntity = entityIterator.next();
                        if (!filePath.equals(msgEntity.getFilePath())) {
                            continue;
                        }

                        msgEntity.setLoadedComplete(1);
                        break;
                    }
                    mAdapter.downLoadGifSucess(filePath);
                }
            }
        }
    }

    /**
     * Sleeps 100 ms on a background thread, then loads history on the main thread in
     * onPostExecute.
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
            // With network the local-and-remote path runs; without it only stored history is paged
            // and the refresh ends at once.
            if (LorsatoApp.getInstance().isNetworkFine()) {
                loadLocalAndRemoteChatHistory();

            } else {
                loadLocalChatHistoryItem();
                mListView.onRefreshComplete();
            }
        }
    }

    /**
     * Keeps the transcript mode in step with the user's position and closes the panel when a drag
     * begins.
     */
    private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    // Idle at the bottom switches to always-scroll so new rows keep the list
                    // pinned; idle higher up uses normal mode so reading older rows is not
                    // interrupted.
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

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    hideSoftKeyBoardAndToolBar();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Recomputed on each scroll; autoScrollLastItem reads it.
            isBottomItem = view.getLastVisiblePosition() >= mDataArrays.size() - 1;
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> onListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Each pull-down starts a new task.
            new GetDataTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Pull-up only logs.
            Log.i("ChatGroupViewActivity", "no use");
        }
    };

    /**
     * Schedules a single check 500 ms after opening on a daemon timer; counts from 16 to 299 post
     * message 1 to the handler, which shows the popup on the main thread. Counts of 15 or less, or
     * 300 or more, show nothing.
     */
    private void initJumpBar() {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (jumpNewMsgCount > 15 && jumpNewMsgCount < 300) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            }
        }, 500);
    }

    public void atSomeone(long _accountId) {

        if (ChatGroupMemberDao.isExistedOfChatGroupMember(chatGroupId, _accountId)) {

            boolean existsId = false;
            String accountIdStr = Long.toString(_accountId);
            for (String tempAccountIdStr : atAccountIdList) {
                if (tempAccountIdStr.equals(accountIdStr)) {
                    existsId = true;
                    break;
                }
            }

            if (!existsId) {
                atAccountIdList.add(accountIdStr);
                tvArea.append("@" + ChatGroupMemberDao.getNameByAccountIdAndGroupId(chatGroupId, _accountId) + " ");
                if (statusAreall.getVisibility() == View.GONE) {
                    statusAreall.setVisibility(View.VISIBLE);
                }
            }
            if (soundBtn.getVisibility() == View.GONE) {
                callKeyboardForMic();
            }

        } else {
            Toast.makeText(ChatGroupViewActivity.this, "该用户不在群中", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the share JSON kept in the message text and in the queue entry. org.json drops a key
     * whose value is null, so a missing title or description is left out rather than stored.
     */
    private String getTextJSONStr(long _shareId, String _shareImageUrl, String _shareTitle, String _shareDescription, long _bonus) {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("share_id", _shareId);
            jsonObj.put("share_image_url", _shareImageUrl);
            jsonObj.put("share_title", _shareTitle);
            jsonObj.put("share_description", _shareDescription);
            jsonObj.put("share_bonus", _bonus);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Meeting variant of the share JSON, adding start time and address.
     */
    private String getTextJSONStrForShareMeeting(long _shareId, String _shareImageUrl, String _shareTitle, String _shareDescription, long _shareStartTime, String _address, long _bonus) {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("share_id", _shareId);
            jsonObj.put("share_image_url", _shareImageUrl);
            jsonObj.put("share_title", _shareTitle);
            jsonObj.put("share_description", _shareDescription);
            jsonObj.put("share_start_time", _shareStartTime);
            jsonObj.put("share_address", _address);
            jsonObj.put("share_bonus", _bonus);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Sends a share passed in the intent. The share type picks the msgType, content type and JSON;
     * "url" becomes a parsing placeholder for the parser pool instead of a queued message. The
     * bonus goes through CommonService.changeYuan2Fen on the double's string form.
     */
    private void sendShared(ShareModel _shareModel) {
        ChatMsgModel chatMsgModel = new ChatMsgModel();

        if (_shareModel.getShareType().equals("product")) {
            chatMsgModel.setMsgType(18);
            chatMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE);
            chatMsgModel.setFilePath(_shareModel.getShareImageUrl());
            chatMsgModel.setText(getTextJSONStr(_shareModel.getShareId(), _shareModel.getShareImageUrl(), _shareModel.getShareTitle(),
                    _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
        } else if (_shareModel.getShareType().equals("meeting")) {
            chatMsgModel.setMsgType(21);
            chatMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_MEETING);
            chatMsgModel.setFilePath(_shareModel.getShareImageUrl());
            chatMsgModel.setText(getTextJSONStrForShareMeeting(_shareModel.getShareId(), _shareModel.getShareImageUrl(), _shareModel.getShareTitle(),
                    _shareModel.getShareDescription(), _shareModel.getShareStartTime(), _shareModel.getShareAddress(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
        } else if (_shareModel.getShareType().equals("group")) {
            chatMsgModel.setMsgType(20);
            chatMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_GROUP);
            chatMsgModel.setFilePath(_shareModel.getShareImageUrl());
            chatMsgModel.setText(getTextJSONStr(_shareModel.getShareId(), _shareModel.getShareImageUrl(), _shareModel.getShareTitle(),
                    _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
        } else if (_shareModel.getShareType().equals("post")) {
            chatMsgModel.setMsgType(19);
            chatMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_SHARED_POST);
            chatMsgModel.setFilePath(_shareModel.getShareImageUrl());
            chatMsgModel.setText(getTextJSONStr(_shareModel.getShareId(), _shareModel.getShareImageUrl(), _shareModel.getShareTitle(),
                    _shareModel.getShareDescription(), CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus()))));
        } else if (_shareModel.getShareType().equals("url")) {
            String contString = _shareModel.getShareTitle();
            chatMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSING);
            chatMsgModel.setMsgType(30);
            chatMsgModel.setText(contString.trim());
        }

        chatMsgModel.setAccountId(selfAccountId);
        chatMsgModel.setGroupId(chatGroupId);
        chatMsgModel.setSharedId(_shareModel.getShareId());
        // Set for every type, url included, from the same conversion used in the JSON.
        chatMsgModel.setBonus(CommonService.changeYuan2Fen(Double.toString(_shareModel.getShareBonus())));
        chatMsgModel.setName(myName);
        chatMsgModel.setTime(Common.getTimeMilliSeconds());
        chatMsgModel.setSuccess(2);
        chatMsgModel.setIsRead(0);
        long localChatMsgId = insertMsgTolocal(chatMsgModel);

        // Stays null for the url type, which takes the parser branch below instead.
        WaitingMsgModel msgModel = null;
        if (_shareModel.getShareType().equals("product")) {
            msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, localChatMsgId, chatGroupId, chatMsgModel.getText());
        } else if (_shareModel.getShareType().equals("meeting")) {
            msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, localChatMsgId, chatGroupId, chatMsgModel.getText());
        } else if (_shareModel.getShareType().equals("post")) {
            msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_POST, localChatMsgId, chatGroupId, chatMsgModel.getText());
        } else if (_shareModel.getShareType().equals("group")) {
            msgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, localChatMsgId, chatGroupId, chatMsgModel.getText());
        }

        if (_shareModel.getShareType().equals("url")) {
            ChatParsingURLThreadPool.getInstance().addThread(chatMsgModel);
        } else {
            ChatMsgQueueManager.getInstance().addMsg(msgModel);
        }

        // A share action is reported for products, meetings and posts, not for urls or groups.
        if (!_shareModel.getShareType().equals("url") && !_shareModel.getShareType().equals("group")) {
            LorsatoApp.getInstance(ChatGroupViewActivity.this).getRoot().getC2SCtrl().shareAction(_shareModel.getShareActionType(), _shareModel.getShareId(), _shareModel.getShareDirectionType());
        }
    }


    /**
     * Forwards a private chat message: a group model is built from it, restamped as ours, given
     * its outgoing msgType, stored and queued.
     */
    private void sendForward(ChatPrivateMsgModel _model) {
        ChatMsgModel model = new ChatMsgModel(_model);

        model.setTime(Common.getTimeMilliSeconds());
        model.setGroupId(chatGroupId);
        model.setName(myName);
        model.setAccountId(selfAccountId);
        model.setSuccess(2);
        model.setIsRead(0);

        changeEntityMsgTypeToOut(model);
        insertMsgTolocal(model);
        generateWaitingModel(model);
    }

    /**
     * Forwards a group message by changing the passed model in place, then stores and queues it
     * like a new send.
     */
    private void sendForward(ChatMsgModel _model) {

        changeEntityMsgTypeToOut(_model);

        _model.setTime(Common.getTimeMilliSeconds());
        _model.setName(myName);
        _model.setSuccess(2);
        _model.setIsRead(0);
        _model.setAccountId(selfAccountId);
        _model.setGroupId(chatGroupId);

        insertMsgTolocal(_model);
        generateWaitingModel(_model);
    }

    /**
     * Builds the queue entry for a forwarded message from its content type. Share types rebuild
     * their JSON from the stored text with the current id, image path and bonus; audio and any
     * type without a case are not queued.
     */
    private void generateWaitingModel(ChatMsgModel _model) {
        switch (_model.getMsgContentType()) {
            // 普通txt消息
            case ChatGlobal.CHAT_TYPE_TXT:
                String jsonStr;
                JSONObject jsonObj = new JSONObject();
                try {

                    JSONArray array = new JSONArray();
                    for (int i = 0; i < atAccountIdList.size(); i++) {
                        array.put(i, atAccountIdList.get(i));
                    }

                    jsonObj.put("chat_txt_msg_content", _model.getText());
                    // Putting null removes the key in org.json, so the forwarded text goes out
                    // with no mention list and color_len 0.
                    jsonObj.put("at_account_id_list", null);
                    jsonObj.put("color_len", 0);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonStr = jsonObj.toString();
                WaitingMsgModel waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_TXT, _model.getLocalChatMsgId(), chatGroupId, jsonStr);
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            // 图片资源消息
            case ChatGlobal.CHAT_TYPE_IMG:
                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_IMG, _model.getLocalChatMsgId(), chatGroupId, _model.getFilePath());
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                String shareTitle = null;
                String shareDescription = null;

                // Title and description are read from the stored JSON; a parse failure leaves them
                // null, and the rebuilt JSON omits them.
                try {
                    JSONObject obj = new JSONObject(_model.getText());
                    if (!obj.isNull("share_title")) {
                        shareTitle = obj.getString("share_title");
                    }

                    if (!obj.isNull("share_description")) {
                        shareDescription = obj.getString("share_description");
                    }
                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }

                jsonStr = getTextJSONStr(_model.getSharedId(), _model.getFilePath(), shareTitle, shareDescription, _model.getBonus());

                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, _model.getLocalChatMsgId(), chatGroupId, jsonStr);
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                String share_title = null;
                String share_description = null;
                String address = null;
                // Start time stays 0 when the stored JSON lacks it or fails to parse.
                long startTime = 0;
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
                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }

                String json_str = getTextJSONStrForShareMeeting(_model.getSharedId(), _model.getFilePath(), share_title, share_description, startTime,
                        address, _model.getBonus());
                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, _model.getLocalChatMsgId(), chatGroupId, json_str);
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            // Posts are forwarded with their stored JSON unchanged.
            case ChatGlobal.CHAT_TYPE_SHARED_POST:
                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_POST, _model.getLocalChatMsgId(), chatGroupId, _model.getText());
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                shareTitle = null;
                shareDescription = null;

                try {
                    JSONObject obj = new JSONObject(_model.getText());
                    if (!obj.isNull("share_title")) {
                        shareTitle = obj.getString("share_title");
                    }

                    if (!obj.isNull("share_description")) {
                        shareDescription = obj.getString("share_description");
                    }
                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }

                jsonStr = getTextJSONStr(_model.getSharedId(), _model.getFilePath(), shareTitle, shareDescription, _model.getBonus());

                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, _model.getLocalChatMsgId(), chatGroupId, jsonStr);
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            // Link previews carry the URL text plus title, image URL, content and bonus.
            case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, _model.getLocalChatMsgId(), chatGroupId, _model.getText(),
                        _model.getWebTitle(), _model.getWebImgUrl(), _model.getWebContent(), _model.getBonus());
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;

            case ChatGlobal.CHAT_TYPE_GIF:
                waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_GIF, _model.getLocalChatMsgId(), chatGroupId, _model.getFilePath());
                ChatMsgQueueManager.getInstance().addMsg(waitingMsgModel);
                break;
        }
    }

    /**
     * Sets the msgType code used for outgoing messages of each content type. For parsed links the
     * incoming code is remapped, 7 to 22 through 12 to 27, and 14 to 29; any other code is left as
     * it is.
     */
    private void changeEntityMsgTypeToOut(ChatMsgModel _model) {

        switch (_model.getMsgContentType()) {
            // 普通txt消息
            case ChatGlobal.CHAT_TYPE_TXT:
                _model.setMsgType(15);
                break;

            // 图片资源消息
            case ChatGlobal.CHAT_TYPE_IMG:
                _model.setMsgType(16);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                _model.setMsgType(18);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_POST:
                _model.setMsgType(19);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                _model.setMsgType(20);
                break;

            case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                _model.setMsgType(21);
                break;

            case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                switch (_model.getMsgType()) {
                    case 7:
                        _model.setMsgType(22);
                        break;
                    case 8:
                        _model.setMsgType(23);
                        break;
                    case 9:
                        _model.setMsgType(24);
                        break;
                    case 10:
                        _model.setMsgType(25);
                        break;
                    case 11:
                        _model.setMsgType(26);
                        break;
                    case 12:
                        _model.setMsgType(27);
                        break;
                    case 14:
                        _model.setMsgType(29);
                        break;
                }
                break;

            case ChatGlobal.CHAT_TYPE_GIF:
                _model.setMsgType(34);
                break;
        }
    }

    /**
     * Public; rewrites the account id of matching rows in place, and the caller refreshes the
     * adapter.
     */
    public void updateAccountIdInDataStore(long newAccountId, long oldAccountId, String nickName) {
        if (mDataArrays == null) {
            return;
        }

        Iterator<ChatMsgModel> iterable = mDataArrays.iterator();
        while (iterable.hasNext()) {
            ChatMsgModel chatMsgModel = iterable.next();
            if ((chatMsgModel != null) && (chatMsgModel.getAccountId() == oldAccountId)) {
                chatMsgModel.setAccountId(newAccountId);
            }
        }
    }


    /**
     * Public setter for the path the download-success branch compares with before it starts
     * playback.
     */
    public void setCurrentAudioPlayFilePath(String _filePath) {
        currentPlayFilePath = _filePath;
    }

    /**
     * Public; lowers the paging offset by one, stopping at 0.
     */
    public void localMsgOffsetLess() {
        if (localMsgItemOffset > 0) {
            localMsgItemOffset--;
        }
    }

    /**
     * Does nothing while mAdapter is still null, which it is until initData creates it.
     */
    private void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on first use, then reused.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, "");
        }
        mProgressDialog.show(true);
    }

    public void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses one dialog by replacing its content, creating it on first use; byte 1 and chatGroupId
     * are passed with every call.
     */
    public void showLuckyMoneyDialog(int _mode, long _luckyMoneyId, String _name, long _accountId, int _avatarVersion, String _desStr, String _money, int _luckyMoneyType) {
        if (luckMoneyDialog == null) {
            luckMoneyDialog = new LuckyMoneyDialog(this, _mode, _luckyMoneyId, _name, _accountId, _avatarVersion, _desStr, _money, (byte) 1, chatGroupId, _luckyMoneyType);
        } else {
            luckMoneyDialog.setDialogContent(this, _mode, _luckyMoneyId, _name, _accountId, _avatarVersion, _desStr, _money, (byte) 1, chatGroupId, _luckyMoneyType);
        }
        luckMoneyDialog.show(true);
    }

    public void stopLuckyMoneyDialog() {
        if (luckMoneyDialog != null) {
            luckMoneyDialog.dismiss();
            // Set to null so the next show creates a fresh dialog.
            luckMoneyDialog = null;
        }
    }

    /**
     * Called from onDestroy: hides the popup, unregisters the receiver, clears the image memory
     * cache, stops recording, clears the tracked path before stopping playback as in onPause, and
     * dismisses both dialogs.
     */
    private void releaseSource() {
        NotifyChatNewMsgPopup.getInstance().hide();

        if (chatMsgReceiver != null) {
            unregisterReceiver(chatMsgReceiver);
        }

        ImageLoaderUtil.getInstance().clearMemoryCache();
        ChatAudioRecorder.getInstance().stopRecordAudio();
        currentPlayFilePath = null;
        ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(currentPlayFilePath);
        stopLuckyMoneyDialog();
        stopProgressDialog();
    }

    /**
     * Public; returns the title currently shown, not a stored value.
     */
    public String getGroupTitle() {
        return titleTxtView.getText().toString();
    }

    /**
     * Prefers the stored group title and falls back to ChatService's view title when it is empty.
     */
    private void updateGroupTitle() {

        String groupName = ChatGroupDao.getGroupTitleByGroupId(chatGroupId);
        if (Validator.isEmpty(groupName)) {
            groupName = ChatService.getChatGroupViewTile(chatGroupId);
        }
        titleTxtView.setText(groupName);
    }


    /**
     * Uses the group nickname, or the account name when none is stored.
     */
    private void generateName() {
        myName = ChatGroupMemberDao.getNameByAccountIdAndGroupId(chatGroupId, selfAccountId);
        if (Validator.isEmpty(myName)) {
            myName = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getName();
        }
    }

    /**
     * The full-screen flag comes from the original width, before the rescale below replaces it;
     * 800 sets it and 400 does not. The helper returns height at index 0 and width at index 1.
     */
    private void changeEntityImgSize(ChatMsgModel _msgEntity) {
        _msgEntity.setImgNeedFullScreen(_msgEntity.getPicWidth() > 560);
        int[] newParams = ChatService.changeEntityImgSize(this, _msgEntity.getPicWidth(), _msgEntity.getPicHeight());

        _msgEntity.setPicHeight(newParams[0]);
        _msgEntity.setPicWidth(newParams[1]);
    }
}
