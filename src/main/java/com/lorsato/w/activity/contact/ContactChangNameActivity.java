/*
 * Edits the remark a user keeps for a contact, read as an AccountModel from the "contactinfo"
 * extra. The field is prefilled from the stored remark, capped at 90 characters, and shows a live
 * character count. Submitting sends the trimmed text through the C2S controller and shows a
 * spinner until a success or fail broadcast arrives. On success the stored add-friend message is
 * cleared, the new remark is broadcast with the account id, and the screen closes; on failure a
 * dialog is shown.
 */
package com.lorsato.w.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.Validator;

public class ContactChangNameActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private ImageView mBackView;
    private TextView mCountView;
    private Button mSubmitView;
    private EditText mNameView;

    /**
     * Read in onCreate before any view is built. Every later method uses it without a null check.
     */
    private AccountModel contact;
    private ProgressSpinnerDialog mProgressDialog;

    /**
     * Holds the trimmed text last read from the field. The success handler broadcasts this value,
     * so it is the text that was submitted.
     */
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = (AccountModel) this.getIntent().getSerializableExtra("contactinfo");
        setContentView(R.layout.account_change_remark_activity);
        addReceiver();
        initView();
        setRemarkView(contact);
        setListener();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) this.findViewById(R.id.iv_back);
        TextView mTitleView = (TextView) this.findViewById(R.id.tv_common_title);
        mNameView = (EditText) this
                .findViewById(R.id.et_content);
        mSubmitView = (Button) this.findViewById(R.id.btn_submit);
        mCountView = (TextView) this.findViewById(R.id.tv_word_count);
        mTitleView.setText(this.getString(R.string.contact_remark));
        mCountView.setText(String.format(this.getString(R.string.count_word), 0,
                90));
        // Caps typed or pasted text at 90 characters, the same limit used by the count label and
        // by doSubmit.
        mNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                90)});
        mSubmitView.setText(this.getString(R.string.submit));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        mNameView.addTextChangedListener(this);
    }

    /**
     * Uses the stored remark unless it is empty or the literal string "null". Otherwise, if the
     * request message is also empty or "null", the field is cleared. The count is then recomputed
     * from the trimmed text, so "  Bob " counts as 3.
     */
    private void setRemarkView(AccountModel accountModel) {

        if (!Validator.isEmpty(accountModel.getRemark())
                &&  !"null".equals(accountModel.getRemark())) {
            mNameView.setText(accountModel.getRemark());
        } else if (Validator.isEmpty(accountModel.getRequestAddFriendMsg())
                || "null".equals(accountModel.getRequestAddFriendMsg())) {
            mNameView.setText("");
            mCountView.setText(Integer.toString(90));
        }
        remark = mNameView.getText().toString().trim();
        mCountView.setText(String.format(this.getString(R.string.count_word),
                remark.length(), 90));
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.btn_submit:
                doSubmit();
                break;

            default:
        }
    }

    /**
     * Trimmed text equal to the stored remark closes the screen without a request, so a change in
     * surrounding spaces alone is not sent. Text over 90 characters is refused with a toast.
     * Anything else shows the spinner and sends the request.
     */
    private void doSubmit() {
        remark = mNameView.getText().toString().trim();
        if (remark.equals(contact.getRemark())) {
            this.onBackPressed();
        } else {
            if (remark.length() > 90) {
                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.contact_input_remark_more_length),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                    .remarkContacts(contact.getRelationType(),contact.getAccountId(), remark);
        }

    }

    /**
     * Listens for the remark result actions. From API 33 the receiver is not exported; before
     * that, senders need the permission in CommonGlobal.
     */
    public void addReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter
                .addAction("com_lorsato_activity_ContactDetailInfoActivity_remark_success");
        myIntentFilter
                .addAction("com_lorsato_activity_ContactDetailInfoActivity_remark_fail");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(RemarkFriendBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(RemarkFriendBroadcastReceiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the receiver unregistered before the base class finishes
        // destruction.
        stopProgressDialog();
        unregisterReceiver(RemarkFriendBroadcastReceiver);
        super.onDestroy();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressSpinnerDialog(this, this
                    .getString(R.string.contact_friend_remarking));
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private BroadcastReceiver RemarkFriendBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The spinner is closed first for either result.
            ContactChangNameActivity.this.stopProgressDialog();
            if (action
                    .equals("com_lorsato_activity_ContactDetailInfoActivity_remark_fail")) {
                // On failure the user stays on the screen with the text intact, and the dialog has
                // one button with no click handler.
                CommonDialog customDialog = new CommonDialog(context);
                customDialog
                        .setMessage(
                                ContactChangNameActivity.this.getString(R.string.contact_add_remark_failed))
                        .setNegativeButton(
                                ContactChangNameActivity.this.getString(R.string.logout_yes),
                                null).show();
            } else if (action
                    .equals("com_lorsato_activity_ContactDetailInfoActivity_remark_success")) {
                // Clears the stored add-friend request message for this account once the remark is
                // saved.
                AccountDao.updateRequestAddFriendMsg(contact.getAccountId(), "");
                Intent intent2 = new Intent(
                        "com_lorsato_fragment_ContactFragment_remark_update");
                intent2.putExtra("account_id",
                        contact.getAccountId());
                intent2.putExtra("contact_remark_str", remark);
                // The broadcast is limited to this app's package and carries the account id and
                // the submitted remark.
                intent2.setPackage(getPackageName());
                sendBroadcast(intent2);
                ContactChangNameActivity.this.onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The count uses the untrimmed length on each change, so it can exceed the length that
     * doSubmit will send.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCountView.setText(String.format(
                this.getString(R.string.count_word), s.length(),
                90));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns true only for an Enter key event, which reports that event as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

}
