/*
 * Lets the user search the members of one product by keyword and pick one, sending the chosen
 * account id and name back to the caller. onCreate wires up views and listeners, registers a
 * broadcast receiver, reads the product extras and raises the keyboard. A search action sends the
 * keyword to the app's client controller, and the results come back later as a broadcast. That
 * broadcast replaces three parallel lists, which the inner adapter reads by position. Tapping an
 * avatar opens the member view, and its result updates the relation type of the tapped row.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Results are not returned by search(); they arrive through MyReceiver, which must be registered
 * before the first search.
 */
public class ProductMemberSearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mClearView;
    private TextView mCancelView,mNoResultView;
    private EditText mSearchView;
    private ListView mMemberView;
    private LinearLayout mContentLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this screen
     * exists.
     */
    private MyReceiver mReceiver;

    /**
     * Filled from the launching intent; both default to 0 when the extra is missing.
     */
    private long productId,captainId;
    private String productTitle;

    private ProductMemberAdapter mProductMemberAdapter;

    /**
     * The three lists run in parallel: index i of each describes the same member. The receiver
     * replaces all three at once, and the adapter reads them by position.
     */
    private ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);
    private ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0);
    private ArrayList<Integer> quantityList = new ArrayList<Integer>(0);

    /**
     * Request code for the member view; onActivityResult only acts on results carrying this code.
     */
    private final int MEMBER_VIEW = 1;

    /**
     * The receiver is registered before getData, but no search can start until the user acts, so
     * productId is set by the time it is needed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_member_search_activity);

        initView();
        setListener();
        registReceiver();
        getData();
        showKeyBoard();
    }

    /**
     * captainId is compared with each row's account id to show the captain label; with the default
     * 0, the label only shows for an account whose id is 0.
     */
    private void getData(){
        productId = getIntent().getLongExtra("product_id", 0);
        captainId = getIntent().getLongExtra("deal_manager_id", 0);
        productTitle = getIntent().getStringExtra("deal_title");
    }

    /**
     * 初始化变量
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mCancelView = (TextView) findViewById(R.id.tv_cancel);
        mNoResultView = (TextView) findViewById(R.id.tv_no_result);
        mClearView = (ImageView) findViewById(R.id.iv_clear);
        mSearchView = (EditText) findViewById(R.id.tv_search);
        mMemberView = (ListView) findViewById(R.id.lv_members);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * 设置监听器和事件响应
     * **/
    @Override
    protected void setListener() {
        mCancelView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        // The keyboard's search key triggers the request only when the device is online; otherwise
        // a toast is shown and nothing is sent.
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v , int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    if(DeviceUtil.isNetConnected(ProductMemberSearchActivity.this)){
                        search();
                    }else{
                        Toast.makeText(ProductMemberSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 点击事件响应函数
     * **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Only the text is cleared; the current result list stays on screen until the next
                // search's broadcast.
                mSearchView.setText("");
                break;
        }
    }

    /**
     * 注册广播
     */
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("deal_member_search_success");
        // From API 33 the receiver is registered as not exported; older versions instead require
        // the sender to hold the permission from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * 收起键盘
     * */
    private void hideKeyBoard(){
        if(getCurrentFocus() != null){
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     * */
    private void showKeyBoard(){
        // Focus and the soft input are requested 200 ms later, after onCreate has returned, rather
        // than while the layout is still being set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchView, 0);
            }
        }, 200);
    }

    /**
     * 销毁资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        hideKeyBoard();
        // Pairs with registReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * 适配器
     */
    class ProductMemberAdapter extends BaseAdapter {

        /**
         * The row count comes from productMemberList alone, so getView needs accountList and
         * quantityList to be at least as long and in the same order.
         */
        @Override
        public int getCount() {
            return productMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every branch below sets visibility both ways, because a recycled convertView still
            // holds the previous row's state.
            final AccountModel accountModel = accountList.get(position);
            final ProductMemberModel productMemberModel = productMemberList.get(position);
            int quantity = quantityList.get(position);

            ViewHold viewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductMemberSearchActivity.this).inflate(R.layout.product_member_item,
                        null);
                viewHold = new ViewHold();
                viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHold.mCaptainView = (TextView) convertView.findViewById(R.id.tv_captain);
                viewHold.mOpinionView = (ImageView) convertView.findViewById(R.id.iv_opinion);
                viewHold.mRaltionView = (TextView) convertView.findViewById(R.id.tv_relation);
                viewHold.mRaltionView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
                viewHold.mIsBoughtView = (TextView) convertView.findViewById(R.id.tv_is_bought);
                viewHold.mMoreView = (ImageView) convertView.findViewById(R.id.iv_more);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // A row tap returns the member's account id and name with RESULT_OK in the intent this
            // screen was started with, then closes the screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("account_id", accountModel.getAccountId());
                    resultIntent.putExtra("name", accountModel.getName());
                    setResult(RESULT_OK, resultIntent);
                    onBackPressed();
                }
            });

            viewHold.mHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position is kept in the list view's tag so onActivityResult knows
                    // which row the returned relation type belongs to.
                    mMemberView.setTag(position);
                    Intent intent = new Intent(ProductMemberSearchActivity.this, MemberViewActivity.class);
                    intent.putExtra("account_id", accountModel.getAccountId());
                    intent.putExtra("titleMemberFromWhere" , productTitle);
                    intent.putExtra("memberFromWhere" , 2);
                    startActivityForResult(intent, MEMBER_VIEW);
                    overridePendingTransition(R.anim.slide_left_in ,
                            R.anim.slide_left_out);
                }
            });

            viewHold.mNameView.setText(accountModel.getName());

            if (accountModel.getAccountId() == captainId) {
                viewHold.mCaptainView.setVisibility(View.VISIBLE);
            } else {
                viewHold.mCaptainView.setVisibility(View.GONE);
            }

            if (productMemberModel.getOpinion() == 1) {
                viewHold.mOpinionView.setVisibility(View.VISIBLE);
                viewHold.mOpinionView.setImageResource(R.drawable.statusthumbup);
            } else if (productMemberModel.getOpinion() == 2) {
                viewHold.mOpinionView.setVisibility(View.VISIBLE);
                viewHold.mOpinionView.setImageResource(R.drawable.statusthumbdown);
            } else {
                viewHold.mOpinionView.setVisibility(View.GONE);
            }

            // Types 1 to 3 show a single label: friend, leader or fans. Type 4 shows both the
            // leader and fans labels. Any other value hides both.
            switch (accountModel.getRelationType()) {
                case 1:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_friend));
                    break;
                case 2:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_leader));
                    break;
                case 3:
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_fans));
                    break;
                case 4:
                    viewHold.mRaltionView.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView.setText(getString(R.string.contact_leader));
                    viewHold.mRaltionView2.setVisibility(View.VISIBLE);
                    viewHold.mRaltionView2.setText(getString(R.string.contact_fans));
                    break;
                default:
                    viewHold.mRaltionView.setVisibility(View.GONE);
                    viewHold.mRaltionView2.setVisibility(View.GONE);
                    break;
            }

            // 5: the member has hidden themselves from this account
            if(accountModel.getOppositeRelationType() == 5){
                // This branch runs after the relation switch, so it overrides the labels, name and
                // avatar set above. It also disables both the row tap and the avatar tap.
                viewHold.mRaltionView.setVisibility(View.GONE);
                viewHold.mRaltionView2.setVisibility(View.GONE);
                viewHold.mNameView.setText(R.string.contact_been_hiddlen);
                viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
                viewHold.mHeadView.setEnabled(false);
                viewHold.mMoreView.setVisibility(View.GONE);
                convertView.setEnabled(false);
            }else{
                viewHold.mHeadView.setEnabled(true);
                viewHold.mMoreView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            }

            // For example, a quantity of 2 is formatted into the product_bought string and shown.
            // A quantity of 0 or less hides the view.
            if (quantity > 0) {
                viewHold.mIsBoughtView.setVisibility(View.VISIBLE);
                viewHold.mIsBoughtView.setText(String.format(getString(R.string.product_bought) , quantity));
            } else {
                viewHold.mIsBoughtView.setVisibility(View.GONE);
            }

            // Hidden members skip image loading, so the loader does not replace the blocked
            // placeholder avatar set above.
            if(accountModel.getOppositeRelationType() != 5){
                String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId() ,
                        accountModel.getAvatarVersion());
                ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri ,
                        viewHold.mHeadView ,
                        ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
            }

            return convertView;
        }

        class ViewHold {
            ImageView mHeadView;
            TextView mNameView;
            TextView mCaptainView;
            ImageView mOpinionView;
            TextView mRaltionView;
            TextView mRaltionView2;
            TextView mIsBoughtView;
            ImageView mMoreView;
        }
    }

    /**
     * Creates and attaches the adapter on first use; later calls only notify it. The adapter reads
     * the activity's list fields on every call, so it picks up lists the receiver has swapped in.
     */
    private void setAdapter() {
        if(mProductMemberAdapter == null){
            mProductMemberAdapter = new ProductMemberAdapter();
            mMemberView.setAdapter(mProductMemberAdapter);
        }else{
            mProductMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 活动返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == MEMBER_VIEW) {
                int relationType = data.getIntExtra("relation_type", 0);
                Object tag = mMemberView.getTag();
                // The tag holds the position saved on avatar tap; with no tag, position is -1 and
                // nothing changes. For example, tag 3 with five accounts updates accountList[3]
                // and redraws. A tag of 5 or more with five accounts is ignored.
                int position = tag == null ? -1 : Integer.parseInt(tag.toString());
                if (position >= 0 && position < accountList.size()) {
                    accountList.get(position).setRelationType(relationType);
                    setAdapter();
                }
            }
        }
    }

    /**
     * 搜索
     * */
    protected void search(){
        String keyWord = mSearchView.getText().toString().trim();
        // A keyword that is empty after trimming sends nothing and leaves the no-result view as it
        // is.
        if(!TextUtils.isEmpty(keyWord)) {
            mNoResultView.setVisibility(View.GONE);
            LorsatoApp.getInstance(ProductMemberSearchActivity.this).getRoot()
                    .getC2SCtrl().searchProductMembersByKeyWord(productId, keyWord);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 广播接收类
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("deal_member_search_success".equals(action)) {
                // All three lists are replaced by the broadcast's extras, so earlier results are
                // discarded rather than merged.
                accountList = (ArrayList<AccountModel>)
                        intent.getSerializableExtra("contact_list");
                productMemberList = (ArrayList<ProductMemberModel>)
                        intent.getSerializableExtra("product_member_list");
                quantityList = (ArrayList<Integer>)
                        intent.getSerializableExtra("deal_quantity_list");

                // A null or empty product member list hides the content and shows the no-result
                // text. Otherwise the content is shown and the adapter is created or refreshed.
                if(productMemberList == null || productMemberList.size() == 0){
                    mContentLayout.setVisibility(View.GONE);
                    mNoResultView.setVisibility(View.VISIBLE);
                }else {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mNoResultView.setVisibility(View.GONE);
                    setAdapter();
                }
            } else {
                Toast.makeText(ProductMemberSearchActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
