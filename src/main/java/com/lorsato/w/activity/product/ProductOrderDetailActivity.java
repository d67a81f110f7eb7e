/*
 * Shows one purchased order: it reads the product, the deal and the current account's deal member
 * rows through the DAOs, fills the views from them, and then asks getC2SCtrl() for a fresh copy,
 * whose product_detail_success broadcast reloads the screen. Confirming receipt runs through a pay
 * password dialog, compareMeInfoOfPayPass, a broadcast carrying the result, then receiveProduct
 * and a deal_member_modify_success broadcast that updates the local status and opens grading.
 * Refund and grading screens are started for a result, and their answers patch dealMemberModel in
 * memory. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorsato.w.activity.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.DealStatusView;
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
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

public class ProductOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "from_view" extra, defaulting to 0; the value 1 makes a tap on the product row
	 * close this screen instead of opening ProductViewActivity.
	 */
	private int fromView;

	/**
	 * Both ids come from the launching intent and are 0 when the extra is absent; every DAO lookup
	 * and request uses them.
	 */
	private long productId;
	private long dealId;
	/**
	 * Filled by getData; any of these may be null while the DAOs have no matching row.
	 */
	private ProductModel productModel;
	private DealModel dealModel;
	private ProductMemberModel productMemberModel;
	private DealMemberModel dealMemberModel;
	
	private ImageView mBackView;
	private TextView mTitleView;
	private ImageView mCoverView;
	private TextView mQuantityView;
	private TextView mTotalPriceView;
	private TextView mNameView;
	private TextView mIsDefaultView;
	private TextView mPhoneView;
	private TextView mAddressView;
	
	private LoadingCartoonDialog mProgressDialog;
	private MyReceiver mReceiver;
	// Set while this screen's own pay password check is unanswered: the purchase screens
	// check theirs through the same broadcast.
	private boolean mComparingPayPass;
	
	private TextView mShipCompanyView;
	private TextView mTrackingNumView;
	private LinearLayout mTrackingNumLayout;
	private LinearLayout mProductLayout;
	private DealStatusView mDealStatusView;
	
	private Button mRefundView;
	private Button mCommentView;
	private Button mReceiveView;
	
	/**
	 * Request codes for the grading and refund screens; the other child screens use 11, whose
	 * result matters only when it is CLOSE_ACTIVITY_IS_NOT_VALID.
	 */
	private final int PRODUCT_GRADE = 1;
	private final int REFUND = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_order_detail_activity);
		
		productId = getIntent().getLongExtra("product_id", 0);
		dealId = getIntent().getLongExtra("deal_id", 0);
		fromView = getIntent().getIntExtra("from_view", 0);

		// initView must run before setListener, which attaches listeners to the views it finds,
		// and addReceiver runs before refresh so the reply broadcast to that request has a
		// receiver.
		initView();
		addReceiver();
		setListener();
		// getData shows whatever rows are already stored; refresh then asks for newer data, and
		// its broadcast calls getData again.
		getData();
		
		refresh();
	}
	
	/**
	 * Also called from the receiver after a refund or a detail reply; when any of the three
	 * required rows is missing, setData is skipped and the views keep what they showed before.
	 */
	private void getData() {
		// get product model
		productModel = ProductDao.queryProductById(productId);

		// get deal model
		dealModel = DealDao.queryDealByDealId(dealId);

		// get product member model
		productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);

		// get deal member model
		if (dealModel != null) {
			// Looked up only when the deal row exists; otherwise dealMemberModel keeps its earlier
			// value, which is null on the first call.
			dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		}
		
		if ((productModel != null) && (dealModel != null) && (dealMemberModel != null)) {
			setData();
		}
	}
	
	private void refresh() {
		// Offline, no request is sent and the screen keeps the stored data.
		if (DeviceUtil.isNetConnected(this) == true) {
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductById(productId, dealId, 0);
		}
	}
	
	/**
	 * The dialog is created once and reused for every later request.
	 */
	private void showProgressDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = new LoadingCartoonDialog(ProductOrderDetailActivity.this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}
	
	/**
	 * Does nothing if no request ever created the dialog, so the receiver and onDestroy can call
	 * it unconditionally.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void setData() {
		setCoverImage();
		
		mDealStatusView.setData(dealModel, dealMemberModel, productModel, productMemberModel, true, true);
		
		mTitleView.setText(productModel.getTitle());
		int quantity = 0;
		if (dealMemberModel != null) {
			quantity = dealMemberModel.getQuantity();
		}
		mQuantityView.setText(Integer.toString(quantity));
		// The amount is passed in hundredths: a price of 12.5 and a quantity of 3 give round(12.5
		// * 100 * 3) = 3750.
		ManeyDisplayUtil.showManey(mTotalPriceView, Math.round(dealModel.getPrice() * 100 * quantity), this);
		
		String shipCompany = "";
		// The literal string "null" is treated like a missing value, so the field shows empty
		// instead of the word.
		if (dealMemberModel.getShipCompany() != null && (!"null".equals(dealMemberModel.getShipCompany()))) {
			shipCompany = dealMemberModel.getShipCompany();
		}
		
		String trackingNum = "";
		if (dealMemberModel.getTrackingNum() != null && (!"null".equals(dealMemberModel.getTrackingNum()))) {
			trackingNum = dealMemberModel.getTrackingNum();
		}
		
		mShipCompanyView.setText(shipCompany);
		mTrackingNumView.setText(trackingNum);
		
		setAddress();
		
		setButtonStatus();
	}

	/**
	 * Each call recomputes all three buttons from shipStatus and grade: 2 shows receive and
	 * refund, 4 shows only receive, 3 or 5 with grade 0 shows comment, and any other value hides
	 * all three. Callers change those fields first and then call this.
	 */
	private void setButtonStatus() {
		// 设置收货状态
		if ((dealMemberModel.getShipStatus() == 2) 
				|| (dealMemberModel.getShipStatus() == 4)) {
			mReceiveView.setVisibility(View.VISIBLE);
		} else {
			mReceiveView.setVisibility(View.GONE);
		}
		
		// 设置退款按钮的状态
		if (dealMemberModel.getShipStatus() == 2) {
			mRefundView.setVisibility(View.VISIBLE);
		} else {
			mRefundView.setVisibility(View.GONE);
		}
		
		// 设置评论按钮的状态
		if (((dealMemberModel.getShipStatus() == 3) || (dealMemberModel.getShipStatus() == 5))
				&& (dealMemberModel.getGrade() == 0)) {
			mCommentView.setVisibility(View.VISIBLE);
		} else {
			mCommentView.setVisibility(View.GONE);
		}
	}

	private void setAddress() {
		// The address shown is built from the shipping fields stored on the deal member itself.
		AddressModel addressModel = new AddressModel(dealMemberModel.getCountry(),
				dealMemberModel.getState(), dealMemberModel.getCity(),
				dealMemberModel.getDistrict(), dealMemberModel.getAddress(),
				dealMemberModel.getZip(), dealMemberModel.getName(),
				dealMemberModel.getPhone());
		addressModel.setAddressId(dealMemberModel.getAddressId());
		setAddress2View(addressModel);
	}

	private void setCoverImage() {
		// 显示封面图片
		int titleImageVersion = 0;
		if (productModel != null) {
			titleImageVersion = productModel.getTitleImageVersion();
		}
		String imgUri = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImageVersion);
		// ImgDisplayListener rescales the loaded bitmap and resizes the cover view once loading
		// completes.
		ImageLoaderUtil.getInstance().displayImage(imgUri, mCoverView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		
		mTitleView = (TextView) findViewById(R.id.tv_deal_title);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		mDealStatusView = (DealStatusView) findViewById(R.id.dsv_status);
		
		mQuantityView = (TextView) findViewById(R.id.tv_quantity);
		mTotalPriceView = (TextView) findViewById(R.id.tv_total_price);

		mNameView = (TextView) findViewById(R.id.tv_name);
		mIsDefaultView = (TextView) findViewById(R.id.tv_is_default);
		mPhoneView = (TextView) findViewById(R.id.tv_phone);
		mAddressView = (TextView) findViewById(R.id.tv_address);
		
		mShipCompanyView = (TextView) findViewById(R.id.tv_ship_company);
		mTrackingNumView = (TextView) findViewById(R.id.tv_tracking_num);
		
		mTrackingNumLayout = (LinearLayout) findViewById(R.id.ll_tracking_num);
		mTrackingNumLayout.setEnabled(false);
		
		mProductLayout = (LinearLayout) findViewById(R.id.ll_product);
		
		mRefundView = (Button) findViewById(R.id.bt_refund);
		mCommentView = (Button) findViewById(R.id.bt_comment);
		mReceiveView = (Button) findViewById(R.id.bt_received);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mRefundView.setOnClickListener(this);
		mReceiveView.setOnClickListener(this);
		mCommentView.setOnClickListener(this);
		mProductLayout.setOnClickListener(this);
		mTrackingNumLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The ship status is put on the result before finishing, so the caller can see a
			// receipt or refund made here.
			setResult();
			onBackPressed();
			break;
		case R.id.ll_product:
			// With fromView 1, going back returns to the caller instead of stacking another
			// product view.
			if (fromView == 1) {
				setResult();
				onBackPressed();
			} else {
				Intent intent = new Intent(this, ProductViewActivity.class);
				intent.putExtra("product_id", productId);
				intent.putExtra("deal_id", dealId);
				// Request 11: onActivityResult reacts only to a CLOSE_ACTIVITY_IS_NOT_VALID result
				// from this screen.
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.ll_tracking_num:
			Intent intent = new Intent(this, ProductOrderTrackingActivity.class);
			intent.putExtra("deal_member_id", dealMemberModel.getDealMemberId());
			startActivityForResult(intent, 11);
			break;
		case R.id.bt_received:
			receiveProduct();
			break;
		case R.id.bt_refund:
			Intent intent2 = new Intent(this, ProductRefundActivity.class);
			intent2.putExtra("product_id", productId);
			intent2.putExtra("deal_member_id", dealMemberModel.getDealMemberId());
			intent2.putExtra("deal_price", dealModel.getPrice());
			startActivityForResult(intent2, REFUND);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.bt_comment:
			Intent intent3 = new Intent(this, ProductGradeActivity.class);
			intent3.putExtra("product_id", productId);
			intent3.putExtra("deal_member_id", dealMemberModel.getDealMemberId());
			startActivityForResult(intent3, PRODUCT_GRADE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}
	}
	
	private void receiveProduct() {
		// The entered text is the pay password; receipt is only requested after the broadcast
		// reports a match.
		final CommonDialog payPassDialog = new CommonDialog(this);
		payPassDialog.setTitle(getString(R.string.LorsaTo_pay_password))
				.setMessage(getString(R.string.deal_ship_status_received_tips))
				.setEditable(true)
				.setEditDrable(R.drawable.regist_passwordpay)
				.isPassword(true)
				.setPositiveButton(getString(R.string.confirm),
						new CommonDialog.OnClickCallback() {
							@Override
							public void onClick() {
								if (DeviceUtil.isNetConnected(ProductOrderDetailActivity.this)) {
									showProgressDialog();
									String payPass = payPassDialog.getContent();
									// An empty entry dismisses the progress dialog and sends
									// nothing.
									if (TextUtils.isEmpty(payPass)) {
										stopProgressDialog();
										Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.regist_pass_empty), Toast.LENGTH_SHORT).show();
									}else{
										// 设置预期pdu内容
										IPDUStatusHandler iComparePaypassPduStatusHandler = new IPDUStatusHandler() {
											
											// Nothing to do here: the answer arrives later as the
											// action_me_compare_pay_password broadcast.
											@Override
											public void onDidSendSuccess() {
												//成功就放着等主动通知了，不然就不按了
											}
											
											@Override
											public void onDidSendFailed() {
												// Clearing the flag on a failed send keeps a later
												// broadcast from another screen from being taken as
												// this check's answer.
												stopProgressDialog();
												mComparingPayPass = false;
											}
										};
										// Set before the request, so the receiver accepts the
										// reply only while this check is pending.
										mComparingPayPass = true;
										LorsatoApp.getInstance(ProductOrderDetailActivity.this).getRoot().getC2SCtrl().compareMeInfoOfPayPass(payPass, iComparePaypassPduStatusHandler);
									}
								} else {
									Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void addReceiver() {
		//注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_me_compare_pay_password");
		filter.addAction("deal_member_modify_success");
		filter.addAction("deal_member_modify_failed");
		filter.addAction("deal_apply_refund_success");
		filter.addAction("product_is_not_valid");
		filter.addAction("product_detail_success");

		mReceiver = new MyReceiver();
		// From Android 13 the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering these
		// actions; older releases restrict senders with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	public void setAddress2View(AddressModel addressModel) {
		mNameView.setText(addressModel.getName());
		String mPhone = addressModel.getPhone();
		// Numbers of 11 or more characters keep the first three and last four: "12345678901"
		// becomes "123****8901"; shorter numbers are shown as they are.
		if (mPhone.length() >= 11) {
			mPhone = (mPhone.substring(0, 3) + "****" + mPhone.substring(mPhone
					.length() - 4, mPhone.length()));
		}
		mPhoneView.setText(mPhone);
		mAddressView.setText(addressModel.toString());
		// Only the value 1 shows the default tag.
		if (addressModel.getbDefault() == 1) {
			mIsDefaultView.setVisibility(View.VISIBLE);
		} else {
			mIsDefaultView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refund result sets status 4 locally and redraws everything; a grading result stores
		// the "product_gade" extra, and a missing extra gives 0, which leaves the comment button
		// visible.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REFUND) {
				dealMemberModel.setShipStatus(4);
				setData();
			} else if (requestCode == PRODUCT_GRADE) {
				int grade = data.getIntExtra("product_gade", 0);
				dealMemberModel.setGrade(grade);
				setButtonStatus();
			}
		} else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID) {
			if (requestCode == PRODUCT_GRADE || requestCode == REFUND || requestCode == 11) {
				setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
				onBackPressed();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed so its window does not outlive the activity, and the receiver
		// from addReceiver is released here.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Reuses the launching intent, adds shipStatus (0 when no deal member was loaded) and reports
	 * RESULT_OK.
	 */
	private void setResult() {
		Intent intent = getIntent();
		int shipStatus = 0;
		if (dealMemberModel != null) {
			shipStatus = dealMemberModel.getShipStatus();
		} 
		intent.putExtra("shipStatus", shipStatus);
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The slide-right animation mirrors the slide-left one used when child screens open.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
		
	/**
	 * Dispatches on the broadcast action; every branch falls through to stopProgressDialog at the
	 * end.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_me_compare_pay_password".equals(action)) {
				int actionType = intent.getIntExtra("me_action_type", 0);
				int status = intent.getIntExtra("me_info_send_result", 0);
				
				// Only action type 4 while this screen's check is pending is handled; with status
				// 1 the receipt request is sent, with 0 a mismatch toast appears, and other
				// statuses do nothing.
				if (actionType == 4 && mComparingPayPass) {
					// 密码比较结果
					mComparingPayPass = false;
					if (status == 1) {
						if (DeviceUtil.isNetConnected(ProductOrderDetailActivity.this)) {
							showProgressDialog();
							LorsatoApp.getInstance(ProductOrderDetailActivity.this).getRoot().getC2SCtrl().receiveProduct(productId, dealModel.getDealId());
						} else {
							Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}
					} else if (status == 0) {
						Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.phone_your_password_not_match), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			else if ("deal_member_modify_success".equals(action)) {
				// Only deal member type 2 is treated as a receipt: the status becomes 3 locally,
				// and with grade 0 the grading screen opens at once.
				if (intent.getByteExtra("deal_member_type", (byte) 0) == 2) {
					Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.receive_product_success), Toast.LENGTH_SHORT).show();
					
					dealMemberModel.setShipStatus(3);
					mDealStatusView.setData(dealModel, dealMemberModel, productModel, productMemberModel, true, true);
					setButtonStatus();
					
					if (dealMemberModel.getGrade() == 0) {
						Intent intent2 = new Intent(ProductOrderDetailActivity.this, ProductGradeActivity.class);
						intent2.putExtra("product_id", productId);
						intent2.putExtra("deal_member_id", dealMemberModel.getDealMemberId());
						startActivityForResult(intent2, PRODUCT_GRADE);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			} else if ("deal_apply_refund_success".equals(action)) {
				// Reloads from the DAOs so the refund's new state is shown.
				getData();
				
			} else if ("deal_member_modify_failed".equals(action)) {
				Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.receive_product_error), Toast.LENGTH_SHORT).show();
			} else if ("product_is_not_valid".equals(action)) {
				// 订单失效
				if (LorsatoApp.currentActivity == ProductOrderDetailActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(ProductOrderDetailActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 2);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 11);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else if ("product_detail_success".equals(action)) {
				getData();
			} else {
				Toast.makeText(ProductOrderDetailActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			
			// Runs after every branch, whichever action arrived.
			stopProgressDialog();
		}
	}
	
	class ImgDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The cover is fitted to a square a quarter of the screen wide: on a 1080 wide screen
			// viewWidth is 270, so a 540x360 image is scaled by 270/540 = 0.5 to 270x180. Images
			// already within 270 on both sides keep scale 1 and are never enlarged.
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			float viewWidth = Common.getScreenWidth(ProductOrderDetailActivity.this) / 4;
			float scaleRate = 1;
			if (width > viewWidth || height > viewWidth) {
				if (width > height) {
					scaleRate = viewWidth / width;
				} else {
					scaleRate = viewWidth / height;
				}
			}
			
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			// Re-draw bitmap using scale rate
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height,
					matrix, true);
			((ImageView) view).setImageBitmap(bitmap);
			
			//设置 view 同样的宽高
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth, (int)viewWidth);
			// The view is made a viewWidth square whatever the bitmap's aspect ratio, replacing
			// its previous layout params.
			view.setLayoutParams(lp);
			
		}

		
	}
}
