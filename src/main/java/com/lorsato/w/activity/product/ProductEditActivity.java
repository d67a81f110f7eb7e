/*
 * Lets the user edit an existing product and then preview it. The product, deal and content-list
 * models arrive as Intent extras. They fill the title, shipping region, refund policy, public
 * toggle, cover image and an ordered list of text and image rows, and they are saved to and
 * rebuilt from the instance-state bundle. Text fields are edited in ProductTextChangeActivity and
 * images are picked in SelectPictureActivity, with results coming back through onActivityResult.
 * Content rows are inflated views in mContentLayout whose tag marks text (1) or image (2);
 * checkProduct validates them and getProductContent turns them back into ProductContentModel items
 * before preview hands everything to ProductPreviewActivity. A BroadcastReceiver registered in
 * onCreate handles category lists, give-up results and invalid-product notices, and onDestroy
 * unregisters it.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.ProductCategoryDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.services.product.ProductService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ReSetGridViewHeightUtil;

import java.util.ArrayList;

/**
 * 编辑商品
 * 
 */
public class ProductEditActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBackView, mCoverView;
	private LinearLayout mCoverLayout, mAddContentLayout, mContentLayout;
	private ScrollView mContentView;
	private RelativeLayout mShipRegionLayout, mRefundPlicyLayout,
			mTitleLayout;
	private TextView mTitleView, mShipRegionView, mRefundPolicyView,mCategoryView;
	private Button mSubmitView, mGiveUpView;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the invalid
	 * notice (11) and the preview (0) use literal codes instead.
	 */
	private final int TITLE = 1, SHIP_REGION = 2, REFUND_POLICY = 3,
			COVER_SELECT = 4, PIC_SELECT = 5;
	private MenuPopup addContent;
	private String refundPolicy, shipRegion, title, titleImgPath, titleImg;
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * imgList holds the URL of every image row in the order added and is capped at 20 by addImage;
	 * titleImgList holds only the current cover URL, for the image viewer.
	 */
	private ArrayList<String> imgList, titleImgList;
	/**
	 * contentPosition is the child index where the next row is inserted while isAddTop is true,
	 * and stays -1 until a row's add button is pressed; titleImgVersion is part of the server
	 * cover URL.
	 */
	private int contentPosition = -1, titleImgVersion;
	private ArrayList<ProductContentModel> productContents;
	private long parentProductId, productId;
	private ToggleButton mIsPublicToggle;

	private ProductModel productModel;
	private DealModel dealModel;
	/**
	 * 1 when the public toggle is on and 0 when it is off; changed only by the toggle listener
	 * from setListener and copied into productModel by checkProduct.
	 */
	private int bPublic = 1;
	/**
	 * Set once the preview completes, the product is given up or it is declared invalid, so
	 * onBackPressed then finishes without asking.
	 */
	private boolean isSuccess = false;
	/**
	 * True when a row's own add button opened the popup, so new rows go in at contentPosition;
	 * false when the bottom add area opened it, so rows are appended.
	 */
	private boolean isAddTop = false;

	/**
	 * Creates the lists before any Intent data arrives, so setDesc, addImage and getProductContent
	 * have lists to work on even when no content list is supplied.
	 */
	public ProductEditActivity() {
		super();
		this.productContents = new ArrayList<ProductContentModel>(0);
		this.imgList = new ArrayList<String>(0);
		this.titleImgList = new ArrayList<String>(0);
	}

	/**
	 * Order matters: the receiver is registered before getData, which may ask the server for
	 * categories whose answer comes back as a broadcast; views are found before getData fills
	 * them, and the popup is built last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_edit_activity);
		// 添加监听
		this.addReceiver();

		this.initView();

		this.getData();

		this.setListener();

		this.initAddContentPopupWindw();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves a new ProductModel built from the current fields, so edits returned through
		// onActivityResult survive recreation; the category id is read from the existing
		// productModel, which must be non-null here.
		ProductModel productModel = new ProductModel(productId, this.productModel.getCategoryId(), 0, parentProductId, title, titleImgPath, titleImgVersion,
				shipRegion, refundPolicy);
		outState.putSerializable("product_model", productModel);
		outState.putSerializable("deal_model", dealModel);
		
		// 商品展示内容
		int descSize = mContentLayout.getChildCount();
		// Rebuilds productContents from the on-screen rows so the saved list matches what the user
		// typed; blank text rows are dropped.
		getProductContent(descSize);
		outState.putSerializable("deal_content_list", productContents);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the Intent data with the saved models; setData then refills the views, and
		// setDesc clears the rows onCreate already built before adding them again.
		productModel = (ProductModel) savedInstanceState
				.getSerializable("product_model");
		dealModel = (DealModel) savedInstanceState.getSerializable("deal_model");
		productContents = (ArrayList<ProductContentModel>) savedInstanceState
				.getSerializable("deal_content_list");
		setData();
	}

	private void setData() {
		// The fields stay hidden when any of the three pieces is missing, for example when the
		// screen is opened without extras.
		if (productModel == null || dealModel == null || productContents == null) {
			mShipRegionView.setVisibility(View.GONE);
			mCategoryView.setVisibility(View.GONE);
			mTitleView.setVisibility(View.GONE);
			mRefundPolicyView.setVisibility(View.GONE);

		}else{
			mShipRegionView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.VISIBLE);
			mRefundPolicyView.setVisibility(View.VISIBLE);
			setData2View();
		}
	}
	
	private void setData2View(){
		// Besides filling the views, this copies each model value into the fields that
		// onSaveInstanceState, checkProduct and onBackPressed read.
		getCategory();
		productId = productModel.getProductId();
		// 标题
		title = productModel.getTitle();
		mTitleView.setText(title);
		
		// 发货地区 
		shipRegion = productModel.getShipRegion();
		mShipRegionView.setText(shipRegion);
		
		// 退换货政策
		refundPolicy = productModel.getRefundPolicy();
		mRefundPolicyView.setText(refundPolicy);
		
		// 1 means public, the same convention bPublic uses.
		if(productModel.getPublic() == 1){
			mIsPublicToggle.setToggleOn();
		}else{
			mIsPublicToggle.setToggleOff();
		}
		
		// 标题图片、点击标题图片查看大图
		titleImgVersion = productModel.getTitleImageVersion();
		titleImgPath = productModel.getTitleImage();
		setCoverImage();

		// 商品展示内容、点击查看大图
		setDesc();
	}

	// 商品展示内容、点击查看大图
	private void setDesc() {
		// Clears existing rows and images first, so restoring state after onCreate has filled the
		// layout does not show the items twice.
		mContentLayout.removeAllViews();
		imgList.clear();
		for (int i = 0; i < productContents.size(); i++) {
			ProductContentModel productContentModel = productContents.get(i);
			if (productContentModel.getType() == 1) {
				addTxt(productContentModel.getContent());
			} else {
				String imgPath = productContentModel.getContent();
				String imageUrl;
				if(TextUtils.isEmpty(imgPath)){
					imageUrl = Common.getImageUrl(4, productContentModel.getProductContentId());
				}else{
					imageUrl = "file://" + imgPath;
				}
				ArrayList<String> imgs = new ArrayList<String>(0);
				imgs.add(imageUrl);
				addImage(imgs);
			}
		}
	}

	/**
	 * A non-empty titleImgPath (a local file, for example after a restore) is shown from disk;
	 * otherwise the server URL from product id and version is used. Afterwards titleImgPath is set
	 * to the image loader's disk-cache file for that URL, the value checkProduct tests.
	 */
	private void setCoverImage() {
		if(TextUtils.isEmpty(titleImgPath)){
			titleImg = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImgVersion);
		}else{
			titleImg = "file://" + titleImgPath;
		}
		ImageLoaderUtil.getInstance().displayImage(
				titleImg, mCoverView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
		titleImgPath = ImageLoaderUtil.getInstance().getDiskCache().get(titleImg).getAbsolutePath();
		titleImgList.clear();
		titleImgList.add(titleImg);
	}
	

	private void getCategory() {
		// When the category is not in the local table, the full list is requested from the server;
		// the deal_category_success broadcast stores it and then calls setCategory.
		ProductCategoryModel categoryModel = ProductCategoryDao.queryCategoryById(productModel.getCategoryId());
		if(categoryModel == null){
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getCategoryList();
		}else{
			setCategory(categoryModel);
		}
	}

	private void setCategory(ProductCategoryModel categoryModel) {
		// Shows the path as level1/level2/name; for example, parents named A and B with leaf C
		// give A/B/C. Both parent ids are looked up in the local table.
		String level1 = ProductCategoryDao.queryCategoryById(categoryModel.getLevel1Id()).getName();
		String level2 = ProductCategoryDao.queryCategoryById(categoryModel.getLevel2Id()).getName();
		String category = level1 + "/" + level2 + "/" + categoryModel.getName();
		mCategoryView.setText(category);
	}

	/**
	 * @Function:获取传递过来的数据
	 */
	private void getData() {
		// The deal model and content list are read only when a product model came in; otherwise
		// they keep their initial values and setData hides the fields.
		productModel = (ProductModel) this.getIntent().getSerializableExtra(
				"product_model");
		if (productModel != null) {
			dealModel = (DealModel) this.getIntent().getSerializableExtra(
					"deal_model");
			productContents = (ArrayList<ProductContentModel>) this.getIntent()
					.getSerializableExtra("deal_content_list");
		}
		setData();
	}

	/**
	 * @Function:添加时的Popupwindow
	 */
	@SuppressLint("InflateParams")
	private void initAddContentPopupWindw() {
		// Builds the add-content popup once; its cancel, add-text and add-image buttons all go to
		// onClick, with this activity as the listener.
		View view = LayoutInflater.from(this).inflate(
				R.layout.post_addpost_popup, null);
		Button cancle = (Button) view.findViewById(R.id.bt_cancel);
		Button addTxt = (Button) view.findViewById(R.id.bt_addTxt);
		Button addImg = (Button) view.findViewById(R.id.bt_addImg);

		cancle.setOnClickListener(this);
		addTxt.setOnClickListener(this);
		addImg.setOnClickListener(this);

		addContent = new MenuPopup(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		addContent.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming that showPupupWindow applies when the popup opens.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * @Function:添加监听
	 */
	@Override
	protected void setListener() {

		// All plain views share onClick, which dispatches by view id; the public toggle has its
		// own listener that keeps bPublic in step.
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mTitleLayout.setOnClickListener(this);
		mShipRegionLayout.setOnClickListener(this);
		mRefundPlicyLayout.setOnClickListener(this);
		mCoverLayout.setOnClickListener(this);
		mCoverView.setOnClickListener(this);
		mAddContentLayout.setOnClickListener(this);
		mGiveUpView.setOnClickListener(this);
		mIsPublicToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean isChecked) {

				if (isChecked) {
					bPublic = 1;
				} else {
					bPublic = 0;
				}
			}
		});

	}

	/**
	 * @Function:初始化UI
	 */
	@Override
	protected void initView() {

		// Must run before getData and setListener, which both use these references.
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		mContentView = (ScrollView) findViewById(R.id.sv_content);

		mSubmitView = (Button) findViewById(R.id.bt_submit);

		mCategoryView = (TextView) findViewById(R.id.tv_category);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mShipRegionView = (TextView) findViewById(R.id.tv_ship_region);
		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);

		mShipRegionLayout = (RelativeLayout) findViewById(R.id.ll_ship_region);
		mRefundPlicyLayout = (RelativeLayout) findViewById(R.id.ll_refund_policy);
		mTitleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		mCoverLayout = (LinearLayout) findViewById(R.id.ll_cover);
		mAddContentLayout = (LinearLayout) findViewById(R.id.ll_add_content);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mGiveUpView = (Button) findViewById(R.id.bt_give_up);
		mIsPublicToggle = (ToggleButton) findViewById(R.id.tb_product_public);
	}

	/**
	 * The popup's buttons (bt_addTxt, bt_addImg, bt_cancel) are handled here as well as the
	 * screen's own views.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.bt_addTxt:
			addTxt(null);
			break;
		case R.id.bt_addImg:
			addImg();
			break;
		case R.id.bt_cancel:
			addContent.dismiss();
			break;
		case R.id.iv_cover:
			// The viewer gets the one-item cover list and opens at index 0.
			Intent intent = new Intent(this, ImagesViewActivity.class);
			intent.putExtra("image_url", titleImgList);
			intent.putExtra("current_img", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			break;
		case R.id.bt_submit:
			// Preview starts only after validation has also copied the edits into productModel and
			// productContents.
			if (this.checkProduct())
				preview();
			break;
		case R.id.ll_title:
			// The editor receives the current text and returns the edit under product_text, which
			// onActivityResult handles for TITLE; ship region and refund policy below follow the
			// same pattern.
			Intent intent1 = new Intent(this, ProductTextChangeActivity.class);
			intent1.putExtra("activity_title", getString(R.string.product_title));
			intent1.putExtra("product_text", mTitleView.getText().toString());
			this.startActivityForResult(intent1, TITLE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_add_content:
			// Rows added from the bottom area are appended rather than inserted above an existing
			// row.
			isAddTop = false;
			showPupupWindow();

			break;
		case R.id.ll_cover:
			Intent intent2 = new Intent(this, SelectPictureActivity.class);
			// Only one picture may be chosen for the cover.
			intent2.putExtra("image_select_size", 1);
			this.startActivityForResult(intent2, COVER_SELECT);
			overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);

			break;
		case R.id.ll_refund_policy:
			Intent intent3 = new Intent(this, ProductTextChangeActivity.class);
			intent3.putExtra("activity_title", getString(R.string.deal_refund_policy));
			intent3.putExtra("product_text", mRefundPolicyView.getText().toString());
			this.startActivityForResult(intent3, REFUND_POLICY);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_ship_region:
			Intent intent4 = new Intent(this, ProductTextChangeActivity.class);
			intent4.putExtra("activity_title", getString(R.string.deal_ship_region));
			intent4.putExtra("product_text", mShipRegionView.getText().toString());
			this.startActivityForResult(intent4, SHIP_REGION);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.bt_give_up:
			this.showGiveUpDialog();
			break;
		default:
			break;
		}
	}


	private void showGiveUpDialog() {

		// On confirm, with a network connection, the give-up request is sent and a spinner shown;
		// the product_giveup_success broadcast then closes the screen, and any broadcast the
		// receiver handles stops the spinner.
		new CommonDialog(this)
				.setTitle(getString(R.string.deal_give_up))
				.setMessage(getString(R.string.product_give_up_msg))
				.setPositiveButton(getString(R.string.confirm),
						new CommonDialog.OnClickCallback() {

							@Override
							public void onClick() {
								if (DeviceUtil.isNetConnected(ProductEditActivity.this)) {
									showProgressDialog();
									LorsatoApp.getInstance(ProductEditActivity.this)
											.getRoot().getC2SCtrl()
											.giveUpProduct(productModel.getProductId());
								} else {
									Toast.makeText(ProductEditActivity.this,
											ProductEditActivity.this
													.getString(R.string.net_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Checks title, shipping region, refund policy, cover and content in that order and stops at
	 * the first failure with a toast. The text values are read from the views and trimmed into the
	 * fields; on success productModel and dealModel are filled for the preview.
	 */
	@SuppressLint("CutPasteId")
	private boolean checkProduct() {
		title = mTitleView.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, this.getString(R.string.product_title_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		shipRegion = mShipRegionView.getText().toString().trim();
		if (TextUtils.isEmpty(shipRegion)) {
			Toast.makeText(this, this.getString(R.string.deal_ship_region_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		refundPolicy = mRefundPolicyView.getText().toString().trim();
		if (TextUtils.isEmpty(refundPolicy)) {
			Toast.makeText(this, this.getString(R.string.deal_refund_policy_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(titleImgPath)) {
			Toast.makeText(this, this.getString(R.string.product_title_image_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// 检测是否有商品详情，如果没有则返回false
		int descSize = mContentLayout.getChildCount();
		if (descSize == 0) {
			Toast.makeText(this, this.getString(R.string.product_desc_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// flag ends true only when every row before the first image row is an empty text row. For
		// example, rows [empty text, image] pass at the image row, while rows [empty text, empty
		// text] leave flag true and fail.
		boolean flag = false;
		for (int i = 0; i < mContentLayout.getChildCount(); i++) {
			View childView = mContentLayout.getChildAt(i);
			// Each content row's tag holds a Byte: 1 for a text row, 2 for an image row. An image
			// row or a filled text row stops the scan and lets the check pass.
			byte type = Byte.valueOf(childView.getTag().toString());
			if (type == 1) {
				EditText etTextView = (EditText) childView
						.findViewById(R.id.tv_txtDescription);
				flag = TextUtils.isEmpty(etTextView.getText().toString());
				if (!flag) {
					break;
				}
			} else {
				flag = false;
				break;
			}
		}
		if (flag) {
			Toast.makeText(this, this.getString(R.string.product_desc_no),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 获取商品展示内容
		getProductContent(descSize);

		// Writes the validated values into productModel; the parent id becomes this product's own
		// id, and the cover is stored as its disk-cache file path.
		productModel.setTitle(title);
		productModel.setShipRegion(shipRegion);
		productModel.setRefundPolicy(refundPolicy);
		productModel.setParentProductId(this.productModel.getProductId());
		productModel.setTitleImage(ImageLoaderUtil.getInstance().getDiskCache().get(titleImg).getAbsolutePath());
		productModel.setTitleImageVersion(titleImgVersion);
		productModel.setPublic(bPublic);
		
		dealModel.setStatus(11);

		return true;
	}

	/**
	 * Reuses productContents, or creates it if null, and refills it from the first descSize rows
	 * in screen order. Text rows with empty text are skipped, so the list can be shorter than
	 * descSize; image rows store the disk-cache file for the URL kept in the ImageView tag, not
	 * the URL itself.
	 */
	private void getProductContent(int descSize) {
		if (productContents != null) {
			productContents.clear();
		} else {
			productContents = new ArrayList<ProductContentModel>(0);
		}
		for (int i = 0; i < descSize; i++) {
			View childView = mContentLayout.getChildAt(i);
			byte type = Byte.parseByte(childView.getTag().toString());
			ProductContentModel contentModel = new ProductContentModel();
			contentModel.setType(type);
			if (type == 1) {
				EditText etTextView = (EditText) childView.findViewById(R.id.tv_txtDescription);
				if (!TextUtils.isEmpty(etTextView.getText().toString())) {
					contentModel.setContent(etTextView.getText().toString());
					productContents.add(contentModel);
				}
			} else {
				ImageView mImgView = (ImageView) childView.findViewById(R.id.iv_image);
				String imgUri = mImgView.getTag().toString();
				contentModel.setContent(ImageLoaderUtil.getInstance().getDiskCache().get(imgUri).getAbsolutePath());
				productContents.add(contentModel);
			}
		}
	}

	/**
	 * 预览商品
	 */
	private void preview() {
		// Request code 0 ties the preview's result to the last branch of onActivityResult, which
		// closes this screen.
		Intent intent = new Intent(this, ProductPreviewActivity.class);
		intent.putExtra("product_model", productModel);
		intent.putExtra("deal_model", dealModel);
		intent.putExtra("deal_content_list", productContents);
		// 2表示修改商品预览
		intent.putExtra("product_edit_or_add", ProductGlobal.PRODUCT_EDIT);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void onBackPressed() {
		// Without a completed action, a confirmation dialog appears whenever any field or content
		// row is non-empty; only a completely empty form closes directly.
		if(isSuccess){
			this.finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}else if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(title)
				|| !TextUtils.isEmpty(shipRegion)
				|| !TextUtils.isEmpty(refundPolicy)
				|| !TextUtils.isEmpty(titleImgPath)
				|| mContentLayout.getChildCount() > 0) {
			new CommonDialog(this)
					.setMessage(getString(R.string.product_edit_give_up))
					.setPositiveButton(getString(R.string.confirm),
							new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {
									ProductEditActivity.this.finish();
									overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_right_out);
								}
							}).setNegativeButton(getString(R.string.cancel), null)
					.show();
		} else {
			this.finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry data from the text editors and pickers are handled first; the
		// invalid-product and preview branches follow.
		if (resultCode == RESULT_OK && null != data) {
			if (requestCode == TITLE) {
				title = data.getStringExtra("product_text");
				// An empty value after trimming hides the view instead of setting its text; the
				// shipping and refund branches below behave the same way.
				if (TextUtils.isEmpty(title.trim())) {
					mTitleView.setVisibility(View.GONE);
				} else {
					mTitleView.setText(title);
					mTitleView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == SHIP_REGION) {
				shipRegion = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(shipRegion.trim())) {
					mShipRegionView.setVisibility(View.GONE);
				} else {
					mShipRegionView.setText(shipRegion);
					mShipRegionView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == REFUND_POLICY) {
				refundPolicy = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(refundPolicy.trim())) {
					mRefundPolicyView.setVisibility(View.GONE);
				} else {
					mRefundPolicyView.setText(refundPolicy);
					mRefundPolicyView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == COVER_SELECT) {
				// 修改商品封面
				titleImgPath = data.getData().getPath();
				titleImg = "file://" + titleImgPath;
				ImageLoaderUtil.getInstance().displayImage(titleImg, mCoverView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
				titleImgList.clear();
				titleImgList.add(titleImg);
			} else if (requestCode == PIC_SELECT) {
				@SuppressWarnings("unchecked")
				ArrayList<Uri> images = (ArrayList<Uri>) data
						.getSerializableExtra("images");
				ArrayList<String> imgUrls = new ArrayList<String>(0);
				for (Uri uri : images) {
					imgUrls.add("file://" + uri.getPath());
				}

				addImage(imgUrls);
			}

		} else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID) {
			// 11 is the code used when the receiver opened MeetingInValidActivity; the result is
			// passed on to this screen's caller before closing.
			if (requestCode == 11) {
				this.setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
				isSuccess = true;
				this.onBackPressed();
			}
		} else if (resultCode == RESULT_OK && requestCode == 0) {
			isSuccess = true;
			onBackPressed();
		}
	}

	@SuppressLint("InflateParams")
	public void addImage(ArrayList<String> images) {
		// Adds rows until imgList holds 20 images, then shows the limit toast and drops the rest.
		// For example, with 18 images and 5 picked, two rows are added, the toast appears and
		// three are dropped; with 20 already, only the toast appears. An empty list does nothing.
		if (!images.isEmpty()) {
			if (imgList.size() < 20) {
				for (int i = 0; i < images.size(); i++) {
					if (imgList.size() >= 20) {
						Toast.makeText(
								this,
								String.format(
										this.getString(R.string.product_max_add_image_limit),
										20),
								Toast.LENGTH_SHORT).show();
						return;
					}
					imgList.add(images.get(i));
					addImgLayout(images.get(i));
				}
			} else {
				Toast.makeText(
						this,
						String.format(
								this.getString(R.string.product_max_add_image_limit),
								20),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void addImgLayout(final String imagePath) {
		// Builds one image row for a URL and tags it 2, so checkProduct and getProductContent
		// treat it as an image.
		final View imgItemView = LayoutInflater.from(this).inflate(
				R.layout.product_add_item_image, null);
		ImageView mDelView = (ImageView) imgItemView
				.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView) imgItemView.findViewById(R.id.iv_add);

		imgItemView.setTag(Byte.valueOf((byte) 2));

		mDelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last remaining row cannot be deleted; imgList loses the first entry equal to
				// this URL.
				if (mContentLayout.getChildCount() > 1) {
					mContentLayout.removeView(imgItemView);
					imgList.remove(imagePath);
				}
			}
		});

		mAddView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next text or image goes in at this row's current index, which places it
				// above this row.
				isAddTop = true;
				showPupupWindow();
				contentPosition = mContentLayout.indexOfChild(imgItemView);
			}
		});

		ImageView mImgView = (ImageView) imgItemView
				.findViewById(R.id.iv_image);
		// The tag keeps the URL so getProductContent can look up its disk-cache file.
		mImgView.setTag(imagePath);
		final ViewGroup.LayoutParams ivParams = mImgView.getLayoutParams();
		// The side is half of the screen width minus 100 px, using integer division; for example,
		// 1080 px gives 490 px, the same size ImgDisplayListener scales to.
		ivParams.height = (Common.getScreenWidth(this) - 100) / 2;
		ivParams.width = (Common.getScreenWidth(this) - 100) / 2;
		mImgView.setLayoutParams(ivParams);
		ImageLoaderUtil.getInstance().displayImage(
				imagePath, mImgView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
                new ImgDisplayListener());
		mImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductEditActivity.this, ImagesViewActivity.class);
				intent.putExtra("image_url", imgList);
				// The viewer opens all images at this image's position in imgList.
				intent.putExtra("current_img", imgList.indexOf(imagePath));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final int margin = DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 0, margin, margin*2);
		imgItemView.setLayoutParams(lp);

		// When one pick returns several images while isAddTop is set, each goes in at the same
		// index, so later images end up above earlier ones.
		if (isAddTop) {
			mContentLayout.addView(imgItemView, contentPosition);
		} else {
			mContentLayout.addView(imgItemView);
		}
		mContentView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	@SuppressLint("InflateParams")
	private void addTxt(String text) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.product_add_item_text, null);
		EditText mDescView = (EditText) view.findViewById(R.id.tv_txtDescription);
		if (text != null) {
			mDescView.setText(text);
		}
		ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView) view.findViewById(R.id.iv_add);

		view.setTag(Byte.valueOf((byte) 1));

		mDelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当商品详情只有一项的时候，不能删除
				if (mContentLayout.getChildCount() > 1) {
					mContentLayout.removeView(view);
				}
			}
		});

		mAddView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAddTop = true;
				showPupupWindow();
				// Records this row's index so the next added row goes in above it.
				contentPosition = mContentLayout.indexOfChild(view);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0,0,0,DisplayUtils.dip2px(this, 10));
		view.setLayoutParams(lp);

		if (isAddTop) {
			mContentLayout.addView(view, contentPosition);
		} else {
			mContentLayout.addView(view);
		}
		mContentView.fullScroll(ScrollView.FOCUS_DOWN);
		dissmisPupupWindow();
	}

	/**
	 * 添加图片
	 */
	private void addImg() {
		// Asks for up to 9 pictures and sends 0 as the count already added; the 20-image cap is
		// applied later by addImage.
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		intent.putExtra("image_select_size", 9);
		// 已经添加的图片张数
		intent.putExtra("post_added_image_size", 0);
		this.startActivityForResult(intent, PIC_SELECT);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		this.dissmisPupupWindow();
	}

	private void dissmisPupupWindow() {
		// Does nothing if the popup has not been built yet.
		if (addContent != null) {
			addContent.dismiss();
		}
	}

	/**
	 * @Function:展示pupupwindow
	 */
	private void showPupupWindow() {
		// Shows the popup at the bottom and dims the window to half alpha; the popup's dismiss
		// listener restores full alpha.
		addContent.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addContent.setAnimationStyle(R.style.add_content_dialog);
		addContent.showAtLocation(mAddContentLayout, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	private void showProgressDialog() {
		// The spinner is created once and reused; when it is dismissed, the pending outgoing
		// request of type 1153 is removed from the service returned by getWsService.
		if (this.mProgressDialog == null) {
			this.mProgressDialog = new ProgressSpinnerDialog(this,
					this.getString(R.string.submitting));
			this.mProgressDialog
					.setOnDialogDismissListener(new ProgressSpinnerDialog.DialogDismissListener() {

						@Override
						public void onDialogDismissListener() {
							LorsatoApp.getInstance(ProductEditActivity.this)
									.getWsService()
									.removeSendedOutC2SPDUByType(1153);
						}
					});
		}
		this.mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
		}
	}

	/**
	 * @Function:广播
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("deal_category_success");
		filter.addAction("deal_category_failed");
		filter.addAction("product_giveup_success");
		filter.addAction("product_giveup_failed");
		filter.addAction("product_is_not_valid");
		mReceiver = new MyReceiver();
		// From API 33 (TIRAMISU) the receiver is registered as not exported; below that, senders
		// must hold the permission in CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION. The
		// failure actions have no branch of their own, so their only effect is to stop the
		// spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Whatever the action, onReceive ends by stopping the progress spinner.
			String action = intent.getAction();
			if ("deal_category_success".equals(action)) {
				@SuppressWarnings("unchecked")
				final ArrayList<ProductCategoryModel> allCategoryList = (ArrayList<ProductCategoryModel>) intent
						.getSerializableExtra("deal_category_list");
				// Stores the category list off the main thread, then looks up this product's
				// category and shows it on the main thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ProductService.insertAndUpdateProductCategory(allCategoryList);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						ProductCategoryModel category = ProductCategoryDao.queryCategoryById(productModel.getCategoryId());
						setCategory(category);
					}
				}.execute();
			} else if ("product_giveup_success".equals(action)) {
				isSuccess = true;
				onBackPressed();
			} else if("product_is_not_valid".equals(action)
					&& LorsatoApp.currentActivity == ProductEditActivity.this){
				String title = intent.getStringExtra("invalidTitle");
				Intent intentInvalid = new Intent(ProductEditActivity.this, MeetingInValidActivity.class);
				intentInvalid.putExtra("activityFromWhere", 2);
				intentInvalid.putExtra("invalidTitle", title);
				startActivityForResult(intentInvalid, 11);
				overridePendingTransition(R.anim.slide_left_in,
	                    R.anim.slide_left_out);
			}
			stopProgressDialog();
		}
	}

	/**
	 * 图片适配器
	 */
	class AddDealImgAdapter extends BaseAdapter {
		/**
		 * Grid adapter over image URLs with a delete mode. gridView is resized after each delete,
		 * and its tag under rl_img_item holds the content row that is removed when the last image
		 * goes.
		 */
		GridView gridView;
		ArrayList<String> uris;
		View itemView;
		ViewHolder viewHolder = null;
		/**
		 * Delete mode shared by all cells: a long press flips it and redraws the grid, and a tap
		 * while it is on turns it off.
		 */
		private boolean flag = false;

		public AddDealImgAdapter(GridView gridView, ArrayList<String> uris) {
			this.gridView = gridView;
			this.uris = uris;
		}

		@Override
		public int getCount() {
			return uris.size();
		}

		@Override
		public Object getItem(int position) {
			return uris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A cell is inflated and sized only when no recycled view is given; a recycled view
			// brings its holder back from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ProductEditActivity.this).inflate(
						R.layout.product_add_img_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_img);
				viewHolder.ivDelete = (ImageView) convertView
						.findViewById(R.id.iv_delete);

				ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
				ivParams.height = (Common.getScreenWidth(ProductEditActivity.this) - 100) / 2;
				ivParams.width = (Common.getScreenWidth(ProductEditActivity.this) - 100) / 2;
				viewHolder.ivImage.setLayoutParams(ivParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			itemView = convertView;
			if (flag) {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivDelete.setVisibility(View.GONE);
			}

			viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the URL at this cell's position from uris and the same URL from
					// imgList, then resizes the grid for the new count.
					imgList.remove(uris.remove(position));
					notifyDataSetChanged();
					ReSetGridViewHeightUtil.reSetGridViewHeight(ProductEditActivity.this,
							gridView, uris.size());
					if (uris.size() == 0) {
						mContentLayout.removeView((View) gridView
								.getTag(R.id.rl_img_item));
					}
				}
			});

			viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap in delete mode leaves that mode instead of opening the viewer.
					if (flag) {
						flag = false;
						notifyDataSetChanged();
					} else {
						// 打开查看大图界面
						Intent intent = new Intent(ProductEditActivity.this, ImagesViewActivity.class);
						intent.putExtra("image_url", imgList);
						intent.putExtra("current_img", imgList.indexOf(uris.get(position)));
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
					}

				}
			});

			viewHolder.ivImage
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							flag = !flag;
							AddDealImgAdapter.this.notifyDataSetInvalidated();
							return true;
						}
					});

			ImageLoaderUtil.getInstance().displayImage(
					uris.get(position), viewHolder.ivImage,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
                    new ImgDisplayListener());
			return convertView;
		}

		class ViewHolder {
			ImageView ivImage;
			ImageView ivDelete;

		}
	}

	/**
	 * Shrinks a loaded bitmap so its longer side fits the square, keeping the aspect ratio; images
	 * that already fit keep scale 1. For example, 1000x500 with a 490 px square gives a rate of
	 * 0.49 and a 490x245 bitmap. The view then gets square LinearLayout params of that side.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			// The integer division happens before the conversion to float, as in (1080 - 100) / 2
			// = 490.
			float objWidth = (Common.getScreenWidth(ProductEditActivity.this) - 100) / 2;
			float scaleRate = 1;

			if(width > objWidth || height > objWidth){
				if(width > height){
					scaleRate = objWidth / width;
				}else{
					scaleRate = objWidth / height;
				}
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);

			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);

			((ImageView) view).setImageBitmap(bitmap);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)objWidth, (int)objWidth);
			view.setLayoutParams(lp);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the spinner if one was created, then unregisters the receiver that addReceiver
		// registered in onCreate.
		this.stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
