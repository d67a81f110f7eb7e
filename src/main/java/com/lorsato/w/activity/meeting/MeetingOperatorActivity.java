/*
 * Shows the operators of one meeting and lets the user open a member, add operators or delete one
 * by swiping. onCreate reads the meeting id, registers MyReceiver, shows a spinner and asks the
 * C2S controller for the list. The answer comes back as a broadcast: MyReceiver stores the list in
 * operators and builds or refreshes OperatorAdapter, which reads that field directly. A delete tap
 * sends a request and saves the row view and position in itemView and itemPosition, which the
 * later delete broadcast hands to SwipeListView.deleteItem. An add broadcast fetches the list
 * again. The spinner is dismissed after each broadcast the receiver handles.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 群会议的操作员界面
 */
public class MeetingOperatorActivity extends BaseActivity implements View.OnClickListener {
    /** 返回 */
    private ImageView mBackView;
    /** 添加操作员 */
    private TextView mAddView;
    /** 没有操作员的转态 */
    private LinearLayout mNoOperatorLayout;
    /** 操作员列表 */
    private SwipeListView mOperatorView;
    /** 广播接收器 */
    private MyReceiver mReceiver;
    /** 进度条对话框 */
    private ProgressSpinnerDialog mProgressDialog;

    /**
     * Stays null until the first non-empty list arrives, because setAdapter creates it only then.
     */
    private OperatorAdapter operatorAdapter;
    /** 操作员信息的存储集合 */
    private ArrayList<AccountModel> operators;

    // 要删除的itemView
    private View itemView;
    // 要删除的item位置
    private int itemPosition;
    // 会议id
    private long meetingId;

    /**
     * The receiver is registered before the request is sent, and the spinner shown here stays up
     * until a broadcast reaches MyReceiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_operator_activity);
        // Defaults to 0 when the extra is absent, and that value is then used both in requests and
        // when matching delete broadcasts.
        meetingId = getIntent().getLongExtra("meeting_id", 0);
        initView();
        setListener();
        addReceiver();
        showProgressDialog();
        getData();
    }
    /**
     * 请求会议操作员列表
     */
    private void getData() {
        // Nothing is returned here; the list arrives as the "action_meeting_operators" broadcast
        // handled in MyReceiver.
        LorsatoApp.getInstance().getRoot().getC2SCtrl()
            .getAllMeetingOperators(meetingId);
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mAddView = (TextView) findViewById(R.id.tv_add_operator);
        mNoOperatorLayout = (LinearLayout) findViewById(R.id.ll_no_operator);
        mOperatorView = (SwipeListView) findViewById(R.id.slv_operators);
    }

    /**
     * The dialog is built once and reused, so the initial load and each delete tap show the same
     * instance.
     */
    private void showProgressDialog() {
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

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mOperatorView.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {

            // Removes the entry at the given position from the shared list; removing position 0
            // from a one-element list leaves it empty, which hides the list and shows the
            // empty-state layout.
            @Override
            public void onDelete(int position) {
                operators.remove(position);
                if (operators.size() == 0) {
                    mOperatorView.setVisibility(View.GONE);
                    mNoOperatorLayout.setVisibility(View.VISIBLE);
                }

                // Notified after the removal so that getCount and getView see the shortened list.
                operatorAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.tv_add_operator:// 跳转到添加操作员列表界面
            Intent intent = new Intent(this, MeetingAddOperatorActivity.class);
            intent.putExtra("meeting_id", meetingId);
            // Sends the current list as a serializable extra; it is still null if no non-empty
            // list has arrived yet.
            intent.putExtra("contact_list", operators);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;

        default:
            break;
        }
    }

    /**
     * On API 33 and above the receiver is registered as not exported; on older versions the
     * permission string limits which senders can reach it.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_meeting_operators");
        filter.addAction("action_meeting_delete_operator");
        filter.addAction("action_meeting_add_operator");// 添加操作员广播
        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * The adapter reads the operators field itself, so a newly assigned list only needs a notify
     * once the adapter exists.
     */
    private void setAdapter() {
        if (operators != null) {
            if (operatorAdapter == null) {
                operatorAdapter = new OperatorAdapter(mOperatorView.getRightViewWidth());
                mOperatorView.setAdapter(operatorAdapter);
            } else {
                operatorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Unregisters the receiver registered in onCreate and dismisses the dialog so it does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * mRightWidth is the width of the swipe-revealed area as reported by SwipeListView, and it is
     * applied to each row's right part.
     */
    class OperatorAdapter extends BaseAdapter {
        private int mRightWidth = 0;

        public OperatorAdapter(int rightWidth) {
            this.mRightWidth = rightWidth;
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly; it is non-null here because setAdapter only
            // creates the adapter for a non-null list.
            return operators.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so row data has to be looked up in operators by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AccountModel accountModel = operators.get(position);
            ViewHold hold;
            // A new row is inflated once and its views are cached in a ViewHold tag; recycled rows
            // reuse that tag, so the layout params below are set only on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingOperatorActivity.this).inflate(
                    R.layout.meeting_operator_item, null);
                hold = new ViewHold();

                hold.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                hold.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
                hold.itemLeft = (LinearLayout) convertView.findViewById(R.id.item_left);

                // 设置左边布局充满全屏
                LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The left part fills the row width, and the right part gets exactly mRightWidth.
                hold.itemLeft.setLayoutParams(lp_left);
                // 设置右边布局的宽度为按钮的宽度
                LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
                hold.itemRight.setLayoutParams(lp_right);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            // The URL is built from the account id and its avatar version, so a changed version
            // yields a different URL.
            String url = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
            ImageLoaderUtil.getInstance().displayImage(url, hold.ivAvatar, 
                ImageLoaderUtil.getAvatarDisplayImageOptions());
            hold.tvName.setText(accountModel.getName());
            // Listeners are set again on every bind, so a recycled row acts on the account and
            // position it currently shows.
            hold.itemRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showProgressDialog();
                    LorsatoApp.getInstance().getRoot().getC2SCtrl()
                        .deleteMeetingOperator(meetingId, accountModel.getAccountId());
                    // getChildAt takes an index among visible children, so the adapter position is
                    // offset; position 7 with first visible position 5 gives child 2. The view and
                    // position wait here for the delete broadcast.
                    itemView = mOperatorView.getChildAt(position - mOperatorView.getFirstVisiblePosition());
                    itemPosition = position;
                }
            });
            // Tapping the main part opens the member's profile by account id.
            hold.itemLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingOperatorActivity.this, MemberViewActivity.class);
                    intent.putExtra("account_id", accountModel.getAccountId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            
            return convertView;
        }

        class ViewHold {
            LinearLayout itemLeft;
            RelativeLayout itemRight;
            ImageView ivAvatar;
            TextView tvName;
        }
    }

    /**
     * Handles the three actions registered in addReceiver.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_meeting_operators".equals(action)) {// 接收会议操作员列表
                // Unchecked cast of the serialized list sent under "meeting_operators".
                ArrayList<AccountModel> memberList = (ArrayList<AccountModel>) intent
                    .getSerializableExtra("meeting_operators");
                // An absent or empty list leaves operators unchanged and shows the empty-state
                // layout.
                if (memberList != null && memberList.size() > 0) {
                    operators = memberList;
                    setAdapter();
                    mOperatorView.setVisibility(View.VISIBLE);
                    mNoOperatorLayout.setVisibility(View.GONE);
                } else {
                    mOperatorView.setVisibility(View.GONE);
                    mNoOperatorLayout.setVisibility(View.VISIBLE);
                }
            } else if ("action_meeting_delete_operator".equals(action)) {// 删除会议操作员广播
                long currentMeetingId = intent.getLongExtra("meeting_id", 0);
                // Only results for this meeting are applied. A result of 1 means success, and any
                // other value, including a missing extra (0), shows the failure toast.
                if (currentMeetingId == meetingId) {
                    int result = intent.getIntExtra("result", 0);
                    if (result == 1) {
                        Toast.makeText(MeetingOperatorActivity.this,
                            getString(R.string.meeting_delete_operator_success), Toast.LENGTH_SHORT).show();
                        // Uses the row view and position saved by the last delete tap.
                        mOperatorView.deleteItem(itemView, itemPosition);
                    } else {
                        Toast.makeText(MeetingOperatorActivity.this,
                            getString(R.string.meeting_delete_operator_failed), Toast.LENGTH_SHORT).show();
                    }

                }
            }else if ("action_meeting_add_operator".equals(action)) {//添加会议操作员广播
                //获取最新数据
        		getData();
            }
            // Runs for every handled broadcast, including delete results for another meeting, so
            // the spinner is dismissed in each case.
            stopProgressDialog();
        }

    }
}
