/*
 * Lets the user edit a chat group's description, capped at 900 characters, with a live character
 * counter, and submits changes through the C2S chatAction request. onCreate reads the group id and
 * current description from the intent, fills the editor, then attaches listeners and registers a
 * receiver for description updates and group closure. Submitting unchanged text just closes the
 * screen; changed text is sent trimmed and the screen closes without waiting for a reply. The
 * receiver is unregistered in onDestroy.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.lorsato.w.utils.Validator;

/**
 * 群聊群描述界面
 */
public class ChatGroupDescriptionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    
    private ImageView mBackView;
    
    private Button mSubmitView;
    
    private EditText descriptionView;
    
    private TextView mCountView;
    
    private String mGroupDescription;
    
    /**
     * Used by the input filter, by the length check in submit and as the maximum shown in the
     * counter.
     */
    private final int descriptionLen = 900;
    
    /**
     * Is -1 when the "groupId" extra is missing; submit then sends nothing.
     */
    private long groupId;
    
    /**
     * The text the screen opened with, read from the "groupDiscription" extra; submit compares
     * against it to detect a change.
     */
    private String groupDescription;
    
    private ChatGroupDescriptonReceiver desReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.groupId = this.getIntent().getLongExtra("groupId", -1);
        this.groupDescription = this.getIntent().getStringExtra("groupDiscription");
        setContentView(R.layout.chat_group_description_activity);
        initView();
        setListener();
        initReceiver();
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
        releaseSource();
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.bt_submit:
                this.submitChatGroupDescription();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        goBack();
    }
    
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mSubmitView = (Button) findViewById(R.id.bt_submit);
        descriptionView = (EditText) findViewById(R.id.et_description);
        // The LengthFilter stops input beyond descriptionLen characters.
        descriptionView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(descriptionLen) });
        mCountView = (TextView) this.findViewById(R.id.tv_word_num);
        // The counter is first set to zero, then recomputed after the editor is filled.
        mCountView.setText(String.format(this.getString(R.string.count_word), 0, descriptionLen));
        // The text watcher is added later in setListener, so this setText does not update the
        // counter, which is why the count is computed by hand below. That count uses the trimmed
        // length, e.g. "  hi  " shows 2, while onTextChanged counts raw length.
        this.descriptionView.setText(groupDescription);
        String wordLen =
                String.format(this.getString(R.string.count_word), descriptionView.getText().toString().trim().length(),
                        descriptionLen);
        mCountView.setText(wordLen);
    }
    
    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        descriptionView.addTextChangedListener(this);
    }
    
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The first two actions are handled the same way; the third handles group closure.
        filter.addAction("action_action_change_description");
        filter.addAction("action_change_description_successed");
        filter.addAction("chat_group_change_closed");
        this.desReceiver = new ChatGroupDescriptonReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(desReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(desReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }
    
    /**
     * 提交群描述
     */
    private void submitChatGroupDescription() {
        // The raw text is compared for change, but the trimmed text is what gets sent, so adding
        // only a trailing space counts as a change and resends the same trimmed text.
        mGroupDescription = descriptionView.getText().toString();
        if (!Validator.isEmpty(mGroupDescription)) {
            if (mGroupDescription.length() > descriptionLen) {
                Toast.makeText(ChatGroupDescriptionActivity.this, getString(R.string.chat_exeed_max_len),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // If the intent carried no description, groupDescription is null, equals returns false,
        // and the text is sent.
        if (mGroupDescription.equals(this.groupDescription)) {
            this.goBack();
        } else {
            // With groupId -1 nothing is sent and the screen stays open.
            if (this.groupId != -1) {
                String descriptionContent = this.descriptionView.getText().toString().trim();
                String[] params = { Long.toString(groupId), descriptionContent };
                LorsatoApp.getInstance(ChatGroupDescriptionActivity.this).getRoot().getC2SCtrl()
                        .chatAction(C2S_ChatAction.TYPE_CHANGE_DESCRIPTION, params);
                this.goBack();
            }
        }
    }
    
    /**
     * 释放资源
     */
    private void releaseSource() {
        if (desReceiver != null) {
            this.unregisterReceiver(desReceiver);
        }
    }
    
    class ChatGroupDescriptonReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both update actions overwrite the editor with the server's text, replacing unsaved
            // edits; setText fires onTextChanged, so the counter follows.
            if (action.equals("action_action_change_description")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                if (groupId == serverGroupId) {
                    String groupDescription = intent.getStringExtra("groupDescription");
                    descriptionView.setText(groupDescription);
                }
            } else if (action.equals("action_change_description_successed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                if (groupId == serverGroupId) {
                    String groupDescription = intent.getStringExtra("groupDescription");
                    descriptionView.setText(groupDescription);
                }
            } else if (action.equals("chat_group_change_closed")) {
                // Missing extras default to -1 and false, so the dialog appears only for a
                // matching group whose closed flag is true.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                if (serverGroupId == groupId) {
                    if (bClosed) {
                        CommonDialog customDialog = new CommonDialog(context);
                        customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                                .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(ChatGroupDescriptionActivity.this, MainActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP returns to an existing
                                        // MainActivity rather than starting a new one.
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
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the raw length, so leading and trailing whitespace are included.
        String wordCount = String.format(this.getString(R.string.count_word), s.length(), descriptionLen);
        mCountView.setText(wordCount);
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
}
