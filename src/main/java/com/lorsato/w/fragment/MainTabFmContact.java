/*
 * Shows a contacts screen with three child tabs (friends, leaders, fans) that a header radio group
 * switches between. The tab labels carry counts read from AccountDao and SettingsDao. onCreateView
 * builds the views and the tab list, adds the current tab, sets the listeners, fills the labels
 * and registers a broadcast receiver. Later broadcasts refresh single labels or the request badge
 * on the main tab bar. The tab index, the list position and the tag suffix all use the same
 * numbering: 0 friends, 1 leaders, 2 fans. onDestroy unregisters the receiver that onCreateView
 * registered.
 */
package com.lorsato.w.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.contact.MemberSearchActivity;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.fragment.contactfragment.ContactFansFragment;
import com.lorsato.w.fragment.contactfragment.ContactFriendFragment;
import com.lorsato.w.fragment.contactfragment.ContactLeaderFragment;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class MainTabFmContact extends BaseFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioButton friendRadioBtn, leaderRadioBtn, fansRadioBtn;

    private RadioGroup headerRadioGroup;
    /**
     * Filled once in initView with friend, leader and fans fragments at positions 0, 1 and 2.
     * showTab and initView look tabs up by these positions.
     */
    private List<Fragment> contactsFragments = new ArrayList<>(0);

    private ImageView addFriendImageView;

    private TextView fansLine, friendLine, leaderLine;

    /**
     * Assigned in onCreateView before initView, because the add transactions there need the
     * container id.
     */
    private int mContentId;

    /**
     * Starts at 0, so the friend tab is attached on first creation. It keeps its value when the
     * view is rebuilt, because it is a field of the fragment.
     */
    private int mCurrentFragmentIdx = 0;

    /**
     * Prefix for child fragment tags. For example, index 2 gives "contact_tab_2", which restoredOr
     * later looks up.
     */
    private static final String TAB_TAG = "contact_tab_";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be set before initView runs, since initView adds the current tab into this
        // container.
        mContentId = R.id.fragment_container;

        View contentview = inflater.inflate(R.layout.main_tab_fm_contacts,
                container, false);
        initView(contentview);
        setListener();
        resetAllTextContent();
        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
        return contentview;
    }

    private void initView(View contentview) {
        addFriendImageView = (ImageView) contentview
                .findViewById(R.id.contact_addfriendbt);

        headerRadioGroup = (RadioGroup) contentview
                .findViewById(R.id.contact_group);

        friendLine = (TextView) contentview.findViewById(R.id.contacts_friends_line);
        fansLine = (TextView) contentview.findViewById(R.id.contacts_fans_line);
        leaderLine = (TextView) contentview.findViewById(R.id.contacts_leader_line);
        friendRadioBtn = (RadioButton) contentview.findViewById(R.id.friend);
        leaderRadioBtn = (RadioButton) contentview.findViewById(R.id.leader);
        fansRadioBtn = (RadioButton) contentview.findViewById(R.id.fans);

        // The guard keeps the list from growing when the view is rebuilt for the same fragment
        // instance.
        if (contactsFragments.isEmpty()) {
            // Tabs restored by the child fragment manager are reused instead of new instances.
            contactsFragments.add(restoredOr(0, new ContactFriendFragment()));
            // Each call builds a new fragment first. restoredOr drops that new fragment when a
            // tagged one already exists.
            contactsFragments.add(restoredOr(1, new ContactLeaderFragment()));
            contactsFragments.add(restoredOr(2, new ContactFansFragment()));
        }
        try {
            // Adds only the current tab, and only if it is not already attached.
            // executePendingTransactions runs the commit at once, so the tab is attached before
            // onCreateView returns.
            if (!contactsFragments.get(mCurrentFragmentIdx).isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                transaction.add(mContentId,
                        contactsFragments.get(mCurrentFragmentIdx), TAB_TAG + mCurrentFragmentIdx);
                transaction.commit();

                getChildFragmentManager().executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the transaction is printed, and the header styling
            // below still runs.
            e.printStackTrace();
        }
        // The friend underline and label are coloured orange here whatever mCurrentFragmentIdx
        // holds.
        friendLine.setBackgroundColor(getResources().getColor(R.color.orange));
        friendRadioBtn.setTextColor(getResources().getColor(R.color.orange));
        friendRadioBtn.setGravity(Gravity.CENTER);
    }

    private Fragment restoredOr(int index, Fragment created) {
        // Finds a child fragment that the child fragment manager already holds under the same tag.
        // When none is found, the caller's new instance is returned.
        Fragment restored = getChildFragmentManager().findFragmentByTag(TAB_TAG + index);
        return restored != null ? restored : created;
    }

    private void setListener() {

        headerRadioGroup.setOnCheckedChangeListener(this);

        addFriendImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the add-friend image is handled. It opens MemberSearchActivity with a slide-left
        // transition.
        switch (v.getId()) {
            case R.id.contact_addfriendbt:
                Intent intent = new Intent(getActivity(),
                        MemberSearchActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){
        // Maps the checked radio id to a tab index. An unknown id leaves the index unchanged, so
        // the current tab is simply shown again.
        switch (checkedId){
            case R.id.friend:
                mCurrentFragmentIdx = 0;
                break;
            case R.id.leader:
                mCurrentFragmentIdx = 1;
                break;
            case R.id.fans:
                mCurrentFragmentIdx = 2;
                break;
            default:
                break;
        }
        // The content is switched first, then the header colours and the selected label are
        // updated.
        showTab(mCurrentFragmentIdx);
        setBackgroundColor(mCurrentFragmentIdx);
    }

    private void showTab(int index) {
        // The first transaction either adds the tab under its tag, or calls onResume directly when
        // the tab is already added. Either way it is then committed.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment mFragment = contactsFragments.get(index);
        if (mFragment.isAdded()) {
            mFragment.onResume();
        } else {
            try{
                ft.add(mContentId, mFragment, TAB_TAG + index);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
        ft.commit();

        // Then one transaction per tab shows the chosen tab and hides the rest. For example, index
        // 1 shows the leader tab and hides tabs 0 and 2, in three separate commits queued after
        // the first.
        for (int i = 0; i < contactsFragments.size(); i++) {
            FragmentTransaction mFragmentTransaction = getChildFragmentManager()
                    .beginTransaction();
            mFragment = contactsFragments.get(i);
            if (index == i) {
                mFragmentTransaction.show(mFragment);
            } else {
                mFragmentTransaction.hide(mFragment);
            }
            mFragmentTransaction.commit();
        }
    }

    /**
     * 标题栏 添加好友请求 信息体个数
     */
    private void setContactRequestCount() {
        ((MainActivity) getActivity()).getMainTabView()[MainGlobal.TAB_CONTACTS]
                .setCountText(AccountDao.queryAccountOfRequestAddFriendSize(1));
    }

    /**
     * 设置选中时的底色
     */
    protected void setBackgroundColor(int tag) {
        // The tag follows the same numbering as the tab index. The selected tab gets orange text
        // and an orange underline, the other two get black text and a white underline, and only
        // the selected tab's count label is refreshed. For example, tag 2 makes fans orange and
        // reloads the fans count.
        if (tag == 0) {
            friendRadioBtn.setTextColor(getResources()
                    .getColor(R.color.orange));
            leaderRadioBtn.setTextColor(getResources()
                    .getColor(R.color.black));
            fansRadioBtn.setTextColor(getResources()
                    .getColor(R.color.black));

            friendLine.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            leaderLine.setBackgroundColor(getResources()
                    .getColor(R.color.white));
            fansLine.setBackgroundColor(getResources().getColor(
                    R.color.white));
            resetAllTextContent();
        } else if (tag == 1) {
            leaderRadioBtn.setTextColor(getResources().getColor(R.color.orange));
            friendRadioBtn.setTextColor(getResources().getColor(R.color.black));
            fansRadioBtn.setTextColor(getResources().getColor(R.color.black));


            leaderLine.setBackgroundColor(getResources().getColor(
                    R.color.orange));

            fansLine.setBackgroundColor(getResources().getColor(R.color.white));
            friendLine.setBackgroundColor(getResources().getColor(
                    R.color.white));
            resetLeaderRadioText();
        } else if (tag == 2){
            fansRadioBtn.setTextColor(getResources().getColor(R.color.orange));
            leaderRadioBtn.setTextColor(getResources().getColor(R.color.black));
            friendRadioBtn.setTextColor(getResources().getColor(R.color.black));

            fansLine.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            leaderLine.setBackgroundColor(getResources()
                    .getColor(R.color.white));
            friendLine.setBackgroundColor(getResources().getColor(
                    R.color.white));
            resetFansRadioText();
        }
    }

    // 接受广播
    public void registerBoradcastReceiver() {
        // Eight actions are listed. The receiver below maps each one to a label refresh or to the
        // request badge.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_fragment_ContactLeaderFragment_getleaders_data");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_getfriends_data");
        filter.addAction("com_lorsato_fragment_ContactFansFragment_getfans_data");
        filter.addAction("com_lorsato_fragment_ContactFragment_data_update");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_COUNT_request");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request_update");
        // From API 33 the receiver is registered as not exported. Older versions guard it with a
        // permission from CommonGlobal instead, with a null handler, so onReceive runs on the main
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * 广播接收者.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched by exact string, and an action outside the list does nothing.
            String action = intent.getAction();
            if (action.equals("com_lorsato_fragment_ContactFragment_data_update")) {
                // Data update refreshes all three labels. The friend-data and delete-friend
                // actions refresh only the friend label.
                resetAllTextContent();
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_getfriends_data")) {
                resetFriendRadioText();
            } else if (action.equals("com_lorsato_fragment_ContactLeaderFragment_getleaders_data")) {
                resetLeaderRadioText();
            } else if (action.equals("com_lorsato_fragment_ContactFansFragment_getfans_data")) {
                resetFansRadioText();
            } else if (action.equals("com_lorsato_activity_ContactDetailInfoActivity_delete_friend")) {
                resetFriendRadioText();
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_request")
                    || action.equals("com_lorsato_fragment_ContactFriendFragment_request_update")) {
                // Both request actions recount pending add-friend requests through AccountDao,
                // passing 1. The count goes to the contacts entry of MainActivity's tab views, so
                // the host must be a MainActivity.
                setContactRequestCount();
            }else if (action.equals("com_lorsato_fragment_ContactFriendFragment_COUNT_request")) {
                // The COUNT_request action refreshes the fans label, not the request badge.
                resetFansRadioText();
            }
        }
    };

    /**
     * 设置Radiobtn文本内容
     */
    private void resetAllTextContent() {
        // Each reset also re-centres all three buttons through setBackgroundGravity's helper,
        // setBtnGravity.
        resetFriendRadioText();// radio 文本内容信息
        resetLeaderRadioText();
        resetFansRadioText();
    }

    /**
     * 设置好友模块文本内容
     */
    private void resetFriendRadioText() {
        // The label is the localised friend text followed by the count in brackets. For example, 5
        // friend rows gives text such as "Friends(5)".
        int friendSize = AccountDao.getAccountSizeByRelationType(ContactsGlobal.CONTACT_TYPE_FRIEND);
        setBtnGravity();
        friendRadioBtn.setText(getActivity().getString(R.string.contact_friend)
                + "(" + friendSize + ")");
    }

    /**
     *
     * 设置导师模块文本内容
     */
    private void resetLeaderRadioText() {
        int leaderSize = AccountDao.getAccountSizeByRelationType(ContactsGlobal.CONTACT_TYPE_LEADER);
        // The leader count adds two relation types. For example, 3 leader rows plus 2 follow-each
        // rows shows "(5)".
        leaderSize+=AccountDao.getAccountSizeByRelationType(ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH);
        setBtnGravity();
        leaderRadioBtn.setText(getActivity().getString(R.string.contact_leader)
                + "(" + leaderSize + ")");


    }

    /**
     * 设置布局居中
     */
    private void setBtnGravity(){
        // Called by every label reset, so changing the text never loses centring.
        friendRadioBtn.setGravity(Gravity.CENTER);
        leaderRadioBtn.setGravity(Gravity.CENTER);
        fansRadioBtn.setGravity(Gravity.CENTER);
    }
    /**
     * 设置粉丝模块文本内容
     */
    private void resetFansRadioText() {
        // The fans count is read from the "fansCount" setting rather than from AccountDao. A
        // missing or empty value shows 0, and a stored "12" shows "(12)".
        int fansSize = 0;
        String dbValue = SettingsDao.getValueByName("fansCount");
        if (!Validator.isEmpty(dbValue)) {
            fansSize = Integer.parseInt(dbValue);
        }
        setBtnGravity();
        fansRadioBtn.setText(getActivity().getString(R.string.contact_fans) + "(" + fansSize + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView. getActivity must still return the host
        // here for the call to succeed.
        getActivity().unregisterReceiver(receiver);
    }
}
