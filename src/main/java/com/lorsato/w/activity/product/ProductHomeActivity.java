/*
 * Product home screen with two fragment tabs, open and closed, shown in product_home_content, plus
 * buttons for search, related products and an "all" category. setFragmentData must run before
 * initView, because initView attaches the first fragment in the list. After recreation, fragments
 * the manager already holds are found by tag and reused instead of created again. A tab click
 * pauses the current fragment, restyles the header if the tab changed, then lets showTab attach
 * the target if needed, show it and hide the other. Positions in fragments, FRAGMENT_TAGS and
 * mCurrentFragmentIdx all refer to the same tabs.
 */
package com.lorsato.w.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.view.CategoryButton;
import com.lorsato.w.fragment.producthomefragment.ProductHomeClosedFragment;
import com.lorsato.w.fragment.producthomefragment.ProductHomeOpenFragment;
import com.lorsato.w.model.ProductCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class ProductHomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView mBackView;
    private LinearLayout mSearchLayout;
    private Button mMyProductView;
    private CategoryButton mOriginalView;
    private CategoryButton mAllView;
    private TextView mOpenView;
    private RelativeLayout mOpenLayout;
    private TextView mClosedView;
    private RelativeLayout mCloseLayout;
    private TextView mClosedIndicatorView;
    private TextView mOpenIndicatorView;
    /**
     * Index 0 is the open tab and index 1 the closed tab, matching FRAGMENT_TAGS and
     * mCurrentFragmentIdx.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>(0);
    private static final String[] FRAGMENT_TAGS = {"product_home_open", "product_home_closed"};
    private long categoryId = 0;
    private int mCurrentFragmentIdx = 0;
    /**
     * Header style: 1 for open, 2 for closed. resetView reads it, and onClick changes it only when
     * the tab actually changes.
     */
    private byte currentType = 1;
    private ArrayList<ProductCategoryModel> mCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_home_activity);

        setFragmentData();
        initView();
        setListener();
    }

    private void setFragmentData() {
        // Fills the list only once. Lookup by tag returns fragments restored after recreation, so
        // they are not added a second time.
        if (fragments.isEmpty()) {
            Fragment open = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[0]);
            Fragment closed = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[1]);
            fragments.add(open != null ? open : new ProductHomeOpenFragment());
            fragments.add(closed != null ? closed : new ProductHomeClosedFragment());
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mSearchLayout = (LinearLayout) findViewById(R.id.ll_search);
        mMyProductView = (Button) findViewById(R.id.bt_my_product);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_category);
        mAllView = (CategoryButton) findViewById(R.id.ccb_category_all);
        mOpenView = (TextView) findViewById(R.id.tv_open);
        mOpenLayout = (RelativeLayout) findViewById(R.id.ll_open);
        mOpenIndicatorView = (TextView) findViewById(R.id.tv_open_indicator);
        mClosedView = (TextView) findViewById(R.id.tv_closed);
        mCloseLayout = (RelativeLayout) findViewById(R.id.ll_closed);
        mClosedIndicatorView = (TextView) findViewById(R.id.tv_closed_indicator);

        // Remembers the checked category button so the next selection can uncheck it.
        mOriginalView = mAllView;
        mAllView.setChecked(true);

        // A first launch attaches only the open tab; the closed tab is attached by showTab when
        // first selected.
        if (!fragments.get(0).isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.product_home_content, fragments.get(0), FRAGMENT_TAGS[0]);
            ft.commit();
        } else {
            // Restored tabs keep their own shown state; the open tab is shown, as the header is.
            getSupportFragmentManager().beginTransaction().show(fragments.get(0)).hide(fragments.get(1)).commit();
        }
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mMyProductView.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mOpenLayout.setOnClickListener(this);
        mCloseLayout.setOnClickListener(this);
        mAllView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        ProductHomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch, so a tab click pauses the fragment being left. Clicking the
        // current tab again pauses it, and showTab then resumes it.
        Fragment mFragment = fragments.get(mCurrentFragmentIdx);
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.fl_network_error:
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_open:
                mFragment.onPause();
                if (currentType != 1) {
                    currentType = 1;
                    resetView();
                }
                // Index and display are updated even when the tab has not changed.
                mCurrentFragmentIdx = 0;
                showTab(mCurrentFragmentIdx);
                break;
            case R.id.ll_closed:
                mFragment.onPause();
                if (currentType != 2) {
                    currentType = 2;
                    resetView();
                }
                mCurrentFragmentIdx = 1;
                showTab(mCurrentFragmentIdx);
                break;
            case R.id.bt_my_product:
                startActivity(new Intent(this, RelatedProductsActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_search:
                startActivity(new Intent(this, ProductSearchActivity.class));
                break;
            case R.id.ccb_category_all:
                // Unchecks the previously checked button before checking All, and resets
                // categoryId to 0.
                mOriginalView.setChecked(false);
                mAllView.setChecked(true);
                mOriginalView = mAllView;
                categoryId = 0;
                break;
        }
    }

    private void showTab(int index) {
        Fragment mFragment = fragments.get(index);
        FragmentTransaction fragmentTransaction;
        // An attached fragment gets onResume called directly, pairing with the direct onPause in
        // onClick rather than going through the fragment manager.
        if (mFragment.isAdded()) {
            mFragment.onResume();
        } else {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.product_home_content, mFragment, FRAGMENT_TAGS[index]);
            fragmentTransaction.commit();
            // Runs the add right away so the fragment is attached before the following show/hide
            // transaction.
            getSupportFragmentManager().executePendingTransactions();
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Shows only the chosen index and hides every other fragment in the list.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (index == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    private void resetView() {
        // 1 highlights the open label and indicator, 2 the closed ones. INVISIBLE keeps the hidden
        // indicator's layout space.
        switch (currentType) {
            case 1:
                mOpenView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mClosedView.setTextColor(getResources().getColor(R.color.gray_dark));
                mOpenIndicatorView.setVisibility(View.VISIBLE);
                mClosedIndicatorView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mOpenView.setTextColor(getResources().getColor(R.color.gray_dark));
                mClosedView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mOpenIndicatorView.setVisibility(View.INVISIBLE);
                mClosedIndicatorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
