/*
 * Shows one meeting's referral information: a header with the current user's own counts and the
 * account that referred them, and a pull-up list of the accounts they referred. onCreate finds the
 * views, registers MyReceiver, attaches listeners, and then asks the client-to-server controller
 * for the first page of 20. Replies arrive later as "meeting_my_referrals" broadcasts. MyReceiver
 * replaces or appends to childMembers depending on isRefresh, then hands the list to
 * MyReferMemberAdapter. A "meeting_is_not_valid" broadcast opens MeetingInValidActivity, and a
 * result of 11 from it closes this screen as well.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Display the users referrals.
 */
public class MeetingMyReferralsActivity extends BaseActivity implements OnClickListener {

    private ImageView mBackView; // back view
    private PullToRefreshListView mReferralsView; // list view
    private TextView mMyNameView,mMyNumBoughtView,mMyReferNumView,mMyReferRegistView,mMyReferRelation1View,mMyReferRelation2View,mMyReferNameView,mMyReferView; // view
    private ImageView mMyReferAvatarView,mMyReferMoreView,mMyAvatarView; // avatar view
    private LinearLayout mReferLayout,mMyReferLayout; // layout
    private MyReceiver mReceiver; // Broadcast
    private LoadingCartoonDialog mProgressDialog; // loading dialog
    /**
     * Starts true so the first reply replaces the list and fills the header. A pull-up sets it to
     * false so that later replies are appended instead.
     */
    private boolean isRefresh = true; // is refresh
    private long meetingId; // meeting id
    /**
     * Stays 0 until setHeaderData shows a visible referrer. onClick sends it as "account_id" when
     * the referrer row is tapped.
     */
    private long parentId; // parent account id
    /**
     * Compared with the signed-in account id in setHeaderData to decide whether the referrer
     * section is shown.
     */
    private long hostId; // host id
    /**
     * Accumulated referral pages. Its size is the offset for the next pull-up request, and the
     * adapter is given this same list instance.
     */
    private ArrayList<MeetingMemberModel> childMembers; // child list
    private MyReferMemberAdapter myReferMemberAdapter; // adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, which attaches listeners to the views it finds.
        // The receiver is registered before getData sends the first request, so a listener is in
        // place when the reply comes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_my_referrals_activity);
        initView();
        registReceiver();
        setListener();
        getData();
    }

    /**
     * get the data which passed from it's last activity and send request to server to get my referrals
     */
    private void getData() {
        // A missing extra falls back to 0, and the request and the reply filter in MyReceiver both
        // use that value.
        meetingId = getIntent().getLongExtra("meeting_id", 0);
        hostId = getIntent().getLongExtra("meeting_host_id", 0);
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            // First page: offset 0, up to 20 members. The dialog shown just above is dismissed in
            // MyReceiver once any matching broadcast arrives.
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMyMeetingReferrals(meetingId,0, 20);
        } else {
            // With no network nothing is requested, so the list stays empty until a pull-up
            // succeeds.
            Toast.makeText(this, this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mReferralsView = (PullToRefreshListView) findViewById(R.id.lv_my_referrals);
        // The header holds the user's own counts and the referrer row. It is added to the list so
        // it scrolls with the referrals.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.meeting_my_referrals_header, null); // my refer info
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
        // The list begins with no adapter. setAdapter installs one only when a non-empty page has
        // arrived.
        mReferralsView.setAdapter(null);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMyReferLayout.setOnClickListener(this);
        // pull up to load more referrals
        mReferralsView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            // Pull-down does nothing; only pull-up loads data.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is the number already loaded. For example, after two full pages
                // childMembers holds 40, so the request asks for 20 starting at 40.
                int offset = 0;
                if (childMembers != null) {
                    offset = childMembers.size();
                }
                if (DeviceUtil.isNetConnected(MeetingMyReferralsActivity.this)) {
                  // Tells MyReceiver to append the coming page rather than replace the list.
                  isRefresh = false; // not refresh
                  // request data
                  LorsatoApp.getInstance(MeetingMyReferralsActivity.this).getRoot().getC2SCtrl().getMyMeetingReferrals(meetingId,offset, 20);
                } else {
                    Toast.makeText(MeetingMyReferralsActivity.this, MeetingMyReferralsActivity.this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    // No request was sent, so no broadcast will end the pull animation; it has to
                    // be ended here.
                    refreshView.onRefreshComplete(); // loading complete
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.ll_my_referral:
            // go to the info page of the referral
            Intent intent = new Intent(this, MemberViewActivity.class);
            // parentId is set only in the visible-referrer branch of setHeaderData; otherwise it
            // keeps its default of 0.
            intent.putExtra("account_id", parentId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;
        default:
            break;
        }
    }

    /**
     * Regist Broadcast Receiver
     */
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_my_referrals");
        filter.addAction("meeting_is_not_valid");
        // From Android 13 the RECEIVER_NOT_EXPORTED flag limits the receiver to in-app broadcasts.
        // Older versions instead restrict senders through the permission constant from
        // CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the window is torn down. The unregister below matches the
        // single registration made in onCreate.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Banding head data on to the head view
     *
     *@param mySelfMember my own information
     *@param parentMember my refer
     */
    private void setHeaderData(MeetingMemberModel mySelfMember,MeetingMemberModel parentMember) {
        // Called only when both models are present. The user's own avatar, name and three counts
        // are always filled.
        String myAvatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(mySelfMember.getAccountId(), mySelfMember.getAvatarVersion());
        ImageLoaderUtil.getForeverSaveInstance().displayImage(myAvatarUrl, mMyAvatarView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
        mMyNameView.setText(mySelfMember.getName()); // my name
        mMyNumBoughtView.setText(Integer.toString(mySelfMember.getNumBought())); // boughts
        mMyReferNumView.setText(Integer.toString(mySelfMember.getSumViews())); // views
        mMyReferRegistView.setText(Integer.toString(mySelfMember.getSumBuys())); // registers
        // The referrer section is shown only when the signed-in account is not the meeting host.
        if(hostId != LorsatoApp.getInstance().getRoot().getMe().accountId){
            // Display my refer info when I am not the host.
            mReferLayout.setVisibility(View.VISIBLE); // show refer info
            // An account id of 0 or less means there is no referrer, so the row is disabled in the
            // else branch and taps do nothing.
            if(parentMember.getAccountId() > 0){
                // if relationType's value is 5, I can't see the account info of it. In this situation, I can just show it's name.
                if (parentMember.getOppositeRelationType() == 5) {
                    mMyReferNameView.setText(R.string.contact_been_hiddlen);
                    mMyReferAvatarView.setImageResource(R.drawable.default_blocked_avatar);
                } else {
                    // Only this branch records parentId, which onClick passes on to
                    // MemberViewActivity.
                    parentId = parentMember.getAccountId();
                    String myReferAvatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(parentMember.getAccountId(), parentMember.getAvatarVersion());
                    ImageLoaderUtil.getForeverSaveInstance().displayImage(myReferAvatarUrl, mMyReferAvatarView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                    mMyReferNameView.setText(parentMember.getName());
                    mMyReferNameView.setTextColor(getResources().getColor(R.color.acount_name));
                    mMyReferMoreView.setVisibility(View.VISIBLE);

                    // Makes the row tappable, so onClick can open the referrer's member page.
                    mMyReferLayout.setClickable(true);
                    mMyReferLayout.setEnabled(true);
                    // RelationType 1:friend 2:leader 3:fans 4.leader and fans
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
            }else{
                mMyReferLayout.setEnabled(false);
            }
        }
    }

    /**
     * Set refer adapter
     */
    private void setAdapter(){
        // A null or empty list leaves the list and the "my referral" label as they were. This
        // covers a first reply with no referrals and a pull-up that returned nothing.
        if(childMembers != null && childMembers.size() > 0){
            mMyReferView.setVisibility(View.VISIBLE);
            // The adapter is created once, from the first non-empty list. Later calls hand it the
            // current list and make it redraw.
            if(myReferMemberAdapter == null){
                myReferMemberAdapter = new MyReferMemberAdapter(childMembers);
                mReferralsView.setAdapter(myReferMemberAdapter);
            }else{
                myReferMemberAdapter.setData(childMembers);
            }
        }
    }
    /**
     * Broadcast Receiver to receive the message
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context _Context, Intent intent) {
                String action = intent.getAction();
                // Replies for another meeting's referrals screen are left to that screen.
                if ("meeting_my_referrals".equals(action) && intent.getLongExtra("meeting_id", 0) == meetingId) { // get data successful
                    // Either model may be absent from the intent. In that case the header is left
                    // unchanged, but the list is still processed.
                    MeetingMemberModel mySelfMember = (MeetingMemberModel) intent.getSerializableExtra("meeting_myself_member");
                    MeetingMemberModel parentMember = (MeetingMemberModel) intent.getSerializableExtra("meeting_parent_member");
                    ArrayList<MeetingMemberModel> childMemberList = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_child_members");
                    // Replace mode: the whole list is taken from this reply, and the header is
                    // refreshed.
                    if (isRefresh) { // always used for When activity first create
                        childMembers = childMemberList;
                        if(mySelfMember != null && parentMember != null){
                            setHeaderData(mySelfMember, parentMember);
                        }
                    } else {
                        // An empty page after a pull-up means everything is loaded. The current
                        // list is kept and a toast tells the user.
                        if (childMemberList == null || childMemberList.size() == 0) { // no more data
                            Toast.makeText(MeetingMyReferralsActivity.this, MeetingMyReferralsActivity.this.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        } else if (childMembers == null) {
                            childMembers = childMemberList;
                        } else {
                            // Appending to the same list the adapter holds, so setAdapter's
                            // setData only needs to trigger a redraw. For example, 20 plus a page
                            // of 7 gives 27 rows.
                            childMembers.addAll(childMemberList);
                        }
                    }
                    setAdapter();
                } else if ("meeting_is_not_valid".equals(action)) {
                    stopProgressDialog();
                    if (LorsatoApp.currentActivity == MeetingMyReferralsActivity.this) { // only the activity in front shows the invalid page
                        String title = intent.getStringExtra("invalidTitle");
                        Intent intentInvalid = new Intent(MeetingMyReferralsActivity.this, MeetingInValidActivity.class);
                        intentInvalid.putExtra("activityFromWhere", 1);
                        intentInvalid.putExtra("invalidTitle", title);
                        // Request code 10 is the one onActivityResult checks when the invalid page
                        // returns.
                        startActivityForResult(intentInvalid, 10);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
                // Reached for every received action, including replies for other meetings. The
                // pull animation and dialog end even when the reply was ignored.
                mReferralsView.onRefreshComplete(); // loading complete
                stopProgressDialog();
        }// end onReceive
    }// end class

    private void showProgressDialog() {
        // Created lazily on the first show and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, this.getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        // The null check covers the case where getData found no network and never created the
        // dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * When returned, handle the currently activity's task and go back to it's last activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 11 && requestCode == 10){ // the invalid page asks to close this activity too
            // Passes result 11 back to the activity that started this one, so the close can
            // continue up the chain.
            setResult(11);
            onBackPressed();
        }
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {
        // finish comes first, then the slide-right transition used when going back.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Adapter listing the members I referred.
     */
    class MyReferMemberAdapter extends BaseAdapter {
        /**
         * Shares the outer activity's list instance when built from setAdapter, so appended
         * members appear after notifyDataSetChanged.
         */
        private ArrayList<MeetingMemberModel> childMembers;

        /**
         * Constructor
         * @param _meetingMemberModels
         */
        public MyReferMemberAdapter(ArrayList<MeetingMemberModel> _meetingMemberModels) {
            this.childMembers = _meetingMemberModels;
        }

        /**
         * Set current list-data which we use to bind into the list
         * @param childMembers
         */
        public void setData(ArrayList<MeetingMemberModel> childMembers) {
            this.childMembers = childMembers;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Assumes a non-null list. setAdapter only creates the adapter, or calls setData, with
            // a non-empty list.
            return childMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read members straight from childMembers by position, so nothing is returned
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The member for this row; it is final so the click listener below opens this row's
            // account.
            final MeetingMemberModel childMember = childMembers.get(position);

            ViewHold viewHold;
            // A new row is inflated once and its child views are cached in a ViewHold tag.
            // Recycled rows reuse those cached views.
            if(convertView == null){
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(MeetingMyReferralsActivity.this).inflate(R.layout.meeting_my_referrals_item, null);
                viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_referral_avatar);
                viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);
                viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_referral_name);
                viewHold.mRelationView1 = (TextView) convertView.findViewById(R.id.tv_referral_relation1);
                viewHold.mRelationView2 = (TextView) convertView.findViewById(R.id.tv_referral_relation2);
                viewHold.mNumBoughtView = (TextView) convertView.findViewById(R.id.tv_num_bought);
                viewHold.mSumRefersView = (TextView) convertView.findViewById(R.id.tv_num_views);
                viewHold.mSumBuysView = (TextView) convertView.findViewById(R.id.tv_num_buys);
                convertView.setTag(viewHold);
            }else{
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.mNumBoughtView.setText(Integer.toString(childMember.getNumBought()));
            viewHold.mSumRefersView.setText(Integer.toString(childMember.getSumViews()));
            viewHold.mSumBuysView.setText(Integer.toString(childMember.getSumBuys()));
            // Both relation labels are hidden on every bind, because a recycled row may still show
            // labels from another member. For example, a row that showed leader and fans, reused
            // for a friend, must show only the friend label.
            viewHold.mRelationView1.setVisibility(View.GONE);
            viewHold.mRelationView2.setVisibility(View.GONE);
            // Type 5 is shown the same way as in the header: a placeholder name in grey, the
            // blocked avatar, no arrow. The click listener is cleared so a recycled row cannot
            // open an earlier member's page.
            if (childMember.getOppositeRelationType() == 5) {
                viewHold.mNameView.setText(R.string.contact_been_hiddlen);
                viewHold.mNameView.setTextColor(MeetingMyReferralsActivity.this.getResources().getColor(R.color.gray_word));
                viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
                viewHold.mMoreView.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }else{
                // The name colour is set again because a recycled row may still carry the grey
                // colour from a hidden member.
                viewHold.mNameView.setTextColor(MeetingMyReferralsActivity.this.getResources().getColor(R.color.acount_name));
                String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(childMember.getAccountId(), childMember.getAvatarVersion());
                ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.mHeadView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                viewHold.mNameView.setText(childMember.getName()); // name
                viewHold.mMoreView.setVisibility(View.VISIBLE);
                // RelationType 1:friend 2:leader 3:fans 4.leader and fans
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
                // Set on every bind so a recycled row always opens the member it currently shows.
                convertView.setOnClickListener(new OnClickListener() { // go to info page of refer
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MeetingMyReferralsActivity.this, MemberViewActivity.class);
                        intent.putExtra("account_id", childMember.getAccountId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            }
            return convertView;
        }// end getView

        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHold {
            ImageView mHeadView,mMoreView;
            TextView mNameView,mRelationView1,mRelationView2,mNumBoughtView,mSumRefersView,mSumBuysView;
        }
    }// end Adapter
}
