/*
 * Lets the user search the phone contacts stored on the device and shows the matches as a list.
 * All contacts are loaded once from PhoneContactDao when the screen is created. Each non-empty
 * change to the search text posts a message to MyHandler, which filters that list through
 * ContactsSearchUtil and installs a new PhoneContactAdapter, or shows the no-result views when
 * nothing matches. Each result row shows an avatar, the name, and either an SMS invite button or a
 * relation label. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * updates the relation state of shown rows when a friend request is accepted or a friend is
 * deleted.
 */
package com.lorsato.w.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MD5Util;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class PhoneContactSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditTextWithDel editTextWithDel;
    private TextView mAction;
    private TextView mNoMatchResultView;
    private ListView mListView;
    /**
     * Starts as an empty list and is replaced by loadData in onCreate. While it stays empty,
     * handleSearchResult reports no result for any query.
     */
    private List<PhoneContactModel> phoneContactDataStore = new ArrayList<>(0);
    /**
     * Written by afterTextChanged and read later, when the queued handler message is processed, so
     * the search always uses the latest trimmed text.
     */
    private String mSearchString;
    /**
     * Stays null until the first non-empty match and is replaced by a fresh adapter on every later
     * match. The receiver methods therefore only touch the rows of the current result.
     */
    private PhoneContactAdapter contactAdapter;
    private LinearLayout noResultLayout;
    private PhoneContactsMatchReceiver receiver;
    private MyHandler myHandler;

    /**
     * initView must run before setListener, because the text watcher added there posts to
     * myHandler, which initView creates. The receiver is registered before the contacts are
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_phone_contact_search_activity);
        initView();
        setListener();
        addReceiver();
        loadData();
        showKeyBoard();
    }

    /**
     * Runs synchronously during onCreate and replaces the initial empty list with every stored
     * contact.
     */
    private void loadData() {
        phoneContactDataStore = PhoneContactDao.queryAllContacts();
    }

    @Override
    protected void initView() {
        editTextWithDel = (EditTextWithDel) findViewById(R.id.include_search_et_content);
        mAction = (TextView) findViewById(R.id.include_search_tv_action);
        mListView = (ListView) findViewById(R.id.contacts_quick_search_lv);
        mNoMatchResultView = (TextView) findViewById(R.id.searchcontact_tv_nomatch);
        noResultLayout = (LinearLayout) findViewById(R.id.ll_searchcontact_tv_nomatch);
        editTextWithDel.setHint(getString(R.string.contact_search_phone_contact));
        noResultLayout.setVisibility(View.GONE);
        mNoMatchResultView.setVisibility(View.GONE);
        // The handler is created without an explicit looper, so it uses the looper of the thread
        // running initView, the UI thread here. handleMessage can therefore update views.
        myHandler = new MyHandler(this);
    }

    @Override
    protected void setListener() {
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setCursorVisible(true);
        mAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only mAction registers this listener, so tapping the action text closes the screen with
        // the same slide animation as Back.
        this.onBackPressed();
    }

    /**
     * Holds the activity only weakly, so queued search messages do not keep a finished activity
     * reachable. Every message runs handleSearchResult, whatever its what value.
     */
    static class MyHandler extends Handler {
        WeakReference<PhoneContactSearchActivity> mActivity;

        MyHandler(PhoneContactSearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneContactSearchActivity theActivity = mActivity.get();
            theActivity.handleSearchResult();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void changeRelationByAccountId(long delAccountId) {
        // The label lets the inner break leave both the loop and the if once the first row with
        // this account has been reset to state 0. The adapter is refreshed afterwards whether or
        // not a row matched.
        out:
        if (contactAdapter != null && contactAdapter.getDataStore().size() > 0) {
            for (PhoneContactModel data : contactAdapter.getDataStore()) {
                if (delAccountId == data.getLorsatoAccountId()) {
                    data.setmRelationState(0);
                    break out;
                }
            }
        }
        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();

    }

    /**
     * Sets the first row with this account id to state 1, which getView shows with the friend
     * label. It refreshes only when a row changed and does nothing before any search has produced
     * an adapter.
     */
    public void setAccountInfoInCache(long accountId) {
        if (contactAdapter != null && contactAdapter.getDataStore().size() > 0) {
            for (PhoneContactModel data : contactAdapter.getDataStore()) {
                if (data.getLorsatoAccountId() == accountId) {
                    data.setmRelationState(1);
                    contactAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "" and
        // takes the reset branch below.
        mSearchString = s.toString().trim();
        // An empty query clears the shown results, hides both no-result views, restores the cancel
        // text and reopens the keyboard without running a search.
        if (TextUtils.isEmpty(mSearchString)) {
            if (contactAdapter != null)
                contactAdapter.clear();

            noResultLayout.setVisibility(View.GONE);
            mNoMatchResultView.setVisibility(View.GONE);

            mAction.setText(getResources().getString(R.string.cancel));
            showKeyBoard();
            return;
        }
        // Queues the search instead of running it here. The what value 0 is not inspected by
        // MyHandler.
        myHandler.sendEmptyMessage(0);
    }

    private void handleSearchResult() {
        // An empty query or an empty contact list goes straight to the no-result state without
        // calling the search utility.
        if (Validator.isEmpty(mSearchString) || phoneContactDataStore.size() == 0) {
            if (contactAdapter != null)
                contactAdapter.clear();
            noResultLayout.setVisibility(View.VISIBLE);
            mNoMatchResultView.setVisibility(View.VISIBLE);
            return;
        }

        // Filters the full contact list by the current query. The result decides between the
        // no-result views and a new adapter.
        List<PhoneContactModel> searchDataStore = ContactsSearchUtil.searchPhoneContacts(mSearchString,
                phoneContactDataStore);
        if (searchDataStore.size() == 0) {
            if (contactAdapter != null)
                contactAdapter.clear();
            noResultLayout.setVisibility(View.VISIBLE);
            mNoMatchResultView.setVisibility(View.VISIBLE);

        } else {
            noResultLayout.setVisibility(View.GONE);
            mNoMatchResultView.setVisibility(View.GONE);

            // Each successful search builds a new adapter around the returned list rather than
            // refilling the old one.
            contactAdapter = new PhoneContactAdapter(searchDataStore);
            mListView.setAdapter(contactAdapter);
        }
    }

    @SuppressLint("DefaultLocale")
    public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {
        private List<PhoneContactModel> dataStore = new ArrayList<>(0);

        public PhoneContactAdapter(List<PhoneContactModel> list) {
            // Keeps the given list itself, not a copy, so clear and reSetDataStore modify the
            // caller's list in place.
            dataStore = list;
        }

        public List<PhoneContactModel> getDataStore() {
            return dataStore;
        }

        public void clear() {
            dataStore.clear();
            notifyDataSetChanged();
        }

        /**
         * Copies the elements of newData into the held list instead of swapping the reference,
         * then refreshes the view.
         */
        public void reSetDataStore(List<PhoneContactModel> newData) {
            dataStore.clear();
            dataStore.addAll(newData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataStore.size();
        }

        @Override
        public Object getItem(int position) {
            return dataStore.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The model is captured as final so that the row click listener below can read it when
            // the row is tapped.
            final PhoneContactModel contactModel = dataStore.get(position);
            ViewHolder viewHolder;
            // A new row is inflated and its child views cached in a ViewHolder only when the list
            // offers no recycled view. Recycled rows reuse the cached references from the tag.
            if (convertView == null) {
                convertView = View.inflate(PhoneContactSearchActivity.this, R.layout.phone_contact_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tvPhoneName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvLorsatoName = (TextView) convertView.findViewById(R.id.tv_weby_name);
                viewHolder.tvInvite = (Button) convertView.findViewById(R.id.tv_inviteBtn);
                viewHolder.tvRelation = (TextView) convertView.findViewById(R.id.tv_relation_type);
                viewHolder.tvAddedFriend = (TextView) convertView.findViewById(R.id.tv_added);
                viewHolder.sortLetter = (TextView) convertView.findViewById(R.id.phone_contact_tv_sort);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Search results are shown without letter group headers, so the sort letter view is
            // hidden on every bind.
            viewHolder.sortLetter.setVisibility(View.GONE);


            /** 设置Avatar */
            if (contactModel.getAvatarVersion() > 1) {
                // Avatar versions above 1 load the remote account avatar URL built from the
                // account id and the version.
                ImageLoaderUtil.getInstance().displayImage(
                        AvatarUtil.getAccountAvatarUrl(contactModel.getLorsatoAccountId(), contactModel.getAvatarVersion())
                        , viewHolder.ivAvatar, ImageLoaderUtil.getAvatarDisplayImageOptions());
            } else {
                // Otherwise a locally cached file is looked up, named by the MD5 of the name
                // joined with the phone number. For example, name "Li" and number "123" hash the
                // string "Li123".
                String filePath = AppCacheDirUtil.getPhoneContactAvatarDirPath()
                        + MD5Util.getMD5(contactModel.getmName() + contactModel.getmPhoneNumber());
                File file = new File(filePath);
                if(file.exists()){
                    ImageLoaderUtil.getInstance().displayImage("file:///" + filePath, viewHolder.ivAvatar,
                            ImageLoaderUtil.getAvatarDisplayImageOptions());
                }else{
                    // When no cached file exists, a fixed drawable URI is shown instead.
                    ImageLoaderUtil.getInstance().displayImage("drawable://2130838738", viewHolder.ivAvatar,
                            ImageLoaderUtil.getAvatarDisplayImageOptions());
                }
            }

            /** 设置姓名 */
            viewHolder.tvPhoneName.setText(contactModel.getmName());

            /** 如果有旺宝名称，则显示 */
            if (!TextUtils.isEmpty(contactModel.getmLorsatoName())) {
                // The account name is formatted into a localized label and shown only when it is
                // non-empty. Otherwise the view is hidden so that recycled rows do not keep an old
                // name.
                viewHolder.tvLorsatoName.setVisibility(View.VISIBLE);
                viewHolder.tvLorsatoName.setText(String.format(getString(R.string.contact_phone_webuyname), contactModel.getmLorsatoName()));
            } else {
                viewHolder.tvLorsatoName.setVisibility(View.GONE);
            }

            // State -1 shows only the invite button. The other handled states hide it and show the
            // added label. States 1 to 4 also show a relation text, with 3 and 4 sharing the fans
            // text.
            switch (contactModel.getmRelationState()) {
                case -1://未被收录
                    viewHolder.tvRelation.setVisibility(View.GONE);
                    viewHolder.tvInvite.setText(getString(R.string.contact_invite));
                    viewHolder.tvInvite.setVisibility(View.VISIBLE);
                    viewHolder.tvAddedFriend.setVisibility(View.GONE);
                    // The listener is set again on every bind, so a recycled button always acts on
                    // the row's current position.
                    viewHolder.tvInvite.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The SMS composer is launched first. The invite flag is then set both
                            // in memory and through the DAO, and the row is redrawn.
                            inviteContacts(dataStore.get(position));
                            dataStore.get(position).setIsInvited(1);
                            PhoneContactDao.updateInviteState(dataStore.get(position).getId(), 1);
                            PhoneContactSearchActivity.PhoneContactAdapter.this.notifyDataSetChanged();
                        }
                    });
                    break;
                case 0://已添加
                    viewHolder.tvRelation.setVisibility(View.GONE);
                    viewHolder.tvAddedFriend.setVisibility(View.VISIBLE);
                    viewHolder.tvInvite.setVisibility(View.GONE);
                    break;
                case 1://好友
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_friend);
                    viewHolder.tvInvite.setVisibility(View.GONE);
                    viewHolder.tvAddedFriend.setVisibility(View.VISIBLE);
                    break;
                case 2://进货商
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_leader);
                    viewHolder.tvInvite.setVisibility(View.GONE);
                    viewHolder.tvAddedFriend.setVisibility(View.VISIBLE);
                    break;
                case 3://粉丝
                case 4:
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_fans);
                    viewHolder.tvInvite.setVisibility(View.GONE);
                    viewHolder.tvAddedFriend.setVisibility(View.VISIBLE);
                    break;
            }

            // The row listener is replaced on every bind and captures this row's model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only contacts linked to an account id above 0 open the member page. Taps on
                    // other rows do nothing.
                    if (contactModel.getLorsatoAccountId() > 0) {

                        Intent intent = new Intent(PhoneContactSearchActivity.this, MemberViewActivity.class);

                        intent.putExtra("account_id", contactModel.getLorsatoAccountId());
                        if (contactModel.getLorsatoAccountId() != LorsatoApp.getInstance(
                                PhoneContactSearchActivity.this).getRoot().getMe().accountId) {
                            startActivity(intent);
                        } else {
                            startActivity(intent);
                        }

                        // The slide-left transition is applied after the activity is started, so
                        // that it affects this launch.
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
            });

            return convertView;
        }

        protected void inviteContacts(PhoneContactModel mPhoneContacts) {
            // The smsto URI carries the contact's number. The sms_body extra pre-fills the
            // composer with the localized invitation formatted with the contact's name.
            Uri smsToUri = Uri.parse("smsto:" + mPhoneContacts.getmPhoneNumber());
            String invitation = String.format(getString(
                    R.string.contact_invite_contacts_to_be_webuyer), mPhoneContacts.getmName());
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", invitation);
            startActivity(intent);
        }

        /**
         * 获取名称拼音的首字母
         */
        public String getSortLetters(String name) {
            // Takes the first pinyin character, uppercased. For example, pinyin "zhang" gives "Z".
            // Empty pinyin leaves sortString as "".
            String pinyin = HanziToPinyin.getPinYin(name);
            String sortString = "";
            if (!Validator.isEmpty(pinyin)) {
                sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            }

            String sortLetters;
            // 正则表达式，判断首字母是
            // 否是英文字母
            if (sortString.matches("[A-Z]")) {
                // sortString is already uppercase at this point, so this returns the same single
                // letter.
                sortLetters = sortString.toUpperCase(Locale.ENGLISH);
            } else {
                // Any first character outside A to Z, such as "1", and the empty string both fall
                // back to "#".
                sortLetters = "#";
            }
            return sortLetters;
        }

        /**
         * Returns null, so this indexer offers no section labels.
         */
        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // Sections are compared as character codes. For example, section 75 ('K') returns the
            // first row whose name sorts under "K", and -1 is returned when no row does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = getSortLetters(dataStore.get(i).getmName());
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the sort character as an int. For example, a name sorting under "Z" gives
            // 90, and a "#" name gives 35.
            return getSortLetters(dataStore.get(position).getmName()).charAt(0);
        }
    }

    /**
     * Caches one row's child views so getView looks them up only when the row is first inflated.
     */
    public class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvPhoneName;
        private TextView tvLorsatoName;
        private Button tvInvite;
        private TextView tvRelation;
        private TextView sortLetter;
        private TextView tvAddedFriend;
    }

    /**
     * After 200 ms on the UI thread, the search field takes focus and the input method is asked to
     * show the soft keyboard for it.
     */
    private void showKeyBoard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextWithDel.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editTextWithDel, 0);
            }
        }, 200);
    }

    private void hideKeyBoard() {
        // The keyboard is hidden through the focused view's window token. When nothing has focus,
        // this does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Lists every action the receiver listens for. Actions that the switch in onReceive does not
     * handle reach its default case and are ignored.
     */
    private void addReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts_timeout");
        filter.addAction("com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts");
        filter.addAction("ContactStrangeActivity_addfriend_send");
        filter.addAction("ContactStrangeActivity_addfriend_send_fail");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
        filter.addAction("contact_notify_request_refused ");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");


        receiver = new PhoneContactsMatchReceiver();
        // On Android 13 and later, a dynamic receiver must declare whether it is exported, and
        // this one is registered as not exported. Older versions instead limit senders to those
        // holding the given permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    public class PhoneContactsMatchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Add-friend failures show a dialog, accepted requests mark the account as a friend,
            // and deleted friends reset the row to state 0.
            switch (action) {

                case "ContactStrangeActivity_addfriend_send_fail":
                    CommonDialog customDialog = new CommonDialog(context);
                    customDialog.setMessage(getString(R.string.contact_refuse_add_friend)).setNegativeButton(
                            getString(R.string.ok), null).show();
                    break;
                case "com_lorsato_activity_FriendRequestActivity_add_request_accept":

                    // Reads the accepted account id, with -1 as the default when the extra is
                    // absent, and updates the rows only when an id was supplied.
                    Long accoutId = intent.getLongExtra("accept_id", -1);
                    if (accoutId != -1) {
                        setAccountInfoInCache(accoutId);
                    }

                    break;
                case "com_lorsato_activity_ContactDetailInfoActivity_delete_friend":
                    // Reads the deleted account's id, with -1 as the default, before resetting its
                    // relation state in the shown results.
                    long delAccountId = intent.getLongExtra("account_id", -1L);
                    if (delAccountId != 0) {
                        changeRelationByAccountId(delAccountId);
                    }
                    break;

                default:
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before super.onDestroy, while the window still has its focused
        // view. The receiver registered in onCreate is then unregistered.
        hideKeyBoard();
        super.onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before the transition override, so the slide-right animation applies to
        // this activity's exit.
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
