/*
 * Shows an order-tracking timeline as a list of twenty rows built by an inner adapter, where the
 * first row is styled as the current step and the rest as past steps. onCreate binds the views,
 * wires the back button, registers a broadcast receiver and then fills the list, in that order.
 * The receiver reacts to deal-member and product-validity broadcasts by showing a toast or opening
 * the invalid-product screen, and it closes the loading dialog on every broadcast. A result from
 * the invalid screen is forwarded to the caller before this screen closes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;

public class ProductOrderTrackingActivity extends BaseActivity implements OnClickListener {
	private ImageView mBackView;
	private ListView mOrderTrackingView;
	/**
	 * Registered in addReceiver and unregistered in onDestroy; kept in a field so that the same
	 * instance can be unregistered.
	 */
	private MyReceiver mReceiver;
	/**
	 * Created lazily on the first show and reused afterwards; it stays null if it was never shown,
	 * which stopProgressDialog checks before dismissing.
	 */
	private LoadingCartoonDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_order_tracking_activity);
		initView();
		setListener();
		addReceiver();
		getData();
	}
	@Override
	protected void initView() {
		mBackView = (ImageView)findViewById(R.id.iv_back);
		mOrderTrackingView = (ListView)findViewById(R.id.lv_order_tracking);
		
		// An empty footer 100 pixels high leaves blank space below the last timeline row;
		// AbsListView.LayoutParams is used because ListView children must carry that type.
		View mFooterView = new View(this);
		LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,100);
		mFooterView.setLayoutParams(lp);
		mOrderTrackingView.addFooterView(mFooterView);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	/**
	 * The adapter is built synchronously, so the dialog is shown and dismissed within this same
	 * call.
	 */
	private void getData(){
		showProgressDialog();
		setAdapter();
		stopProgressDialog();
	}
	
	private void setAdapter(){
		OrderTrackingAdapter orderTrackingAdapter = new OrderTrackingAdapter();
		mOrderTrackingView.setAdapter(orderTrackingAdapter);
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
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	private void showProgressDialog(){
		if (null == mProgressDialog) {
			mProgressDialog = new LoadingCartoonDialog(this,getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog(){
		if(null != mProgressDialog){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Listens for three actions. On API 33 (TIRAMISU) and later the receiver is flagged as not
	 * exported, and on older versions only senders holding the permission named in CommonGlobal
	 * can reach it.
	 */
	private void addReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		mReceiver = new MyReceiver();
		intentFilter.addAction("deal_member_modify_success");
		intentFilter.addAction("deal_member_modify_failed");
		intentFilter.addAction("product_is_not_valid");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// deal_member_modify_failed falls into the last branch and shows a load-error toast. A
			// product_is_not_valid broadcast that arrives while another activity is in front does
			// nothing except close the dialog.
			String action = intent.getAction();
			if("deal_member_modify_success".equals(action)){
				// success needs no handling beyond closing the dialog
			}else if("product_is_not_valid".equals(action)){
				// Only the activity currently in front reacts, so an instance lower in the back
				// stack does not open its own invalid screen.
				if(LorsatoApp.currentActivity == ProductOrderTrackingActivity.this){
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(ProductOrderTrackingActivity.this,MeetingInValidActivity.class);
					// The title extra is passed through unchanged and is null if the broadcast
					// carried none; request code 11 is the value onActivityResult matches.
					intentInvalid.putExtra("activityFromWhere", 2);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 11);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}else{
				Toast.makeText(ProductOrderTrackingActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the invalid screen launched above. Its result is passed on with
		// setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID) so the caller can close as well, and then this screen finishes.
		if(resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11){
			setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
			onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		this.stopProgressDialog();
		// The dialog is dismissed before the receiver from addReceiver is released, so neither
		// outlives the activity.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	
	class OrderTrackingAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The list always has twenty rows, and getItem and getItemId return placeholders, so
			// each row carries no data of its own and only its position drives its styling.
			return 20;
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
			// Rows are recycled through convertView, with the ViewHold stored as its tag, so the
			// six child views are looked up only once for each inflated row.
			ViewHold viewHold = null;
			if(null == convertView){
				convertView = LayoutInflater.from(ProductOrderTrackingActivity.this).inflate(R.layout.product_order_tracking_item, null);
				viewHold = new ViewHold();
				viewHold.mDateView = (TextView)convertView.findViewById(R.id.tv_date);
				viewHold.mTimeView = (TextView)convertView.findViewById(R.id.tv_time);
				viewHold.mLineTopView = (TextView)convertView.findViewById(R.id.tv_line_top);
				viewHold.mLineBottomView = (TextView)convertView.findViewById(R.id.tv_line_bottom);
				viewHold.mDotView = (TextView)convertView.findViewById(R.id.tv_product_dot);
				viewHold.mContentView = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(viewHold);
			}else{
				viewHold = (ViewHold)convertView.getTag();
			}
			// Both branches set every style property because a recycled row still carries the look
			// of the position it last showed. Position 0 is the current step, with no line above
			// it, a 60-pixel dot using the now drawable and green text; every other row gets a
			// 40-pixel dot, the past drawable and gray text.
			LayoutParams lp = viewHold.mDotView.getLayoutParams();
			if(position == 0){
				viewHold.mLineTopView.setVisibility(View.INVISIBLE);
				lp.width = 60;
				lp.height = 60;
				viewHold.mDotView.setLayoutParams(lp);
				viewHold.mDotView.setBackgroundResource(R.drawable.order_tracking_now_style);
				
				viewHold.mDateView.setTextColor(getResources().getColor(R.color.green));
				viewHold.mTimeView.setTextColor(getResources().getColor(R.color.green));
				viewHold.mContentView.setTextColor(getResources().getColor(R.color.green));
			}else{
				viewHold.mLineTopView.setVisibility(View.VISIBLE);
				lp.width = 40;
				lp.height = 40;
				viewHold.mDotView.setLayoutParams(lp);
				viewHold.mDotView.setBackgroundResource(R.drawable.order_tracking_past_style);
				
				viewHold.mDateView.setTextColor(getResources().getColor(R.color.gray_word));
				viewHold.mTimeView.setTextColor(getResources().getColor(R.color.gray_word));
				viewHold.mContentView.setTextColor(getResources().getColor(R.color.gray_word));
			}
			// With 20 rows, position 19 hides the line below its dot so that the timeline ends at
			// the last entry; all other rows show that line.
			if(position == getCount() - 1){
				viewHold.mLineBottomView.setVisibility(View.INVISIBLE);
			}else{
				viewHold.mLineBottomView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Holds the six child views of one inflated row so that getView can restyle them without
		 * further lookups.
		 */
		class ViewHold{
			TextView mDateView;
			TextView mTimeView;
			TextView mLineTopView;
			TextView mLineBottomView;
			TextView mDotView;
			TextView mContentView;
		}
		
	}
	
}
