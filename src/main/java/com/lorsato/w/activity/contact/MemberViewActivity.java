/*
 * Shows one account's profile screen and runs the follow, friend-request, delete-friend and block
 * actions on it. onCreate reads the account id and origin hints from the launching intent, fills
 * the views from the local account table, and asks the server for a fresh copy through the C2S
 * controller. Each action sends a C2S request and opens a progress spinner. Results come back as
 * broadcasts to the registered receiver, which closes the spinner, updates accountModel and
 * reapplies setAccountInfo or refreshViewLabel. On leaving, onBackPressed returns the relation
 * type, name and id as the activity result and broadcasts a list refresh.
 */
package com.lorsato.w.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.post.MemberPostListActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.services.ContactService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * 详细资料
 */

public class MemberViewActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnToggleChanged {

    /**
     * Rows that open other screens (posts, hosted history, captain history); each is wired to
     * onClick in setListener.
     */
    private RelativeLayout mPostLayout;
    /**
     * followItem holds the follow toggle row and relationItem the friend/follow/fan labels;
     * refreshViewLabel and the self check in initView show or hide both.
     */
    private RelativeLayout mHostHistoryLayout,mCaptainHistoryLayout,followItem, relationItem;
    private ImageView mHeadView, mBackView;
    private TextView mAccountView, mLorsaToIdView, signatureView, mRemarkView, mPostVipView, tvVerification;
    private TextView accountSex;
    /**
     * Action buttons whose visibility is decided only by refreshViewLabel, setAccountInfo and the
     * broadcast handlers, never by the layout alone once an account is loaded.
     */
    private Button mAddFriendView, mStartChatView, mMoreView, mRemoveBlockView;
    private ToggleButton mTogButton;
    private TextView textRelationFriend, textRelationFollow, textRelationFans, appVersionTv, tvFriendRequestStatus;
    private LinearLayout linearLayout;
    private LinearLayout mRemarkLayout;

    /**
     * The "more" popup and its inflated content are built once, on the first showPopUpWindow call,
     * and reused afterwards.
     */
    private MenuPopup morePopupView;
    private View contentView;
    /**
     * Popup item views; they stay null until the popup is first inflated, which is why
     * controlDelFriendItem checks btnDelFriendItem first.
     */
    private Button btnAddBlockItem;
    private Button btnDelFriendItem;
    private TextView tvSecondItemTopLine;

    /**
     * Receives the edit-box message from the add-friend dialog; it holds the activity only weakly.
     */
    private MyHandler myHandler;
    /**
     * Set by MyHandler from the dialog's message, then used by showKeyBoard as the target of the
     * soft keyboard.
     */
    private EditText mRequestMsgContentView;
    /**
     * Created on first use and reused; every broadcast the receiver handles closes it.
     */
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * The account being shown; replaced by server query results, accept broadcasts and table
     * reloads, and it can be null when the table has no row, in which case onClick and onToggle do
     * nothing.
     */
    private AccountModel accountModel;
    /**
     * Taken from the "account_id" extra, or -1 when the extra is missing; broadcasts are matched
     * against this id rather than accountModel's.
     */
    private long accountId;
    /**
     * When true, leaving the screen sends a refresh broadcast for the contact list (see
     * notifyUpdateView).
     */
    private boolean isNeedUpdate;
    /**
     * Forwarded unchanged in the refresh broadcast as "TYPE_OF_CONTACT_VIEW".
     */
    private int viewType;
    /**
     * Picks the friend-request message template in showAddDialog; values other than 1, 2 and 3 use
     * the plain template.
     */
    private int memberFromWhere;
    /**
     * Inserted as the second argument of the meeting, product and group request templates.
     */
    private String titleMemberFromWhere;
    /**
     * Defaults to 1 when the extra is missing; only the value 2 triggers the group nickname lookup
     * in setAccountInfo.
     */
    private byte memberViewType;
    /**
     * Set just before handleDelSucess turns the toggle off in code, so that if that change reaches
     * onToggle no unfollow request is sent; the follow-add broadcast clears it again.
     */
    private boolean isResetToggle = false;
    /**
     * True only while a delete started from this screen is pending, so that the success toast
     * appears for that delete and not for a deletion reported from elsewhere.
     */
    private boolean isSelfDelFriend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before initView because initView looks up the account by this id.
        accountId = getIntent().getLongExtra("account_id", -1);
        isNeedUpdate = getIntent().getBooleanExtra("friend_leader_list_view", false);
        // 来自通讯录的哪个界面
        viewType = getIntent().getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
        memberFromWhere = getIntent().getIntExtra("memberFromWhere", 0);
        titleMemberFromWhere = getIntent().getStringExtra("titleMemberFromWhere");
        //用户视图界面类型，2 为群成员，显示群昵称
       memberViewType = getIntent().getByteExtra("member_view_type", (byte) 1);
        // The layout has to be set before initView looks up views; setListener then needs those
        // views, so this order must stay.
        setContentView(R.layout.member_view);
        initView();
        setListener();
        addReceiver();
    }

    @Override
    protected void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.ll_member_view_layout);
        textRelationFriend = (TextView) findViewById(R.id.member_info_tv_relation_friend);
        textRelationFollow = (TextView) findViewById(R.id.member_info_tv_relation_follow);
        textRelationFans = (TextView) findViewById(R.id.member_info_tv_relation_fans);
        tvVerification = (TextView) findViewById(R.id.tv_id_verification);
        mPostVipView = (TextView) findViewById(R.id.tv_post_vip);
        followItem = (RelativeLayout) findViewById(R.id.member_rl_follow);
        relationItem = (RelativeLayout) findViewById(R.id.member_info_rl_relation);

        mHostHistoryLayout = (RelativeLayout) findViewById(R.id.rl_host_history);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mHeadView = (ImageView) findViewById(R.id.civ_head);
        mAccountView = (TextView) findViewById(R.id.tv_account_name);
        mLorsaToIdView = (TextView) findViewById(R.id.tv_lorsato_id);
        mPostLayout = (RelativeLayout) findViewById(R.id.rl_posts);
        mCaptainHistoryLayout = (RelativeLayout) findViewById(R.id.rl_captain_history);
        mRemarkLayout = (LinearLayout) findViewById(R.id.ll_remark_layout);
        mRemarkView = (TextView) findViewById(R.id.tv_remark);

        mAddFriendView = (Button) findViewById(R.id.bt_add_friend);
        mStartChatView = (Button) findViewById(R.id.bt_start_chat);
        mMoreView = (Button) findViewById(R.id.btn_more);
        mRemoveBlockView = (Button) findViewById(R.id.bt_remove_block_list);

        mTogButton = (ToggleButton) findViewById(R.id.tb_is_follows);
        accountSex = (TextView) findViewById(R.id.tv_account_sex);
        signatureView = (TextView) findViewById(R.id.member_tv_signature);
        TextView mDivideLine = (TextView) findViewById(R.id.contactinfo_usness_line);
        appVersionTv = (TextView) findViewById(R.id.tv_app_version);
        tvFriendRequestStatus = (TextView) findViewById(R.id.tv_already_friend);

        //使用弱引用的Handler，避免内存泄露
        myHandler = new MyHandler(MemberViewActivity.this);

        // Local cached copy; null when the account is not stored yet, in which case the views keep
        // their layout defaults until the server reply arrives.
        accountModel = AccountDao.queryAccountById(accountId);
        if (accountModel != null && !"null".equals(accountModel)) {
            //查看的是自己时隐藏关系相关的操作
            if (LorsatoApp.getInstance(MemberViewActivity.this).getRoot().getMe() != null
                    && accountModel.getAccountId() == LorsatoApp.getInstance(MemberViewActivity.this).getRoot().getMe().accountId) {
                relationItem.setVisibility(View.GONE);
                followItem.setVisibility(View.GONE);
                mRemarkLayout.setVisibility(View.GONE);
                mDivideLine.setVisibility(View.GONE);
            }
        }
        // setToggleView runs before setAccountInfo so that the block rules in refreshViewLabel can
        // still force the toggle off afterwards.
        if (accountModel != null && !"null".equals(accountModel)) {
            setToggleView();
            setAccountInfo();
        }
        // A server query is always sent, even with a local copy; the answer arrives as the
        // QueryAccount success or failed broadcast handled by the receiver.
        LorsatoApp.getInstance(MemberViewActivity.this)
                .getRoot()
                .getC2SCtrl()
                .queryAccount(accountId);
    }

    //设置ToggleButton对应开关效果
    private void setToggleView() {
        // Toggle on when this user follows them (leader) or both follow each other; off for fan,
        // friend, stranger and block. Any other relation type leaves the toggle as it is.
        if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_LEADER
                || accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH) {//关注，或者互相关注
            mTogButton.setToggleOn();
        }else if(accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FANS //是他的粉丝
                    ||accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FRIEND
                    || accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_STRANGER
                    || accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK){
            mTogButton.setToggleOff();
        }
    }

    @Override
    protected void setListener() {
        mHeadView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mPostLayout.setOnClickListener(this);
        mHostHistoryLayout.setOnClickListener(this);
        mCaptainHistoryLayout.setOnClickListener(this);
        mRemarkLayout.setOnClickListener(this);
        mAddFriendView.setOnClickListener(this);
        mStartChatView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mRemoveBlockView.setOnClickListener(this);
        mTogButton.setOnToggleChanged(this);
    }

    @Override
    public void onToggle(boolean on) {
        if (accountModel != null) {
            // Maps the boolean to 0/1 so each state has its own case; the server is told "1" to
            // follow and "0" to unfollow.
            switch (on ? 1 : 0) {
                case 0:
                    // Skips the unfollow request when the toggle was switched off by
                    // handleDelSucess rather than by the user.
                    if (!isResetToggle) {
                        // The spinner stays up until the receiver handles its next broadcast,
                        // normally the follow add or del result.
                        showProgressDialog();
                        LorsatoApp.getInstance(MemberViewActivity.this).getRoot().getC2SCtrl()
                                .changeFollow(accountModel.getAccountId(), "0");
                    }
                    break;
                case 1:
                    showProgressDialog();
                    LorsatoApp.getInstance(MemberViewActivity.this).getRoot().getC2SCtrl()
                            .changeFollow(accountModel.getAccountId(), "1");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no account loaded every click is ignored, including the back arrow and the popup
        // items.
        if (accountModel != null) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Here the result is set and the activity finished before the list refresh
                    // goes out; the hardware back key in onKeyDown does the two in the opposite
                    // order.
                    onBackPressed();
                    notifyUpdateView();
                    break;
                case R.id.civ_head:
                    // Opens the full-size avatar as a one-item list with index 0; the header
                    // itself shows the small-size URL from setAccountInfo.
                    Intent intents = new Intent(this, ImagesViewActivity.class);
                    ArrayList<String> pre = new ArrayList<String>(0);
                    String url = AvatarUtil.getAccountAvatarUrl(accountId,accountModel.getAvatarVersion());
                    pre.add(url);
                    intents.putExtra("image_url", pre);
                    intents.putExtra("current_img", 0);
                    startActivity(intents);
                    overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
                    break;
                case R.id.btn_more:
                    showPopUpWindow();
                    break;
                case R.id.rl_posts:
                    Intent intent = new Intent(this, MemberPostListActivity.class);
                    intent.putExtra("nick_name", accountModel.getName());
                    intent.putExtra("account_id", accountId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.ll_remark_layout:
                    Intent intentRemarkModify = new Intent(this, ContactChangNameActivity.class);
                    // Passes the whole account model so the remark editor has its current remark;
                    // the new remark comes back through the remark_update broadcast.
                    intentRemarkModify.putExtra("contactinfo", accountModel);
                    startActivity(intentRemarkModify);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.rl_host_history:
                    Intent intentHostHistory = new Intent(this, HostedMeetingsActivity.class);
                    intentHostHistory.putExtra("account_id", accountId);
                    // Passes the name as displayed, which can be a group nickname rather than the
                    // account name.
                    intentHostHistory.putExtra("nick_name", mAccountView.getText());
                    startActivity(intentHostHistory);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.rl_captain_history:
                    Intent intentCaptainHistory = new Intent(this, CaptainedProductsActivity.class);
                    intentCaptainHistory.putExtra("account_id", accountId);
                    intentCaptainHistory.putExtra("nick_name", mAccountView.getText());
                    startActivity(intentCaptainHistory);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.bt_add_friend:
                    // 已是好友状态不能添加
                    if (accountModel.getRelationType()==ContactsGlobal.CONTACT_TYPE_FRIEND) {
                        MyToastUtil.showToast(MemberViewActivity.this, R.string.contact_already_friends, 0);
                    }else{
                        showAddDialog();
                    }
                    break;
                case R.id.bt_start_chat:
                    Intent startChatIntent = new Intent(this, ChatPrivateViewActivity.class);
                    Bundle data = new Bundle();
                    data.putLong("account_id", accountModel.getAccountId());
                    data.putString("name", accountModel.getName());
                    startChatIntent.putExtras(data);
                    startActivity(startChatIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.bt_remove_block_list:
                    onDelBlack();
                    break;
                // The three popup buttons share this listener (set in showPopUpWindow), so their
                // ids are handled in the same switch.
                case R.id.btn_first_item:
                    dissmisPupupWindow();
                    // Deleting a friend checks the network before asking; blocking (the second
                    // item) does not.
                    if (!DeviceUtil.isNetConnected(MemberViewActivity.this)) {
                        MyToastUtil.showToast(MemberViewActivity.this, R.string.net_error, 0);
                        return;
                    }
                    showDeleteDialog();
                    break;
                case R.id.btn_second_item:
                    dissmisPupupWindow();
                    add2Block();
                    break;
                case R.id.btn_cancel:
                    dissmisPupupWindow();
                    break;
            }
        }
    }


    private void onDelBlack() {
        // The account name fills the placeholder in the confirm message.
        String delMsgString = String.format(getString(R.string.contact_remove_block_msg), accountModel.getName());
        CommonDialog customDialog = new CommonDialog(this);
        customDialog.setMessage(delMsgString)
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //开始传递删除
                        LorsatoApp.getInstance(MemberViewActivity.this)
                                .getRoot()
                                .getC2SCtrl()
                                .onDelBlock(new Long[]{accountId});
                        // The spinner is closed by the block_del_success or block_del_fail
                        // broadcast, or by any other broadcast that arrives first.
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void add2Block() {
        CommonDialog customDialog = new CommonDialog(this);
        customDialog.setMessage(String.format(getString(R.string.contact_add_block_msg), accountModel.getName()))
                .setPositiveButton(getResources().getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //本地不存在该用户时先存入本地数据库
                        AccountModel targetAccountModel = AccountDao.queryAccountById(accountModel.getAccountId());
                        if(targetAccountModel == null){
                            AccountDao.insertContact(accountModel);
                        }
                        showProgressDialog();
                        LorsatoApp.getInstance()
                                .getRoot()
                                .getC2SCtrl()
                                .onAddBlock(new long[]{accountId});
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    private void showDeleteDialog() {
        String delMsgString = String.format(getString(R.string.del_friend_confirm), accountModel.getName());
        CommonDialog customDialog = new CommonDialog(this);
        customDialog.setMessage(delMsgString)
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //开始传递删除
                        isSelfDelFriend = true;
                        LorsatoApp.getInstance(MemberViewActivity.this)
                                .getRoot()
                                .getC2SCtrl()
                                .delFriendContacts(accountModel.getAccountId());
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showAddDialog() {
        // The dialog title is the account name placed in the add-as-friend template.
        final String titleStr = String.format(getString(R.string.contact_add_as_friend), accountModel.getName());
        String requestMsg = "";
        // A message saved from an earlier request is reused as is; otherwise the template depends
        // on memberFromWhere, e.g. 3 uses contact_request_msg_from_group with the user's own name
        // and titleMemberFromWhere.
        if (Validator.isEmpty(accountModel.getRequestAddFriendMsg())) {
            switch (memberFromWhere) {
                case 1:
                    requestMsg = String.format(
                            getString(R.string.contact_request_msg_from_meeing),
                            LorsatoApp.getInstance(MemberViewActivity.this)
                                    .getRoot()
                                    .getMe()
                                    .accountInfo.getName(),
                            titleMemberFromWhere
                    );
                    break;
                case 2:
                    requestMsg = String.format(
                            getString(R.string.contact_request_msg_from_product),
                            LorsatoApp.getInstance(MemberViewActivity.this)
                                    .getRoot()
                                    .getMe()
                                    .accountInfo.getName(),
                            titleMemberFromWhere
                    );
                    break;
                case 3:
                    requestMsg = String.format(
                            getString(R.string.contact_request_msg_from_group),
                            LorsatoApp.getInstance(MemberViewActivity.this)
                                    .getRoot()
                                    .getMe()
                                    .accountInfo.getName(),
                            titleMemberFromWhere
                    );
                    break;
                default:
                    requestMsg = String.format(
                            getString(R.string.contact_request_msg),
                            LorsatoApp.getInstance(MemberViewActivity.this)
                                    .getRoot()
                                    .getMe()
                                    .accountInfo.getName()
                    );
                    break;
            }

        } else {
            requestMsg = accountModel.getRequestAddFriendMsg();
        }

        final CommonDialog customDialog = new CommonDialog(this);
        customDialog.setTitle(titleStr)
                .setHint(getString(R.string.contact_verify))
                .setEditCountable(true)
                .setRemarkMessage(requestMsg)
                .setRemarkMessageHandler(myHandler)
                .setPositiveButton(getString(R.string.contact_send), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //添加好友需要的验证信息
                        hideKeyBoard();
                        // Content over 90 characters is refused with a toast and nothing is sent;
                        // exactly 90 characters passes.
                        if (!Validator.isEmpty(customDialog.getContent()) && customDialog.getContent().length() > 90) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.contact_request_more_length), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The message and the "request sent" flag (1) are stored before the server
                        // call, so the pending label and the saved text hold even before a reply;
                        // the send_fail broadcast sets the flag back to 0.
                        accountModel.setRequestAddFriendMsg(customDialog.getRemarkContent());
                        accountModel.setSendFriendRequest(1);
                        ContactService.saveRequestFriendStatusInfo(accountModel);
                        // The request data is an ordered list of account id, message and source,
                        // sent with type 1.
                        ArrayList<String> data = new ArrayList<>(0);
                        data.add(Long.toString(accountModel.getAccountId()));
                        data.add(customDialog.getRemarkContent());
                        data.add(accountModel.getSource());
                        LorsatoApp.getInstance(MemberViewActivity.this)
                                .getRoot()
                                .getC2SCtrl()
                                .requestFriendContacts(1, data);
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Redraws the whole profile from accountModel; initView and several broadcast handlers call it
     * whenever the model or its relation type changes.
     */
    public void setAccountInfo() {
        mLorsaToIdView.setText(Long.toString(accountModel.getAccountId()));
        // Sex values other than male or female leave the text as the layout has it; only the male
        // case also changes the background.
        if (accountModel.getSex() == CommonGlobal.SEX_MALE) {
            accountSex.setText(getString(R.string.member_sex_male));
            accountSex.setTextColor(getResources().getColor(R.color.acount_name));
            accountSex.setBackgroundResource(R.drawable.text_style_male_type_bg);
        } else if (accountModel.getSex() == CommonGlobal.SEX_FEMALE) {
            accountSex.setText(getString(R.string.member_sex_female));
            accountSex.setTextColor(getResources().getColor(R.color.orange_yellow));
        }
        int verifyStatus = accountModel.getCertified();
        // Only a certified value of 1 shows the verification badge; any other value hides it.
        if (verifyStatus == 1) {
            tvVerification.setVisibility(View.VISIBLE);
        } else {
            tvVerification.setVisibility(View.GONE);
        }
        // Post VIP: 1 shows the badge and 0 hides it; any other value leaves the badge as it was.
        if (accountModel.getPostVip() == 1) {
            mPostVipView.setVisibility(View.VISIBLE);
        } else if (accountModel.getPostVip() == 0) {
            mPostVipView.setVisibility(View.GONE);
        }

        // The literal text "null" counts as an empty signature, so the empty-signature string is
        // shown.
        if (Validator.isEmpty(accountModel.getSignature()) || "null".equals(accountModel.getSignature())) {
            signatureView.setText(getString(R.string.contact_sing_null));
        } else {
            signatureView.setText(accountModel.getSignature());
        }

        String url = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(),accountModel.getAvatarVersion());

        ImageLoaderUtil.getForeverSaveInstance().displayImage(url, mHeadView, ImageLoaderUtil.getAvatarDisplayImageOptions());
        // The group nickname is used only when the view type is 2, a positive group_id extra
        // exists and the stored nickname is not empty; in every other case the account name is
        // shown.
        if (memberViewType == 2) {
            long groupId = getIntent().getLongExtra("group_id", -1);
            if (groupId > 0) {
                String nickName = ChatGroupMemberDao.getNickNameByAccountIdAndGroupId(groupId, accountId);
                if (Validator.isEmpty(nickName)) {
                    mAccountView.setText(accountModel.getName());
                } else {
                    mAccountView.setText(nickName);
                }
            } else {
                mAccountView.setText(accountModel.getName());
            }
        } else {
            mAccountView.setText(accountModel.getName());
        }
        // refreshViewLabel runs after the basic fields, and the block and pending checks below run
        // after it, so they have the last word on visibility.
        setRemarkView(accountModel);
        refreshViewLabel();
        if (accountModel.getAppVersion() != null) {
            appVersionTv.setText(accountModel.getAppVersion());
        }

        /**
         * 本地已向该用户发送好友请求时显示请求状态，黑名单用户则隐藏添加好友相关显示
         */
        AccountModel accountModels = AccountDao.queryAccountById(accountModel.getAccountId());
        if (accountModels != null) {
            // This only turns the pending label on; hiding it is left to refreshViewLabel and the
            // broadcast handlers.
            if (accountModels.getSendFriendRequest() == 1) {
                tvFriendRequestStatus.setVisibility(View.VISIBLE);
            }
            // A locally blocked account hides the add button, the pending label and the friend
            // label even after the checks above.
            if(AccountBlockDao.isExistBlockAccountId(accountId)) {
                mAddFriendView.setVisibility(View.GONE);
                tvFriendRequestStatus.setVisibility(View.GONE);
                textRelationFriend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets which buttons and labels show for each relation type; the remark row is shown first and
     * hidden again only for one's own profile.
     */
    private void refreshViewLabel() {
        mRemarkLayout.setVisibility(View.VISIBLE);
        // Friends get the chat button and the friend label; the follow row and add button are
        // hidden, since follow actions apply only to non-friends.
        if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FRIEND) {//他的好友
            mStartChatView.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            textRelationFriend.setVisibility(View.VISIBLE);
            textRelationFollow.setVisibility(View.GONE);
            textRelationFans.setVisibility(View.GONE);
            followItem.setVisibility(View.GONE);
            mAddFriendView.setVisibility(View.GONE);
            tvFriendRequestStatus.setVisibility(View.GONE);
        } else if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_LEADER) {//他的关注
            mAddFriendView.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            followItem.setVisibility(View.VISIBLE);
            textRelationFriend.setVisibility(View.GONE);
            textRelationFollow.setVisibility(View.VISIBLE);
            textRelationFans.setVisibility(View.GONE);
            tvFriendRequestStatus.setVisibility(View.GONE);
        } else if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FANS) {//他的粉丝
            mAddFriendView.setVisibility(View.VISIBLE);
            textRelationFriend.setVisibility(View.GONE);
            mMoreView.setVisibility(View.VISIBLE);
            textRelationFollow.setVisibility(View.GONE);
            textRelationFans.setVisibility(View.VISIBLE);
            followItem.setVisibility(View.VISIBLE);
            tvFriendRequestStatus.setVisibility(View.GONE);
        } else if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH) {//他的关注+粉丝
            mAddFriendView.setVisibility(View.VISIBLE);
            textRelationFriend.setVisibility(View.GONE);
            mMoreView.setVisibility(View.VISIBLE);
            textRelationFollow.setVisibility(View.VISIBLE);
            textRelationFans.setVisibility(View.VISIBLE);
            followItem.setVisibility(View.VISIBLE);
            tvFriendRequestStatus.setVisibility(View.GONE);
        } else if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {//他的黑名单
            // A blocked contact shows only the unblock button; the relation row, follow row and
            // chat are hidden and the toggle is forced off.
            mRemoveBlockView.setVisibility(View.VISIBLE);
            mAddFriendView.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            tvFriendRequestStatus.setVisibility(View.GONE);
            mStartChatView.setVisibility(View.GONE);
            followItem.setVisibility(View.GONE);
            mTogButton.setToggleOff();
            relationItem.setVisibility(View.GONE);
        } else if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_STRANGER) {//他的陌生人
            // A stranger relation can also be the user's own account; that case hides the remark
            // row, the more button and the relation rows.
            if (accountModel.getAccountId() != LorsatoApp.getInstance(MemberViewActivity.this).getRoot().getMe().accountId) {
                mAddFriendView.setVisibility(View.VISIBLE);
                //当该用户为对方的黑名单用户，则隐藏关注功能
                if (accountModel.getOppositeRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {
                    followItem.setVisibility(View.GONE);
                    mTogButton.setToggleOff();
                    relationItem.setVisibility(View.GONE);
                } else {
                    followItem.setVisibility(View.VISIBLE);
                    mTogButton.setToggleOff();
                    relationItem.setVisibility(View.VISIBLE);
                    mMoreView.setVisibility(View.VISIBLE);
                }
            } else {
                //自己
                mRemarkLayout.setVisibility(View.GONE);
                mMoreView.setVisibility(View.GONE);
                relationItem.setVisibility(View.GONE);
                followItem.setVisibility(View.GONE);
            }
            textRelationFriend.setVisibility(View.GONE);
            textRelationFollow.setVisibility(View.GONE);
            textRelationFans.setVisibility(View.GONE);
            tvFriendRequestStatus.setVisibility(View.GONE);
            mStartChatView.setVisibility(View.GONE);
        }
        // The local block list wins over every branch above: whatever the relation type, a blocked
        // id shows only the unblock button.
        if(AccountBlockDao.isExistBlockAccountId(accountId)) {
            mRemoveBlockView.setVisibility(View.VISIBLE);
            mAddFriendView.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            tvFriendRequestStatus.setVisibility(View.GONE);
            mStartChatView.setVisibility(View.GONE);
            followItem.setVisibility(View.GONE);
            mTogButton.setToggleOff();
            relationItem.setVisibility(View.GONE);
        }
    }

    private void setRemarkView(AccountModel _accountModel) {
        // Empty or the literal text "null" shows a blank remark.
        if (!Validator.isEmpty(_accountModel.getRemark()) && !"null".equals(_accountModel.getRemark())) {
            mRemarkView.setText(_accountModel.getRemark());
        } else {
            mRemarkView.setText("");
        }
    }

    private void showKeyBoard() {
        // The keyboard request runs 200 ms later on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(mRequestMsgContentView, 0);
            }
        }, 200);

    }

    private void hideKeyBoard() {
        // Does nothing when no view has focus, since there is no window token to hide from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    @SuppressLint("InflateParams")
    private void showPopUpWindow() {
        // Any open keyboard is hidden before the popup is shown.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Built and wired only once; the dismiss listener restores full window alpha each time the
        // popup closes.
        if (contentView == null) {
            contentView = LayoutInflater.from(this).inflate(
                    R.layout.select_categary_popup, null);
            morePopupView = new MenuPopup(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            morePopupView.setAnimationStyle(R.style.add_content_dialog);
            morePopupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
            btnDelFriendItem = (Button) contentView.findViewById(R.id.btn_first_item);
            tvSecondItemTopLine = (TextView) contentView.findViewById(R.id.tv_second_item_top_line);
            btnAddBlockItem = (Button) contentView.findViewById(R.id.btn_second_item);
            Button btnCancelPopItem = (Button) contentView.findViewById(R.id.btn_cancel);
            btnDelFriendItem.setText(getString(R.string.contact_delete_friend));
            btnAddBlockItem.setText(getString(R.string.contact_add_blocks));
            //设置按钮监听
            btnAddBlockItem.setOnClickListener(this);
            btnDelFriendItem.setOnClickListener(this);
            btnCancelPopItem.setOnClickListener(this);
        }
        // The delete-friend item is reapplied on each open because the relation can change while
        // the screen is up.
        controlDelFriendItem();

        // Tapping the more button while the popup is open closes it instead of showing it again.
        if (morePopupView.isShowing()) {
            morePopupView.dismiss();
        } else {
            morePopupView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            morePopupView.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
            //设置背景颜色变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity window to 0.5 alpha while the popup shows; the dismiss listener
            // sets it back to 1.0.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    private void controlDelFriendItem() {
        // Before the first inflate there are no item views to change.
        if (btnDelFriendItem != null) {
            if (accountModel.getRelationType() == ContactsGlobal.CONTACT_TYPE_FRIEND) {
                btnDelFriendItem.setVisibility(View.VISIBLE);
                tvSecondItemTopLine.setVisibility(View.VISIBLE);
                // With the delete item above it, the block item takes the bottom-rounded
                // background; without it, it takes the fully rounded one.
                btnAddBlockItem.setBackgroundResource(R.drawable.btn_style_square_white_bottom_selector);
            } else {
                btnDelFriendItem.setVisibility(View.GONE);
                tvSecondItemTopLine.setVisibility(View.GONE);
                btnAddBlockItem.setBackgroundResource(R.drawable.btn_style_square_white_selector);
            }
        }
    }

    private void dissmisPupupWindow() {
        // Safe to call before the popup was ever built.
        if (morePopupView != null) {
            morePopupView.dismiss();
        }
    }

    /**
     * Handles every action registered in addReceiver; each case that carries an id updates the
     * screen only when that id matches accountId or accountModel's.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every handled broadcast closes the spinner first, even one that is about another
            // account.
            stopProgressDialog();

            switch (action) {
                case "com_lorsato_fragment_ContactFragment_remark_update":
                    // The remark change applies only to the account being shown; a missing id (-1)
                    // never matches.
                    long targetAccountId = intent.getLongExtra("account_id", -1);
                    String accountRemark = intent.getStringExtra("contact_remark_str");
                    if (accountModel != null) {
                        if (accountModel.getAccountId() == targetAccountId) {
                            accountModel.setRemark(accountRemark);
                            mRemarkView.setText(accountRemark);
                        }
                    }
                    break;
                case "com_lorsato_activity_ContactDetailInfoActivity_change_add_follow":
                    targetAccountId = intent.getLongExtra("add_id", -1);
                    if (targetAccountId == accountId) {
                        //说明和当前页面相关，可以更新
                        isResetToggle = false;
                        // The new relation type comes only from the broadcast (0 when the extra is
                        // missing) and is redrawn through setAccountInfo.
                        int relationType = intent.getIntExtra("relation_type", 0);
                        accountModel.setRelationType(relationType);
                        setAccountInfo();
                    }
                    break;
                case "com_lorsato_activity_ContactDetailInfoActivity_change_del_follow":
                    targetAccountId = intent.getLongExtra("remove_id", -1);
                    if (targetAccountId == accountId) {
                        //说明和当前页面相关，可以更新
                        ContactService.resetMemberStatus(accountId);
                        int relationType = intent.getIntExtra("relation_type", 0);
                        accountModel.setRelationType(relationType);
                        setAccountInfo();
                    }
                    break;
                case "ContactStrangeActivity_addfriend_send":
                    Toast.makeText(context, getString(R.string.contact_send_success), Toast.LENGTH_SHORT).show();
                    // Shows the pending label right away; the stored flag was already saved when
                    // the request was sent.
                    tvFriendRequestStatus.setVisibility(View.VISIBLE);
                    break;
                case "ContactStrangeActivity_addfriend_send_fail":
                    // Clears the stored request flag so that setAccountInfo no longer shows the
                    // pending label, then tells the user the request was refused.
                    AccountDao.updateSendFriendRequest(accountId, 0);
                    tvFriendRequestStatus.setVisibility(View.GONE);
                    //弹出alertDialog提示对方拒绝
                    CommonDialog customDialog = new CommonDialog(MemberViewActivity.this);
                    customDialog.setMessage(getString(R.string.contact_refuse_request_friend))
                            .setNegativeButton(getString(R.string.confirm), null).show();
                    break;
                case "com_lorsato_activity_ContactDetailInfoActivity_delete_friend":
                    long delAccountId = intent.getLongExtra("account_id", -1);
                    // The account check and the redraw happen in handleDelSucess.
                    handleDelSucess(context, intent,delAccountId);
                    break;
                case "com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success":
                    AccountModel queryModel = (AccountModel) intent.getSerializableExtra("query_accountModel");
                    if (queryModel != null) {
                        if (queryModel.getAccountId() == accountId) {
                            // A successful server query replaces the whole model when its id
                            // matches; this is how the initView query refreshes the screen.
                            accountModel = queryModel;
                            setAccountInfo();
                        }
                    }
                    break;
                case "com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_failed":
                    targetAccountId = intent.getLongExtra("query_accountId",-1);
                    // A failed query for this account removes it from the table and closes the
                    // screen (see handleQueryAccountFailed).
                    handleQueryAccountFailed(targetAccountId);
                    break;
                case "com_lorsato_activity_FriendRequestActivity_add_request_accept":
                    AccountModel acceptModel = (AccountModel) intent.getSerializableExtra("query_accountModel");
                    if (acceptModel != null) {
                        if (acceptModel.getAccountId() == accountId) {
                            // An accepted request replaces the model with the one in the broadcast
                            // and hides the pending label before redrawing.
                            accountModel = acceptModel;
                            tvFriendRequestStatus.setVisibility(View.GONE);
                            setAccountInfo();
                        }
                    }
                    break;
                case "com_lorsato_activity_FriendRequestActivity_block_del_success":
                    long removeId = intent.getLongExtra("remove_id", -1);
                    handleRemoveBlock(removeId);
                    break;
                case "com_lorsato_activity_FriendRequestActivity_block_del_fail":
                    // The spinner was already closed above, so this second stop does nothing more.
                    Toast.makeText(MemberViewActivity.this, getString(R.string.contact_remove_blocklist_failed), Toast.LENGTH_SHORT).show();
                    stopProgressDialog();
                    break;
                // The action string here, trailing space included, matches the one registered in
                // addReceiver; both must stay identical or this case is never reached.
                case "contact_notify_request_refused ":
                    tvFriendRequestStatus.setVisibility(View.GONE);
                    break;
                case "com_lorsato_activity_FriendRequestActivity_block_add_success":
                    // Not filtered by account id: it reloads this screen's own account from the
                    // table, and the final block check in refreshViewLabel hides the friend
                    // actions when accountId is on the local block list.
                    Toast.makeText(context, getString(R.string.action_was_successful), Toast.LENGTH_SHORT).show();
                    ContactService.resetMemberStatus(accountId);
                    AccountModel accountModels = AccountDao.queryAccountById(accountId);
                    if (accountModels != null) accountModel = accountModels;
                    refreshViewLabel();
                    break;
                case "com_lorsato_activity_FriendRequestActivity_blocked_add_success":

                    long hostAccountId = intent.getLongExtra("host_block_id", -1);
                    // Being blocked by the other side reloads the local row and reapplies the
                    // labels, where the opposite-relation check hides the follow rows.
                    if (accountId == hostAccountId) {
                        ContactService.resetMemberStatus(hostAccountId);
                        AccountModel accountModelsBlock = AccountDao.queryAccountById(hostAccountId);
                        if (accountModelsBlock != null) {
                            accountModel = accountModelsBlock;
                        }
                        refreshViewLabel();
                    }
                    break;
                case "com_lorsato_activity_FriendRequestActivity_blocked_del_success":
                    long hostDelId = intent.getLongExtra("host_block_id", -1);
                    // Being unblocked by the other side only reloads the row and reapplies the
                    // labels; the member status is not reset here.
                    if (accountId == hostDelId) {
                        AccountModel accountModelsDel = AccountDao.queryAccountById(hostDelId);
                        if (accountModelsDel != null) {
                            accountModel = accountModelsDel;
                        }
                        refreshViewLabel();
                    }
                    break;
                case "contact_notify_target_account_null":
                    // The OK button sends a refresh with view type 10 for this id but keeps the
                    // screen open, unlike the query-failed path.
                    final long targeAccountId = intent.getLongExtra("target_account_id", -1);
                    if (accountId == targeAccountId) {
                        CommonDialog customDialogAcountNo = new CommonDialog(MemberViewActivity.this);
                        customDialogAcountNo.setMessage(getString(R.string.account_is_null))
                                .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        notifyRefreshAccountFromSession(targeAccountId,10);
                                    }
                                }).show();
                    }
                    break;
            }
        }
    };

    /**
     * Each action handled in the receiver has to be listed here, with the same string, or its case
     * is never reached.
     */
    public void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ContactStrangeActivity_addfriend_send");
        filter.addAction("ContactStrangeActivity_addfriend_send_fail");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_change_add_follow");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_change_del_follow");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        filter.addAction("com_lorsato_fragment_ContactFragment_remark_update");
        filter.addAction("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success");
        filter.addAction("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_failed");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_del_success");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_del_fail");
        filter.addAction("contact_notify_request_refused ");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_blocked_add_success");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_blocked_del_success");
        filter.addAction("contact_notify_target_account_null");
        // From API 33 the receiver is registered as not exported; below that a permission string
        // from CommonGlobal is required of senders, and the null scheduler delivers on the main
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }

    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        hideKeyBoard();
        // Unregisters the receiver registered in onCreate; the spinner is closed and the keyboard
        // hidden before the window goes away.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showProgressDialog() {
        // Created once and reused for every action on this screen.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this,
                    getString(R.string.contact_friend_handling));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event is handled here; auto-repeats fall through to the
                // default handling.
                if (event.getRepeatCount() == 0) {
                    notifyUpdateView();
                    onBackPressed();
                    ret = true;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    //通知好友列表更新
    private void notifyUpdateView() {
        // The refresh goes out only when the launching intent asked for it with
        // "friend_leader_list_view".
        if (isNeedUpdate) {
            notifyRefreshAccountFromSession(accountId, viewType);
        }
    }

    private void notifyRefreshAccountFromSession(long targetAccountId, int _notifyViewType) {
        Intent intents = new Intent("contact_refresh_member_info");
        intents.putExtra("account_id", targetAccountId);
        intents.putExtra("TYPE_OF_CONTACT_VIEW", _notifyViewType);
        // The relation type is sent as 0 when no account is loaded.
        intents.putExtra("relation_type", accountModel != null ? accountModel.getRelationType() : 0);
        sendBroadcast(intents);
    }

    /**
     * The nested class is static and holds the activity through a WeakReference, so queued
     * messages do not keep a destroyed activity alive.
     */
    static class MyHandler extends Handler {

        WeakReference<MemberViewActivity> mActivity;

        MyHandler(MemberViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MemberViewActivity theActivity = mActivity.get();
            // Only what == 0 is handled: its obj is the dialog's EditText, stored before the
            // delayed keyboard request.
            if (msg.what == 0) {
                theActivity.mRequestMsgContentView = (EditText) msg.obj;
                theActivity.showKeyBoard();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sent on every exit, whatever the relation, so the friend list can refresh its request
        // state.
        Intent intents =
                new Intent("com_lorsato_fragment_ContactFriendFragment_request_update");
        sendBroadcast(intents);
        // The launching intent is reused as the result, so its original extras are returned along
        // with the values set below.
        Intent intent = getIntent();
        String name = "";
        int type = 0;
        if (accountModel != null) {
            type = accountModel.getRelationType();
            name = accountModel.getName();
            intent.putExtra("avatar_version", accountModel.getAvatarVersion());
        }
        // Relation type 0 and an empty name are returned when no account is loaded.
        intent.putExtra("relation_type", type);
        if (viewType == 6 && accountModel != null) {
            intent.putExtra("avatar_version", accountModel.getAvatarVersion());
        }
        intent.putExtra("name", name);
        intent.putExtra("account_id", accountId);
        // The result is always RESULT_OK, even when nothing changed.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void handleDelSucess(Context context, Intent intent,long delAccountId){
        // Acts only when the deletion is for this account and this activity is the app's current
        // one; otherwise the broadcast is ignored here.
        if (delAccountId == accountId && LorsatoApp.currentActivity == this) {
            //说明和当前页面相关，可以更新
            ContactService.resetMemberStatus(accountId);
            //当关注存在时，删除好友执行，先取消关注完成
            if (mTogButton.isChecked()) {
                isResetToggle = true;
                mTogButton.setToggleOff();
            }
            tvFriendRequestStatus.setVisibility(View.GONE);
            if (delAccountId == accountId) {
                // The toast appears only for a delete started from this screen, and the flag is
                // cleared for the next one.
                if (isSelfDelFriend) {
                    Toast.makeText(context, getString(R.string.action_was_successful), Toast.LENGTH_SHORT).show();
                    isSelfDelFriend = false;
                }
                // Tells the contact list which account was removed, through the del_accountId
                // extra.
                Intent intents = new Intent("com_lorsato_fragment_ContactFragment_data_update");
                intents.putExtra("del_accountId", delAccountId);
                sendBroadcast(intents);
                // Reloads from the table; if the row is gone the model becomes null, the redraw is
                // skipped and later clicks are ignored.
                accountModel = AccountDao.queryAccountById(accountId);
                if (accountModel != null) {
                    setAccountInfo();
                }
            }
        }
    }

    private void handleQueryAccountFailed(long targetAccountId) {
        if (targetAccountId == accountId) {
            // The local row is deleted, and the account-db update broadcast goes out only when
            // that delete succeeds.
            boolean isSucess = AccountDao.deleteAccountByAccountId(accountId);
            if (isSucess) {
                Intent accountUpdate = new Intent("com_lorsato_account_db_update");
                accountUpdate.putExtra("account_id",accountId);
                sendBroadcast(accountUpdate);
            }
            // The OK button sends the refresh with view type 10 and then closes the screen; the
            // result still carries the old model's relation type and name.
            CommonDialog customDialog = new CommonDialog(MemberViewActivity.this);
            customDialog.setMessage(getString(R.string.account_is_null))
                    .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            notifyRefreshAccountFromSession(targetAccountId,10);
                            onBackPressed();
                        }
                    }).show();
        }
    }

    private void handleRemoveBlock(long removeId){
        if (accountId == removeId) {
            // Reloads the row if it exists; otherwise the previous model is kept.
            AccountModel accountModels = AccountDao.queryAccountById(accountId);
            if (accountModels != null)
                accountModel = accountModels;
            // Restores the non-blocked controls; the unblock button has to be hidden here because
            // refreshViewLabel only ever shows it.
            mAddFriendView.setVisibility(View.VISIBLE);
            followItem.setVisibility(View.VISIBLE);
            tvFriendRequestStatus.setVisibility(View.GONE);
            mRemoveBlockView.setVisibility(View.GONE);
            relationItem.setVisibility(View.VISIBLE);
            mRemarkLayout.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            textRelationFriend.setVisibility(View.GONE);
            textRelationFollow.setVisibility(View.GONE);
            // A fan relation keeps its fan label; every other type hides it.
            if (accountModel.getRelationType()==ContactsGlobal.CONTACT_TYPE_FANS) {
                textRelationFans.setVisibility(View.VISIBLE);
            }else {
                textRelationFans.setVisibility(View.GONE);
            }
            // The relation-specific rules are reapplied last, so they win over the defaults above;
            // a locally blocked id still shows only the unblock button.
            refreshViewLabel();
        }
    }
}
