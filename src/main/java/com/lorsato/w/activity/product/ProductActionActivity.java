/*
 * Shows one deal of a product and lets the signed-in account place, enlarge or cancel its order
 * there. onCreate reads the product and deal ids from the launching intent, registers MyReceiver,
 * binds views and listeners, then getData loads the product, deal and member records from the
 * DAOs, and setData fills the screen from them. The quantity field, up/down buttons and approval
 * checkbox all feed setBtnStyle, which decides whether confirm is usable. Server replies arrive as
 * broadcasts that MyReceiver turns into reloads, address updates or closing the screen. Other
 * screens are opened for results, and onActivityResult applies what they return.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as the one click listener for all clickable views; onClick dispatches on the view id.
 */
public class ProductActionActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBackView;
	private ImageView mCoverView;
	private TextView mTitleView;
	private TextView mIsDefaultView;
	private TextView mPhoneView;
	private TextView mAddressView;
	private TextView mShipRegionView;
	private TextView mRefundPolicyView;
	private TextView mNameView;
	private EditText mQuantityView;
	private ImageView mQuantityDownView;
	private ImageView mQuantityUpView;
	private TextView mPaidAmountView;
	private CheckBox mApproveView;
	private Button mConfirmView;
	private Button mCancelOrderView;
	/**
	 * Registered in addReceiver before any data loads and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;
	private LinearLayout mProductLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mPersonInfoLayout;
	private LinearLayout mApprovePolicyLayout;
	private DealStatusView mDealStatusView;
	
	/**
	 * Set when neither the order nor the local store has an address and the list was requested
	 * from the server, so the receiver then shows the default address from the refreshed store.
	 */
	private boolean isDefaultAddress = false;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * The ids default to 0 when the extra is missing; addressId is the address currently shown and
	 * is passed on to the select and purchase screens.
	 */
	private long productId,dealId,addressId;
    /**
     * address holds the shown address as text; while it is null or empty, purchaseProduct asks the
     * user to pick an address instead of buying.
     */
    private String address,productContent;
    /**
     * quantity mirrors the quantity field after each parse; fromView 1 makes a tap on the product
     * row return to the caller instead of opening a product screen.
     */
    private int quantity = 1,fromView;
	private ProductModel productModel;
	private DealModel dealModel;
	/**
	 * A null dealMemberModel means this account has no order in the deal, and the quantity limits,
	 * buttons and cancel logic all branch on it.
	 */
	private DealMemberModel dealMemberModel;
	private ProductMemberModel productMemberModel;
	
	/**
	 * Request codes for startActivityForResult; the product view, order detail and invalid screens
	 * use 11 instead.
	 */
	private final int ADDRESS = 1;
	private final int PURCHASE = 2;
	/**
	 * Captured when the cancel request is sent so the success broadcast can adjust the counts and
	 * report the refund.
	 */
	private int cancelQuantity;
	private double refundAmount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_action_activity);
		productId = this.getIntent().getLongExtra("product_id", 0);
		dealId = this.getIntent().getLongExtra("deal_id", 0);
		fromView = this.getIntent().getIntExtra("from_view", 0);
		productContent = getIntent().getStringExtra("productContent");
		// Registered before getData, because getData can lead to setAddress starting an address
		// list request whose reply this receiver handles.
		addReceiver();
		initView();
		setListener();
		getData();
	}

	/**
	 * Reloads all models from the DAOs; the member record is only looked up when the deal exists,
	 * and the screen is filled only when both product and deal are found. The receiver calls this
	 * again on product_detail_success.
	 */
	private void getData() {
		productModel = ProductDao.queryProductById(productId);
		dealModel = DealDao.queryDealByDealId(dealId);
		productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, 
				LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		if(dealModel != null){
			 dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealId, 
		    		LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		}
		if(productModel != null && dealModel != null){
			setData();
		}
	}

	/**
	 * Fills every view from the loaded models and sets up the buttons for the deal status; called
	 * again by the receiver after purchases, cancels and refreshes.
	 */
	private void setData() {
		setCoverImage();
		mDealStatusView.setData(dealModel, dealMemberModel, productModel,productMemberModel,true,true);
 		mTitleView.setText(productModel.getTitle());	
 		mShipRegionView.setText(productModel.getShipRegion());
 		mRefundPolicyView.setText(productModel.getRefundPolicy());
 		// setAddress runs before the status branch below; it can call setBtnStyle, which hides
 		// confirm for any status but 20, and the branch then sets the final visibility.
 		setAddress();
		if(dealMemberModel != null){
     		quantity = dealMemberModel.getQuantity();
     		mQuantityView.setText(Integer.toString(quantity));
     		// The amount is passed as a rounded long of hundredths: a price of 12.5 and quantity 3
     		// give 12.5 * 3 * 100 = 3750.
     		ManeyDisplayUtil.showManey(mPaidAmountView, Math.round(dealModel.getPriceNew(productMemberModel) * quantity * 100.0), this);
    	}else{
    		quantity = 1;
    		mPaidAmountView.setText(getString(R.string.deal_price_unit) + "0.00");
    		mQuantityView.setText(Integer.toString(quantity));
    	}
		// 20: deal open for orders; 41/42/43: orders can only be viewed
 		if(dealModel.getStatus() == 20){
			mConfirmView.setVisibility(View.VISIBLE);
			mConfirmView.setText(getString(R.string.ok));
			setBtnStyle();
			// With an existing order the checkbox starts checked, so confirm becomes usable as
			// soon as the quantity differs from the order; without one there is nothing to cancel.
			if(dealMemberModel != null){
				mApproveView.setChecked(true);
			}else{
				mCancelOrderView.setVisibility(View.GONE);
			}
		}else if(dealModel.getStatus() == 42 || 
				dealModel.getStatus() == 41 || 
				dealModel.getStatus() == 43){
			mApproveView.setChecked(true);
			mConfirmView.setVisibility(View.VISIBLE);
			mConfirmView.setText(getString(R.string.deal_order_detail));
			if(dealMemberModel == null){
				mCancelOrderView.setVisibility(View.GONE);
			}
			mQuantityUpView.setVisibility(View.INVISIBLE);
			mQuantityDownView.setVisibility(View.INVISIBLE);
			mQuantityView.setEnabled(false);
		}else{
			mConfirmView.setVisibility(View.GONE);
 			mCancelOrderView.setVisibility(View.GONE);
 			mQuantityUpView.setVisibility(View.INVISIBLE);
			mQuantityDownView.setVisibility(View.INVISIBLE);
			mQuantityView.setEnabled(false);
		}
	}

	/**
	 * Builds the cover URL from the product id and image version, which falls back to 0;
	 * ImgDisplayListener resizes the loaded bitmap.
	 */
	private void setCoverImage() {
		int titleImageVersion = 0;
		if(productModel != null){
			titleImageVersion = productModel.getTitleImageVersion();
		}
		assert(productModel!=null);
		String imgUri = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImageVersion);
		ImageLoaderUtil.getInstance().displayImage(imgUri, mCoverView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
	}

	/**
	 * Prefers the address stored on this account's order; otherwise uses the local default
	 * address; failing both, it asks the server for the address list and flags isDefaultAddress so
	 * the receiver shows the default once the list arrives.
	 */
	private void setAddress() {
		if(dealMemberModel != null && dealMemberModel.getAddress() != null){
			AddressModel addressModel = new AddressModel(dealMemberModel.getCountry(), 
					dealMemberModel.getState(), dealMemberModel.getCity(), dealMemberModel.getDistrict(), 
					dealMemberModel.getAddress(), dealMemberModel.getZip(), dealMemberModel.getName(),
					dealMemberModel.getPhone());
			addressModel.setAddressId(dealMemberModel.getAddressId());
			setAddress2View(addressModel);
		}else{
			AddressModel addressModel = AddressDao.queryDefaultAddress();
			if(addressModel != null){
				setAddress2View(addressModel);
			}else{
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getAddressList(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
				isDefaultAddress = true;
			}
		}
	}

	/**
	 * Shows the given address, stores its text and id for purchasing, and restyles confirm because
	 * an address may now be present.
	 */
	private void setAddress2View(AddressModel addressModel) {
		mPersonInfoLayout.setVisibility(View.VISIBLE);
		address = addressModel.toString();
 		addressId = addressModel.getAddressId();
		mNameView.setText(addressModel.getName());
		String mPhone = addressModel.getPhone();
		// mask the middle digits of the phone number
		if(mPhone.length() >= 11){
			// For example "12345678901" becomes "123****8901"; shorter numbers are shown
			// unchanged.
			mPhone = mPhone.substring(0, 3)+"****"+mPhone.substring(mPhone.length()-4, mPhone.length());
		}
		mPhoneView.setText(mPhone);
		mAddressView.setText(address);
		// A value of 1 marks the default address; INVISIBLE keeps the label's space so the layout
		// does not shift.
		if(addressModel.getbDefault() == 1){
			mIsDefaultView.setVisibility(View.VISIBLE);
		}else{
			mIsDefaultView.setVisibility(View.INVISIBLE);
		}
		setBtnStyle();
	}

	/**
	 * Binds every view field; it runs before setListener and getData, which dereference these
	 * fields.
	 */
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		mQuantityDownView = (ImageView) findViewById(R.id.iv_quantity_down);
		mQuantityUpView = (ImageView) findViewById(R.id.iv_quantity_up);
        mTitleView = (TextView) findViewById(R.id.tv_deal_title);
    	mPaidAmountView = (TextView) findViewById(R.id.tv_paid_amount);
    	mNameView = (TextView) findViewById(R.id.tv_name);
    	mIsDefaultView = (TextView) findViewById(R.id.tv_is_default);
    	mPhoneView = (TextView) findViewById(R.id.tv_phone);
    	mAddressView = (TextView) findViewById(R.id.tv_address);
		mShipRegionView = (TextView) findViewById(R.id.tv_ship_region);
		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
    	mQuantityView = (EditText) findViewById(R.id.et_quantity);
    	mApproveView = (CheckBox) findViewById(R.id.cb_approve_policy);
    	mConfirmView = (Button) findViewById(R.id.bt_confirm);
    	mCancelOrderView = (Button) findViewById(R.id.bt_cancel_order);
    	mProductLayout = (LinearLayout) findViewById(R.id.ll_product);
    	mPersonInfoLayout = (LinearLayout) findViewById(R.id.ll_person_info);
    	mAddressLayout = (LinearLayout) findViewById(R.id.ll_address);
    	mApprovePolicyLayout = (LinearLayout) findViewById(R.id.ll_approve_policy);
    	mDealStatusView = (DealStatusView) findViewById(R.id.dsv_status);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mQuantityDownView.setOnClickListener(this);
		mQuantityUpView.setOnClickListener(this);
		mConfirmView.setOnClickListener(this);
		mCancelOrderView.setOnClickListener(this);
		mProductLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mApprovePolicyLayout.setOnClickListener(this);
		// Parses the field on each change, clamps it, and restyles confirm; an empty field is left
		// alone so the user can retype.
		mQuantityView.addTextChangedListener(new TextWatcher() {
 	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
 	    		if(!TextUtils.isEmpty(mQuantityView.getText().toString())){
 	    			quantity = Integer.parseInt(mQuantityView.getText().toString());
 	    			int myQuantity = 0;
 	    			if(dealMemberModel!=null) myQuantity = dealMemberModel.getQuantity();
 	    			// cap at what is left of the deal plus what this member already holds
 	    			if(quantity > (dealModel.getQuantity() - (dealModel.getPaidQuantity() - myQuantity))){
 	    				// For example a deal of 100 with 90 paid, 5 of them this member's, caps at
 	    				// 100 - (90 - 5) = 15; typing 20 becomes 15 with the cursor at the end.
 	    				// The rewrite fires this watcher again, but 15 is within the cap so it
 	    				// stops there.
 	    				quantity = dealModel.getQuantity() - (dealModel.getPaidQuantity() - myQuantity);
 	    				mQuantityView.setText(Integer.toString(quantity));
 	    				mQuantityView.setSelection(Integer.toString(quantity).length());
 	    			}else if(dealMemberModel==null && quantity == 0){
 	    				mQuantityView.setText("1");
 	    			}
 	    		}
 	    		setBtnStyle();
 	        }
 	         
 	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
 	        } 
 	         
 	        public void afterTextChanged(Editable s) {
 	        } 
 	     });
		// Ticking or unticking the policy box re-evaluates whether confirm is usable.
		mApproveView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				setBtnStyle();
			}
		  });
	}
	
	/**
	 * Only status 20 shows confirm here: it is enabled when the policy is approved and a quantity
	 * is entered, but disabled again when that quantity equals the existing order's, since nothing
	 * would change. For any other status confirm is hidden.
	 */
	protected void setBtnStyle(){
		if(dealModel.getStatus()== 20){
			if(mApproveView.isChecked() && !TextUtils.isEmpty(mQuantityView.getText().toString())){
	    		mConfirmView.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
	    		mConfirmView.setTextColor(getResources().getColor(R.color.white));
	    		mConfirmView.setEnabled(true);
	    		if(dealMemberModel != null && Integer.parseInt(mQuantityView.getText().toString()) == dealMemberModel.getQuantity()){
	    			mConfirmView.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		    		mConfirmView.setTextColor(getResources().getColor(R.color.gray_word));
		    		mConfirmView.setEnabled(false);
	    		}
	    	}else{
	    		mConfirmView.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
	    		mConfirmView.setTextColor(getResources().getColor(R.color.gray_word));
	    		mConfirmView.setEnabled(false);
	    	}
		}else{
			mConfirmView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View _view) {
		// Stays 0 when there is no order, so the floor for decreasing and the cap for increasing
		// use no held quantity.
		int myQuantity = 0;
		switch(_view.getId()){
		case R.id.iv_back:
			setResult();
			onBackPressed();
			break;
		case R.id.ll_product:
			if(fromView == 1){
				setResult();
				onBackPressed();
			}else{
				Intent intent = new Intent(this, ProductViewActivity.class);
				intent.putExtra("product_id", productId);
				intent.putExtra("deal_id", dealId);
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.ll_address:
			 Intent intent = new Intent(this, ProductAddressSelectActivity.class);
		     intent.putExtra("address_id", addressId);
		     startActivityForResult(intent,ADDRESS);
		     overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		// An empty field counts as 0. The quantity may not drop to or below the existing order:
		// with an order of 3 and the field at 3 a dialog appears and OK restores 3. Without an
		// order, 1 drops to 0 and the watcher rewrites it to 1.
		case R.id.iv_quantity_down:
			String content = mQuantityView.getText().toString();
			if(TextUtils.isEmpty(content)) content = "0" ;
            quantity = Integer.parseInt(content);
            if(dealMemberModel!=null) myQuantity = dealMemberModel.getQuantity();
			if(quantity > myQuantity){
				quantity--;
	            mQuantityView.setText(Integer.toString(quantity));
			}else{
			     new CommonDialog(this).setMessage(getString(R.string.product_purchase_quantity_less_error))
		     	    .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback(){
					@Override
					public void onClick() {
						mQuantityView.setText(Integer.toString(dealMemberModel != null ? dealMemberModel.getQuantity() : 1));
						mQuantityView.setSelection(mQuantityView.getText().toString().length());
					}
		        }).show();
			     quantity = myQuantity;
			}
			mQuantityView.setSelection(mQuantityView.getText().toString().length());
            setBtnStyle();
			break;
		// Increments only while below the same cap the watcher uses, so the field never exceeds
		// what is left plus what this member holds.
		case R.id.iv_quantity_up:
			String content1 = mQuantityView.getText().toString();
			if(TextUtils.isEmpty(content1)) content1 = "0" ;
            quantity = Integer.parseInt(content1);
            if(dealMemberModel!=null) myQuantity = dealMemberModel.getQuantity();
			if(quantity < (dealModel.getQuantity() - (dealModel.getPaidQuantity() - myQuantity))){
				quantity++;
	            mQuantityView.setText(Integer.toString(quantity));
	            mQuantityView.setSelection(mQuantityView.getText().toString().length());
			}
            setBtnStyle();
			break;
		// Tapping the row toggles the checkbox, whose listener then restyles confirm.
		case R.id.ll_approve_policy:
			if(mApproveView.isChecked()){
				mApproveView.setChecked(false);
			}else{
				mApproveView.setChecked(true);
			}
			break;
		case R.id.bt_confirm:
			purchaseProduct();
			break;
		// Cancelling is confirmed in a dialog first; cancelOrder runs only on the positive button.
		case R.id.bt_cancel_order:
			new CommonDialog(this).setMessage(getString(R.string.deal_cancel_order_promt))
			.setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
				@Override
				public void onClick() {
					cancelOrder();
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
			break;
		default:break;
		}
	}
	
	/**
	 * Checks run in order: a missing address opens the address picker, a status of 41 or above
	 * opens the order detail, and otherwise the entered quantity is validated and, with a network
	 * connection, submit starts the purchase.
	 */
	private void purchaseProduct() {
		if(TextUtils.isEmpty(address)){
			new CommonDialog(this).setMessage(getString(R.string.product_need_2_set_address))
		    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback(){
			     @Override
			     public void onClick() {
			    	 Intent intent = new Intent(ProductActionActivity.this, ProductAddressSelectActivity.class);
		             intent.putExtra("address_id", addressId);
		             startActivityForResult(intent,ADDRESS);
		             overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			     }
		    }).setNegativeButton(getString(R.string.cancel), null).show();
		}else if(dealModel.getStatus() >= 41){	    		 
			   Intent intent = new Intent(this, ProductOrderDetailActivity.class);
			   intent.putExtra("product_id", productId);
	    	   intent.putExtra("deal_id",dealId);
			   startActivityForResult(intent,11);
			   overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);			   
    	}else{
    		String quantityText = mQuantityView.getText().toString();
    		if(TextUtils.isEmpty(quantityText))
    			Toast.makeText(this, getString(R.string.deal_quantity_no), Toast.LENGTH_SHORT).show();
    		else{
    			quantity = Integer.parseInt(quantityText);
    			int myQuantity = 0;
    			if(dealMemberModel!=null) myQuantity = dealMemberModel.getQuantity();
    			// A quantity below the existing order is refused and OK resets the field to the
    			// order's quantity.
    			if(quantity < myQuantity){
    				new CommonDialog(this).setMessage(getString(R.string.product_purchase_quantity_less_error))
	        	    	.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback(){
	        			@Override
	        			public void onClick() {
	        				mQuantityView.setText(Integer.toString(dealMemberModel.getQuantity()));
	        				mQuantityView.setSelection(mQuantityView.getText().toString().length());
	        			}
	    			}).show(); 
    			}else if(DeviceUtil.isNetConnected(this)){
    				submit();
    			}else{
    				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
    			}
    		}
    		
    	}
	}
	
	/**
	 * Cancels the member's whole quantity; refund and count are stored before the request because
	 * the reply comes later as a broadcast. For example 2 units at 12.5 store a refund of 25.0,
	 * later shown as 25.00.
	 */
	private void cancelOrder() {
		if(DeviceUtil.isNetConnected(this)){
			showProgressDialog();
			refundAmount = dealMemberModel.getQuantity() * dealModel.getPriceNew(productMemberModel);
			cancelQuantity = dealMemberModel.getQuantity();
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().cancelOrder(productId, dealMemberModel.getDealMemberId(), 
					 dealMemberModel.getQuantity());
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Lists every server result this screen reacts to; on API 33 and later the receiver is
	 * registered as not exported, and on older versions senders must hold the permission from
	 * CommonGlobal.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("address_list_query_success");
		filter.addAction("address_list_query_failed");
		filter.addAction("address_modify_success");
		filter.addAction("address_delete_success");
		filter.addAction("deal_purchase_success");
		filter.addAction("deal_cancel_order_success");
		filter.addAction("deal_cancel_order_failed");
		filter.addAction("product_is_not_valid");
		filter.addAction("product_detail_success");
		filter.addAction("product_need_paid_quantity_error");
		filter.addAction("product_sold_out");
		filter.addAction("product_time_out");
		filter.addAction("product_quantity_not_enough");
		filter.addAction("product_deal_status_not_open");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * Dismisses any open progress dialog and unregisters the receiver so it gets no broadcasts
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Handles the broadcast replies; every branch ends by dismissing the progress dialog, except
	 * the early return for an empty address list.
	 */
	class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("address_list_query_success".equals(action)){
				ArrayList<AddressModel> mAddressList = (ArrayList<AddressModel>)intent.getSerializableExtra("address_list");
				// With no addresses, the view is cleared only when there is no order whose own
				// address is already shown.
				if(mAddressList == null || mAddressList.size() == 0){
					if(dealMemberModel == null || dealMemberModel.getQuantity() <= 0){
							address = null;
							mPersonInfoLayout.setVisibility(View.GONE);
							mNameView.setText("");
							mIsDefaultView.setVisibility(View.GONE);
							mPhoneView.setText("");
							mAddressView.setTextColor(getResources().getColor(R.color.acount_name));
							mAddressView.setText(getString(R.string.address_select_address));
							mAddressView.setTextSize(16);
					}
					return;
				}else{
					AddressModel addressModel = null;
					// After a list fetched because nothing was known, the default is shown;
					// otherwise the order's address is looked up by id, falling back to the
					// default.
					if(isDefaultAddress){
						addressModel = AddressDao.queryDefaultAddress();
					}else{
						if(dealMemberModel != null){
							addressModel = AddressDao.queryAddressById(dealMemberModel.getAddressId());
						}
						if(addressModel == null){
							addressModel = AddressDao.queryDefaultAddress();
						}
					}

					if(addressModel != null){
						setAddress2View(addressModel);
					}else{
						mPersonInfoLayout.setVisibility(View.GONE);
						mNameView.setText("");
						mIsDefaultView.setVisibility(View.GONE);
						mPhoneView.setText("");
						mAddressView.setText(getString(R.string.address_select_address));
						mAddressView.setTextColor(getResources().getColor(R.color.acount_name));
						mAddressView.setTextSize(16);
					}
				}
			}else if("address_modify_success".equals(action) || "address_delete_success".equals(action)){
				setAddress();
			}else if("deal_purchase_success".equals(action)){
			    // After a purchase the models are reloaded and the screen refreshed, then the
			    // activity closes.
			    dealModel = DealDao.queryDealByDealId(dealId);
			    dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealId, LorsatoApp.getInstance(ProductActionActivity.this).getRoot().getMe().accountId);
			    setData();
			    onBackPressed();
			}else if("deal_cancel_order_success".equals(action)){   
				// Removes the cancelled units from the deal's paid count; cancelling all of them
				// drops the member record, so setData treats the account as having no order.
				dealModel.setPaidQuantity(dealModel.getPaidQuantity() - cancelQuantity);
				if(cancelQuantity == dealMemberModel.getQuantity()){
					dealMemberModel = null;
				}else{
					dealMemberModel.setQuantity(dealMemberModel.getQuantity() - cancelQuantity);
				}
				setData();
				new CommonDialog(ProductActionActivity.this).setTitle(getString(R.string.deal_refund))
					.setMessage(String.format(getString(R.string.deal_refund_msg), 
	        		(new DecimalFormat(".00")).format(refundAmount)))
	        	    .setPositiveButton(getString(R.string.ok), null).show();
				
			}else if("deal_cancel_order_failed".equals(action)){
				Toast.makeText(ProductActionActivity.this, getString(R.string.cancel_order_error), Toast.LENGTH_SHORT).show();
			}else if("product_is_not_valid".equals(action)){
				// The invalid screen opens only while this activity is the current one.
				if(LorsatoApp.currentActivity == ProductActionActivity.this){
					String title = intent.getStringExtra("invalidTitle");
	        	    Intent intentInvalid = new Intent(ProductActionActivity.this, MeetingInValidActivity.class);
	        	    intentInvalid.putExtra("activityFromWhere", 2);
	        	    intentInvalid.putExtra("invalidTitle", title);
	        		startActivityForResult(intentInvalid,11);
	        		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}else if("product_detail_success".equals(action)){
				getData();
			}else if("product_need_paid_quantity_error".equals(action)){
				dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealId, 
				    		LorsatoApp.getInstance(ProductActionActivity.this).getRoot().getMe().accountId);
				if(dealMemberModel != null){
					setData();
				}
			}else if("product_quantity_not_enough".equals(action)){
				// Reloads the deal so the quantity cap and status reflect the server's stock.
				dealModel = DealDao.queryDealByDealId(dealId);
				if(dealModel != null){
					setData();
				}
			}else if("product_sold_out".equals(action) || 
					"product_time_out".equals(action) ||
					"product_deal_status_not_open".equals(action)){
				onBackPressed();
			}else{
				// Any other action, including address_list_query_failed, only shows a load error.
				Toast.makeText(ProductActionActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}	
			stopProgressDialog();
		}
	}
	
	/**
	 * Opens the purchase screen only while the deal is open; an existing order pays just the
	 * increase, so holding 3 and asking for 5 passes a deal quantity of 5 and 2 to pay, while a
	 * new order pays the full quantity.
	 */
	public void submit() {
		if(dealModel.getStatus() == 20){
        	 if(dealMemberModel != null){
        		 if(quantity > dealMemberModel.getQuantity()){
        			 int need2PaidQuantity = quantity - dealMemberModel.getQuantity();
        			 Intent intent = new Intent(this,ProductPurchaseActivity.class);
        			 intent.putExtra("address_id", addressId);
        			 intent.putExtra("product_model", productModel);
        			 intent.putExtra("deal_bonus", dealModel.getBonus());
        			 intent.putExtra("productContent", productContent);
        			 intent.putExtra("deal_price",dealModel.getPriceNew(productMemberModel));
        			 intent.putExtra("deal_quantity", quantity);
        			 intent.putExtra("deal_need_paid_quantity", need2PaidQuantity);
        			 startActivityForResult(intent,PURCHASE);
        			 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);	
        		 }else{
        			 Toast.makeText(this, getString(R.string.deal_quantity_same), Toast.LENGTH_SHORT).show();
        		 }
        	 }else{
        			int need2PaidQuantity = quantity;
        			Intent intent = new Intent(this,ProductPurchaseActivity.class);
	   			    intent.putExtra("address_id", addressId);
	   			    intent.putExtra("product_model", productModel);
	   			    intent.putExtra("deal_bonus", dealModel.getBonus());
	   			    intent.putExtra("productContent", productContent);
    			    intent.putExtra("deal_price",dealModel.getPriceNew(productMemberModel));
    			    intent.putExtra("deal_quantity", quantity);
    			    intent.putExtra("deal_need_paid_quantity", need2PaidQuantity);
	   			    startActivityForResult(intent,PURCHASE);
	   			    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);	
        	  }
		}
	}
	
	/**
	 * Returns the launching intent with the order's ship status, 0 when there is no order.
	 */
	private void setResult() {
		Intent intent = getIntent();
		int shipStatus = 0;
		if(dealMemberModel != null){
			shipStatus = dealMemberModel.getShipStatus();
		}
		intent.putExtra("shipStatus", shipStatus);
		this.setResult(RESULT_OK, intent);
	}
    
	/**
	 * Finishes with a slide-right animation instead of the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Creates the dialog once and reuses it on later calls.
	 */
	private void showProgressDialog() {
		if(mProgressDialog == null){
			mProgressDialog = new ProgressSpinnerDialog(this,getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * An address result shows the chosen address, or clears it if that id is no longer stored, so
	 * purchasing asks again. CLOSE_ACTIVITY_IS_NOT_VALID from the purchase screen or any screen
	 * opened with 11 is passed to the caller and closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == ADDRESS) {
				addressId = data.getLongExtra("address_id", 0);
				AddressModel addressModel = AddressDao.queryAddressById(addressId);
				if(addressModel != null){
					setAddress2View(addressModel);
				}else{
					address = null;
					setBtnStyle();
					mPersonInfoLayout.setVisibility(View.GONE);
					mNameView.setText("");
					mIsDefaultView.setVisibility(View.GONE);
					mPhoneView.setText("");
					mAddressView.setText(getString(R.string.address_select_address));
					mAddressView.setTextSize(16);
				}
			}
		}else if(resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && (requestCode == PURCHASE ||
				 requestCode == 11)){
				setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
				onBackPressed();
		}
	}
	
	
	/**
	 * Scales the cover so its longer side fits a quarter of the screen width, then sets the view
	 * to that square size. On a 1080 wide screen the limit is 270, so a 540 by 360 image scales by
	 * 0.5 to 270 by 180; images already within the limit keep scale 1.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            float viewWidth = Common.getScreenWidth(ProductActionActivity.this)/4;
            float scaleRate = 1f;
            if(width > viewWidth || height > viewWidth){
                  if(width > height)
               	     scaleRate = viewWidth/width;
                  else
             	     scaleRate = viewWidth/height;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);
            Bitmap bitmap = Bitmap.createBitmap(loadedImage,
               0, 0, width, height, matrix, true);
            ((ImageView)view).setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)viewWidth, (int)viewWidth);
            view.setLayoutParams(lp);
		}
	}
}
