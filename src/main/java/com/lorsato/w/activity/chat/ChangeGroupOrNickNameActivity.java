/*
 * Lets the user edit either a group's name or their own nickname in that group, chosen by the
 * changeType extra (3 or 4), and sends the new value to the server through the C2S controller's
 * chatAction. onCreate reads groupId and changeType, looks up the views, attaches listeners and
 * registers the broadcast receiver, then fills the editor and the length counter for the chosen
 * mode. A name change keeps the screen open until a success broadcast for the same group closes
 * it. A nickname change returns the new value as the activity result and closes at once. The
 * receiver stays registered from onCreate until onDestroy.
 */
package com.lorsato.w.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;

/**
 * 修改群名称或自己的群内昵称
 */
public class ChangeGroupOrNickNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    // 原群名称或昵称
    private String srcName = "";
    private ImageView mBackView;
    private EditText mNameView;
    private Button mSubmitView;

    // 广播接收者
    private ChatMsgReceiver chatMsgReceiver;

    /**
     * Stays -1 when the groupId extra is missing. doChangeName then sends nothing, and a broadcast
     * matches only if its serverGroupId is also missing or -1.
     */
    private long groupId; // 群ID

    /**
     * Only these two values of the changeType extra are handled. Any other value leaves the title
     * empty and sets no length limit, and submit does nothing.
     */
    private final static int CHANGE_CHAT_TITLE = 3; // 修改群名称
    private final static int CHANGE_CHAT_NICKNAME = 4; // 修改我的群内昵称

    /**
     * Trimmed text of the last submission. It is sent as the second chatAction argument and, for a
     * nickname, returned in the result intent.
     */
    private String mName; // 群名称或昵称

    private int changeType; // 0--默认值, 3--群名称, 4--我的群内昵称

    private TextView tvTitle;
    private TextView mCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupId = this.getIntent().getLongExtra("groupId", -1l);
        changeType = this.getIntent().getIntExtra("changeType", 0);
        setContentView(R.layout.chat_change_name_activity);

        // The views must be looked up before setListener and the mode setup below use them.
        initView();
        setListener();
        initReceiver();

        if (changeType == CHANGE_CHAT_TITLE) {
            tvTitle.setText(R.string.chat_change_group_name);
            mCountView.setText(String.format(getString(R.string.count_word), 0, 30));
            // The filter is installed before setText, and TextView applies its filters to text set
            // in code too. A stored name longer than 30 characters therefore starts cut to 30.
            mNameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
            srcName = this.getIntent().getStringExtra("groupName");
            mNameView.setText(srcName);
            // The text watcher is already attached, so setText has fired onTextChanged with the
            // raw length. This line overwrites the counter with the trimmed length: " ab " shows
            // 2, not 4.
            String wordLen = String.format(getString(R.string.count_word), mNameView.getText().toString().trim().length(), 30);
            mCountView.setText(wordLen);
        } else if (changeType == CHANGE_CHAT_NICKNAME) {
            tvTitle.setText(R.string.chat_change_group_nick_name);
            mCountView.setText(String.format(getString(R.string.count_word), 0, 12));
            // Nickname mode mirrors the group-name branch with a 12-character limit.
            mNameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            srcName = this.getIntent().getStringExtra("nickName");
            mNameView.setText(srcName);
            String wordLen = String.format(getString(R.string.count_word), mNameView.getText().toString().trim().length(), 12);
            mCountView.setText(wordLen);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with initReceiver, which runs once in every onCreate, so one unregister matches
        // the single registration.
        releaseSource();
        super.onDestroy();
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                doChangeName();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon both go through goBack, so the same slide-right animation
        // plays.
        goBack();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mNameView = (EditText) this.findViewById(R.id.et_content);
        mSubmitView = (Button) this.findViewById(R.id.btn_submit);
        tvTitle = (TextView) this.findViewById(R.id.tv_common_title);
        mCountView = (TextView) this.findViewById(R.id.tv_word_count);
        mSubmitView.setText(getString(R.string.submit));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        mNameView.addTextChangedListener(this);
    }

    /**
     * finish comes first, and overridePendingTransition then applies the given animations to the
     * exit transition that finish started.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Listens for the outcome of a name change and for the group being closed. From TIRAMISU on,
     * the receiver is flagged not exported; earlier versions instead require senders to hold the
     * CommonGlobal permission.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_change_title_successed");
        intentFilter.addAction("action_change_title_failed");
        intentFilter.addAction("chat_group_change_closed");
        chatMsgReceiver = new ChatMsgReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatMsgReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * 广播接收者
     */
    class ChatMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Success closes the screen only when the broadcast's serverGroupId equals this
            // group's id; a success for another group is ignored.
            if (action.equals("action_change_title_successed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1l);
                if (groupId == serverGroupId) {
                    Toast.makeText(ChangeGroupOrNickNameActivity.this, R.string.chat_change_group_name_success,
                            Toast.LENGTH_SHORT).show();
                    goBack();
                }
            } else if (action.equals("action_change_title_failed")) {
                // For this group, a dialog says the name exists and the screen stays open for
                // another try. A failure for any other group still shows the same message as a
                // toast.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1l);
                if (groupId == serverGroupId) {
                    CommonDialog customDialog = new CommonDialog(ChangeGroupOrNickNameActivity.this);
                    customDialog.setMessage(ChangeGroupOrNickNameActivity.this.getResources().getString(R.string.chat_group_name_exists))
                            .setPositiveButton(ChangeGroupOrNickNameActivity.this.getResources().getString(R.string.ok), null).show();
                } else {
                    Toast.makeText(ChangeGroupOrNickNameActivity.this, R.string.chat_group_name_exists, Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1l);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                // The dialog appears only when the closed flag is set for this exact group; its
                // confirm button returns the user to MainActivity.
                if (serverGroupId == groupId && bClosed) {
                    CommonDialog customDialog = new CommonDialog(context);
                    customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                            .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(ChangeGroupOrNickNameActivity.this, MainActivity.class);
                                    // CLEAR_TOP together with SINGLE_TOP reuses an existing
                                    // MainActivity in the task and drops the activities above it,
                                    // rather than creating a new instance.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                                }
                            }).show();
                }
            }
        }

    }

    /**
     * Validates the edited text for the current mode, then sends it. Two checks give the same
     * toast: the first catches an empty field, the second catches text such as "   " that trims to
     * empty. Trimmed text equal to srcName closes without a request: " Team " against "Team" just
     * goes back.
     */
    private void doChangeName() {
        if (changeType == CHANGE_CHAT_TITLE) {
            mName = mNameView.getText().toString();
            if (TextUtils.isEmpty(mName)) {
                Toast.makeText(this, R.string.chat_group_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            mName = mName.trim();
            if (TextUtils.isEmpty(mName)) {
                Toast.makeText(this, R.string.chat_group_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mName.equals(srcName)) { // 名称相同,则直接返回不修改
                goBack();
                return;
            }
        } else if (changeType == CHANGE_CHAT_NICKNAME) {
            mName = mNameView.getText().toString();
            if (TextUtils.isEmpty(mName)) {
                Toast.makeText(this, R.string.chat_nick_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            mName = mName.trim();
            if (TextUtils.isEmpty(mName)) {
                Toast.makeText(this, R.string.chat_nick_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mName.equals(srcName)) { // 名称相同,则直接返回不修改
                goBack();
                return;
            }
        }
        // Without a group id no request is sent and the screen stays open.
        if (groupId != -1) {
            switch (changeType) {
                case CHANGE_CHAT_TITLE:
                    // The name change does not close the screen here; the success broadcast
                    // handled in ChatMsgReceiver does.
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                            .chatAction(C2S_ChatAction.TYPE_CHANGE_GROUP_TITLE, new String[] { Long.toString(groupId), mName });
                    break;
                case CHANGE_CHAT_NICKNAME:
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                            .chatAction(C2S_ChatAction.TYPE_CHANGE_NICKNAME, new String[] { Long.toString(groupId), mName });

                    // The nickname path does not wait for a server reply. It returns RESULT_OK at
                    // once, reusing the launching intent with nickName replaced by the new value.
                    Intent intentNickName = getIntent();
                    intentNickName.putExtra("nickName", mName);
                    setResult(Activity.RESULT_OK, intentNickName);
                    goBack();
                    break;
                default:
                    break;
            }
        }
    }

    private void releaseSource() {
        if (chatMsgReceiver != null) {
            unregisterReceiver(chatMsgReceiver);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Here the counter uses the untrimmed length, so spaces count while typing. The limits 30
        // and 12 match the LengthFilter set in onCreate.
        if (changeType == CHANGE_CHAT_TITLE) {
            String wordCount = String.format(getString(R.string.count_word), charSequence.length(), 30);
            mCountView.setText(wordCount);
        } else if (changeType == CHANGE_CHAT_NICKNAME) {
            String wordCount = String.format(getString(R.string.count_word), charSequence.length(), 12);
            mCountView.setText(wordCount);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

}
