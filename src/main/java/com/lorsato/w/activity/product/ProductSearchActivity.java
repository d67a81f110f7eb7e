/*
 * Searches products by keyword through the app's C2SCtrl and shows the results in a
 * pull-to-refresh grid, ten per request. A search starts from the keyboard's search key; replies
 * arrive later as broadcasts handled by MyReceiver, which is registered in onCreate and
 * unregistered in onDestroy. isRefresh, set before each request, tells the receiver whether a
 * reply replaces the held lists (new search or pull-down) or appends to them (pull-up). The four
 * lists of products, deals and their members are always handed to the adapter together by
 * setAdapter.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.product.MyProductsAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshGridView;
import com.lorsato.w.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * 商品搜索页面
 * 
 */
@SuppressLint("InflateParams")
public class ProductSearchActivity extends BaseActivity implements View.OnClickListener {
    /** 取消Tv */
    private TextView mCancelView;
    /** 搜索输入框 */
    private EditTextWithDel mSearchView;
    /** 商品显示*/
    private PullToRefreshGridView mSearchContentListView;
    /** 广播接收 */
    private MyReceiver mReceiver;
    /** 适配器 */
    private MyProductsAdapter mSearchAdapter;
    /**
     * The last keyword searched, set only by search(); pulls reuse it, so paging follows the last
     * search even if the box text has changed.
     */
    private String keyWord;
    /** 商品列表 */
    private ArrayList<ProductModel> products = new ArrayList<ProductModel>(0);
    /** 商品成员列表 */
    private ArrayList<ProductMemberModel> productMembers = new ArrayList<ProductMemberModel>(0);
    /** 团购列表 */
    private ArrayList<DealModel> deals = new ArrayList<DealModel>(0);
    /** 团购成员信息 */
    private ArrayList<DealMemberModel> dealMembers = new ArrayList<DealMemberModel>(0);
    /** 需要刷新 */
    protected boolean isRefresh = true;
    /** 无搜索结果提示 */
    private TextView mNoResultView;
    /**
     * Hidden while a new search runs; shown again when results arrive or after a failure or
     * timeout.
     */
    private LinearLayout mContentLayout;
    /**
     * Created on first use by showProgressDialog and reused after that.
     */
    private LoadingCartoonDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_activity);
        // The receiver is registered before any search can send a request, so no reply is missed.
        initView();
        setListener();
        registReceiver();
        showKeyBoard();
    }

    @Override
    protected void initView() {
        mCancelView = (TextView) findViewById(R.id.tv_cancel);
        mSearchView = (EditTextWithDel) findViewById(R.id.tv_search);
        mNoResultView = (TextView) findViewById(R.id.tv_noresult);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mSearchContentListView = (PullToRefreshGridView) findViewById(R.id.pgv_search);
    }

    @Override
    protected void setListener() {
        mCancelView.setOnClickListener(this);

        // Both pulls check the network first; without a connection they end the refresh animation
        // at once and show a toast.
        mSearchContentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 下拉刷新
                if (DeviceUtil.isNetConnected(ProductSearchActivity.this)) {
                    // A pull-down restarts at offset 0 and marks the reply as a replacement.
                    isRefresh = true;
                    refresh(0);
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(ProductSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 加载更多
                if (DeviceUtil.isNetConnected(ProductSearchActivity.this)) {
                    // The offset is the number of products already held; for example, 20 items ask
                    // for the next 10 starting at 20.
                    int offset = 0;
                    if (products != null) {
                        offset = products.size();
                    }
                    isRefresh = false;
                    refresh(offset);
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(ProductSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 监听事件
        mSearchContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductSearchActivity.this, ProductViewActivity.class);
                // position indexes products directly and passes that product's id to
                // ProductViewActivity.
                intent.putExtra("product_id", products.get(position).getProductId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // 键盘搜索事件
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false keeps the editor's default action handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            // 点击取消
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                stopProgressDialog();
            } else {
                onBackPressed();
            }
            break;
        case R.id.iv_clear:
            // 点击删除键
            mSearchView.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * 注册广播
     */
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // These three actions are the replies MyReceiver handles: success, failure and timeout.
        filter.addAction("deal_search_success");
        filter.addAction("deal_search_failed");
        filter.addAction("search_product_out_time");
        // On API 33 and above the receiver is registered as not exported; on older versions
        // senders must hold the permission in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private void hideKeyBoard() {
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * 显示键盘
     */
    private void showKeyBoard() {
        // The focus request and keyboard show run 200 ms later from the main thread's queue, after
        // onCreate has returned.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchView, 0);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registReceiver in onCreate.
        hideKeyBoard();
        unregisterReceiver(mReceiver);
        stopProgressDialog();
    }

    /**
     * 填充适配器
     */
    private void setAdapter() {
        // The first call creates the adapter over the four lists; later calls pass them again
        // because onReceive may have swapped in new list objects.
        if (mSearchAdapter == null) {
            mSearchAdapter = new MyProductsAdapter(this, deals, products, dealMembers, productMembers);
            mSearchContentListView.setAdapter(mSearchAdapter);
        } else {
            mSearchAdapter.setData(deals, products, dealMembers, productMembers);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索功能
     */
    protected void search() {
        // A blank keyword does nothing, with no toast.
        keyWord = mSearchView.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            if (DeviceUtil.isNetConnected(this)) {
                // 显示进度对话框
                mContentLayout.setVisibility(View.GONE);
                mNoResultView.setVisibility(View.GONE);
                showProgressDialog();
                isRefresh = true;
                refresh(0);
                hideSoftInputWindow();
            } else {
                Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 刷新数据
     */
    private void refresh(int offset) {
        // Asks for 10 items starting at offset; the reply comes back only as a broadcast.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .searchProductsByKeyWord(keyWord, 10, offset);
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInputWindow() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing so it doesn't stay up over the previous screen.
        hideSoftInputWindow();
        this.finish();
    }

    /**
     * 创建广播接受者
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ProductModel> productList;
            ArrayList<ProductMemberModel> productMemberList;
            ArrayList<DealModel> dealList;
            ArrayList<DealMemberModel> dealMemberList;
            String action = intent.getAction();
            // Whether there are results is judged from the deal list only; the other three lists
            // are taken as they come.
            if ("deal_search_success".equals(action)) {
                productList = (ArrayList<ProductModel>) intent
                        .getSerializableExtra("product_list");
                productMemberList = (ArrayList<ProductMemberModel>) intent
                        .getSerializableExtra("product_member_list");
                // 团购搜索的结果集
                dealList = (ArrayList<DealModel>) intent.getSerializableExtra("deal_list");
                dealMemberList = (ArrayList<DealMemberModel>) intent
                        .getSerializableExtra("deal_member_list");
                stopProgressDialog();
                if (dealList != null && dealList.size() > 0) {
                    mNoResultView.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    // A load-more reply appends to the held lists, while a refresh points the
                    // fields at the received lists.
                    if (!isRefresh) {// 加载更多

                        products.addAll(productList);
                        productMembers.addAll(productMemberList);
                        deals.addAll(dealList);
                        dealMembers.addAll(dealMemberList);
                        setAdapter();
                    } else {
                        products = productList;
                        deals = dealList;
                        productMembers = productMemberList;
                        dealMembers = dealMemberList;
                        setAdapter();
                    }
                } else {
                    // An empty page on load-more sets the footer label to "no more data"; an empty
                    // refresh shows the no-result view instead.
                    if (!isRefresh) {
                        mSearchContentListView.getLoadingLayoutProxy(false, true)
                                .setCompleteLabel(getString(R.string.no_more_data));
                    } else {
                        mContentLayout.setVisibility(View.GONE);
                        mNoResultView.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("search_product_out_time".equals(action)) {
                // A timeout is acted on only while this activity is LorsatoApp.currentActivity,
                // labelling the header or footer according to isRefresh.
                if (LorsatoApp.currentActivity == ProductSearchActivity.this) {
                    if (isRefresh) {
                        mSearchContentListView.getLoadingLayoutProxy(true, false)
                                .setHeaderLabel(getString(R.string.time_out));
                    } else {
                        mSearchContentListView.getLoadingLayoutProxy(false, true)
                                .setHeaderLabel(getString(R.string.time_out));
                    }
                }
            } else {
                // Any other action, which among those registered is "deal_search_failed", shows a
                // load-error toast.
                Toast.makeText(ProductSearchActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // After a failure or timeout, the dialog is dismissed and the content is shown again;
            // success already dismissed it above.
            if (!"deal_search_success".equals(action)) {
                stopProgressDialog();
                mContentLayout.setVisibility(View.VISIBLE);
            }
            // Every reply ends the pull-to-refresh animation, whatever its action.
            mSearchContentListView.onRefreshComplete();
        }
    }

    /**
     * 显示progress
     */
    private void showProgressDialog() {
        // The same dialog instance is reused across searches.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_searching));
        }
        mProgressDialog.show(true);
    }

    /**
     * 隐藏progress
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
