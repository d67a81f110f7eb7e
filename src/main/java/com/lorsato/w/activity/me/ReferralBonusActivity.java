/*
 * Shows the user's referral bonus records in a pull-to-refresh list that loads pages of 20 from
 * the server. getData asks for the first page on creation. Pulling up asks for the next page,
 * using the current list size as the offset. Each page arrives as a "me_referral_bonus_list"
 * broadcast; MyReceiver appends it to the shared referralBonusModels list and refreshes the
 * adapter, or swaps in the no-history text while the list is empty.
 */
package com.lorsato.w.activity.me;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ReferralBonusModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

public class ReferralBonusActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private PullToRefreshListView mReferralBonusView;
	/**
	 * Only ever grows by appending pages. Its size is also the offset of the next request, so
	 * removing entries would make later requests repeat records.
	 */
	private ArrayList<ReferralBonusModel> referralBonusModels = new ArrayList<ReferralBonusModel>(0);
	private ReferralBonusAdapter referralBonusAdapter;
	private MyReceiver myReceiver;
	private LoadingCartoonDialog mCustomProgressDialog;
	private TextView mNoHistoryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_bonus_activity);
		initView();
		setListener();
		addReceiver();
		// Runs after addReceiver, so the first page's broadcast cannot arrive before the receiver
		// is registered.
		getData();
	}

	private void getData() {
		// Without a network nothing is requested and no spinner is shown; the list stays empty
		// until a later pull-up succeeds.
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			refresh(0);
		} else {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvTitle.setText(getString(R.string.meeting_referral_bonus));
		mNoHistoryView = (TextView) findViewById(R.id.tv_no_history);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mReferralBonusView = (PullToRefreshListView) findViewById(R.id.lv_referral_bonus);
	}

	private void refresh(int offset) {
		// The page size is fixed at 20, and offset counts the records already loaded.
		LorsatoApp.getInstance().getRoot().getC2SCtrl().searchReferralBonusList(offset, 20);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mReferralBonusView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pulling down does nothing; only pulling up loads more records.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(ReferralBonusActivity.this)) {
					// After two full pages the list holds 40 entries, so the next pull-up asks for
					// offset 40.
					int offset = 0;
					if (referralBonusModels != null)
						offset = referralBonusModels.size();
					refresh(offset);
				} else {
					// The pull indicator must be ended here, because no broadcast will arrive to
					// end it.
					refreshView.onRefreshComplete();
					Toast.makeText(ReferralBonusActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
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
		default:
			break;
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		myReceiver = new MyReceiver();
		filter.addAction("me_referral_bonus_list");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("me_referral_bonus_list")) {
				ArrayList<ReferralBonusModel> referralBonusModelList = (ArrayList<ReferralBonusModel>) intent
						.getSerializableExtra("referral_bonus_list");
				// A null or empty page means there are no more records. Nothing is appended and
				// the footer label changes to the no-more-data text.
				if (referralBonusModelList != null && referralBonusModelList.size() > 0) {
					referralBonusModels.addAll(referralBonusModelList);
					setAdapter();
				} else {
					mReferralBonusView.getLoadingLayoutProxy(false, true).setCompleteLabel(
							getString(R.string.no_more_data));

				}
				// Visibility depends on the total number of loaded entries, not on this page.
				if (referralBonusModels.size() == 0) {
					mReferralBonusView.setVisibility(View.GONE);
					mNoHistoryView.setVisibility(View.VISIBLE);
				} else {
					mReferralBonusView.setVisibility(View.VISIBLE);
					mNoHistoryView.setVisibility(View.GONE);
				}
			}
			// Runs for every broadcast received, ending both the pull indicator and the loading
			// dialog.
			mReferralBonusView.onRefreshComplete();
			stopProgressDialog();
		}
	}

	private void setAdapter() {
		// The adapter is created and bound on the first non-empty page; later pages only notify it
		// of the change.
		if (referralBonusAdapter == null) {
			referralBonusAdapter = new ReferralBonusAdapter();
			mReferralBonusView.setAdapter(referralBonusAdapter);
		} else {
			referralBonusAdapter.notifyDataSetChanged();
		}

	}

	public class ReferralBonusAdapter extends BaseAdapter {

		private class ViewHold {
			TextView mTitle;
			TextView mBonusAmount;
			TextView mNumBought;
			TextView mMyLevel;
			TextView mTimeAdd;
			TextView mTimeGetExcept;
			TextView mBonusId;
		}

		@Override
		public int getCount() {
			return referralBonusModels.size();
		}

		@Override
		public Object getItem(int position) {
			return referralBonusModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// New rows are inflated once and their views cached in a ViewHold tag. Recycled rows
			// reuse that holder instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReferralBonusActivity.this).inflate(R.layout.referral_bonus_item, null);
				hold = new ViewHold();
				hold.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
				hold.mBonusAmount = (TextView) convertView.findViewById(R.id.tv_bonus_amount);
				hold.mNumBought = (TextView) convertView.findViewById(R.id.tv_num_bought);
				hold.mMyLevel = (TextView) convertView.findViewById(R.id.tv_my_level);
				hold.mTimeAdd = (TextView) convertView.findViewById(R.id.tv_time_add);
				hold.mTimeGetExcept = (TextView) convertView.findViewById(R.id.tv_time_get_expect);
				hold.mBonusId = (TextView) convertView.findViewById(R.id.tv_bonus_id);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			ReferralBonusModel referralBonusModel = referralBonusModels.get(position);
			// Type 1 formats the product id with the meeting-id string, and every other type uses
			// the product-id string. The result is appended to the record's title.
			int i = referralBonusModel.getType() == 1 ? R.string.bonus_meeting_id : R.string.bonus_product_id;
			String title = referralBonusModel.getTitle() + String.format(getString(i), referralBonusModel.getProductId());

			hold.mTitle.setText(title);
			hold.mBonusAmount.setText(ManeyDisplayUtil.getManey(referralBonusModel.getBonus()));
			hold.mNumBought.setText(Integer.toString(referralBonusModel.getQuantity()));
			hold.mMyLevel.setText(referralBonusModel.getLevel());
			// Both the added time and the expected payout time use the same minute-level pattern.
			hold.mTimeAdd.setText(DateFormatUtil.getDateTime(referralBonusModel.getTimeAdd(), "yyyy-MM-dd HH:mm"));
			hold.mTimeGetExcept.setText(DateFormatUtil.getDateTime(referralBonusModel.getTimeGetExpect(), "yyyy-MM-dd HH:mm"));
			hold.mBonusId.setText(Long.toString(referralBonusModel.getId()));

			return convertView;
		}
	}

	private void showProgressDialog() {
		// One dialog instance is created on first use and reused for later loads.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mCustomProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		// Unregisters the receiver added in onCreate before the superclass tears the activity
		// down.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
