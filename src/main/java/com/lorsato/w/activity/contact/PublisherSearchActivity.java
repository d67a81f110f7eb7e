/*
 * Searches publishers by keyword and shows the results as pages in a pull-to-refresh list. A
 * keyboard search action or a pull gesture sends a request through the app's C2S controller with
 * an offset and a page size of 20. Results arrive later as a broadcast handled by MyReceiver. The
 * receiver replaces or appends to accountModels depending on the shared loadMore flag, which is
 * set just before each request. ContactAdapter reads accountModels directly, and the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lorsato.w.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.lorsato.w.components.view.EditTextWithDel;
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
 * @see 通讯搜索页面
 */
public class PublisherSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditTextWithDel mSearchView;
	private TextView mCancelView;
	private TextView mNoResultView;
	private PullToRefreshListView mContentView;
	private LinearLayout mContentLayout;
	private ImageView mSearchNoDataView;
	private LoadingCartoonDialog mCartoonDialog;
	/**
	 * Backing list for ContactAdapter; a fresh search replaces it and a load-more appends to it,
	 * and its size becomes the offset of the next page request.
	 */
	private ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
	/**
	 * Read by the receiver when the data broadcast arrives, not when the request was sent; true
	 * means append the page, false means replace the list.
	 */
	protected boolean loadMore = false;
	private ContactAdapter contactAdapter;
	private MyReceiver mReceiver;
	/**
	 * Last trimmed keyword taken in search(); pull-down and pull-up reuse it, so paging continues
	 * the same query even if the search box text has changed since.
	 */
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publisher_search_activity);
		initView();
		setListener();
		// Registered before any request can be sent so no result broadcast is missed; onDestroy
		// unregisters it.
		registReceiver();
		showKeyBoard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_cancel:
			/** 如果加载对话框正在显示就只关闭对话框，不结束Activity; **/
			if (mCartoonDialog != null && mCartoonDialog.isShowing()) {
				stopProgressDialog();// 停止对话框;
			} else {
				onBackPressed();
			}
			break;
		}
	}

	@Override
	protected void initView() {
		mCancelView = (TextView) findViewById(R.id.tv_cancel);
		mNoResultView = (TextView) findViewById(R.id.tv_no_result);
		mSearchNoDataView = (ImageView) findViewById(R.id.iv_search_nodata);
		mSearchView = (EditTextWithDel) findViewById(R.id.tv_search);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mContentView = (PullToRefreshListView) findViewById(R.id.lv_contact);
		mContentView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_publisher_search"));
	}

	@Override
	protected void setListener() {
		mCancelView.setOnClickListener(this);

		// 设置PullToRefresh监听器
		mContentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(PublisherSearchActivity.this)) {
					loadMore = false;
					refresh(0);
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(PublisherSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(PublisherSearchActivity.this)) {
					// The offset equals the rows already loaded, e.g. after two full pages of 20
					// the next request asks from offset 40.
					int offset = 0;
					if (accountModels != null) {
						offset = accountModels.size();
					}
					loadMore = true;
					refresh(offset);
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(PublisherSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		/** 点击键盘搜索键时开始搜索 **/
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 当点击搜索时;
					loadMore = false;
					search();
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});
	}

	/**
	 * The adapter is created and attached on the first non-empty result; later calls only notify
	 * it, which works because it reads the accountModels field each time even after the field
	 * points to a new list.
	 */
	private void setAdapter() {
		if (contactAdapter == null) {
			contactAdapter = new ContactAdapter();
			mContentView.setAdapter(contactAdapter);
		} else {
			contactAdapter.notifyDataSetChanged();
		}
	}

	/** 发布者搜索 **/
	protected void search() {
		keyWord = mSearchView.getText().toString().trim();
		// Empty or whitespace-only input does nothing, not even a toast.
		if (!TextUtils.isEmpty(keyWord)) {
			if (DeviceUtil.isNetConnected(this)) {
				// All result views are hidden until the response broadcast decides which ones to
				// show.
				mContentLayout.setVisibility(View.GONE);// 内容不显示
				mNoResultView.setVisibility(View.GONE);// 没有搜索结果不显示
				mSearchNoDataView.setVisibility(View.GONE);
				showProgressDialog();// 显示对话框
				refresh(0);
				hideSoftInputWindow();
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 隐藏键盘
	private void hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 刷新 **/
	private void refresh(int _offset) {
		// Fire-and-forget: results come back through the "action_publisher_search_data" broadcast,
		// not a return value. The page size is fixed at 20, and only an empty page makes the
		// receiver show the no-more toast.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchPublisherByKeyWord(keyWord, _offset, 20);
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_publisher_search_data");
		filter.addAction("action_search_publisher_time_out");
		// From Android 13 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag limits delivery to this app;
		// earlier versions instead require senders to hold the permission named by
		// CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideKeyBoard();
		// Pairs with registReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay balanced.
		unregisterReceiver(mReceiver);
		stopProgressDialog();
	}

	/** 显示登键盘...延迟弹出 **/
	private void showKeyBoard() {
		// The 200 ms delay gives the window time to attach before the search box takes focus and
		// the soft keyboard is requested.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mSearchView.requestFocus(); // 设置焦点
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				/* 显示键盘 */
				imm.showSoftInput(mSearchView, 0);
			}
		}, 200);
	}

	/** 隐藏键盘 **/
	private void hideKeyBoard() {
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showProgressDialog() {
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_searching));
		}
		// The dialog is built once and reused by every later search.
		mCartoonDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the closing uses the slide-right animation pair instead of the
		// default transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	class MyReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context _Context, Intent intent) {
			String action = intent.getAction();
			// A timeout only changes the pull header label, and only while this activity is
			// LorsatoApp.currentActivity; the loading dialog is not dismissed here, but the cancel
			// button can still close it.
			if ("action_search_publisher_time_out".equals(action)) {
				if (LorsatoApp.currentActivity == PublisherSearchActivity.this) {
					mContentView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("action_publisher_search_data".equals(action)) {
				ArrayList<AccountModel> accountList = (ArrayList<AccountModel>) intent
						.getSerializableExtra("contact_list");

				// Any data broadcast, empty or not, ends the loading dialog.
				stopProgressDialog();

				if (accountList != null && accountList.size() > 0) {
					mNoResultView.setVisibility(View.GONE);
					mSearchNoDataView.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.VISIBLE);
					// Example: a fresh search returning 20 rows replaces the list and stores the
					// refresh time; a pull-up then returning 7 rows appends them, giving 27, and
					// leaves the stored time unchanged.
					if (!loadMore) {
						accountModels = accountList;
						SharedPreferencesUtil.writeValueByKey(PublisherSearchActivity.this,
								"update_time_publisher_search", DateFormatUtil
										.getRefreshTime(PublisherSearchActivity.this));
						mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
								DateFormatUtil.getRefreshTime(PublisherSearchActivity.this));
					} else {
						accountModels.addAll(accountList);
					}
					setAdapter();
				} else {
					// An empty page during load-more keeps the rows already shown and only toasts;
					// on a fresh search it switches to the no-result views and leaves
					// accountModels as it was.
					if (loadMore) {
						Toast.makeText(PublisherSearchActivity.this, getString(R.string.no_more), Toast.LENGTH_SHORT)
								.show();
					} else {
						mContentLayout.setVisibility(View.GONE);
						mSearchNoDataView.setVisibility(View.VISIBLE);
						mNoResultView.setVisibility(View.VISIBLE);
					}
				}
			}
			// Runs for both actions, ending any pull-to-refresh gesture that is in progress.
			mContentView.onRefreshComplete();
		}
	}

	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; a click is handled by the listener set on each row in getView, not
			// through list item lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The position indexes accountModels directly, so getCount and getView must read the
			// same list.
			final AccountModel accountModel = accountModels.get(position);

			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PublisherSearchActivity.this).inflate(R.layout.publisher_home_item,
						null);
				holder = new Holder();
				holder.ivAvatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvNameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvRelationView = (TextView) convertView.findViewById(R.id.tv_relation);
				holder.tvRelationView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
				holder.tvFunsNumView = (TextView) convertView.findViewById(R.id.tv_funs_num);
				holder.tvPostVip = (TextView) convertView.findViewById(R.id.tv_post_vip);
				// A length filter set once per inflated row limits the name to 12 characters.
				holder.tvNameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 发帖团站VIP
			if (accountModel.getPostVip() == 1) {
				holder.tvPostVip.setVisibility(View.VISIBLE);
			} else if (accountModel.getPostVip() == 0) {
				holder.tvPostVip.setVisibility(View.GONE);
			}
			String imageUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(),
					accountModel.getAvatarVersion());
			ImageLoaderUtil.getForeverSaveInstance().displayImage(imageUrl, holder.ivAvatarView,
					ImageLoaderUtil.getAvatarDisplayImageOptions());
			holder.tvNameView.setText(accountModel.getName());
			holder.tvFunsNumView.setText(String
					.format(PublisherSearchActivity.this.getString(R.string.contact_fans_num),
							accountModel.getFunsNum()));
			int relationType = accountModel.getRelationType();
			// Each case sets the visibility of both relation views because rows are recycled.
			// FOLLOW_EACH shows both the leader and fans labels, and an unknown type hides both.
			switch (relationType) {
			case ContactsGlobal.CONTACT_TYPE_FRIEND:// 双向
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_friend));
				break;
			case ContactsGlobal.CONTACT_TYPE_LEADER:// 只有队长
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_leader));
				break;
			case ContactsGlobal.CONTACT_TYPE_FANS:// 只有队员
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView2.setVisibility(View.GONE);
				holder.tvRelationView.setText(getString(R.string.contact_fans));
				break;
			case ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH:// 队长、队员都存在
				holder.tvRelationView.setVisibility(View.VISIBLE);
				holder.tvRelationView2.setVisibility(View.VISIBLE);
				holder.tvRelationView.setText(getString(R.string.contact_leader));
				holder.tvRelationView2.setText(getString(R.string.contact_fans));
				break;
			default:
				holder.tvRelationView.setVisibility(View.GONE);
				holder.tvRelationView2.setVisibility(View.GONE);
				break;
			}
			// A new listener on each bind captures this row's accountModel, so a recycled view
			// opens the account it currently shows; the account id is passed to
			// MemberViewActivity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublisherSearchActivity.this, MemberViewActivity.class);
					intent.putExtra("account_id", accountModel.getAccountId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views in its tag so findViewById runs only when a row is first
		 * inflated.
		 */
		class Holder {
			ImageView ivAvatarView;
			TextView tvNameView;
			TextView tvRelationView;
			TextView tvRelationView2;
			TextView tvFunsNumView;
			TextView tvPostVip;
		}

	}

}
