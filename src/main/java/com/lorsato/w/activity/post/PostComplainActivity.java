/*
 * Lets the user file a complaint about a post by picking one of five reason strings from a list,
 * optionally typing details, and submitting. onCreate sets up, in order, the views, the listeners,
 * the reason adapter and a broadcast receiver. Picking a reason stores its text in the shared
 * reason field. Submitting sends postId, that text and the trimmed details through the app's
 * client-to-server controller while a progress spinner shows. The outcome arrives as a broadcast,
 * which closes the spinner and then either confirms and leaves or reports failure; two other
 * registered actions can open a dialog or close the screen.
 */
package com.lorsato.w.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IHandleSelectComplainReason;
import com.lorsato.w.adapter.post.PostComplainAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MyNestListView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.MyToastUtil;

public class PostComplainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,TextWatcher, IHandleSelectComplainReason,
        View.OnTouchListener {
    private ImageView mBack;
    /**
     * Read from the launching intent's "postId" extra in initView, and -1 when that extra is
     * absent. It is sent with the complaint and compared against ids in incoming broadcasts.
     */
    private long postId;

    private EditText mEditView;
    private TextView tvCountView;
    private Button mSubmit;
    private ProgressSpinnerDialog mProgressDialog;
    private MyNestListView lvReasonView;

    private PostComplainAdapter postComplainAdapter;
    /**
     * Resource ids of the selectable reasons. List position n maps to reasonTitleArr[n], so the
     * adapter's rows and this array must stay in the same order.
     */
    private int[] reasonTitleArr = {
            R.string.post_complain_cheat,
            R.string.post_complain_common,
            R.string.post_complain_eroticism,
            R.string.post_complain_spite,
            R.string.post_complain_privacy,
    };

    /**
     * Text of the selected reason, resolved from reasonTitleArr. It stays null until a reason is
     * picked, and a null value makes submit show the select-a-reason toast instead of sending.
     */
    private String reason;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_complain_activity);
        // initView must run before setListener and setData2View, because both use the view fields
        // it assigns. The receiver is registered last, once the views its callbacks touch exist.
        initView();
        setListener();
        setData2View();
        registerReceiver();
    }

    /**
     * Creates the adapter once, passing this activity as the reason-selection callback; later
     * calls only refresh the existing adapter.
     */
    private void setData2View(){
        if (postComplainAdapter == null) {
            postComplainAdapter = new PostComplainAdapter(this, reasonTitleArr, this);
            lvReasonView.setAdapter(postComplainAdapter);
        } else {
            postComplainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        postId=getIntent().getLongExtra("postId", -1);
        lvReasonView = (MyNestListView) findViewById(R.id.lv_complain_reason);
        mEditView = (EditText) findViewById(R.id.et_content);
        tvCountView = (TextView) findViewById(R.id.tv_word_count);
        TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
        mSubmit = (Button) findViewById(R.id.post_complain_btn_submit);
        mBack = (ImageView) findViewById(R.id.iv_back);
        // Caps the detail text at POST_COMPLAIN_CHARACTER_MAX_LEN characters, so the counter kept
        // by onTextChanged never exceeds the max it is shown against.
        InputFilter[] fList = new InputFilter[1];
        fList[0] = new InputFilter.LengthFilter(CommonGlobal.POST_COMPLAIN_CHARACTER_MAX_LEN);
        mEditView.setFilters(fList);
        tvCountView.setText(String.format(getString(R.string.count_word),0,CommonGlobal.POST_COMPLAIN_CHARACTER_MAX_LEN));
        tvTitleView.setText(getString(R.string.post_complain_title));
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(this);
        lvReasonView.setOnItemClickListener(this);
        mSubmit.setOnClickListener(this);
        mEditView.addTextChangedListener(this);
        mEditView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.post_complain_btn_submit:
                // Passes the current reason field, which is null if neither a row tap nor the
                // adapter callback has chosen one yet.
                checkReasonAndDetail(reason);
                break;
        }
    }

    /**
     * This handler and onSelectComplainReason both write the same reason field, so whichever fires
     * last wins. updateCheckStatus moves the adapter's check mark to the tapped position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        reason = getResources().getString(reasonTitleArr[position]);
        postComplainAdapter.updateCheckStatus(position);
    }

    /**
     * With no reason, shows a centred toast and sends nothing. Otherwise the spinner is shown
     * before the request so it covers the wait, and only the receiver or onDestroy dismisses it.
     * Details may be an empty string after trimming.
     */
    private void checkReasonAndDetail(String _reason){
        if (_reason == null){
            Toast t = Toast.makeText(getApplicationContext(), R.string.select_a_post_complain_reason, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }else{
            showProgressDialog();
            String details = mEditView.getText().toString().trim();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().addPostComplain(postId, _reason, details);
        }
    }

    /**
     * Listens for four action names: two complaint results and two delete notices. On API 33
     * (TIRAMISU) and later the receiver is registered as not exported; on older versions it is
     * guarded by the app's permission, so senders must hold that permission.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_complain_successed");
        filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_omplain_failed");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
        filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Every broadcast dismisses the spinner first, whatever its action, so any of the four actions
     * ends the waiting state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent intent){
            String action = intent.getAction();
            stopProgressDialog();
            if("com_lorsato_activity_post_PostPreviewActivity_add_complain_successed".equals(action)){
                MyToastUtil.showToast(PostComplainActivity.this,R.string.submitting_success,Toast.LENGTH_SHORT);
                onBackPressed();
            }else if("com_lorsato_activity_post_PostPreviewActivity_add_omplain_failed".equals(action)){
                MyToastUtil.showToast(PostComplainActivity.this, R.string.submitting_failed,Toast.LENGTH_SHORT);
            }else if(action.equals("com_lorsato_fragment_MainTabFmPost_action_del_post")){
                // If this screen is the app's current activity, the dialog appears only when the
                // extra "delete_postId" (default 0) equals postId. When another activity is in
                // front, this screen closes at once, whichever post was named.
                if(LorsatoApp.currentActivity == PostComplainActivity.this){
                    long deletePostId = intent.getLongExtra("delete_postId", 0);
                    if(deletePostId == postId){
                        showPostDeleteDialog();
                    }
                }else {
                    onBackPressed();
                }
            }
            else if("com_lorsato_activity_post_PostViewActivity_action_del_comment".equals(action)){
                // The extra's id, defaulting to 0, is compared with postId, and only a match shows
                // the dialog.
                long deleteCommentId = intent.getLongExtra("action_delete_commentId", 0);
                if(deleteCommentId == postId){
                    showCommentDeleteDialog();
                }
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so its only way out is OK, which closes the screen through
     * onBackPressed.
     */
    protected void showCommentDeleteDialog(){
        new CommonDialog(this).setMessage(getString(R.string.post_comment_have_be_deleted)).setCancel(false).setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        }).show();
    }

    /**
     * Same non-cancelable pattern as showCommentDeleteDialog, but with the post-deleted message.
     */
    protected void showPostDeleteDialog(){
        new CommonDialog(this).setMessage(getString(R.string.post_have_deleted)).setCancel(false).setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        }).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Runs before every edit, and each time schedules a fresh 200 ms delayed request to show
        // the soft keyboard for the detail field.
        showKeyBoard();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s.length() is the full text length after the change. For example, 12 typed characters
        // show as 12 against the max.
        tvCountView.setText(String.format(getString(R.string.count_word),s.length(),CommonGlobal.POST_COMPLAIN_CHARACTER_MAX_LEN));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * The 200 ms delay lets the edit settle before showSoftInput is asked to show the keyboard for
     * mEditView.
     */
    private void showKeyBoard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditView, 0);
            }
        }, 200);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyBoard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reuses one spinner instance across submits.
     */
    private void showProgressDialog(){
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.post_submiting));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog(){
        if (mProgressDialog!=null)
            mProgressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
        hideKeyBoard();
        unregisterReceiver();
    }
    /**
     * Called only from onDestroy, pairing with the single registration made in onCreate.
     */
    private void unregisterReceiver(){
        unregisterReceiver(receiver);
        receiver = null;
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onSelectComplainReason(int reason_index) {
        reason = getResources().getString(reasonTitleArr[reason_index]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_content:
                // let the text field scroll inside the scrolling parent
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                break;

        }
        // Returning false leaves the event to the EditText's own handling, so focus, cursor
        // placement and text scrolling still work.
        return false;
    }

}
