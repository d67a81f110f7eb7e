/*
 * Shows the meetings linked to a chat group, loaded once from MeetingGroupDao using the group id
 * and owner flag passed in the Intent. RelatedMeetingAdapter binds the rows and reads
 * relatedChatGroupList directly, so removals from that list appear after notifyDataSetChanged. For
 * the group owner, a pending link (status 0) offers accept and reject, and any other status offers
 * disconnect behind a confirmation dialog. Each action is sent through the C2S controller. Accept
 * shows a progress spinner, which the broadcast receiver dismisses when a result action arrives,
 * and tapping any row opens MeetingViewActivity.
 */
package com.lorsato.w.activity.chat;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class ChatMeetingViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private ListView mChatMeetingLv;

    /**
     * -1 when the Intent carries no "group_id".
     */
    private long groupId;
    /**
     * Decides which buttons each row shows. It defaults to false, which gives the read-only row
     * layout.
     */
    private boolean isOwner;
    /**
     * Shared with the adapter, which reads and removes items by position. It stays null if the
     * query returns null, and then no adapter is set.
     */
    private ArrayList<MeetingGroupModel> relatedChatGroupList;

    private RelatedMeetingAdapter mRelatedMeetingAdapter;
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Each registered action only dismisses the spinner; the list is not reloaded here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_meeting_view_activity);

        // The extras must be read before getData(), which queries with them.
        this.groupId = getIntent().getLongExtra("group_id", -1);
        this.isOwner = getIntent().getBooleanExtra("chat_group_is_owner", false);
        initView();
        registerBoradcastReceiver();
        setListener();
        getData();
    }


    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mChatMeetingLv = (ListView) findViewById(R.id.lv_chatmeeting);

    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
        // Dismisses a spinner that is still open because an accept got no answer before the screen
        // closed.
        stopProgressDialog();
        super.onDestroy();

    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void getData() {
        // The query runs once, from onCreate. After that, the list changes only through local
        // removals in the adapter.
        relatedChatGroupList = MeetingGroupDao.queryMeetingGroupsByGroupId(groupId, isOwner);
        if (relatedChatGroupList != null) {
            setAdapter();
        }
    }

    public void setAdapter() {
        // The first call creates and attaches the adapter, and later calls only refresh the rows.
        if (mRelatedMeetingAdapter == null) {
            mRelatedMeetingAdapter = new RelatedMeetingAdapter();
            mChatMeetingLv.setAdapter(mRelatedMeetingAdapter);
        } else {
            mRelatedMeetingAdapter.notifyDataSetChanged();
        }
    }

    private void showProgressDialog() {
        // The dialog is created on first use and reused for later accepts.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
        }

        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The answers to accept: accepted, refused, or the link no longer exists.
        filter.addAction("action_accept_related_meeting_success");
        filter.addAction("action_accept_related_meeting_failed");
        filter.addAction("action_related_meeting_not_exisit");
        // On TIRAMISU and later, the flag keeps the receiver from taking broadcasts from other
        // apps. Older versions instead require senders to hold the permission named in
        // CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    public class RelatedMeetingAdapter extends BaseAdapter {
        public int getCount() {
            // The list is non-null here, because setAdapter creates the adapter only after
            // getData's null check.
            return relatedChatGroupList.size();
        }

        public Object getItem(int position) {
            // No item object is exposed; rows read from relatedChatGroupList by position instead.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int _position, View _view, ViewGroup _group) {
            final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(_position);
            ViewHold mHold;
            // New rows are inflated and their child views are cached in a ViewHold tag. Recycled
            // rows reuse that tag, so every field and listener below is set again on each bind.
            if (_view == null) {
                _view = LayoutInflater.from(ChatMeetingViewActivity.this).inflate(R.layout.chat_related_meeting_item, null);
                mHold = new ViewHold();
                mHold.mHeadView = (ImageView) _view.findViewById(R.id.iv_meeting_avatar);
                mHold.mNameView = (TextView) _view.findViewById(R.id.tv_meeting_name);
                mHold.mAcceptView = (Button) _view.findViewById(R.id.bt_accept);
                mHold.mRejectView = (Button) _view.findViewById(R.id.bt_reject);
                mHold.mMoreView = (ImageView) _view.findViewById(R.id.iv_more);
                _view.setTag(mHold);
            } else {
                mHold = (ViewHold) _view.getTag();
            }

            // The avatar URL combines the meeting id with its title image version, so a new
            // version gives a new URL.
            String imageUri = AvatarUtil.getMeetingTitleImageUrl(meetingGroupModel.getMeetingId(), meetingGroupModel.getMeetingTitleImageVersion());
            ImageLoaderUtil.getInstance().displayImage(imageUri, mHold.mHeadView, ImageLoaderUtil.getAvatarDisplayImageOptions());
            mHold.mNameView.setText(meetingGroupModel.getMeetingTitle());

            // Owners see action buttons and no "more" icon, while other users see only the icon.
            if (isOwner) {
                mHold.mMoreView.setVisibility(View.GONE);
                mHold.mRejectView.setVisibility(View.VISIBLE);

                // Status 0 is a pending link and gets accept and reject buttons. Any other status
                // gets a single disconnect button.
                if (meetingGroupModel.getStatus() == 0) {
                    mHold.mRejectView.setText(getString(R.string.contact_reject_one));
                    mHold.mAcceptView.setVisibility(View.VISIBLE);
                    mHold.mAcceptView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The row stays in the list while the spinner waits for a result
                            // broadcast.
                            showProgressDialog();
                            LorsatoApp.getInstance(ChatMeetingViewActivity.this).getRoot().getC2SCtrl()
                                    .acceptRelatedMeeting(meetingGroupModel.getId());
                        }
                    });
                    mHold.mRejectView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The row is removed locally before the request is sent, using the
                            // index captured at bind time. notifyDataSetChanged then rebinds the
                            // rows with fresh positions.
                            relatedChatGroupList.remove(_position);
                            notifyDataSetChanged();
                            LorsatoApp.getInstance(ChatMeetingViewActivity.this).getRoot().getC2SCtrl()
                                    .rejectRelatedMeeting(meetingGroupModel.getId());
                        }
                    });
                } else {
                    mHold.mRejectView.setText(getString(R.string.product_group_disconnect));
                    // Hidden explicitly because a recycled row may come from a pending item where
                    // the accept button was visible.
                    mHold.mAcceptView.setVisibility(View.GONE);
                    mHold.mRejectView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showActionDialog(_position);
                        }
                    });
                }
            } else {
                // Non-owners get no action buttons at all.
                mHold.mAcceptView.setVisibility(View.GONE);
                mHold.mRejectView.setVisibility(View.GONE);
                mHold.mMoreView.setVisibility(View.VISIBLE);
            }

            // Tapping the row opens the meeting view using the meeting id, not the related group
            // id.
            _view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the meeting passes "meeting_id" and plays a slide-in animation.
                    Intent intent = new Intent(ChatMeetingViewActivity.this, MeetingViewActivity.class);
                    intent.putExtra("meeting_id", meetingGroupModel.getMeetingId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            return _view;
        }

        /**
         * Asks for confirmation before disconnecting an established link. The model is looked up
         * when the dialog opens.
         */
        protected void showActionDialog(final int position) {

            final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(position);
            new CommonDialog(ChatMeetingViewActivity.this).setMessage(getString(R.string.product_group_disconnect_msg))
                    .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {

                        @Override
                        public void onClick() {
                            // disconnect
                            LorsatoApp.getInstance(ChatMeetingViewActivity.this).getRoot().getC2SCtrl()
                                    .disconnectRelatedMeeting(meetingGroupModel.getId());
                            relatedChatGroupList.remove(position);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        }

        /**
         * Holds the cached child views of one row and is stored as the row view's tag.
         */
        class ViewHold {
            ImageView mHeadView;
            TextView mNameView;
            Button mAcceptView;
            Button mRejectView;
            ImageView mMoreView;
        }
    }
}
