/*
 * Shows one answer of a poll question, the share of participants who chose it, and a paged list of
 * the accounts that picked it. The question, the answer and the ids arrive as intent extras.
 * initData fills the header and asks the C2S controller for the first page, and each pull-up asks
 * for the next page. Results do not come back from that call: they arrive as a broadcast, and the
 * registered receiver turns them into list rows, ends the refresh and hides the loading dialog.
 * The order in onCreate matters, because the header views must exist before initData writes to
 * them.
 */
package com.lorsato.w.activity.post;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class PollAnswerDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;

    private TextView postPollQuestion;
    private TextView postPollAnswerOrder;
    private TextView postPollAnswer;
    private ProgressBar pbParticipantPoll;
    private TextView pollParticipantNum;

    private PullToRefreshListView polledAccountListView;
    private TextView pollParticipantPercent;
    private LoadingCartoonDialog mProgressDialog;
    private PollQuestionModel pollQuestionModel;
    private PollAnswerModel pollAnswerModel;
    /**
     * Backs the adapter directly, and its size is the offset of the next page request, so it must
     * hold exactly the rows already loaded.
     */
    ArrayList<AccountModel> pollAccountInfos = new ArrayList<AccountModel>(0);
    private PolledInfosAdapter polledInfosAdapter;
    /**
     * Stays false until the first pull-up; the receiver reads it to decide whether a page replaces
     * the list or is appended to it.
     */
    private boolean isPullUp = false;
    /**
     * Both ids default to 0 when the extra is missing and are passed unchanged to every search
     * request.
     */
    private long postId;
    private long postContentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poll_answer_detail_view_activity);
        initView();
        addHeaderView();
        initData();
        setListener();
        addReceiver();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the adapter and attaches it; later calls only notify, since the
     * adapter reads pollAccountInfos itself and needs no copy of the data.
     */
    private void setAdapter() {

        if (polledInfosAdapter == null) {
            polledInfosAdapter = new PolledInfosAdapter();
            polledAccountListView.setAdapter(polledInfosAdapter);
        } else {
            polledInfosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        polledAccountListView = (PullToRefreshListView) findViewById(R.id.psv_poll_account_Infos);
        // 下拉刷新-更新最后刷新时间
        polledAccountListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil
                .readValueByKey(PollAnswerDetailActivity.this, "update_time_meeting_home_upcoming"));
    }

    /*
        add header
     */
    private void addHeaderView() {
        // The header is inflated without a parent and added to the pull-to-refresh list, so it
        // scrolls together with the account rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.include_post_poll_answer_detail_header, null);
        postPollQuestion = (TextView) headerView.findViewById(R.id.poll_question_title);
        postPollAnswerOrder = (TextView) headerView.findViewById(R.id.poll_answer_order);
        postPollAnswer = (TextView) headerView.findViewById(R.id.poll_answer_title);
        pbParticipantPoll = (ProgressBar) headerView.findViewById(R.id.pb_participant_poll);
        pollParticipantNum = (TextView) headerView.findViewById(R.id.tv_poll_participant_num);
        pollParticipantPercent = (TextView) headerView.findViewById(R.id.tv_poll_participant_percent);
        polledAccountListView.addHeadView(headerView);

    }

    private void initData() {
        // Both models are required: the header code below dereferences them without a null check.
        pollQuestionModel = (PollQuestionModel) getIntent().getSerializableExtra("post_poll_question_content");
        pollAnswerModel = (PollAnswerModel) getIntent().getSerializableExtra("post_poll_answer_content");
        postId = getIntent().getLongExtra("postId", 0l);
        postContentId = getIntent().getLongExtra("contentId", 0l);
        // The answer's position falls back to 1 when the extra is absent and is shown as plain
        // digits.
        int mPollAnswerOrder = getIntent().getIntExtra("post_poll_answer_order", 1);

        postPollQuestion.setText(pollQuestionModel.getQuestion());
        postPollAnswerOrder.setText(mPollAnswerOrder + "");
        postPollAnswer.setText(pollAnswerModel.getAnswer());
        // A question with no participants would divide by zero below, so it shows 0% directly.
        if (pollQuestionModel.getParticipantNumbers() == 0) {
            pbParticipantPoll.setProgress(0);
            pollParticipantPercent.setText("(0%)");
        } else {
            // Integer arithmetic truncates the percentage: 2 votes out of 3 gives 200 / 3 = 66,
            // shown as "(66%)".
            pbParticipantPoll.setProgress(pollAnswerModel.getAnswerParticipantNumbers() * 100 / pollQuestionModel.getParticipantNumbers());
            pollParticipantPercent.setText("(" + pollAnswerModel.getAnswerParticipantNumbers() * 100 / pollQuestionModel.getParticipantNumbers() + "%)");
        }
        pollParticipantNum.setText(pollAnswerModel.getAnswerParticipantNumbers() + "");


        // When offline, no request is sent and no dialog is shown, so the list stays empty behind
        // the header.
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            getPollAccountList();
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);

        // OnRefreshListener2 reports pull-down and pull-up separately; only pull-up loads data
        // here.
        polledAccountListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtil.isNetConnected(PollAnswerDetailActivity.this)) {
                    // Set before the request so the receiver appends the coming page instead of
                    // clearing the list.
                    isPullUp = true;
                    getPollAccountList();
                } else {
                    // No broadcast will arrive when offline, so the refresh indicator is ended
                    // here.
                    refreshView.onRefreshComplete();
                    Toast.makeText(PollAnswerDetailActivity.this,
                            getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds one row per loaded account, reading the activity's list by position.
     */
    class PolledInfosAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return pollAccountInfos.size();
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
            final ViewHold viewHold;

            final AccountModel accountModel = pollAccountInfos.get(position);

            // Rows are recycled: a new row gets its child views cached in a ViewHold tag, and a
            // reused row takes them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(PollAnswerDetailActivity.this).inflate(R.layout.post_poll_answer_detail_participant_info, null);
                viewHold = new ViewHold();
                viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.mNameView.setText(accountModel.getName());

            // the account has blocked the current user
            if (accountModel.getOppositeRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {
                viewHold.mNameView.setText(R.string.contact_been_hiddlen);
                viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
                // Recycled rows can carry a previous row's state, so both branches set clickable
                // and enabled explicitly.
                convertView.setClickable(false);
                convertView.setEnabled(false);
            } else {
                convertView.setClickable(true);
                convertView.setEnabled(true);
            }

            // The listener is set on every bind so that it captures this position's account rather
            // than the one the recycled row showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PollAnswerDetailActivity.this, MemberViewActivity.class);
                    intent.putExtra("account_id", accountModel.getAccountId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

            // Blocked accounts keep the placeholder avatar set above; only other accounts load
            // their small avatar by id and avatar version.
            if (accountModel.getOppositeRelationType() != ContactsGlobal.CONTACT_TYPE_BLOCK) {
                String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
                ImageLoaderUtil.getForeverSaveInstance().
                        displayImage(imgUri, viewHold.mHeadView,
                                ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
            }
            return convertView;
        }

        class ViewHold {
            ImageView mHeadView;
            TextView mNameView;
        }
    }

    /**
     * Created once on first use, then reused for each later load.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addReceiver in onCreate.
        unregisterReceiver(receiver);
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * The offset equals the number of rows already loaded, and the page size is 20, so after two
     * full pages the next request starts at 40.
     */
    private void getPollAccountList() {

        synchronized (this) {
            int offset = 0;
            if (pollAccountInfos != null) {
                offset = pollAccountInfos.size();
            }

            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().
                    searchPolledAccountInfos(postId, postContentId, pollQuestionModel.getId(), pollAnswerModel.getId(), offset, 20);
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_post_poll_answer_detail_list");
        // From API 33 the receiver is registered as not exported; older versions instead require
        // senders to hold the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action_post_poll_answer_detail_list")) {
                // The count decides the outcome: zero means no more data, whatever the list extra
                // holds.
                int resultSize = intent.getIntExtra("search_result_count", 0);
                ArrayList<AccountModel> pollAccountList = (ArrayList<AccountModel>) intent.getSerializableExtra("search_result_data");
                if (resultSize > 0) {
                    // While isPullUp is false, the new page replaces the list. Once it is true,
                    // pages are appended.
                    if (isPullUp == false) {
                        //刷新，先清
                        pollAccountInfos.clear();
                    }
                    pollAccountInfos.addAll(pollAccountList);
                    setAdapter();
                } else {
                    // 没有数据了
                    polledAccountListView.getLoadingLayoutProxy(false, true).setCompleteLabel(
                            getString(R.string.no_more_data));
                }

            }
            // Runs for every broadcast received, so the refresh indicator and the dialog end
            // whatever the result.
            polledAccountListView.onRefreshComplete();

            stopProgressDialog();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right animation mirrors the slide-left used when a member view is opened.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
