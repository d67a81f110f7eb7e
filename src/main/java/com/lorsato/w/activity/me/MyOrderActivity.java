/*
 * Shows a paged, pull-to-refresh list of orders and opens a detail screen for a tapped order.
 * onCreate binds the views, registers the result receiver, shows the loading dialog and requests
 * the first page. The reply arrives later as a broadcast. MyReceiver appends it to three parallel
 * lists and refreshes MyOrderAdapter, which builds each row from the same index in all three
 * lists. Pulling up asks for the next page, using the number of rows already loaded as the offset.
 * A shipStatus returned from a detail screen is written back to the member entry whose id was
 * stored in the list view's tag when the row was tapped.
 */
package com.lorsato.w.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.product.ProductActionActivity;
import com.lorsato.w.activity.product.ProductOrderDetailActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBackView;
	private TextView mNoneView;
	private PullToRefreshListView mMyOrderView;
	private MyReceiver mReceiver;
	private MyOrderAdapter mDealPastAdapter;
	/**
	 * Request code for the detail screens, matched again in onActivityResult.
	 */
	private final int DETAIL=1;
	/**
	 * The product, deal and member lists are parallel: index i in each describes the same order
	 * row, and the adapter takes its row count from productModels alone.
	 */
	public ArrayList<ProductModel> productModels =new ArrayList<ProductModel>(0);
	public ArrayList<DealModel> dealModels=new ArrayList<DealModel>(0);
	public  ArrayList<DealMemberModel> dealMemberModels=new ArrayList<DealMemberModel>(0);
	/**
	 * Set on the first pull-up and never cleared, so any empty page after that shows the "no more
	 * data" label instead of the empty-order view.
	 */
	private boolean isLoadMore=false;
	
	private LoadingCartoonDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_myorder_activity);
		initView();
		setListener();
		registReceiver();
		// The dialog is shown before the request, so the receiver or the offline branch in refresh
		// can dismiss it.
		showProgressDialog();
		getData();
	}
	
	private void getData(){
		refresh();
	}
	
	private void refresh(){
		// The offset is the number of rows already loaded and the page size is 10: the first call
		// asks for offset 0, and after ten rows the next call asks for offset 10.
		int offset=0;
		if(productModels!=null){
			offset=productModels.size();
		}
		if(DeviceUtil.isNetConnected(this)){
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMyOrders(offset, 10);
		}else{
			// No broadcast will arrive when offline, so this branch stops the dialog and the
			// refresh animation itself.
			stopProgressDialog();
			mMyOrderView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mBackView=(ImageView) findViewById(R.id.iv_back);
		mNoneView=(TextView) findViewById(R.id.tv_no_order);
		mMyOrderView=(PullToRefreshListView) findViewById(R.id.prv_my_orders);
		
		// The header's last-updated label is read from the shared-preferences key
		// "update_time_meeting_home".
		mMyOrderView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		
		mMyOrderView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore=true;
				refresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Listens only for the two query-result actions. From API 33 the receiver is registered as not
	 * exported; on earlier versions senders must hold the app's permission, so other apps cannot
	 * deliver these actions.
	 */
	private void registReceiver(){
		mReceiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("my_order_query_success");
		filter.addAction("my_order_query_failed");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * The first page that has rows attaches the adapter. Later pages only notify it, because it
	 * reads the shared lists directly.
	 */
	private void setAdapter(){
		if (mDealPastAdapter==null)
		{
			mDealPastAdapter=new MyOrderAdapter();
			mMyOrderView.setAdapter(mDealPastAdapter);
		}else{
			mDealPastAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode!=RESULT_OK||data==null){
			return;
		}
		switch(requestCode){
		case DETAIL:
			int shipStatus=data.getIntExtra("shipStatus",0);
			long dealmemberId=Long.parseLong(mMyOrderView.getTag().toString());
			Iterator<DealMemberModel> it=dealMemberModels.iterator();
			while (it.hasNext()) {
				DealMemberModel dealMemberModel=it.next();
				if(dealMemberModel.getDealMemberId()==dealmemberId)
					dealMemberModel.setShipStatus(shipStatus);
			}
			mDealPastAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("my_order_query_success".equals(action)){
				ArrayList<ProductModel> productModelList=(ArrayList<ProductModel>) intent.getSerializableExtra("product_list");
				ArrayList<DealModel> dealModelList=(ArrayList<DealModel>) intent.getSerializableExtra("deal_list");
				ArrayList<DealMemberModel> dealMemberModelList=(ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");
				
				// A non-empty page is appended to all three lists. The deal and member lists are
				// added without checks, so they must be the same length as the product list, or
				// rows will read mismatched entries.
				if(productModelList!=null&&productModelList.size()>0){
					mNoneView.setVisibility(View.GONE);
					productModels.addAll(productModelList);
					dealModels.addAll(dealModelList);
					dealMemberModels.addAll(dealMemberModelList);
					
					setAdapter();
				}else{
					// An empty first load shows the empty-order text. An empty page after a
					// pull-up only changes the footer label.
					if(!isLoadMore){
						mNoneView.setVisibility(View.VISIBLE);
					}else{
						mMyOrderView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}
				}
			}else{
				Toast.makeText(MyOrderActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
			mMyOrderView.onRefreshComplete();
		}
	}

	class MyOrderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return productModels.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The same position is read from all three parallel lists to build one row.
			final ProductModel productModel=productModels.get(position);
			final DealModel dealModel=dealModels.get(position);
			final DealMemberModel dealMemberModel=dealMemberModels.get(position);
			
			ViewHold viewHold;
			// A recycled row reuses its ViewHold from the tag, so findViewById runs only for newly
			// inflated rows.
			if(convertView==null){
				convertView=LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.product_past_item, null);
				viewHold=new ViewHold();
				viewHold.mTitleImageView=(ImageView) convertView.findViewById(R.id.iv_title_img);
				viewHold.mTitleView=(TextView) convertView.findViewById(R.id.tv_deal_title);
				viewHold.mDealStatusView=(DealStatusView) convertView.findViewById(R.id.dsv_status);
				viewHold.mParticipatedMemberView=(Button) convertView.findViewById(R.id.bt_participated_member);
				viewHold.mRecommendRankingView=(Button) convertView.findViewById(R.id.bt_recommendation_ranking);
				viewHold.mTimeLayout=(LinearLayout) convertView.findViewById(R.id.ll_time);
				viewHold.mActionLayout=(LinearLayout) convertView.findViewById(R.id.ll_action);
				convertView.setTag(viewHold);
			}else{
				viewHold=(ViewHold) convertView.getTag();
			}
			
			int titleImageVersion=0;
			if(productModel!=null){
				titleImageVersion=productModel.getTitleImageVersion();
			}
			// The image URL is built from the product id and its title image version, which stays
			// 0 when the product is null.
			String imgUri=AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImageVersion);
			ImageLoaderUtil.getInstance().displayImage(imgUri,viewHold.mTitleImageView,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT),new ImgDisplayListener());
			viewHold.mTitleView.setText(productModel.getTitle());
			
			viewHold.mDealStatusView.setData(dealModel, dealMemberModel, productModel, null, true, false);
			
			// The time and action sections of the shared item layout are hidden in this list.
			viewHold.mTimeLayout.setVisibility(View.GONE);
			viewHold.mActionLayout.setVisibility(View.GONE);
			
			// Rows with no member record are not clickable. Other rows open a screen chosen by
			// deal status.
			if(dealMemberModel!=null){
				convertView.setClickable(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// the deal status decides which detail screen opens
						if(dealModel.getStatus()==DealStatusView.STATUS_OPEN){
							intent=new Intent(MyOrderActivity.this,ProductActionActivity.class);
						}else if(dealModel.getStatus()==DealStatusView.STATUS_CLOSED_SUCCESS_FINISHED||dealModel.getStatus()==DealStatusView.STATUS_CLOSED_SUCCESS_SHPPING){
							intent=new Intent(MyOrderActivity.this,ProductOrderDetailActivity.class);
						}else{
							intent=new Intent(MyOrderActivity.this,ProductViewActivity.class);
						}
						// The member id is stored before launching, so onActivityResult knows
						// which row to update.
						mMyOrderView.setTag(dealMemberModel.getDealMemberId());
						intent.putExtra("product_id", productModel.getProductId());
						intent.putExtra("deal_id", dealModel.getDealId());
						startActivityForResult(intent,DETAIL);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				});
			}else{
				convertView.setClickable(false);
			}
			return convertView;
		}
		
		class ViewHold{
			ImageView mTitleImageView;
			TextView mTitleView;
			DealStatusView mDealStatusView;
			Button mParticipatedMemberView;
			Button mRecommendRankingView;
			LinearLayout mTimeLayout;
			LinearLayout mActionLayout;
		}
	}
	
	 /**
	  * Shrinks the loaded bitmap so its longer side fits a quarter of the screen width. It then
	  * sets the view to a square of that size. For example, on a 1080-wide screen the limit is
	  * 270: a 540x360 bitmap gets scale 270/540 = 0.5 and becomes 270x180. A 200x150 bitmap keeps
	  * scale 1.
	  */
	 class ImgDisplayListener extends SimpleImageLoadingListener{
		 @Override
		 public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			 int bitmapWidth=loadedImage.getWidth();
			 int bitmapHeight=loadedImage.getHeight();
			 float viewWidth=Common.getScreenWidth(MyOrderActivity.this)/4;
			 float xScale=1.0f;
			 float yScale=1.0f;
			 float scale=1.0f;
			 Bitmap oldBitmap=loadedImage;
			 if(bitmapWidth>viewWidth||bitmapHeight>viewWidth){
				 if (bitmapWidth>bitmapHeight) {
					 scale=viewWidth/bitmapWidth;
				} else {
					scale=viewWidth/bitmapHeight;
				}
				 xScale = scale;
				 yScale = scale;
			 }
			 Matrix matrix =new Matrix();
			 matrix.postScale(xScale, yScale);
			 Bitmap resizeBitmap=Bitmap.createBitmap(oldBitmap,0,0,bitmapWidth,bitmapHeight,matrix,true);
			 ((ImageView)view).setImageBitmap(resizeBitmap);
			 
			 // The view is always set to a square of the limit size, even when the scaled bitmap
			 // is narrower on one side.
			 LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)viewWidth, (int)viewWidth);
			 view.setLayoutParams(lp);
		 }
	 }
	
	/**
	 * One dialog is created lazily and reused on later calls.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog=new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
}
