/*
 * Shows a paged list of past meetings for the city saved in settings, filled first from the local
 * database and then from server replies that arrive as broadcasts. onCreateView finds the views,
 * loads data, attaches the pull listeners and registers MyReceiver. refresh only sends a request
 * through the app's control object, and the answer comes back as a "meeting_home_past_list_query"
 * broadcast that MyReceiver merges into the lists. Two lists, the meetings and the current user's
 * membership row for each, are kept at matching indexes and handed to the adapter together.
 * isRefresh, set before each request, tells the receiver whether to replace the lists or append to
 * them.
 */
package com.lorsato.w.fragment.meetinghomefragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.meeting.MyMeetingAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MeetingHomePastFragment extends BaseFragment {

    private PullToRefreshListView mMeetingsListView;
    private MyMeetingAdapter meetingAdapter;
    private TextView mNoDataView;
    private ProgressSpinnerDialog mProgressDialog;
    // 服务器返回值数据
    private ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
    /**
     * Membership rows for the current account, one per meeting at the same index as
     * meetingModelList; deleteMeetingFromSession depends on that pairing.
     */
    private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);

    private MyReceiver mReceiver;
    // 查看是否是刷新
    private boolean isRefresh = false;
    private LoadingCartoonDialog mCartoonDialog;

    /**
     * City name from settings, used as a filter in both database and server queries.
     */
    private String city;
    /**
     * Cutoff for past meetings, rounded down to a whole minute, e.g. 1,000,059,999 ms becomes
     * 16667 * 60000 = 1,000,020,000 ms. Pull-up paging keeps the same cutoff, so offsets count
     * against the same result set.
     */
    private long currentTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.meeting_past_layout, container, false);
        // initView must run before getData, because getDataFromDB and refresh touch mNoDataView
        // and mMeetingsListView.
        initView(view);
        getData();
        setListener();
        registReceiver();
        return view;
    }

    /**
     * Shows the first database page at once, then on the first pass through here asks the server
     * for fresh data.
     */
    private void getData() {
        city = SettingsDao.getValueByName("city");
        currentTime = System.currentTimeMillis() / 60000L * 60000L;
        getDataFromDB();
        // The app-wide flag is set below after this block, so later fragment creations skip the
        // automatic server fetch and rely on the database.
        if (!LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomePastIsLoad) {
            if (DeviceUtil.isNetConnected(getActivity())) {
                // The load flag is still false at this point, so showProgressDialog picks the
                // cartoon dialog.
                showProgressDialog();
                // The list stays hidden until onReceive makes it visible again after a reply.
                mMeetingsListView.setVisibility(View.INVISIBLE);
                isRefresh = true;
                refresh(0);
            } else {
                Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
            // Set even when offline, so a failed first attempt is not retried automatically; the
            // user must pull down.
            LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomePastIsLoad = true;
        }
        // With no rows the adapter is not created yet; the receiver creates it when data arrives.
        if (meetingModelList != null && meetingModelList.size() > 0) {
            setAdapter();
        }
    }

    /**
     * Creates the adapter once; later calls pass the same list objects again and redraw.
     */
    private void setAdapter() {
        if (meetingAdapter == null) {
            meetingAdapter = new MyMeetingAdapter(getActivity(), meetingModelList, meetingMemberModelList);
            mMeetingsListView.setAdapter(meetingAdapter);
        } else {
            meetingAdapter.setData(meetingModelList, meetingMemberModelList);
            meetingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * offset is how many rows to skip; a page holds MEETING_LIST_SIZE rows. The reply is delivered
     * to MyReceiver, not returned here.
     */
    private void refresh(int offset) {
        mNoDataView.setVisibility(View.GONE);
        LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().searchMeetingHomeData(city, MeetingGlobal.TYPE_PAST, currentTime,
                offset, CommonGlobal.MEETING_LIST_SIZE);
    }

    /**
     * Replaces both lists with the first database page, dropping any extra pages loaded by paging.
     * The no-data view follows whether the query returned null, not the list size.
     */
    private void getDataFromDB() {
        ArrayList<MeetingModel> meetingModels = MeetingDao.queryMeetingHomeListByTime(city, MeetingGlobal.TYPE_PAST, currentTime, 0,
                CommonGlobal.MEETING_LIST_SIZE);
        meetingModelList.clear();
        meetingMemberModelList.clear();
        if (meetingModels != null) {
            mNoDataView.setVisibility(View.GONE);
            meetingModelList.addAll(meetingModels);
            for (MeetingModel meetingModel : meetingModels) {
                // Looks up the current account's membership for each meeting, so both lists grow
                // in step.
                MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(
                        meetingModel.getMeetingId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
                meetingMemberModelList.add(meetingMemberModel);
            }
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        mNoDataView = (TextView) view.findViewById(R.id.tv_nodata);
        mMeetingsListView = (PullToRefreshListView) view.findViewById(R.id.lv_past_meeting);
        // Shows the refresh time that MyReceiver saved under the same key.
        mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                SharedPreferencesUtil.readValueByKey(getActivity(), "update_time_meeting_home_past"));
    }

    private void setListener() {
        mMeetingsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new cutoff minute lets meetings that became past since the last load appear.
                // Offline, the pull is ended here because no broadcast will end it.
                if (DeviceUtil.isNetConnected(getActivity())) {
                    currentTime = System.currentTimeMillis() / 60000L * 60000L;
                    isRefresh = true;
                    refresh(0);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Next page starts after rows already held, e.g. 20 loaded with a page size of 20
                // requests rows 20 to 39.
                int offset = 0;
                if (meetingModelList != null) {
                    offset = meetingModelList.size();
                }
                if (DeviceUtil.isNetConnected(getActivity())) {
                    isRefresh = false;
                    refresh(offset);
                } else {
                    // Offline paging reads the next page from the database with the unchanged
                    // cutoff and appends both lists together.
                    ArrayList<MeetingModel> meetingModels = MeetingDao.queryMeetingHomeListByTime(city,
                            MeetingGlobal.TYPE_PAST, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
                    if (meetingModels != null) {
                        meetingModelList.addAll(meetingModels);
                        for (MeetingModel meetingModel : meetingModels) {
                            MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(
                                    meetingModel.getMeetingId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
                            meetingMemberModelList.add(meetingMemberModel);
                        }
                        setAdapter();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
                    }
                    // No broadcast will follow in the offline branch, so the pull must be
                    // completed here.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_home_past_list_query");
        filter.addAction("search_meeting_out_time");
        filter.addAction("meeting_not_exisit");
        filter.addAction("meeting_delete_success");
        filter.addAction("meeting_purchase_success");
        filter.addAction("meeting_regist_free_success");
        filter.addAction("meeting_cancel_regist_success");
        filter.addAction("meeting_is_not_valid");
        filter.addAction("action_meeting_city_change");
        // From API 33 a dynamic receiver must declare whether it is exported; older versions
        // restrict senders by a permission instead.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Chooses the spinner once the first load is marked done, otherwise the cartoon dialog.
     */
    private void showProgressDialog() {
        if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomePastIsLoad) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressSpinnerDialog(getActivity(), getString(R.string.product_loading));
            }
            mProgressDialog.show(true);
        } else {
            if (mCartoonDialog == null) {
                mCartoonDialog = new LoadingCartoonDialog(getActivity(), getString(R.string.product_loading));

            }
            mCartoonDialog.show(true);
        }
    }

    /**
     * Dismisses whichever dialogs exist, since the caller does not track which one is showing.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mCartoonDialog != null) {
            mCartoonDialog.dismiss();
        }
    }

    /**
     * Receives server replies and meeting change events, updates the lists, then always ends
     * loading UI.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("meeting_home_past_list_query".equals(action)) {
                ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent.getSerializableExtra("meeting_list");
                ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");
                // A non-empty page replaces the lists on a refresh and is appended on a pull-up,
                // and a refresh also stores and shows the refresh time.
                if (meetingModels != null && meetingModels.size() > 0) {
                    if (isRefresh) {
                        mNoDataView.setVisibility(View.GONE);
                        meetingModelList.clear();
                        meetingMemberModelList.clear();
                        SharedPreferencesUtil.writeValueByKey(getActivity(),
                                "update_time_meeting_home_past", DateFormatUtil.getRefreshTime(getActivity()));
                        mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                DateFormatUtil.getRefreshTime(getActivity()));
                    }
                    meetingModelList.addAll(meetingModels);
                    // Appended right after the meetings so indexes stay paired.
                    meetingMemberModelList.addAll(meetingMemberModels);
                    setAdapter();
                } else {
                    // An empty page on pull-up means no more data and only changes the footer
                    // label; on refresh it clears the list and shows the no-data view.
                    if (!isRefresh) {
                        mMeetingsListView.getLoadingLayoutProxy(false, true).setCompleteLabel(
                                getString(R.string.no_more_data));
                    } else {
                        meetingModelList.clear();
                        meetingMemberModelList.clear();
                        setAdapter();
                        mNoDataView.setVisibility(View.VISIBLE);
                        SharedPreferencesUtil.writeValueByKey(getActivity(),
                                "update_time_meeting_home_past", DateFormatUtil.getRefreshTime(getActivity()));
                        mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                DateFormatUtil.getRefreshTime(getActivity()));
                    }
                }
            } else if ("meeting_not_exisit".equals(action) ||
                    "meeting_delete_success".equals(action)) {
                // Defaults to 0 when the extra is missing, which then matches a meeting only if
                // one has id 0.
                long meetingId = intent.getLongExtra("meeting_id", 0);
                deleteMeetingFromSession(meetingId);
                setAdapter();
            } else if ("meeting_regist_free_success".equals(action) ||
                    "meeting_purchase_success".equals(action) ||
                    "meeting_cancel_regist_success".equals(action)) {
                // Membership changed, so the first page and its membership rows are reloaded from
                // the database.
                getDataFromDB();
                setAdapter();
            }else if ("search_meeting_out_time".equals(action)) {
                // The timeout is shown only when this fragment's activity is the current one, on
                // the header for a refresh or the footer for a pull-up.
                if (LorsatoApp.currentActivity == getActivity()) {
                    if (isRefresh) {
                        mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                getString(R.string.time_out));
                        mMeetingsListView.getLoadingLayoutProxy(true, false).setHeaderLabel(
                                getString(R.string.net_unusual));
                    } else {
                        mMeetingsListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                                getString(R.string.time_out));
                        mMeetingsListView.getLoadingLayoutProxy(false, true).setHeaderLabel(
                                getString(R.string.net_unusual));
                    }
                }
            } else if ("meeting_is_not_valid".equals(action)) {
                getDataFromDB();
                setAdapter();
            } else if ("action_meeting_city_change".equals(action)) {
                city = SettingsDao.getValueByName("city");
                // An empty city leaves the current list untouched.
                if (!TextUtils.isEmpty(city)) {
                    if (DeviceUtil.isNetConnected(getActivity())) {
                        currentTime = System.currentTimeMillis() / 60000L * 60000L;
                        isRefresh = true;
                        // Refetches only if the first load already ran; otherwise getData will use
                        // the new city when it runs.
                        if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomePastIsLoad) {
                            refresh(0);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        mMeetingsListView.onRefreshComplete();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.product_load_failed), Toast.LENGTH_SHORT).show();
            }
            // Every action ends here, closing dialogs, ending any pull and showing the list hidden
            // in getData.
            stopProgressDialog();
            mMeetingsListView.onRefreshComplete();
            mMeetingsListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes the first meeting with this id and the membership at the same index; with no match
     * both lists are unchanged.
     */
    public void deleteMeetingFromSession(long meetingId) {
        Iterator<MeetingModel> itMeetings = meetingModelList.iterator();
        int index = 0;
        while (itMeetings.hasNext()) {
            MeetingModel meetingModel = itMeetings.next();
            if (meetingModel.getMeetingId() == meetingId) {
                itMeetings.remove();
                // Index-based removal is used because membership rows may not carry the meeting id
                // to match by.
                meetingMemberModelList.remove(index);
                break;
            }
            index++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 with an OK result reloads the first page from the database.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 10:
                    getDataFromDB();
                    setAdapter();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
        // Pairs with registReceiver, which registered on the activity, so the receiver stops
        // getting broadcasts for this destroyed fragment.
        getActivity().unregisterReceiver(mReceiver);
    }

}
