/*
 * Shows the members blocked in one chat group, read from the local member store, in a
 * swipe-to-reveal list. Deleting a row sends an unblock request to the server and drops the row
 * locally, and tapping a row opens that member's profile. The group id comes from the "group_id"
 * extra and is used both for the store query and to filter broadcasts. onCreate finds the views,
 * attaches listeners, loads data and then registers a receiver for "chat_group_change_closed",
 * which onDestroy unregisters. When that broadcast reports this group as closed, a dialog sends
 * the user back to the main activity.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatSettingsGridModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class ChatGroupBlockListActivity extends BaseActivity implements View.OnClickListener {

    private SwipeListView mBlockView;
    private BlockListAdapter mBlockListAdapter;
    private ImageView mBackView;
    /**
     * Group id from the "group_id" extra, or -1 when the extra is absent; both the query and the
     * broadcast filter then run with -1.
     */
    private long groupId;
    /**
     * Rows backing the adapter; stays null if the query returns null, in which case no adapter is
     * ever set and the list shows nothing.
     */
    private ArrayList<ChatSettingsGridModel> groupBlockList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_block_list_activity);
        groupId = getIntent().getLongExtra("group_id", -1);
        // initView must run before setListener and setData2View, since both use the views it
        // finds.
        initView();
        setListener();
        setData2View();
        registerBoradcastReceiver();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mBlockView = (SwipeListView) findViewById(R.id.lv_block_list);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mBlockView.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {

            @Override
            public void onDelete(int position) {
                // The payload is the group id, the member's account id, then "0", all as strings;
                // for group 12 and account 345 it is {"12","345","0"}.
                String[] data = new String[]{Long.toString(groupId), Long.toString(groupBlockList.get(position).getAccountId()), "0"};
                // action 17 with "0": unblock the member in this group
                LorsatoApp.getInstance(ChatGroupBlockListActivity.this).getRoot().getC2SCtrl()
                        .chatAction(C2S_ChatAction.TYPE_CHANGE_BLOCKED, data);
                // The row is removed locally as soon as the request is sent, without waiting for a
                // server reply, so the screen and the store can differ until the next query.
                groupBlockList.remove(position);
                mBlockListAdapter.notifyDataSetChanged();
            }
        });

        mBlockView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes groupBlockList directly, which matches the adapter because
                // getView reads the same list.
                ChatSettingsGridModel entity = groupBlockList.get(position);
                Intent intent = new Intent(ChatGroupBlockListActivity.this, MemberViewActivity.class);
                intent.putExtra("TYPE_OF_CONTACT_VIEW", 6);
                intent.putExtra("account_id", entity.getAccountId());
                startActivityForResult(intent, 6);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    private void setData2View() {
        // A null result leaves the screen without an adapter; a non-null empty list gets an
        // adapter with zero rows.
        groupBlockList = ChatGroupMemberDao.queryGroupBlockList(groupId);
        if (groupBlockList != null) {
            setAdapter();
        }
    }

    /**
     * The first call creates the adapter; later calls only refresh it, because the adapter reads
     * groupBlockList on every bind.
     */
    public void setAdapter() {
        if (mBlockListAdapter == null) {
            // Each row's right panel is sized to the list's right view width so the revealed area
            // matches how far the row swipes.
            mBlockListAdapter = new BlockListAdapter(mBlockView.getRightViewWidth());
            mBlockView.setAdapter(mBlockListAdapter);
        } else {
            mBlockListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        }
    }

    /**
     * Reads the outer groupBlockList rather than keeping its own copy, so removals made in
     * onDelete show up after notifyDataSetChanged.
     */
    public class BlockListAdapter extends BaseAdapter {
        private int mRightWidth;

        public BlockListAdapter(int _rightWidth) {
            mRightWidth = _rightWidth;
        }

        @Override
        public int getCount() {
            // Relies on groupBlockList being non-null, which holds because an adapter is only
            // created after the null check in setData2View.
            return groupBlockList.size();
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
        public View getView(final int _position, View _view, ViewGroup _group) {
            final ChatSettingsGridModel groupMemberModel = groupBlockList.get(_position);

            ViewHold mHold;
            // Layout params are set only when a row is first inflated; recycled rows keep them.
            if (_view == null) {
                _view = LayoutInflater.from(ChatGroupBlockListActivity.this).inflate(R.layout.account_setting_block_item, null);
                mHold = new ViewHold();
                mHold.mHeadView = (ImageView) _view.findViewById(R.id.block_avatar);
                mHold.mNameView = (TextView) _view.findViewById(R.id.block_name);
                mHold.item_right = (RelativeLayout) _view.findViewById(R.id.item_right);
                mHold.item_left = (LinearLayout) _view.findViewById(R.id.item_left);
                // The left part fills the row width and the right panel sits past it at width
                // mRightWidth, out of view until the row is swiped.
                LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                mHold.item_left.setLayoutParams(lp_left);

                LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                mHold.item_right.setLayoutParams(lp_right);

                _view.setTag(mHold);
            } else {
                mHold = (ViewHold) _view.getTag();
            }
            ImageLoaderUtil.getInstance().displayImage(groupMemberModel.getAvatarUri(), mHold.mHeadView,
                    ImageLoaderUtil.getAvatarDisplayImageOptions());
            mHold.mNameView.setText(groupMemberModel.getName());
            // The listener is rebuilt on every bind so it captures this bind's _position; a
            // recycled view keeping an old listener would act on the wrong row.
            mHold.item_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted; adapter position 7 with first visible 5 gives child 2.
                    View itemView = mBlockView.getChildAt(_position
                            - mBlockView.getFirstVisiblePosition());
                    mBlockView.deleteItem(itemView, _position);
                }
            });
            return _view;
        }

        class ViewHold {
            ImageView mHeadView;
            TextView mNameView;
            RelativeLayout item_right;
            LinearLayout item_left;

        }
    }

    /**
     * Acts only when the broadcast's serverGroupId equals this group and "closed" is true; missing
     * extras default to -1 and false, so "closed" then stays false and nothing happens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed",
                        false);
                if (serverGroupId == groupId) {
                    if (bClosed) {
                        CommonDialog customDialog = new CommonDialog(context);
                        customDialog
                                .setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                                .setPositiveButton(context.getString(R.string.confirm),
                                        new CommonDialog.OnClickCallback() {

                                            @Override
                                            public void onClick() {
                                                Intent intent = new Intent(
                                                        ChatGroupBlockListActivity.this,
                                                        MainActivity.class);
                                                // CLEAR_TOP together with SINGLE_TOP returns to an
                                                // existing MainActivity in the task, removing the
                                                // activities above it, and hands it the intent
                                                // instead of creating a new instance.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                                // finish() is still needed because this activity may
                                                // not be above MainActivity in the same task.
                                                finish();
                                                overridePendingTransition(R.anim.slide_right_in,
                                                        R.anim.slide_right_out);
                                            }
                                        }).show();
                    }
                }
            }
        }

    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("chat_group_change_closed");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right animation is set right after finish() so it applies to this exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
