/*
 * Shows the signed-in account's products in a pull-to-refresh grid. It fills the grid first from
 * the local database, then from server pages of ten that arrive back as broadcasts. Four parallel
 * lists (products, their member rows, deals and deal member rows) share one index per grid cell,
 * and child products whose parent id is above zero are left out of all four together. A pull-down
 * or a classify-popup choice sets isRefresh and asks for offset 0, a pull-up asks from
 * loadedCount, and the receiver reads isRefresh to either replace or append the lists. Change
 * broadcasts from other screens reload the database copy and request a fresh first page.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.product.MyProductsAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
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

/**
 * Server replies reach this screen only through MyReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
public class RelatedProductsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private ImageView mClassifyView;
	private ImageView mAddDealsView;
	private TextView mEmptyView;
	private PullToRefreshGridView mMyProductView;
	private MyProductsAdapter mMyDealsAdapter;
	private MyReceiver mReceiver;
	/**
	 * Built at the end of onCreate; showClassifyPopup and dismissClasifyPopup dereference it.
	 */
	private ClassifyPopup classifyPopup;
	// 分类菜单的七个选项
	private LinearLayout[] layouts = new LinearLayout[7];
	// 是否下拉刷新
	private boolean isRefresh = true;
	/**
	 * Filter chosen in the classify popup, from 1 to 7; resetView also uses it minus one as an
	 * index into layouts and its icon table.
	 */
	private byte currentStatus = 1;
	/**
	 * 2 only for the "others" option, 1 otherwise; change broadcasts set it back to 1 before
	 * refetching.
	 */
	private byte currentType = 1;
	//商品id集合
	private ArrayList<Long> productIds = new ArrayList<Long>(0);
    // 下拉加载是的记录
    private ArrayList<ProductModel> products = new ArrayList<ProductModel>(0);
    /**
     * Kept index-aligned with products: entry i of this list, deals and dealMembers belongs to the
     * product at position i of the grid.
     */
    private ArrayList<ProductMemberModel> productMembers = new ArrayList<ProductMemberModel>(0);
    private ArrayList<DealModel> deals = new ArrayList<DealModel>(0);
    /**
     * Gets a null entry when a product has no deal, so positions stay aligned with products.
     */
    private ArrayList<DealMemberModel> dealMembers = new ArrayList<DealMemberModel>(0);
    // 已加载的记录数，含被过滤掉的子商品，上拉时从这里接着取
    private int loadedCount = 0;

	/**
	 * Both dialogs are created lazily on first use and reused afterwards.
	 */
	private ProgressSpinnerDialog mProgressDialog;
	private LoadingCartoonDialog mCartoonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_mine_activity);
		// The receiver is registered before setData2View can send the first request, so the reply
		// broadcast has a listener.
		registReceiver();
		initView();
		setListener();
		setData2View();
		// Must run after initView, because resetView later writes into mClassifyView and into the
		// layouts that this constructor fills.
		initClassifyPopup();
	}

	/**
	 * Shows the cached rows at once, and fetches page 0 from the server only on the first visit of
	 * the app session.
	 */
	private void setData2View(){
		getDataFromDB();
		if (!LorsatoApp.getInstance(RelatedProductsActivity.this).getLoadStatus().productMineIsLoad) {
			if (DeviceUtil.isNetConnected(this)) {
				// The session flag is still false at this point, so showProgressDialog picks the
				// cartoon dialog.
				showProgressDialog();
				isRefresh = true;
				// The grid stays hidden until the receiver sets it visible again after the reply.
				mMyProductView.setVisibility(View.INVISIBLE);
				refresh(0);
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}

			// The flag is set even when offline, so later visits in the session show only database
			// rows until the user pulls.
			LorsatoApp.getInstance(RelatedProductsActivity.this).getLoadStatus().productMineIsLoad = true;
		}
		// The adapter is created here only when the database had ids; otherwise the first refresh
		// broadcast creates it.
		if(productIds != null && productIds.size() > 0){
			setAdapter();
		}
	}

	/**
	 * Asks the server for ten records starting at offset, filtered by currentType and
	 * currentStatus; the answer arrives as a "mydeal_query_success" broadcast.
	 */
	private void refresh(int offset){
		LorsatoApp.getInstance(RelatedProductsActivity.this)
				.getRoot().getC2SCtrl().getMyProducts(currentType,currentStatus,offset,10);
	}

	private void showProgressDialog() {
		// The spinner is used once the first load has happened; before that the cartoon dialog is
		// used.
		if(LorsatoApp.getInstance(RelatedProductsActivity.this).getLoadStatus().productMineIsLoad){
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
			}
			mProgressDialog.show(true);
		}else{
			if (mCartoonDialog == null) {
				mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}
	}

	/**
	 * Dismisses both, because either one may be the one showing.
	 */
	private void stopProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		if(mCartoonDialog != null){
			mCartoonDialog.dismiss();
		}
	}

	private void getDataFromDB(){
		// 从数据库中获取数据
		productIds = ProductMemberDao.queryMyProductIds(0, 10);
		// Clears the four lists and loadedCount but not productIds, which was just reassigned.
		resetData();
        if (productIds != null) {
            // Counts raw ids, including child products dropped below. With 10 ids of which 2 are
            // children, the grid gets 8 cells and the next pull-up starts at offset 10, so no row
            // is read twice.
            loadedCount = productIds.size();
            // 显示商品
            for (long productId : productIds) {
                ProductModel productModel = ProductDao.queryProductById(productId);
                // Child products are skipped, and nothing is added to any of the four lists for
                // them.
                if (productModel != null && productModel.getParentProductId() <= 0L) {
					products.add(productModel);
					ProductMemberModel productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId,LorsatoApp.getInstance(this).getRoot().getMe().accountId);
					productMembers.add(productMemberModel);
					DealModel dealModel = DealDao.queryDealByProductId(productId);
					deals.add(dealModel);
					if(dealModel != null){
						// Deal member rows are looked up for the signed-in account only.
						dealMembers.add(DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(),LorsatoApp.getInstance(this)
								.getRoot().getMe().accountId));
					}else{
						dealMembers.add(null);
					}
                }
            }

            // The grid is shown whenever the query returned a list, even if every id in it was a
            // child product.
            mEmptyView.setVisibility(View.GONE);
            mMyProductView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mMyProductView.setVisibility(View.GONE);
        }
	}

	private void resetData(){
		products.clear();
		productMembers.clear();
		deals.clear();
		dealMembers.clear();
		// Zeroed together with the lists, so the next pull-up offset matches what is actually
		// held.
		loadedCount = 0;
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mClassifyView = (ImageView) findViewById(R.id.iv_classify);
		mAddDealsView = (ImageView) findViewById(R.id.iv_add_product);
		mEmptyView = (TextView) findViewById(R.id.tv_nodata);
		// Fills the cached account from the database when missing, because the certified check
		// below dereferences it.
		if(LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountInfo == null){
			LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountInfo =
                    AccountDao.queryAccountById(LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountId);
		}
		// Only accounts whose certified value is 1 see the add-product button.
		if(LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountInfo.getCertified() == (byte)1){
			mAddDealsView.setVisibility(View.VISIBLE);
		}else{
			mAddDealsView.setVisibility(View.GONE);
		}
		mMyProductView = (PullToRefreshGridView) findViewById(R.id.prgv_my_deals);
		// Restores the last refresh time that the receiver stores under the same preferences key.
		mMyProductView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this,"update_time_my_product"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mClassifyView.setOnClickListener(this);
		mAddDealsView.setOnClickListener(this);
		mMyProductView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (DeviceUtil.isNetConnected(RelatedProductsActivity.this)) {
					isRefresh = true;
					// Offset 0 with isRefresh true makes the receiver replace all four lists.
					refresh(0);
				} else {
					// Offline, the header must be closed here because no broadcast will arrive to
					// close it.
					refreshView.onRefreshComplete();
					Toast.makeText(RelatedProductsActivity.this, getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				int offset = 0;
				if(deals != null ){
					// Starts after every record already fetched, filtered children included.
					offset = loadedCount;
				}
				if (DeviceUtil.isNetConnected(RelatedProductsActivity.this)) {
					isRefresh = false;
					refresh(offset);
				} else {
					// The offline pull-up reads the next page of ten from the database. It builds
					// temporary lists and then appends them, so the adapter never sees a
					// half-filled page.
					ArrayList<Long> productIds = ProductMemberDao.queryMyProductIds(offset,10);
					if(productIds != null){
						// Raw id count again, so filtered children still move the offset forward.
						loadedCount += productIds.size();
						ArrayList<ProductModel> productList = new ArrayList<ProductModel>(0);
						ArrayList<DealModel> dealList = new ArrayList<DealModel>(0);
						ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0);
						ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(0);
						for(long productId : productIds){
							ProductModel productModel = ProductDao.queryProductById(productId);
							if (productModel == null || productModel.getParentProductId() > 0L) {
								continue;
							}
							productList.add(productModel);
							productMemberList.add(ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountId));
							DealModel dealModel = DealDao.queryDealByProductId(productId);
							dealList.add(dealModel);
							if(dealModel != null){
								dealMemberList.add(DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(),
	                                    LorsatoApp.getInstance(RelatedProductsActivity.this).getRoot().getMe().accountId));
							}else{
								dealMemberList.add(null);
							}
						}
						products.addAll(productList);
						deals.addAll(dealList);
						productMembers.addAll(productMemberList);
						dealMembers.addAll(dealMemberList);
						setAdapter();
					}else{
						// A null id list from the database is taken to mean there is nothing more
						// to load, and the footer says so.
						mMyProductView.getLoadingLayoutProxy(false, true)
								.setCompleteLabel(getString(R.string.no_more_data));
					}
					refreshView.onRefreshComplete();
				}
			}
		});
		mMyProductView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RelatedProductsActivity.this, ProductViewActivity.class);
				// The adapter was built from the same products list, so grid position i maps
				// straight to products.get(i).
				intent.putExtra("product_id",products.get(position).getProductId());
				// Request code 11 makes onActivityResult reload from the database when the detail
				// screen returns RESULT_OK.
				RelatedProductsActivity.this.startActivityForResult(intent,11);
				RelatedProductsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}
	/**
	 * The adapter is created once; after that it is handed the same four list references and told
	 * to redraw. The argument order is deals, products, dealMembers, productMembers.
	 */
	private void setAdapter(){
		if(mMyDealsAdapter == null){
			mMyDealsAdapter = new MyProductsAdapter(RelatedProductsActivity.this,deals,products,dealMembers,productMembers);
			mMyProductView.setAdapter(mMyDealsAdapter);
		}else{
			mMyDealsAdapter.setData(deals,products,dealMembers,productMembers);
			mMyDealsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_add_product:
			startActivity(new Intent(RelatedProductsActivity.this,ProductAddActivity.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.iv_classify:
			showClassifyPopup();
		default:
			break;
		}
	}

	/**
	 * Drop-down menu of seven filters; a choice sets currentStatus and currentType, highlights the
	 * option and refetches page 0.
	 */
	class ClassifyPopup extends PopupWindow implements View.OnClickListener {
		@SuppressLint("InflateParams")
		public ClassifyPopup() {
			View view = LayoutInflater.from(RelatedProductsActivity.this).inflate(R.layout.product_classify_popup, null);
			view.setBackgroundResource(R.drawable.deal_pre_menu_bg);

			// Fills the activity's layouts array, so resetView works only after this constructor
			// has run.
			layouts[0] = (LinearLayout) view.findViewById(R.id.ll_all);
			layouts[1] = (LinearLayout) view.findViewById(R.id.ll_prepare);
			layouts[2] = (LinearLayout) view.findViewById(R.id.ll_open);
			layouts[3] = (LinearLayout) view.findViewById(R.id.ll_purchased);
			layouts[4] = (LinearLayout) view.findViewById(R.id.ll_locked);
			layouts[5] = (LinearLayout) view.findViewById(R.id.ll_closed);
			layouts[6] = (LinearLayout) view.findViewById(R.id.ll_others);

			layouts[0].setOnClickListener(this);
			layouts[1].setOnClickListener(this);
			layouts[2].setOnClickListener(this);
			layouts[3].setOnClickListener(this);
			layouts[4].setOnClickListener(this);
			layouts[5].setOnClickListener(this);
			layouts[6].setOnClickListener(this);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			// Gives the popup a background so touches outside it can dismiss it.
			setBackgroundDrawable(new ColorDrawable());
			setOutsideTouchable(true);
			setFocusable(true);

		}
		@Override
		public void onClick(View view) {
			// The popup is closed first so the menu disappears before the dialog and the request
			// start.
			dismissClasifyPopup();
			switch (view.getId()) {
			case R.id.ll_all:
				currentStatus = 1;
				currentType = 1;
				break;
			case R.id.ll_prepare:
				currentStatus = 2;
				currentType = 1;
				break;
			case R.id.ll_open:
				currentStatus = 3;
				currentType = 1;
				break;
			case R.id.ll_purchased:
				currentStatus = 4;
				currentType = 1;
				break;
			case R.id.ll_locked:
				currentStatus = 5;
				currentType = 1;
				break;
			case R.id.ll_closed:
				currentStatus = 6;
				currentType = 1;
				break;
			case R.id.ll_others:
				// Example: choosing "others" gives status 7 and type 2, so resetView highlights
				// layouts[6] and shows the type_others icon.
				currentStatus = 7;
				currentType = 2;
				break;
			default:
				break;
			}
			resetView();

			if (DeviceUtil.isNetConnected(RelatedProductsActivity.this)) {
				showProgressDialog();
				isRefresh = true;
				// Filters always restart at offset 0, and the reply replaces the lists.
				refresh(0);
			} else {
				Toast.makeText(RelatedProductsActivity.this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void initClassifyPopup() {
		classifyPopup = new ClassifyPopup();
	}
	private void showClassifyPopup() {
		// Opens the menu directly under the classify icon, with no offset.
		classifyPopup.showAsDropDown(mClassifyView, 0, 0);

	}
	public void resetView() {
		// Icons in the same order as layouts, so index currentStatus - 1 selects both the row and
		// the icon.
		int[] classifyView = { R.drawable.type_all, R.drawable.type_prepare, R.drawable.type_open,R.drawable.type_purchased,
				R.drawable.type_locked, R.drawable.type_closed,R.drawable.type_others};
		for (int i = 0; i < layouts.length; i++) {
			// Exactly one row is marked selected; every other row gets the transparent selector
			// back.
			if ((currentStatus - 1) == i) {
				layouts[i].setBackgroundResource(R.drawable.menu_layout_item_selected);
				mClassifyView.setImageResource(classifyView[i]);
			} else {
				layouts[i].setBackgroundResource(R.drawable.menu_layout_style_transparent_selector);
			}
		}
	}
	public void dismissClasifyPopup() {
        // Checks isShowing so dismiss is only called on an open popup.
        if (classifyPopup.isShowing()) {
            classifyPopup.dismiss();
        }
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Subscribes to the query result, timeout and product/deal change actions that MyReceiver
	 * handles.
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("mydeal_query_success");
		filter.addAction("mydeal_query_failed");
		filter.addAction("search_product_out_time");
		filter.addAction("product_add_success");
		filter.addAction("product_delete_success");
		filter.addAction("product_giveup_success");
		filter.addAction("product_modify_success");
		filter.addAction("product_member_delete_success");
		filter.addAction("product_new_deal_success");
		filter.addAction("product_review_success");
		filter.addAction("product_review_failed");
		filter.addAction("product_is_not_valid");
		filter.addAction("deal_member_modify_success");
		filter.addAction("deal_cancel_order_success");
		filter.addAction("deal_purchase_success");
		filter.addAction("product_join_comment_success");
		filter.addAction("product_leave_comment_success");
		mReceiver = new MyReceiver();
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On older versions, a broadcaster must hold the permission named in CommonGlobal for
			// its intents to be delivered.
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the product detail screen (code 11) triggers a reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 11:
					getDataFromDB();
					setAdapter();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs on the main thread for each registered action; every path ends by closing dialogs and
	 * the refresh indicator.
	 */
	@SuppressWarnings("unchecked")
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (("mydeal_query_success").equals(action)) {
                ArrayList<ProductModel> productList = (ArrayList<ProductModel>) intent.getSerializableExtra("product_list");
                ArrayList<ProductMemberModel> productMemberList = (ArrayList<ProductMemberModel>) intent.getSerializableExtra("product_member_list");
                ArrayList<DealModel> dealList = (ArrayList<DealModel>) intent.getSerializableExtra("deal_list");
                ArrayList<DealMemberModel> dealMemberList = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");

                // isRefresh was set by whichever pull or filter sent the last request.
                if(!isRefresh){
                    //拉起事件
                    if(dealList != null && dealList.size() > 0){
                        // Adds the raw size, children included, to keep the offset in step with
                        // the server's count.
                        loadedCount += productList.size();
                        // Index i is used in all four received lists, so the server is expected to
                        // send them with the same length and order.
                        for(int i = 0 ; i< productList.size() ; i++){
                            if(productList.get(i).getParentProductId() <= 0L){
                                products.add(productList.get(i));
                                productMembers.add(productMemberList.get(i));
								deals.add(dealList.get(i));
								dealMembers.add(dealMemberList.get(i));
                            }
                        }
                        setAdapter();
					} else {
						// 到底了
						Toast.makeText(RelatedProductsActivity.this,
								getString(R.string.product_no_more), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// A refresh replaces everything, so the old rows and offset are cleared before
					// filling.
					resetData();
					// 刷新事件
					if (productList != null && productList.size() > 0) {
						// Same raw count as in getDataFromDB; for example, 10 received with 3
						// children gives 7 cells and a next offset of 10.
						loadedCount = productList.size();
						for(int i = 0 ; i< productList.size() ; i++){
                            if(productList.get(i).getParentProductId() <= 0L){
                                products.add(productList.get(i));
								productMembers.add(productMemberList.get(i));
								deals.add(dealList.get(i));
								dealMembers.add(dealMemberList.get(i));
                            }
                        }
                        setAdapter();

                        mEmptyView.setVisibility(View.GONE);
                        mMyProductView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
						mMyProductView.setVisibility(View.GONE);
					}
					// 写入当前的刷新时间
					SharedPreferencesUtil.writeValueByKey(RelatedProductsActivity.this, "update_time_my_product",
							DateFormatUtil.getRefreshTime(RelatedProductsActivity.this));
					// The label shown now matches the time just saved for the next visit.
					mMyProductView.getLoadingLayoutProxy(true, false)
							.setLastUpdatedLabel(DateFormatUtil.getRefreshTime(RelatedProductsActivity.this));
				}
            }else if(("product_modify_success").equals(action) || ("product_giveup_success").equals(action)
					|| ("product_review_success").equals(action) || ("product_review_failed").equals(action)
					|| ("product_member_delete_success").equals(action)||("product_is_not_valid").equals(action)
					|| ("deal_cancel_order_success").equals(action) || ("product_new_deal_success").equals(action)
					|| ("product_delete_success").equals(action) || ("product_join_comment_success").equals(action)
					|| ("product_leave_comment_success").equals(action) ||  ("deal_member_modify_success").equals(action)
					|| ("deal_purchase_success").equals(action) ||  ("deal_apply_refund_success").equals(action)
					|| ("product_add_success").equals(action)){

				// Shows the updated database copy at once, then asks the server for page 0 with
				// currentType reset to 1 while currentStatus keeps the last filter.
				getDataFromDB();
				setAdapter();
				// 进行刷新
                currentType = 1;
                isRefresh = true;
				refresh(0);
			} else if (("search_product_out_time").equals(action)) {
				// Timeout labels are changed only while this screen is in front.
				if(LorsatoApp.currentActivity == RelatedProductsActivity.this){
					// The header labels are changed after a pull-down and the footer labels after
					// a pull-up.
					if(isRefresh){
						mMyProductView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(getString(R.string.time_out));
						mMyProductView.getLoadingLayoutProxy(true, false)
								.setHeaderLabel(getString(R.string.net_unusual));
					}else{
						mMyProductView.getLoadingLayoutProxy(false, true)
								.setLastUpdatedLabel(getString(R.string.time_out));
						mMyProductView.getLoadingLayoutProxy(false, true)
								.setHeaderLabel(getString(R.string.net_unusual));
					}
				}

			} else {
				// Reached by "mydeal_query_failed" and by any other action that none of the
				// branches above handles.
				Toast.makeText(RelatedProductsActivity.this, getString(R.string.load_error),
						Toast.LENGTH_SHORT).show();
			}
			// Runs for every action, so a pending dialog and pull indicator are always closed.
			stopProgressDialog();
			mMyProductView.onRefreshComplete();
			// Makes the grid visible again after setData2View hid it during the first load.
			mMyProductView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// The dialogs are closed and the receiver is unregistered before the activity is torn
		// down, so no broadcast reaches a destroyed screen.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();

	}
}
