/*
 * Builds a product listing with one deal from a form. The form holds a category, title, shipping
 * region, refund policy, cover image, price, bonus, quantity, duration in days, a public flag, and
 * a description made of stacked text and image blocks. onCreate binds the views and prefills the
 * form when the launching intent carries product_model, deal_model and deal_content_list; it then
 * seeds one empty text block. Title, regions, category and pictures are edited in other activities
 * whose results return through onActivityResult, while the numeric fields are clamped by text
 * watchers and stepped by up/down buttons. Preview runs checkProduct, which validates the form and
 * builds productModel, dealModel and productContents for ProductPreviewActivity. A successful
 * submit closes this screen.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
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
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ReSetGridViewHeightUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * One onClick switch serves the header, the form rows, the steppers, the cover and the three
 * add-content popup buttons, which are all registered with this listener.
 */
public class ProductAddActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView mBackView; 
	private TextView mPreviewView;

	private TextView mCategoryView;
	private EditText mPriceView;
	private EditText mQuantityView;
	private TextView mTitleView;
	private TextView mShipRegionView;
	private TextView mRefundPolicyView;
	private EditText mBonusView;
	private EditText mDaysView;
	
	private LinearLayout mAddDealLayout; 
	private ScrollView mContentView;
	private LinearLayout mContentLayout;
	private ImageView mCoverView;
	private LinearLayout mAddContentLayout;
	private RelativeLayout mCategoryLayout;
	private LinearLayout mCoverLayout;	
	private RelativeLayout mTitleLayout;
	private RelativeLayout mShipRegionLayout;
	private RelativeLayout mRefundPolicyLayout;
	private ToggleButton mIsPublicToggle;
	
	private ImageView mDaysUpView;
	private ImageView mDaysDownView;
	private ImageView mPriceUpView;
	private ImageView mPriceDownView;
	private ImageView mBonusUpView;
	private ImageView mBonusDownView;
	private ImageView mQuantityUpView;
	private ImageView mQuantityDownView;
	
	/**
	 * Row for categoryId; its fee ratio caps the bonus in checkProduct, so it must be loaded
	 * before a preview can pass.
	 */
	ProductCategoryModel categoryModel;
	private ProductModel productModel;
	private DealModel dealModel;
	
	/**
	 * Starts at 1, the lowest price the price watcher and checkProduct accept.
	 */
	private double price = 1;
	private double bonus;
	private long productId;
	private long categoryId = 0;
	/**
	 * Passed as the parent id of the ProductModel built by checkProduct; stays 0 unless the form
	 * was prefilled.
	 */
	private long parentProductId = 0;
	private String category;
	private String title;
	private String titleImg;
	/**
	 * Local file path of the cover; checkProduct refuses to continue while it is empty.
	 */
	private String titleImgPath;
	private int quantity;
	private int days;
	private long startTime;
	private long endTime;
	private String shipRegion;
	private String refundPolicy;
	/**
	 * Used in the server cover URL when there is no local cover path.
	 */
	private int titleImgVersion = 0;
	/**
	 * Index in mContentLayout where the next popup-added block goes while isAddTop is true; -1
	 * until a block's add button sets it.
	 */
	private int contentPosition = -1;
   /**
    * 1 for public and 0 otherwise, matching the toggle that initView switches on.
    */
   private int bPublic = 1;
	
	private MenuPopup addContentPopup;
	private MyReceiver mReceiver;
	/**
	 * Set from the preview result; when true, onBackPressed finishes without asking.
	 */
	private boolean isAddProductSuccess = false;
	/**
	 * True when the popup was opened from a block's own add button, false when it was opened from
	 * the bottom add row.
	 */
	private boolean isAddTop = false;
	/**
	 * Description blocks rebuilt by getProductContent, or the list loaded from the intent or the
	 * saved state.
	 */
	private ArrayList<ProductContentModel> productContents = new ArrayList<ProductContentModel>(0);
	/**
	 * Image URLs in the order they were added, used for the full-screen viewer and the 20-image
	 * cap in addImage.
	 */
	private ArrayList<String> imgList = new ArrayList<String>(0);
	/**
	 * Holds the single current cover URI for the viewer.
	 */
	private ArrayList<String> titleImgList = new ArrayList<String>(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add_activity);
		// Registered before getData, so it is already listening if prefilling asks for the
		// category list that the deal_category_success broadcast delivers.
		addReceiver();
		initView();
		getData();
		initAddContentPopupWindw();
		setListener();
		// Seeds an empty text block; on a prefilled form setDesc has already run, so this block is
		// appended after the loaded content.
		addTxt(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The snapshot is built from the fields, which hold the latest edits. It uses the same
		// keys as the launching intent, so onRestoreInstanceState reads it the way getData reads
		// the intent.
		// The version is stored one below the current one, since setData2View adds one on restore.
		ProductModel productModel = new ProductModel(productId, categoryId, 0, parentProductId, title, titleImgPath, titleImgVersion - 1, shipRegion, refundPolicy);
		productModel.setCategory(category);
		outState.putSerializable("product_model", productModel);
		
		DealModel dealModel = new DealModel(0L, 0, 0, price, quantity, startTime, endTime, 0L, 0);
		outState.putSerializable("deal_model", dealModel);
		
		int descSize = mContentLayout.getChildCount();
		getProductContent(descSize);
		outState.putSerializable("deal_content_list", productContents);
		// Typed values are kept as text, since the fields only follow the buttons.
		outState.putString("deal_quantity_text", mQuantityView.getText().toString());
		outState.putString("deal_days_text", mDaysView.getText().toString());
		outState.putString("deal_bonus_text", mBonusView.getText().toString());
		
	}
	
	//横竖屏转换后会再来恢复
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// onSaveInstanceState always writes all three values, so setData takes its fill branch and
		// rebuilds every block from the saved list.
		productModel = (ProductModel) savedInstanceState.getSerializable("product_model");
		dealModel = (DealModel) savedInstanceState.getSerializable("deal_model");
		productContents = (ArrayList<ProductContentModel>)savedInstanceState.getSerializable("deal_content_list");
		setData();
		// These replace the values setData2View derived from the models with the text the user had
		// typed; the watchers still clamp them.
		mQuantityView.setText(savedInstanceState.getString("deal_quantity_text"));
		mDaysView.setText(savedInstanceState.getString("deal_days_text"));
		mBonusView.setText(savedInstanceState.getString("deal_bonus_text"));
	}
	
	private void getData()
	{
		// Without product_model the deal and content extras are not read, so they stay null and
		// setData leaves the form blank.
		productModel = (ProductModel) getIntent().getSerializableExtra("product_model");
		if (productModel != null)
		{
			dealModel = (DealModel) getIntent().getSerializableExtra("deal_model");
			productContents = (ArrayList<ProductContentModel>)getIntent().getSerializableExtra("deal_content_list");
		}
		
		setData();
	}
	
	private void setData()
	{
		// All three models must be present to prefill; otherwise the value labels are hidden, so
		// rows without a value show no empty text.
		if (productModel != null && dealModel != null && productContents != null)
		{
			mShipRegionView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.VISIBLE);
			mRefundPolicyView.setVisibility(View.VISIBLE);
			setData2View();
		}
		else
		{
			mShipRegionView.setVisibility(View.GONE);
			mCategoryView.setVisibility(View.GONE);
			mTitleView.setVisibility(View.GONE);
			mRefundPolicyView.setVisibility(View.GONE);
		}
	}

	private void setData2View()
	{
		productId = productModel.getProductId();
		parentProductId = productModel.getProductId();
		// Loads the category row and either fills the label at once or asks for the category list.
		getCategory();
		title = productModel.getTitle();
		mTitleView.setText(title);
		price = dealModel.getPrice();
		mPriceView.setText(Double.toString(price));
		quantity  = dealModel.getQuantity();
		mQuantityView.setText(Integer.toString(quantity));
		shipRegion = productModel.getShipRegion();
		mShipRegionView.setText(shipRegion);
		refundPolicy = productModel.getRefundPolicy();
		mRefundPolicyView.setText(refundPolicy);
		
		startTime = dealModel.getStartTime();
		endTime = dealModel.getEndTime();
		// The deal's span in milliseconds, endTime minus startTime, is shown as whole days.
		mDaysView.setText(String.valueOf(DateFormatUtil.getDays(endTime - startTime)));
		titleImgVersion = productModel.getTitleImageVersion() + 1;
		titleImgPath = productModel.getTitleImage();
		// Runs after titleImgVersion and titleImgPath are set, since setCoverImage builds its URI
		// from them.
		setCoverImage();
		setDesc();
	}
	
	private void setDesc()
	{
		// Also clears the empty block onCreate adds on restore, so the loaded list fully replaces
		// it.
		mContentLayout.removeAllViews();
        for(int i = 0; i < productContents.size(); i ++)
        {
       	 ProductContentModel productContentModel = productContents.get(i);
       	 // Type 1 is text; any other type is shown as an image.
       	 if (productContentModel.getType() == 1)
       	 {
       		 addTxt(productContentModel.getContent());
			 }
       	 else
       	 {
       		 String imgPath = productContentModel.getContent();
       		 String imageUrl;
       		 if (TextUtils.isEmpty(imgPath))
       		 {
       			imageUrl = Common.getImageUrl(4, productContentModel.getProductContentId());
       		 }
       		 else
       		 {
       			imageUrl = "file://" + imgPath;
       		 }
       		// Each image goes through addImage on its own, so it joins imgList and counts toward
       		// the 20-image cap.
       		ArrayList<String> imgs = new ArrayList<String>(0);
       		imgs.add(imageUrl);
       		addImage(imgs);
				}
		 }

	}
	
	@SuppressLint("InflateParams")
	private void addTxt(String text)
	{
		final View view = LayoutInflater.from(this).inflate(R.layout.product_add_item_text, null);
		EditText mDescView = (EditText)view.findViewById(R.id.tv_txtDescription);
		if (text != null)
		{
			mDescView.setText(text);
		}
		ImageView mDelView = (ImageView)view.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView)view.findViewById(R.id.iv_add);
		// Tag 1 marks a text block; checkProduct and getProductContent parse the tag's string form
		// to tell text from images.
		view.setTag(Byte.valueOf((byte) 1));
		
		mDelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// At least one block always remains; deleting the only block is ignored.
				if (mContentLayout.getChildCount() > 1)
				mContentLayout.removeView(view);
			}
		});
		
		mAddView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The next block added from the popup goes in at this block's index, pushing this
				// block down; contentPosition is read only when a popup button adds a block.
				isAddTop = true;
				showPupupWindow();
				contentPosition = mContentLayout.indexOfChild(view);
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10dp gap below each text block.
		lp.setMargins(0, 0, 0, DisplayUtils.dip2px(this, 10));
		view.setLayoutParams(lp);
		
		// Insert above the block whose add button opened the popup; otherwise append at the end.
		if (isAddTop)
		{
			mContentLayout.addView(view, contentPosition);
		}
		else
		{
			mContentLayout.addView(view);
		}
		mContentView.fullScroll(ScrollView.FOCUS_DOWN);
		
		// Closes the popup when the block came from its text button.
		dissmisPupupWindow();
	}
	
	private void setCoverImage()
	{
		// Without a local file the cover comes from the server URL built from the product id and
		// titleImgVersion.
		if (TextUtils.isEmpty(titleImgPath))
		{
			titleImg = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImgVersion);
		}
		else
		{
			titleImg = "file://" + titleImgPath;
		}
		
		ImageLoaderUtil.getInstance().displayImage(titleImg, mCoverView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded(),
				new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				// Once loaded, titleImgPath becomes the disk-cache file for titleImg, so
				// checkProduct finds it non-empty.
				File file = ImageLoaderUtil.getInstance().getDiskCache().get(imageUri);
				// Only the load of the current cover updates the path, so an older load finishing
				// late cannot replace a newer pick.
				if (imageUri.equals(titleImg) && file != null && file.exists())
				{
					titleImgPath = file.getAbsolutePath();
				}
			}
		});
		// The viewer gets a one-element list with the current cover.
		titleImgList.clear();
		titleImgList.add(titleImg); 
	}

	private void getCategory()
	{
		categoryId = productModel.getCategoryId();
		categoryModel = ProductCategoryDao.queryCategoryById(categoryId);
		// With no category label built yet, the root controller is asked for the category list,
		// and MyReceiver fills the label when deal_category_success arrives.
		if (category == null)
		{
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getCategoryList();
		}
		else
		{
			setCategory(categoryModel);
		}
	}

	private void setCategory(ProductCategoryModel categoryModel)
	{
		// The label is the path of the two parent names and the row's own name, such as
		// Clothing/Men/Shirts.
		String level1 = ProductCategoryDao.queryCategoryById(categoryModel.getLevel1Id()).getName();
		String level2 = ProductCategoryDao.queryCategoryById(categoryModel.getLevel2Id()).getName();
		category = level1 + "/" + level2 + "/" + categoryModel.getName();
		mCategoryView.setText(category);
		mCategoryView.setVisibility(View.VISIBLE);
	}

	@SuppressLint("InflateParams")
	private void initAddContentPopupWindw()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.post_addpost_popup, null);
		Button cancle = (Button)view.findViewById(R.id.bt_cancel);
		Button addTxt = (Button)view.findViewById(R.id.bt_addTxt);
		Button addImg = (Button)view.findViewById(R.id.bt_addImg);
		cancle.setOnClickListener(this);
		addTxt.setOnClickListener(this);
		addImg.setOnClickListener(this);
		// Focusable popup with cancel, add-text and add-image buttons, all dispatched through
		// onClick.
		addContentPopup = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true/* focusable */);

		addContentPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Undoes the half dimming that showPupupWindow applies.
				WindowManager.LayoutParams lp =getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	@Override
	protected void setListener()
	{
		mBackView.setOnClickListener(this);
		mPreviewView.setOnClickListener(this);
		mTitleLayout.setOnClickListener(this);
		mShipRegionLayout.setOnClickListener(this);
		mRefundPolicyLayout.setOnClickListener(this);
		mCategoryLayout.setOnClickListener(this);
		mCoverLayout.setOnClickListener(this);
		mCoverView.setOnClickListener(this);
		mPriceUpView.setOnClickListener(this);
		mPriceDownView.setOnClickListener(this);
		mBonusUpView.setOnClickListener(this);
		mBonusDownView.setOnClickListener(this);
		mQuantityUpView.setOnClickListener(this);
		mQuantityDownView.setOnClickListener(this);
		mDaysUpView.setOnClickListener(this);
		mDaysDownView.setOnClickListener(this);
		mAddContentLayout.setOnClickListener(this);
		// bPublic follows the toggle and is copied into the ProductModel by checkProduct.
		mIsPublicToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged()
		{
			@Override
			public void onToggle(boolean isChecked)
			{
				if (isChecked)
				{
					bPublic = 1;
				}
				else
				{
					bPublic = 0;
				}
			}	
		});
		
		// Clamps the typed price to 1 through 1000000 and to two decimals, then mirrors it into
		// the activity's price field.
		mPriceView.addTextChangedListener(new TextWatcher()
		{
			// The last parsed value; it is kept when the text is empty or a lone ".", so
			// afterTextChanged always has a number to copy.
			double price = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String priceText = mPriceView.getText().toString();
				if (TextUtils.isEmpty(priceText))
				{
					return;
				}
				// A lone "." becomes "1.", which re-enters the watcher and parses as 1.0.
				if (priceText.equals("."))
				{
					mPriceView.setText("1.");
					mPriceView.setSelection(mPriceView.getText().toString().length());
				}
				else
				{
					price = Double.parseDouble(priceText);
				}
				// setText re-enters this watcher with the clamped text; for example, "2000000"
				// becomes "1000000.0".
				if (price > 1E06)
				{
					mPriceView.setText(Double.toString(1E06));
					mPriceView.setSelection(mPriceView.getText().toString().length());
				}
				else if (price < 1.0)
				{
					mPriceView.setText(Double.toString(1.0));
					mPriceView.setSelection(mPriceView.getText().toString().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String priceText = mPriceView.getText().toString();
				int editStart = mPriceView.getSelectionStart();
				int editEnd = mPriceView.getSelectionEnd();
				if (!TextUtils.isEmpty(priceText) && priceText.contains("."))
				{
					// More than two digits after the point removes the character before the
					// cursor; for "12.345", 6 - 1 - 2 = 3 > 2, so the text becomes "12.34".
					if ((priceText.length() - 1 - priceText.indexOf(".")) > 2)
					{
						s.delete(editStart - 1, editEnd);
					}
				}
				// Copies the last parsed value even when the text was empty.
				ProductAddActivity.this.price = price;
			}
		});
		
		// Same clamping as the price, but with a floor of 0; the parsed value stays local, so the
		// bonus field changes only through the buttons and checkProduct.
		mBonusView.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				double bonus = 0;
				String priceText = mBonusView.getText().toString();
				if (TextUtils.isEmpty(priceText))
				{
					return;
				}
				if (priceText.equals("."))
				{
					mBonusView.setText("1.");
					mBonusView.setSelection(mBonusView.getText().toString().length());
				}
				else
				{
					bonus = Double.parseDouble(priceText);
				}
				if (bonus > 1E06)
				{
					mBonusView.setText(Double.toString(1E06));
					mBonusView.setSelection(mBonusView.getText().toString().length());
				}
				else if (bonus < 0)
				{
					// Double.toString(0) gives "0.0".
					mBonusView.setText(Double.toString(0));
					mBonusView.setSelection(mBonusView.getText().toString().length());
				}	
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String priceText = mBonusView.getText().toString();
				int editStart = mBonusView.getSelectionStart();
				int editEnd = mBonusView.getSelectionEnd();
				if (TextUtils.isEmpty(priceText))
				{
					return;
				}
				if (priceText.contains("."))
				{
					// Same two-decimal trim as the price field.
					if ((priceText.length() - 1 - priceText.indexOf(".")) > 2)
					{
						s.delete(editStart - 1, editEnd);
					}
				}	
			}
		});


		// Keeps the quantity between 1 and 100000; for example, "0" becomes "1" and "250000"
		// becomes "100000", and the cursor is moved to the end.
		mQuantityView.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String quantityStr = mQuantityView.getText().toString();
				if (!TextUtils.isEmpty(quantityStr))
				{
					double quantity = Double.parseDouble(quantityStr);
					if (quantity > 100000)
					{
						mQuantityView.setText(Integer.toString(100000));
					}
					else if (quantity <= 0)
					{
						mQuantityView.setText(Integer.toString(1));
					}
				}
				
				mQuantityView.setSelection(mQuantityView.getText().toString().length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});

		// Keeps the days between 1 and 90; for example, "120" becomes "90" and "0" becomes "1".
		mDaysView.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String dayStr = mDaysView.getText().toString();
				if (!TextUtils.isEmpty(dayStr))
				{
					double days = Double.parseDouble(dayStr);
					if (days > 90)
					{
						mDaysView.setText(Integer.toString(90));
					}
					else if (days <= 0)
					{
						mDaysView.setText(Integer.toString(1));
					}
				}
				mDaysView.setSelection(mDaysView.getText().toString().length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void initView()
	{
		mBackView = (ImageView) findViewById(R.id.iv_back); 
		mPreviewView = (TextView)findViewById(R.id.tv_preview); 
		
		mAddDealLayout = (LinearLayout) findViewById(R.id.ll_add_deal);
		mContentView = (ScrollView) findViewById(R.id.sv_content);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mCategoryView = (TextView)findViewById(R.id.tv_category);
		mCategoryLayout = (RelativeLayout) findViewById(R.id.ll_category);
		mTitleView = (TextView)findViewById(R.id.tv_title);
		mTitleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		mShipRegionView = (TextView)findViewById(R.id.tv_ship_region);
		mShipRegionLayout = (RelativeLayout) findViewById(R.id.ll_ship_region);
		mRefundPolicyView = (TextView)findViewById(R.id.tv_refund_policy);
		mRefundPolicyLayout = (RelativeLayout) findViewById(R.id.ll_refund_policy);
		mPriceUpView = (ImageView)findViewById(R.id.iv_up_price);
		mPriceView = (EditText)findViewById(R.id.et_price);
		mPriceDownView = (ImageView)findViewById(R.id.iv_down_price);
		mQuantityUpView = (ImageView)findViewById(R.id.iv_quantity_up);
		mQuantityView = (EditText)findViewById(R.id.et_quantity);
		mQuantityDownView = (ImageView)findViewById(R.id.iv_quantity_down);
		mDaysUpView = (ImageView)findViewById(R.id.iv_up_days);
		mDaysView = (EditText)findViewById(R.id.et_days);
		mDaysDownView = (ImageView)findViewById(R.id.iv_down_days);
		mCoverLayout = (LinearLayout)findViewById(R.id.ll_cover);
		mCoverView = (ImageView)findViewById(R.id.iv_cover);
		
		mBonusView = (EditText)findViewById(R.id.et_bonus);
		mBonusUpView = (ImageView)findViewById(R.id.iv_up_bonus);
		mBonusDownView = (ImageView)findViewById(R.id.iv_down_bonus);
		mAddContentLayout = (LinearLayout)findViewById(R.id.ll_add_content);
		mIsPublicToggle = (ToggleButton)findViewById(R.id.tb_product_public);
		// Matches the default bPublic of 1.
		mIsPublicToggle.setToggleOn();
	}
	
	@Override
	public void onClick(View _view)
	{
		switch (_view.getId())
		{
			case R.id.iv_back:
			{
				onBackPressed();
				break;
			}
					
			case R.id.bt_addTxt:
			{
				addTxt(null);
				break;
			}
				
			case R.id.bt_addImg:
			{
				addImg();
				break;
			}
			case R.id.bt_cancel:
			{
				dissmisPupupWindow();
				break;
			}
			
			// Opens the viewer only once a cover URI exists.
			case R.id.iv_cover:
			{
				Intent intent = new Intent(this, ImagesViewActivity.class);
				if (titleImgList.size() > 0)
				{
					intent.putExtra("image_url", titleImgList);
					intent.putExtra("current_img", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
				}
				
				break;
			}
			
			case R.id.ll_title:
			{
				// The current label text is passed for editing; the result returns under
				// ProductGlobal.TITLE.
				Intent intent = new Intent(this, ProductTextChangeActivity.class);
				intent.putExtra("activity_title", getString(R.string.product_title));
				intent.putExtra("product_text", mTitleView.getText().toString());
				startActivityForResult(intent, ProductGlobal.TITLE);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			}
			
			case R.id.ll_add_content:
			{
				// A block added from the bottom row is appended at the end.
				isAddTop = false;
				showPupupWindow();
				break;
			}
			
			case R.id.ll_cover:
			{
				// A single picture is picked; the result returns under COVER_SELECT.
				Intent intent = new Intent(this, SelectPictureActivity.class);
				intent.putExtra("image_select_size", 1);
				startActivityForResult(intent, ProductGlobal.COVER_SELECT);
				overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);	
				break;
			}
			
			case R.id.iv_quantity_down:
			{
				// An empty field counts as 0. At "1" the text is set to "0", which the quantity
				// watcher then raises back to "1".
				String content = mQuantityView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				quantity = Integer.valueOf(content);
				if (quantity > 1)
				{
					mQuantityView.setText(String.valueOf(--quantity));
				}
				else
				{
					mQuantityView.setText("0");
				}	
				mQuantityView.setSelection(mQuantityView.getText().toString().length());
				break;
			}
			case R.id.iv_quantity_up:
			{
				// An empty field counts as 0, so the first tap gives 1; the watcher caps the
				// result at 100000.
				String content = mQuantityView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				quantity = Integer.valueOf(content);
				mQuantityView.setText(String.valueOf(++quantity));
				mQuantityView.setSelection(mQuantityView.getText().toString().length());
				break;
			}	
	
			case R.id.ll_refund_policy:
			{
				Intent intent = new Intent(this, ProductTextChangeActivity.class);
				intent.putExtra("activity_title", getString(R.string.deal_refund_policy));
				intent.putExtra("product_text", mRefundPolicyView.getText().toString());
				startActivityForResult(intent, ProductGlobal.REFUND_POLICY);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			}
		
			case R.id.tv_preview:
			{
				// Preview opens only after checkProduct has validated the form and built the three
				// models it sends.
				if (checkProduct())
				{
					preview();
				}
				break;
			}
			
	
			case R.id.iv_down_price:
			{
				// Locale.US keeps "." as the separator, so parseDouble and the watcher can read
				// the text back. For example, "3.25" becomes "2.25", while "1.50" becomes "0.50"
				// and is raised to "1.0" by the watcher.
				DecimalFormat dfdown= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				String content = mPriceView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "1.00";
				}
				price = Double.parseDouble(content);
				if (price > 1.0)
				{
					mPriceView.setText(String.valueOf(dfdown.format(--price)));
				}
				else
				{
					mPriceView.setText("1.00");
				}
				mPriceView.setSelection(mPriceView.getText().toString().length());
				break;
			}
			case R.id.iv_up_price:
			{
				// An empty field counts as 1.00; for example, "1.00" becomes "2.00".
				DecimalFormat dfup= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				String content = mPriceView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "1.00";
				}
				price = Double.parseDouble(content);
				mPriceView.setText(String.valueOf(dfup.format(++price)));
				mPriceView.setSelection(mPriceView.getText().toString().length());
				break;
			}
			
			case R.id.iv_down_bonus:
			{
				// Above 1 the bonus drops by one, as "2.50" becomes "1.50"; at 1 or below it
				// becomes "0", as "0.80" does.
				DecimalFormat dfBonusDown= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				String content = mBonusView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				bonus = Double.parseDouble(content);
				if (bonus > 1.0)
				{
					mBonusView.setText(String.valueOf(dfBonusDown.format(--bonus)));
				}
				else
				{
					mBonusView.setText("0");
				}
				mBonusView.setSelection(mBonusView.getText().toString().length());
				break;
			}
			
			case R.id.iv_up_bonus:
			{
				DecimalFormat dfBonusUp= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
				String content = mBonusView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				bonus = Double.parseDouble(content);
				
				if (bonus > price)
				{
					mBonusView.setText(String.valueOf(dfBonusUp.format(price)));
				}
				// Adds one and shows two decimals; for example, "2.5" becomes "3.50".
				bonus = ++bonus;
				mBonusView.setText(String.valueOf(dfBonusUp.format(bonus)));
				mBonusView.setSelection(mBonusView.getText().toString().length());
				
				break;
			}
			
			case R.id.ll_category:
			{
				// The chosen label and id return under ProductGlobal.CATEGORY.
				Intent intent = new Intent(this, ProductCategoryActivity.class);
				startActivityForResult(intent, ProductGlobal.CATEGORY);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			}
				
			case R.id.iv_down_days:
			{
				// At "1" the text is set to "0", which the days watcher raises back to "1".
				String content = mDaysView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				days = Integer.valueOf(content);
				if (days > 1)
				{
					mDaysView.setText(String.valueOf(--days));
				}
				else
				{
					mDaysView.setText("0");
				}
				mDaysView.setSelection(mDaysView.getText().toString().length());
				break;
			}
			
			case R.id.iv_up_days:
			{
				// An empty field counts as 0; the watcher caps the result at 90.
				String content = mDaysView.getText().toString();
				if (TextUtils.isEmpty(content))
				{
					content = "0";
				}
				days = Integer.valueOf(content);
				mDaysView.setText(String.valueOf(++days));
				mDaysView.setSelection(mDaysView.getText().toString().length());
				break;
			}
			
			case R.id.ll_ship_region:
			{
				Intent intent = new Intent(this, ProductTextChangeActivity.class);
				intent.putExtra("activity_title",getString(R.string.deal_ship_region));
				intent.putExtra("product_text",  mShipRegionView.getText().toString());
				startActivityForResult(intent, ProductGlobal.SHIP_REGION);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			}
			default:
				break;
		}
	}

	private void addImg()
	{
		Intent intent=new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		// Up to 9 pictures per pick; the result returns under PRODUCT_PIC_SELECT, and addImage
		// applies the overall cap.
		intent.putExtra("image_select_size", 9);
		intent.putExtra("post_added_image_size", 0);
		startActivityForResult(intent, ProductGlobal.PRODUCT_PIC_SELECT);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);	
		dissmisPupupWindow();
	}

	private void dissmisPupupWindow()
	{
		if (addContentPopup != null)
		{
			addContentPopup.dismiss();
		}
	}

	private void showPupupWindow()
	{
		// Shows the popup at the bottom and dims the window to half alpha; the dismiss listener
		// restores it.
		addContentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addContentPopup.setAnimationStyle(R.style.add_content_dialog);
		addContentPopup.showAtLocation(mAddDealLayout, Gravity.BOTTOM, 0, 0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha =0.5f;
		getWindow().setAttributes(lp);
	}
	
	//点预览后跳到预览页面
	private void preview()
	{
		Intent intent = new Intent(this, ProductPreviewActivity.class);
		
		// Sends the models built by checkProduct in add mode; the outcome returns under
		// SUBMIT_PRODUCT.
		intent.putExtra("product_model", productModel);
		intent.putExtra("deal_model", dealModel);
		intent.putExtra("deal_content_list", productContents);
		intent.putExtra("product_edit_or_add", ProductGlobal.PRODUCT_ADD);
	
		startActivityForResult(intent, ProductGlobal.SUBMIT_PRODUCT);	
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@SuppressLint("CutPasteId")
	private boolean checkProduct()
	{
		// Checks run in form order and stop at the first failure with a toast; each passing value
		// is copied from its view into its field.
		category = mCategoryView.getText().toString().trim();	
		if (TextUtils.isEmpty(category)) 
		{
			Toast.makeText(this, getString(R.string.product_category_no), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		title = mTitleView.getText().toString().trim();
		if (TextUtils.isEmpty(title)) 
		{
			Toast.makeText(this, getString(R.string.product_title_no), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String priceString = mPriceView.getText().toString();
		// For example, "0.99" and "1000000.01" are rejected and "1" passes.
		if (TextUtils.isEmpty(priceString) || Double.valueOf(priceString) <= 0 || Double.valueOf(priceString) < 1.0 || Double.valueOf(priceString) > 1E06)
		{
			Toast.makeText(this, getString(R.string.deal_price_limit),Toast.LENGTH_SHORT).show();
			return false;
		}
		price =  Double.parseDouble(priceString);
		
		String bonusString = mBonusView.getText().toString();
		// The bonus cap is the price less the category fee, rounded to cents; for example, price
		// 100 with fee ratio 0.05 gives 95.0.
		double bonusMax = Math.round(price * (1 - categoryModel.getFeeRatio()) *100)/100.0;
		// The bonus must be 0 or at least 1; for example, 0.5 is rejected while 0 and 1.2 pass.
		if (TextUtils.isEmpty(bonusString) || Double.valueOf(bonusString) < 0 || (Double.valueOf(bonusString) < 1 && !(Double.valueOf(bonusString) == 0)))
		{
			Toast.makeText(this, getString(R.string.deal_bonus_min_limit),Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			if (Double.valueOf(bonusString) > bonusMax)
			{
				Toast.makeText(this,String.format(getString(R.string.deal_bonus_max_limit), Double.toString(bonusMax)), Toast.LENGTH_SHORT).show();
				return false;
			}
			bonus = Double.parseDouble(bonusString);
		}
		
		String quantityString = mQuantityView.getText().toString();
		if (TextUtils.isEmpty(quantityString) || Integer.parseInt(quantityString) < 1)
		{
			Toast.makeText(this, getString(R.string.deal_quantity_no),Toast.LENGTH_SHORT).show();
			return false;
		}
		quantity = Integer.parseInt(quantityString);
		
		String daysString = mDaysView.getText().toString();
		// Only whole days from 1 to 90 pass.
		if (TextUtils.isEmpty(daysString) || Integer.parseInt(daysString) < 1 || Integer.parseInt(daysString) > 90)
		{
			Toast.makeText(this, getString(R.string.deal_days_rule),Toast.LENGTH_SHORT).show();
			return false;
		}
		
		shipRegion = mShipRegionView.getText().toString().trim();
		if (TextUtils.isEmpty(shipRegion)) 
		{
			Toast.makeText(this, getString(R.string.deal_ship_region_no), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		refundPolicy = mRefundPolicyView.getText().toString().trim();
		if (TextUtils.isEmpty(refundPolicy)) 
		{
			Toast.makeText(this, getString(R.string.deal_refund_policy_no), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// The path is set by picking a cover, or by the loaded server cover once it reaches the
		// disk cache.
		if (TextUtils.isEmpty(titleImgPath)) 
		{
			Toast.makeText(this, getString(R.string.product_title_image_no), Toast.LENGTH_SHORT).show();
			return false;
		}

	    int descSize = mContentLayout.getChildCount();
	    if (descSize == 0)
	    {
	    	Toast.makeText(this, getString(R.string.product_desc_no), Toast.LENGTH_SHORT).show();
	    	return false;
			}
	    else
	    {
	    	boolean flag = false;
	    	for(int i = 0; i < mContentLayout.getChildCount(); i ++)
        {
      	 View childView = mContentLayout.getChildAt(i);
      	 byte type = Byte.valueOf(childView.getTag().toString());
      	 if (type == 1)
      	 {
      		 EditText etTextView = (EditText)childView.findViewById(R.id.tv_txtDescription);
      		 flag = TextUtils.isEmpty(etTextView.getText().toString());
      		 // A filled text block is enough, so the scan stops there as well.
      		 if (!flag)
      		 {
      			 break;
      		 }
      	 }
      	 else
      	 {
      		 	// An image block counts as description, so the check passes.
      		 	flag = false;
      		 	break;
				}
      	 
			}
	    	// The flag is true only when every block is an empty text block.
	    	if (flag)
	    	{
	    		Toast.makeText(this, getString(R.string.product_desc_no), Toast.LENGTH_SHORT).show();
	    		return false;
	    	}
	    }	
	    
		days = Integer.valueOf(daysString);
		// The deal runs from now for whole days; for example, 7 days gives endTime = startTime +
		// 604,800,000 ms.
		startTime = System.currentTimeMillis();		
		endTime = startTime + days*24*3600*1000L;
        // New product with id 0, owned by the current account, with the cover path taken from the
        // image loader's disk cache for titleImg.
        productModel = new ProductModel(0L, categoryId, LorsatoApp.getInstance(this).getRoot().getMe().accountId,
        		parentProductId, title, ImageLoaderUtil.getInstance().getDiskCache().get(titleImg).getAbsolutePath(), titleImgVersion, shipRegion, refundPolicy);
        productModel.setMemberCount(1);
        productModel.setPublic(bPublic);
        productModel.setBonus(bonus);
        dealModel = new DealModel(0L, 0, 1, price, quantity, startTime, endTime, startTime, 11);

        // The content is rebuilt only after every check has passed.
        getProductContent(descSize);	
		
		return true;
	}

	//获取图文混排内容
	private void getProductContent(int descSize)
	{
		// The list is reused when present, or created when the intent or saved state supplied
		// none.
		if (productContents != null)
		{
			productContents.clear();
		}
		else
		{
			productContents = new ArrayList<ProductContentModel>(0);
		}
       // Only the first descSize children are read.
       for(int i = 0; i < descSize; i ++)
       {
      	 View childView = mContentLayout.getChildAt(i);
      	 byte type = Byte.parseByte(childView.getTag().toString());
      	 ProductContentModel contentModel = new ProductContentModel();
      	 contentModel.setType(type);
      	 if (type == 1)
      	 {
      		 EditText etTextView = (EditText)childView.findViewById(R.id.tv_txtDescription);
      		 // Empty text blocks are left out of the content.
      		 if (!TextUtils.isEmpty(etTextView.getText().toString()))
      		 {
					contentModel.setContent(etTextView.getText().toString());
					productContents.add(contentModel);
				}
				
      	 }
      	 else
      	 {
      		 ImageView mImgView = (ImageView)childView.findViewById(R.id.iv_image);
      		 // The image view's tag holds the URL set in addImgLayout; the content stores the
      		 // disk-cache file for that URL.
      		 String imgUri = mImgView.getTag().toString();
      		 contentModel.setContent(ImageLoaderUtil.getInstance().getDiskCache().get(imgUri).getAbsolutePath());
      		 productContents.add(contentModel);
      	 }
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results, and results without data, are ignored.
		if (resultCode == RESULT_OK && data != null)
		{
			if (requestCode == ProductGlobal.TITLE)
			{
				title = data.getStringExtra("product_text");
				// A blank result hides the label instead of showing empty text.
				if (TextUtils.isEmpty(title.trim()))
				{
					mTitleView.setVisibility(View.GONE);
				}
				else
				{
					mTitleView.setText(title);
					mTitleView.setVisibility(View.VISIBLE);
				}	
			}
			else if (requestCode == ProductGlobal.SHIP_REGION)
			{
				shipRegion = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(shipRegion.trim()))
				{
					mShipRegionView.setVisibility(View.GONE);
				}
				else
				{
					mShipRegionView.setText(shipRegion);
					mShipRegionView.setVisibility(View.VISIBLE);	
				}	
			}
			else if (requestCode == ProductGlobal.REFUND_POLICY)
			{
				refundPolicy = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(refundPolicy.trim()))
				{
					mRefundPolicyView.setVisibility(View.GONE);
				}
				else
				{
					mRefundPolicyView.setText(refundPolicy);
					mRefundPolicyView.setVisibility(View.VISIBLE);	
				}
			}
			else if (requestCode == ProductGlobal.CATEGORY)
			{
				// The label and id come from the picker; categoryModel is reloaded so checkProduct
				// can read its fee ratio.
				category = data.getStringExtra("product_text");
				categoryId = data.getLongExtra("deal_category_id", 0);
				categoryModel = ProductCategoryDao.queryCategoryById(categoryId);
				mCategoryView.setText(category);
				mCategoryView.setVisibility(View.VISIBLE);
			}
			else if (requestCode == ProductGlobal.COVER_SELECT)
			{
				// With a non-empty local path, titleImgVersion is no longer used for this cover.
				titleImgPath = data.getData().getPath();
				titleImg = "file://" + titleImgPath;
				ImageLoaderUtil.getInstance().displayImage(titleImg, mCoverView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
				
				titleImgList.clear();
				titleImgList.add(titleImg);
			}
			else if (requestCode == ProductGlobal.PRODUCT_PIC_SELECT)
			{
				@SuppressWarnings("unchecked")
				ArrayList<Uri> images = (ArrayList<Uri>) data.getSerializableExtra("images");
				ArrayList<String> imgUrls = new ArrayList<String>(0);
				for (Iterator<Uri> iterator = images.iterator(); iterator.hasNext();)
				{
					Uri imgNext = iterator.next();
					imgUrls.add("file://" + imgNext.getPath());	
				}
				addImage(imgUrls);
				mContentView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			else if (requestCode == ProductGlobal.SUBMIT_PRODUCT)
			{
				isAddProductSuccess = data.getBooleanExtra("add_product_success", false);
				// With the success flag set, onBackPressed finishes directly; otherwise it may ask
				// before leaving.
				onBackPressed();
				
			}
		}
	}

	@SuppressLint("InflateParams")
	public void addImage(ArrayList<String> images)
	{
		// The cap is checked before each add; with 18 images and 5 picked, two are added, then the
		// third pass sees 20, shows the toast and stops.
		if (!images.isEmpty())
		{
			if (imgList.size() < 20)
			{
				for (int i = 0; i < images.size(); i++)
				{
					if (imgList.size() >= 20)
					{
						Toast.makeText(ProductAddActivity.this, String.format(getString(R.string.product_max_add_image_limit), 20), Toast.LENGTH_SHORT).show();
						return;
					}
					imgList.add(images.get(i));
					addImgLayout(images.get(i));	
				}
			}
			else
			{
				Toast.makeText(ProductAddActivity.this, String.format(getString(R.string.product_max_add_image_limit), 20), Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@SuppressLint("InflateParams")
	private void addImgLayout(final String imgPath)
	{
	    final View imgItemView = LayoutInflater.from(this).inflate(R.layout.product_add_item_image, null); 
		ImageView mDelView = (ImageView)imgItemView.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView)imgItemView.findViewById(R.id.iv_add);
		// Tag 2 marks an image block for checkProduct and getProductContent.
		imgItemView.setTag(Byte.valueOf((byte) 2));
	   	mDelView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// At least one block remains; removing an image also drops its first
						// matching URL from imgList, so the viewer and the cap stay in step.
						if (mContentLayout.getChildCount() > 1)
						{
							mContentLayout.removeView(imgItemView);
							imgList.remove(imgPath);
						}
					}
				});
	    mAddView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						isAddTop = true;
						showPupupWindow();
						contentPosition = mContentLayout.indexOfChild(imgItemView);
					}
				});
		ImageView mImgView = (ImageView) imgItemView.findViewById(R.id.iv_image);
		// The URL is kept on the view for getProductContent.
		mImgView.setTag(imgPath);			
		ViewGroup.LayoutParams ivParams = mImgView.getLayoutParams();
		// Square of (screen width - 100) / 2 pixels; for example, a 1080-pixel screen gives 490.
		ivParams.height = (Common.getScreenWidth(this) - 100)/2;
		ivParams.width = (Common.getScreenWidth(this) - 100)/2;
		mImgView.setLayoutParams(ivParams);
		// ImgDisplayListener rescales the bitmap once it loads.
		ImageLoaderUtil.getInstance().displayImage(imgPath, mImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
				new ImgDisplayListener());
		
		mImgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ProductAddActivity.this, ImagesViewActivity.class);
				intent.putExtra("image_url", imgList);
				// The viewer opens at this image's index in imgList.
				intent.putExtra("current_img", imgList.indexOf(imgPath));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtils.dip2px(this, 5);
		// 5dp on the sides and 10dp below.
		lp.setMargins(margin, 0, margin, margin * 2);
		imgItemView.setLayoutParams(lp);
		if (isAddTop)
		{
			mContentLayout.addView(imgItemView, contentPosition);
		}
		else
		{
			mContentLayout.addView(imgItemView);
		}			
	    mContentView.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	/**
	 * Shrinks a loaded bitmap so that its longer side fits the square tile, then sizes the view to
	 * that square.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener
	{
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			 int width =loadedImage.getWidth();
	         int height = loadedImage.getHeight();
	         //缩放图片的尺寸
	         float scaleWidth = (float)1;
	         float scaleHeight = (float)1;
	         float viewWidth = (Common.getScreenWidth(ProductAddActivity.this) - 100)/2;
	         // Only images larger than the tile are scaled, both axes by the tile over the longer
	         // side; for example, 1960x980 with a 490 tile scales by 0.25 to 490x245.
	         if (width > viewWidth || height > viewWidth)
	         {
	        	 if (width > height)
	        	 {
	        		 scaleWidth = viewWidth/width;
	        		 scaleHeight = viewWidth/width;
				}
				else
				{
					scaleWidth = viewWidth/height;
		        	scaleHeight = viewWidth/height; 
				}
	        	
			}
	         Matrix  matrix  =  new  Matrix();  
	         matrix.postScale(scaleWidth, scaleHeight);  
	        //得到新的图片     
	         Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);       
	         ImageView iv = (ImageView) view;
	         iv.setImageBitmap(bitmap);
	         // Resets the view to a square tile of viewWidth.
	         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)viewWidth, (int)viewWidth);
	         view.setLayoutParams(lp);
			
		}
	}

	/**
	 * Grid adapter over image URLs, with a delete mode that a long press toggles on every item.
	 */
	class AddDealImgAdapter extends BaseAdapter
	{
		View itemView;
		ViewHolder viewHolder = null;
		/**
		 * True while delete mode is on, which shows each item's delete icon.
		 */
		private boolean flag = false;
		ArrayList<String> uris;
		GridView gridView;

		public AddDealImgAdapter(GridView gridView, ArrayList<String> uris)
		{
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductAddActivity.this).inflate(R.layout.product_add_img_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_img);
				viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
				
				ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
				ivParams.height = (Common.getScreenWidth(ProductAddActivity.this) - 100)/2;
				ivParams.width = (Common.getScreenWidth(ProductAddActivity.this) - 100)/2;
				viewHolder.ivImage.setLayoutParams(ivParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (flag) {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivDelete.setVisibility(View.GONE);
			}

			viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the item from the grid list and the same URL from imgList, then
					// resizes the grid for the new count.
					imgList.remove(uris.remove(position));
					notifyDataSetChanged();
					ReSetGridViewHeightUtil.reSetGridViewHeight(ProductAddActivity.this, AddDealImgAdapter.this.gridView, uris.size());
					if (uris.size() == 0) {
						// Once the grid is empty, the container view stored in its
						// R.id.rl_img_item tag is removed from the description.
						mContentLayout.removeView((View) gridView.getTag(R.id.rl_img_item));
					}
				}
			});
			viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap in delete mode only leaves the mode; otherwise it opens the viewer at
					// the image's index in imgList.
					if (flag) {
						flag = false;
						notifyDataSetChanged();
					} else {
						Intent intent = new Intent(ProductAddActivity.this, ImagesViewActivity.class);
						intent.putExtra("image_url", imgList);
						intent.putExtra("current_img", imgList.indexOf(uris.get(position)));
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
					}
				}
			});
			
			viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// notifyDataSetInvalidated redraws every item, so all delete icons appear or
					// hide together.
					flag = !flag;
					notifyDataSetInvalidated();
					return true;
				}
			});

			ImageLoaderUtil.getInstance().displayImage(uris.get(position), viewHolder.ivImage, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
					new ImgDisplayListener());

			return convertView;
		}

		class ViewHolder {
			ImageView ivDelete;
			ImageView ivImage;
		}
	}
	
	private void addReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("deal_category_success");
		mReceiver = new MyReceiver();
		// API 33 and later take the not-exported flag; older versions register with the app's
		// permission string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	class MyReceiver extends BroadcastReceiver
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("deal_category_success".equals(action))
			{
				final ArrayList<ProductCategoryModel>  allCategoryList = (ArrayList<ProductCategoryModel>) intent.getSerializableExtra("deal_category_list");
				// Categories are stored only once dealModel is set, either by prefilling or by
				// checkProduct.
				if (dealModel != null)
				{
					new AsyncTask<Void, Void, Void>()
					{
			
						@Override
						protected Void doInBackground(Void... params)
						{
							// The category list is written to local storage off the main thread.
							ProductService.insertAndUpdateProductCategory(allCategoryList);
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result)
						{
							// Runs on the main thread after the write and labels productModel's
							// category if its row now exists.
							categoryModel = ProductCategoryDao.queryCategoryById(productModel.getCategoryId());
							if (categoryModel != null)
							{
								setCategory(categoryModel);
							}
						}
					}.execute();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in addReceiver.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		if (isAddProductSuccess)
		{
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		else if (TextUtils.isEmpty(category) && TextUtils.isEmpty(title) && price <= 1 && quantity <= 1 && days <= 1
				&& TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(mPriceView.getText().toString())
				&& !TextUtils.isEmpty(mQuantityView.getText().toString())
				&& !TextUtils.isEmpty(mDaysView.getText().toString())
				&& TextUtils.isEmpty(shipRegion)
				&& TextUtils.isEmpty(refundPolicy)
				&& TextUtils.isEmpty(titleImgPath)
				&& mContentLayout.getChildCount() <= 0)
		{
				// Leaves without asking only when nothing has been entered: no category, title,
				// regions, cover path or blocks, and every stepper is still at its default.
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		else
		{
			// Otherwise the user confirms before the edits are dropped.
			new CommonDialog(this)
			.setMessage(getString(R.string.product_edit_give_up))
			.setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback()
			{
				@Override
				public void onClick()
				{
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}
		
	}
	
}
