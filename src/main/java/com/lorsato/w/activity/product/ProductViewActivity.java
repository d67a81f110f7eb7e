/*
 * Shows one product and its current group-buy deal. Product, deal, member and content records are
 * read from the local DAOs and drawn into the header, footer and rows of a pull-to-refresh list,
 * while a server request fetches fresh data. Replies and other events come in as broadcasts to
 * MyReceiver, which usually calls getData again to re-read the local store and redraw. Taps on the
 * action bar, menu popup or unlock popup either open another screen or send a server request whose
 * outcome also comes back as a broadcast. The fields productId, dealId, the model fields, imgList
 * and currentThumb are shared between the click handlers, the receiver and the drawing methods, so
 * initView must run before getData, and the receiver must be registered before refresh.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.adapter.product.ProductContentAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Handles its own clicks. The single onClick below serves the toolbar, the bottom action bar and
 * the three buttons of the unlock popup, told apart by view id.
 */
public class ProductViewActivity extends BaseActivity implements OnClickListener{

	private ImageView mBackView;						//返回
	private ImageView mMenuView;						//菜单
	private TextView mTitleView;						//主标题

	private TextView mProductIdView;					//商品编号
	private TextView mProductTitleView;					//商品标题
	private ImageView mCoverView;						//封面
	private TextView mProductGrade;						//商品评分
	private TextView mShippingGrade;					//运输评分
	private TextView mCaptainGrade;						//团长评分
	private TextView mNoFeedBack;						//暂无评论

	private TextView mDepositView;						//押金
	private LinearLayout mDepositLayout;				//押金布局
	private LinearLayout mFeedbackLayout;				//评价布局
	private TextView mViewCount;						//浏览人数
	private TextView mShipRegionView;					//配送地区
	private TextView mRefundPolicyView;					//退款策略
	private TextView mNumThumbUpView;					//赞的数量
	private TextView mNumThumbDownView;					//踩的数量
	private TextView mBuyStatusInfoView;				//购买信息
	private ImageView mBuyStatusView;					//购买信息图标

	private ImageView mCommentView;						//评论
	private ImageView mThumbUpView;						//赞
	private ImageView mThumbDownView;					//踩

	private LinearLayout mProductLayout;				//商品布局
	private LinearLayout mActionLayout;					//操作布局
	private LinearLayout mBuyLayout;					//购买
	private LinearLayout mThumbUpLayout;				//赞
	private LinearLayout mThumbDownLayout;				//踩
	private LinearLayout mCommentLayout;				//评论布局

	/**
	 * Header widget that is handed the deal, deal member, product and product member on every
	 * redraw.
	 */
	private DealStatusView mStatusView;						//参团状态
	/**
	 * The list whose header and footer hold the product details and whose rows are the product
	 * contents. It stays invisible until the receiver, or an offline refresh with complete cached
	 * data, shows it.
	 */
	private PullToRefreshListView mContentView; 		//内容视图

	/**
	 * Holds the cover URL and then the URLs of image contents, in the order they were first added.
	 * It feeds both the adapter and the full-screen viewer. Adds go through contains checks, so a
	 * URL appears once, and a new cover version adds a new URL.
	 */
	private ArrayList<String> imgList = new ArrayList<String>(0); //商品内容图片列表
	private ProductContentAdapter productContentAdapter;
	/**
	 * The list the current adapter was built on. setAdapter compares it by identity with
	 * productContents.
	 */
	private ArrayList<ProductContentModel> adapterContents;	//适配器当前使用的内容列表

	//Dialog
	private LoadingCartoonDialog mProgressDialog; 		//滚动的Dialog

	/**
	 * Registered in addReceiver and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;              			//内部广播接收

	/**
	 * Built anew by each setData2View. It stays null until the first full load, so until then
	 * showProductMenuPopup does nothing.
	 */
	private ProductMenuPopup mProductMenuPopup;			//产品菜单
	private MenuPopup mUnlockProductPopup;				//解锁商品

	/**
	 * May be replaced by the product_id extra of an incoming broadcast, which defaults to 0 when
	 * that extra is missing.
	 */
	private long productId;								//商品Id
	private long dealId;								//团购Id
	/**
	 * 0 when no referrer was given, or when the referrer is the signed-in account itself.
	 */
	private long reffereId;								//推介人Id

	private ProductModel productModel;					//商品模型
	private DealModel dealModel;						//团购模型
	private ProductMemberModel productMemberModel;		//商品成员模型
	private ArrayList<ProductContentModel> productContents;	//商品内容模型列表
	private DealMemberModel dealMemberModel;

	/**
	 * Request code for the settings screen. Most other screens are started with the literal code
	 * 11, and onActivityResult treats 1, 2 and 11 alike for the invalid-product result.
	 */
	private final int SETTINGS = 1;						//设置
	private final int COMMENT = 2;						//留言
	/**
	 * The opinion asked for by the last thumb tap: 0 none, 1 up, 2 down. The
	 * product_member_modify_success branch reads it to change the counts locally.
	 */
	private byte currentThumb = 0;						//当前赞踩选项
	
	/**
	 * Set once a server request has been sent. The receiver records a new last-updated time only
	 * after that.
	 */
	private boolean isLoaded = false;					//数据请求完成标示符

	//---------------------------ImageLoader---------------------------
	public ImageLoader imageLoader;						//图片加载器

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A link launch carries a uid query parameter holding a share URL; other launches pass ids
		// as extras, each defaulting to 0.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_view_activity);
		imageLoader = ImageLoaderUtil.getInstance();
		//从URL获取数据
		Uri data = getIntent().getData();
		if (data == null) {
			productId = getIntent().getLongExtra("product_id", 0);
			reffereId = getIntent().getLongExtra("account_id", 0);
		} else {
			String uid = data.getQueryParameter("uid");
			Uri productUri = Uri.parse(uid);
			// The parser's result is read as product id in slot 0 and referrer id in slot 1.
			Long[] productShareUrl = ParseShareUrlUtil.parseProductShareUrl(productUri);
			productId = productShareUrl[0];
			reffereId = productShareUrl[1];
		}
		// Read from the extras for both launch kinds. 0 makes getData look the deal up by product
		// instead.
		dealId = getIntent().getLongExtra("deal_id", 0);
		// A user opening their own referral link is not counted as referred.
		if (reffereId == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
			reffereId = 0;
		}
		// The order matters. initView must come first because getData writes into the views. The
		// receiver is registered before refresh so the server reply is not missed. getData draws
		// the cached data at once while refresh asks the server. The progress dialog shown here is
		// closed by the receiver or by refresh's offline branch.
		initView();
		initUnlockPopupWindw();
		setListener();
		addReceiver();
		getData();
		showProgressDialog();
		refresh();
	}
	
	/**
	 * Loads every model from the local database for the current productId. A positive dealId
	 * selects that exact deal; otherwise the product's deal is used. The deal member is looked up
	 * only when a deal was found.
	 */
	private void getData() {
		productModel = ProductDao.queryProductById(productId);
		if (dealId > 0) {
			dealModel = DealDao.queryDealByDealId(dealId);
		} else {
			dealModel = DealDao.queryDealByProductId(productId);
		}
		productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		productContents = ProductContentDao.queryProductContentByProductId(productId);
		if (dealModel != null) {
			dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(), LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		}
		
		/*
		 * 判断本地数据是否存在
		 */
		if (productModel == null || dealModel == null || productContents == null) {
			mActionLayout.setVisibility(View.GONE);
		} else {
			setData2View();
		}
	}

	private void setAdapter() {
		// The adapter is created over productContents and imgList, and created again whenever
		// productContents is replaced. Other calls only ask it to redraw.
		if (productContentAdapter == null || adapterContents != productContents) {
			adapterContents = productContents;
			productContentAdapter = new ProductContentAdapter(productContents, imgList, this);
			mContentView.setAdapter(productContentAdapter);
		} else {
			productContentAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Sizes the cover from titleImageSize, written as "WxH", so the image fills the screen width.
	 * For example "800x600" on a 1080-pixel screen gives a scale of 1.35 and a height of 810. With
	 * no size stored, a square as wide as the screen is used. ImgDisplayListener sets the final
	 * size again once the bitmap has loaded.
	 */
	private void setCover() {
		final String imgUri = AvatarUtil.getProductTitleImageUrl(productId, productModel.getTitleImageVersion());
		String titleImageSize = productModel.getTitleImageSize();
		LayoutParams lp = null;
		if (titleImageSize != null && !TextUtils.isEmpty(titleImageSize)) {
			int screenWidth = DisplayUtils.getScreenWidth(this);
			String[] titleImageSizeArray = titleImageSize.split("x");
			float imageWidth = Float.parseFloat(titleImageSizeArray[0]);
			float imageHeight = Float.parseFloat(titleImageSizeArray[1]);
			float scaleRate = screenWidth / imageWidth;
			lp = new LayoutParams(screenWidth, (int) (scaleRate * imageHeight));
		} else {
			lp = new LayoutParams(Common.getScreenWidth(this), Common.getScreenWidth(this));
		}
		mCoverView.setLayoutParams(lp);

		imageLoader.displayImage(imgUri, new ImageViewAware(mCoverView, false), 
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
		// setData2View calls this before adding content images, so on a first load the cover sits
		// at index 0 of imgList.
		if (!imgList.contains(imgUri)) {
			imgList.add(imgUri);
		}
		// A tap opens the full-screen viewer at the cover's position in imgList.
		mCoverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewImage(imgUri);
			}
		});
	}
	
    /**
     * When online, asks the server for the product, deal and referrer, and marks that a request
     * was sent. The pull animation and progress dialog are then left running until a broadcast
     * reaches the common tail of MyReceiver.onReceive.
     */
    public void refresh() {
    	if (DeviceUtil.isNetConnected(this)) {
    		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductById(productId, dealId, reffereId);
    		isLoaded = true;
    	} else {
			// Offline, the pull animation and dialog are ended here instead. The list is revealed
			// only if the cached data is complete enough to have been drawn.
			mContentView.onRefreshComplete();
			if (productModel != null && dealModel != null && productContents != null) {
				mContentView.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
    		Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
    	}
    }
    
	/**
	 * The head and foot layouts are inflated without a parent before being attached to the list,
	 * which is why the InflateParams lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		mBackView = (ImageView)findViewById(R.id.iv_back);
		mMenuView = (ImageView)findViewById(R.id.iv_menu);

		mTitleView = (TextView)findViewById(R.id.tv_title);

		View mHeadView = LayoutInflater.from(this).inflate(R.layout.product_view_head, null);
		View mFootView = LayoutInflater.from(this).inflate(R.layout.product_view_foot, null);

		mProductIdView = (TextView)mHeadView.findViewById(R.id.tv_deal_id);
		mProductTitleView = (TextView)mHeadView.findViewById(R.id.tv_deal_title);
		mCoverView = (ImageView)mHeadView.findViewById(R.id.iv_cover);
		mStatusView = (DealStatusView)mHeadView.findViewById(R.id.cds_status);
		mProductGrade = (TextView)mHeadView.findViewById(R.id.tv_grade_product);
		mShippingGrade = (TextView)mHeadView.findViewById(R.id.tv_grade_shipping);
		mCaptainGrade = (TextView)mHeadView.findViewById(R.id.tv_grade_captain);
		mNoFeedBack = (TextView)mHeadView.findViewById(R.id.tv_nofeedback);
		mDepositView = (TextView)mHeadView.findViewById(R.id.tv_deposit_frozen);
		mDepositLayout = (LinearLayout)mHeadView.findViewById(R.id.ll_deposit_frozen);
		mFeedbackLayout = (LinearLayout)mHeadView.findViewById(R.id.ll_feedback);

		mViewCount = (TextView)mHeadView.findViewById(R.id.tv_view_count);
		mShipRegionView = (TextView)mFootView.findViewById(R.id.tv_ship_region);
		mRefundPolicyView = (TextView)mFootView.findViewById(R.id.tv_refund_policy);
		// The thumb, buy and comment views belong to the activity layout, not to the list header.
		mNumThumbUpView = (TextView)findViewById(R.id.tv_thumb_up_num);
		mNumThumbDownView = (TextView)findViewById(R.id.tv_thumb_down_num);
		mBuyStatusInfoView = (TextView)findViewById(R.id.tv_buy_status);
		mBuyStatusView = (ImageView)findViewById(R.id.iv_buy_status);
		mCommentView = (ImageView)findViewById(R.id.iv_comment);
		mThumbUpView = (ImageView)findViewById(R.id.iv_thumb_up);
		mThumbDownView = (ImageView)findViewById(R.id.iv_thumb_down);

		mProductLayout = (LinearLayout)findViewById(R.id.ll_product);
		mActionLayout = (LinearLayout)findViewById(R.id.ll_action);
		mBuyLayout = (LinearLayout)findViewById(R.id.ll_buy);
		mThumbUpLayout = (LinearLayout)findViewById(R.id.ll_thumb_up);
		mThumbDownLayout = (LinearLayout)findViewById(R.id.ll_thumb_down);
		mCommentLayout = (LinearLayout)findViewById(R.id.ll_comment);

		mContentView = (PullToRefreshListView)findViewById(R.id.plv_content);
		mContentView.addHeadView(mHeadView);
		mContentView.addFootView(mFootView);
		// Kept hidden so the user never sees an empty list before the first reply or cached draw.
		mContentView.setVisibility(View.INVISIBLE);
		mContentView.setAdapter(null);
		// Shows the last refresh time that MyReceiver stored under this key.
		mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_product_view"));
	}

	/**
	 * Pulling down reloads from the server. Pulling up has nothing more to load, so it ends the
	 * animation at once.
	 */
	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		mBuyLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mThumbDownLayout.setOnClickListener(this);
		mThumbUpLayout.setOnClickListener(this);
		mContentView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.onRefreshComplete();
			}

		});

	}

	/**
	 * Routes every click by view id. The bt_ ids are the buttons of the unlock popup built in
	 * initUnlockPopupWindw.
	 */
	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_cancel:
			dismissUnlockPupouWindow();
			break;
		case R.id.bt_accept:
			// Accepting or rejecting sends the matching close request only when online. The popup
			// closes in either case, and a toast from the receiver reports success.
			if (DeviceUtil.isNetConnected(this)) {
				showProgressDialog();
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().closeProduct2Success(productId);
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			dismissUnlockPupouWindow();
			break;
		case R.id.bt_reject:
			if (DeviceUtil.isNetConnected(this)) {
				showProgressDialog();
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().closeProduct2Failed(productId);
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			dismissUnlockPupouWindow();
			break;
		case R.id.iv_menu:
			showProductMenuPopup();
			break;
		case R.id.ll_comment:
			Intent actionIntent = new Intent(this, ProductCommentActivity.class);
			actionIntent.putExtra("product_id", productId);
			actionIntent.putExtra("from_view", 1);
			actionIntent.putExtra("product_comment-type", 1);
			startActivityForResult(actionIntent, COMMENT);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_thumb_up:
			// Thumbs are ignored when the user has no member record. Tapping up while the opinion
			// is already 1 clears it to 0; otherwise it asks for 1. Only currentThumb changes now,
			// and the model and counts wait for the success broadcast.
			if (productMemberModel != null) {
				if (DeviceUtil.isNetConnected(this)) {
					if (productMemberModel.getOpinion() == (byte)1) {
						LorsatoApp.getInstance(this).getRoot().getC2SCtrl().modifyProductMemberOpinion(productId, (byte)0);
						currentThumb = 0;
					} else {
						LorsatoApp.getInstance(this).getRoot().getC2SCtrl().modifyProductMemberOpinion(productId, (byte)(1));
						currentThumb = 1;
					}
				} else {
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_thumb_down:
			if (productMemberModel != null) {
				if (DeviceUtil.isNetConnected(this)) {
					// Mirrors thumb up: tapping down while the opinion is 2 clears it, otherwise
					// it asks for 2.
					if (productMemberModel.getOpinion() == (byte)2) {
						LorsatoApp.getInstance(this).getRoot().getC2SCtrl().modifyProductMemberOpinion(productId, (byte)(0));
						currentThumb = 0;
					} else {
						LorsatoApp.getInstance(this).getRoot().getC2SCtrl().modifyProductMemberOpinion(productId, (byte)(2));
						currentThumb = 2;
					}
				} else {
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_buy:
			Intent actionIntent2;
			// A member of a deal in status 41, 42 or 43 goes to their order details. Everyone else
			// goes to the purchase screen, which also gets the referrer. Both paths assume the
			// product, deal and contents have been loaded.
			if (((dealModel.getStatus() == 41) || (dealModel.getStatus() == 43) || (dealModel.getStatus() == 42))
					&& (dealMemberModel != null)){
				actionIntent2 = new Intent(this, ProductOrderDetailActivity.class);
			} else {
				actionIntent2 = new Intent(this, ProductActionActivity.class);
				actionIntent2.putExtra("product_reffere_id", reffereId);
			}
			// The text passed on is the first content item of type 1, or the product title if
			// there is none. The share menu entry uses the same rule.
			String productContent = productModel.getTitle();
			for (int i = 0; i < productContents.size(); i++) {
				ProductContentModel productContentModel = productContents.get(i);
				if (productContentModel.getType() == 1) {//content
					productContent = productContentModel.getContent();
					break;
				}
			}
			actionIntent2.putExtra("deal_id", dealModel.getDealId());
			actionIntent2.putExtra("product_id", productId);
			actionIntent2.putExtra("productContent", productContent);
			actionIntent2.putExtra("from_view", 1);
			startActivityForResult(actionIntent2, 11);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		default:
			break;
		}

	}

	/**
	 * Always returns RESULT_OK, so a caller cannot tell a back press from the other ways this
	 * screen closes itself.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private void showProductMenuPopup() {
		if (mProductMenuPopup != null) {
			mProductMenuPopup.showAsDropDown(mMenuView, 0, 0);
		}
	}
	
	/**
	 * A successful return from the comment screen refreshes the comment icon. If the settings
	 * screen, the comment screen or any screen started with code 11 reports the product as no
	 * longer valid, this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case COMMENT:
				setCommentView();
				break;
			default:
				break;
			}
		} else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && 
				(requestCode == SETTINGS || requestCode == COMMENT || requestCode == 11)){
			onBackPressed();
		}
	}

	/**
	 * Builds the bottom popup once, at creation. Its three buttons are sent to the activity's
	 * onClick. Dismissing it restores full window opacity, undoing the dimming in
	 * showUnlockPupupWindow.
	 */
	@SuppressLint("InflateParams")
	private void initUnlockPopupWindw() {
		View view = LayoutInflater.from(this).inflate(R.layout.product_unlock_popup, null);
		Button cancle = (Button)view.findViewById(R.id.bt_cancel);
		Button accept = (Button)view.findViewById(R.id.bt_accept);
		Button reject = (Button)view.findViewById(R.id.bt_reject);

		cancle.setOnClickListener(this);
		accept.setOnClickListener(this);
		reject.setOnClickListener(this);

		//宽度+高度
		mUnlockProductPopup = new MenuPopup(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mUnlockProductPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				//更改背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	//弹出底部解锁商品对话框
	private void showUnlockPupupWindow() {
		// Anchored to the product layout at the bottom of the screen. The window behind is dimmed
		// to half opacity until the dismiss listener resets it.
		mUnlockProductPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mUnlockProductPopup.setAnimationStyle(R.style.add_content_dialog);
		mUnlockProductPopup.showAtLocation(mProductLayout, Gravity.BOTTOM, 0, 0);

		//更改背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	//消失底部解锁商品对话框
	private void dismissUnlockPupouWindow() {
		if (mUnlockProductPopup != null) {
			mUnlockProductPopup.dismiss();
		}
	}
	
	/**
	 * Confirming shows the progress dialog and sends the delete request. The receiver closes the
	 * screen on product_delete_success and shows a toast on product_delete_failed.
	 */
	public void showDeleteProductDialog() {
		new CommonDialog(this).
		setMessage(getString(R.string.product_delete_info)).
		setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
			
			@Override
			public void onClick() {
				showProgressDialog();
				LorsatoApp.getInstance(ProductViewActivity.this).getRoot().getC2SCtrl().deleteProduct(productId);
			}
		}).
		setNegativeButton(getString(R.string.cancel), null).
		show();
	}
	
	/**
	 * 隐藏弹出框
	 */
	public void dismissProductMenuPopup() {
		// Expects the popup to exist. Its only caller is the popup's own onClick.
		if (mProductMenuPopup.isShowing()) {
			mProductMenuPopup.dismiss();
		}
	}

	/**
	 * The entries shown are fixed when it is built, from the captain id, the deal status passed
	 * in, and the models at that moment. setData2View rebuilds it on every draw so it follows the
	 * latest data. The status field keeps that deal status for the click handler.
	 */
	class ProductMenuPopup extends PopupWindow implements OnClickListener {
		private int status;
		
		@SuppressLint("InflateParams")
		public ProductMenuPopup(long captainId, int status) {

			this.status = status;
			View view = LayoutInflater.from(ProductViewActivity.this).inflate(R.layout.product_menu_popup, null);
			view.setBackgroundResource(R.drawable.deal_pre_menu_bg);

			LinearLayout settings = (LinearLayout)view.findViewById(R.id.ll_settings);
			LinearLayout share = (LinearLayout)view.findViewById(R.id.ll_share);
			LinearLayout particitpatedMmember = (LinearLayout)view.findViewById(R.id.ll_participated_member);
			LinearLayout recommedRanking = (LinearLayout)view.findViewById(R.id.ll_recommend_ranking);
			LinearLayout dealPast = (LinearLayout)view.findViewById(R.id.ll_past_deal);
			LinearLayout edit = (LinearLayout)view.findViewById(R.id.ll_edit);
			LinearLayout inReview = (LinearLayout)view.findViewById(R.id.ll_in_review);
			LinearLayout newDeal = (LinearLayout)view.findViewById(R.id.ll_new_deal);
			LinearLayout cancelDeal = (LinearLayout)view.findViewById(R.id.ll_cancel_deal);
			LinearLayout delete = (LinearLayout)view.findViewById(R.id.ll_delete);
			LinearLayout unLock = (LinearLayout)view.findViewById(R.id.ll_unlock);
			LinearLayout productMember = (LinearLayout)view.findViewById(R.id.ll_product_member);
			// Share is offered only when the deal status is above 12.
			if (dealModel.getStatus() > 12) {	
				share.setVisibility(View.VISIBLE);
			} else {
				share.setVisibility(View.GONE);
			}
			
			// Past deals are hidden for a series-1 deal or a status below 20.
			if (dealModel.getSeries() == 1 || status < 20) {
				dealPast.setVisibility(View.GONE);
			} else {
				dealPast.setVisibility(View.VISIBLE);
			}
			// The entries in this block are set only for the captain. For anyone else they keep
			// the visibility given by the layout.
			if (captainId == (LorsatoApp.getInstance(ProductViewActivity.this).getRoot().getMe().accountId)) {
				//状态不小于41时，才显示Add New Deal
				if (status >= 41) {
					newDeal.setVisibility(View.VISIBLE);
				} else {
					newDeal.setVisibility(View.GONE);
				}
				
				if (status == 20) {
					cancelDeal.setVisibility(View.VISIBLE);
				} else {
					cancelDeal.setVisibility(View.GONE);
				}
				
				// With a childProductId of 0, edit is shown for status 12 or above except 30, and
				// in-review is hidden. For any other value, in-review is shown and edit is hidden.
				if (productModel.getChildProductId() == 0) {
					if (dealModel.getStatus() >= 12 && dealModel.getStatus() != 30) {
						edit.setVisibility(View.VISIBLE);
					}
					inReview.setVisibility(View.GONE);
				} else {
					inReview.setVisibility(View.VISIBLE);
					edit.setVisibility(View.GONE);
				}
				// Delete is offered only for a series-1 deal in status 12.
				if (dealModel.getSeries() == 1 && dealModel.getStatus() == 12) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
				
				// Unlock, which opens the accept and reject popup, is offered only in status 30.
				if (status == 30) {
					unLock.setVisibility(View.VISIBLE);
				} else {
					unLock.setVisibility(View.GONE);
				}
			}
			// Settings are shown to any active product member, captain or not.
			if (productMemberModel != null && productMemberModel.isActive()) {
				settings.setVisibility(View.VISIBLE);
			} else {
				settings.setVisibility(View.GONE);
			}
			// The member lists and the referral ranking need a status of at least 20.
			if (status < 20) {
				particitpatedMmember.setVisibility(View.GONE);
				productMember.setVisibility(View.GONE);
				recommedRanking.setVisibility(View.GONE);
			} else {
				particitpatedMmember.setVisibility(View.VISIBLE);
				productMember.setVisibility(View.VISIBLE);
				recommedRanking.setVisibility(View.VISIBLE);
			}
			settings.setOnClickListener(this);
			share.setOnClickListener(this);
			particitpatedMmember.setOnClickListener(this);
			productMember.setOnClickListener(this);
			recommedRanking.setOnClickListener(this);
			dealPast.setOnClickListener(this);
			edit.setOnClickListener(this);
			inReview.setOnClickListener(this);
			newDeal.setOnClickListener(this);
			cancelDeal.setOnClickListener(this);
			delete.setOnClickListener(this);
			unLock.setOnClickListener(this);

			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setContentView(view);
			// Giving the popup a background together with outside touch lets a tap outside close
			// it.
			setBackgroundDrawable(new ColorDrawable());
			setOutsideTouchable(true);
			setFocusable(true);

		}
		@Override
		public void onClick(View view) {
			// The menu closes before any entry acts, so no screen or dialog opens over it.
			dismissProductMenuPopup();
			switch (view.getId()) {
			case R.id.ll_edit: 
				Intent intent;
				/*
				 * 状态为20、41、42、43时进入编辑页面，否则进入添加页面
				 */
				if (status == 20 || status == 41 || status == 43 || status == 42) {
					intent = new Intent(ProductViewActivity.this, ProductEditActivity.class);
					intent.putExtra("product_model", productModel);
					intent.putExtra("deal_model", dealModel);
					intent.putExtra("deal_content_list", productContents);
				} else {
					intent = new Intent(ProductViewActivity.this, ProductAddActivity.class);
					intent.putExtra("product_model", productModel);
					intent.putExtra("deal_model", dealModel);
					intent.putExtra("deal_content_list", productContents);
				}
				startActivityForResult(intent, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_settings: 
				Intent intent1 = new Intent(ProductViewActivity.this, ProductSettingsActivity.class);
				intent1.putExtra("product_id", productId);
				// productMemberModel is non-null here, because settings is shown only for an
				// active member.
				intent1.putExtra("product_member_id", productMemberModel.getProductMemberId());
				intent1.putExtra("deal_manager_id", productModel.getCaptainId());
				intent1.putExtra("deal_status", dealModel.getStatus());
				startActivityForResult(intent1, SETTINGS);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_share:
				String productContent = productModel.getTitle();
				for (int i = 0; i < productContents.size(); i++) {
					ProductContentModel productContentModel = productContents.get(i);
					if (productContentModel.getType() == 1) {//content
						productContent = productContentModel.getContent();
						break;
					}
				}

				Intent intent2 = new Intent(ProductViewActivity.this, ShareActivity.class);
				String imageUrl = AvatarUtil.getShareProductTitleImageUrl(productModel.getProductId(), productModel.getTitleImageVersion());
				// The bought count defaults to 1 and takes the member's quantity when it is
				// positive. For example, quantity 0 still shares 1, and quantity 3 shares 3.
				int nBought = 1;
				if(dealMemberModel != null){
					if (dealMemberModel.getQuantity() > 0) {
						nBought = dealMemberModel.getQuantity();
					}
				}
				
				ShareModel shareModel = new ShareModel("product", productId, productModel.getTitle(), productContent, imageUrl, 0, dealModel.getBonus(), nBought);
				intent2.putExtra("share_model", shareModel);
				startActivityForResult(intent2, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_recommend_ranking: 
				Intent intent3 = new Intent(ProductViewActivity.this, ProductMyReferralsActivity.class);
				intent3.putExtra("product_id", productId);
				intent3.putExtra("deal_manager_id", productModel.getCaptainId());
				startActivityForResult(intent3, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_product_member:
				Intent intent4 = new Intent(ProductViewActivity.this, ProductMembersActivity.class);
				intent4.putExtra("product_member_from", 1);
				intent4.putExtra("product_id", productModel.getProductId());
				intent4.putExtra("deal_manager_id", productModel.getCaptainId());
				intent4.putExtra("deal_title", productModel.getTitle());
				startActivity(intent4);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_participated_member:
				Intent intent5 = new Intent(ProductViewActivity.this, ProductParticipatedMemberActivity.class);
				intent5.putExtra("isMember", true);
				intent5.putExtra("product_id", productId);
				intent5.putExtra("deal_manager_id", productModel.getCaptainId());
				intent5.putExtra("deal_id", dealModel.getDealId());
				startActivityForResult(intent5, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_past_deal:
				Intent intent6 = new Intent(ProductViewActivity.this, ProductPastActivity.class);
				intent6.putExtra("product_id", productId);
				startActivityForResult(intent6, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_in_review:
				Intent intent7 = new Intent(ProductViewActivity.this, ProductSubmitActivity.class);
				intent7.putExtra("product_id", productModel.getChildProductId());
				startActivityForResult(intent7, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_new_deal:
				Intent intent8 = new Intent(ProductViewActivity.this, ProductNewDealActivity.class);
				intent8.putExtra("category_id", productModel.getCategoryId());
				intent8.putExtra("deal_model", dealModel);
				startActivityForResult(intent8, 11);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.ll_cancel_deal:
				//取消Deal
				new CommonDialog(ProductViewActivity.this).
				setMessage(getString(R.string.product_cancel_deal_info)).
				setPositiveButton(getString(R.string.ok), new OnClickCallback() {
					
					@Override
					public void onClick() {
						// The connection is checked when the user confirms, not when the entry is
						// tapped.
						if (DeviceUtil.isNetConnected(ProductViewActivity.this)) {
							showProgressDialog();
							LorsatoApp.getInstance(ProductViewActivity.this).getRoot().getC2SCtrl().cancelDeal(productId);
						} else {
							Toast.makeText(ProductViewActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}
					}
				}).
				setNegativeButton(getString(R.string.cancel), null).
				show();
				break;
			case R.id.ll_delete:
				// Here the connection is checked before the confirmation dialog opens, and the
				// dialog's confirm does not check it again.
				if (DeviceUtil.isNetConnected(ProductViewActivity.this)) {
					//删除商品
					showDeleteProductDialog();
				} else {
					Toast.makeText(ProductViewActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_unlock:
				showUnlockPupupWindow();
				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * Created the first time it is needed and reused after that, so repeated calls show the same
	 * dialog.
	 */
	private void showProgressDialog() {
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
	//广播接收器
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//接收到信息后刷新页面
			if("product_new_deal_success".equals(action) || 
					"product_review_failed".equals(action) ||
					"product_review_success".equals(action) || 
					"product_modify_success".equals(action) || 
					"product_giveup_success".equals(action) || 
					"product_member_delete_success".equals(action) || 
					"deal_cancel_order_success".equals(action) || 
					"deal_member_modify_success".equals(action) || 
					"deal_purchase_success".equals(action) || 
					"deal_apply_refund_success".equals(action) ||
					"product_leave_comment_success".equals(action) || 
					"product_cancel_deal_success".equals(action) || 
					"product_add_success".equals(action)) {
				// These actions mean the local data may have changed. The screen switches to the
				// product id carried by the broadcast and redraws from the database.
				productId = intent.getLongExtra("product_id", 0); 
				getData();
			} else if ("product_detail_success".equals(action)) {
				// The refresh time is stored and shown only after this screen has sent a request.
				// A reply arriving earlier just redraws.
				if (isLoaded) {
					SharedPreferencesUtil.writeValueByKey(ProductViewActivity.this, "update_time_product_view", DateFormatUtil.getRefreshTime(ProductViewActivity.this));
					mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(ProductViewActivity.this));
				}
				productId = intent.getLongExtra("product_id", 0);
				getData();
			} else if ("product_member_modify_success".equals(action)) {
				//更新点赞人数
				byte dealMemberType = intent.getByteExtra("deal_member_type", (byte) 0);
				if (dealMemberType == 3) {
					if (currentThumb == 1) {
						productModel.setNumThumbUp(productModel.getNumThumbUp() + 1);
						mNumThumbUpView.setText(Integer.toString(productModel.getNumThumbUp()));
						if (productMemberModel.getOpinion() == (byte)2) {
							productModel.setNumThumbDown(Math.max((productModel.getNumThumbDown() - 1), 0));
							mNumThumbDownView.setText(Integer.toString(productModel.getNumThumbDown()));
						}
						productMemberModel.setOpinion((byte)1);
						mThumbDownView.setImageResource(R.drawable.thumb_down);
						mThumbUpView.setImageResource(R.drawable.thumb_upfill);
					} else if (currentThumb == 2){
						productModel.setNumThumbDown(productModel.getNumThumbDown() + 1);
						mNumThumbDownView.setText(Integer.toString(productModel.getNumThumbDown()));
						if (productMemberModel.getOpinion() == (byte)1) {
							productModel.setNumThumbUp(Math.max((productModel.getNumThumbUp() - 1), 0));
							mNumThumbUpView.setText(Integer.toString(productModel.getNumThumbUp()));
						}
						productMemberModel.setOpinion((byte)2);
						mThumbUpView.setImageResource(R.drawable.thumb_up);
						mThumbDownView.setImageResource(R.drawable.thumb_downfill);
					} else {
						if (productMemberModel.getOpinion() == (byte)1) {
							productModel.setNumThumbUp(Math.max((productModel.getNumThumbUp() - 1), 0));
							mNumThumbUpView.setText(Integer.toString(productModel.getNumThumbUp()));
						} else {
							productModel.setNumThumbDown(Math.max((productModel.getNumThumbDown() - 1), 0));
							mNumThumbDownView.setText(Integer.toString(productModel.getNumThumbDown()));
						}
						productMemberModel.setOpinion((byte)0);
						mThumbUpView.setImageResource(R.drawable.thumb_up);
						mThumbDownView.setImageResource(R.drawable.thumb_down);
					}
					//更新数据库
					ProductMemberDao.updateProductMemberByProductIdAndAccountId(productMemberModel);
				}
			} else if ("product_delete_success".equals(action)) {
				onBackPressed();
			} else if ("product_close2success_success".equals(action)) {
				Toast.makeText(ProductViewActivity.this, getString(R.string.product_close2success), Toast.LENGTH_SHORT).show();
			} else if ("product_close2failed_success".equals(action)) {
				Toast.makeText(ProductViewActivity.this, getString(R.string.product_close2failed), Toast.LENGTH_SHORT).show();
			} else if ("product_is_not_valid".equals(action)) {
				// Only the screen in the foreground opens the invalid-product page, so a copy of
				// this screen lower in the back stack stays quiet.
				if (LorsatoApp.currentActivity == ProductViewActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(ProductViewActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 2);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 11);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else if ("product_comment_sync_success".equals(action) ||
					"comment_give_up".equals(action) || 
					"comment_new_deal".equals(action) ||
					"comment_product_modify".equals(action) || 
					"product_member_on_your_block".equals(action) || 
					"comment_closed_success".equals(action) || 
					"comment_closed_failed".equals(action) ||
					"comment_wait2check_size".equals(action)){
				// Comment-related events only change the comment icon, through setCommentView.
				setCommentView();
			} else if ("search_product_out_time".equals(action)){
				if (LorsatoApp.currentActivity == ProductViewActivity.this) {
					// The timeout text replaces the header label only while this screen is in the
					// foreground.
					mContentView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("product_delete_failed".equals(action)
					|| "product_detail_failed".equals(action)
					|| "product_cancel_deal_failed".equals(action)) {
				Toast.makeText(ProductViewActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			} else if ("product_sold_out".equals(action) 
					|| "product_quantity_not_enough".equals(action) 
					|| "product_need_paid_quantity_error".equals(action) 
					|| "product_time_out".equals(action)
					|| "product_deal_status_not_open".equals(action)){
				// Stock and deal-state errors reload the local records so the buy area shows the
				// current state.
				getData();
			}
			// Shared tail run for every action, including the product_delete_success branch that
			// has already called onBackPressed.
			mContentView.onRefreshComplete();
			stopProgressDialog();
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Registers every action MyReceiver handles, plus product_member_modify_failed and
	 * product_join_comment_failed, which only reach its common tail. The receiver is not exported:
	 * on Android 13 and later through RECEIVER_NOT_EXPORTED, and on older versions by requiring
	 * the app's permission from the sender.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("product_detail_success");
		filter.addAction("product_detail_failed");
		filter.addAction("product_delete_failed");
		filter.addAction("search_product_out_time");

		filter.addAction("product_delete_success");
		filter.addAction("product_close2success_success");
		filter.addAction("product_close2failed_success");
		filter.addAction("product_member_modify_success");
		filter.addAction("deal_member_modify_success");
		filter.addAction("product_member_modify_failed");
		filter.addAction("product_new_deal_success");
		filter.addAction("product_member_delete_success");

		filter.addAction("product_modify_success");
		filter.addAction("product_add_success");
		filter.addAction("product_review_success");
		filter.addAction("product_review_failed");
		filter.addAction("product_leave_comment_success");
		filter.addAction("product_join_comment_failed");
		filter.addAction("product_is_not_valid");
		filter.addAction("deal_purchase_success");
		filter.addAction("product_comment_sync_success");
		filter.addAction("product_giveup_success");
		filter.addAction("deal_cancel_order_success");
		filter.addAction("deal_apply_refund_success");
		filter.addAction("comment_wait2check_size");
		filter.addAction("comment_give_up");
		filter.addAction("comment_new_deal");
		filter.addAction("comment_product_modify");
		filter.addAction("product_member_on_your_block");
		filter.addAction("comment_closed_success");
		filter.addAction("comment_closed_failed");

		filter.addAction("product_need_paid_quantity_error");
		filter.addAction("product_sold_out");
		filter.addAction("product_time_out");
		filter.addAction("product_quantity_not_enough");
		filter.addAction("product_deal_status_not_open");
		
		filter.addAction("product_cancel_deal_success");
		filter.addAction("product_cancel_deal_failed");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the receiver goes, so no late broadcast can redraw into a
		// destroyed screen.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/*
	 * 填充数据
	 */
	public void setData2View() {
		mTitleView.setText(productModel.getTitle());
		setCover();
		mStatusView.setData(dealModel, dealMemberModel, productModel, productMemberModel, true, true);
		mProductIdView.setText(String.valueOf(productId));
		mProductTitleView.setText(productModel.getTitle());
		mShipRegionView.setText(productModel.getShipRegion());
		mRefundPolicyView.setText(productModel.getRefundPolicy());
		// For status 11 or 12 the view count is hidden, though its text is still set below.
		if (dealModel.getStatus() == 12 || dealModel.getStatus() == 11) {
			mViewCount.setVisibility(View.GONE);
		}
		mViewCount.setText(String.format(getString(R.string.product_view_count), productModel.getViewCount()));
		
		//设置押金信息
		if (LorsatoApp.getInstance(this).getRoot().getMe().accountId == productModel.getCaptainId()) {
			// The deposit is shown only to the captain. It defaults to price times quantity: 0 for
			// status 41 or 12, price times paid for 30 or 42, and price times paid minus delivered
			// for 43. For example, price 25.5 with 10 paid and 4 delivered gives 153. The yuan figure is
			// shown in fen, rounded.
			mDepositLayout.setVisibility(View.VISIBLE);
			double deposit= dealModel.getPrice() * dealModel.getQuantity();
			if (dealModel.getStatus() == 41 || dealModel.getStatus() == 12) {
				deposit= 0d;
			} else if (dealModel.getStatus() == 30 || dealModel.getStatus() == 42) {
				deposit= dealModel.getPrice() * dealModel.getPaidQuantity();
			} else if (dealModel.getStatus() == 43) {
				deposit= dealModel.getPrice() * (dealModel.getPaidQuantity() - dealModel.getDeliveredCount());
			}
			ManeyDisplayUtil.showManey(mDepositView, Math.round(deposit * 100), this);
		}

		//评价显示
		if (productModel.getGradeProduct() == 0 && productModel.getGradeShipping() == 0 && productModel.getGradeCaptain() == 0) {
			mNoFeedBack.setVisibility(View.VISIBLE);
			mFeedbackLayout.setVisibility(View.GONE);
		} else {
			mNoFeedBack.setVisibility(View.GONE);
			mFeedbackLayout.setVisibility(View.VISIBLE);
			//小数点后取1位
			mProductGrade.setText(Float.toString((float)(Math.round(productModel.getGradeProduct() * 10) / 10.0)));
			mShippingGrade.setText(Float.toString((float)(Math.round(productModel.getGradeShipping() * 10) / 10.0)));
			mCaptainGrade.setText(Float.toString((float)(Math.round(productModel.getGradeCaptain() * 10) / 10.0)));
		}

		//显示Menu选项
		mProductMenuPopup = new ProductMenuPopup(productModel.getCaptainId(), dealModel.getStatus());
		// The action bar appears only for deal statuses above 12.
		if (dealModel.getStatus() > 12) {
			mActionLayout.setVisibility(View.VISIBLE);
		} else {
			mActionLayout.setVisibility(View.GONE);
		}

		// Because && binds tighter than ||, the buy area is hidden for status 41, or for status
		// 30, 42 or 43 when the user holds no deal membership. For example, status 42 with a
		// membership keeps it visible as a paid order.
		if (((dealModel.getStatus() == 30) || (dealModel.getStatus() == 42) || (dealModel.getStatus() == 43))
				&& (dealMemberModel == null) || dealModel.getStatus() == 41) {
			mBuyLayout.setVisibility(View.GONE);
		} else {
			mBuyLayout.setVisibility(View.VISIBLE);
			if (dealMemberModel != null) {
				mBuyStatusInfoView.setText(String.format(getString(R.string.deal_paid), dealMemberModel.getQuantity()));
				mBuyStatusView.setImageResource(R.drawable.deal_paid);
				// A member of a status-30 deal sees their paid quantity on a grey area that does
				// not respond to taps.
				if (dealModel.getStatus() == 30) {
					mBuyLayout.setBackgroundResource(R.drawable.layout_nopress_gray);
					mBuyLayout.setClickable(false);
				} else {
					mBuyLayout.setClickable(true);
					mBuyLayout.setBackgroundResource(R.drawable.deal_paid_layout_selector);
				}
			} else {
				// A non-member can buy only while paid units are fewer than the deal quantity. For
				// example, 10 of 10 paid turns the area grey and untappable.
				if (dealModel.getPaidQuantity() < dealModel.getQuantity()) {
					mBuyLayout.setBackgroundResource(R.drawable.deal_buy_layout_selector);
					mBuyLayout.setClickable(true);
				} else {
					mBuyLayout.setBackgroundResource(R.drawable.layout_nopress_gray);
					mBuyLayout.setClickable(false);
				}
				mBuyStatusInfoView.setText(getString(R.string.deal_buy));
				mBuyStatusView.setImageResource(R.drawable.deal_paid);
			}
		}

		//设置点赞
		mNumThumbUpView.setText(Integer.toString(productModel.getNumThumbUp()));
		mNumThumbDownView.setText(Integer.toString(productModel.getNumThumbDown()));
		// For an active member the filled icon matching their opinion is set, and the comment icon
		// is refreshed. Non-members and inactive members get both outline icons.
		if (productMemberModel != null && productMemberModel.isActive()) {
			if (productMemberModel.getOpinion() == 1) {
				mThumbUpView.setImageResource(R.drawable.thumb_upfill);
			} else if (productMemberModel.getOpinion() == 2) {
				mThumbDownView.setImageResource(R.drawable.thumb_downfill);
			}
			setCommentView();
		} else {
			mThumbUpView.setImageResource(R.drawable.thumb_up);
			mThumbDownView.setImageResource(R.drawable.thumb_down);
		}
		
		//获取Image content列表
		if (productContents != null && productContents.size() > 0) {
			for (ProductContentModel productContent : productContents) {
				if (productContent.getType() == 2) {//TYPE_IMAGE : 2
					String imgUrl = Common.getImageUrl(4, productContent.getProductContentId());
					if (!imgList.contains(imgUrl)) {
						imgList.add(imgUrl);
					}
				}
			}
		} else {
			Log.w("Product View Activity", "productContents is null!");
		}
		setAdapter();
	
	}
	
	/**
	 * Reloads productModel from the database, replacing the field, and counts unread comments. The
	 * icon shows new messages when either the unread count or the product's pending-check count is
	 * above zero. If the product is gone, the icon is left as it was.
	 */
	private void setCommentView() {
		productModel = ProductDao.queryProductById(productId);
		int newMSgCount = ProductCommentAllDao.queryUnReadMsgCount(productId);
		if (productModel != null) {
			if (newMSgCount > 0 || productModel.getNewCommentMsg2CheckSize() > 0) {
				mCommentView.setImageResource(R.drawable.mydeals_discussionmsg);
			} else {
				mCommentView.setImageResource(R.drawable.mydeals_discussion);
			}
		}
	}
	
	/**
	 * 显示大图
	 */
	protected void viewImage(String imageUri) {
		Intent intent = new Intent(this, ImagesViewActivity.class);
		intent.putExtra("image_url", imgList);
		intent.putExtra("current_img", imgList.indexOf(imageUri));
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
	}
	
	/**
	 * Image图片显示监听器
	 *
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			/**按比例拉伸图片**/
			float screenWidth = Common.getScreenWidth(ProductViewActivity.this);
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			float scaleRate = screenWidth/width;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			// 得到新的图片
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			((ImageView)view).setImageBitmap(bitmap);
			// The height uses the same ratio as the bitmap scale, so the view matches the scaled
			// image exactly.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)screenWidth, (int) (height * scaleRate));
			view.setLayoutParams(lp);
		}
	}

}
