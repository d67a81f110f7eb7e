/*
 * Shows a meeting's recommendation ranking list. On create it reads the meeting and host ids from
 * the launching intent, asks the app's client-to-server controller for the ranking, and shows a
 * loading dialog. The answer arrives as a broadcast caught by the inner receiver, which builds the
 * adapter from two parallel lists, accounts and meeting member records, then hides the dialog.
 * Each row shows name, recommend count, relation labels and avatar, marks the host, and opens the
 * member's profile when tapped. An invalid-meeting broadcast opens an invalid-meeting page, and a
 * result of 11 from that page closes this one too.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class MeetingRecommendRankingActivity extends BaseActivity implements
		OnClickListener {
	private ImageView mBackView;
	private ListView mRecommendMemberView;
	private TextView mNoMemberView;
	private MeetingRecommendAdapter mMeetingRecommendAdapter;
	private LoadingCartoonDialog mProgressDialog;
	private MyReceiver mReceiver;
	/**
	 * Host account id from the launching intent, compared against each row's account id to show
	 * the organizer label; 0 when the extra is missing.
	 */
	private long hostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_recommend_activity);
		initView();
		registReceiver();
		setListener();
		// Runs last so the receiver is already registered before the request is sent and its reply
		// can arrive.
		getData();
	}

	private void getData() {
		long meetingId = getIntent().getLongExtra("meeting_id", 0);
		hostId = getIntent().getLongExtra("meeting_host_id", 0);
		// When offline only a toast is shown: no request is sent, no dialog appears and no adapter
		// is ever set, so the list stays empty.
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			LorsatoApp.getInstance(MeetingRecommendRankingActivity.this)
					.getRoot().getC2SCtrl().getMeetingRecommend(meetingId);
		} else {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mRecommendMemberView = (ListView) findViewById(R.id.lv_participated);
		mNoMemberView = (TextView) findViewById(R.id.tv_meeting_no_member);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	// 点击事件逻辑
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
	 * @Description: 注册广播,方便接收处理数据
	 */
	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_recommend_query_success");
		filter.addAction("meeting_recommend_query_failed");
		filter.addAction("meeting_is_not_valid");
		// From Android 13 the receiver is registered as not exported. Older versions instead pass
		// a broadcast permission, so only senders holding that permission can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed first so it is not left attached to a window that is being
		// destroyed.
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * @Description: 广播接受器，监听所需了解的动作，并进行相应处理
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The failed-query action is registered but has no branch here, so it does nothing and
			// the dialog stays shown.
			String action = intent.getAction();
			if ("meeting_recommend_query_success"
					.equals(action)) {
				// Both extras are read as serialized ArrayLists. The adapter indexes them by the
				// same position, so the member list must be aligned with the account list and at
				// least as long.
				@SuppressWarnings("unchecked")
				ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent
						.getSerializableExtra("account");
				@SuppressWarnings("unchecked")
				ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent
						.getSerializableExtra("meeting_member_list");
				// The empty-member label is driven by the member list, while the adapter's row
				// count comes from the account list.
				setAdapter(accountModels, meetingMemberModels);
				stopProgressDialog();
				if (meetingMemberModels == null
						|| meetingMemberModels.size() == 0) {
					mNoMemberView.setVisibility(View.VISIBLE);
				} else {
					mNoMemberView.setVisibility(View.GONE);
				}
			} else if ("meeting_is_not_valid".equals(action)) {
				stopProgressDialog();
				// Only the activity the app marks as current opens the invalid page, so a copy of
				// this screen in the background just closes its dialog.
				if (LorsatoApp.currentActivity == MeetingRecommendRankingActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(
							MeetingRecommendRankingActivity.this,
							MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				}
			}
		}
	}

	/**
	 * @Description: 设置推荐排行成员adapter
	 * @param accountModels
	 * @param meetingMemberModels
	 */
	private void setAdapter(ArrayList<AccountModel> accountModels,
			ArrayList<MeetingMemberModel> meetingMemberModels) {
		// A new adapter is built for every success broadcast, replacing any earlier list rather
		// than merging into it.
		mMeetingRecommendAdapter = new MeetingRecommendAdapter(accountModels,
				meetingMemberModels);
		mRecommendMemberView.setAdapter(mMeetingRecommendAdapter);
	}

	/**
	 * @Description: 会议参与成员排行专用的adapter，实现排行界面
	 */
	class MeetingRecommendAdapter extends BaseAdapter {
		private ArrayList<AccountModel> accountModels;
		private ArrayList<MeetingMemberModel> meetingMemberModels;

		public MeetingRecommendAdapter(
				ArrayList<AccountModel> accountModelList,
				ArrayList<MeetingMemberModel> meetingMemberModelList) {
			accountModels = accountModelList;
			meetingMemberModels = meetingMemberModelList;
		}

		@Override
		public int getCount() {
			// Row count comes only from the account list, so a null account list makes this throw.
			return accountModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached child views of a recycled row, stored as the row's tag so findViewById runs only
		 * when the row is first inflated.
		 */
		class ViewHold {
			ImageView mHeadView;
			TextView mNameView;
			TextView mOrganizerView;
			TextView mRelationView;
			TextView mRelationView2;
			TextView mQuantityView;
			TextView mTypeView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AccountModel accountModel = accountModels.get(position);
			MeetingMemberModel meetingMemberModel = meetingMemberModels
					.get(position);
			ViewHold viewHold;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MeetingRecommendRankingActivity.this).inflate(
						R.layout.product_participated_member_item, null);
				viewHold = new ViewHold();
				viewHold.mHeadView = (ImageView) convertView
						.findViewById(R.id.iv_head);
				viewHold.mNameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHold.mOrganizerView = (TextView) convertView
						.findViewById(R.id.tv_organizer);
				viewHold.mRelationView = (TextView) convertView
						.findViewById(R.id.tv_relation);
				viewHold.mRelationView2 = (TextView) convertView
						.findViewById(R.id.tv_relation2);
				viewHold.mQuantityView = (TextView) convertView
						.findViewById(R.id.tv_quantity);
				viewHold.mTypeView = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// Every row is recycled, so each field below is reset on every bind rather than only
			// when the row is created.
			viewHold.mTypeView
					.setText(getString(R.string.product_recommend_quantity));
			// The count is turned into a String first, because setText with a bare int would be
			// read as a string resource id.
			viewHold.mQuantityView.setText(Integer.toString(meetingMemberModel
					.getReferrerCount()));

			String name = accountModel.getName();
			// Falls back to the account string when the name is null or is the literal text
			// "null".
			if (name == null || "null".equals(name)) {
				name = accountModel.getAccount();
			}
			// Rebinding the real name here also replaces a hidden-account label left on a recycled
			// row.
			viewHold.mNameView.setText(name);
			// 如果是主办方
			if (accountModel.getAccountId() == hostId) {
				viewHold.mOrganizerView.setVisibility(View.VISIBLE);
			} else {
				viewHold.mOrganizerView.setVisibility(View.GONE);
			}

			// 关系类型：1 好友，2 领导，3 粉丝，4 领导兼粉丝，5 隐身账号
			switch (accountModel.getRelationType()) {
			case 1:
				viewHold.mRelationView2.setVisibility(View.GONE);
				viewHold.mRelationView.setVisibility(View.VISIBLE);
				viewHold.mRelationView
						.setText(getString(R.string.contact_friend));
				break;
			case 2:
				viewHold.mRelationView2.setVisibility(View.GONE);
				viewHold.mRelationView.setVisibility(View.VISIBLE);
				viewHold.mRelationView
						.setText(getString(R.string.contact_leader));
				break;
			case 3:
				viewHold.mRelationView2.setVisibility(View.GONE);
				viewHold.mRelationView.setVisibility(View.VISIBLE);
				viewHold.mRelationView.setText(getString(R.string.contact_fans));
				break;
			case 4:
				viewHold.mRelationView.setVisibility(View.VISIBLE);
				viewHold.mRelationView
						.setText(getString(R.string.contact_leader));
				viewHold.mRelationView2.setVisibility(View.VISIBLE);
				viewHold.mRelationView2
						.setText(getString(R.string.contact_fans));
				break;
			// Hidden accounts show a placeholder name and blocked avatar and hide both relation
			// labels. This case then runs into default, which only breaks.
			case 5:
				viewHold.mRelationView.setVisibility(View.GONE);
				viewHold.mRelationView2.setVisibility(View.GONE);
				viewHold.mNameView
						.setText(R.string.contact_been_hiddlen);
				viewHold.mHeadView
						.setImageResource(R.drawable.avatar_default_blocked);
				viewHold.mHeadView.setClickable(false);
			default:
				break;
			}

			// The avatar is loaded for every type except hidden, which also replaces a blocked
			// placeholder left on a recycled row. The URL is built from account id and avatar
			// version, so a new version gives a new URL.
			if (accountModel.getRelationType() != 5) {
				String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(
						accountModel.getAccountId(),
						accountModel.getAvatarVersion());
				ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri,
						viewHold.mHeadView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
			}

			// A new listener is set on each bind so that it captures this position's account; a
			// recycled row then opens the member it currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							MeetingRecommendRankingActivity.this,
							MemberViewActivity.class);
					intent.putExtra("account_id", accountModel.getAccountId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			});

			return convertView;
		}

	}

	private void showProgressDialog() {
		// The dialog is created once on first use and reused for later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(
					MeetingRecommendRankingActivity.this,
					getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		// Does nothing when the dialog was never created, as happens when the page opened offline.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// 获取intent返回值处理，10 为会议失效页的请求码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11
				&& requestCode == 10) {
			// Passes the same result code to this page's own caller before closing, so the caller
			// can react as well.
			setResult(11);
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The slide-right animation is set after finish so that it plays when this page closes.
		// The back arrow and the invalid-meeting result path both close through here.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
