/*
 * Shows the paged member list of a product discussion group, one row per member with name, captain
 * badge, thumbs up or down, relation labels and purchase count. getData reads the launch extras
 * and asks the client-to-server controller for the first page, and each pull-up asks for the next
 * one. Replies arrive as broadcasts to MyReceiver, which appends to three parallel lists and
 * refreshes the adapter. Tapping a row either returns the member to the caller or opens their
 * product comments, depending on the launch extra. Tapping an avatar opens the member's profile
 * and records the row position so the returned relation can be written back. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lorsato.w.activity.product;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * @describe 产品讨论小组成员
 */
public class ProductMembersActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private TextView mAddAllView;
	private PullToRefreshListView mMembersView;
	private RelativeLayout mSearchLayout;

	private long productId, captainId; // 产品的id,教练的id
	private String productTitle; // 产品标题
	/**
	 * Starts true and is set false when a one-click friend request is sent, so only the first
	 * matching broadcast after a send shows the confirmation, which sets it back to true.
	 */
	private boolean hasSend = true;
	private MyReceiver mReceiver;
	private ProductMemberAdapter mProductMemberAdapter;
	/**
	 * The three lists below are parallel: index i in each describes the same member, the receiver
	 * appends to all three together, and getView reads all three at the same position.
	 */
	private ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0); // 组员账户信息
	private ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0); // 组员与产品的信息
	private ArrayList<Integer> quantityList = new ArrayList<Integer>(0); // 组员购买该产品的数量

	private LoadingCartoonDialog mProgressDialog;// 加载旋转等待框
	
	/**
	 * These two codes serve both as request codes for startActivityForResult and as the values
	 * compared with memberSource in the row click handler.
	 */
	private final int SEARCH_MEMBER = 1; // 搜索小组成员
	private final int MEMBER_VIEW = 2; // 查看成员
	
	/**
	 * Stays 0 when the extra is missing, in which case tapping a row does nothing.
	 */
	private int memberSource; // 1:点击成员进入其产品评论界面，2:点击成员后返回所选成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_member_activity);

		// The receiver is registered before getData sends the first request, so the reply
		// broadcast has a listener. setListener runs after initView because it attaches to the
		// views found there.
		initView();
		addReceiver();
		getData();
		setListener();
	}

	/**
	 * Uses the number of members already loaded as the offset, so after two full pages of 20 the
	 * next request starts at 40. The result is not returned here; it comes back later as the
	 * member-list broadcast.
	 */
	private void getProductMembers() {
		// 获取该产品下的所有用户，每次取20条数据
		int offset = 0;
		if (this.productMemberList != null) {
			offset = productMemberList.size();
		}
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchProductMembersByProductId(productId, offset, 20);
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) this.findViewById(R.id.iv_back);
		mMembersView = (PullToRefreshListView) this.findViewById(R.id.psv_members);
		mSearchLayout = (RelativeLayout) this.findViewById(R.id.rl_search);
		mAddAllView = (TextView) this.findViewById(R.id.tv_add_all);
		
		// The last-updated label of the top loading layout is read from a stored preference value.
		mMembersView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mAddAllView.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		mMembersView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当pull即将离开时，刷新时候调用
			}

			// Without a network the refresh is completed at once, because no reply broadcast will
			// arrive to complete it.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当pull即将到达时，刷新时候调用
				if (DeviceUtil.isNetConnected(ProductMembersActivity.this)) {
					getProductMembers();
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(ProductMembersActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Missing long extras default to 0, and a missing title is null. The progress dialog shown
	 * here is dismissed by the receiver when a reply arrives.
	 */
	private void getData() {
		// 获取相应的产品
		productId = getIntent().getLongExtra("product_id", 0);
		captainId = getIntent().getLongExtra("deal_manager_id", 0);
		productTitle = getIntent().getStringExtra("deal_title");
		memberSource = getIntent().getIntExtra("product_member_from", 0);
		
		if (DeviceUtil.isNetConnected(ProductMembersActivity.this)) {
			showProgressDialog();
			getProductMembers();
		} else {
			Toast.makeText(ProductMembersActivity.this, this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates and attaches the adapter on the first call only; later calls just notify it, because
	 * the adapter reads the activity's lists directly.
	 */
	private void setAdapter() {
		if (mProductMemberAdapter == null) {
			mProductMemberAdapter = new ProductMemberAdapter();
			mMembersView.setAdapter(mProductMemberAdapter);
		} else {
			mProductMemberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_search:
			Intent intentSearch = new Intent(ProductMembersActivity.this, ProductMemberSearchActivity.class);
			intentSearch.putExtra("product_id", productId);
			intentSearch.putExtra("deal_manager_id", captainId);
			intentSearch.putExtra("deal_title", productTitle);
			startActivityForResult(intentSearch, SEARCH_MEMBER);
			break;
		case R.id.tv_add_all:
			showAddAllDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search result is passed straight on to this activity's own caller by reusing the
		// launching intent with the same account_id and name, and then this screen closes.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == SEARCH_MEMBER) {
				long accountId = data.getLongExtra("account_id", 0);
				String name = data.getStringExtra("name");

				Intent intent = getIntent();
				intent.putExtra("account_id", accountId);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				onBackPressed();
			} else if (requestCode == MEMBER_VIEW) {
				int relationType = data.getIntExtra("relation_type", 0);
				Object tag = mMembersView.getTag();
				// The position comes from the list view tag set when an avatar was tapped; the
				// bounds check skips the update when no tag was set or the position is out of
				// range.
				int position = tag == null ? -1 : Integer.parseInt(tag.toString());

				if (position >= 0 && position < accountList.size()) {
					accountList.get(position).setRelationType(relationType);
					setAdapter();
				}
			}
		} else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && (requestCode == SEARCH_MEMBER || requestCode == 11)) {
			setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
			onBackPressed();
		}
	}

	/**
	 * The row count comes from the member list, and getItem returns null, so rows are looked up by
	 * position in the parallel lists.
	 */
	class ProductMemberAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return productMemberList.size();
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
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AccountModel accountModel = accountList.get(position);
			final ProductMemberModel productMemberModel = productMemberList.get(position);
			int quantity = quantityList.get(position);

			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(ProductMembersActivity.this).inflate(
						R.layout.product_member_item, null);

				viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHold.mCaptainView = (TextView) convertView.findViewById(R.id.tv_captain);
				viewHold.mOpinionView = (ImageView) convertView.findViewById(R.id.iv_opinion);
				viewHold.mRaltionView = (TextView) convertView.findViewById(R.id.tv_relation);
				viewHold.mRaltionView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
				viewHold.mIsBoughtView = (TextView) convertView.findViewById(R.id.tv_is_bought);
				viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// The click listener is set again on every bind, because a recycled row must use the
			// account captured for its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With source 2 the tapped member is returned to the caller. With source 1
					// their comments on this product open and this screen finishes.
					if(memberSource == MEMBER_VIEW){
						Intent resultIntent = getIntent();
						resultIntent.putExtra("account_id", accountModel.getAccountId());
						resultIntent.putExtra("name", accountModel.getName());
						setResult(RESULT_OK, resultIntent);
						onBackPressed();
					}else if(memberSource == SEARCH_MEMBER){
						Intent speakHistory = new Intent(ProductMembersActivity.this, ProductCommentActivity.class);
						speakHistory.putExtra("account_id", accountModel.getAccountId());
						speakHistory.putExtra("product_id", productId);
						speakHistory.putExtra("name", accountModel.getName());
						speakHistory.putExtra("product_comment-type", 2);
						startActivity(speakHistory);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			});

			viewHold.mNameView.setText(accountModel.getName());

			// The captain badge shows only on the row whose account id matches the deal_manager_id
			// extra.
			if (accountModel.getAccountId() == captainId) {
				viewHold.mCaptainView.setVisibility(View.VISIBLE);
			} else {
				viewHold.mCaptainView.setVisibility(View.GONE);
			}

			// 顶和踩的区分
			if (productMemberModel.getOpinion() == 1) {
				viewHold.mOpinionView.setVisibility(View.VISIBLE);
				viewHold.mOpinionView.setImageResource(R.drawable.statusthumbup);
			} else if (productMemberModel.getOpinion() == 2) {
				viewHold.mOpinionView.setVisibility(View.VISIBLE);
				viewHold.mOpinionView.setImageResource(R.drawable.statusthumbdown);
			} else {
				viewHold.mOpinionView.setVisibility(View.GONE);
			}
			
			// 判断两个用户之间的关系类型
			switch (accountModel.getRelationType()) {
			case 1:
				// 朋友
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_friend));
				break;
			case 2:
				// 授权人
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_leader));
				break;
			case 3:
				// 粉丝
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_fans));
				break;
			case 4:
				// 授权人/粉丝
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_leader));
				viewHold.mRaltionView2.setVisibility(View.VISIBLE);
				viewHold.mRaltionView2.setText(getString(R.string.contact_fans));
				break;
			default:
				viewHold.mRaltionView.setVisibility(View.GONE);
				viewHold.mRaltionView2.setVisibility(View.GONE);
				break;
			}
			
			// An opposite relation type of 5 overrides the row: labels hidden, the name replaced
			// with the hidden text, a blocked avatar and the row disabled. The else branch
			// re-enables everything because a recycled row may still be disabled from an earlier
			// bind.
			if(accountModel.getOppositeRelationType() == 5){
				viewHold.mRaltionView.setVisibility(View.GONE);
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mNameView.setText(R.string.contact_been_hiddlen);
				viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
				viewHold.mHeadView.setEnabled(false);
				viewHold.mMoreView.setVisibility(View.GONE);
				
				convertView.setEnabled(false);
			}else{
				viewHold.mHeadView.setEnabled(true);
				viewHold.mMoreView.setVisibility(View.VISIBLE);
				
				convertView.setEnabled(true);
			}

			// 查看用户信息
			viewHold.mHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is stored on the list view so onActivityResult can find which
					// account to update when the profile screen returns a relation type.
					mMembersView.setTag(position);

					Intent intent = new Intent(ProductMembersActivity.this, MemberViewActivity.class);
					intent.putExtra("account_id", accountModel.getAccountId());
					intent.putExtra("titleMemberFromWhere", productTitle);
					intent.putExtra("memberFromWhere", 2);
					startActivityForResult(intent, MEMBER_VIEW);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			
			// 如果是我自己，就删减部分相关信息
			if (accountModel.getAccountId() == LorsatoApp.getInstance(ProductMembersActivity.this).getRoot().getMe().accountId) {
				viewHold.mRaltionView.setVisibility(View.GONE);
				viewHold.mRaltionView2.setVisibility(View.GONE);
			}

			// 关于购买该产品信息的提示
			if (quantity > 0) {
				viewHold.mIsBoughtView.setVisibility(View.VISIBLE);
				viewHold.mIsBoughtView.setText(String.format(getString(R.string.product_bought), quantity));
			} else {
				viewHold.mIsBoughtView.setVisibility(View.GONE);
			}

			// Hidden members skip the avatar load, so the blocked image set above is not replaced.
			if(accountModel.getOppositeRelationType() != 5){
				// 加载成员头像
				String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
				ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.mHeadView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
			}

			return convertView;
		}
		
		class ViewHold {
			ImageView mHeadView, mOpinionView, mMoreView;
			TextView mNameView, mCaptainView, mRaltionView, mRaltionView2, mIsBoughtView;
		}
	}
	
	// 增加广播
	private void addReceiver() {
		// The filter covers the member-list reply, friend request sent, accepted and deleted
		// events, and the product-invalid notice.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("deal_member_list_success");
		intentFilter.addAction("ContactStrangeActivity_addfriend_send");
		intentFilter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
		intentFilter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
		intentFilter.addAction("product_is_not_valid");
		
		mReceiver = new MyReceiver();
		// From Android 13 the receiver is registered as not exported. Older versions instead
		// require senders to hold the permission named in CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private void showProgressDialog() {
		// The dialog is created once and reused by later calls.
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

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("deal_member_list_success".equals(action)) {
				ArrayList<AccountModel> accounts = (ArrayList<AccountModel>) intent.getSerializableExtra("contact_list");
				ArrayList<ProductMemberModel> productMembers = (ArrayList<ProductMemberModel>) intent.getSerializableExtra("product_member_list");
				ArrayList<Integer> quantitys = (ArrayList<Integer>) intent.getSerializableExtra("deal_quantity_list");
				// An empty page leaves the lists unchanged and shows the no-more-data toast, so
				// pulling up again repeats the same offset.
				if (productMembers.size() > 0) {
					accountList.addAll(accounts);
					productMemberList.addAll(productMembers);
					quantityList.addAll(quantitys);
					setAdapter();
				} else {
					Toast.makeText(ProductMembersActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
				}
			} else if ("ContactStrangeActivity_addfriend_send".equals(action)) {
				// The confirmation appears only while this activity is the current one and a send
				// is pending.
				if (!hasSend && LorsatoApp.currentActivity == ProductMembersActivity.this) {
					// 一键加好友返回的提醒
					CommonDialog dialog = new CommonDialog(ProductMembersActivity.this);
					dialog.setMessage(getString(R.string.contact_send_success))
						  .setPositiveButton(getString(R.string.ok), null)
						  .show();
					hasSend = true;
				}
			} else if ("com_lorsato_activity_FriendRequestActivity_add_request_accept".equals(action)) {
				long accountId = intent.getLongExtra("accept_id", 0); // 被接受邀请的用户的id
				// An accepted request marks that member as a friend (type 1). A deletion below
				// sets type 0, which hides the labels.
				updateAccountList(accountId, 1);
				setAdapter();
			} else if("com_lorsato_activity_ContactDetailInfoActivity_delete_friend".equals(action)){
				long accountId = intent.getLongExtra("account_id", 0);
				updateAccountList(accountId, 0);
				setAdapter();
			} else if("product_is_not_valid".equals(action)){
				// The invalid-product screen opens only when this activity is in front. It uses
				// request code 11, and its close result is handled in onActivityResult.
				if(LorsatoApp.currentActivity == ProductMembersActivity.this){
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(ProductMembersActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 2);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 11);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else {
				Toast.makeText(ProductMembersActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			mMembersView.onRefreshComplete();
			stopProgressDialog();
		}
	}

	/**
	 * 更新某个用户的关系类型
	 */
	public void updateAccountList(long accountId, int relationType) {
		for (AccountModel model : accountList) {
			if (model.getAccountId() == accountId) {
				model.setRelationType(relationType);
				break;
			}
		}
	}

	/**
	 * 一键加好友确认框
	 */
	private void showAddAllDialog() {
		final CommonDialog dialog = new CommonDialog(ProductMembersActivity.this);
		dialog.setTitle(getString(R.string.product_add_all))
			  .setEditable(true)
			  .setText(String.format(getString(R.string.product_members_add_all_info), productTitle, LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getName()))
		   	  .setPositiveButton(getString(R.string.send), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						if (DeviceUtil.isNetConnected(ProductMembersActivity.this)) {
							// The send flag is cleared before the request, so the later send
							// broadcast can show the confirmation.
							hasSend = false;
							int size = 0;
							ArrayList<String> data = new ArrayList<String>(0);
							// Builds a flat list of triples (account id, message, "0") for each
							// loaded member who is neither a friend nor the user, and size counts
							// the triples. For example, 5 loaded members including 1 friend and
							// the user give 3 triples, 9 entries and a size of 3. Only pages
							// already loaded are included.
							for (int i = 0; i < accountList.size(); i++) {
								AccountModel accountModel = accountList.get(i);
								if (accountModel.getRelationType() != 1 && 
										accountModel.getAccountId() != LorsatoApp.getInstance(ProductMembersActivity.this).getRoot().getMe().accountId) {
									data.add(Long.toString(accountModel.getAccountId()));
									data.add(dialog.getContent());
									data.add("0");
									size++;
								}
							}
							// When every loaded member is a friend or the user, no request is
							// sent.
							if(size > 0){
								LorsatoApp.getInstance(ProductMembersActivity.this).getRoot().getC2SCtrl().requestFriendContacts(size, data);
							}
						} else {
							Toast.makeText(ProductMembersActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog and unregisters the receiver from onCreate before the
		// activity is torn down.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
