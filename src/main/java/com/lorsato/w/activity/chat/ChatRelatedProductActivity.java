/*
 * Shows the products linked to one chat group, lets the group owner accept, reject or disconnect
 * them, and opens a product when its row is tapped. onCreate reads the group id and owner flag
 * from the launching intent, fills the list from ProductGroupDao, then shows a loading dialog and
 * asks the server for the group's links. Server replies arrive as broadcasts to the receiver,
 * which reloads relatedChatGroupList or removes entries from it, then updates the empty-state view
 * and closes the dialog. Owner actions call the server controller, and some also edit that same
 * list in place.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatRelatedProductActivity extends BaseActivity implements OnClickListener {
	private LoadingCartoonDialog mProgressDialog;
	private ImageView mBackView;
	private ListView mRelatedProductView;
	private RelatedProductAdapter mRelatedProductAdapter;
	/**
	 * Every handled broadcast ends by updating list and empty-view visibility and dismissing the
	 * loading dialog. The dialog opened in onCreate or by an accept click therefore closes on the
	 * first reply of any registered action. The two registered failure actions fall through to the
	 * final else branch, which only shows a load error toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_related_product_list_success".equals(action)
				|| "action_accept_related_product_success".equals(action)) {
				// A successful sync or accept re-reads the whole list from the local store instead
				// of patching single rows.
				getData();
			} else if ("delete_product_related_group".equals(action)) {
				// A missing extra gives 0, so nothing is removed unless an entry has id 0.
				long productGroupId = intent.getLongExtra("product_group_id", 0);
				delDataByProductGroupId(productGroupId);
				setAdapter();
			} else if ("action_related_product_not_exisit".equals(action)) {
				Toast.makeText(ChatRelatedProductActivity.this, getString(R.string.chat_group_related_product_not_exisit),
					Toast.LENGTH_SHORT).show();
				long productGroupId = intent.getLongExtra("product_group_id", 0);
				delDataByProductGroupId(productGroupId);
				setAdapter();
			} else if ("action_leaveed_group".equals(action)) {
				boolean self = intent.getBooleanExtra("self", false);
				// Only the current user's own leave removes rows; another member leaving changes
				// nothing on this screen.
				if (self) {
					long groupId = intent.getLongExtra("leavedGroupId", 0);
					delDataByGroupId(groupId);
					setAdapter();
				}
			} else if (action.equals("chat_group_change_closed")) {
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				boolean bClosed = intent.getBooleanExtra("closed", false);

				// The dialog appears only when the closed group is the one this screen was opened
				// for and the closed flag is true.
				if (serverGroupId == groupId && bClosed) {
					final CommonDialog customDialog = new CommonDialog(context);
					customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
						.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {

							@Override
							public void onClick() {
								// Confirming returns to MainActivity; CLEAR_TOP with SINGLE_TOP
								// reuses a running MainActivity and drops the activities above it
								// rather than stacking a new instance.
								Intent intent = new Intent(ChatRelatedProductActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								ChatRelatedProductActivity.this.finish();
								ChatRelatedProductActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}
						}).show();
				}
			} else {
				Toast.makeText(ChatRelatedProductActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			controlUiVisibility();
			stopProgressDialog();
		}
	};
	/**
	 * Chat group id from the launching intent, -1 when absent; it drives the local query, the
	 * server sync and the match against close broadcasts.
	 */
	private long groupId;

	/**
	 * Shared by the adapter, the receiver and the row buttons: getData replaces it, other paths
	 * remove from it in place, and every change must be followed by an adapter notify.
	 */
	private ArrayList<ProductGroupModel> relatedChatGroupList;
	/**
	 * Request code for the product screen; onActivityResult reloads on any return without checking
	 * it.
	 */
	private final int PRODUCT_VIEW = 1;
	/**
	 * Passed to the DAO query and used to choose between the accept, reject and disconnect buttons
	 * and a plain more icon on each row.
	 */
	private boolean isOwner;
	private TextView noSearchResultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_related_product_activity);
		groupId = getIntent().getLongExtra("group_id", -1);
		isOwner = getIntent().getBooleanExtra("chat_group_is_owner", false);
		initView();
		// The receiver is registered before the sync request so that an early reply is still
		// caught. Local data is loaded first so rows can show while the server call is pending.
		registerBoradcastReceiver();
		setListener();
		getData();
		showProgressDialog();
		syncRelatedProductList();
	}

	@Override
	protected void initView() {
		noSearchResultTv = (TextView) findViewById(R.id.tv_noSearchResult);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mRelatedProductView = (ListView) findViewById(R.id.lv_related_product);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a started activity, including the product screen opened by a row,
		// reloads from the local store.
		getData();
	}

	private void getData() {
		relatedChatGroupList = ProductGroupDao.queryProductGroupsByGroupId(groupId, isOwner);
		// A null query result becomes an empty list so getCount and getView never see null.
		if (relatedChatGroupList == null) {
			relatedChatGroupList = new ArrayList<ProductGroupModel>(0);
		}
		setAdapter();
	}

	// 服务器同步关联商品
	private void syncRelatedProductList() {
		// Fire-and-forget: the result comes back only as one of the broadcasts registered in
		// registerBoradcastReceiver.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductRelatedGroupsByGroupId(groupId);
	}

	/**
	 * The adapter is created and attached once; later calls only notify it. This works after
	 * getData swaps the list because the adapter reads the relatedChatGroupList field on every
	 * call and holds no copy.
	 */
	public void setAdapter() {
		if (mRelatedProductAdapter == null) {
			mRelatedProductAdapter = new RelatedProductAdapter();
			mRelatedProductView.setAdapter(mRelatedProductAdapter);
		} else {
			mRelatedProductAdapter.notifyDataSetChanged();
		}
	}

	private void showProgressDialog() {
		// The dialog is created lazily once and reused by every later show call.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	public class RelatedProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return relatedChatGroupList.size();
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
			final ProductGroupModel productGroupModel = relatedChatGroupList.get(position);
			// Recycled rows reuse the holder stored in their tag, so every visibility, text and
			// listener below is set on each bind and not only when the row is inflated.
			ViewHold mHold = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatRelatedProductActivity.this).inflate(R.layout.chat_related_product_item, null);
				mHold = new ViewHold();
				mHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_product_avatar);
				mHold.mNameView = (TextView) convertView.findViewById(R.id.tv_product_name);
				mHold.mAcceptView = (Button) convertView.findViewById(R.id.bt_accept);
				mHold.mRejectView = (Button) convertView.findViewById(R.id.bt_reject);
				mHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHold) convertView.getTag();
			}

			String imageUri = AvatarUtil.getProductTitleImageUrl(productGroupModel.getProductId(),
				productGroupModel.getProductTitleImageVersion());

			ImageLoaderUtil.getInstance().displayImage(imageUri, mHold.mHeadView, ImageLoaderUtil.getAvatarDisplayImageOptions());

			mHold.mNameView.setText(productGroupModel.getProductTitle());

			if (isOwner) {
				// Owner rows hide the more icon and always show the reject button, whose label and
				// action depend on the status.
				mHold.mMoreView.setVisibility(View.GONE);
				mHold.mRejectView.setVisibility(View.VISIBLE);
				// status 0: request still waiting for the owner's answer
				if (productGroupModel.getStatus() == 0) {
					mHold.mRejectView.setText(getString(R.string.contact_reject_one));
					mHold.mAcceptView.setVisibility(View.VISIBLE);
					mHold.mAcceptView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The dialog stays up until the accept success or failure broadcast
							// arrives; on success the row changes through the full reload.
							showProgressDialog();
							LorsatoApp.getInstance(ChatRelatedProductActivity.this).getRoot().getC2SCtrl()
								.acceptRelatedProduct(productGroupModel.getId());
						}
					});
					mHold.mRejectView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The pending row is removed locally right away, before the reject
							// request is sent, and no reply is awaited.
							relatedChatGroupList.remove(position);
							notifyDataSetChanged();
							LorsatoApp.getInstance(ChatRelatedProductActivity.this).getRoot().getC2SCtrl()
								.rejectRelatedProduct(productGroupModel.getId());
						}
					});
				} else {
					// An already linked product offers disconnect instead, guarded by a
					// confirmation dialog.
					mHold.mRejectView.setText(getString(R.string.product_group_disconnect));
					mHold.mAcceptView.setVisibility(View.GONE);
					mHold.mRejectView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showActionDialog(position);
						}
					});
				}
			} else {
				// Non-owners get no action buttons; tapping the row still opens the product.
				mHold.mAcceptView.setVisibility(View.GONE);
				mHold.mRejectView.setVisibility(View.GONE);
				mHold.mMoreView.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatRelatedProductActivity.this, ProductViewActivity.class);
					intent.putExtra("product_id", productGroupModel.getProductId());
					// Started for a result so that coming back triggers onActivityResult and a
					// reload.
					startActivityForResult(intent, PRODUCT_VIEW);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});

			return convertView;
		}

		/**
		 * Looks up the entry before the dialog opens. Confirming sends the disconnect request and
		 * then drops the row locally; the cancel button has a null callback and changes nothing.
		 */
		protected void showActionDialog(final int position) {
			final ProductGroupModel productGroupModel = relatedChatGroupList.get(position);

			new CommonDialog(ChatRelatedProductActivity.this).setMessage(
				getString(R.string.product_group_disconnect_msg)).setPositiveButton(getString(R.string.confirm), new OnClickCallback() {

				@Override
				public void onClick() {
					LorsatoApp.getInstance(ChatRelatedProductActivity.this).getRoot().getC2SCtrl()
						.disconnectRelatedProduct(productGroupModel.getId());
					relatedChatGroupList.remove(position);
					notifyDataSetChanged();
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();

		}

		/**
		 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
		 */
		class ViewHold {
			ImageView mHeadView;
			TextView mNameView;
			Button mAcceptView;
			ImageView mMoreView;
			Button mRejectView;
		}

	}

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_related_product_list_success");
		intentFilter.addAction("action_related_product_list_failed");
		intentFilter.addAction("action_accept_related_product_success");
		intentFilter.addAction("action_accept_related_product_failed");
		intentFilter.addAction("delete_product_related_group");
		intentFilter.addAction("action_related_product_not_exisit");
		intentFilter.addAction("action_leaveed_group");
		intentFilter.addAction("chat_group_change_closed");

		// From Android 13 (TIRAMISU) a runtime receiver must state whether it is exported, so it
		// is marked not exported. Older versions instead require senders to hold the app's
		// permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 删除关联商品群组
	 * */
	protected void delDataByProductGroupId(long productGroupId) {
		// Removes the first entry whose link id matches and stops there; callers then refresh the
		// adapter themselves.
		if (relatedChatGroupList != null) {
			Iterator<ProductGroupModel> it = relatedChatGroupList.iterator();
			while (it.hasNext()) {
				ProductGroupModel model = it.next();
				if (model.getId() == productGroupId) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Matches on each entry's chat group id rather than its link id, and stops after the first
	 * match, so at most one entry goes per call.
	 */
	protected void delDataByGroupId(long groupId) {
		if (relatedChatGroupList != null) {
			Iterator<ProductGroupModel> it = relatedChatGroupList.iterator();
			while (it.hasNext()) {
				ProductGroupModel model = it.next();
				if (model.getChatGroupId() == groupId) {
					it.remove();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps broadcasts from reaching a destroyed screen, and dismissing the
		// dialog releases its window before the activity goes.
		unregisterReceiver(receiver);
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * With two entries the list becomes visible and the no-result text hidden; with none, or a
	 * null list, the reverse. Each view is changed only when its visibility actually differs. It
	 * runs only from the receiver, so the first local load in onCreate leaves the initial layout
	 * visibility as it is.
	 */
	private void controlUiVisibility() {
		if (relatedChatGroupList != null && relatedChatGroupList.size() > 0) {
			if (mRelatedProductView.getVisibility() == View.GONE) {
				mRelatedProductView.setVisibility(View.VISIBLE);
			}
			if (noSearchResultTv.getVisibility() == View.VISIBLE) {
				noSearchResultTv.setVisibility(View.GONE);
			}
		} else {
			if (mRelatedProductView.getVisibility() == View.VISIBLE) {
				mRelatedProductView.setVisibility(View.GONE);
			}
			if (noSearchResultTv.getVisibility() == View.GONE) {
				noSearchResultTv.setVisibility(View.VISIBLE);
			}
		}
	}

}
