/*
 * Shows one meeting's details. It reads a meeting id and a referrer id from intent extras or from
 * a share link, draws any locally stored copy, then asks the C2S controller for fresh data.
 * getData loads the meeting, the current user's member record and the content list from the DAOs.
 * setData2View fills the header, footer, action bar and popup menu from those fields and hands the
 * content list to MeetingContentAdapter. MyReceiver reacts to result broadcasts by reloading,
 * opening screens or closing this one, and every broadcast it receives also ends the
 * pull-to-refresh, dismisses the loading dialogs and reveals the list. imgList gathers the cover
 * and content image URLs so viewImage can open the gallery at the tapped image.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

/**
 * Handles clicks for the back button, the menu button, the action bar and the map link, all
 * registered in setListener. Items inside the popup menu go to MeetingMenuPopup's own onClick
 * instead.
 */
public class MeetingViewActivity extends BaseActivity implements OnClickListener {

    /**
     * Set in onCreate from the "meeting_id" extra or the share link. Several receiver branches
     * overwrite it with the broadcast's "meeting_id" extra, which defaults to 0 when the extra is
     * missing.
     */
    private long meetingId;
    /**
     * Referrer account, sent with the server search and passed on to MeetingActionActivity.
     * onCreate resets it to 0 when it equals the signed-in account, so a user never counts as
     * their own referrer.
     */
    private long reffereId;

    /**
     * Filled by getData. The code treats it as possibly null: setData2View only runs once it and
     * meetingContents are non-null.
     */
    private MeetingModel meetingModel;
    /**
     * The signed-in user's member record for this meeting. It may be null, and setData2View, the
     * popup menu, onBackPressed and sharing all check for that before reading it.
     */
    private MeetingMemberModel meetingMemberModel;
    /**
     * The adapter reads this field directly rather than holding its own copy, so each getData that
     * replaces it is picked up by the next notifyDataSetChanged.
     */
    private ArrayList<MeetingContentModel> meetingContents;
    private int participantedCount;

    // Resource object
    public ImageLoader imageLoader;

    // Define UI object
    private ImageView mBackView;
    private ImageView mMenuView;
    private TextView mTitleView;
    /**
     * Pull-to-refresh list that carries the meeting head view above the content rows and the
     * refund-policy foot view below them.
     */
    private PullToRefreshListView mContentView;

    // Define the common attribute
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Registered in addReceiver from onCreate and unregistered in onDestroy, so it lives exactly
     * as long as the activity.
     */
    private MyReceiver mReceiver;

    /**
     * Set to true when the duplicate menu item opens MeetingAddActivity. The next reload-type
     * broadcast in MyReceiver is then skipped once and the flag cleared, so that broadcast neither
     * replaces meetingId nor reloads this screen.
     */
    public boolean isDuplicate;
    private MeetingContentAdapter mContentAdapter;

    private MeetingStatusView mStatusView;
    private TextView mMeetingIdView;
    private TextView mMeetingTitleView;
    private ImageView mCoverView;
    private TextView mTimeStartView;
    private TextView mTimeEndView;
    private TextView mGuestCountView;
    private TextView mAddressView;
    private TextView mOpenMapView;
    private TextView mDepositView;
    private TextView mViewCount;
    private LinearLayout mDepositLayout;
    private LinearLayout mRelatedGroupLayout;

    private TextView refundPolicyLine;
    private TextView refundPolicyTitle;
    private TextView mRefundPolicyView;
    private LinearLayout mRefundPolicyLayout;

    private TextView mBuyStatusInfoView;
    private ImageView mCommentView;
    private LinearLayout mActionLayout;
    private LinearLayout mParticipantLayout;
    private LinearLayout mCommentLayout;
    /**
     * Rebuilt on each setData2View, so menu items follow the latest host and status. It stays null
     * until the first data is drawn, and until then a tap on the menu icon does nothing.
     */
    private MeetingMenuPopup mMuenPopup;
    /**
     * Used for the first load, before any server request has been sent. mProgressDialog takes over
     * once isLoaded is true; see showProgressDialog.
     */
    private LoadingCartoonDialog mCartoonDialog;
    /**
     * Request codes. COMMENT and MEETING_ACTION results trigger work in onActivityResult. The
     * remaining screens are opened with the bare code 10, which onActivityResult lists together
     * with these three for resultCode 11.
     */
    private final int SETTINGS = 1;
    private final int COMMENT = 2;
    private final int MEETING_ACTION = 3;

    /**
     * URLs handed to the image gallery, without duplicates. The cover is added first, so after the
     * first fill it sits at index 0 and the content images follow in list order.
     */
    private ArrayList<String> imgList = new ArrayList<String>(0);
    /**
     * Kept as a float so the scale divisions in the adapter and in ImgDisplayListener are not
     * integer divisions.
     */
    private float screenWidth = 0;
    /**
     * Stays false until refresh actually sends a request. It decides which loading dialog appears
     * and whether a detail-success broadcast records a new "last updated" time.
     */
    private boolean isLoaded = false;

    /**
     * The order matters. Views must exist before listeners are set. The receiver is registered
     * before refresh so the reply broadcast is not missed. getData draws any cached copy right
     * away. showProgressDialog runs before refresh, while isLoaded is still false, so the first
     * load shows the cartoon dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_view_activity);
        screenWidth = Common.getScreenWidth(this);
        imageLoader = ImageLoaderUtil.getInstance();
        // Parse web URI
        Uri uri = getIntent().getData();
        if (uri == null) {
            // Without a link, the ids come from extras and default to 0 when absent.
            meetingId = getIntent().getLongExtra("meeting_id", 0l);
            reffereId = getIntent().getLongExtra("account_id", 0l);

        } else {
            String uid = uri.getQueryParameter("uid");
            Uri meetingUri = Uri.parse(uid);
            Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);
            meetingId = meetingIds[0];
            reffereId = meetingIds[1];
        }

        if (reffereId == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
            reffereId = 0;
        }
        initView();
        setListener();
        addReceiver();
        getData();
        showProgressDialog();
        refresh();
    }

    /**
     * Reads the meeting, the member record and the contents from local storage only. The view is
     * filled only when both the meeting and the contents are found. On a visit with nothing
     * stored, the screen stays as initView left it until a later call to getData finds data.
     */
    private void getData() {
        meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
        meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId,
                LorsatoApp.getInstance(this).getRoot().getMe().accountId);
        meetingContents = MeetingContentDao.queryMeetingContentByMeetingId(meetingId);
        if (meetingModel != null && meetingContents != null) {
            participantedCount = meetingModel.getParticipantedCount();
            setData2View();
        }
    }

    /**
     * Creates the adapter on the first fill and attaches it. On later fills the same adapter only
     * needs notifyDataSetChanged, because it reads the meetingContents field that getData has just
     * replaced.
     */
    private void setAdapter() {
        if (mContentAdapter == null) {
            mContentAdapter = new MeetingContentAdapter();
            mContentView.setAdapter(mContentAdapter);
        } else {
            mContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sizes the cover to the screen width from the stored "WxH" size. For example, "800x600" on a
     * 1080-pixel screen gives a scale of 1.35 and a height of 810. With no size stored, the cover
     * is a square of screen width. ImgDisplayListener rescales again once the bitmap has loaded.
     */
    private void setCover() {
        final String imgUri = AvatarUtil.getMeetingTitleImageUrl(meetingId, meetingModel.getTitleImageVersion());

        String titleImageSize = meetingModel.getTitleImageSize();
        LinearLayout.LayoutParams lp;
        if (titleImageSize == null || TextUtils.isEmpty(titleImageSize)) {
            lp = new LinearLayout.LayoutParams(Common.getScreenWidth(this), Common.getScreenWidth(this));
        } else {
            int screenWidth = DisplayUtils.getScreenWidth(this);
            String[] titleImageSizeArray = titleImageSize.split("x");
            float imageWidth = Float.parseFloat(titleImageSizeArray[0]);
            float imageHeight = Float.parseFloat(titleImageSizeArray[1]);
            float scaleRate = screenWidth / imageWidth;
            lp = new LinearLayout.LayoutParams(screenWidth, (int) (scaleRate * imageHeight));
        }

        mCoverView.setLayoutParams(lp);
        DisplayImageOptions coverOptions = ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded();
        imageLoader.displayImage(imgUri, new ImageViewAware(mCoverView, false), coverOptions,
                new ImgDisplayListener());
        // setData2View runs many times, so the check keeps the cover from being added to the
        // gallery list more than once.
        if (!imgList.contains(imgUri)) {
            imgList.add(imgUri);
        }
        // The click handler captures this call's imgUri, so it opens the URL that matches the
        // version currently drawn.
        mCoverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImage(imgUri);
            }
        });
    }

    /**
     * When online, this sends the search, and the reply ends the refresh through MyReceiver. When
     * offline, it ends the refresh at once, reveals the list only if a cached copy was drawn,
     * dismisses the dialogs and shows a network error toast.
     */
    public void refresh() {
        if (DeviceUtil.isNetConnected(this)) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchMeetingByMeetingId(meetingId, reffereId);
            isLoaded = true;
        } else {
            mContentView.onRefreshComplete();
            if (meetingModel != null && meetingContents != null) {
                mContentView.setVisibility(View.VISIBLE);
            }
            stopProgressDialog();
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Head and foot views are inflated without a parent, which is why InflateParams is suppressed,
     * and then attached to the list. The list starts INVISIBLE and is revealed either by
     * MyReceiver or by an offline refresh. The "last updated" label reads the preference key that
     * MyReceiver writes.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mMenuView = (ImageView) findViewById(R.id.iv_menu);
        mTitleView = (TextView) findViewById(R.id.tv_title);

        View mHeadView = LayoutInflater.from(this).inflate(R.layout.meeting_view_head, null);
        View mFootView = LayoutInflater.from(this).inflate(R.layout.meeting_view_foot, null);
        mMeetingIdView = (TextView) mHeadView.findViewById(R.id.tv_deal_id);
        mMeetingTitleView = (TextView) mHeadView.findViewById(R.id.tv_meeting_title);
        mCoverView = (ImageView) mHeadView.findViewById(R.id.iv_cover);
        mStatusView = (MeetingStatusView) mHeadView.findViewById(R.id.msv_status);
        mTimeStartView = (TextView) mHeadView.findViewById(R.id.tv_time_start);
        mTimeEndView = (TextView) mHeadView.findViewById(R.id.tv_time_end);
        mGuestCountView = (TextView) mHeadView.findViewById(R.id.tv_guest_count);
        mAddressView = (TextView) mHeadView.findViewById(R.id.tv_address);
        mOpenMapView = (TextView) mHeadView.findViewById(R.id.tv_view_map);
        mDepositView = (TextView) mHeadView.findViewById(R.id.tv_deposit_frozen);
        mDepositLayout = (LinearLayout) mHeadView.findViewById(R.id.ll_deposit_frozen);
        mViewCount = (TextView) mHeadView.findViewById(R.id.tv_view_count);

        refundPolicyLine = (TextView) mFootView.findViewById(R.id.tv_refund_policy_line);
        refundPolicyTitle = (TextView) mFootView.findViewById(R.id.tv_refund_policy_title);
        mRefundPolicyView = (TextView) mFootView.findViewById(R.id.tv_refund_policy);
        mRefundPolicyLayout = (LinearLayout) mFootView.findViewById(R.id.ll_refund_policy);

        mBuyStatusInfoView = (TextView) findViewById(R.id.tv_paticipant_status);
        mCommentView = (ImageView) findViewById(R.id.iv_comment);
        mActionLayout = (LinearLayout) findViewById(R.id.ll_action);
        mParticipantLayout = (LinearLayout) findViewById(R.id.ll_participant_status);
        mRelatedGroupLayout = (LinearLayout) findViewById(R.id.ll_related_groups);
        mCommentLayout = (LinearLayout) findViewById(R.id.ll_comment);

        mContentView = (PullToRefreshListView) findViewById(R.id.plv_content);
        mContentView.setVisibility(View.INVISIBLE);
        mContentView.addHeadView(mHeadView);
        mContentView.addFootView(mFootView);
        mContentView.setAdapter(null);

        // Set the PullToRefresh "Last Updated"
        mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_view"));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mParticipantLayout.setOnClickListener(this);
        mRelatedGroupLayout.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mOpenMapView.setOnClickListener(this);

        // Set header refresh listener
        mContentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Comments open with COMMENT, so their result updates the unread icon. Sign-up opens with
     * MEETING_ACTION, so its result reloads the data. Related groups uses request code 10. Each
     * screen receives "from_view" 1 or the host id as it needs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.iv_menu:
            showClassifyPopup();
            break;
        // The braces keep this case's intent local. The case below declares its own intent at
        // switch scope, and the sign-up case reuses that same variable.
        case R.id.ll_comment: {
            Intent intent = new Intent(this, MeetingCommentActivity.class);
            intent.putExtra("meeting_id", meetingId);
            intent.putExtra("from_view", 1);
            startActivityForResult(intent, COMMENT);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
            break;
        case R.id.ll_related_groups:
            Intent intent = new Intent(this, MeetingRelatedChatGroupsActivity.class);
            intent.putExtra("meeting_id", meetingId);
            intent.putExtra("meeting_host_id", meetingModel.getHostId());
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;
        case R.id.ll_participant_status:
            intent = new Intent(this, MeetingActionActivity.class);
            intent.putExtra("meeting_id", meetingId);
            intent.putExtra("meeting_reffere_id", reffereId);
            intent.putExtra("from_view", 1);
            startActivityForResult(intent, MEETING_ACTION);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;
        default:
            break;
        }
    }

    /**
     * Reuses the launching intent as the result, adding "meetingStatus" when the meeting has
     * loaded and "numBought", which is 0 without a member record. The caller therefore receives
     * the latest status and purchase count when this screen closes, whether through back, deletion
     * or a not-found dialog.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (meetingModel != null) {
            intent.putExtra("meetingStatus", meetingModel.getStatus());
        }
        int numBought = 0;
        if (meetingMemberModel != null)
            numBought = meetingMemberModel.getNumBought();
        intent.putExtra("numBought", numBought);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Pop up menu
    private void showClassifyPopup() {
        if (mMuenPopup != null) {
            mMuenPopup.showAsDropDown(mMenuView, 0, 0);
        }
    }

    /**
     * COMMENT and MEETING_ACTION results need RESULT_OK and non-null data before they update the
     * icon or reload. Separately, resultCode 11 from any of the four request codes this screen
     * uses closes this screen too, through onBackPressed. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == COMMENT) {
                setCommentView();
            } else if (requestCode == MEETING_ACTION) {
                getData();
            }
        }
        if (resultCode == 11) {
            if (requestCode != SETTINGS && requestCode != COMMENT && requestCode != MEETING_ACTION
                    && requestCode != 10) {
                return;
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Dialog for cancelling or deleting a meeting
     */
    public void showCancelMeetingDialog(final int meetingStatus) {
        String content = "";
        if (meetingStatus == 12 || meetingModel.getPrice() == 0) {
            content = getString(R.string.meeting_cancel_info);
        } else {
            content = getString(R.string.meeting_cancel_paid_meeting_info);
        }
        new CommonDialog(this).setMessage(content)
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {


                    public void onClick() {
                        if (DeviceUtil.isNetConnected(MeetingViewActivity.this)) {
                            showProgressDialog();
                            if (meetingStatus == 12) {
                                deleteMeeting();
                            } else {
                                cancelMeeting();
                            }
                        } else {
                            Toast.makeText(MeetingViewActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Cancel meeting
     */
    protected void cancelMeeting() {
        // MyReceiver listens for meeting_cancel_success, which reloads and shows a toast, and
        // meeting_cancel_failed, which shows an error toast.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().cancelMeeting(meetingId);
    }

    /**
     * Delete meeting
     */
    protected void deleteMeeting() {
        // MyReceiver listens for meeting_delete_success, which closes this screen, and
        // meeting_delete_failed, which shows a load-error toast.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().deleteMeeting(meetingId);
    }

    // Clean pop-up box
    public void dismissClasifyPopup() {
        if (mMuenPopup.isShowing()) {
            mMuenPopup.dismiss();
        }
    }

    /**
     * Show the progress dialog
     */
    private void showProgressDialog() {
        if (isLoaded) {
            if (mProgressDialog == null)
                mProgressDialog = new ProgressSpinnerDialog(MeetingViewActivity.this, getString(R.string.product_loading));
            mProgressDialog.show(true);
        } else {
            if (mCartoonDialog == null)
                mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
            mCartoonDialog.show(true);
        }
    }

    /**
     * Stop the progress dialog
     */
    private void stopProgressDialog() {
        if (mCartoonDialog != null)
            mCartoonDialog.dismiss();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Add broadcast receiver
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_detail_success");
        filter.addAction("meeting_detail_failed");
        filter.addAction("meeting_delete_success");
        filter.addAction("meeting_delete_failed");
        filter.addAction("search_meeting_out_time");

        filter.addAction("meeting_member_modify_success");
        filter.addAction("meeting_member_modify_failed");
        filter.addAction("meeting_modify_success");
        filter.addAction("meeting_add_success");
        filter.addAction("meeting_review_success");
        filter.addAction("meeting_review_failed");
        filter.addAction("meeting_join_comment_success");
        filter.addAction("meeting_not_exisit");
        filter.addAction("meeting_comment_sync_success");
        filter.addAction("comment_cancel_free");
        filter.addAction("comment_cancel_refund");
        filter.addAction("comment_meeting_modify");
        filter.addAction("product_member_on_your_block");

        filter.addAction("meeting_cancel_success");
        filter.addAction("meeting_cancel_failed");
        filter.addAction("meeting_purchase_success");
        filter.addAction("meeting_is_not_valid");
        filter.addAction("action_meeting_num_bought_error");
        filter.addAction("meeting_quantity_not_enough");
        filter.addAction("meeting_sold_out");
        filter.addAction("meeting_time_out");
        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Dismisses any dialog still open and unregisters the receiver added in onCreate before the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    // Fill the views with the meeting data
    public void setData2View() {
        mTitleView.setText(meetingModel.getTitle());
        setCover();
        mStatusView.setData(meetingModel, meetingMemberModel, true);

        mMeetingIdView.setText(String.valueOf(meetingId));
        mMeetingTitleView.setText(meetingModel.getTitle());
        mAddressView.setText(meetingModel.getAddress());
        mTimeStartView
                .setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(), getString(R.string.meeting_view_date_format), this));
        mTimeEndView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeEnd(), getString(R.string.meeting_view_date_format), this));
        mGuestCountView.setText(meetingModel.getMaxCompanions() + "");

        // The view count is hidden for status 12 or 11. Nothing here sets it visible again, so
        // once hidden it stays hidden across reloads.
        if (meetingModel.getStatus() == 12 || meetingModel.getStatus() == 11) {
            mViewCount.setVisibility(View.GONE);
        }

        mViewCount.setText(String.format(getString(R.string.meeting_view_count), meetingModel.getViewCount()));

        // Only display for the host of a paid meeting
        if (LorsatoApp.getInstance(this).getRoot().getMe().accountId == meetingModel.getHostId() && meetingModel.getPrice() > 0) {
            mDepositLayout.setVisibility(View.VISIBLE);
            // The deposit is price times a head count. For example, price 50 with 20 max
            // participants gives 1000. Status 31 counts actual participants instead (8 gives 400),
            // and status 32 or 12 gives 0. The yuan figure is shown in fen, rounded.
            double deposit = meetingModel.getPrice() * meetingModel.getMaxParticipants();
            if (meetingModel.getStatus() == 32
                    || meetingModel.getStatus() == 12)
                deposit = 0;
            else if (meetingModel.getStatus() == 31) {
                deposit = meetingModel.getPrice() * meetingModel.getParticipantedCount();
            }
            ManeyDisplayUtil.showManey(mDepositView, Math.round(deposit * 100), this);
        }

        // The refund policy, its title and its divider line are hidden together when the policy
        // text is empty or the meeting is free.
        if (TextUtils.isEmpty(meetingModel.getRefundPolicy()) || meetingModel.getPrice() == 0) {
            mRefundPolicyLayout.setVisibility(View.GONE);
            refundPolicyLine.setVisibility(View.GONE);
            refundPolicyTitle.setVisibility(View.GONE);
        } else {
            mRefundPolicyLayout.setVisibility(View.VISIBLE);
            mRefundPolicyView.setText(meetingModel.getRefundPolicy());
        }

        // A new popup is built from the current host and status, replacing the one from any
        // earlier fill.
        mMuenPopup = new MeetingMenuPopup(meetingModel.getHostId(), meetingModel.getStatus());

        // Show the action bar once the meeting status is past submit
        if (meetingModel.getStatus() > 12) {
            mActionLayout.setVisibility(View.VISIBLE);
            // After the close time, a user with no purchase gets no action bar entry. A buyer sees
            // the signed-up count as a panel that cannot be clicked.
            if (meetingModel.getTimeClose() <= System.currentTimeMillis()) {
                if (meetingMemberModel == null || meetingMemberModel.getNumBought() <= 0) {
                    mParticipantLayout.setVisibility(View.GONE);
                } else {
                    mParticipantLayout.setVisibility(View.VISIBLE);
                    mBuyStatusInfoView.setText(String.format(getString(R.string.meeting_signed_up),
                            meetingMemberModel.getNumBought()));
                    mParticipantLayout.setBackgroundResource(R.drawable.deal_paid_layout_selector);
                    mParticipantLayout.setClickable(false);

                }
            } else {
                mParticipantLayout.setVisibility(View.VISIBLE);
                if (meetingMemberModel == null || meetingMemberModel.getNumBought() <= 0) {
                    mBuyStatusInfoView.setText(getString(R.string.meeting_sign_up));
                    // Sign-up stays active while the status is below 31 and seats remain, or when
                    // the maximum is 0 or less, meaning no limit. For example, 20 taken of 20
                    // greys it out, while a maximum of 0 keeps it open.
                    if (meetingModel.getStatus() < 31
                            && (meetingModel.getParticipantedCount() < meetingModel.getMaxParticipants() || meetingModel.getMaxParticipants() <= 0)) {
                        mParticipantLayout.setBackgroundResource(R.drawable.deal_buy_layout_selector);
                        mParticipantLayout.setClickable(true);
                    } else {
                        mParticipantLayout.setBackgroundResource(R.drawable.layout_nopress_gray);
                        mParticipantLayout.setClickable(false);
                    }
                } else {
                    // A user who has already bought keeps a clickable panel showing the count,
                    // which leads to MeetingActionActivity.
                    mParticipantLayout.setBackgroundResource(R.drawable.deal_paid_layout_selector);
                    mParticipantLayout.setClickable(true);
                    mBuyStatusInfoView.setText(String.format(getString(R.string.meeting_signed_up),
                            meetingMemberModel.getNumBought()));
                }
            }
        } else {
            mActionLayout.setVisibility(View.GONE);
        }

        // Set the comment message unread info
        if (meetingMemberModel != null && meetingMemberModel.isActive()) {
            setCommentView();
        }

        // Appends each image content URL after the cover and skips any already present, so the
        // gallery order follows the content list.
        if (meetingContents != null && meetingContents.size() > 0) {
            for (MeetingContentModel meetingContent : meetingContents) {
                if (meetingContent.getType() == MeetingGlobal.MEETING_CONTENT_TYPE_IMG) {
                    // The URL must be built exactly as in getView (Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT, id)).
                    // Otherwise viewImage's indexOf does not find the tapped image and passes -1.
                    String imgUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT, meetingContent.getMeetingContentId());
                    if (!imgList.contains(imgUrl)) {
                        imgList.add(imgUrl);
                    }
                }
            }

        } else {
            Log.w("Product View Activity", "productContents is null!");
        }
        setAdapter();
    }

    /**
     * Shows the icon with the new-message mark when the local store counts any unread comment for
     * this meeting, and the plain icon otherwise.
     */
    private void setCommentView() {
        int newMSgCount = MeetingCommentDao.queryUnReadMsgCount(meetingId);
        if (newMSgCount > 0) {
            mCommentView.setImageResource(R.drawable.mydeals_discussionmsg);
        } else {
            mCommentView.setImageResource(R.drawable.mydeals_discussion);
        }

    }

    // Broadcast receiver
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These actions reload from local storage with the broadcast's meeting id. Right after
            // a duplicate, the first such broadcast is consumed by clearing isDuplicate instead.
            if ("meeting_review_failed".equals(action) || "meeting_review_success".equals(action)
                    || "meeting_modify_success".equals(action) || "meeting_cancel_order_success".equals(action)
                    || "meeting_apply_refund_success".equals(action) || "meeting_leave_comment_success".equals(action)
                    || "meeting_purchase_success".equals(action) || "meeting_add_success".equals(action)) {
                if (!isDuplicate) {
                    meetingId = intent.getLongExtra("meeting_id", 0l);
                    getData();
                } else {
                    isDuplicate = false;
                }
            } else if ("meeting_detail_success".equals(action)) {
                if (isLoaded) {
                    SharedPreferencesUtil.writeValueByKey(MeetingViewActivity.this, "update_time_meeting_view",
                            DateFormatUtil.getRefreshTime(MeetingViewActivity.this));
                    mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                            DateFormatUtil.getRefreshTime(MeetingViewActivity.this));
                }
                meetingId = intent.getLongExtra("meeting_id", 0l);
                getData();
            } else if ("meeting_cancel_success".equals(action)) {
                meetingId = intent.getLongExtra("meeting_id", 0l);
                getData();
                Toast.makeText(MeetingViewActivity.this, getString(R.string.meeting_cancle_success), Toast.LENGTH_SHORT).show();
            } else if ("meeting_join_comment_success".equals(action)) {
                Intent intentComment = new Intent(MeetingViewActivity.this, MeetingCommentActivity.class);
                intentComment.putExtra("meeting_id", meetingId);
                intentComment.putExtra("from_view", 1);
                meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMemberId(meetingMemberModel.getMeetingMemberId());
                startActivityForResult(intentComment, COMMENT);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                setData2View();
            } else if ("meeting_delete_success".equals(action)) {
                onBackPressed();
            } else if ("meeting_not_exisit".equals(action)) {
                new CommonDialog(MeetingViewActivity.this).setMessage(getString(R.string.meeting_not_exisit)).setCancel(false)
                        .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {

                            @Override
                            public void onClick() {
                                onBackPressed();

                            }
                        }).show();

            } else if ("meeting_comment_sync_success".equals(action) || "comment_cancel_free".equals(action)
                    || "comment_cancel_refund".equals(action) || "comment_meeting_modify".equals(action)
                    || "product_member_on_your_block".equals(action)) {
                setCommentView();
            } else if ("search_meeting_out_time".equals(action)) {
                if (LorsatoApp.currentActivity == MeetingViewActivity.this) {
                    mContentView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
                }
            } else if ("meeting_detail_failed".equals(action) || "meeting_delete_failed".equals(action)) {
                Toast.makeText(MeetingViewActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            } else if ("meeting_cancel_failed".equals(action)) {
                Toast.makeText(MeetingViewActivity.this, getString(R.string.meeting_cancle_failed), Toast.LENGTH_SHORT).show();
            } else if ("meeting_is_not_valid".equals(action)) {
                if (LorsatoApp.currentActivity == MeetingViewActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(MeetingViewActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 1);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 10);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if ("action_meeting_num_bought_error".equals(action) || "meeting_quantity_not_enough".equals(action)
                    || "meeting_sold_out".equals(action) || "meeting_time_out".equals(action)) {
                getData();
            }
            mContentView.onRefreshComplete();
            stopProgressDialog();
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    // Pop-up menu
    class MeetingMenuPopup extends PopupWindow implements OnClickListener {
        private int status;

        @SuppressLint("InflateParams")
        public MeetingMenuPopup(long hostId, int status) {
            this.status = status;
            View view = LayoutInflater.from(MeetingViewActivity.this).inflate(R.layout.meeting_menu_popup, null);
            view.setBackgroundResource(R.drawable.deal_pre_menu_bg);
            LinearLayout settings = (LinearLayout) view.findViewById(R.id.ll_settings);
            LinearLayout share = (LinearLayout) view.findViewById(R.id.ll_share);
            LinearLayout edit = (LinearLayout) view.findViewById(R.id.ll_edit);
            LinearLayout members = (LinearLayout) view.findViewById(R.id.ll_members);
            LinearLayout recommedRanking = (LinearLayout) view.findViewById(R.id.ll_recommend_ranking);
            LinearLayout inSubmit = (LinearLayout) view.findViewById(R.id.ll_in_submit);
            LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
            LinearLayout checkIn = (LinearLayout) view.findViewById(R.id.ll_checkin);
            LinearLayout duplicate = (LinearLayout) view.findViewById(R.id.ll_duplicate);

            // Settings only for active members
            if (meetingMemberModel != null && meetingMemberModel.isActive())
                settings.setVisibility(View.VISIBLE);
            else
                settings.setVisibility(View.GONE);
            // Share, members and ranking appear only for status above 12.
            if (meetingModel.getStatus() > 12) {
                share.setVisibility(View.VISIBLE);
                members.setVisibility(View.VISIBLE);
                recommedRanking.setVisibility(View.VISIBLE);
            } else {
                share.setVisibility(View.GONE);
                members.setVisibility(View.GONE);
                recommedRanking.setVisibility(View.GONE);
            }

            // Check-in is set visible only when the feature is on, the user is an operator member
            // and the status is 20, 25 or 31. Otherwise it keeps its inflated visibility.
            if (LorsatoApp.getInstance().getFeaturesConfig().isCheckInOn() && meetingMemberModel != null && meetingMemberModel.isOperator()) {
                if (status == 20 || status == 25
                        || status == 31)
                    checkIn.setVisibility(View.VISIBLE);
            }

            // Edit, cancel, submit and duplicate only for the meeting host
            if (hostId == LorsatoApp.getInstance(MeetingViewActivity.this).getRoot().getMe().accountId) {
                if (meetingModel.getChildMeetingId() == 0) {
                    if (status == 12 || status == 20)
                        edit.setVisibility(View.VISIBLE);
                    inSubmit.setVisibility(View.GONE);
                } else {
                    inSubmit.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                }
                // Cancel shows for status 12 or 20, or for status 31 while the end time is still
                // in the future. For example, a status-31 meeting that ended yesterday cannot be
                // cancelled.
                if (status == 12 || status == 20
                        || (status == 31 && meetingModel.getTimeEnd() > System.currentTimeMillis()))
                    cancel.setVisibility(View.VISIBLE);
                else
                    cancel.setVisibility(View.GONE);

                // Duplicate is set visible for status 20, 31 or 32. Other statuses leave it as
                // inflated.
                if (status == 20 || status == 31
                        || status == 32)
                    duplicate.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                inSubmit.setVisibility(View.GONE);
                duplicate.setVisibility(View.GONE);
            }

            settings.setOnClickListener(this);
            share.setOnClickListener(this);
            members.setOnClickListener(this);
            recommedRanking.setOnClickListener(this);
            edit.setOnClickListener(this);
            cancel.setOnClickListener(this);
            inSubmit.setOnClickListener(this);
            duplicate.setOnClickListener(this);
            checkIn.setOnClickListener(this);

            // Set parameters
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(view);
            setBackgroundDrawable(new ColorDrawable());
            setOutsideTouchable(true);
            setFocusable(true);
        }

        /**
         * The menu closes before any action runs. Every item except share, check-in and duplicate
         * opens for a result, so the close-on-result handling in onActivityResult applies to them.
         */
        @Override
        public void onClick(View view) {
            dismissClasifyPopup();
            switch (view.getId()) {
            case R.id.ll_settings: {
                Intent intent = new Intent(MeetingViewActivity.this, MeetingSettingsActivity.class);
                intent.putExtra("meeting_member_id", meetingMemberModel.getMeetingMemberId());
                startActivityForResult(intent, SETTINGS);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            // The share counts at least one seat even when the user has bought none, and the
            // meeting summary is built from its start time and address.
            case R.id.ll_share: {// Share
                Intent intent = new Intent(MeetingViewActivity.this, ShareActivity.class);
                String imageUrl = AvatarUtil.getShareMeetingTitleImageUrl(meetingModel.getMeetingId(),
                        meetingModel.getTitleImageVersion());
                String meetingStartTime = DateFormatUtil.getDateTime(meetingModel.getTimeStart(),
                        getString(R.string.meeting_share_date_format), MeetingViewActivity.this);
                String shareContent = String.format(getString(R.string.chat_group_share_meeting_content), meetingStartTime,
                        meetingModel.getAddress());
                int nBought = 1;
                if (meetingMemberModel != null && meetingMemberModel.getNumBought() > 0)
                    nBought = meetingMemberModel.getNumBought();
                ShareModel shareModel = new ShareModel("meeting", meetingId, meetingModel.getTitle(), shareContent, imageUrl, 2,
                        meetingModel.getTimeStart(), meetingModel.getAddress(), meetingModel.getBonus(), nBought);
                intent.putExtra("share_model", shareModel);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            case R.id.ll_members: {
                Intent intent = new Intent(MeetingViewActivity.this, MeetingMembersActivity.class);
                intent.putExtra("meeting_id", meetingId);
                intent.putExtra("meeting_host_id", meetingModel.getHostId());
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }

            case R.id.ll_recommend_ranking: {// Recommend ranking
                Intent intent = new Intent(MeetingViewActivity.this, MeetingMyReferralsActivity.class);
                intent.putExtra("meeting_id", meetingId);
                intent.putExtra("meeting_host_id", meetingModel.getHostId());
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }

            // Status 20 opens the edit screen, and any other status, such as 12, opens the add
            // screen prefilled. Both receive the model and the content list.
            case R.id.ll_edit: {// Edit
                Intent intent;
                if(status==20){
                    intent = new Intent(MeetingViewActivity.this, MeetingEditActivity.class);
                }else{
                    intent = new Intent(MeetingViewActivity.this, MeetingAddActivity.class);
                }
                intent.putExtra("meeting_model", meetingModel);
                intent.putExtra("meeting_content_list", meetingContents);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }

            // Opens the submit screen for the child meeting, not for this one.
            case R.id.ll_in_submit: {// In Submit Activity
                Intent intent = new Intent(MeetingViewActivity.this, MeetingSubmitActivity.class);
                intent.putExtra("meeting_id", meetingModel.getChildMeetingId());
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }

            case R.id.ll_checkin: {// Check in activity
                Intent intent = new Intent(MeetingViewActivity.this, MeetingCheckInActivity.class);
                intent.putExtra("meeting_id", meetingId);
                intent.putExtra("meeting_host_id", meetingModel.getHostId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }

            case R.id.ll_cancel: {// Cancel
                showCancelMeetingDialog(status);
                break;
            }
            // Started without waiting for a result. Setting isDuplicate makes MyReceiver skip the
            // next reload-type broadcast.
            case R.id.ll_duplicate: {// Duplicate Activity
                Intent intent = new Intent(MeetingViewActivity.this, MeetingAddActivity.class);
                intent.putExtra("meeting_model", meetingModel);
                intent.putExtra("meeting_content_list", meetingContents);
                intent.putExtra("meeting_is_duplicate", true);
                startActivity(intent);
                isDuplicate = true;
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Rows come straight from the activity's meetingContents field. The adapter is only set in
     * setData2View, which getData reaches only when that list is non-null.
     */
    class MeetingContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return meetingContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeetingContentModel meetingContentModel = meetingContents.get(position);
            ViewHold viewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingViewActivity.this).inflate(R.layout.meeting_view_item, null);
                viewHold = new ViewHold();
                viewHold.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHold.mTextView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            if (meetingContentModel.getType() == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
                viewHold.mTextView.setVisibility(View.VISIBLE);
                viewHold.mImageView.setVisibility(View.GONE);
                viewHold.mTextView.setText(meetingContentModel.getContent());
                UrlTextViewUtil.autoLink(viewHold.mTextView);
            } else {
                viewHold.mImageView.setVisibility(View.VISIBLE);
                viewHold.mTextView.setVisibility(View.GONE);
                final String imageUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT, meetingContentModel.getMeetingContentId());
                // The tag holds the URL already drawn in a recycled row, so the same image is not
                // sized and loaded again. For example, "640x480" at width 1080 gives a scale of
                // 1.6875 and a height of 810.
                if (!imageUrl.equals(viewHold.mImageView.getTag())) {
                    String[] imageSize = meetingContentModel.getImageSize().split("x");
                    float imageWidth = Float.parseFloat(imageSize[0]);
                    int imageHeight = Integer.parseInt(imageSize[1]);
                    float scaleRate = screenWidth / imageWidth;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth,
                            (int) (imageHeight * scaleRate));
                    viewHold.mImageView.setLayoutParams(lp);
                    ImageLoaderUtil.getInstance().displayImage(imageUrl, new ImageViewAware(viewHold.mImageView, false),
                            ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                    viewHold.mImageView.setTag(imageUrl);
                }
                // The listener is reset on every bind because a recycled row may now show a
                // different image.
                viewHold.mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewImage(imageUrl);
                    }
                });
            }
            return convertView;
        }

        class ViewHold {
            ImageView mImageView;
            TextView mTextView;
        }

    }

    /**
     * Attached only to the cover. It scales the loaded bitmap to screen width and resizes the view
     * to match. For example, a 540x300 bitmap on a 1080 screen gives a scale of 2, so the bitmap
     * becomes 1080x600 and the view height 600.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            float scaleRate = screenWidth / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);
            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
            ((ImageView) view).setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth, (int) (height * scaleRate));
            view.setLayoutParams(lp);
        }
    }

    /**
     * Sends the whole URL list and the tapped URL's position, so the gallery can page through
     * every image starting at the tapped one.
     */
    protected void viewImage(String imageUri) {
        Intent intent = new Intent(MeetingViewActivity.this, ImagesViewActivity.class);
        intent.putExtra("image_url", imgList);
        intent.putExtra("current_img", imgList.indexOf(imageUri));
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.no_change);

    }

}
