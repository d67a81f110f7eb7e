/*
 * Searches the members of one meeting by keyword and lists the matches, with a host badge,
 * relationship labels and purchase counts on each row. onCreate wires the views, registers a
 * broadcast receiver and reads the meeting id, host id and title from the launching intent.
 * Pressing search on the keyboard sends the keyword through the app's client-to-server controller.
 * The answer comes back later as a broadcast that replaces three parallel lists read by the inner
 * adapter. Tapping a row opens the member's profile for a result, and the returned relation type
 * is written into the stored account before the list is redrawn.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MeetingMemberSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers search results,
     * member-removal notices and meeting-invalid notices.
     */
    private MyReceiver mReceiver;
    private EditText mSearchView;
    private TextView mCancelView;
    private ImageView mClearView;
    private ListView mMemberView;
    private LinearLayout mContentLayout;
    private TextView mNoResultView;
    /**
     * Read from the launching intent in getData; it is 0 when the extra is missing, and that value
     * is still sent with every search.
     */
    private long meetingId;
    /**
     * Compared against each row's account id to decide whether the host label shows; it is 0 when
     * not supplied.
     */
    private long meetingHostId;
    private MeetingMemberAdapter mMeetingMemberAdapter;
    /**
     * The three lists below are parallel: index i in each describes the same member. getCount uses
     * meetingMemberList's size, so the other two must be at least as long. Each search broadcast
     * replaces all three together.
     */
    private ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);
    private ArrayList<MeetingMemberModel> meetingMemberList = new ArrayList<MeetingMemberModel>(0);
    /**
     * Per-member count shown as the bought text; it is separate from
     * MeetingMemberModel.getNumBought, which only decides whether the icon shows.
     */
    private ArrayList<Integer> numBoughtList = new ArrayList<Integer>(0);
    private MenuPopup addContent;
    private String meetingName;

    /**
     * Request code for the member profile screen, matched again in onActivityResult.
     */
    private final int MEMBER_VIEW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_member_search_activity);
        // initView must run before setListener, which attaches listeners to the views it looks up.
        // The receiver is registered before the user can start a search, so the result broadcast
        // cannot arrive unheard.
        initView();
        setListener();
        registReceiver();
        initAddContentPopupWindw();
        getData();
        showKeyBoard();
    }

    @SuppressLint("InflateParams")
    private void initAddContentPopupWindw() {
        View view = LayoutInflater.from(this).inflate(R.layout.product_member_popup, null);
        Button cancle = (Button) view.findViewById(R.id.bt_cancel);
        Button chat = (Button) view.findViewById(R.id.bt_chat);
        Button history = (Button) view.findViewById(R.id.bt_history);
        cancle.setOnClickListener(this);
        chat.setOnClickListener(this);
        history.setOnClickListener(this);
        // Built once here and reused; its three buttons all route to this activity's onClick.
        addContent = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addContent.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the popup closes, whatever dimmed it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void getData() {
        // Missing extras leave both ids at 0 and the title null; the title is only passed on to
        // the profile screen.
        meetingId = getIntent().getLongExtra("meeting_id", 0);
        meetingHostId = getIntent().getLongExtra("meeting_host_id", 0);
        meetingName = getIntent().getStringExtra("meeting_title");
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        mCancelView = (TextView) findViewById(R.id.tv_cancel);
        mNoResultView = (TextView) findViewById(R.id.tv_no_result);
        mClearView = (ImageView) findViewById(R.id.iv_clear);
        mSearchView = (EditText) findViewById(R.id.tv_search);
        mMemberView = (ListView) findViewById(R.id.lv_members);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void setListener() {
        mCancelView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action triggers a request, and only while the network is up.
                // Returning false lets the default editor handling continue, so the action is not
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (DeviceUtil.isNetConnected(MeetingMemberSearchActivity.this)) {
                        search();
                    } else {
                        Toast.makeText(MeetingMemberSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // The popup's cancel button only closes the popup.
                dissmisPupupWindow();
                break;
            case R.id.tv_cancel:
                // Behaves like the back key, which here simply finishes the activity.
                onBackPressed();
                break;
            case R.id.iv_clear:
                mSearchView.setText("");
                break;
            case R.id.bt_add_friend:
                showAddAllDialog();
                break;
            case R.id.bt_chat:
                // A private chat with the signed-in account itself is refused with a toast, and
                // the early return leaves the popup open.
                if (LorsatoApp.getInstance(this).getRoot().getMe().accountId == ((AccountModel) mMemberView.getTag()).getAccountId()) {
                    Toast.makeText(this, getString(R.string.product_chat_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The target account id and name are read from the object held as the list view's
                // tag, cast to AccountModel.
                Intent intent = new Intent(this, ChatPrivateViewActivity.class);
                intent.putExtra("back_to_from_page", false);
                intent.putExtra("account_id", ((AccountModel) mMemberView.getTag()).getAccountId());
                intent.putExtra("name", ((AccountModel) mMemberView.getTag()).getName());
                startActivity(intent);
                dissmisPupupWindow();
                break;
            case R.id.bt_history:
                // Reuses the launching intent as the result, so the caller gets its own extras
                // back plus the chosen account id and name; the screen then closes.
                Intent speakHistory = getIntent();
                speakHistory.putExtra("account_id", ((AccountModel) mMemberView.getTag()).getAccountId());
                speakHistory.putExtra("name", ((AccountModel) mMemberView.getTag()).getName());
                setResult(RESULT_OK, speakHistory);
                dissmisPupupWindow();
                onBackPressed();
                break;
        }
    }

    private void dissmisPupupWindow() {
        if (addContent != null) {
            addContent.dismiss();
        }
    }

    private void showAddAllDialog() {
        // Editable dialog whose typed text becomes the verification message sent with every friend
        // request.
        final CommonDialog addAllDialog = new CommonDialog(this);
        addAllDialog.setTitle(getString(R.string.product_add_all)).setEditable(true).setHint(getString(R.string.contact_verify)).setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {

            @Override
            public void onClick() {
                if (DeviceUtil.isNetConnected(MeetingMemberSearchActivity.this)) {
                    ArrayList<String> data = new ArrayList<String>(0);
                    int size = 0;
                    // Each eligible account adds three strings (id, message, "0"), so data holds 3
                    // × size entries. For example, four results where one is already a friend
                    // (relation type 1) and one is the signed-in user give size 2 and six strings.
                    for (int i = 0; i < accountList.size(); i++) {
                        AccountModel accountModel = accountList.get(i);
                        if (accountModel.getRelationType() != 1 && accountModel.getAccountId() != LorsatoApp.getInstance(MeetingMemberSearchActivity.this).getRoot().getMe().accountId) {
                            data.add(Long.toString(accountModel.getAccountId()));
                            data.add(addAllDialog.getContent());
                            data.add("0");
                            size++;
                        }
                    }
                    // No request is sent when every result was skipped.
                    if (size > 0) {
                        LorsatoApp.getInstance(MeetingMemberSearchActivity.this).getRoot().getC2SCtrl().requestFriendContacts(size, data);
                    }

                } else {
                    Toast.makeText(MeetingMemberSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), null);
        addAllDialog.show();
    }

    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_member_search_success");
        filter.addAction("contact_refresh_member_info");
        filter.addAction("meeting_is_not_valid");
        // From API 33 a runtime receiver must declare whether it is exported; older versions
        // instead restrict senders to holders of the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private void hideKeyBoard() {
        // Nothing to hide when no view holds focus.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyBoard() {
        // Posted 200 ms later rather than run directly in onCreate, because the input method
        // generally ignores showSoftInput until the window has focus. The search field takes focus
        // first, so typing goes there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchView, 0);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyBoard();
        // Pairs with the unconditional registration in onCreate.
        unregisterReceiver(mReceiver);
    }

    private void setAdapter() {
        // The first result attaches a new adapter, and later results only notify it. The adapter
        // reads the activity's list fields directly, so it already sees lists that a broadcast
        // replaced.
        if (mMeetingMemberAdapter == null) {
            mMeetingMemberAdapter = new MeetingMemberAdapter();
            mMemberView.setAdapter(mMeetingMemberAdapter);
        } else {
            mMeetingMemberAdapter.notifyDataSetChanged();
        }
    }

    class MeetingMemberAdapter extends BaseAdapter {

        /**
         * Holder cached in each row view's tag, so recycled rows skip the findViewById lookups.
         */
        class ViewHold {
            ImageView mHeadView;
            TextView mNameView;
            TextView mRaltionView;
            TextView mRaltionView2;
            TextView mIsBoughtView;
            TextView mCaptainView;
            ImageView mOpinionView;
            ImageView mMoreView;
        }

        /**
         * Removes the first member with the given account id from all three parallel lists at the
         * same index, which keeps them aligned; a match at index 2 removes element 2 from each.
         * Null entries are skipped but still counted. When nothing matches, the lists are
         * unchanged. The caller must notify the adapter afterwards.
         */
        public void updateSessionInfo(final long targetAccountId) {
            final Iterator<MeetingMemberModel> iterators = meetingMemberList.iterator();
            int index = 0;

            while (iterators.hasNext()) {
                MeetingMemberModel meetingMemberModel = iterators.next();
                if (meetingMemberModel != null && meetingMemberModel.getAccountId() == targetAccountId) {
                    iterators.remove();
                    accountList.remove(index);
                    numBoughtList.remove(index);
                    break;
                }
                index++;
            }
        }

        @Override
        public int getCount() {
            // Row count follows the member list; the account and count lists are read at the same
            // position.
            return meetingMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; getView reads the lists by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AccountModel accountModel = accountList.get(position);
            final MeetingMemberModel meetingMemberModel = meetingMemberList.get(position);
            int numBought = numBoughtList.get(position);
            ViewHold viewHold;
            // Rows are recycled, so every branch below sets visibility both ways; otherwise a
            // label left visible by an earlier member could show on this one.
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingMemberSearchActivity.this).inflate(R.layout.product_member_item, null);
                viewHold = new ViewHold();
                viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHold.mCaptainView = (TextView) convertView.findViewById(R.id.tv_captain);
                viewHold.mOpinionView = (ImageView) convertView.findViewById(R.id.iv_opinion);
                viewHold.mRaltionView = (TextView) convertView.findViewById(R.id.tv_relation);
                viewHold.mRaltionView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
                viewHold.mIsBoughtView = (TextView) convertView.findViewById(R.id.tv_is_bought);
                viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.mNameView.setText(accountModel.getName());

            // meeting host
            if (accountModel.getAccountId() == meetingHostId) {
                viewHold.mCaptainView.setVisibility(View.VISIBLE);
                viewHold.mCaptainView.setText(getString(R.string.meeting_host));
            } else {
                viewHold.mCaptainView.setVisibility(View.GONE);
            }

            // The icon depends on the member model's own count, while the text further down uses
            // numBoughtList.
            if (meetingMemberModel.getNumBought() > 0) {
                viewHold.mOpinionView.setVisibility(View.VISIBLE);
                viewHold.mOpinionView.setImageResource(R.drawable.iconbought);
            } else {
                viewHold.mOpinionView.setVisibility(View.GONE);
            }
            // 1 shows friend, 2 leader and 3 fans; 4 shows both the leader and fans labels; any
            // other value hides both.
            switch (accountModel.getRelationType()) {
                case 1:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_friend));
                    break;
                case 2:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_leader));
                    break;
                case 3:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_fans));
                    break;
                case 4:
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_leader));
                    viewHold.mRaltionView2.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView2.setText(getString(R.string.contact_fans));
                    break;
                default:
                    viewHold.mRaltionView.setVisibility(View.GONE);
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    break;
            }
            // 对方屏蔽我
            if (accountModel.getOppositeRelationType() == 5) {
                // These rows override the name and avatar, hide the labels and the more icon, and
                // are disabled.
                viewHold.mRaltionView.setVisibility(View.GONE);
                viewHold.mRaltionView2.setVisibility(View.GONE);
                viewHold.mNameView.setText(R.string.contact_been_hiddlen);
                viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
                viewHold.mMoreView.setVisibility(View.GONE);
                convertView.setClickable(false);
                convertView.setEnabled(false);
            } else {
                viewHold.mMoreView.setVisibility(View.VISIBLE);
                convertView.setClickable(true);
                convertView.setEnabled(true);
            }

            // The position, not the account, is stored as the list view's tag, so onActivityResult
            // can find which row to update.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMemberView.setTag(position);
                    Intent intent = new Intent(MeetingMemberSearchActivity.this, MemberViewActivity.class);
                    intent.putExtra("account_id", accountModel.getAccountId());
                    intent.putExtra("titleMemberFromWhere", meetingName);
                    intent.putExtra("memberFromWhere", 1);
                    startActivityForResult(intent, MEMBER_VIEW);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            if (numBought > 0) {
                viewHold.mIsBoughtView.setVisibility(View.VISIBLE);
                // The count is substituted into the meeting_bought format string; a count of 3
                // fills that string with 3.
                viewHold.mIsBoughtView.setText(String.format(getString(R.string.meeting_bought), numBought));
            } else {
                viewHold.mIsBoughtView.setVisibility(View.GONE);
            }

            // Skipping the load keeps the blocked placeholder set above from being replaced by the
            // real avatar.
            if (accountModel.getOppositeRelationType() != 5) { // not the blocked avatar
                String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
                ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.mHeadView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
            }
            return convertView;
        }

    }

    protected void search() {
        // Whitespace-only input trims to empty and sends nothing; results arrive later through
        // MyReceiver.
        final String keyWord = mSearchView.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            // Hides an old no-result message while the new search is pending.
            mNoResultView.setVisibility(View.GONE);
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchMeetingMembersByKeyWord(meetingId, keyWord);
        }
    }

    class MyReceiver extends BroadcastReceiver {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("meeting_member_search_success".equals(action)) {
                // All three lists are replaced together from the broadcast extras. A null or empty
                // member list shows the no-result view instead of the list.
                accountList = (ArrayList<AccountModel>) intent.getSerializableExtra("contact_list");
                meetingMemberList = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");
                numBoughtList = (ArrayList<Integer>) intent.getSerializableExtra("meeting_num_bought_list");
                if (meetingMemberList == null || meetingMemberList.size() == 0) {
                    mContentLayout.setVisibility(View.GONE);
                    mNoResultView.setVisibility(View.VISIBLE);
                } else {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mNoResultView.setVisibility(View.GONE);
                    setAdapter();
                }
            } else if ("contact_refresh_member_info".equals(action)) {
                long targetAccountId = intent.getLongExtra("account_id", -1);
                int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                // Only type 10 is handled. The adapter must already exist, which means at least
                // one non-empty search result has been shown.
                if (viewType == 10 && meetingMemberList != null && mMeetingMemberAdapter != null) {
                    mMeetingMemberAdapter.updateSessionInfo(targetAccountId);
                    mMeetingMemberAdapter.notifyDataSetChanged();
                }
            } else if ("meeting_is_not_valid".equals(action)) {
                // Only the activity in front reacts, so an instance in the background does not
                // open the invalid-meeting screen.
                if (LorsatoApp.currentActivity == MeetingMemberSearchActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(MeetingMemberSearchActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 1);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 10);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else {
                Toast.makeText(MeetingMemberSearchActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK or that carry no data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case MEMBER_VIEW:
                    int relationType = data.getIntExtra("relation_type", 0);
                    Object tag = mMemberView.getTag();
                    // The tag holds the Integer position set by the row click; toString and
                    // parseInt read it back, and -1 stands for no tag.
                    int position = tag == null ? -1 : Integer.parseInt(tag.toString());
                    // The bounds check guards against a position from lists that a newer search
                    // replaced while the profile screen was open.
                    if (accountList != null && position >= 0 && position < accountList.size()) {
                        accountList.get(position).setRelationType(relationType);
                    }
                    setAdapter();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the cancel text and the history button also end the screen through
        // here.
        this.finish();
    }
}
