/*
 * Shows a pull-to-refresh grid of category 0 products for the open home tab, backed by four
 * parallel lists of products, deals, product members and deal members that share the same index
 * for the same product. onCreateView loads rows from the local database, asks the server once per
 * app load for fresh data, and registers a broadcast receiver. MyReceiver handles the server
 * reply: it replaces the lists after a full refresh or appends to them after a pull-up, choosing
 * by isRefresh. Product and deal change broadcasts, and a successful return from the detail
 * screen, reload from the database. Without a network, pull-up pages straight from the database.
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

public class ProductHomeOpenFragment extends BaseFragment {

	private PullToRefreshGridView mHomeContentListView;
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;   //进度条
	private MyProductsAdapter productAdapter;

	/**
	 * Ids from the last database query; getData builds the adapter only when this is non-empty.
	 */
	private ArrayList<Long> productIds = new ArrayList<Long>(0);
	/**
	 * Entry i of deals, products, dealMembers and productMembers all describe the same product,
	 * and every add or replace keeps the four lists the same length.
	 */
	private ArrayList<DealModel> deals = new ArrayList<DealModel>(0);
	private ArrayList<ProductModel> products = new ArrayList<ProductModel>(0);
	private ArrayList<DealMemberModel> dealMembers = new ArrayList<DealMemberModel>(0);
	private ArrayList<ProductMemberModel> productMembers = new ArrayList<ProductMemberModel>(0);
	private LoadingCartoonDialog mCartoonDialog;  //首次启动漫画等待对话框
	/**
	 * True while the pending server request is a full reload from offset 0, false for a pull-up
	 * append; MyReceiver reads it to choose between replacing and appending, and to pick the
	 * header or footer label on timeout.
	 */
	private boolean isRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.product_open_layout, container, false);
		// initView must run before getData and setListener, because both use mHomeContentListView.
		initView(view);  //初始化ui
		getData();
		registReceiver();
		setListener();
		return view;
	}

	private void initView(View view) {
		mHomeContentListView = (PullToRefreshGridView)view.findViewById(R.id.prgv_home_open);
	}

	private void getData() {
		this.getDataFromDB();  //数据库取回数据
		// The flag lives in app-wide load status, so only the first creation per app load starts a
		// server fetch.
		if(!LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeOpenIsLoad){
			//从开放开始拉去一次商品信息并显示等待框
			if(DeviceUtil.isNetConnected(getActivity())){
				// The flag is still false here, so showProgressDialog picks the cartoon dialog
				// rather than the spinner.
				this.showProgressDialog();  //显示对话框
				isRefresh = true;
				// The grid stays hidden until MyReceiver makes it visible after the reply.
				mHomeContentListView.setVisibility(View.INVISIBLE);
				refresh(0);	
			}else{
				Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			// Set even when offline, so a first launch without a network does not fetch
			// automatically later; only a pull-down does.
			LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeOpenIsLoad = true;
		}
		// If the database is empty, no adapter exists until a broadcast supplies data.
		if((this.productIds != null) && (this.productIds.size() > 0)) {
			this.setAdapter();
		}
	}
	
	private void getDataFromDB() {
		// Re-queries as many rows as are already shown, so a reload after paging does not shrink
		// the grid. For example, 30 loaded products give limit 30, and an empty list gives 10.
		int limit = 10;
		if (products.size() > 0) {
			limit = products.size();
		}
		this.productIds = ProductDao.queryProductsIdsByCategoryId(0L, new String[] 
					{Byte.toString((byte) 20)}, 0, limit);
		// When the query returns null or no ids, the current lists stay as they are instead of
		// being cleared.
		if((this.productIds != null) && (this.productIds.size() > 0)) {
			products.clear();
			productMembers.clear();
			deals.clear();
			dealMembers.clear();
			// Each id appends one entry to all four lists, so they stay aligned even when a DAO
			// returns null for a member. The loop relies on every product having a deal, because
			// deal.getDealId() is called without a null check.
			for(long productId : this.productIds) {
				ProductModel product = ProductDao.queryProductById(productId);
				products.add(product);
				ProductMemberModel productMember = ProductMemberDao.queryProductMemberByProductIdAndAccountId
						(productId, LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
				productMembers.add(productMember);
				DealModel deal = DealDao.queryDealByProductId(productId);
				deals.add(deal);
				assert deal != null;
				DealMemberModel dealMember = DealMemberDao.queryDealMemberByDealIdAndAccountId
						(deal.getDealId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
				dealMembers.add(dealMember);
			}
		}
	}

	
	/**
	 * 从开放开始同服务器取回新的商品新到信息
	 * @param offset
	 */
	private void refresh(int offset) {
		// Asks the server for 10 products of category 0 from the given offset. Nothing is returned
		// here; the grid changes only when MyReceiver gets a matching broadcast.
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().searchProductsByCategoryId
							(0L, 10, offset, ProductGlobal.PRODUCT_HOME_TYPE_OPEN);
    }
	
	private void setListener() {
		mHomeContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductViewActivity.class);
				// Looks up the product by grid position, which relies on the adapter showing
				// products in list order.
				intent.putExtra("product_id", products.get(position).getProductId());
				// Request code 11 is the one onActivityResult matches to reload after the detail
				// screen.
				startActivityForResult(intent, 11);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		mHomeContentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(DeviceUtil.isNetConnected(getActivity())){
					isRefresh = true;
					refresh(0);	
				}else{
					Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					// Offline, no broadcast will arrive to end the refresh, so it is ended here.
					refreshView.onRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				//无网络时自己从数据库取数据
				int offset = 0;
				if (products != null) {
					// Offset is the count already shown. For example, with 20 items the server is
					// asked for items starting at 20.
					offset = products.size();
				}
				if(DeviceUtil.isNetConnected(getActivity())){
					isRefresh = false;
					refresh(offset);
				}else{
					ArrayList<Long> productIds = ProductDao.queryProductsIdsByCategoryId(0L, new String[] 
							{Byte.toString((byte) 20)}, offset, 20);
					// Only null counts as "no more"; an empty list passes through the loop, adds
					// nothing and rebuilds the adapter.
					if(productIds != null) {
						ArrayList<ProductModel> productList = new ArrayList<ProductModel>(0);
						ArrayList<DealModel> dealList = new ArrayList<DealModel>(0);
						ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0);
						ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(0);
						for(long productId : productIds) {
							ProductModel product = ProductDao.queryProductById(productId);
							productList.add(product);
							ProductMemberModel productMember = ProductMemberDao.queryProductMemberByProductIdAndAccountId
									(productId, LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
							productMemberList.add(productMember);
							DealModel deal = DealDao.queryDealByProductId(productId);
							dealList.add(deal);
							assert deal != null;
							DealMemberModel dealMember = DealMemberDao.queryDealMemberByDealIdAndAccountId
									(deal.getDealId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
							dealMemberList.add(dealMember);
						}
						// The four lists are appended together, which keeps the index alignment
						// the adapter depends on.
						products.addAll(productList);
						deals.addAll(dealList);
						productMembers.addAll(productMemberList);
						dealMembers.addAll(dealMemberList);
						setAdapter();
					}else{
						Toast.makeText(getActivity(), getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
					}
					// Both offline outcomes end the refresh here; online pulls are ended by
					// MyReceiver.
					refreshView.onRefreshComplete();
				}
			}
		});
	}
	
	private void setAdapter() {
		// The first call hands the adapter the current list objects. Later calls pass the lists
		// again through setData, because a full refresh replaces the list objects themselves.
		if(productAdapter == null){
			productAdapter = new MyProductsAdapter(getActivity(), deals, products, dealMembers, productMembers);
			mHomeContentListView.setAdapter(productAdapter);
		}else{
			productAdapter.setData(deals, products, dealMembers, productMembers);
			productAdapter.notifyDataSetChanged();
		}
	}
	
	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("deal_query_home_open_success");    //开放开始加载数据成功
		intentFilter.addAction("deal_query_failed");               //加载数据失败
		intentFilter.addAction("product_add_success");             //加入购物车
		intentFilter.addAction("product_giveup_success");          //放弃购物车
		intentFilter.addAction("product_member_delete_success");   //删除购物车成员
		intentFilter.addAction("product_modify_success");          //修改商品
		intentFilter.addAction("product_new_deal_success");        //发起购买
		intentFilter.addAction("product_review_success");          //点评成功
		intentFilter.addAction("product_review_failed");           //点评失败
		// An action with no matching branch in MyReceiver, such as this one or deal_query_failed,
		// only runs the shared tail that stops the dialog and ends the refresh.
		intentFilter.addAction("deal_category_success");
		intentFilter.addAction("product_is_not_valid");            //该商品已失效
		intentFilter.addAction("deal_purchase_success");           //加入订单成功
		intentFilter.addAction("deal_cancel_order_success");       //放弃订单成功
		intentFilter.addAction("deal_member_modify_success");      //修改订单成功
		intentFilter.addAction("deal_apply_refund_success");       //申请退款成功
		intentFilter.addAction("product_leave_comment_success");   //点评成功
		intentFilter.addAction("search_product_out_time");         //查询商品信息超时
		// From API 33 the register call takes an export flag; earlier versions limit senders with
		// a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("deal_query_home_open_success".equals(action)){
				//开放开始加载数据成功
				ArrayList<ProductModel> productList = (ArrayList<ProductModel>)intent.getSerializableExtra("product_list");
				ArrayList<ProductMemberModel> productMemberList = 
				   (ArrayList<ProductMemberModel>)intent.getSerializableExtra("product_member_list");
				ArrayList<DealModel> dealList = (ArrayList<DealModel>)intent.getSerializableExtra("deal_list");
				ArrayList<DealMemberModel> dealMemberList = (ArrayList<DealMemberModel>)intent.getSerializableExtra("deal_member_list");
				if(!isRefresh){
					//底部上拉成功
					if(productList != null && productList.size() > 0){
						products.addAll(productList);
						productMembers.addAll(productMemberList);
						deals.addAll(dealList);
						dealMembers.addAll(dealMemberList);
						setAdapter();
					}else{
						mHomeContentListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}
				}else{
					//全部重新刷新
					products = productList;
					deals = dealList;
					productMembers = productMemberList;
					dealMembers = dealMemberList;
					setAdapter();
					SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_product_home_open", 
							DateFormatUtil.getRefreshTime(getActivity()));
					mHomeContentListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
				}	
			}else if("product_giveup_success".equals(action) || "product_add_success".equals(action) || 
					"product_member_delete_success".equals(action) || "product_new_deal_success".equals(action) 
					|| "product_is_not_valid".equals(action) 
					|| "product_leave_comment_success".equals(action)  || "product_review_failed".equals(action) 
					|| "deal_cancel_order_success".equals(action) 
					|| "product_review_success".equals(action) 
					|| "deal_purchase_success".equals(action) 
					|| "deal_member_modify_success".equals(action) 
					|| "deal_apply_refund_success".equals(action)
					|| "product_modify_success".equals(action) ){
				//放弃购物车,加入购物车，删除购物成员，修改商品，发起购买，点评返回结果，放弃购买，修改购物成员，申请退款
				getDataFromDB();
				setAdapter();
			}else if("search_product_out_time".equals(action)){
				// Timeout labels are set only when this fragment's activity is the current one.
				if(LorsatoApp.currentActivity == getActivity()){  //当前活动才提示
					if(isRefresh){
						mHomeContentListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
						mHomeContentListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
					}else{
						mHomeContentListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.time_out));
						mHomeContentListView.getLoadingLayoutProxy(false, true).setHeaderLabel(getString(R.string.net_unusual));
					}
				}	
			}
			// Runs for every received action, including timeouts. It hides the dialog, ends any
			// refresh animation and reveals the grid hidden during the first load.
			stopProgressDialog();
			mHomeContentListView.onRefreshComplete();
			mHomeContentListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showProgressDialog(){
		// Called from getData before the load flag is set, so the first load shows the cartoon
		// dialog; once the flag is true, the spinner is used.
		if(LorsatoApp.getInstance(getActivity()).getLoadStatus().productHomeOpenIsLoad){
			if(mProgressDialog == null){
				mProgressDialog = new ProgressSpinnerDialog(
						getActivity(), getString(R.string.product_loading));
			}
			mProgressDialog.show(true);
		}else{
			if(mCartoonDialog == null){
				mCartoonDialog = new LoadingCartoonDialog(getActivity(),getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}	
	}
	
	private void stopProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			// The spinner is dropped after each dismiss, so the next show builds a new one. The
			// cartoon dialog is kept for reuse.
			mProgressDialog = null;
		}
		if(mCartoonDialog != null){
			mCartoonDialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen reloads the database rows.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 11){ //从商品详情页面返回
				getDataFromDB();
				setAdapter();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity the receiver was registered on in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
	}
}
