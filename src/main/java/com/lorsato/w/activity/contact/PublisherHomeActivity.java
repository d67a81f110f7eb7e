/*
 * Shows a paged, pull-to-refresh list of publisher accounts, each with an avatar, name, fan count
 * and relationship to the current user. Requests go out through the app root's C2S controller in
 * pages of 20. Results come back asynchronously as broadcasts handled by MyReceiver, which
 * replaces or appends to accountList depending on the isRefresh flag set by the last request.
 * Tapping another user's row opens MemberViewActivity for a result, and the relation type it
 * returns updates that row. Broadcasts about a deleted contact reset that account's relation to
 * stranger.
 */
package com.lorsato.w.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 发布员主页
 */
public class PublisherHomeActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Set to true before a first-page request (initial load or pull-down) and to false before a
	 * next-page request. MyReceiver reads it to decide whether incoming data replaces or extends
	 * accountList, so it must be set before refresh is called.
	 */
	private boolean isRefresh = false;
	/**
	 * Starts empty so that getCount and the pull-up offset work before any data arrives. On a
	 * first-page response this reference is swapped for the received list rather than copied into.
	 */
	private ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);
	private PullToRefreshListView mMembersListView;
	private ContactAdapter contactAdapter;
	private LoadingCartoonDialog mCartoonDialog;
	private ImageView mBackView;
	/**
	 * Request code for MemberViewActivity, matched again in onActivityResult.
	 */
	private final int MEMBER_VIEW = 1;
	private MyReceiver mReceiver;
	private LinearLayout mSearchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publisher_home_activity);
		// Registered before getData, so the broadcast answering the first request is already being
		// listened for; it is unregistered in onDestroy.
		registReceiver();
		initView();
		setListener();
		getData();
	}

	/**
	 * 注册广播
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_publisher_list_data");
		filter.addAction("action_search_publisher_time_out");
		filter.addAction("com_lorsato_fragment_ContactFragment_data_update");
		mReceiver = new MyReceiver();
		// From Android 13 (API 33), dynamically registered receivers must declare their export
		// status. Older versions restrict senders with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 显示对话框
	 */
	private void showProgressDialog() {
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(PublisherHomeActivity.this, getString(R.string.product_loading));
		}
		mCartoonDialog.show(true);
	}

	/**
	 * 隐藏对话框
	 */
	private void stopProgressDialog() {
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before teardown so its window is not left attached to a
		// finishing activity.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mMembersListView = (PullToRefreshListView) findViewById(R.id.lv_contact);
		mSearchLayout = (LinearLayout) findViewById(R.id.rl_search);
		// Restores the last successful refresh time, which MyReceiver saves under the same
		// preference key, so the pull-down header shows it before any new load.
		mMembersListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				SharedPreferencesUtil.readValueByKey(this, "update_time_publisher_home"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		mMembersListView.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a network the pull gesture is closed at once. Otherwise the spinner stays until
		// MyReceiver calls onRefreshComplete.
		if (DeviceUtil.isNetConnected(this)) {
			isRefresh = true;
			refresh(0);
		} else {
			refreshView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (DeviceUtil.isNetConnected(this)) {
			isRefresh = false;
			// The next page starts after the rows already held. For example, with 40 accounts
			// loaded, refresh(40) asks for up to 20 accounts starting at position 40.
			int offset = 0;
			if (accountList != null) {
				offset = accountList.size();
			}
			refresh(offset);
		} else {
			refreshView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取发布员列表数据
	 */
	private void getData() {
		// Only the initial load shows the blocking dialog; pull gestures rely on the list's own
		// indicator. MyReceiver closes the dialog when it handles any broadcast.
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			isRefresh = true;
			refresh(0);
		} else {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新数据
	 */
	private void setAdapter() {
		// The adapter reads accountList directly, so after the list is replaced or changed only
		// notifyDataSetChanged is needed. The adapter is created once, on the first data.
		if (contactAdapter == null) {
			contactAdapter = new ContactAdapter();
			mMembersListView.setAdapter(contactAdapter);
		} else {
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 向后台请求数据
	 * 
	 * @param offset
	 *            要刷新数据的起始位置
	 */
	private void refresh(int offset) {
		// Nothing is returned here. The list is filled only when MyReceiver handles a publisher
		// list broadcast.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPublisherList(offset, 20);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_search:
			startActivity(new Intent(PublisherHomeActivity.this, PublisherSearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the slide-right exit animation, the reverse of the slide-left animation used when a
		// member page is opened.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && null != data) {
			switch (requestCode) {
			case MEMBER_VIEW:
				// The relation type defaults to 0 when the extra is missing. The list view's tag
				// holds the row position stored when that row was tapped. The bounds check skips
				// the update if the tag is absent or no longer fits the current list.
				int relationType = data.getIntExtra("relation_type", 0);
				Object tag = mMembersListView.getTag();
				int position = tag == null ? -1 : Integer.parseInt(tag.toString());
				if (position >= 0 && position < accountList.size()) {
					accountList.get(position).setRelationType(relationType);
					setAdapter();
				}
				break;

			default:
				break;
			}
		}
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			final AccountModel accountModel = accountList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(PublisherHomeActivity.this).inflate(R.layout.publisher_home_item, null);
				holder = new Holder();
				holder.ivAvatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvNameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvRelationView = (TextView) convertView.findViewById(R.id.tv_relation);
				holder.tvRelationView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
				holder.tvFunsNumView = (TextView) convertView.findViewById(R.id.tv_funs_num);
				holder.tvPostVip = (TextView) convertView.findViewById(R.id.tv_post_vip);
				// The length filter is installed only when a row view is inflated; recycled views
				// keep it. Names longer than 12 characters are cut to 12.
				holder.tvNameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// postVip values other than 0 and 1 leave the VIP label as it was on the recycled
			// view.
			if (accountModel.getPostVip() == 1) {
				holder.tvPostVip.setVisibility(View.VISIBLE);
			} else if (accountModel.getPostVip() == 0) {
				holder.tvPostVip.setVisibility(View.GONE);
			}

			String imageUrl = AvatarUtil.getSmallSizePublisherHomeAvatarUrl(accountModel.getAccountId(),
					accountModel.getAvatarVersion());
			ImageLoaderUtil.getForeverSaveInstance().displayImage(imageUrl, holder.ivAvatarView,
					ImageLoaderUtil.getAvatarDisplayImageOptions());
			holder.tvNameView.setText(accountModel.getName());
			holder.tvFunsNumView.setText(String.format(getString(R.string.contact_fans_num), accountModel.getFunsNum()));
			int relationType = accountModel.getRelationType();
			// Every case sets the visibility of both labels, because rows are recycled and may
			// carry state from another account. Mutual follow shows both the leader and fans
			// labels. Any type not listed hides both.
			switch (relationType) {
			case ContactsGlobal.CONTACT_TYPE_FRIEND:
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_friend));
				break;
			case ContactsGlobal.CONTACT_TYPE_LEADER:
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_leader));
				break;
			case ContactsGlobal.CONTACT_TYPE_FANS:
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_fans));
				break;
			case ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH:
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_leader));
				holder.tvRelationView2.setVisibility(View.VISIBLE);
				holder.tvRelationView2.setText(getString(R.string.contact_fans));
				break;
			default:
				holder.tvRelationView.setVisibility(View.GONE);
				holder.tvRelationView2.setVisibility(View.GONE);
				break;
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only other users' pages are opened for a result, with the row position
					// stored on the list view's tag for onActivityResult. The current user's own
					// account opens without expecting a relation change back.
					if (accountModel.getAccountId() != LorsatoApp.getInstance(PublisherHomeActivity.this).getRoot().getMe().accountId) {
						mMembersListView.setTag(position);
						Intent intent = new Intent(PublisherHomeActivity.this, MemberViewActivity.class);
						intent.putExtra("account_id", accountModel.getAccountId());
						startActivityForResult(intent, MEMBER_VIEW);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					} else {
						Intent intent = new Intent(PublisherHomeActivity.this, MemberViewActivity.class);
						intent.putExtra("account_id", accountModel.getAccountId());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			});
			return convertView;
		}

		class Holder {
			ImageView ivAvatarView;
			TextView tvNameView;
			TextView tvRelationView;
			TextView tvRelationView2;
			TextView tvFunsNumView;
			TextView tvPostVip;
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_search_publisher_time_out".equals(action)) {
				// The timeout label is set only while this activity is the one LorsatoApp records
				// as current.
				if (LorsatoApp.currentActivity == PublisherHomeActivity.this) {
					mMembersListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("action_publisher_list_data".equals(action)) {
				ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent.getSerializableExtra("contact_list");
				// A first-page response replaces the list and records the refresh time; a
				// next-page response is appended. An empty or missing first-page response leaves
				// the old list untouched. An empty next-page response shows the no-more-data label
				// in the footer.
				if (accountModels != null && accountModels.size() > 0) {
					if (isRefresh) {
						SharedPreferencesUtil.writeValueByKey(PublisherHomeActivity.this, "update_time_publisher_home",
								DateFormatUtil.getRefreshTime(PublisherHomeActivity.this));
						mMembersListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
								DateFormatUtil.getRefreshTime(PublisherHomeActivity.this));
						accountList = accountModels;
					} else {
						accountList.addAll(accountModels);
					}
					setAdapter();
				} else if (!isRefresh) {// 加载更多时返回的数据为空，说明没有更多的数据了
					mMembersListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
				}
			} else if (action.equals("com_lorsato_fragment_ContactFragment_data_update")) {
				// With no extra the id is -1. Only the first account with a matching id is changed
				// to stranger.
				long delAccountId = intent.getLongExtra("del_accountId", -1);
				if (accountList != null) {
					for (AccountModel accountModel : accountList) {
						if (accountModel.getAccountId() == delAccountId) {
							accountModel.setRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER);
							break;
						}
					}
				}
				setAdapter();
			}
			// Runs after every handled action, including a timeout. Any of these broadcasts closes
			// the loading dialog, ends the pull spinner and makes the search bar visible.
			stopProgressDialog();
			mSearchLayout.setVisibility(View.VISIBLE);
			mMembersListView.onRefreshComplete();
		}
	}
}
