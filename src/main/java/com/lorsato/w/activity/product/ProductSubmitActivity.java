/*
 * Shows a read-only summary of a submitted product: its title, parent product id, ship region,
 * refund policy, a status view, a cover image, and a content list of text and image entries.
 * getData first draws from local DAO records when the product, deal and content list all exist.
 * When the device is online it also asks the server for fresh data behind a loading dialog, and
 * the "product_submit_search_success" broadcast then redraws the screen from the serialized
 * models. mImageList gathers every displayed image URL in display order, so a tapped image opens
 * the gallery at its own index. An invalid-product broadcast and request code 11 make the screen
 * close with CLOSE_ACTIVITY_IS_NOT_VALID.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

/**
 * 产品提交页
 */
public class ProductSubmitActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mProductIdView;
    private LinearLayout mShipRegionLayout;
    private TextView mShipRegionView;
    private TextView mDealTitleView;
    private TextView mRefundPolicyView;
    private DealStatusView mStatusView;
    private ImageView mCoverView;
    private LinearLayout mContentLayout;

    private MyReceiver mReceiver;//用来监听返回结果

    private ProductModel productModel;
    private DealModel dealModel;
    private ArrayList<ProductContentModel> productContents;

    /**
     * Cleared and refilled by each setData call, with the cover first and then the content images
     * in order. The whole list is passed to ImagesViewActivity.
     */
    private ArrayList<String> mImageList = new ArrayList<String>(0);// 用以展示图片

    /**
     * Created on first show and reused afterwards. It is dismissed after any broadcast is handled,
     * and again in onDestroy.
     */
    private LoadingCartoonDialog mProgressDialog;//进入动画 关闭广播之后关闭


    /**
     * Falls back to 0L when the extra is missing.
     */
    private long productId;    //前一个页面传过来，作为请求参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_submit_activity);

        // initView must come first, because getData may call setData, which writes to these views.
        this.initView();

        this.getData();

        // The server search has already been sent inside getData by the time the receiver is
        // registered here.
        this.addReceiver();

        this.setListener();
    }

    private void getData() {
        productId = getIntent().getLongExtra("product_id", 0L);
        // When offline, only a toast is shown and no dialog is opened, so the local records are
        // the only data source.
        if (DeviceUtil.isNetConnected(this)) {
            this.showProgressDialog();
            LorsatoApp.getInstance(ProductSubmitActivity.this).getRoot().getC2SCtrl().searchSubmitProduct(productId);
        } else {
            Toast.makeText(this, this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
        // The local lookup runs whether or not a request was sent, so cached data is shown while
        // the server reply is pending.
        productModel = ProductDao.queryProductById(productId);
        if (productModel != null) {
            dealModel = DealDao.queryDealByProductId(productId);
            productContents = ProductContentDao.queryProductContentByProductId(productId);
            // setData reads all three objects, so it is skipped unless every one of them is
            // present.
            if (dealModel != null && productContents != null) {
                this.setData();
            }
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mProductIdView = (TextView) findViewById(R.id.tv_product_id);
        mDealTitleView = (TextView) findViewById(R.id.tv_deal_title);
        mShipRegionView = (TextView) findViewById(R.id.tv_ship_region);
        mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
        mStatusView = (DealStatusView) findViewById(R.id.cds_status);
        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mShipRegionLayout = (LinearLayout) findViewById(R.id.ll_ship_region);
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

    /**
     * 设置页面数据
     */
    private void setData() {
        // 清空图片List
        mImageList.clear();

        mTitleView.setText(productModel.getTitle());
        // Shows the parent product id, not the productId passed in the Intent.
        mProductIdView.setText(Long.toString(productModel.getParentProductId()));
        mDealTitleView.setText(productModel.getTitle());
        // A null or empty region hides the whole region row, not just its text.
        if (TextUtils.isEmpty(productModel.getShipRegion())) {
            mShipRegionLayout.setVisibility(View.GONE);
        } else {
            mShipRegionLayout.setVisibility(View.VISIBLE);
            mShipRegionView.setText(productModel.getShipRegion());
        }

        mRefundPolicyView.setText(productModel.getRefundPolicy());

        //设置状态
        dealModel.setStatus(11);
        // The status on the shared dealModel is overwritten with 11 before it is passed in,
        // whatever status was loaded.
        mStatusView.setData(dealModel, null, productModel, null, true, false);

        // 加载封面图片
        setCover();

        // 加载详情
        // 清空内容
        mContentLayout.removeAllViews();
        // Type 1 entries are shown as text. Every other type is treated as an image whose URL is
        // built from the content id.
        for (int i = 0; i < productContents.size(); i++) {
            ProductContentModel productContentModel = productContents.get(i);
            if (productContentModel.getType() == 1) {
                this.addText(productContentModel.getContent());
            } else {
                String imageUrl = Common.getImageUrl(4, productContentModel.getProductContentId());
                this.addImg(imageUrl);
            }
        }
    }

    /**
     * 展示封面图片
     */
    private void setCover() {
        // The title image version is part of the URL.
        String imgUri = AvatarUtil.getProductTitleImageUrl(productId, productModel.getTitleImageVersion());
        // 设置大图图片高度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getScreenWidth(this),
                Common.getScreenWidth(this));
        // The square, screen-width placeholder size only lasts until the image loads.
        // ImgDisplayListener then resizes the view to the scaled bitmap's height.
        mCoverView.setLayoutParams(lp);
        ImageLoaderUtil.getInstance().displayImage(imgUri,
                new ImageViewAware(mCoverView, false), ImageLoaderUtil
                        .getNormalDisplayImageOptionsWithRounded(),
                new ImgDisplayListener());
        // Since setData clears the list just before this call, the cover always lands at index 0
        // on each redraw.
        if (!mImageList.contains(imgUri)) {
            mImageList.add(imgUri);
        }
        mCoverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewImage(imgUri);

            }
        });
    }

    /**
     * 查看大图
     */
    protected void viewImage(String imageUri) {
        Intent intent = new Intent(this, ImagesViewActivity.class);
        intent.putExtra("image_url", mImageList);
        // indexOf returns the first match, so a URL that appears twice always opens at its first
        // position.
        intent.putExtra("current_img", mImageList.indexOf(imageUri));
        startActivity(intent);
        this.overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
    }

    /**
     * 以TextView的方式显示文字
     */
    private void addText(String textContent) {
        TextView txtView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20-pixel bottom margin matches the spacing ImgDisplayListener gives to loaded
        // images.
        lp.setMargins(0, 0, 0, 20);
        txtView.setLayoutParams(lp);
        txtView.setText(textContent);
        txtView.setTextSize(14);
        txtView.setTextColor(getResources().getColor(R.color.black));
        // Runs after setText so that links are found in the content that was just set.
        UrlTextViewUtil.autoLink(txtView);
        mContentLayout.addView(txtView);
    }

    /**
     * 以ImageView的方式显示图片
     */
    private void addImg(final String imgPath) {
        ImageView imgView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        imgView.setLayoutParams(lp);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 统一加到队列中
        mImageList.add(imgPath);
        // Content image URLs are added without a duplicate check, unlike the cover.
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductSubmitActivity.this,
                        ImagesViewActivity.class);
                intent.putExtra("image_url", mImageList);
                intent.putExtra("current_img", mImageList.indexOf(imgPath));
                startActivity(intent);
                ProductSubmitActivity.this.overridePendingTransition(
                        R.anim.zoom_in, R.anim.no_change);
            }
        });
        // The WRAP_CONTENT parameters set above are replaced by ImgDisplayListener once the bitmap
        // has loaded.
        ImageLoaderUtil.getInstance().displayImage(imgPath, imgView,
                ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
                new ImgDisplayListener());

        mContentLayout.addView(imgView);
    }

    /**
     * 注册广播
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        // The success action redraws the screen, the timeout action falls through to the error
        // toast in onReceive, and the invalid action opens the dialog.
        filter.addAction("product_submit_search_success");
        filter.addAction("search_product_out_time");
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * 加载框
     */
    private void showProgressDialog() {
        // Reusing the same dialog means repeated calls show a single instance.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }


    /**
     * 消除加载框
     */
    private void stopProgressDialog() {
        // The dialog is still null here if getData never showed it, as happens when offline.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is only used by the dialog that MyReceiver starts.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            //意味着产品失效了，返回产品内容界面
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the receiver is removed, so it does not outlive the
        // activity.
        this.stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 显示图片加载完毕之后的响应，重新布局图片宽度
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // The bitmap is scaled to the screen width and the view is resized to match. For
            // example, on a 1080-pixel screen a 540×300 image gives scaleRate 2.0, a new 1080×600
            // bitmap, and a 1080×600 layout with a 20-pixel bottom margin.
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            float screenWidth = Common.getScreenWidth(ProductSubmitActivity.this) * 1.0F;
            float scaleRate = screenWidth / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);

            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height,
                    matrix, true);
            ((ImageView) view).setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth,
                    (int) (height * scaleRate));
            lp.setMargins(0, 0, 0, 20);
            view.setLayoutParams(lp);
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("product_submit_search_success".equals(action)) {
                // 刷新界面
                productModel = (ProductModel) intent.getSerializableExtra("product_model");
                dealModel = (DealModel) intent.getSerializableExtra("deal_model");
                productContents = (ArrayList<ProductContentModel>) intent.getSerializableExtra("deal_content_list");
                // A partial payload is ignored, and whatever is already on screen stays.
                if (productModel != null && dealModel != null && productContents != null) {
                    setData();
                }
            } else if ("product_is_not_valid".equals(action)) {
                // Other screens register for the same action, so only the screen currently in
                // front opens the dialog.
                if (LorsatoApp.currentActivity == ProductSubmitActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductSubmitActivity.this, MeetingInValidActivity.class);
                    // 用了一个跟 meeting 一样的 dialog 页面，之后如果需要区分直接新建一个就好
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle", title);
                    ProductSubmitActivity.this.startActivityForResult(intentInvalid, 11);
                    ProductSubmitActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else {
                // Reached by any action other than the two above, which here means
                // "search_product_out_time".
                Toast.makeText(ProductSubmitActivity.this, ProductSubmitActivity.this.getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Runs for every action, including an invalid-product broadcast that this screen
            // ignored because it was not in front.
            ProductSubmitActivity.this.stopProgressDialog();
        }
    }
}
