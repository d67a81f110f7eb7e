/*
 * Shows a pull-to-refresh grid of products read from the local database for category 0 and three
 * fixed byte values, and asks the server for fresh pages through the app's C2S controller. Four
 * parallel lists hold, at the same index, a product, the current account's product member, its
 * deal and the account's deal member, and all four go together to MyProductsAdapter. Server
 * answers arrive as broadcasts. A page-0 answer replaces the lists, a later page is appended, and
 * other product and deal actions reload from the database. The isRefresh flag is set before each
 * request and tells the receiver which of these two merges to do.
 */
package com.lorsato.w.fragment.producthomefragment;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.adapter.product.MyProductsAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshGridView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class ProductHomeClosedFragment extends BaseFragment {
	private PullToRefreshGridView mHomeContentListView;
	private ProgressSpinnerDialog mProgressDialog;
	private LoadingCartoonDialog mCartoonDialog;
	private MyReceiver mReceiver;
	private MyProductsAdapter productAdapter;
	/**
	 * Ids from the last database read; getData attaches the adapter only when this is non-empty.
	 */
	private ArrayList<Long> productIds = new ArrayList<Long>(0);
	private ArrayList<DealModel> deals = new ArrayList<DealModel>(0);
	private ArrayList<ProductModel> products = new ArrayList<ProductModel>(0);
	private ArrayList<DealMemberModel> dealMembers = new ArrayList<DealMemberModel>(0);
	private ArrayList<ProductMemberModel> productMembers = new ArrayList<ProductMemberModel>(0);
	/**
	 * True when the pending server request is page 0 and its answer should replace the lists;
	 * false when the answer should be appended.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.product_closed_layout, container,
				false);
		// The view must be looked up before getData, which may hide the grid or attach the adapter
		// to it.
		initView(view);
		getData();
		registReceiver();
		setListener();

		return view;
	}

	private void initView(View view) {
		mHomeContentListView = (PullToRefreshGridView) view
				.findViewById(R.id.prgv_home_closed);

	}

	private void getData() {
		// Local rows are shown first. The network fetch runs only while the app-wide load flag for
		// this tab is false.
		getDataFromDB();
		if ( !LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeClosedIsLoad ) {
			if (DeviceUtil.isNetConnected(getActivity())) {
				// Called while the flag is still false, so showProgressDialog picks the cartoon
				// dialog.
				showProgressDialog();
				isRefresh = true;
				// The grid stays hidden until the receiver's final lines make it visible again.
				mHomeContentListView.setVisibility(View.INVISIBLE);
				refresh(0);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			// The flag is set even when offline, so later creations of this fragment in the same
			// app instance skip the automatic fetch and rely on pull-down.
			LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeClosedIsLoad = true;
		}
		if (productIds != null && productIds.size()>0) {
			setAdapter();
		}
	}

	private void getDataFromDB() {
		int limit;
		// Reloading keeps the current length: with 25 products shown the query asks for 25 rows,
		// otherwise it asks for the first 10.
		if (products.size() > 0) {
			limit = products.size();
		} else {
			limit = 10;
		}
		// Offset 0 with the limit above; the three byte values are passed as strings.
		productIds = ProductDao.queryProductsIdsByCategoryId(0, new String[] {
				Byte.toString((byte) 30),
				Byte.toString((byte) 43),
				Byte.toString((byte) 42) }, 0, limit);
		// On a null or empty result the old lists are left as they were.
		if (productIds != null && productIds.size() > 0) {
			products.clear();
			productMembers.clear();
			deals.clear();
			dealMembers.clear();
			// Each id adds one entry to all four lists, which keeps them index-aligned for the
			// adapter.
			for (long productId : productIds) {
				products.add(ProductDao.queryProductById(productId));
				productMembers.add(ProductMemberDao
						.queryProductMemberByProductIdAndAccountId(productId,
								LorsatoApp.getInstance(getActivity()).getRoot()
										.getMe().accountId));
				DealModel dealModel = DealDao.queryDealByProductId(productId);
				deals.add(dealModel);
				// dealModel is dereferenced on the next line, so every product id here needs a
				// deal row.
				assert dealModel != null;
				DealMemberModel dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
				dealMembers.add(dealMemberModel);
			}
		}
	}

	/**
	 * Only sends the request; the lists change later, when MyReceiver handles
	 * deal_query_home_close_success.
	 */
	private void refresh(int page) {
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl()
				.searchProductsByCategoryId(0, 10, page, ProductGlobal.PRODUCT_HOME_TYPE_CLOSED);
	}

	private void setListener() {
		mHomeContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), ProductViewActivity.class);
				// position indexes products directly, so the adapter's item order must match the
				// products list.
				intent.putExtra("product_id", products.get(position).getProductId());
				// Request code 11 is matched in onActivityResult to reload after the product view
				// returns OK.
				startActivityForResult(intent, 11);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		mHomeContentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (DeviceUtil.isNetConnected(getActivity())) {
					isRefresh = true;
					refresh(0);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
					// Offline, the pull animation is ended here because no request was sent.
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The current count is used as the page: with 10 products shown, page is 10 for
				// both the server request and the local query offset.
				int page = 0;
				if (products != null) {
					page = products.size();
				}
				if (DeviceUtil.isNetConnected(getActivity())) {
					isRefresh = false;
					refresh(page);
				} else {
					// The offline fallback reads up to 20 more rows from the database, starting at
					// that offset, and appends them.
					ArrayList<Long> productIds = ProductDao
							.queryProductsIdsByCategoryId(
									0,
									new String[] {
											Byte.toString((byte) 30),
											Byte.toString((byte) 43),
											Byte.toString((byte) 42) },
									page, 20);
					// A non-null empty result appends nothing and still calls setAdapter; only a
					// null result shows the no-more toast.
					if (productIds != null) {
						ArrayList<ProductModel> productList = new ArrayList<ProductModel>(
								0);
						ArrayList<DealModel> dealList = new ArrayList<DealModel>(
								0);
						ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(
								0);
						ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(
								0);
						for (long productId : productIds) {
							productList.add(ProductDao.queryProductById(productId));
							productMemberList
									.add(ProductMemberDao
											.queryProductMemberByProductIdAndAccountId(
													productId,
													LorsatoApp.getInstance(
															getActivity())
															.getRoot().getMe().accountId));
							DealModel dealModel = DealDao.queryDealByProductId(productId);
							dealList
									.add(dealModel);
							assert dealModel != null;
							dealMemberList.add(DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId));
						}
						products.addAll(productList);
						deals.addAll(dealList);
						productMembers.addAll(productMemberList);
						dealMembers.addAll(dealMemberList);
						setAdapter();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.product_no_more),
								Toast.LENGTH_SHORT).show();
					}
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	private void setAdapter() {
		// The first call builds and attaches the adapter. Later calls pass the current list
		// references, because the receiver may have replaced them with new lists.
		if (productAdapter == null) {
			productAdapter = new MyProductsAdapter(getActivity(), deals, products,dealMembers , productMembers);
			mHomeContentListView.setAdapter(productAdapter);
		} else {
			productAdapter.setData(deals, products,dealMembers, productMembers);
			productAdapter.notifyDataSetChanged();
		}
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("deal_query_home_close_success");
		filter.addAction("deal_query_failed");
		filter.addAction("product_add_success");
		filter.addAction("product_giveup_success");
		filter.addAction("product_member_delete_success");
		filter.addAction("product_modify_success");
		filter.addAction("product_new_deal_success");
		filter.addAction("product_review_success");
		filter.addAction("product_review_failed");
		filter.addAction("deal_category_success");
		filter.addAction("product_is_not_valid");
		filter.addAction("deal_purchase_success");
		filter.addAction("deal_cancel_order_success");
		filter.addAction("deal_member_modify_success");
		filter.addAction("deal_apply_refund_success");
		filter.addAction("product_leave_comment_success");
		filter.addAction("search_product_out_time");
		// Android 13 and above takes the not-exported flag; older versions restrict senders by a
		// permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * Every registered action reaches the trailing lines that stop the dialog, end the pull
	 * animation and show the grid, including actions that match no branch, such as
	 * deal_query_failed.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("deal_query_home_close_success".equals(action)) {
				@SuppressWarnings("unchecked")
				ArrayList<ProductModel> productList = (ArrayList<ProductModel>) intent
						.getSerializableExtra("product_list");
				@SuppressWarnings("unchecked")
				ArrayList<ProductMemberModel> productMemberList = (ArrayList<ProductMemberModel>) intent
						.getSerializableExtra("product_member_list");
				@SuppressWarnings("unchecked")
				ArrayList<DealModel> dealList = (ArrayList<DealModel>) intent
						.getSerializableExtra("deal_list");
				@SuppressWarnings("unchecked")
				ArrayList<DealMemberModel> dealMemberList = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");
				// The append path serves pull-up pages; an empty page only changes the footer's
				// complete label.
				if (!isRefresh) {
					if (productList != null && productList.size() > 0) {
						products.addAll(productList);
						productMembers.addAll(productMemberList);
						deals.addAll(dealList);
						dealMembers.addAll(dealMemberList);
						setAdapter();
					} else {
						mHomeContentListView.getLoadingLayoutProxy(false, true)
						.setCompleteLabel(getString(R.string.no_more_data));
					}
				} else {
					// A page-0 answer replaces the list references outright, and the refresh time
					// is saved and shown in the header.
					products = productList;
					deals = dealList;
					productMembers = productMemberList;
					dealMembers = dealMemberList;
					setAdapter();
					SharedPreferencesUtil.writeValueByKey(getActivity(),
							"update_time_product_home_closed", DateFormatUtil.getRefreshTime(getActivity()));
					mHomeContentListView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
				}
			} else if ("product_giveup_success".equals(action)
					|| "product_add_success".equals(action)
					|| "product_member_delete_success"
							.equals(action)
					|| "product_new_deal_success"
							.equals(action)
					|| "product_is_not_valid".equals(action)
					|| "product_leave_comment_success"
							.equals(action)
					|| "product_review_failed".equals(action)
					|| "deal_cancel_order_success"
							.equals(action)
					|| "product_review_success".equals(action)
					|| "deal_purchase_success".equals(action)
					|| "deal_member_modify_success"
							.equals(action)
					|| "deal_apply_refund_success"
							.equals(action)
					|| "product_modify_success"
							.equals(action)) {
				// These actions reload from the database, keeping the current list length.
				getDataFromDB();
				setAdapter();
			} else if ("search_product_out_time".equals(action)
					&& LorsatoApp.currentActivity == getActivity()) {
				if ( isRefresh ) {
					mHomeContentListView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(getString(R.string.time_out));
					mHomeContentListView.getLoadingLayoutProxy(true, false)
					.setHeaderLabel(getString(R.string.net_unusual));
				} else {
					mHomeContentListView.getLoadingLayoutProxy(false, true)
					.setLastUpdatedLabel(getString(R.string.time_out));
					mHomeContentListView.getLoadingLayoutProxy(false, true)
					.setHeaderLabel(getString(R.string.net_unusual));
				}
			}
			stopProgressDialog();
			mHomeContentListView.onRefreshComplete();
			mHomeContentListView.setVisibility(View.VISIBLE);
		}

	}


	private void showProgressDialog() {
		// Shows the spinner when this tab has loaded before and the cartoon dialog on the first
		// load.
		if ( LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeClosedIsLoad ) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressSpinnerDialog(getActivity(),
						getString(R.string.product_loading));
			}
			mProgressDialog.show(true);
		} else {
			if ( mCartoonDialog == null ) {
				mCartoonDialog = new LoadingCartoonDialog(getActivity(),getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}

	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// The spinner is dropped and built again next time, while the cartoon dialog is kept
			// for reuse.
			mProgressDialog = null;
		}
		if ( mCartoonDialog != null ) {
			mCartoonDialog.dismiss();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 11 is the product view opened from an item click.
		 if ( resultCode == Activity.RESULT_OK && requestCode == 11 ) {
			// Reloads at the current length so that changes made in the product view appear in the
			// grid.
			getDataFromDB();
			setAdapter();
		 }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registReceiver in onCreateView, and goes through the activity because the
		// receiver was registered there.
		getActivity().unregisterReceiver(mReceiver);
	}

}
