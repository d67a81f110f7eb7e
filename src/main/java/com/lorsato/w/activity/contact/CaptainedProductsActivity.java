/*
 * Shows a paged list of the products an account has captained, with the link to that account's
 * product page above it. onCreate reads the account id and nickname from the intent, builds the
 * views, registers MyReceiver and asks for the first page. refresh asks the C2S controller for 10
 * rows starting at the number already loaded. The replies come back as broadcasts, and MyReceiver
 * appends them to three parallel lists that CaptainHistoryAdapter reads by the same position.
 * Pulling up asks for the next page the same way.
 */
package com.lorsato.w.activity.contact;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.product.ProductPastActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.components.view.ProductReferBonusView;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

public class CaptainedProductsActivity extends BaseActivity implements
        View.OnClickListener {

    private LoadingCartoonDialog mProgressDialog;
    private ImageView mBackView;
    private TextView mNoneView;
    private PullToRefreshListView mCaptainHitoryView;
    private CaptainHistoryAdapter captainHistoryAdapter;
    private TextView tvTitle;
    private TextView tvLink;

    /**
     * Parallel lists: element i of each describes the same row, so they must always grow together.
     * The size of productModels doubles as the paging offset.
     */
    private ArrayList<ProductModel> productModels = new ArrayList<>(0);
    private ArrayList<DealModel> dealList = new ArrayList<>(0);
    private ArrayList<DealMemberModel> dealMemberList = new ArrayList<>(0);

    /**
     * Comes from the "account_id" extra, or -1 when it is absent. It is used both in the link text
     * and in every page request.
     */
    private long captainId;
    private String name;
    private MyReceiver mReceiver;

    /**
     * Set on the first pull-up and never cleared. It decides whether an empty reply shows the
     * "none" view (first load) or a "no more data" label (later pages).
     */
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captain_history_activity);
        captainId = getIntent().getLongExtra("account_id", -1);
        name = getIntent().getStringExtra("nick_name");
        initView();
        setListener();
        // Registered before the first request, so the reply broadcast already has a listener.
        registReceiver();
        getData();
    }

    private void getData() {
        showProgressDialog();
        refresh();
    }

    /**
     * The offset is the count of products already held. After two full pages the next call asks
     * for offset 20 and limit 10. Without a network it closes the dialog and the pull indicator
     * itself, because no broadcast will arrive to do it.
     */
    private void refresh() {
        int offset = 0;
        if (productModels != null) {
            offset = productModels.size();
        }

        if (DeviceUtil.isNetConnected(this)) {
            IPDUStatusHandler handler = new IPDUStatusHandler() {
                @Override
                public void onDidSendSuccess() {
                }

                @Override
                public void onDidSendFailed() {
                    // A send failure is turned into the same broadcast the receiver handles, so
                    // the dialog and the pull indicator are closed on this path too.
                    Intent intent = new Intent("captain_history_query_failed");
                    // Limits delivery to receivers in this app's package.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            };
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getCaptainHistory(handler, captainId, offset, 10);
        } else {
            stopProgressDialog();
            mCaptainHitoryView.onRefreshComplete();
            Toast.makeText(this , getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLink = (TextView) findViewById(R.id.tv_link);
        // The link is the configured server URL plus "products?wid=" and the id; with id 42 it
        // ends in "products?wid=42". It is then made clickable.
        tvLink.setText(LorsatoApp.getInstance().getConfig().serverUrl + "products?wid=" + captainId);
        UrlTextViewUtil.autoLink(tvLink);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mNoneView = (TextView) findViewById(R.id.tv_none);
        mCaptainHitoryView = (PullToRefreshListView) findViewById(R.id.plv_captain_history);
        // The pull-down header label is the text stored in shared preferences under this key.
        mCaptainHitoryView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));

        tvTitle.setText(String.format(getResources().getString(R.string.product_captain_history), name));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        // OnRefreshListener2 reports the two pull directions separately, and only pull-up fetches
        // a page.
        mCaptainHitoryView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
        }
    }

    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("captain_history_query_success");
        intentFilter.addAction("captain_history_query_failed");
        // From API 33 the receiver is registered as not exported. On older versions, senders must
        // hold the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity is torn down, while its window still exists.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * The dialog is created once and reused by every later load.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    /**
     * The first call attaches the adapter and later calls only notify it. The receiver calls this
     * after each append.
     */
    public void setAdapter() {
        if (captainHistoryAdapter == null) {
            captainHistoryAdapter = new CaptainHistoryAdapter();
            mCaptainHitoryView.setAdapter(captainHistoryAdapter);

        } else {
            captainHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Row view holder, stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    class ProductViewHold {
        DealStatusView mDealStatusView;
        ProductReferBonusView productReferBonusView;
        ImageView mTitleImageView;
        TextView mTitleView;
        LinearLayout mSuccessLayout, mProductLayout, mLatestedDeal;
        TextView mProductScoreView;
        TextView mShippingScoreView;
        TextView mMangerScoreView;
        TextView mSeriesView;
        TextView mStartTimeView;
        TextView mEndTimeView;
    }

    /**
     * Row count follows productModels, and each row reads the deal and deal member at the same
     * index.
     */
    class CaptainHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductModel productModel = productModels.get(position);
            final DealModel dealModel = dealList.get(position);
            final DealMemberModel dealMemberModel = dealMemberList.get(position);
            ProductViewHold productViewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(CaptainedProductsActivity.this).inflate(R.layout.captain_history_product_item, null);
                productViewHold = new ProductViewHold();
                productViewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_cover);
                productViewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_title);
                productViewHold.mProductLayout = (LinearLayout) convertView.findViewById(R.id.ll_product);
                productViewHold.mProductScoreView = (TextView) convertView
                        .findViewById(R.id.tv_score_product);
                productViewHold.mShippingScoreView = (TextView) convertView
                        .findViewById(R.id.tv_score_shipping);
                productViewHold.mMangerScoreView = (TextView) convertView
                        .findViewById(R.id.tv_score_manager);
                productViewHold.mSuccessLayout = (LinearLayout) convertView.findViewById(R.id.ll_success);
                productViewHold.mSeriesView = (TextView) convertView.findViewById(R.id.tv_deal_series);
                productViewHold.mDealStatusView = (DealStatusView) convertView.findViewById(R.id.dsv_status);
                productViewHold.mStartTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
                productViewHold.mEndTimeView = (TextView) convertView.findViewById(R.id.tv_end_time);

                productViewHold.mLatestedDeal = (LinearLayout) convertView.findViewById(R.id.ll_latested_deal);
                productViewHold.productReferBonusView = (ProductReferBonusView) convertView.findViewById(R.id.prb_refer);

                convertView.setTag(productViewHold);

            } else {
                productViewHold = (ProductViewHold) convertView.getTag();
            }

            // Falls back to version 0 when there is no product.
            int titleImageVersion = 0;
            if (productModel != null) {
                titleImageVersion = productModel.getTitleImageVersion();
            }

            assert productModel != null;
            // A captain grade above zero means the product was rated, so the three grade scores
            // are shown.
            if (productModel.getGradeCaptain() > 0) {
                productViewHold.mSuccessLayout.setVisibility(View.VISIBLE);
                productViewHold.mProductScoreView
                        .setText(Float.toString(productModel.getGradeProduct()));
                productViewHold.mShippingScoreView
                        .setText(Float.toString(productModel.getGradeShipping()));
                productViewHold.mMangerScoreView
                        .setText(Float.toString(productModel.getGradeCaptain()));

            } else {
                // A reused row would otherwise keep the scores of the product it showed before.
                productViewHold.mProductScoreView.setText("");
                productViewHold.mShippingScoreView.setText("");
                productViewHold.mMangerScoreView.setText("");
            }
            // The cover URL is built from the product id and image version, so a new version gives
            // a different URL.
            String imgUri = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImageVersion);
            ImageLoaderUtil.getInstance().displayImage(imgUri, productViewHold.mTitleImageView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT),
                    new ImgDisplayListener());
            productViewHold.mTitleView.setText(productModel.getTitle());

            // Deal status, bonus, series and times are bound only when a deal exists for this row.
            if (dealModel != null) {
                long productId = productModel.getProductId();
                // Looks up the signed-in user's membership of this product in the local database,
                // for the status and bonus views.
                ProductMemberModel productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, LorsatoApp.getInstance(CaptainedProductsActivity.this).getRoot().getMe().accountId);
                productViewHold.mDealStatusView.setData(dealModel, dealMemberModel, productModel, productMemberModel,
                        false, false);
                // The bonus panel appears only when the deal's bonus is positive and is hidden
                // otherwise, so recycled rows do not keep it.
                if (dealModel.getBonus() > 0) {
                    productViewHold.productReferBonusView.setVisibility(View.VISIBLE);
                    productViewHold.productReferBonusView.setData(dealModel, dealMemberModel, productModel, productMemberModel);
                } else {
                    productViewHold.productReferBonusView.setVisibility(View.GONE);
                }
                productViewHold.mSeriesView.setText(String.format(
                        getString(R.string.deal_series), dealModel.getSeries()));
                // Both times use the "yyyy-MM-dd HH:mm" pattern.
                productViewHold.mStartTimeView.setText(DateFormatUtil.getDateTime(dealModel.getStartTime(), "yyyy-MM-dd HH:mm"));
                productViewHold.mEndTimeView.setText(DateFormatUtil.getDateTime(dealModel.getEndTime(), "yyyy-MM-dd HH:mm"));
            }
            // Listeners are replaced on every bind, so a recycled row opens the product it shows
            // now, not its earlier one.
            productViewHold.mProductLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaptainedProductsActivity.this, ProductViewActivity.class);
                    intent.putExtra("product_id", productModel.getProductId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

            productViewHold.mLatestedDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaptainedProductsActivity.this, ProductPastActivity.class);
                    intent.putExtra("product_id", productModel.getProductId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

            return convertView;
        }

    }


    /**
     * Shrinks a loaded cover so its longer side fits a quarter of the screen width, then sizes the
     * view to a square of that side. With a 1080-pixel screen the side is 270, so a 540x360 image
     * scales by 270/540 = 0.5 to 270x180. A 200x150 image keeps scale 1.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            float scaleRate;
            float viewWidth;

            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            // a quarter of the screen width
            viewWidth = Common.getScreenWidth(CaptainedProductsActivity.this) / 4;
            if (width > viewWidth || height > viewWidth) {
                if (width > height) {
                    scaleRate = viewWidth / width;
                } else {
                    scaleRate = viewWidth / height;
                }
            } else {
                scaleRate = 1f;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);

            // Creates a scaled, filtered copy of the loaded bitmap using the matrix.
            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
            ((ImageView) view).setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth, (int) viewWidth);
            view.setLayoutParams(lp);

        }
    }


    /**
     * Handles both query results. Success with rows appends them to the three lists; success with
     * no rows shows the empty view or the end label. Any other action shows a load-error toast.
     * Either way, the dialog and the pull indicator are closed afterwards.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("captain_history_query_success".equals(action)) {

                ArrayList<ProductModel> productModelList;
                ArrayList<DealModel> dealModelList;
                ArrayList<DealMemberModel> dealMemberModelList;
                productModelList = (ArrayList<ProductModel>) intent.getSerializableExtra("product_list");
                dealModelList = (ArrayList<DealModel>) intent.getSerializableExtra("deal_list");
                dealMemberModelList = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");
                // Only a non-empty product page is appended. The deal and deal member pages are
                // appended with it to keep the indexes aligned.
                if (productModelList != null && productModelList.size() > 0) {

                    mNoneView.setVisibility(View.GONE);
                    productModels.addAll(productModelList);
                    dealList.addAll(dealModelList);
                    dealMemberList.addAll(dealMemberModelList);
                    setAdapter();

                } else {
                    if (!isLoadMore) {
                        mNoneView.setVisibility(View.VISIBLE);
                    } else {
                        mCaptainHitoryView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
                    }
                }

            } else {
                Toast.makeText(CaptainedProductsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }

            stopProgressDialog();
            mCaptainHitoryView.onRefreshComplete();
        }

    }


    /**
     * Closes with the slide-right animation, the reverse of the slide-left used when opening
     * product screens.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
