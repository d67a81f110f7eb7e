/*
 * Shows three meeting-list tabs (not yet started, in session, ended) as fragments sharing one
 * container, with a city header and buttons that open other screens. onCreate builds the fragment
 * list, reusing any fragments restored by tag. It then binds the views and adds or shows the first
 * tab, wires the click handler, and finally fills the city label from settings or opens the city
 * picker when no city is stored. The fragment list must be filled before initView, which reads
 * entries 0 to 2. A tab click pauses the tab being left, repaints the header through currentType,
 * and calls showTab to show only the chosen fragment.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.me.MyCityViewActivity;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.fragment.meetinghomefragment.MeetingHomeFutureFragment;
import com.lorsato.w.fragment.meetinghomefragment.MeetingHomeInSessionFragment;
import com.lorsato.w.fragment.meetinghomefragment.MeetingHomePastFragment;

import java.util.ArrayList;
import java.util.List;

public class MeetingHomeActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Fixed order: index 0 is not yet started, 1 is in session, 2 is ended; each index is also the
     * suffix of that fragment's tag.
     */
    public List<Fragment> fragments = new ArrayList<>(0);
    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private final int MY_CITY = 1;
    /**
     * Tag prefix; with the index appended it lets setFragmentData find fragments again after the
     * activity is recreated.
     */
    private static final String TAB_TAG = "meeting_tab_";
    private ImageView mBackView;
    private TextView mMyCityView;
    private Button mMyMeetingsView;//我相关的会议
    private LinearLayout mMyCityLayout;
    /**
     * Index into fragments of the tab on show; 0 matches the first tab that initView adds or
     * shows.
     */
    private int mCurrentFragmentIdx = 0;
    private RelativeLayout mFutureLayout;
    private TextView mFutureView;//未开始的会议
    private RelativeLayout mCurrentLayout;
    private TextView mCurrentView;//进行中的会议
    private RelativeLayout mPastLayout;
    private TextView mPastView;//已结束的会议
    private TextView mFutureIndicatorView;
    private TextView mCurrentIndicatorView;
    private TextView mPastIndicatorView;
    /**
     * Header highlight code: 1 is not yet started, 3 is in session, 2 is ended, which is not the
     * fragment index order; it starts at 1 to match index 0.
     */
    private byte currentType = 1;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_home_activity);
        this.setFragmentData();
        this.initView();
        this.setListener();
        this.setMyCity();
    }

    /**
     * With an empty or missing city the picker opens for a result, and the label is filled later
     * in onActivityResult.
     */
    private void setMyCity() {
        city = SettingsDao.getValueByName("city");
        if (!TextUtils.isEmpty(city)) {
            mMyCityView.setText(city);
        } else {
            startActivityForResult(new Intent(this, MyCityViewActivity.class), MY_CITY);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    private void setFragmentData() {
        // Filling only an empty list means a repeated call adds no duplicates, and the list always
        // ends with three entries.
        if (fragments.isEmpty()) {
            // Fragments restored by the fragment manager are reused instead of being created again.
            Fragment future = getSupportFragmentManager().findFragmentByTag(TAB_TAG + 0);
            Fragment inSession = getSupportFragmentManager().findFragmentByTag(TAB_TAG + 1);
            Fragment past = getSupportFragmentManager().findFragmentByTag(TAB_TAG + 2);
            fragments.add(future != null ? future : new MeetingHomeFutureFragment());
            fragments.add(inSession != null ? inSession : new MeetingHomeInSessionFragment());
            fragments.add(past != null ? past : new MeetingHomePastFragment());
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mMyCityView = (TextView)findViewById(R.id.tv_my_city);
        mFutureView = (TextView)findViewById(R.id.tv_future);
        mCurrentView = (TextView)findViewById(R.id.tv_current);
        mPastView = (TextView)findViewById(R.id.tv_past);
        mFutureIndicatorView = (TextView) findViewById(R.id.tv_future_indicator);
        mCurrentIndicatorView = (TextView) findViewById(R.id.tv_current_indicator);
        mPastIndicatorView = (TextView) findViewById(R.id.tv_past_indicator);
        mMyMeetingsView = (Button) findViewById(R.id.bt_my_meeting);
        mMyCityLayout = (LinearLayout)findViewById(R.id.ll_my_city);
        mFutureLayout = (RelativeLayout)findViewById(R.id.ll_future);
        mCurrentLayout = (RelativeLayout)findViewById(R.id.ll_current);
        mPastLayout = (RelativeLayout)findViewById(R.id.ll_past);

        // On a fresh start the first fragment is added under tag meeting_tab_0 so it can be found
        // after a restore.
        if (!fragments.get(0).isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.meeting_home_content, fragments.get(0), TAB_TAG + 0);
            ft.commit();
        } else {
            // Restored tabs keep their own shown state; the first tab is shown, as the header is.
            getSupportFragmentManager().beginTransaction().show(fragments.get(0)).hide(fragments.get(1)).hide(fragments.get(2)).commit();
        }
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mMyMeetingsView.setOnClickListener(this);
        mMyCityLayout.setOnClickListener(this);
        mFutureLayout.setOnClickListener(this);
        mCurrentLayout.setOnClickListener(this);
        mPastLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so this is the tab that was showing before the click, not the
        // one chosen.
        Fragment mFragment = fragments.get(mCurrentFragmentIdx);
        switch (v.getId()) {
            default:
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_my_meeting://我相关的会议
                startActivity(new Intent(this, RelatedMeetingsActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_my_city:
                startActivityForResult(new Intent(this, MyCityViewActivity.class), MY_CITY);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_future://未开始的会议
                // The tab being left is paused even when the same tab is clicked again; showTab
                // then calls onResume on it. For example, clicking the ended tab while index 0
                // shows pauses fragment 0, changes currentType from 1 to 2, repaints the header
                // and calls showTab(2).
                mFragment.onPause();
                // The header is repainted only when the highlight actually changes.
                if (currentType != 1) {
                    currentType = 1;
                    resetView();
                }
                mCurrentFragmentIdx = 0;
                showTab(mCurrentFragmentIdx);
                break;
            case R.id.ll_current://进行中的会议
                mFragment.onPause();
                if (currentType != 3) {
                    currentType = 3;
                    resetView();
                }
                mCurrentFragmentIdx = 1;
                showTab(mCurrentFragmentIdx);
                break;
            case R.id.ll_past://已结束的会议
                mFragment.onPause();
                if (currentType != 2) {
                    currentType = 2;
                    resetView();
                }
                mCurrentFragmentIdx = 2;
                showTab(mCurrentFragmentIdx);
                break;
        }
    }

    /**
     * Colours the selected label orange_yellow and shows its indicator, and greys the other two.
     * INVISIBLE rather than GONE keeps the indicator's space so the header does not shift. Any
     * other currentType leaves the views unchanged.
     */
    private void resetView() {
        switch (currentType) {
            case 1:
                mFutureView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mPastView.setTextColor(getResources().getColor(R.color.gray_dark));
                mCurrentView.setTextColor(getResources().getColor(R.color.gray_dark));
                mFutureIndicatorView.setVisibility(View.VISIBLE);
                mPastIndicatorView.setVisibility(View.INVISIBLE);
                mCurrentIndicatorView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mFutureView.setTextColor(getResources().getColor(R.color.gray_dark));
                mPastView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mCurrentView.setTextColor(getResources().getColor(R.color.gray_dark));
                mFutureIndicatorView.setVisibility(View.INVISIBLE);
                mPastIndicatorView.setVisibility(View.VISIBLE);
                mCurrentIndicatorView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mFutureView.setTextColor(getResources().getColor(R.color.gray_dark));
                mPastView.setTextColor(getResources().getColor(R.color.gray_dark));
                mCurrentView.setTextColor(getResources().getColor(R.color.orange_yellow));
                mFutureIndicatorView.setVisibility(View.INVISIBLE);
                mPastIndicatorView.setVisibility(View.INVISIBLE);
                mCurrentIndicatorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uses two transactions. A fragment that is not yet added is committed, and
     * executePendingTransactions runs that commit at once, so the show/hide transaction below acts
     * on an added fragment. A fragment that is already added is resumed directly instead.
     */
    private void showTab(int index) {
        Fragment mFragment = fragments.get(index);
        if (mFragment.isAdded()) {
            mFragment.onResume();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.meeting_home_content, mFragment, TAB_TAG + index);
            fragmentTransaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every entry gets either show or hide, so exactly one tab is visible after the commit.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with a non-null intent counts; the city itself is read again from
        // settings, not from the intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                default:
                    break;
                case MY_CITY:
                    city = SettingsDao.getValueByName("city");
                    // An empty stored city leaves the previous label in place.
                    if (!TextUtils.isEmpty(city)) {
                        mMyCityView.setText(city);
                    }
                    break;
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
