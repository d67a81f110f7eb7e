/*
 * Shows a meeting's registered members in a grid and lets a scanned or tapped member be checked
 * in, with a detail panel above the grid. onCreate reads the meeting and host ids, then either
 * asks the server controller for the member list or, when offline, loads it from
 * MeetingCheckInMemberDao. Server replies arrive through MyReceiver, which fills
 * allRegistMemberList or currentMember and always dismisses the shared progress dialog. A check-in
 * through the checkbox writes to the DAO first and then, if online, to the server, so an offline
 * check-in is still recorded locally.
 */
package com.lorsato.w.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ScanViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingCheckInMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class MeetingCheckInActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for ScanViewActivity; onActivityResult acts only on results carrying this code.
	 */
	private final int SCAN = 0x01;
	/**
	 * Both default to 0 when the extra is missing; meetingId filters every broadcast handled by
	 * MyReceiver.
	 */
	private long meetingId, hostId;
	private ImageView mBackView, mMenuView, mScanView, mAvatarView;
	private RelativeLayout mMemberLayout;
	private GridView mRegistMembersView;
	private CheckBox mIsCheckInView;
	private TextView mNameView, mCheckInStatusView;
	private MyReceiver mReceiver;
	private MenuPopup mMuenPopup;
	private MemberAdapter memberAdapter;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * Stays null until the offline DAO load or an action_meeting_all_regist_member broadcast fills
	 * it, and MemberAdapter is attached only once it is non-null.
	 */
	private ArrayList<MeetingMemberModel> allRegistMemberList;
	/**
	 * Member shown in the top panel, set by a grid tap, a scan result found in the DAO, or a
	 * search broadcast. It may be the same object as a grid entry or a separate copy, which is why
	 * updateData patches the list by account id.
	 */
	private MeetingMemberModel currentMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_check_in_activity);
		// The order below matters: views must exist before listeners are set, and the receiver
		// must be registered before getData fires a request whose reply comes back as a broadcast.
		meetingId = getIntent().getLongExtra("meeting_id", 0);
		hostId = getIntent().getLongExtra("meeting_host_id", 0);
		initView();
		setListener();
		addReceiver();
		getData();
	}

	/**
	 * get member data
	 */
	private void getData() {
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			// The DAO query is named for members still needing check-in upload; each is sent with
			// the request so the server side receives local check-ins.
			ArrayList<MeetingMemberModel> needCheckInMembers = MeetingCheckInMemberDao
					.queryNeedCheckInMemberByMeetingId(meetingId);
			ArrayList<String> data = new ArrayList<String>(0);
			// Flattens members into alternating strings, e.g. members (5, 1000) and (9, 2000) give
			// ["5", "1000", "9", "2000"]; an empty query sends an empty list.
			for (MeetingMemberModel member : needCheckInMembers) {
				data.add(Long.toString(member.getAccountId()));
				data.add(Long.toString(member.getTimeAttend()));
			}
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getAllMeetingRegistMember(meetingId, data);
		} else {
			// Offline path: no dialog is shown and the grid is built straight from local data.
			allRegistMemberList = MeetingCheckInMemberDao.queryAllRegistMemberByMeetingId(meetingId);
			setAdapter();
		}

	}

	private void showProgressDialog() {
		// Created once and reused, so repeated requests show the same dialog instead of stacking
		// new ones.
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
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mMenuView = (ImageView) findViewById(R.id.iv_menu);
		mScanView = (ImageView) findViewById(R.id.iv_scan);
		mAvatarView = (ImageView) findViewById(R.id.iv_avatar);
		mIsCheckInView = (CheckBox) findViewById(R.id.cb_checkin);
		mNameView = (TextView) findViewById(R.id.tv_name);
		mCheckInStatusView = (TextView) findViewById(R.id.tv_checkin_status);
		mMemberLayout = (RelativeLayout) findViewById(R.id.rl_member);
		mRegistMembersView = (GridView) findViewById(R.id.gv_registered_members);
		// Only the meeting host gets the menu; for others mMuenPopup stays null and showMenuPopup
		// does nothing.
		if (hostId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
			mMenuView.setVisibility(View.VISIBLE);
			mMuenPopup = new MenuPopup();
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		mScanView.setOnClickListener(this);
		mMemberLayout.setOnClickListener(this);
		mIsCheckInView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only on a change to checked for a member with no attend time, so the
				// setChecked(true) in showCurrentMember for an already attended member does not
				// check them in again, and unchecking is ignored.
				if (isChecked && currentMember.getTimeAttend() == 0) {
					long timeAttend = System.currentTimeMillis();
					// Disabled at once so the check-in cannot be undone or repeated from this
					// panel.
					mIsCheckInView.setEnabled(false);
					currentMember.setTimeAttend(timeAttend);
					currentMember.setNeedCheckIn(true);
					// Copies the new time into the matching grid entries and refreshes the grid,
					// since currentMember may not be the list's own object.
					updateData(currentMember.getAccountId(), timeAttend);
					String time = DateFormatUtil.getDateTime(currentMember.getTimeAttend(), "MM-dd HH:mm:ss");
					mCheckInStatusView.setText(String.format(getString(R.string.meeting_has_checkin), time,
							currentMember.getNumBought()));
					mCheckInStatusView.setTextColor(getResources().getColor(R.color.red));
					// Saved locally before any network call, with needCheckIn set, so getData can
					// later resend it if the server call is not made.
					MeetingCheckInMemberDao.updateMeetingMemberByMeetingIdAndAccountId(currentMember);
					if (DeviceUtil.isNetConnected(MeetingCheckInActivity.this)) {
						showProgressDialog();
						LorsatoApp.getInstance().getRoot().getC2SCtrl()
								.meetingCheckIn(currentMember.getAccountId(), meetingId);
					}
				}
			}
		});
	}

	public void showCurrentMember() {
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(currentMember.getAccountId(),
				currentMember.getAvatarVersion());
		ImageLoaderUtil.getInstance().displayImage(url, mAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptions());
		mNameView.setText(currentMember.getName());
		// Three display states: registered and attended (red, disabled checkbox), registered but
		// not attended (green, enabled), and not registered (checkbox hidden, black text).
		if (currentMember.getNumBought() > 0) {
			mIsCheckInView.setVisibility(View.VISIBLE);
			if (currentMember.getTimeAttend() > 0) {
				mIsCheckInView.setEnabled(false);
				mIsCheckInView.setChecked(true);
				String time = DateFormatUtil.getDateTime(currentMember.getTimeAttend(), "MM-dd HH:mm:ss");
				mCheckInStatusView.setText(String.format(getString(R.string.meeting_has_checkin), time,
						currentMember.getNumBought()));
				mCheckInStatusView.setTextColor(getResources().getColor(R.color.red));
			} else {
				// Re-enabled here because the same checkbox may have been disabled for a
				// previously shown member.
				mIsCheckInView.setEnabled(true);
				mIsCheckInView.setChecked(false);
				mCheckInStatusView.setText(String.format(getString(R.string.meeting_uncheckin),
						currentMember.getNumBought()));
				mCheckInStatusView.setTextColor(getResources().getColor(R.color.green));
			}
		} else {
			mIsCheckInView.setVisibility(View.GONE);
			mCheckInStatusView.setText(getString(R.string.meeting_unregist));
			mCheckInStatusView.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_menu:
			showMenuPopup();
			break;
		case R.id.rl_member:
			// Tapping the panel does nothing until a member has been chosen.
			if (currentMember != null) {
				Intent intent = new Intent(this, MemberViewActivity.class);
				intent.putExtra("account_id", currentMember.getAccountId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;
		case R.id.iv_scan:
			Intent intent = new Intent(this, ScanViewActivity.class);
			intent.putExtra("scan_type", (byte) 2);
			startActivityForResult(intent, SCAN);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	private void showMenuPopup() {
		if (mMuenPopup != null) {
			mMuenPopup.showAsDropDown(mMenuView, 0, 0);
		}
	}

	public void dismissMenuPopup() {
		if (mMuenPopup.isShowing()) {
			mMuenPopup.dismiss();
		}
	}

	/**
	 * add BroadcastReceiver
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_meeting_all_regist_member");
		filter.addAction("action_meeting_already_check_in");
		filter.addAction("action_meeting_check_in");
		filter.addAction("action_meeting_member_search");
		mReceiver = new MyReceiver();
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
		// instead require senders to hold the app's permission from CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private void updateData(long accountId, long timeAttend) {
		if (allRegistMemberList != null) {
			// Updates every entry with this account id, not just the first; does nothing before
			// the list has loaded.
			for (MeetingMemberModel meetingMemberModel : allRegistMemberList) {
				if (meetingMemberModel.getAccountId() == accountId) {
					meetingMemberModel.setTimeAttend(timeAttend);
				}
			}
			setAdapter();
		}
	}

	private void setAdapter() {
		if (allRegistMemberList != null) {
			// The first call attaches a new adapter; later calls only notify, since the adapter
			// always reads the current allRegistMemberList field.
			if (memberAdapter == null) {
				memberAdapter = new MemberAdapter();
				mRegistMembersView.setAdapter(memberAdapter);
			} else {
				memberAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled scans and results without a positive account_id.
		if (requestCode == SCAN && resultCode == RESULT_OK) {
			if (data != null) {
				long accountId = data.getLongExtra("account_id", 0);
				if (accountId > 0) {
					// Looks the member up locally first; only a local miss triggers a network
					// search answered by action_meeting_member_search.
					currentMember = MeetingCheckInMemberDao.queryMeetingCheckInMemberByMeetingIdAndAccountId(meetingId,
							accountId);
					if (currentMember != null) {
						showCurrentMember();
					} else {
						showProgressDialog();
						LorsatoApp.getInstance().getRoot().getC2SCtrl()
								.searchMeetingMemberByMeetingIdAndAccountId(meetingId, accountId);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addReceiver in onCreate; the dialog is dismissed here too, so it does not
		// outlive the activity.
		unregisterReceiver(mReceiver);
		stopProgressDialog();
		super.onDestroy();
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe only because setAdapter attaches this adapter once the list is non-null.
			return allRegistMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MeetingMemberModel meetingMemberModel = allRegistMemberList.get(position);
			ViewHold hold = null;
			// Inflates a row only when no recycled view is offered; recycled rows reuse their
			// ViewHold from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MeetingCheckInActivity.this).inflate(
						R.layout.meeting_all_regist_member_item, null);
				hold = new ViewHold();
				hold.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				hold.cbCheckIn = (CheckBox) convertView.findViewById(R.id.cb_checkin);
				hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			String url = AvatarUtil.getSmallSizeAccountAvatarUrl(meetingMemberModel.getAccountId(),
					meetingMemberModel.getAvatarVersion());
			ImageLoaderUtil.getInstance().displayImage(url, hold.ivAvatar,
					ImageLoaderUtil.getAvatarDisplayImageOptions());
			// Every bind sets the state explicitly, so a recycled row never keeps the previous
			// member's checkmark.
			hold.cbCheckIn.setChecked(meetingMemberModel.getTimeAttend() > 0);
			hold.tvName.setText(meetingMemberModel.getName());
			// Re-set on every bind so a recycled row selects the member now at this position, not
			// the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentMember = meetingMemberModel;
					showCurrentMember();
				}
			});
			return convertView;
		}

		class ViewHold {
			ImageView ivAvatar;
			CheckBox cbCheckIn;
			TextView tvName;
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every branch ignores broadcasts for other meetings by comparing meeting_id with this
			// activity's meetingId.
			if ("action_meeting_all_regist_member".equals(action)) {
				long currentMeetingId = intent.getLongExtra("meeting_id", 0);
				if (currentMeetingId == meetingId) {
					// Replaces the whole list, so any local attend times set by updateData are
					// overwritten by the broadcast data.
					allRegistMemberList = (ArrayList<MeetingMemberModel>) intent
							.getSerializableExtra("meeting_all_regist_member");
					setAdapter();
				}
			} else if ("action_meeting_already_check_in".equals(action)) {
				long currentMeetingId = intent.getLongExtra("meeting_id", 0);
				long accountId = intent.getLongExtra("account_id", 0);
				// The toast is shown only when the reply concerns the member currently displayed.
				if (currentMeetingId == meetingId && currentMember != null
						&& currentMember.getAccountId() == accountId) {
					Toast.makeText(MeetingCheckInActivity.this, getString(R.string.meeting_has_checkin_info),
							Toast.LENGTH_SHORT).show();
				}
			} else if ("action_meeting_check_in".equals(action)) {
				long currentMeetingId = intent.getLongExtra("meeting_id", 0);
				long accountId = intent.getLongExtra("account_id", 0);
				if (currentMeetingId == meetingId && currentMember != null
						&& currentMember.getAccountId() == accountId) {
					// A result of 1 counts as success; a missing extra defaults to 0 and is
					// reported as failure.
					if (intent.getIntExtra("result", 0) == 1) {
						Toast.makeText(MeetingCheckInActivity.this, getString(R.string.meeting_checkin_success_info),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MeetingCheckInActivity.this, getString(R.string.meeting_checkin_failed_info),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if ("action_meeting_member_search".equals(action)) {
				long currentMeetingId = intent.getLongExtra("meeting_id", 0);
				if (currentMeetingId == meetingId) {
					currentMember = (MeetingMemberModel) intent
							.getSerializableExtra("meeting_member_model");
					// A null model means the server found no such member for this meeting.
					if (currentMember != null) {
						showCurrentMember();
					} else {
						Toast.makeText(MeetingCheckInActivity.this, getString(R.string.meeting_scan_account_not_exist),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs after every received action, including those for other meetings, so any pending
			// request's dialog is closed.
			stopProgressDialog();
		}
	}

	class MenuPopup extends PopupWindow implements View.OnClickListener {

		public MenuPopup() {
			// Builds the host-only dropdown; the background drawable together with
			// outside-touchable and focusable lets a tap outside or the back key close it.
			View view = LayoutInflater.from(MeetingCheckInActivity.this).inflate(R.layout.meeting_checkin_menu, null);
			view.setBackgroundResource(R.drawable.deal_pre_menu_bg);
			view.findViewById(R.id.ll_regist_member).setOnClickListener(this);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			setBackgroundDrawable(new ColorDrawable());
			setOutsideTouchable(true);
			setFocusable(true);
		}

		@Override
		public void onClick(View v) {
			// Closes the popup before navigating so it is not left showing over this activity.
			dismissMenuPopup();
			switch (v.getId()) {
			case R.id.ll_regist_member:
				Intent intent = new Intent(MeetingCheckInActivity.this, MeetingOperatorActivity.class);
				// MeetingOperatorActivity receives only the meeting id under the same key this
				// activity reads in onCreate.
				intent.putExtra("meeting_id", meetingId);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	}
}
