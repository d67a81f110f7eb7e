/*
 * Shows the comments on one product, filtered by opinion tab, by comment type from a drop-down
 * menu, or by a single member. onCreate registers a broadcast receiver, binds views and listeners,
 * and then getData loads the product, deal and membership records from the local DAOs. getData
 * then reads a first page of comments from the database and asks the server for newer comments,
 * counts and the waiting-for-check total. Server answers come back as broadcasts that MyReceiver
 * merges into the lists. commentList, accountList, productMemberList and dealMemberList are
 * parallel lists read by the adapter by index, so every insert or removal must touch all four at
 * the same position. Pulling down loads older comments, first from the database and then, when it
 * has none, from the server.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.adapter.product.ProductCommentAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 商品评论页面
 *
 */
public class ProductCommentActivity extends BaseActivity implements View.OnClickListener {

    //主题
    private TextView mTitleView;//title
    private ImageView mBackView;//后退
    private ImageView mMenuView;//菜单
    private TextView mIndicateView;//指示条
    private TextView mWaiting2CheckView;//待审核信息
    private TextView mOpinionAllView;//全部
    /**
     * Holds the opinion tab text that is highlighted in orange, so the next tab click can turn it
     * back to gray. setView starts it at the all tab.
     */
    private TextView mOrinalView;//记录上一个
    private TextView mOpinionGoodView;//好评
    private TextView mOpinionBadView;//差评
    private LinearLayout mOpinionLayout;
    private LinearLayout mOpinionAllLayout;
    private LinearLayout mOpinionGoodLayout;
    private LinearLayout mOpinionBadLayout;
    private FrameLayout mMemberNameLayout;
    private FrameLayout mWaiting2CheckLayout;
    private ImageView mMemberNameCloseView;//关闭按钮
    private TextView mMemberNameView;//昵称
    private PullToRefreshListView mContentView;//拉动listview
    private LinearLayout mProductLayout;//所属话题布局
    private LinearLayout mSpeakLayout;//添加评论布局

    //dialog
    private CommentMenuPopup mCommentMuenPopup;

    /**
     * Registered in addReceiver during onCreate and unregistered in onDestroy.
     */
    private MyReceiver mReceiver;//广播
    //数据
    private long productId;//话题ID
    private ProductModel productModel;//话题Model
    private DealModel dealModel;//活动model
    private DealMemberModel dealMemberModel;//活动人员关系Model
    private ProductMemberModel productMemberModel;//话题人员关系Model
    private ProductCommentAdapter productCommentAdapter;//适配器
    /**
     * Read from the "from_view" extra. The value 1 makes a tap on the product header go back
     * instead of opening ProductViewActivity.
     */
    private int fromView;//是否从产品界面进入
    /**
     * Request code for ProductMembersActivity, started from the menu. A RESULT_OK answer switches
     * the page into the single-member filter.
     */
    private final int VIEW_MEMBER = 2;
    /**
     * Comment type values kept in currentCommentType and passed to the DAO as the type filter.
     * resetView highlights menuLayouts[type + 1], so -1..4 map to indexes 0..5.
     */
    private final byte TYPE_ALL = -1;
    private final byte TYPE_GENERAL = 0;
    private final byte TYPE_PRODUCT = 1;
    private final byte TYPE_PRICE = 2;
    private final byte TYPE_SERVICE = 3;
    private final byte TYPE_SALES_FEEDBACK = 4;

    /**
     * Filled by the CommentMenuPopup constructor in the order all, general, product, price,
     * service, sales feedback, so the index is the type plus one.
     */
    private LinearLayout[] menuLayouts = new LinearLayout[6];
    /**
     * Every comment loaded so far. Its size is the offset of the next database page, and its first
     * element gives firstMsgTime.
     */
    private ArrayList<ProductCommentModel> allCommentList = new ArrayList<ProductCommentModel>(0);//所有列表,用于保存获取的数据
    /**
     * The list the adapter shows. Entry i lines up with entry i of accountList, productMemberList
     * and dealMemberList.
     */
    private ArrayList<ProductCommentModel> commentList = new ArrayList<ProductCommentModel>(0);//评论列表
    /**
     * Entries may be null when a comment arrived by broadcast. The adapter then supplies defaults.
     */
    public ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);//用户列表
    public ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0);//话题用户关系列表
    public ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(0);//活动用户关系列表
    /**
     * getImageIds clears and refills this same object, which is the one handed to the adapter when
     * it is created.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>(0);//当前话题下的评论图片集合
    //下拉移动暂停
    private MyHandler myHandler;

    /** 选中的用户Id---是否为筛选 */
    private long currentAccountId = 0;
    /** 当前选择的评论好评差评--- */
    private byte currentEvaluate = -1;
    /** 当前选择的评论tag类型 */
    private byte currentCommentType = TYPE_ALL;//可以选择的评论类型(从meanu中选择)
    //下拉事件
    private boolean isLoadMore = false;
    /** 是否显示滚轮到底部 */
    private boolean isScrollBottom = true;
    /**
     * Chooses the mode of updateAccountIdInDataStore. true drops the entries of an account and
     * false rewrites its id. Each receiver branch sets it before calling.
     */
    private boolean isRemoveAccountId = false;//从联系人进入屏蔽后或者移入屏蔽列表后,是否删除对应accountId
    /**
     * Captured before a pull-down load and sent with the server history request as the time to
     * page back from.
     */
    private long firstMsgTime;//最早消息的时间戳
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners are set and before getData writes to them.
        // initMenuPop runs after getData because it needs productModel; without a product the
        // popup stays null and the menu button does nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_comment_activity);
        addReceiver();
        initView();
        setListener();
        initIndicater();
        getData();
        initMenuPop();
    }



    /**
     * 获取当前消息最早的时间
     *
     * @return   消息时间戳
     */
    protected long getFirstMsgTime() {
        // Defaults to now when nothing is loaded, so a history request then pages back from the
        // current time. Otherwise it uses the first element of allCommentList, where setData2View
        // puts each reversed page.
        long firstMsgTime = System.currentTimeMillis();
        if (allCommentList.size() > 0) {
            firstMsgTime = allCommentList.get(0).getTime();
        }
        return firstMsgTime;
    }

    /**
     * 下拉向上刷新
     */
    private void handleMsg() {
        // Taken before the load because getDataFromDB may fall through to the server history
        // request, which sends this time. isLoadMore keeps the shown lists and offsets the query
        // by allCommentList.size().
        firstMsgTime = getFirstMsgTime();
        isLoadMore = true;
        getDataFromDB(currentAccountId, currentEvaluate, currentCommentType);
    }

    private void initIndicater() {
        final ViewGroup.LayoutParams lp = mIndicateView.getLayoutParams();
        ViewTreeObserver viewTreeObserver = mOpinionAllLayout.getViewTreeObserver();
        // The indicator width follows the measured width of the "all" tab on every pre-draw, so it
        // is right after layout changes. Returning true lets the draw go ahead, and the height is
        // fixed at 5 px. The params are set only when the width changed: setting them asks for a
        // new layout, and so a new pre-draw.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (lp.width != mOpinionAllLayout.getMeasuredWidth()) {
                    lp.width = mOpinionAllLayout.getMeasuredWidth();
                    lp.height = 5;
                    mIndicateView.setLayoutParams(lp);
                }
                return true;
            }
        });
    }

    private void initMenuPop() {
        // Without a product record there is no popup, and showMenuPopwindow checks for that null.
        if(productModel != null){
            mCommentMuenPopup = new CommentMenuPopup(productModel.getCaptainId());
        }
    }

    private void getData() {
        // from product view
        fromView = getIntent().getIntExtra("from_view", 0);
        productId = getIntent().getLongExtra("product_id", 0);
        // Only the value 2 is acted on here. It opens the page filtered to the member given by the
        // account_id and name extras, with the opinion tabs hidden.
        int commentType = getIntent().getIntExtra("product_comment-type", 0);
        // update
        ProductCommentAllDao.updateUnReadMsg2Read(productId);
        productModel = ProductDao.queryProductById(productId);
        dealModel = DealDao.queryDealByProductId(productId);
        productMemberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(productId, LorsatoApp.getInstance().getRoot().getMe().accountId);
        // Without a deal, dealMemberModel stays null, and leave() then always offers the confirm
        // dialog.
        if(dealModel != null){
            dealMemberModel = DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(), LorsatoApp.getInstance(this).getRoot().getMe().accountId);
        }

        // check from
        if (commentType == 2) {
            mOpinionLayout.setVisibility(View.GONE);
            mMemberNameLayout.setVisibility(View.VISIBLE);
            currentAccountId = getIntent().getLongExtra("account_id", 0);
            String name = getIntent().getStringExtra("name");
            mMemberNameView.setText(name);
        }

        // The local load, the counts and the waiting-for-check request need both records. Without
        // them the list stays empty and has no adapter, but the two server syncs below still run.
        if (productModel != null && dealModel != null) {
            setView();
            getImageIds();
            // The first page ignores the opinion and type fields and uses -1 and TYPE_ALL.
            // currentAccountId may already hold the member set just above.
            getDataFromDB(currentAccountId, (byte)-1, TYPE_ALL);
            firstMsgTime = getFirstMsgTime();
            getMsgSize();
            //  待审核的信息
            syncWait2Check();
        }
        // sync data from server
        syncCommentMsg();
        // sync Opinion
        syncOpinion();
    }

    /**
     * 同步所有待审核的评论信息
     */
    private void syncWait2Check() {
        // Only the product's captain asks the server for the waiting-for-check count, which comes
        // back as the comment_wait2check_size broadcast. Everyone else gets the bar hidden.
        if (productModel.getCaptainId() == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductCommentWaiting2CheckMsgSize(productId);
        } else {
            mWaiting2CheckLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取全部好评差评的个数
     */
    private void syncOpinion() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncProductCommentOpinion(productId);
    }


    /**
     * 同步服务器信息
     */
    private void syncCommentMsg() {
        // Sends the time of the last shown comment, or 0 when nothing is shown, together with the
        // current opinion filter.
        long latestTime = 0;
        if (commentList != null && commentList.size() > 0 ) {
            latestTime = commentList.get(commentList.size() - 1).getTime();
        }
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncProductNewCommentMsgByProductId(productId, currentEvaluate, latestTime);
    }

    /**
     * 得到当前话题下的所有评论的图片Id
     */
    private void getImageIds() {
        // Cleared first because this runs again on every matching sync-success broadcast, and
        // refilling without it would duplicate the URLs.
        imageUrls.clear();
        ArrayList<Long> imageIds = ProductCommentAllDao.queryImageIdsByProductId(productModel.getProductId());
        if (imageIds != null) {
            for (Long l : imageIds) {
                String imgUrl = Common.getImageUrl(2, l);
                imageUrls.add(imgUrl);
            }
        }
    }

    /**
     * 得到所有信息条目
     */
    private void getMsgSize(){
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductCommentMemberSize(productModel.getProductId());
    }

    /**
     * 从数据库中获取相对应的评论信息
     *
     * @param _accountId
     * @param _opinion
     * @param _commentType
     */
    private void getDataFromDB(long _accountId, byte _opinion, byte _commentType) {
        // Reads up to 15 comments starting at offset allCommentList.size(). With 30 loaded, a
        // load-more asks for rows 30 to 44. Fresh loads clear allCommentList and set isLoadMore to
        // false first, so their offset is 0.
        ArrayList<ProductCommentModel> commentModels = ProductCommentAllDao
                .queryCommentListByProductId(productModel.getProductId(), _accountId, _opinion, _commentType, allCommentList.size(), 15);
        // 从顶部刷新列表--
        if (!isLoadMore) {
            allCommentList.clear();
            commentList.clear();
            accountList.clear();
            productMemberList.clear();
            dealMemberList.clear();
        }
        setData2View(commentModels);
    }

    /**
     * 数据处理
     *
     * @param commentModels
     */
    private void setData2View(final ArrayList<ProductCommentModel> commentModels) {
        // For each comment, its account, product membership and deal membership are looked up. A
        // null is added when there is no deal, so all four lists grow by exactly one per comment.
        if (commentModels != null && commentModels.size() > 0) {
            ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
            ArrayList<ProductMemberModel> productMemberModels = new ArrayList<ProductMemberModel>(0);
            ArrayList<DealMemberModel> dealMemberModels = new ArrayList<DealMemberModel>(0);
            for (ProductCommentModel commentModel : commentModels) {
                accountModels.add(AccountDao.queryAccountById(commentModel.getAccountId()));
                productMemberModels.add(ProductMemberDao.queryProductMemberByProductIdAndAccountId(commentModel.getProductId(), commentModel.getAccountId()));
                if(dealModel != null){
                    dealMemberModels.add(DealMemberDao.queryDealMemberByDealIdAndAccountId(dealModel.getDealId(), commentModel.getAccountId()));
                }else{
                    dealMemberModels.add(null);
                }
            }
            // 模型转换
            Collections.reverse(commentModels);
            Collections.reverse(accountModels);
            Collections.reverse(productMemberModels);
            Collections.reverse(dealMemberModels);
            allCommentList.addAll(0, commentModels);
            commentList.addAll(0, commentModels);
            accountList.addAll(0, accountModels);
            productMemberList.addAll(0, productMemberModels);
            // deal
            dealMemberList.addAll(0, dealMemberModels);
            setAdapter();
            // Posted so the scroll runs after the list has taken the new rows. A load-more selects
            // the row at the page size so the earlier top row stays in view, and a fresh load
            // jumps toward the end.
            mContentView.post(new Runnable() {
                public void run() {
                    if (isLoadMore) {
                        mContentView.setSelectionFromTop(commentModels.size(), 0);
                    } else {
                        // 默认滚动到最低部
                        mContentView.setSelection(mContentView.getBottom());
                    }
                }
            });
            // Ends the pull-down spinner, which is also what clears the state started by the 500
            // ms delay.
            mContentView.onRefreshComplete();
        } else {
            // An empty page on load-more asks the server for history from firstMsgTime when
            // online. The spinner then stays until the sync-success broadcast with type 2 stops
            // it. Offline it stops at once with a toast.
            if (isLoadMore) {
                // check the network is valid
                if (DeviceUtil.isNetConnected(this)) {
                    // get more msg
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncProductHistoryCommentMsgByProductId(productId, currentEvaluate, firstMsgTime);
                } else {
                    mContentView.onRefreshComplete();
                    Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // An empty fresh load still refreshes the adapter, so the cleared lists show as
                // empty.
                setAdapter();
            }
        }
    }

    /**
     * 设置评论适配器
     */
    private void setAdapter() {
        // The adapter is built once with these list objects and later only notified. The lists
        // must therefore be changed in place and never reassigned.
        if (productCommentAdapter == null) {
            productCommentAdapter = new ProductCommentAdapter(commentList, accountList, productMemberList, dealMemberList, imageUrls, productModel, this);
            mContentView.setAdapter(productCommentAdapter);
        } else {
            productCommentAdapter.notifyDataSetChanged();
        }
    }



    @SuppressWarnings("deprecation")
    private void setView() {
        // 主标题加载
        mTitleView.setText(productModel.getTitle());
        // 全部默认被选中
        mOpinionAllView.setTextColor(getResources().getColor(R.color.orange));
        // 原本
        mOrinalView = mOpinionAllView;
        // 更新待审核数据--
        int wait2CheckSize = ProductDao.queryCommentWait2CheckMsgSizeByProductId(productId);
        // Shows the locally stored count at first. The server count arrives later through the
        // comment_wait2check_size broadcast.
        setWait2CheckView(wait2CheckSize);
    }

    @Override
    protected void initView() {
        mTitleView = (TextView)findViewById(R.id.tv_title);
        mBackView = (ImageView)findViewById(R.id.iv_back);
        mMenuView = (ImageView)findViewById(R.id.iv_menu);
        mIndicateView = (TextView)findViewById(R.id.tv_indicater);
        // wait for check
        mWaiting2CheckView = (TextView)findViewById(R.id.tv_waiting2check);
        // 普评价
        mOpinionAllView = (TextView)findViewById(R.id.tv_opinion_all);
        mOpinionGoodView = (TextView)findViewById(R.id.tv_opinion_good);
        mOpinionBadView = (TextView)findViewById(R.id.tv_opinion_bad);
        // 是自己的评论
        mMemberNameCloseView = (ImageView)findViewById(R.id.iv_close);
        mMemberNameView = (TextView)findViewById(R.id.tv_member_name);
        mOpinionLayout = (LinearLayout)findViewById(R.id.ll_opinion);
        mOpinionAllLayout = (LinearLayout)findViewById(R.id.ll_opinion_all);
        mOpinionGoodLayout = (LinearLayout)findViewById(R.id.ll_opinion_good);
        mOpinionBadLayout = (LinearLayout)findViewById(R.id.ll_opinion_bad);
        mMemberNameLayout = (FrameLayout)findViewById(R.id.fl_member_name);
        mWaiting2CheckLayout = (FrameLayout)findViewById(R.id.fl_waiting2check);
        mContentView = (PullToRefreshListView)findViewById(R.id.psv_content);
        mProductLayout = (LinearLayout)findViewById(R.id.ll_product_view);
        mSpeakLayout = (LinearLayout)findViewById(R.id.ll_speak);
        // The pull-down header's last-updated label comes from a shared-preferences key.
        mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
        // handler
        myHandler = new MyHandler(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mMemberNameCloseView.setOnClickListener(this);
        mProductLayout.setOnClickListener(this);
        mSpeakLayout.setOnClickListener(this);
        mOpinionAllLayout.setOnClickListener(this);
        mOpinionGoodLayout.setOnClickListener(this);
        mOpinionBadLayout.setOnClickListener(this);
        mWaiting2CheckLayout.setOnClickListener(this);
        // Keeps isScrollBottom current so incoming comments only auto-scroll a user who is already
        // at the end.
        CommentOnScrollListener onScrollListener = new CommentOnScrollListener();
        mContentView.setOnScrollListener(onScrollListener);
        // 下来刷新数据，使用使用手动刷新
        mContentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // doInBackground does nothing. onPostExecute runs on the main thread, so delay()
                // creates its Handler there.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        delay();
                    }
                }.execute();
            }

            // Only pull-down is handled. Pull-up is ignored.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // nothing to do
            }

        });
    }


    /**
     * 下拉延迟
     */
    public void delay(){
        // After 500 ms, message 0 goes to myHandler, which calls handleMsg only if the activity is
        // still reachable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(0);
            }
        }, 500);
    }



    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            // 返回呈现原界面
            case R.id.iv_back:
                onBackPressed();
                break;
            // 关闭自己的评论区
            case R.id.iv_close:
                // Leaving the member filter resets all three filters. Because isLoadMore is false,
                // getDataFromDB clears the other lists before reloading page one.
                mMemberNameLayout.setVisibility(View.GONE);
                mOpinionLayout.setVisibility(View.VISIBLE);
                allCommentList.clear();
                commentList.clear();
                currentAccountId = 0;
                currentCommentType = TYPE_ALL;
                currentEvaluate = -1;
                isLoadMore = false;
                // close you filter
                getDataFromDB(currentAccountId, (byte)-1, TYPE_ALL);
                break;
            case R.id.iv_menu:
                showMenuPopwindow();
                break;
            case R.id.ll_speak:
                Intent intent =new Intent(this, ProductCommentAddActivity.class);
                intent.putExtra("product_model", productModel);
                // Request code 11. A CLOSE_ACTIVITY_IS_NOT_VALID result for this code finishes
                // this page too.
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_opinion_all:
                // Each tab acts only when it is not already selected. It swaps the colors through
                // mOrinalView, moves the indicator to the tab's left edge, sets currentEvaluate
                // (-1 all, 1 good, 2 bad) and reloads page one.
                if (currentEvaluate != -1) {
                    mOrinalView.setTextColor(getResources().getColor(R.color.gray_dark));
                    mOrinalView = mOpinionAllView;
                    mIndicateView.setX(mOpinionAllLayout.getLeft());
                    mOpinionAllView.setTextColor(getResources().getColor(R.color.orange));
                    currentEvaluate = -1;
                    // 清除数据
                    allCommentList.clear();
                    commentList.clear();
                    isLoadMore = false;
                    getDataFromDB(currentAccountId, currentEvaluate, currentCommentType);
                }
                break;
            case R.id.ll_opinion_good:
                // Same steps as the all tab, with opinion 1.
                if (currentEvaluate != 1) {
                    mOrinalView.setTextColor(getResources().getColor(R.color.gray_dark));
                    mOrinalView = mOpinionGoodView;
                    mIndicateView.setX(mOpinionGoodLayout.getLeft());
                    mOpinionGoodView.setTextColor(getResources().getColor(R.color.orange));
                    currentEvaluate = 1;
                    // 清除数据
                    allCommentList.clear();
                    commentList.clear();
                    isLoadMore = false;
                    getDataFromDB(currentAccountId, currentEvaluate, currentCommentType);
                }
                break;
            case R.id.ll_opinion_bad:
                // Same steps as the all tab, with opinion 2.
                if (currentEvaluate != 2) {
                    mOrinalView.setTextColor(getResources().getColor(R.color.gray_dark));
                    mOrinalView = mOpinionBadView;
                    mIndicateView.setX(mOpinionBadLayout.getLeft());
                    mOpinionBadView.setTextColor(getResources().getColor(R.color.orange));
                    currentEvaluate = 2;
                    // 清除数据
                    allCommentList.clear();
                    commentList.clear();
                    isLoadMore = false;
                    getDataFromDB(currentAccountId, currentEvaluate, currentCommentType);
                }
                break;
            // 展示未处理的评论
            case R.id.fl_waiting2check:
                Intent intentMsgCheck =new Intent(this, ProductCommentCheckActivity.class);
                intentMsgCheck.putExtra("product_id", productModel.getProductId());
                int WAIT2CHECK = 1;
                startActivityForResult(intentMsgCheck, WAIT2CHECK);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_product_view:                // 如果从话题界面进入,点击标题回退,否则打开商品界面
                if (fromView == 1) {
                    onBackPressed();
                } else {
                    // Marks comments read before opening the product page, since this page stays
                    // open underneath.
                    ProductCommentAllDao.updateUnReadMsg2Read(productId);
                    Intent productViewIntent = new Intent(this, ProductViewActivity.class);
                    productViewIntent.putExtra("product_id", productId);
                    startActivity(productViewIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            default:
                break;
        }
    }

    class CommentOnScrollListener implements AbsListView.OnScrollListener {

        public CommentOnScrollListener() {
            super();
        }

        // ignore
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // True when the last row is visible. With the first visible row at 10, 5 rows visible
            // and 15 in total, 10 + 5 == 15.
            isScrollBottom = (visibleItemCount + firstVisibleItem == totalItemCount);
        }
    }

    /**
     * 展示menu 界面
     */
    private void showMenuPopwindow() {
        if (mCommentMuenPopup != null) {
            // resetView highlights the current comment type before showing. The x offset shifts
            // the popup left by half the menu icon's width.
            resetView();
            mCommentMuenPopup.showAsDropDown(mMenuView, -(mMenuView.getMeasuredWidth() / 2), 0);
        }
    }

    /**
     * 关闭menu
     */
    public void dismissMenuPopup(){
        // Called only from the popup's own click handler, so the popup exists when this runs.
        if(mCommentMuenPopup.isShowing()){
            mCommentMuenPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // update
        ProductCommentAllDao.updateUnReadMsg2Read(productId);
        // Returns the intent this page was started with, as RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private LoadingCartoonDialog mProgressDialog;
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Created on first use and reused. stopProgressDialog runs after every broadcast, so
            // the spinner from leave() closes on whichever action arrives next.
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    // add receiver
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("product_leave_comment_success");
        filter.addAction("product_leave_comment_failed");
        // get news
        filter.addAction("product_comment_sync_success");
        filter.addAction("product_comment_sync_failed");
        filter.addAction("comment_wait2check_failed");
        filter.addAction("comment_reject_success");
        filter.addAction("comment_reject_failed");
        filter.addAction("product_is_not_valid");
        filter.addAction("comment_wait2check_size");
        filter.addAction("comment_give_up");
        filter.addAction("comment_new_deal");
        filter.addAction("comment_product_modify");
        filter.addAction("product_member_on_your_block");
        filter.addAction("comment_closed_success");
        filter.addAction("comment_closed_failed");
        filter.addAction("search_comment_out_time");
        filter.addAction("contact_refresh_member_info");
        filter.addAction("com_lorsato_activity_contact_action_change_account_id");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
        mReceiver = new MyReceiver();
        // On API 33 and up the receiver is registered as not exported. Below that, senders must
        // hold the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    // broadcast
    class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("search_comment_out_time".equals(action)) {
                // The time-out label is set only while this activity is the app's current one.
                if (LorsatoApp.currentActivity == ProductCommentActivity.this) {
                    mContentView.getLoadingLayoutProxy(
                            true, false).setHeaderLabel(
                            getString(R.string.time_out));
                }
            } else if ("product_leave_comment_success".equals(action)) {
                // A successful leave marks comments read and closes the page through
                // onBackPressed, which sets RESULT_OK again.
                ProductCommentAllDao.updateUnReadMsg2Read(productId);
                ProductCommentActivity.this.setResult(RESULT_OK, getIntent());
                onBackPressed();
                Toast.makeText(ProductCommentActivity.this, getString(R.string.product_comment_leave_success), Toast.LENGTH_SHORT).show();
            } else if ("product_leave_comment_failed".equals(action)) {
                Toast.makeText(ProductCommentActivity.this, getString(R.string.product_comment_leave_failed), Toast.LENGTH_SHORT).show();
            } else if ("comment_give_up".equals(action)||"comment_new_deal".equals(action)||"comment_closed_success".equals(action)||"comment_closed_failed".equals(action)||"comment_product_modify".equals(action)||"product_member_on_your_block".equals(action)) {
                ProductCommentModel commentModel = (ProductCommentModel) intent.getSerializableExtra("comment_model");
                if (commentModel.getProductId() == productId) {
                    allCommentList.add(commentModel);
                    commentList.add(commentModel);
                    //account为空，在adapter中设置默认值
                    accountList.add(null);
                    productMemberList.add(null);
                    dealMemberList.add(null);
                    setAdapter();
                    if (isScrollBottom) {
                        mContentView.setSelection(mContentView.getBottom());
                    }
                }
            } else if ("product_comment_sync_success".equals(action)) {
                // This local shadows the field, so the field is reached through
                // ProductCommentActivity.this.
                long productId = intent.getLongExtra("product_id", 0);
                if (productId == ProductCommentActivity.this.productId && productModel != null) {
                    // for the new image
                    getImageIds();
                    // The type extra defaults to 0. Type 2 is a history answer, type 0 reloads
                    // page one, and any other value carries the comment list along with its
                    // account and membership lists.
                    byte type = intent.getByteExtra("comment_msg_type", (byte) 0);
                    ArrayList<ProductCommentModel> commentModels = (ArrayList<ProductCommentModel>)intent.getSerializableExtra("comment_msg_list");
                    if (type == 2) {
                        if (commentModels.size() > 0) {
                            for (ProductCommentModel productCommentModel : commentModels) {
                                // History comments are put at the front of allCommentList only.
                                // The shown lists are then filled from the database by
                                // getDataFromDB, and the spinner is stopped whether or not any
                                // arrived.
                                allCommentList.add(0, productCommentModel);
                            }
                            getDataFromDB(currentAccountId, currentEvaluate, currentCommentType);
                        }
                        mContentView.onRefreshComplete();
                    } else if (type == 0) {
                        // show a new msg , but the opinion is not All, you will see nothing
                        if (currentEvaluate == -1) {
                            allCommentList.clear();
                            commentList.clear();
                            isLoadMore = false;
                            getDataFromDB(currentAccountId, (byte) -1, TYPE_ALL);
                        }
                    } else {
                        // The four lists in the intent are appended in the same order, so the
                        // comment at i keeps the account and membership records at i.
                        ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent.getSerializableExtra("account_list");
                        ArrayList<ProductMemberModel> productMemberModels = (ArrayList<ProductMemberModel>) intent.getSerializableExtra("product_member_list");
                        // deal
                        ArrayList<DealMemberModel> dealMemberModels = (ArrayList<DealMemberModel>) intent.getSerializableExtra("deal_member_list");
                        allCommentList.addAll(commentModels);
                        commentList.addAll(commentModels);
                        accountList.addAll(accountModels);
                        productMemberList.addAll(productMemberModels);
                        // deal
                        dealMemberList.addAll(dealMemberModels);
                        setAdapter();
                        // 默认滚动到最低部
                        if (isScrollBottom) {
                            mContentView.setSelection(mContentView.getBottom());
                        }
                    }
                }
            } else if ("comment_reject_success".equals(action)) {
                long commentId = intent.getLongExtra("comment_id", -1);
                // Only the database row is deleted here; the shown lists are left as they are.
                ProductCommentAllDao.deleteCommentByCommentId(commentId);
            } else if ("comment_reject_failed".equals(action)) {
                Toast.makeText(ProductCommentActivity.this, getString(R.string.product_comment_delete_faile), Toast.LENGTH_SHORT).show();
            } else if ("comment_wait2check_size".equals(action)) {
                long productId = intent.getLongExtra("product_id", 0);
                if (productId == ProductCommentActivity.this.productId) {
                    // A size of 0, also the default, hides the waiting-for-check bar.
                    int size = intent.getIntExtra("comment_msg_size_all",0);
                    setWait2CheckView(size);
                }
            } else if ("contact_refresh_member_info".equals(action)) {
                // Remove mode. Only view type 10 drops the account's entries; the new id 0 is not
                // used when removing.
                isRemoveAccountId = true;
                long targetAccountId = intent.getLongExtra("account_id", -1);
                int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                if (viewType == 10){
                    updateAccountIdInDataStore(0,targetAccountId,"");
                }
            } else if ("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
                // Rename mode. The old id becomes the new id and the new nickname in every
                // matching entry.
                isRemoveAccountId = false;
                long oldAccountId = intent.getLongExtra("old_account_id", 0);
                long newAccountId = intent.getLongExtra("new_account_id", 0);
                String nickName = intent.getStringExtra("new_account_nick_name");
                updateAccountIdInDataStore(newAccountId,oldAccountId,nickName);

            } else if ("product_is_not_valid".equals(action)) {
                // The invalid-product page opens only while this activity is current. Its
                // CLOSE_ACTIVITY_IS_NOT_VALID result for code 11 finishes this page.
                if (LorsatoApp.currentActivity == ProductCommentActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid =new Intent(ProductCommentActivity.this,
                            MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid,11);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }else if ("com_lorsato_activity_FriendRequestActivity_block_add_success".equals(action)){
                // A new block reruns getData, including the DAO lookups and the server syncs.
                getData();
            }else {
                // Reached by the two registered actions that have no branch of their own,
                // product_comment_sync_failed and comment_wait2check_failed.
                Toast.makeText(ProductCommentActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Runs after every action, so any open progress dialog closes.
            stopProgressDialog();
        }
    }

    /**
     *
     * 当前评论列表的account/product/deal/内容集合中把老account替换成新的，如果isRemoveAccountId为true 则删除列表中对应的项
     * 包括产品member
     *
     * @param _newAccountId
     * @param _oldAccountId
     * @param _nickName
     */
    public void updateAccountIdInDataStore(long _newAccountId, long _oldAccountId, String _nickName) {
        // In remove mode, allCommentList drops the account's comments; otherwise the new id is set
        // on them.
        for(Iterator<ProductCommentModel> it = allCommentList.iterator();it.hasNext();){
            ProductCommentModel commentModel = it.next();
            if(commentModel.getAccountId() == _oldAccountId){
                if(isRemoveAccountId){
                    it.remove();
                }else{
                    commentModel.setAccountId(_newAccountId);
                }
            }
        }
        if(isRemoveAccountId){
            // commentList is walked backwards by index, and the same index is removed from all
            // four parallel lists. Going backwards keeps earlier indexes valid as items are
            // removed.
            for(int i = commentList.size() - 1; i >= 0; i--){
                if(commentList.get(i).getAccountId() == _oldAccountId){
                    commentList.remove(i);
                    accountList.remove(i);
                    productMemberList.remove(i);
                    dealMemberList.remove(i);
                }
            }
        }
        // The loops below apply the same rule to each list separately: set the new id on matching
        // entries, or drop any entry still carrying the old id.
        for(Iterator<DealMemberModel> itDealMem = dealMemberList.iterator();itDealMem.hasNext();){
            DealMemberModel dealMemberModel = itDealMem.next();
            if(dealMemberModel != null && dealMemberModel.getAccountId() == _oldAccountId){
                if(isRemoveAccountId){
                    itDealMem.remove();
                }else{
                    dealMemberModel.setAccountId(_newAccountId);
                }
            }
        }
        for(Iterator<AccountModel> itAccount = accountList.iterator();itAccount.hasNext();){
            AccountModel accountModel = itAccount.next();
            // Null checks are needed because broadcast comments add null placeholders. Rename mode
            // also copies the nickname.
            if(accountModel != null && accountModel.getAccountId() == _oldAccountId){
                if(isRemoveAccountId){
                    itAccount.remove();
                }else{
                    accountModel.setAccountId(_newAccountId);
                    accountModel.setName(_nickName);
                }
            }
        }
        for(Iterator<ProductMemberModel> itProMem = productMemberList.iterator();itProMem.hasNext();){
            ProductMemberModel productMember = itProMem.next();
            if(productMember != null && productMember.getAccountId() == _oldAccountId){
                if(isRemoveAccountId){
                    itProMem.remove();
                }else{
                    productMember.setAccountId(_newAccountId);
                }
            }
        }
        for(Iterator<ProductCommentModel> it = commentList.iterator();it.hasNext();){
            ProductCommentModel commentModel = it.next();
            if(commentModel.getAccountId() == _oldAccountId){
                if(isRemoveAccountId){
                    it.remove();
                }else{
                    commentModel.setAccountId(_newAccountId);
                }
            }
        }
        // Skipped until the first load has created the adapter.
        if(productCommentAdapter != null){
            productCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 复位strip效果
     */
    public void resetView(){
        // Item i is highlighted when i equals currentCommentType + 1. TYPE_PRICE (2) highlights
        // menuLayouts[3], the price row. The array is filled only once the popup exists.
        for(int i=0;i<menuLayouts.length;i++){
            if(currentCommentType+1 == i){
                menuLayouts[i].setBackgroundResource(R.drawable.menu_layout_item_selected);
            }else{
                menuLayouts[i].setBackgroundResource(R.drawable.menu_layout_style_transparent_selector);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog and unregisters the receiver registered in onCreate.
        stopProgressDialog();
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    public void setWait2CheckView(int size){
        if (size > 0) {
            mWaiting2CheckLayout.setVisibility(View.VISIBLE);
            // The waiting-for-check count is placed into the format string resource.
            mWaiting2CheckView.setText(String.format(getString(R.string.product_comment_waiting2check), size));
        } else {
            mWaiting2CheckLayout.setVisibility(View.GONE);
        }
    }

    public void leave(){
        // A member holding a quantity above 0 in a deal with status 20 or 30 only gets an
        // information dialog. Everyone else gets a confirm dialog for leaving.
        if (dealMemberModel!= null && dealMemberModel.getQuantity() > 0 && dealModel.getStatus() == 20) {
            new CommonDialog(this)
                    .setTitle(getString(R.string.exit))
                    .setMessage(
                            getString(R.string.product_exit_info1))
                    .setPositiveButton(getString(R.string.ok), null).show();
        } else if (dealMemberModel != null && dealMemberModel.getQuantity() > 0 && dealModel.getStatus() == 30) {
            new CommonDialog(this)
                    .setTitle(getString(R.string.exit))
                    .setMessage(
                            getString(R.string.product_exit_info2))
                    .setPositiveButton(getString(R.string.ok), null).show();
        } else {// exit
            new CommonDialog(this)
                    .setTitle(getString(R.string.exit))
                    .setMessage(
                            getString(R.string.product_exit_info3))
                    .setPositiveButton(getString(R.string.confirm),
                            new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    // Leaving needs a network connection. The answer arrives as
                                    // the product_leave_comment_success or
                                    // product_leave_comment_failed broadcast, which also stops the
                                    // progress dialog.
                                    if (DeviceUtil.isNetConnected(ProductCommentActivity.this)) {
                                        showProgressDialog();
                                        LorsatoApp.getInstance(ProductCommentActivity.this).getRoot().getC2SCtrl().leaveProductComment(productId);
                                    } else {
                                        Toast.makeText(ProductCommentActivity.this, getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            int ACCOUNT_VIEW = 3;
            // A member chosen in ProductMembersActivity enters the single-member filter. The
            // reload uses -1 and TYPE_ALL rather than the current opinion and type fields.
            if (requestCode == VIEW_MEMBER){
                mOpinionLayout.setVisibility(View.GONE);
                mMemberNameLayout.setVisibility(View.VISIBLE);
                currentAccountId = data.getLongExtra("account_id", 0);
                String name = data.getStringExtra("name");
                mMemberNameView.setText(name);

                isLoadMore = false;
                allCommentList.clear();
                getDataFromDB(currentAccountId, (byte)-1, TYPE_ALL);
            } else if(requestCode == ACCOUNT_VIEW){
                // Every loaded account record with the returned id gets the new name and avatar
                // version, then the adapter is refreshed.
                long accountId = data.getLongExtra("account_id", 0);
                String name = data.getStringExtra("name");
                int avatarVersion = data.getIntExtra("avatar_version",0);
                for (AccountModel accountModel : accountList) {
                    if (accountModel!=null && accountModel.getAccountId() == accountId) {
                        accountModel.setName(name);
                        accountModel.setAvatarVersion(avatarVersion);
                    }
                }
                setAdapter();
            }
        } else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID) {
            // An invalid-product result from the add page or the members page closes this page as
            // well, passing the same code up.
            if (requestCode == 11 || requestCode == VIEW_MEMBER) {
                ProductCommentAllDao.updateUnReadMsg2Read(productId);
                setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }
    }



    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a finished
     * activity alive. Messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<ProductCommentActivity> mActivity;

        MyHandler(ProductCommentActivity activity) {
            mActivity = new WeakReference<ProductCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProductCommentActivity theActivity = mActivity.get();
            if (theActivity != null) {
                theActivity.handleMsg();
            }
        }
    }

    private class CommentMenuPopup extends PopupWindow implements View.OnClickListener {
        @SuppressLint("InflateParams")
        public CommentMenuPopup(long _captainId){
            View view = LayoutInflater.from(ProductCommentActivity.this).inflate(R.layout.product_comment_menu_popup,null);
            menuLayouts[0] = (LinearLayout)view.findViewById(R.id.ll_all);
            menuLayouts[1] = (LinearLayout)view.findViewById(R.id.ll_general);
            menuLayouts[2] = (LinearLayout)view.findViewById(R.id.ll_product);
            menuLayouts[3] = (LinearLayout)view.findViewById(R.id.ll_price);
            menuLayouts[4] = (LinearLayout)view.findViewById(R.id.ll_service);
            menuLayouts[5] = (LinearLayout)view.findViewById(R.id.ll_sales_feedback);
            LinearLayout members = (LinearLayout) view.findViewById(R.id.ll_members);
            LinearLayout leave = (LinearLayout) view.findViewById(R.id.ll_leave);
            // Leave is offered only to active product members who are not the captain.
            if(_captainId != LorsatoApp.getInstance(ProductCommentActivity.this).getRoot().getMe().accountId && productMemberModel != null && productMemberModel.isActive()){
                leave.setVisibility(View.VISIBLE);
            }else{
                leave.setVisibility(View.GONE);
            }
            menuLayouts[0].setOnClickListener(this);
            menuLayouts[1].setOnClickListener(this);
            menuLayouts[2].setOnClickListener(this);
            menuLayouts[3].setOnClickListener(this);
            menuLayouts[4].setOnClickListener(this);
            menuLayouts[5].setOnClickListener(this);
            members.setOnClickListener(this);
            leave.setOnClickListener(this);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(view);
            // A background drawable is set together with outside touch and focus, so touching
            // outside or pressing back dismisses the popup.
            setBackgroundDrawable(new ColorDrawable());
            setOutsideTouchable(true);
            setFocusable(true);
        }

        @Override
        public void onClick(View v) {
            // Every item closes the menu first. Type items then reload only when they change the
            // type.
            dismissMenuPopup();
            switch(v.getId()){
                case R.id.ll_all:
                    if(currentCommentType != TYPE_ALL){
                        currentCommentType = TYPE_ALL;
                        doFilterData();
                    }
                    break;
                case R.id.ll_general:
                    if(currentCommentType != TYPE_GENERAL){
                        currentCommentType = TYPE_GENERAL;
                        doFilterData();
                    }
                    break;
                case R.id.ll_product:
                    if(currentCommentType != TYPE_PRODUCT){
                        currentCommentType = TYPE_PRODUCT;
                        doFilterData();
                    }
                    break;
                case R.id.ll_price:
                    if(currentCommentType != TYPE_PRICE){
                        currentCommentType = TYPE_PRICE;
                        doFilterData();
                    }
                    break;
                case R.id.ll_service:
                    if(currentCommentType != TYPE_SERVICE){
                        currentCommentType = TYPE_SERVICE;
                        doFilterData();
                    }
                    break;
                case R.id.ll_sales_feedback:
                    if(currentCommentType != TYPE_SALES_FEEDBACK){
                        currentCommentType = TYPE_SALES_FEEDBACK;
                        doFilterData();
                    }
                    break;
                case R.id.ll_members:
                    Intent intent = new Intent(ProductCommentActivity.this, ProductMembersActivity.class);
                    // The members page is opened with the product id, captain id and title. A
                    // chosen member comes back through onActivityResult under VIEW_MEMBER.
                    intent.putExtra("product_member_from", 2);
                    intent.putExtra("product_id", productModel.getProductId());
                    intent.putExtra("deal_manager_id", productModel.getCaptainId());
                    intent.putExtra("deal_title", productModel.getTitle());
                    startActivityForResult(intent, VIEW_MEMBER);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.ll_leave:
                    leave();
                    break;
                default:
                    break;
            }
        }

        /**
         * Keeps currentAccountId and currentEvaluate, so the type filter combines with the member
         * and opinion filters, and reloads page one.
         */
        private void doFilterData(){
            allCommentList.clear();
            commentList.clear();
            isLoadMore = false;
            getDataFromDB(currentAccountId, currentEvaluate,currentCommentType);
        }




    }
}
