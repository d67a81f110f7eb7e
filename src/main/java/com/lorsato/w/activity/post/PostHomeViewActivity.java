/*
 * Hosts two post-list fragments behind a two-tab header: "all" at index 0 and "past two weeks" at
 * index 1, plus a search entry and a back button. onCreate builds the fragment list first, reusing
 * any instances the fragment manager restored, then initView adds or shows the index-1 fragment as
 * the default tab. A tab tap updates the header highlight through currentType, stores the chosen
 * index under the post_home_type preference and calls showTab, which adds the fragment if needed
 * and shows only that one.
 */
package com.lorsato.w.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.fragment.posthomefragment.PostAllFragment;
import com.lorsato.w.fragment.posthomefragment.PostTwoWeeksFragment;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PostHomeViewActivity extends BaseFragmentActivity implements
        View.OnClickListener{
    private ImageView ivBack;
    private TextView mAllView;
    private TextView mPast2WeeksView;
    private TextView mAllIndicatorView;
    private TextView mPast2WeeksIndicatorView;
    private RelativeLayout rlSearchLayout;
    private RelativeLayout rlPast2WeeksLayout;
    private RelativeLayout rlAllLayout;
    /**
     * Holds exactly two entries after setFragmentData: index 0 is the all-posts fragment and index
     * 1 the two-week fragment. Every index-based lookup relies on this order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>(0);
    /**
     * Tab whose header is highlighted, 0 or 1. It starts at 1 to match the default tab.
     */
    private byte currentType = 1;
    /**
     * Index into fragments of the tab being shown. It starts at 1, the two-week tab, and is
     * written to preferences as its decimal string, for example "1".
     */
    private byte mCurrentFragmentIdx = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_home_view_activity);
        // Must run before initView, which reads fragments.get(1).
        setFragmentData();
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mAllView = (TextView) findViewById(R.id.tv_all);
        mPast2WeeksView = (TextView) findViewById(R.id.tv_past2weeks);
        mAllIndicatorView = (TextView) findViewById(R.id.tv_all_indicator);
        mPast2WeeksIndicatorView = (TextView) findViewById(R.id.tv_past2weeks_indicator);

        rlSearchLayout = (RelativeLayout) findViewById(R.id.search_posts_rl_search);
        rlPast2WeeksLayout = (RelativeLayout) findViewById(R.id.ll_past2weeks);
        rlAllLayout = (RelativeLayout) findViewById(R.id.ll_all);
        // Stores the default index on each creation, so the preference matches the tab actually
        // shown.
        SharedPreferencesUtil.writeValueByKey(this, "post_home_type", Byte.toString(mCurrentFragmentIdx));
        // On a fresh start the index-1 fragment is not yet added, so it is added here.
        if (!fragments.get(1).isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.post_home_content, fragments.get(1));
            ft.commit();
        } else {
            // Restored tabs keep their own shown state; the default tab is shown, as the header is.
            getSupportFragmentManager().beginTransaction().show(fragments.get(1)).hide(fragments.get(0)).commit();
        }
    }

    /**
     * Fills the list only when it is empty. After recreation the fragment manager already holds
     * instances, found here by type, and reusing them avoids adding second copies to the
     * container. Missing instances are created new, and the order of the two adds fixes indexes 0
     * and 1.
     */
    private void setFragmentData() {
        if (fragments.isEmpty()) {
            Fragment restoredAll = null;
            Fragment restoredTwoWeeks = null;
            List<Fragment> restored = getSupportFragmentManager().getFragments();
            if (restored != null) {
                for (Fragment f : restored) {
                    if (f instanceof PostAllFragment) {
                        restoredAll = f;
                    } else if (f instanceof PostTwoWeeksFragment) {
                        restoredTwoWeeks = f;
                    }
                }
            }
            fragments.add(restoredAll != null ? restoredAll : new PostAllFragment());
            fragments.add(restoredTwoWeeks != null ? restoredTwoWeeks : new PostTwoWeeksFragment());
        }
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        rlSearchLayout.setOnClickListener(this);
        rlPast2WeeksLayout.setOnClickListener(this);
        rlAllLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Looked up before the switch, so on a tab tap this is the tab being left, which receives
        // onPause before the switch.
        Fragment mFragment = fragments.get(mCurrentFragmentIdx);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.search_posts_rl_search:
                Intent intent = new Intent(this, PostPopularSearchViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_past2weeks:
                mFragment.onPause();

                // Header colours change only when the tab actually changes; tapping the active tab
                // still runs showTab again.
                if (currentType != 1) {
                    currentType = 1;
                    resetView();
                }

                mCurrentFragmentIdx = 1;
                SharedPreferencesUtil.writeValueByKey(this, "post_home_type", Byte.toString(mCurrentFragmentIdx));
                showTab(mCurrentFragmentIdx);

                break;
            case R.id.ll_all:
                mFragment.onPause();

                if (currentType != 0) {
                    currentType = 0;
                    resetView();
                }

                mCurrentFragmentIdx = 0;
                SharedPreferencesUtil.writeValueByKey(this, "post_home_type", Byte.toString(mCurrentFragmentIdx));
                showTab(mCurrentFragmentIdx);

                break;
        }
    }

    /**
     * An already added fragment gets onResume; otherwise it is added, and
     * executePendingTransactions applies that at once so the following show/hide transaction finds
     * it attached. Then index is shown and the other entry hidden; for example, index 0 shows the
     * all-posts fragment and hides the two-week one.
     */
    private void showTab(int index) {
        FragmentTransaction fragmentTransaction;
        Fragment mFragment = fragments.get(index);

        if (mFragment.isAdded()) {
            mFragment.onResume();
        } else {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.post_home_content, mFragment);
            fragmentTransaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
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

    /**
     * 0 colours the all tab orange-yellow with its indicator visible, and 1 does the same for the
     * two-week tab. The other tab turns dark gray with an INVISIBLE indicator, which keeps its
     * space so the layout does not shift.
     */
    private void resetView() {
        switch (currentType) {
            case 0:
                mAllView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mPast2WeeksView.setTextColor(getResources().getColor(R.color.gray_dark));
                mAllIndicatorView.setVisibility(View.VISIBLE);
                mPast2WeeksIndicatorView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mPast2WeeksView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mAllView.setTextColor(getResources().getColor(R.color.gray_dark));
                mPast2WeeksIndicatorView.setVisibility(View.VISIBLE);
                mAllIndicatorView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
