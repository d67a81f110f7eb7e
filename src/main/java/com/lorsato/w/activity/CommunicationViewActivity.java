/*
 * Shows a feedback conversation screen. Stored messages are loaded page by page from
 * TicketMessageDao into dataStore, a list shared with FeedbackViewAdapter, and the user can send
 * text or picked images. Each outgoing message is first written locally through insertMsgToLocal
 * and then queued on FeedbackMsgQueueManager. CommunicationReceiver later appends incoming
 * messages, or changes a sent message's status by its local id. The offset field counts rows
 * already in the list, so pull-down paging asks the DAO for the next page, and the list follows
 * new items only while the user is at the bottom.
 */
package com.lorsato.w.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lorsato.w.adapter.me.FeedbackViewAdapter;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.layout.ResizeLayout;
import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.model.WaitingFeedbackModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.FeedbackMsgQueueManager;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ImageRotateUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener for the header and input buttons, and as the emoji grid's
 * listener, so emoji taps and backspace edit mInputEditTxt directly.
 */
public class CommunicationViewActivity extends BaseFragmentActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private EditText mInputEditTxt;
    private PullToRefreshListView mPullRefreshListView;
    private FeedbackViewAdapter mAdapter;
    private ImageView backBtn;
    private Button smileBtn;
    private Button keyboardSmileBtn;
    private Button sendBtn;
    private ResizeLayout resizeLayout;
    private LinearLayout mediaToolsPopUp;
    private TextView clearBtn;
    private Button imgBtn;
    private View emojisView;
    /**
     * Number of messages already in dataStore that came from or were written to the local store.
     * It is passed to TicketMessageDao.queryChats so the next page starts after them, and every
     * append path increments it.
     */
    private int offset = 0;
    private CommunicationReceiver communicationMsgReceiver;
    /**
     * The same list instance is handed to FeedbackViewAdapter in initData, so every add or clear
     * here must be followed by notifyDataSetChanged on the adapter.
     */
    private ArrayList<CommunicationModel> dataStore = new ArrayList<CommunicationModel>(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: views must exist before initData sets the adapter and loads
        // history, and listeners and the receiver are attached only after the list has content.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.communication_view_activity);
        initView();
        initData();
        initClickListener();
        initReceiver();
    }

    @Override
    protected void onPause() {
        hideKeyBoard();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initReceiver registered in onCreate, so the two must stay
        // paired.
        releaseSource();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the emoji toolbar and keyboard while the toolbar is
        // showing; the activity is finished only when the toolbar is already gone.
        if (mediaToolsPopUp.getVisibility() == View.GONE) {
            goBack();
        } else {
            hideSoftKeyBoardAndToolBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smile_btn:
                smileBtnHandler();
                break;
            case R.id.keyboard_btn1:
                callKeyboardForSmile();
                break;
            case R.id.send_btn:
                sendMsg();
                break;
            case R.id.feedback_back:
                goBack();
                break;
            case R.id.clear_btn:
                showClearAllDialog();
                break;
            case R.id.media_btn:
                mediaBtnHandler();
                break;
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView() {
        backBtn = (ImageView) findViewById(R.id.feedback_back);
        clearBtn = (TextView) findViewById(R.id.clear_btn);

        smileBtn = (Button) findViewById(R.id.smile_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        imgBtn = (Button) findViewById(R.id.media_btn);
        mediaToolsPopUp = (LinearLayout) findViewById(R.id.communicationMsgToolBar_bottom);


        // The emoji grid view is taken from the EmojiconsFragment declared in the layout, so this
        // cast fails if R.id.emojicons holds another fragment type.
        Fragment emojFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
        emojisView = ((EmojiconsFragment) emojFragment).getEmojisView();
        keyboardSmileBtn = (Button) findViewById(R.id.keyboard_btn1);

        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout_msgContent);
        // The keyboard state callback currently takes no action for any state.
        resizeLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                }
            }
        });
        resizeLayout.setChangeLayoutHandler(new ResizeLayout.ChangeLayoutHandler() {
            @Override
            public void changeLayoutHandlerFun() {
                // On each layout change, such as the keyboard opening, the list goes back to
                // always-scroll mode, undoing the normal mode set when the user drags the list
                // away from the bottom.
                if (mPullRefreshListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                    mPullRefreshListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }
        });
        // Hands the bottom toolbar to ResizeLayout so it can work with that view when the layout
        // resizes.
        resizeLayout.setLinearLayout(mediaToolsPopUp);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.feedback_listView);
        mPullRefreshListView.setOnScrollListener(onListScrollListener);
        mPullRefreshListView.setOnRefreshListener(onListRefreshListener);
        mPullRefreshListView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this,
                        "update_time_meeting_home_upcoming"));
        registerForContextMenu(mPullRefreshListView);

        mInputEditTxt = (EditText) findViewById(R.id.send_msg_txt);

        mInputEditTxt.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input field switches from the emoji toolbar back to the keyboard.
                // It returns false so the EditText still handles the touch itself, for example to
                // place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyBoard();
                    mediaToolsPopUp.setVisibility(View.GONE);
                    smileBtn.setVisibility(View.VISIBLE);
                    keyboardSmileBtn.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mInputEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With any text in the field, the send button replaces the image button. Clearing
                // the field after a send brings the image button back.
                if (mInputEditTxt.getText().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    imgBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    imgBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the picture picker started in mediaBtnHandler; "images" holds the
                // chosen file Uris, and each one becomes its own image message.
                case ChatGlobal.RESQUEST_CODE_PICS: // images picked
                    if (data != null) {
                        @SuppressWarnings({"unchecked"})
                        ArrayList<Uri> uriList = (ArrayList<Uri>) data
                                .getSerializableExtra("images");
                        for (Uri uri : uriList) {
                            long time = Common.getTimeMilliSeconds();
                            // Decodes only the image bounds (inJustDecodeBounds), so no bitmap is
                            // allocated; outWidth and outHeight are then used as the stored
                            // picture size.
                            BitmapFactory.Options op = new BitmapFactory.Options();
                            op.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(uri.getPath(), op);
                            // The ratios use integer division of the original size by the
                            // configured maximum, and the larger ratio is the one assigned.
                            int wRatio = (int) (op.outWidth / ChatGlobal.MAXSIZE_IMG_WIDTH);
                            int hRatio = (int) (op.outHeight / ChatGlobal.MAXSIZE_IMG_HEIGHT);
                            if (wRatio > 1 || hRatio > 1) {
                                if (wRatio > hRatio) {
                                    op.inSampleSize = wRatio;
                                } else {
                                    op.inSampleSize = hRatio;
                                }
                            }
                            int rotatedDgree = ImageRotateUtil.readPictureDegree(uri.getPath());
                            // Odd quarter turns swap width and height. For example, a 4000x3000
                            // photo tagged at 90 degrees gives multiple 1 and is recorded as 3000
                            // wide and 4000 high; 0 or 180 degrees keeps 4000x3000.
                            int multiple = rotatedDgree / 90;
                            CommunicationModel msgEntity = new CommunicationModel();
                            float imgHeight;
                            float imgWidth;
                            if (multiple % 2 == 0) {
                                imgHeight = op.outHeight;
                                imgWidth = op.outWidth;
                            } else {
                                imgHeight = op.outWidth;
                                imgWidth = op.outHeight;
                            }
                            msgEntity.setMsgContentType(MeGlobal.COMMUNICATION_TYPE_IMG);
                            msgEntity.setAccountId(LorsatoApp.getInstance(this).getRoot()
                                    .getMe().accountId);
                            msgEntity.setName(LorsatoApp.getInstance(this).getRoot()
                                    .getMe().accountInfo.getName());
                            msgEntity.setMsgType(MeGlobal.COMMUNICATION_TO_IMG_MSG);
                            msgEntity.setTime(time);
                            msgEntity.setFilePath(uri.getPath());
                            msgEntity.setPicHeight((int) imgHeight);
                            msgEntity.setPicWidth((int) imgWidth);
                            msgEntity.setLoadedComplete(MeGlobal.COMMUNICATION_MSGLOADED_COMPLETED);
                            msgEntity
                                    .setSuccess(MeGlobal.COMMUNICATION_SENDING);
                            msgEntity.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);
                            // Replaces the raw pixel size with the on-screen bubble size before
                            // the message is stored and shown.
                            calculateEntityImgSize(msgEntity);

                            // The local row id returned here is also the key that the send-success
                            // and timeout broadcasts use to find this message again.
                            long localChatMsgId = insertMsgToLocal(msgEntity);

                            WaitingFeedbackModel msgModel = new WaitingFeedbackModel(
                                    MeGlobal.COMMUNICATION_TYPE_IMG, localChatMsgId, uri.getPath());
                            FeedbackMsgQueueManager.getInstance().addMsg(msgModel);
                        }
                        // One notify after the loop covers all images added by insertMsgToLocal.
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    goBack();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Forces portrait before the activity resumes, and sets it only when it is not already
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    private void initData() {
        // Marks every stored message as read as soon as the screen opens.
        TicketMessageDao.updateReadStatusToRead();
        mAdapter = new FeedbackViewAdapter(CommunicationViewActivity.this,
                dataStore);
        mPullRefreshListView.setAdapter(mAdapter);
        // Loads the first page with offset still 0, then jumps to the last item, since
        // isBottomPostion starts true.
        loadLocalChatHistoryItem();
        autoScrollLastItem();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mInputEditTxt, emojicon);

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mInputEditTxt);

    }

    private void initClickListener() {
        backBtn.setOnClickListener(this);
        smileBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        keyboardSmileBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        imgBtn.setOnClickListener(this);
    }

    private void goBack() {
        finish();
        // Slide-right animation for leaving, matching the exit from the back button, the back key
        // and result code 2.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void sendMsg() {
        // Input is trimmed, so text made only of spaces or newlines counts as empty and shows the
        // toast instead of sending.
        String contString = mInputEditTxt.getText().toString().trim();
        CommunicationModel msgEntity;

        if (contString.length() > 0) {
            msgEntity = new CommunicationModel();
            long time = Common.getTimeMilliSeconds();
            msgEntity.setMsgContentType(MeGlobal.COMMUNICATION_TYPE_TXT);
            msgEntity.setAccountId(LorsatoApp.getInstance(this).getRoot()
                    .getMe().accountId);
            msgEntity.setTime(time);
            msgEntity.setName(LorsatoApp.getInstance(this).getRoot().getMe().accountInfo
                    .getName());
            msgEntity.setMsgType(MeGlobal.COMMUNICATION_TO_TXT_MSG);
            msgEntity.setText(contString);
            msgEntity
                    .setSuccess(MeGlobal.COMMUNICATION_SENDING);
            msgEntity.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);

            // The message is added to the list and the local store first, and only then queued for
            // sending with its new local id; the queue entry carries the trimmed text.
            long localChatMsgId = insertMsgToLocal(msgEntity);
            WaitingFeedbackModel msgModel = new WaitingFeedbackModel(
                    MeGlobal.COMMUNICATION_TYPE_TXT, localChatMsgId, contString);
            FeedbackMsgQueueManager.getInstance().addMsg(msgModel);

            mAdapter.notifyDataSetChanged();
            // Clearing the field triggers afterTextChanged, which swaps the send button back to
            // the image button.
            mInputEditTxt.setText("");

        } else {
            Toast.makeText(this,
                    getString(R.string.chat_msg_canotbe_empty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void clearAll() {
        // Removes every stored message and empties the shared list. The adapter is notified so the
        // screen goes blank at once.
        TicketMessageDao.deleteAll();
        dataStore.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void mediaBtnHandler() {
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        // Tells the picker that up to CommonGlobal.IMAGE_SIZE_NINE images may be chosen and that
        // none are attached yet.
        intent.putExtra("image_select_size", CommonGlobal.IMAGE_SIZE_NINE);
        intent.putExtra("post_added_image_size", 0);
        startActivityForResult(intent, ChatGlobal.RESQUEST_CODE_PICS);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
    }

    private void smileBtnHandler() {
        // Both branches show the emoji grid and swap the smile button for the keyboard button;
        // only when the keyboard is open is it hidden first.
        if (resizeLayout.getHasKeyboard()) {
            hideKeyBoard();
            emojisView.setVisibility(View.VISIBLE);
            smileBtn.setVisibility(View.GONE);
            keyboardSmileBtn.setVisibility(View.VISIBLE);
        } else {
            emojisView.setVisibility(View.VISIBLE);
            smileBtn.setVisibility(View.GONE);
            keyboardSmileBtn.setVisibility(View.VISIBLE);
        }
        // The toolbar holding the emoji grid is made visible 100 ms later, not in the same step
        // that hides the keyboard.
        mediaToolsPopUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaToolsPopUp.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * The reverse of smileBtnHandler: it opens the keyboard, shows the smile button again and
     * hides the emoji toolbar.
     */
    private void callKeyboardForSmile() {
        showKeyBoard();
        keyboardSmileBtn.setVisibility(View.GONE);
        smileBtn.setVisibility(View.VISIBLE);
        mediaToolsPopUp.setVisibility(View.GONE);
    }

    /**
     * Public so callers outside this class can collapse both the toolbar and the keyboard. The
     * scroll listener and the back key also call it.
     */
    public void hideSoftKeyBoardAndToolBar() {
        mediaToolsPopUp.setVisibility(View.GONE);
        hideKeyBoard();
    }

    private void showKeyBoard() {
        // Focus is requested first so that showSoftInput targets the input field.
        mInputEditTxt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditTxt, 0);
    }

    private void hideKeyBoard() {
        try {
            // Hides the keyboard only when some view in the window has focus, because the window
            // token is taken from that view. Any exception is only printed, so onPause and
            // scrolling are never interrupted.
            if (CommunicationViewActivity.this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(CommunicationViewActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long insertMsgToLocal(CommunicationModel msgEntity) {
        // A timestamp is shown only when more than 60000 ms (one minute) has passed since the last
        // stored message. For example, a gap of 61 s shows one and a gap of 30 s does not.
        long time = TicketMessageDao.queryChatAtLast();
        int needShowTime;
        if (msgEntity.getTime() - time > 60000) {
            needShowTime = MeGlobal.COMMUNICATION_NEED_SHOWTIME; //need show time
        } else {
            needShowTime = MeGlobal.COMMUNICATION_NOTNEED_SHOWTIME; //do not need show time
        }
        msgEntity.setNeedShowTime(needShowTime);
        // Sets the server id to the negative of the current time in milliseconds, so the message
        // has a server id before any reply arrives.
        msgEntity.setServerChatMsgId(-Calendar.getInstance().getTimeInMillis());
        // The message goes into the list before it is written to storage, so the scroll to it
        // happens before the local id is known.
        dataStore.add(msgEntity);
        autoScrollLastItem();
        long localChatMsgId = -1;
        int type = msgEntity.getMsgContentType();
        // Only text and image content types are stored; any other type stays in the list, returns
        // -1 and does not advance offset.
        switch (type) {
            case MeGlobal.COMMUNICATION_TYPE_TXT: // text
                localChatMsgId = TicketMessageDao.insertTicketTxtMsg(msgEntity);
                msgEntity.setLocalChatMsgId(localChatMsgId);
                // Counts the new row so that the next history page does not load this message a
                // second time.
                offset++;
                break;
            case MeGlobal.COMMUNICATION_TYPE_IMG: // image
                localChatMsgId = TicketMessageDao.insertTicketImgMsg(msgEntity);
                msgEntity.setLocalChatMsgId(localChatMsgId);
                offset++;
                break;
        }
        return localChatMsgId;
    }

    /**
     * True while the last list item is on screen. It starts true so the first load and the first
     * sends scroll to the bottom.
     */
    private boolean isBottomPostion = true;
    private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // When the user starts dragging away from the last item, the list leaves
                    // always-scroll mode so incoming items do not yank it back down.
                    // changeLayoutHandlerFun turns that mode on again.
                    if (view.getLastVisiblePosition() != view.getCount() - 1
                            && mPullRefreshListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                        mPullRefreshListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    }
                    // Any touch scroll also collapses the keyboard and the emoji toolbar.
                    hideSoftKeyBoardAndToolBar();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // For example, first visible 10 with 5 visible out of 15 total gives 10 + 5 == 15, so
            // the list counts as at the bottom; with 14 total it would not.
            isBottomPostion = (firstVisibleItem + visibleItemCount == totalItemCount);
        }
    };

    private void autoScrollLastItem() {
        if (isBottomPostion) {
            // Only jumps when the user was already at the bottom, so someone reading older
            // messages is not moved. With an empty list this selects position -1.
            mPullRefreshListView.setSelection(dataStore.size() - 1);
        }
    }

    private void loadLocalChatHistoryItem() {
        // Fetches the page that starts after the offset rows already shown; a null result or an
        // empty page leaves the list and offset unchanged.
        ArrayList<CommunicationModel> result = TicketMessageDao.queryChats(offset);
        if (result != null) {
            int len = result.size();
            for (int i = 0; i < len; i++) {
                CommunicationModel msgEntity = result.get(i);
                if (msgEntity.getMsgContentType() == MeGlobal.COMMUNICATION_TYPE_IMG) {
                    calculateEntityImgSize(msgEntity);
                }
                // Each row is inserted at the front, so the page ends up in reverse order ahead of
                // the existing items. For example, rows [a, b, c] with existing [x] give [c, b, a,
                // x].
                dataStore.add(0, msgEntity);
            }
            if (len > 0) {
                // offset grows by the page size. For example, after a 20-row page offset moves
                // from 0 to 20, and the next pull-down asks for rows after those 20.
                offset += len;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        communicationMsgReceiver = new CommunicationReceiver();
        intentFilter.addAction("action_feedback_rcv_system_msg");
        intentFilter.addAction("action_feedback_rcv_reply_msg");
        intentFilter.addAction("action_communication_send_success");
        intentFilter.addAction("action_send_msg_timeout");
        intentFilter.addAction("action_feedback_rcv_reply_refer_lucky_money");
        // From Android 13 (TIRAMISU) the receiver is registered as not exported. On older
        // versions, a permission string is required of senders instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(communicationMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(communicationMsgReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Runs on the main thread for the actions listed in initReceiver and changes dataStore
     * directly, keeping offset in step with every message it appends.
     */
    class CommunicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_feedback_rcv_reply_msg": {
                    @SuppressWarnings({"unchecked"})
                    ArrayList<CommunicationModel> datas = (ArrayList<CommunicationModel>) intent
                            .getSerializableExtra("msgEntityList");
                    // Incoming replies are marked read both in memory and in the store, because
                    // the user is looking at them now.
                    for (CommunicationModel model : datas) {
                        model.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);
                    }
                    TicketMessageDao.updateReadStatusToRead();
                    dataStore.addAll(datas);
                    // Appended replies count toward offset, so paging does not fetch them again.
                    offset += datas.size();
                    mAdapter.notifyDataSetChanged();
                    autoScrollLastItem();
                    break;
                }
                case "action_feedback_rcv_system_msg": {
                    CommunicationModel msgEntity = (CommunicationModel) intent
                            .getSerializableExtra("msgEntity");
                    TicketMessageDao.updateReadStatusToRead();
                    msgEntity.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);
                    offset += 1;
                    dataStore.add(msgEntity);
                    mAdapter.notifyDataSetChanged();
                    autoScrollLastItem();
                    break;
                }
                // This broadcast carries two messages: the referred entity is appended first and
                // the text after it, and offset grows by 2 to match.
                case "action_feedback_rcv_reply_refer_lucky_money": {
                    CommunicationModel msgReferEntity = (CommunicationModel) intent
                            .getSerializableExtra("msgReferEntity");
                    CommunicationModel msgTxtEntity = (CommunicationModel) intent
                            .getSerializableExtra("msgTxtEntity");
                    TicketMessageDao.updateReadStatusToRead();
                    msgTxtEntity.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);
                    msgReferEntity.setIsRead(MeGlobal.COMMUNICATION_MSG_READ);
                    dataStore.add(msgReferEntity);
                    dataStore.add(msgTxtEntity);
                    offset += 2;
                    mAdapter.notifyDataSetChanged();
                    autoScrollLastItem();
                    break;
                }
                case "action_communication_send_success": {
                    // Finds the sent message by the local id that insertMsgToLocal gave it and
                    // marks it sent. The loop stops at the first match, and an id with no match
                    // changes nothing.
                    long localChatMsgId = intent.getLongExtra("localChatMsgId", -1);
                    for (CommunicationModel entity : dataStore) {
                        if (localChatMsgId == entity.getLocalChatMsgId()) {
                            entity.setSuccess(MeGlobal.COMMUNICATION_SEND_SUCCESS);
                            mAdapter.changeSendStatusFromSendingToSucess(localChatMsgId);
                            break;
                        }
                    }
                    break;
                }
                case "action_send_msg_timeout": {
                    // Same lookup as for a send success, but it marks the message failed. A
                    // missing extra defaults to -1.
                    long localChatMsgId = intent.getLongExtra("localChatMsgId", -1);
                    for (CommunicationModel entity : dataStore) {
                        if (localChatMsgId == entity.getLocalChatMsgId()) {
                            entity.setSuccess(MeGlobal.COMMUNICATION_SEND_FAIL);
                            mAdapter.changeSendStatusFromSendingToFail(localChatMsgId);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void calculateEntityImgSize(CommunicationModel msgEntity) {
        float maxImgSize;
        // The largest side is a third of the screen width, using integer division; for example,
        // 1080 px gives 360. If the width is not positive, ChatGlobal.MAX_IMG_SIZE is used.
        int screenW = Common.getScreenWidth(this);
        if (screenW > 0) {
            maxImgSize = (float) (screenW / 3);
        } else {
            maxImgSize = ChatGlobal.MAX_IMG_SIZE;
        }
        float imgHeight = msgEntity.getPicHeight();
        float imgWidth = msgEntity.getPicWidth();
        // A missing or non-positive size falls back to a 100 x 100 box with no border added.
        if (imgHeight <= 0 || imgWidth <= 0) {
            imgHeight = 100;
            imgWidth = 100;
        } else {
            // When either side reaches the limit, the longer side becomes the limit and the other
            // side keeps the aspect ratio, plus borders. For example, a 720 x 1440 image with a
            // limit of 360 gives scale 0.5, a height of 360 plus the border and a width of 180
            // plus the border.
            if (imgHeight >= maxImgSize || imgWidth >= maxImgSize) {
                float scale = imgWidth / imgHeight;
                if (imgHeight > imgWidth) {
                    imgHeight = maxImgSize + ChatGlobal.BORDER_HEIGHT;
                    imgWidth = maxImgSize * scale + ChatGlobal.BORDER_WIDTH;
                } else {
                    imgWidth = maxImgSize + ChatGlobal.BORDER_WIDTH;
                    imgHeight = maxImgSize / scale + ChatGlobal.BORDER_HEIGHT;
                }
            } else {
                // Images under the limit keep their size and only get the border added.
                imgHeight = imgHeight + ChatGlobal.BORDER_HEIGHT;
                imgWidth = imgWidth + ChatGlobal.BORDER_WIDTH;
            }
        }
        // The sizes are truncated to int when they are written back over the picture size fields.
        msgEntity.setPicHeight((int) imgHeight);
        msgEntity.setPicWidth((int) imgWidth);
    }

    private void showClearAllDialog() {
        // Clearing runs only after the user confirms; cancel just closes the dialog.
        CommonDialog clearDataConfirmDialog = new CommonDialog(this);
        clearDataConfirmDialog.setTitle(getString(R.string.chat_clear))
                .setMessage(getString(R.string.clear_all_records))
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        clearAll();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void releaseSource() {
        if (communicationMsgReceiver != null) {
            unregisterReceiver(communicationMsgReceiver);
        }
        // Besides the receiver, this also clears the image loader's memory cache and the feedback
        // send queue when the screen is destroyed.
        ImageLoaderUtil.getInstance().clearMemoryCache();
        FeedbackMsgQueueManager.getInstance().clearList();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // A pull-down loads the next page of stored history through GetDataTask; pull-up has
            // no action.
            new GetDataTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    /**
     * Waits 500 ms off the main thread, then loads the next page on the main thread in
     * onPostExecute, where touching dataStore and the adapter is allowed.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadLocalChatHistoryItem();
            // Ends the refresh animation after the page is added, whether or not it found any
            // rows.
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
