/*
 * Shows the signed-in account's profile summary on the settings tab and sends taps on each row to
 * the matching screen. onCreateView looks up the views, makes this fragment the one click listener
 * for all of them, and registers a broadcast receiver. setData2View fills the views from the app's
 * Me object and SettingsDao. It runs on resume, but only while MainActivity's current tab is the
 * settings tab, and again after an OK result for request code 1. The receiver updates single views
 * (feedback dot, gender, avatar, verification badge) as broadcasts arrive, and onDestroy
 * unregisters it. An OK result for request code 3 finishes the hosting MainActivity.
 */
package com.lorsato.w.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.activity.contact.CaptainedProductsActivity;
import com.lorsato.w.activity.contact.HostedMeetingsActivity;
import com.lorsato.w.activity.me.AboutActivity;
import com.lorsato.w.activity.me.AccountActivity;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.activity.me.MyCityViewActivity;
import com.lorsato.w.activity.me.PurchasedProductsActivity;
import com.lorsato.w.activity.me.RegisteredMeetingsActivity;
import com.lorsato.w.activity.me.SettingsActivity;
import com.lorsato.w.activity.meeting.RelatedMeetingsActivity;
import com.lorsato.w.activity.post.MemberPostListActivity;
import com.lorsato.w.activity.product.RelatedProductsActivity;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

public class MainTabFmSettings extends BaseFragment implements OnClickListener {

    /**
     * The row and header views below are looked up once in initView, and each clickable one is
     * wired to onClick in setListener, so initView must run first or setListener dereferences null
     * fields.
     */
    private RelativeLayout mCommodityLayout;
    private LinearLayout mAvatarLayout;
    // 我的提问
    private RelativeLayout mMyPostLayout;
    private RelativeLayout mMyCityLayout;
    private RelativeLayout mMyMeetingLayout;
    private RelativeLayout mMyHostHistoryLayout;
    private RelativeLayout mMyCaptainHistoryLayout;
    private RelativeLayout mMyRelatedMeetingLayout;
    private RelativeLayout mMyRelatedProductLayout;
    private RelativeLayout mBalanceDepositLayout;
    private RelativeLayout mPreferLayout;
    private RelativeLayout mAboutLayout;
    private RelativeLayout mFeedBackLayout;
    private RelativeLayout mUserGuideLayout;
    private ImageView mHeadView;
    private TextView mSexView;// 性别
    private TextView mAccountView;// 账户名称
    private TextView mLorsaToIdView; // Lorsato Id
    private TextView mPointsView;
    private TextView mSignatureView; // 个性签名
    private TextView mIdVerifyView;
    private TextView mCityView;
    /**
     * Shown when TicketMessageDao reports new feedback or a feedback broadcast arrives; only
     * setData2View hides it again.
     */
    private TextView ivDot;//意见反馈位置的小红点
    /**
     * Kept in a field so onDestroy unregisters the same instance that addReceiver registered.
     */
    private MyReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView fills the fields that setListener attaches to, and addReceiver
        // needs getActivity(), so the fragment must already be attached.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.main_tab_fm_settings, container, false);
        initView(v);
        setListener();
        addReceiver();
        return v;
    }


    @Override
    public void onResume() { 
        super.onResume();
        // A fragment resumed while another tab is selected skips the refresh; its views keep their
        // old values until the tab is shown and resumed again or a request-code-1 result arrives.
        if (((MainActivity)LorsatoApp.currentActivity)!= null && ((MainActivity)LorsatoApp.currentActivity).getCurrentFragmentIdx() == MainGlobal.TAB_SETTINGS) {
            setData2View();
        }
    }


    /**
     * 初始化界面控件
     */
    protected void initView(View view) {
        // Which row a field handles is set by the layout id, not the field name: for example,
        // mUserGuideLayout is the rl_points row and mCommodityLayout is the rl_my_orders row.
        mHeadView = (ImageView) view.findViewById(R.id.civ_head);
        mSexView = (TextView) view.findViewById(R.id.tv_account_sexs);
        mAccountView = (TextView) view.findViewById(R.id.tv_account_name);
        mLorsaToIdView = (TextView) view.findViewById(R.id.tv_lorsato_id);
        mPointsView = (TextView) view.findViewById(R.id.tv_points);
        mIdVerifyView = (TextView) view.findViewById(R.id.tv_verification);
        mCityView = (TextView) view.findViewById(R.id.tv_city);
        mAvatarLayout = (LinearLayout) view.findViewById(R.id.rl_account);
        mMyCityLayout = (RelativeLayout) view.findViewById(R.id.rl_mycity);
        mBalanceDepositLayout = (RelativeLayout) view.findViewById(R.id.rl_balance);
        mPreferLayout = (RelativeLayout) view.findViewById(R.id.rl_settings);
        mAboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
        mFeedBackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        mUserGuideLayout = (RelativeLayout) view.findViewById(R.id.rl_points);
        mCommodityLayout = (RelativeLayout) view.findViewById(R.id.rl_my_orders);
        mMyPostLayout = (RelativeLayout) view.findViewById(R.id.rl_my_posts);
        mMyCaptainHistoryLayout = (RelativeLayout) view.findViewById(R.id.rl_my_caption_history);
        mMyMeetingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_meeting);
        mMyHostHistoryLayout = (RelativeLayout) view.findViewById(R.id.rl_my_host_history);
        mMyRelatedMeetingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_related_meeting);
        mMyRelatedProductLayout = (RelativeLayout) view.findViewById(R.id.rl_related_products);
        mSignatureView = (TextView) view.findViewById(R.id.tv_account_sign);
        ivDot = (TextView) view.findViewById(R.id.iv_dot);
    }

    /**
     * 设置界面控件的监听器，可被子类覆盖
     */
    protected void setListener() {
        // Every row plus the head image sends clicks to onClick, which branches on the view id. A
        // row added here also needs a case there, or the default branch ignores it.
        mMyCityLayout.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mBalanceDepositLayout.setOnClickListener(this);
        mPreferLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
        mUserGuideLayout.setOnClickListener(this);
        mCommodityLayout.setOnClickListener(this);
        mHeadView.setOnClickListener(this);
        mMyPostLayout.setOnClickListener(this);
        mMyCaptainHistoryLayout.setOnClickListener(this);
        mMyMeetingLayout.setOnClickListener(this);
        mMyHostHistoryLayout.setOnClickListener(this);
        mMyRelatedMeetingLayout.setOnClickListener(this);
        mMyRelatedProductLayout.setOnClickListener(this);
    }

    /**
     * Reads the account from the app-wide Me object, plus city and points from SettingsDao, and
     * writes them into the header views; a missing Me or account info only logs an error.
     */
    private void setData2View() {
        Me me = LorsatoApp.getInstance(getActivity()).getRoot().getMe();
        if (me != null && me.accountInfo != null) {
            // An empty name is shown as an empty string rather than whatever Validator treats as
            // empty.
            mAccountView.setText(Validator.isEmpty(me.accountInfo.getName()) ? ""
                    : me.accountInfo.getName());
            // The literal text "null" is skipped, so the view keeps whatever signature text it
            // already had.
            if (!"null".equals(me.accountInfo.getSignature())) {
                mSignatureView.setText(me.accountInfo.getSignature());
            }
            // City comes from the stored "city" setting; an empty value falls back to the
            // default_city string resource.
            String currentCity = SettingsDao.getValueByName("city");
            if (Validator.isEmpty(currentCity)) {
                mCityView.setText(getString(R.string.default_city));
            } else {
                mCityView.setText(currentCity);
            }
            // Any sex value other than SEX_FEMALE, including an unset one, is shown as male with
            // the male color and background.
            if (me.accountInfo.getSex() == CommonGlobal.SEX_FEMALE) {
                mSexView.setText(getString(R.string.account_gender_female));
                mSexView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mSexView.setBackgroundResource(R.drawable.text_style_type_bg);
            } else {
                mSexView.setText(getString(R.string.account_gender_male));
                mSexView.setTextColor(getResources().getColor(R.color.acount_name));
                mSexView.setBackgroundResource(R.drawable.text_style_male_type_bg);
            }
            // The numeric account id is shown in decimal, so an id of 10023 displays as "10023".
            long lorsatoId = me.accountInfo.getAccountId();
            mLorsaToIdView.setText(Long.toString(lorsatoId));
            // Points are written only when the stored value is non-empty; otherwise the label
            // keeps its previous text.
            String pointsString = SettingsDao.getValueByName("points");
            if (!Validator.isEmpty(pointsString)) {
                mPointsView.setText(pointsString);
            }
            // Builds the small-size avatar URL from the account id and avatar version and loads it
            // through the ImageLoaderUtil instance with the avatar display options.
            String url = AvatarUtil.getSmallSizeAccountAvatarUrl(me.accountId, me.accountInfo
                    .getAvatarVersion());
            ImageLoaderUtil.getForeverSaveInstance().displayImage(url, mHeadView,
                    ImageLoaderUtil.getAvatarDisplayImageOptions());
            // The dot is set both ways here, so opening the tab clears it once TicketMessageDao no
            // longer reports new feedback.
            if(TicketMessageDao.existsNewFeedBack()){
            	ivDot.setVisibility(View.VISIBLE);
            }else{
            	ivDot.setVisibility(View.GONE);
            }
            
            // The certified flag is passed on so the badge rule lives in one place, shared with
            // the receiver.
            int verifyStatus = me.accountInfo.getCertified();
            updateVerifyView(verifyStatus);
        } else {
            // Nothing is updated in this branch, so the views keep their layout defaults or
            // earlier values.
            Log.e("MainTabFmSettings : ", "application me account info is null");
        }
    }

    /**
     * Only the value 1 shows the verification badge; any other value, such as 0 or 2, hides it.
     */
    private void updateVerifyView(int verifyStatus) {
        if (verifyStatus == 1) {
            mIdVerifyView.setVisibility(View.VISIBLE);
        } else {
            mIdVerifyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Me is fetched on each click. The head image, posts, host-history and captain-history
        // cases dereference me.accountInfo.
        Me me = LorsatoApp.getInstance(getActivity()).getRoot().getMe();
        Intent mIntent;
        // Account and city open with request code 1, whose OK result refreshes the views. Settings
        // uses request code 3, whose OK result closes MainActivity. All other rows use plain
        // startActivity and return nothing here.
        switch (clickedView.getId()) {
        // 基本资料
            case R.id.rl_account:
                mIntent = new Intent(getActivity(), AccountActivity.class);
                this.startActivityForResult(mIntent, 1);
                // The slide transition is applied right after starting the activity so the new
                // screen slides in from the right.
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.civ_head:
                mIntent = new Intent(getActivity(), ImagesViewActivity.class);
                // The viewer gets a one-item list with the full-size avatar URL, not the small one
                // shown in the header, and index 0 as the image to open on.
                ArrayList<String> avatarUrlList = new ArrayList<String>(0);
                String imageUrl = AvatarUtil.getAccountAvatarUrl(me.accountId,
                        me.accountInfo.getAvatarVersion());
                avatarUrlList.add(imageUrl);
                mIntent.putExtra("image_url", avatarUrlList);
                mIntent.putExtra("current_img", 0);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
                break;
            // 所在城市
            case R.id.rl_mycity:
                mIntent = new Intent(getActivity(), MyCityViewActivity.class);
                this.startActivityForResult(mIntent, 1);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我的提问
            case R.id.rl_my_posts:
                mIntent = new Intent(getActivity(), MemberPostListActivity.class);
                // The account id and nickname of the signed-in account are passed so the post list
                // shows this user's own posts.
                mIntent.putExtra("account_id", me.accountId);
                mIntent.putExtra("nick_name", me.accountInfo.getName());
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我关注的班聚
            case R.id.rl_my_related_meeting:
                mIntent = new Intent(getActivity(), RelatedMeetingsActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我的主持记录
            case R.id.rl_my_host_history:
                mIntent = new Intent(getActivity(), HostedMeetingsActivity.class);
                // Same extras as the posts row, so the hosted-meetings list is for the signed-in
                // account.
                mIntent.putExtra("account_id", me.accountId);
                mIntent.putExtra("nick_name", me.accountInfo.getName());
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我的班聚
            case R.id.rl_my_meeting:
                mIntent = new Intent(getActivity(), RegisteredMeetingsActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我关注的宝贝
            case R.id.rl_related_products:
                mIntent = new Intent(getActivity(), RelatedProductsActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我的团长经历
            case R.id.rl_my_caption_history:
                mIntent = new Intent(getActivity(), CaptainedProductsActivity.class);
                // Again the own account id and nickname, here for the captained-products list.
                mIntent.putExtra("account_id", me.accountId);
                mIntent.putExtra("nick_name", me.accountInfo.getName());
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 我的商品
            case R.id.rl_my_orders:
                mIntent = new Intent(getActivity(), PurchasedProductsActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 余额与保证金
            case R.id.rl_balance:
                mIntent = new Intent(getActivity(), BalanceAndDepositActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 设置
            case R.id.rl_settings:
                mIntent = new Intent(getActivity(), SettingsActivity.class);
                // Request code 3 ties this screen to the branch in onActivityResult that finishes
                // MainActivity.
                this.startActivityForResult(mIntent, 3);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            // 使用手册
            case R.id.rl_points:
                mIntent = new Intent(getActivity(), LorsatoWebViewActivity.class);
                // The language comes from the "current_language" SharedPreferences key, and the
                // existing comment below shows how it lands in the URL.
                String currentLan = SharedPreferencesUtil.readValueByKey(getActivity(), "current_language");
                // The manual is at the configured server, as the other URLs (Common.getAccountUrl).
                // The stored language is appended as the lang query value. For example, a stored
                // "en" gives "...?lang=en".
                mIntent.putExtra("url", Common.concatPath(LorsatoApp.getServerHttpUrl(), "manual") + "?lang=" + currentLan);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // 关于
            case R.id.rl_about:
                mIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(mIntent);// 进入关于页面
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.rl_feedback:
                mIntent = new Intent(getActivity(), CommunicationViewActivity.class);
                startActivity(mIntent);// 进入意见反馈并解决的详情
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            // Views with ids not listed above, such as the text labels, do nothing.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK acts. Code 1 (account or city) refreshes the views and code 3 (settings)
        // finishes MainActivity. Cancelled results and other codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setData2View();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // The cast requires this fragment to be hosted by MainActivity.
            MainActivity parentActivity = (MainActivity) this.getActivity();
            parentActivity.finish();
        }
    }

    /**
     * Inner class, so it writes directly to the enclosing fragment's views and can call
     * getActivity() and getString().
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The three feedback actions only show the dot; hiding it happens in setData2View.
            if (action.equals("action_feedback_rcv_system_msg")
                    || action.equals("action_feedback_rcv_reply_msg")
                    || action.equals("action_feedback_rcv_reply_refer_lucky_money")) {
            	ivDot.setVisibility(View.VISIBLE);
            } else if(action.equals("me_info_sync_me_info_success")){
            	Me me = LorsatoApp.getInstance(getActivity()).getRoot().getMe();
            	if (me.accountInfo.getSex() == CommonGlobal.SEX_MALE) {
            		mSexView.setText(getString(R.string.account_gender_male));
            	} else if (me.accountInfo.getSex() == CommonGlobal.SEX_FEMALE) {
            		mSexView.setText(getString(R.string.account_gender_female));
            	}
            	// Same small-avatar URL and loader as setData2View, so a new avatar version
            	// appears without reopening the tab.
            	String url = AvatarUtil.getSmallSizeAccountAvatarUrl(me.accountId, me.accountInfo
            			.getAvatarVersion());
            	ImageLoaderUtil.getForeverSaveInstance().displayImage(url, mHeadView,
            			ImageLoaderUtil.getAvatarDisplayImageOptions());
            } else if (action.equals("me_verify_notify")) {
                updateVerifyView(LorsatoApp.getInstance().getRoot().getMe().accountInfo
                        .getCertified());
            }

        }

    }

    /**
     * Registers on the host activity, not on the fragment, so registration and unregistration both
     * go through getActivity().
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        mReceiver = new MyReceiver();
        filter.addAction("me_info_sync_cash_success");
        filter.addAction("me_info_sync_me_info_success");
        filter.addAction("action_feedback_rcv_system_msg");
        filter.addAction("action_feedback_rcv_reply_msg");
        filter.addAction("action_feedback_rcv_reply_refer_lucky_money");
        filter.addAction("me_verify_notify");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED. Earlier
        // versions pass a broadcast permission from CommonGlobal, so only senders holding it are
        // delivered. The null handler makes onReceive run on the main thread, where it updates
        // views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy() while getActivity() still returns the host; this
        // pairs with the single registration in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
