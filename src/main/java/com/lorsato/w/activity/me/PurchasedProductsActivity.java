/*
 * Shows the user's own purchased orders in a pull-to-refresh list, fetching them ten at a time
 * through the app's C2S controller. Each fetch uses the number of products already loaded as its
 * offset. The reply arrives as a broadcast, which MyReceiver unpacks into three parallel lists of
 * products, deals and deal members that MyOrderAdapter reads at the same position. Tapping a row
 * opens a screen chosen by deal status and waits for its result. The deal member id is parked in
 * the list view's tag so that onActivityResult can update that member's ship status afterwards.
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

/**
 * 我购买的商品页面
 */
public class PurchasedProductsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;// 返回按钮
    /**
     * Request code for the screens opened from a row; onActivityResult only acts on results
     * carrying it.
     */
    private final int DETAIL = 1;
    private LoadingCartoonDialog mProgressDialog;// 进度条
    private MyReceiver mReceiver;// 查询自己订单的广播接收对象
    /**
     * The three lists are filled together from one broadcast and read at the same index, so they
     * must stay the same length and order.
     */
    public ArrayList<ProductModel> productModels = new ArrayList<ProductModel>(0);
    public ArrayList<DealModel> dealModels = new ArrayList<DealModel>(0);
    public ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);
    private PullToRefreshListView mMyOrderView;// 当前页面的上下移动组件
    private TextView mNoneView;// 如果当前没有订单，显示提示
    private MyOrderAdapter mDealPastAdapter;// 设置过去的交易数据适配器
    /**
     * Set by pull-up so that an empty reply shows a "no more data" footer instead of the
     * empty-list text.
     */
    private boolean isLoadMore = false;//是否是加载更多；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_myorder_activity);
        initView();
        setListener();
        // Registered before the first request is sent, so the reply broadcast has a listener.
        registReceiver();
        showProgressDialog();
        getData();
    }

    private void getData() {
        refresh();
    }

    private void refresh() {
        int offset = 0;
        // The offset is the number of products already loaded: the first call sends 0, and after
        // one full page it sends 10, so each request asks for the next page of ten.
        if (productModels != null) {
            offset = productModels.size();
        }
        if (DeviceUtil.isNetConnected(PurchasedProductsActivity.this)) {
            LorsatoApp.getInstance(PurchasedProductsActivity.this).getRoot().getC2SCtrl().getMyOrders(offset, 10);
        } else {
            // Without a network no broadcast will arrive, so the spinner and the refresh indicator
            // are both closed here.
            stopProgressDialog();
            mMyOrderView.onRefreshComplete();
            Toast.makeText(PurchasedProductsActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mNoneView = (TextView) findViewById(R.id.tv_no_order);
        mMyOrderView = (PullToRefreshListView) findViewById(R.id.prv_my_orders);
        // The pull-down header shows the last update time stored in shared preferences under that
        // key.
        mMyOrderView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMyOrderView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down does nothing; only pull-up requests more rows.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isLoadMore = true;
                refresh();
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
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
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
        // The dialog is dismissed before the activity is torn down.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void setAdapter() {
        // The adapter is created and attached on the first non-empty reply; later replies only
        // tell it that the lists grew.
        if (mDealPastAdapter == null) {
            mDealPastAdapter = new MyOrderAdapter();
            mMyOrderView.setAdapter(mDealPastAdapter);
        } else {
            mDealPastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && null != data) {
            if (DETAIL == requestCode) {
                // shipStatus is 0 when the returned intent carries none.
                int shipStatus = data.getIntExtra("shipStatus", 0);
                // The tag holds the deal member id stored when the row was tapped; every member
                // with that id gets the returned ship status before the list is redrawn.
                long dealmemberId = Long.parseLong(mMyOrderView.getTag().toString());
                for (DealMemberModel dealMemberModel : dealMemberModels) {
                    if (dealMemberModel.getDealMemberId() == dealmemberId) {
                        dealMemberModel.setShipStatus(shipStatus);
                    }
                }
                mDealPastAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showProgressDialog() {
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingCartoonDialog(PurchasedProductsActivity.this,
                    getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 处理上一页
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Scales each loaded title image to fit a square one quarter of the screen wide, keeping the
     * image's aspect ratio.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int w = loadedImage.getWidth();
            int h = loadedImage.getHeight();
            // 显示区域的边长
            float showWidth = Common.getScreenWidth(PurchasedProductsActivity.this) / 4;
            float scaleRate = 1;

            // Only images larger than the square shrink, scaled by their longer side. For example,
            // with a 1080-pixel screen the side is 270, so a 540 by 360 image gets rate 270/540 =
            // 0.5 and becomes 270 by 180; smaller images keep rate 1.
            if (w > showWidth || h > showWidth) {
                if (w > h) {
                    scaleRate = showWidth / w;
                } else {
                    scaleRate = showWidth / h;
                }
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate); // 长和宽放大缩小的比例
            Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0, 0, w, h, matrix, true);
            ((ImageView) view).setImageBitmap(resizeBmp);
            // The view is sized to the full square, whatever the shape of the scaled bitmap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) showWidth, (int) showWidth);
            view.setLayoutParams(lp);
        }
    }

    // 过期的交易适配器
    class MyOrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the product list; getView reads the deal and deal member lists
            // at the same position.
            return productModels.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads the lists directly, so nothing relies on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProductModel productModel = productModels.get(position);
            final DealModel dealModel = dealModels.get(position);
            final DealMemberModel dealMemberModel = dealMemberModels.get(position);
            ViewHold viewHold;
            // A recycled row reuses the ViewHold stored in its tag, so the view lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(PurchasedProductsActivity.this).inflate(R.layout.product_past_item,
                        null);
                viewHold = new ViewHold();
                viewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_title_img);
                viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_deal_title);
                viewHold.mDealStatusView = (DealStatusView) convertView.findViewById(R.id.dsv_status);
                viewHold.mParticipatedMemberView = (Button) convertView.findViewById(R.id.bt_participated_member);
                viewHold.mRecommendRankingView = (Button) convertView.findViewById(R.id.bt_recommendation_ranking);
                viewHold.mTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
                viewHold.mActionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // Version 0 is used when there is no product; the version and the product id together
            // build the title image URL.
            int mVersion = 0;
            if (productModel != null) {
                mVersion = productModel.getTitleImageVersion();
            }

            viewHold.mRecommendRankingView.setVisibility(View.VISIBLE);
            assert productModel != null;
            String imageUrl = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), mVersion);
            ImageLoaderUtil.getInstance().displayImage(imageUrl, viewHold.mTitleImageView,
                    ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT), new ImgDisplayListener());
            viewHold.mTitleView.setText(productModel.getTitle());
            viewHold.mDealStatusView.setData(dealModel, dealMemberModel, productModel, null, true, false);

            // The time and action sections are always hidden in this list.
            viewHold.mTimeLayout.setVisibility(View.GONE);
            viewHold.mActionLayout.setVisibility(View.GONE);
            // Rows without a deal member record are not clickable.
            if (dealMemberModel != null) {
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Open deals go to the action screen, and successfully closed deals that
                        // are shipping or finished go to the order detail. Any other status goes
                        // to the product view.
                        if (dealModel.getStatus() == DealStatusView.STATUS_OPEN) {
                            intent = new Intent(PurchasedProductsActivity.this, ProductActionActivity.class);
                        } else if (dealModel.getStatus() == DealStatusView.STATUS_CLOSED_SUCCESS_SHPPING
                                || dealModel.getStatus() == DealStatusView.STATUS_CLOSED_SUCCESS_FINISHED) {
                            intent = new Intent(PurchasedProductsActivity.this, ProductOrderDetailActivity.class);
                        } else {
                            intent = new Intent(PurchasedProductsActivity.this, ProductViewActivity.class);
                        }
                        // Stores the member id where onActivityResult can read it back, because
                        // the request code alone does not say which row was opened.
                        mMyOrderView.setTag(dealMemberModel.getDealMemberId());
                        intent.putExtra("product_id", productModel.getProductId());
                        intent.putExtra("deal_id", dealModel.getDealId());
                        startActivityForResult(intent, DETAIL);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            } else {
                convertView.setClickable(false);
            }
            return convertView;
        }

        class ViewHold {
            ImageView mTitleImageView;// 订单图片
            TextView mTitleView;// 订单标题
            Button mParticipatedMemberView;// 参与人数
            Button mRecommendRankingView;// 支持排名
            DealStatusView mDealStatusView;// 订单状态
            LinearLayout mTimeLayout;
            LinearLayout mActionLayout;
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("my_order_query_success".equals(action)) {
                ArrayList<ProductModel> productModelList = (ArrayList<ProductModel>) intent
                        .getSerializableExtra("product_list");
                ArrayList<DealModel> dealModelList = (ArrayList<DealModel>) intent
                        .getSerializableExtra("deal_list");
                ArrayList<DealMemberModel> dealMemberModelList = (ArrayList<DealMemberModel>) intent
                        .getSerializableExtra("deal_member_list");
                // A non-empty product list is appended to all three lists, and the deal and member
                // lists from the same broadcast must match it in length.
                if (productModelList != null && productModelList.size() > 0) {
                    mNoneView.setVisibility(View.GONE);
                    productModels.addAll(productModelList);
                    dealModels.addAll(dealModelList);
                    dealMemberModels.addAll(dealMemberModelList);
                    setAdapter();
                } else {
                    //加载更多数据
                    if (!isLoadMore) {
                        mNoneView.setVisibility(View.VISIBLE);
                    } else {
                        mMyOrderView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
                    }
                }
            } else {
                // Any action other than success, which here means the failed query, shows a
                // load-error toast.
                Toast.makeText(PurchasedProductsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Both the spinner and the refresh indicator are closed for every reply, success or
            // failure.
            stopProgressDialog();
            mMyOrderView.onRefreshComplete();
        }
    }
}
