/*
 * Shows the past deals of one product as a pull-up-to-load list, fetched ten at a time. onCreate
 * wires the views and receiver, then getData asks the app controller for the first page with
 * refresh, whose offset is the number of rows already loaded. Results do not come back from that
 * call; they arrive as a "deal_past_query_success" broadcast carrying three lists that MyReceiver
 * appends side by side, and DealPastAdapter reads the same index from each. Every child screen is
 * opened with request code 11, so an invalid-product result from any of them closes this screen
 * too.
 */
package com.lorsato.w.activity.product;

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
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 历史匹配Activity
 */
@SuppressLint("InflateParams")
public class ProductPastActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private PullToRefreshListView mDealPastView;
    private DealPastAdapter mDealPastAdapter;
    /**
     * Set to true by the first pull-up and never cleared, so once the user has paged, an empty
     * result shows the "no more" toast instead of the empty-list view.
     */
    private boolean isLoadMore=false;                   //看是否为加载更多
    private MyReceiver mReceiver;
    /**
     * Read from the "product_id" intent extra in getData, defaulting to 0 when the extra is
     * absent.
     */
    private long productId;
    private TextView mEmptyView;
    private LoadingCartoonDialog mProgressDialog;

    /**
     * These three lists are kept index-aligned: row i uses productModels[i], dealModels[i] and
     * dealMemberModels[i], and getCount uses only productModels' size, so the other two must be at
     * least as long.
     */
    public ArrayList<ProductModel> productModels = new ArrayList<ProductModel>(0);
    public ArrayList<DealModel> dealModels = new ArrayList<DealModel>(0);
    public ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_past_activity);
        initView();
        setListener();
        registReceiver();
        getData();
    }

    private void getData() {
        // The product id is read before any request, because refresh and every later page send it
        // to the controller.
        productId = getIntent().getLongExtra("product_id", 0);

        // Offline, no request is made and the progress dialog is never shown, so nothing has to
        // dismiss it.
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            refresh();
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void refresh() {
        // Paging offset equals rows already held: after two full pages of 10 the list holds 20, so
        // the next request asks for offset 20, count 10.
        int offset = 0;
        if (productModels != null) {
            offset=productModels.size();
        }
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getDealPastByProductId(productId, offset, 10);
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mEmptyView = (TextView) findViewById(R.id.tv_past_deal_empty);
        mDealPastView = (PullToRefreshListView) findViewById(R.id.plv_deal_past);
        // The pull-down header label is filled from the value stored under that preferences key.
        mDealPastView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        // Only pull-up does anything; pull-down is an empty callback.
        mDealPastView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtil.isNetConnected(ProductPastActivity.this)) {
                    isLoadMore =true;
                    refresh();
                } else {
                    // No broadcast will arrive for this attempt, so the refresh spinner must be
                    // stopped here or it would keep spinning.
                    refreshView.onRefreshComplete();
                    Toast.makeText(ProductPastActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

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

    private void registReceiver() {
        mReceiver=new MyReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("deal_past_query_success");
        filter.addAction("product_is_not_valid");
        // From API 33 a runtime receiver must declare its export state; on older versions the
        // permission argument limits which senders can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity is torn down; the receiver is unregistered
        // afterwards, so it must have been registered in onCreate.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void setAdapter() {
        // The first non-empty result creates and attaches the adapter; later results only notify
        // it, since it reads the shared lists directly.
        if (mDealPastAdapter == null) {
            mDealPastAdapter = new DealPastAdapter();
            mDealPastView.setAdapter(mDealPastAdapter);
        } else {
            mDealPastAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is used for every screen this activity opens; when one returns
        // CLOSE_ACTIVITY_IS_NOT_VALID, the same code is passed to this screen's caller so the
        // chain of screens closes in turn.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    class DealPastAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used; rows are built straight from the three lists by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductModel productModel = productModels.get(position);
            final DealModel dealModel = dealModels.get(position);
            final DealMemberModel dealMemberModel = dealMemberModels.get(position);
            ViewHold viewHold;
            // Row views are inflated once and recycled, with their child views cached in a
            // ViewHold tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductPastActivity.this).inflate(R.layout.product_past_item, null);
                viewHold = new ViewHold();
                viewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_title_img);
                viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_deal_title);
                viewHold.mStartTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
                viewHold.mEndTimeView = (TextView) convertView.findViewById(R.id.tv_end_time);
                viewHold.mDealStatusView= (DealStatusView) convertView.findViewById(R.id.dsv_status);
                viewHold.mParticipatedMemberView = (Button) convertView.findViewById(R.id.bt_participated_member);
                viewHold.mActionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
                viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // The title image version defaults to 0 when the product entry is null.
            int titleImageVersion=0;
            if (productModel!=null) {
                titleImageVersion = productModel.getTitleImageVersion();
            }
            String imgUri = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(),titleImageVersion);

            // The image is loaded with rounded options and, once loaded, rescaled by
            // ImgDisplayListener.
            ImageLoaderUtil.getInstance().displayImage(imgUri, viewHold.mTitleImageView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
            viewHold.mTitleView.setText(productModel.getTitle());
            viewHold.mDealStatusView.setData(dealModel, dealMemberModel, productModel, null, false, false);
            viewHold.mStartTimeView.setText(DateFormatUtil.getDateTime(dealModel.getStartTime(), "yyyy-MM-dd HH:mm"));
            viewHold.mEndTimeView.setText(DateFormatUtil.getDateTime(dealModel.getCloseTime(), "yyyy-MM-dd HH:mm"));

            viewHold.mActionLayout.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind so a recycled row captures the models of its
            // current position, not the one it showed before.
            viewHold.mParticipatedMemberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductPastActivity.this, ProductParticipatedMemberActivity.class);
                    intent.putExtra("isMember", true);
                    intent.putExtra("product_id", productModel.getProductId());
                    intent.putExtra("deal_id", dealModel.getDealId());
                    startActivityForResult(intent, 11);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

            //list item 点击事件
            if (dealMemberModel!=null) {
                // Only rows with a member record are clickable and show the more arrow.
                convertView.setClickable(true);
                viewHold.mMoreView.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent;
                        //跳到活动详情
                        if (dealModel.getStatus() == 20) {
                            intent = new Intent(ProductPastActivity.this, ProductActionActivity.class);
                        } else {
                            intent = new Intent(ProductPastActivity.this, ProductOrderDetailActivity.class);
                        }
                        intent.putExtra("product_id", productModel.getProductId());
                        intent.putExtra("deal_id", dealModel.getDealId());
                        startActivityForResult(intent, 11);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            } else {
                viewHold.mMoreView.setVisibility(View.INVISIBLE);
                convertView.setClickable(false);
            }

            return convertView;

        }
        class ViewHold {
            ImageView mTitleImageView;
            TextView mTitleView;
            DealStatusView mDealStatusView;
            TextView mStartTimeView;
            TextView mEndTimeView;
            Button mParticipatedMemberView;
            LinearLayout mActionLayout;
            ImageView mMoreView;
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each list is read from a serializable extra and cast unchecked to its element type.
            if ("deal_past_query_success".equals(action)) {
                ArrayList<ProductModel> productModelList = (ArrayList<ProductModel>) intent.getSerializableExtra("product_list");
                ArrayList<DealModel> dealModelList = (ArrayList<DealModel>) intent.getSerializableExtra("deal_list");
                ArrayList<DealMemberModel> dealMemberModelList = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");

                // Only the product list is checked for content; the deal and member lists are
                // appended as received, so the rows stay aligned only when all three have the same
                // length.
                if (productModelList != null && productModelList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);

                    productModels.addAll(productModelList);
                    dealModels.addAll(dealModelList);
                    dealMemberModels.addAll(dealMemberModelList);

                    setAdapter();

                } else {
                    // An empty first page shows the empty view; an empty later page only shows a
                    // toast and keeps existing rows.
                    if(!isLoadMore) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ProductPastActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("product_is_not_valid".equals(action)) {
                //如果是当前Activity，则提示并结束
                if (LorsatoApp.currentActivity == ProductPastActivity.this) {
                    String title=intent.getStringExtra("invalidTitle");
                    Intent intentInvalid=new Intent(ProductPastActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle",title);
                    startActivityForResult(intentInvalid,11);
                    ProductPastActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else {
                Toast.makeText(ProductPastActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }

            // Every broadcast received, whatever its action, ends the progress dialog and the
            // pull-up spinner.
            stopProgressDialog();
            mDealPastView.onRefreshComplete();
        }

    }


    /**
     * Rescales each loaded title image so its longer side fits a quarter of the screen width, then
     * sizes the view to that square. For a screen width of 1080, the target is 270; a 540 by 360
     * image gets rate 270/540 = 0.5 and becomes 270 by 180.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();

            float pictureWidth = Common.getScreenWidth(ProductPastActivity.this) / 4;

            float rate = 1.0f;

            // Images already within the target on both sides keep rate 1.0; for example 200 by 100
            // is left unscaled, though the view is still set to 270 by 270.
            if (width > pictureWidth || height > pictureWidth) {
                if (width > height) {
                    rate = pictureWidth / (float) width;
                } else {
                    rate = pictureWidth / (float) height;
                }
            }

            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate);
            // A new bitmap is created with the scale matrix and filtering on, rather than scaling
            // the view, so the shown bitmap has the reduced pixel size.
            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
            ((ImageView) view).setImageBitmap(bitmap);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) pictureWidth, (int) pictureWidth);
            view.setLayoutParams(lp);
        }
    }

    private void showProgressDialog() {
        // The dialog is created on first use and reused for later shows.
        if (mProgressDialog == null) {
            mProgressDialog=new LoadingCartoonDialog(this,getString(R.string.product_loading));;
        }

        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes with a right-slide animation, the reverse of the left-slide used when the screens
        // here are opened.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
