/*
 * Shows one product's referral data for the signed-in account: a header with this member's own
 * counts and the member above them, and a paged list of the members below them. onCreate builds
 * the views, registers MyReceiver, wires listeners and asks the C2S controller for the first 20
 * entries. Each result arrives later as a broadcast, which MyReceiver uses to fill the header and
 * the shared childMembers list and then rebinds the adapter. A pull-up asks for the next page,
 * using the list size as the offset, and clears isRefresh so the receiver appends instead of
 * replacing. A "product_is_not_valid" broadcast opens MeetingInValidActivity, and a result code of
 * 11 from it closes this screen as well.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 我推荐的联系人
 */
public class ProductMyReferralsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Member list shared with the adapter. The first response replaces it, later pages are
     * appended to the same object, and its size is the offset for the next page request.
     */
    private ArrayList<MeetingMemberModel> childMembers;

    private PullToRefreshListView mReferralsView;
    private ImageView mBackView;
    private ImageView mMyAvatarView, mMyReferAvatarView, mMyReferMoreView;
    private TextView mMyNameView, mMyNumBoughtView, mMyReferNumView, mMyReferRegistView, mMyReferNameView,
            mMyReferRelation1View, mMyReferRelation2View, mMyReferView;
    private LinearLayout mReferLayout, mMyReferLayout;

    private LoadingCartoonDialog mProgressDialog;

    private MyReceiver mReceiver;

    /**
     * Account id of the member shown in the header's referrer row, opened by onClick. It is
     * assigned only in setHeaderData's visible-referrer branch, so it stays 0 until then.
     */
    private long parentId;

    private MyReferMemberAdapter myReferMemberAdapter;

    /**
     * Tells MyReceiver whether a response is a first load, which replaces the list and header, or
     * a further page, which is appended. Only the pull-up handler changes it, setting it to false,
     * and nothing in this class sets it back to true.
     */
    private boolean isRefresh = true;

    /**
     * Read from the launch intent in getData and 0 when the extra is absent. captainId is compared
     * with the signed-in account id to decide whether the referrer section is shown.
     */
    private long productId, captainId;

    /**
     * Order matters here: views must exist before setListener attaches to them, and the receiver
     * must be registered before getData so the response broadcast is not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_my_referrals_activity);
        initView();
        registReceiver();
        setListener();
        getData();
    }

    /**
     * Requests offset 0 with a page size of 20. The progress dialog shown here is dismissed by
     * MyReceiver when a broadcast arrives. When offline, only a toast is shown and no request is
     * made, so the list stays empty.
     */
    private void getData() {
        productId = getIntent().getLongExtra("product_id", 0);
        captainId = getIntent().getLongExtra("deal_manager_id", 0);
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMyProductReferrals(productId, 0, 20);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The header is inflated without a parent, which is why InflateParams is suppressed, and it is
     * added as the list's head view.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mReferralsView = (PullToRefreshListView) findViewById(R.id.lv_my_referrals);

        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.product_my_referrals_header, null);
        mMyAvatarView = (ImageView) mHeaderView.findViewById(R.id.iv_avatar);
        mMyNameView = (TextView) mHeaderView.findViewById(R.id.tv_name);
        mMyNumBoughtView = (TextView) mHeaderView.findViewById(R.id.tv_my_num_bought);
        mMyReferNumView = (TextView) mHeaderView.findViewById(R.id.tv_num_views);
        mMyReferRegistView = (TextView) mHeaderView.findViewById(R.id.tv_num_regist);
        mMyReferAvatarView = (ImageView) mHeaderView.findViewById(R.id.iv_my_referral_avatar);
        mMyReferNameView = (TextView) mHeaderView.findViewById(R.id.tv_my_referral_name);
        mMyReferRelation1View = (TextView) mHeaderView.findViewById(R.id.tv_my_referral_relation1);
        mMyReferRelation2View = (TextView) mHeaderView.findViewById(R.id.tv_my_referral_relation2);
        mMyReferMoreView = (ImageView) mHeaderView.findViewById(R.id.iv_more);
        mReferLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_my_referral_layout);
        mMyReferLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_my_referral);
        mMyReferView = (TextView) mHeaderView.findViewById(R.id.tv_my_referral);
        mReferralsView.addHeadView(mHeaderView);

        // No adapter until data arrives, so the list shows only the header; setAdapter installs a
        // real one later.
        mReferralsView.setAdapter(null);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMyReferLayout.setOnClickListener(this);

        // Pull-down does nothing; only pull-up loads more entries.
        mReferralsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset equals the number of entries already held. For example, after a first
                // page of 20 the request asks for entries starting at 20, with a page size of 20
                // again.
                int offset = 0;
                if (childMembers != null) {
                    offset = childMembers.size();
                }
                if (DeviceUtil.isNetConnected(ProductMyReferralsActivity.this)) {
                    isRefresh = false;
                    LorsatoApp.getInstance(ProductMyReferralsActivity.this).getRoot().getC2SCtrl()
                            .getMyProductReferrals(productId, offset, 20);
                } else {
                    Toast.makeText(ProductMyReferralsActivity.this, getString(R.string.net_error),
                            Toast.LENGTH_SHORT).show();
                    // When offline no broadcast will come back to end the refresh, so the pull
                    // indicator is stopped here.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen with its slide animation, and the header's referrer row
        // opens that member's profile using parentId.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_my_referral:
                Intent intent = new Intent(this, MemberViewActivity.class);
                intent.putExtra("account_id", parentId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Both actions are handled by one MyReceiver. On Android 13 and later the receiver is
     * registered as not exported; on older versions registration requires senders to hold the
     * permission named in CommonGlobal.
     */
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("product_my_referrals");
        filter.addAction("product_is_not_valid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * The dialog is dismissed before the window goes away, and the receiver registered in onCreate
     * is unregistered here.
     */
    @Override
    public void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * 设置头部信息
     */
    private void setHeaderData(MeetingMemberModel mySelfMember, MeetingMemberModel parentMember) {

        // Fills the member's own avatar, name, bought count, view count and buy count, regardless
        // of captain or referrer.
        String myAvatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(mySelfMember.getAccountId(),
                mySelfMember.getAvatarVersion());
        ImageLoaderUtil.getForeverSaveInstance().displayImage(myAvatarUrl, mMyAvatarView,
                ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
        mMyNameView.setText(mySelfMember.getName());
        mMyNumBoughtView.setText(Integer.toString(mySelfMember.getNumBought()));
        mMyReferNumView.setText(Integer.toString(mySelfMember.getSumViews()));
        mMyReferRegistView.setText(Integer.toString(mySelfMember.getSumBuys()));
        // The referrer section is shown only when the product's deal_manager_id differs from the
        // signed-in account. Otherwise it keeps its layout visibility.
        if (captainId != LorsatoApp.getInstance().getRoot().getMe().accountId) {
            mReferLayout.setVisibility(View.VISIBLE);
            // An account id of 0 or less means there is no referrer, and the row is disabled in
            // the else branch.
            if (parentMember.getAccountId() > 0) {
                // Opposite relation type 5 shows the hidden-contact name and blocked avatar. This
                // branch does not assign parentId or enable the row.
                if (parentMember.getOppositeRelationType() == 5) {
                    mMyReferNameView.setText(R.string.contact_been_hiddlen);
                    mMyReferAvatarView.setImageResource(R.drawable.default_blocked_avatar);
                } else {
                    parentId = parentMember.getAccountId();
                    String myReferAvatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(parentMember.getAccountId(),
                            parentMember.getAvatarVersion());
                    ImageLoaderUtil.getForeverSaveInstance().displayImage(myReferAvatarUrl, mMyReferAvatarView,
                            ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                    mMyReferNameView.setText(parentMember.getName());
                    mMyReferNameView.setTextColor(getResources().getColor(R.color.acount_name));
                    mMyReferMoreView.setVisibility(View.VISIBLE);
                    mMyReferLayout.setClickable(true);
                    mMyReferLayout.setEnabled(true);
                    // Relation labels: 1 is friend, 2 is leader, 3 is fans, and 4 shows both
                    // leader and fans. Any other value leaves both labels as the layout defines
                    // them.
                    switch (parentMember.getRelationType()) {
                        case 1:
                            mMyReferRelation1View.setVisibility(View.VISIBLE);
                            mMyReferRelation1View.setText(getString(R.string.contact_friend));
                            break;
                        case 2:
                            mMyReferRelation1View.setVisibility(View.VISIBLE);
                            mMyReferRelation1View.setText(getString(R.string.contact_leader));
                            break;
                        case 3:
                            mMyReferRelation1View.setVisibility(View.VISIBLE);
                            mMyReferRelation1View.setText(getString(R.string.contact_fans));
                            break;
                        case 4:
                            mMyReferRelation1View.setVisibility(View.VISIBLE);
                            mMyReferRelation1View.setText(getString(R.string.contact_leader));
                            mMyReferRelation2View.setVisibility(View.VISIBLE);
                            mMyReferRelation2View.setText(getString(R.string.contact_fans));
                            break;
                        default:
                            break;
                    }
                }
            } else {
                mMyReferLayout.setEnabled(false);
            }
        }
    }

    /**
     * Does nothing when the list is null or empty, so an empty first response leaves only the
     * header and keeps the "my referral" title hidden. The adapter is created once; later calls
     * hand it the list and trigger a redraw.
     */
    private void setAdapter() {
        if (childMembers != null && childMembers.size() > 0) {
            mMyReferView.setVisibility(View.VISIBLE);
            if (myReferMemberAdapter == null) {
                myReferMemberAdapter = new MyReferMemberAdapter(childMembers);
                mReferralsView.setAdapter(myReferMemberAdapter);
            } else {
                myReferMemberAdapter.setData(childMembers);
            }
        }
    }

    /**
     * 加载Progress进度条
     */
    private void showProgressDialog() {
        // The dialog is created lazily on first use and reused for later loads.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    /**
     * 关闭进度条
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Request 10 is the invalid-product screen launched by MyReceiver. If it returns 11, that
     * result is passed on to this screen's caller and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 11 && requestCode == 10) {
            setResult(11);
            onBackPressed();
        }
    }

    /**
     * Shared by the back arrow and onActivityResult so both exits use the same slide-out
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 我推荐的成员Adapter
     */
    class MyReferMemberAdapter extends BaseAdapter {

        /**
         * Holds the same list object as the activity's childMembers, so pages appended by the
         * receiver appear after notifyDataSetChanged.
         */
        private ArrayList<MeetingMemberModel> childMembers;

        public MyReferMemberAdapter(ArrayList<MeetingMemberModel> meetingMemberModels) {
            this.childMembers = meetingMemberModels;
        }

        public void setData(ArrayList<MeetingMemberModel> childMembers) {
            this.childMembers = childMembers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The list cannot be null here, because setAdapter creates the adapter only with a
            // non-empty list.
            return childMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read their member directly from the list by position in getView, not through
            // this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its views cached in a ViewHold tag,
            // while a reused row gets its cached holder back from the tag.
            final MeetingMemberModel childMember = childMembers.get(position);

            ViewHold viewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductMyReferralsActivity.this).inflate(R.layout.product_my_referrals_item,
                        null);
                viewHold = new ViewHold();
                viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_referral_avatar);
                viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);
                viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_referral_name);
                viewHold.mRelationView1 = (TextView) convertView.findViewById(R.id.tv_referral_relation1);
                viewHold.mRelationView2 = (TextView) convertView.findViewById(R.id.tv_referral_relation2);
                viewHold.mNumBoughtView = (TextView) convertView.findViewById(R.id.tv_num_bought);
                viewHold.mSumRefersView = (TextView) convertView.findViewById(R.id.tv_num_views);
                viewHold.mSumBuysView = (TextView) convertView.findViewById(R.id.tv_num_buys);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.mNumBoughtView.setText(Integer.toString(childMember.getNumBought()));
            viewHold.mSumRefersView.setText(Integer.toString(childMember.getSumViews()));
            viewHold.mSumBuysView.setText(Integer.toString(childMember.getSumBuys()));
            // Both labels are reset on every bind because a recycled row may still show the labels
            // of the member it held before; the switch below re-enables them.
            viewHold.mRelationView1.setVisibility(View.GONE);
            viewHold.mRelationView2.setVisibility(View.GONE);
            // Hidden members (opposite relation type 5) get a placeholder name and avatar, no more
            // arrow, and any click listener the row held before is cleared.
            if (childMember.getOppositeRelationType() == 5) {
                viewHold.mNameView.setText(R.string.contact_been_hiddlen);
                viewHold.mNameView.setTextColor(getResources().getColor(R.color.gray_word));
                viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
                viewHold.mMoreView.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            } else {
                // Text color is reset because a recycled row may still carry the gray color set
                // for a hidden member.
                viewHold.mNameView.setTextColor(getResources().getColor(R.color.acount_name));
                String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(childMember.getAccountId(),
                        childMember.getAvatarVersion());
                ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.mHeadView,
                        ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                viewHold.mNameView.setText(childMember.getName());
                viewHold.mMoreView.setVisibility(View.VISIBLE);
                switch (childMember.getRelationType()) {
                    case 1:
                        viewHold.mRelationView1.setVisibility(View.VISIBLE);
                        viewHold.mRelationView1.setText(getString(R.string.contact_friend));
                        break;
                    case 2:
                        viewHold.mRelationView1.setVisibility(View.VISIBLE);
                        viewHold.mRelationView1.setText(getString(R.string.contact_leader));
                        break;
                    case 3:
                        viewHold.mRelationView1.setVisibility(View.VISIBLE);
                        viewHold.mRelationView1.setText(getString(R.string.contact_fans));
                        break;
                    case 4:
                        viewHold.mRelationView1.setVisibility(View.VISIBLE);
                        viewHold.mRelationView1.setText(getString(R.string.contact_leader));
                        viewHold.mRelationView2.setVisibility(View.VISIBLE);
                        viewHold.mRelationView2.setText(getString(R.string.contact_fans));
                        break;
                    default:
                        break;
                }
                // A new listener is set on every bind so that the row opens the member it
                // currently shows, not the one it showed before recycling.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductMyReferralsActivity.this, MemberViewActivity.class);
                        intent.putExtra("account_id", childMember.getAccountId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            }
            return convertView;
        }

        class ViewHold {
            ImageView mHeadView;
            ImageView mMoreView;
            TextView mNameView;
            TextView mNumBoughtView;
            TextView mRelationView1;
            TextView mRelationView2;
            TextView mSumRefersView;
            TextView mSumBuysView;
        }
    }

    /**
     * Handles the referral data and invalid-product broadcasts. Every path ends by stopping the
     * pull indicator and dismissing the dialog.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The self and parent members feed the header, and the child list feeds the adapter;
            // all three are serialized extras and any of them may be null.
            if ("product_my_referrals".equals(action)) {
                MeetingMemberModel mySelfMember = (MeetingMemberModel) intent
                        .getSerializableExtra("meeting_myself_member");
                MeetingMemberModel parentMember = (MeetingMemberModel) intent
                        .getSerializableExtra("meeting_parent_member");
                @SuppressWarnings("unchecked")
                ArrayList<MeetingMemberModel> childMemberList = (ArrayList<MeetingMemberModel>) intent
                        .getSerializableExtra("meeting_child_members");

                // On a first load the list is replaced even if it is null. The header is filled
                // only when both the self and parent members are present.
                if (isRefresh) {
                    childMembers = childMemberList;
                    if (mySelfMember != null && parentMember != null) {
                        setHeaderData(mySelfMember, parentMember);
                    }
                } else {
                    // On a later page, an empty or missing page shows a "no more data" toast. If
                    // the first load left childMembers null, the page is dropped rather than
                    // stored.
                    if (childMemberList == null || childMemberList.size() == 0) {
                        Toast.makeText(ProductMyReferralsActivity.this, getString(R.string.no_more_data),
                                Toast.LENGTH_SHORT).show();
                    } else if (childMembers != null) {
                        childMembers.addAll(childMemberList);
                    }
                }
                setAdapter();
            } else if ("product_is_not_valid".equals(action)) {
                stopProgressDialog();
                // The invalid-product screen opens only if this activity is the app's current one.
                // Request code 10 links its result to onActivityResult.
                if (LorsatoApp.currentActivity == ProductMyReferralsActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductMyReferralsActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 1);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 10);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
            // Runs for both actions so the pull-to-refresh indicator never stays spinning after a
            // response.
            mReferralsView.onRefreshComplete();
            stopProgressDialog();
        }
    }
}
