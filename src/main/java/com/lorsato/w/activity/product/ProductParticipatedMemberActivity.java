/*
 * Lists the members of a product or deal, filling the list from results that arrive by broadcast
 * after a network request. getData reads the product, deal and captain ids from the launching
 * intent, loads the deal through the local DAO and asks the C2S controller for the participants.
 * The receiver later builds the adapter from either deal members or recommendation-ranking
 * entries. When the signed-in account is the captain, the deal's total paid fee is also shown. An
 * invalid-product broadcast opens the invalid screen, and that screen's close result is passed
 * back to the caller.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.adapter.product.ParticitpatedMemberAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

public class ProductParticipatedMemberActivity extends BaseActivity implements OnClickListener{
	private ImageView mBackView;
	private TextView mTitleView;
	private ListView mParticipatedMemberView;
	private MyReceiver mReceiver;
	private LoadingCartoonDialog mProgressDialog;
	private TextView mNoMemberView;
	private LinearLayout mTotalFeeLayout;
	private TextView mTotalFeeView;
	/**
	 * Stays null when no deal_id extra above zero was given or the DAO returns no deal; the fee
	 * section is then skipped.
	 */
	private DealModel dealModel;
	/**
	 * Account id from the deal_manager_id extra, 0 when that extra is missing; it is compared with
	 * the current account for the fee display and handed to the adapter.
	 */
	private long captainId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_participated_member_activity);
		initView();
		// registReceiver runs before getData, so the receiver is in place before the participant
		// request is sent.
		registReceiver();
		setListener();
		getData();
	}

	private void getData(){
		long productId = getIntent().getLongExtra("product_id", 0);
		long dealId = getIntent().getLongExtra("deal_id", 0);
		captainId = getIntent().getLongExtra("deal_manager_id", 0);
		if(dealId > 0){
			dealModel = DealDao.queryDealByDealId(dealId);
		}
		// Without a network the request is skipped and only a toast appears, so the title is not
		// set, the dialog is never shown and the list stays empty.
		if(DeviceUtil.isNetConnected(this)){
			showProgressDialog();
			mTitleView.setText(getString(R.string.deal_participated_member));
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductParticipate(productId,dealId);
			
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
		
		// The fee is shown only to the captain and only when it is above zero. For example, a
		// price of 12.5 and a paid quantity of 3 give 37.5, which is passed to showManey as
		// Math.round(3750.0) = 3750.
		if(dealModel != null && LorsatoApp.getInstance(this).getRoot().getMe().accountId == captainId){
			double totalPaidFee = dealModel.getPrice() * dealModel.getPaidQuantity();
			if(totalPaidFee > 0){
				mTotalFeeLayout.setVisibility(View.VISIBLE);
				ManeyDisplayUtil.showManey(mTotalFeeView, Math.round(totalPaidFee * 100), this);
			}
		}
	}
	
 	@Override
	protected void initView() {
 		mBackView = (ImageView) findViewById(R.id.iv_back);
 		mTitleView = (TextView)findViewById(R.id.tv_title);
 		mNoMemberView = (TextView)findViewById(R.id.tv_no_member);
 		mParticipatedMemberView = (ListView) findViewById(R.id.lv_participated);
 		mTotalFeeLayout = (LinearLayout)findViewById(R.id.ll_total_fee_collected);
 		mTotalFeeView = (TextView)findViewById(R.id.tv_total_fee_collected);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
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
	
	
	
	private void registReceiver(){
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("deal_participated_member_query_success");
		intentFilter.addAction("deal_participated_member_query_failed");
		intentFilter.addAction("deal_recommend_ranking_query_success");
		intentFilter.addAction("deal_recommend_ranking_query_failed");
		intentFilter.addAction("product_is_not_valid");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
 	
 	/**
 	 * Dismisses the dialog and unregisters the receiver created in registReceiver.
 	 */
 	@Override
 	public void onDestroy(){
 		this.stopProgressDialog();
 		super.onDestroy();
 		this.unregisterReceiver(mReceiver);
 	}

 	
 	
 	class MyReceiver extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two success actions and the invalid action are handled; the two failed
			// actions, and an invalid broadcast while another activity is in front, just close the
			// dialog.
			String action = intent.getAction();
			if("deal_participated_member_query_success".equals(action)){
				// Each success branch fills one model list and passes null in the other list slot.
				// A missing or empty list shows the matching empty-state text, but the adapter is
				// still replaced.
				ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent.getSerializableExtra("account");
				ArrayList<DealMemberModel> dealMemberModels = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");
				if(dealMemberModels == null || dealMemberModels.size() == 0){
					mNoMemberView.setText(getString(R.string.product_no_bought));
					mNoMemberView.setVisibility(View.VISIBLE);
				}else{
					mNoMemberView.setVisibility(View.GONE);
				}
				
				setAdapter(accountModels,dealMemberModels,null);
			}else if("deal_recommend_ranking_query_success".equals(action)){
				ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent.getSerializableExtra("account");
				ArrayList<ProductMemberModel> productMemberModels = (ArrayList<ProductMemberModel>) intent.getSerializableExtra("product_member_list");
				if(productMemberModels == null || productMemberModels.size() == 0){
					mNoMemberView.setVisibility(View.VISIBLE);
					mNoMemberView.setText(getString(R.string.product_no_recommend));
				}else{
					mNoMemberView.setVisibility(View.GONE);
				}
				setAdapter(accountModels,null,productMemberModels);
 			}else if("product_is_not_valid".equals(action)
 					&& LorsatoApp.currentActivity == ProductParticipatedMemberActivity.this){
 				String title = intent.getStringExtra("invalidTitle");
				Intent intentInvalid = new Intent(ProductParticipatedMemberActivity.this,MeetingInValidActivity.class);
				intentInvalid.putExtra("activityFromWhere", 2);
				intentInvalid.putExtra("invalidTitle", title);
				// Request code 11 is the value that onActivityResult matches.
				startActivityForResult(intentInvalid, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			stopProgressDialog();
		}
 		
 	}
 	
	/**
	 * A new adapter is created for each result and replaces whatever the list showed before.
	 */
	private void setAdapter(ArrayList<AccountModel> accountModels,ArrayList<DealMemberModel> dealMemberModels,ArrayList<ProductMemberModel> productMemberModels){
		ParticitpatedMemberAdapter mParticipatedMemberAdapter = new ParticitpatedMemberAdapter(captainId,this,accountModels,dealMemberModels,productMemberModels);
		mParticipatedMemberView.setAdapter(mParticipatedMemberAdapter);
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
 	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code is ignored, and this screen stays open.
		if(resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11){
			setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
