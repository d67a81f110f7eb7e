/*
 * Shows the phone's address book as a letter-sectioned list built only from the local contact
 * table. On create it shows the rows already stored, then a worker thread copies the phone
 * contacts into that table, the list reloads on the main thread, and the returned numbers go to
 * the C2S controller to look up accounts. Three broadcast actions, the lookup answer among them,
 * each lead to the same reload from the table. The adapter binds each row by relation state to an
 * invite button or a relation label, and the side bar jumps to the first row of a touched letter.
 */
package com.lorsato.w.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.services.PhoneContactsUtilService;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录：把手机联系人复制到本地表，用号码向服务器查询已注册的账号（1019 -> 6016），
 * 按首字母分段显示；已注册的打开会员页，未注册的发短信邀请。
 */
public class PhoneContactActivity extends BaseActivity implements View.OnClickListener,
        SideBar.OnTouchingLetterChangedListener {
    private ListView mListView;
    private TextView mNoDataView;
    private SideBar sideBar;
    private PhoneContactAdapter contactAdapter;
    private PhoneContactsQueryReceiver receiver;
    /**
     * Created with the activity on the main thread, so runnables posted to it run where views may
     * be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_phone_contact_activity);
        initView();
        setListener();
        // Registered before the sync starts, so the account lookup sent after the sync can have
        // its answer received.
        addReceiver();
        // 先显示上次保存的联系人，再同步手机通讯录
        loadData();
        syncPhoneContacts();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_phone_contacts);
        mNoDataView = (TextView) findViewById(R.id.tv_no_data);
        sideBar = (SideBar) findViewById(R.id.sidrbar_az);
        sideBar.setTextView((TextView) findViewById(R.id.dialog_tv));
        contactAdapter = new PhoneContactAdapter();
        mListView.setAdapter(contactAdapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_search).setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void loadData() {
        // Replaces the whole list with the table's rows; the empty-state text shows only when the
        // table returned zero rows.
        contactAdapter.reSetDataStore(PhoneContactDao.queryAllContacts());
        mNoDataView.setVisibility(contactAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 读手机通讯录写入本地表在后台线程做，完成后刷新列表并按号码查询账号。
     */
    private void syncPhoneContacts() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The contact read and database writes run off the main thread; the returned
                // numbers are what the lookup sends.
                final List<String> phones = PhoneContactsUtilService.copyContactsToLocalDB(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the thread ran, so the reload and
                        // lookup are skipped then.
                        if (isFinishing()) {
                            return;
                        }
                        loadData();
                        // An empty number list sends no lookup; the reload above still runs.
                        if (phones.size() > 0) {
                            LorsatoApp.getInstance(PhoneContactActivity.this).getRoot().getC2SCtrl()
                                    .queryAccountsByPhones(phones);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_search:
                startActivity(new Intent(this, PhoneContactSearchActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The first character of the touched letter is the section code; -1 means no row has that
        // letter, and the list then stays where it is.
        int position = contactAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        // Every one of these actions gets the same handling, a reload from the table, so none of
        // them needs its own receiver.
        filter.addAction("com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        receiver = new PhoneContactsQueryReceiver();
        // Android 13 and later take the not-exported flag; older versions instead require senders
        // to hold the given permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * ContactsCtrl 已把查到的账号写入本地表，这里只重新读表。
     */
    public class PhoneContactsQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }

    public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * The headers and the letter lookup expect rows of one section to sit next to each other,
         * as the table's query returns them; otherwise a letter header would repeat.
         */
        private List<PhoneContactModel> dataStore = new ArrayList<>(0);

        /**
         * Copies into the adapter's own list and notifies, so the list view redraws with the new
         * rows.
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PhoneContactModel contactModel = dataStore.get(position);
            ViewHolder viewHolder;
            // A row view is inflated only when none is recycled; its child views are found once
            // and kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(PhoneContactActivity.this, R.layout.phone_contact_list_item, null);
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

            // 每段第一行显示首字母
            String section = getSection(position);
            // A header shows on the first row of a run: with sections A, A, B and empty, rows 0, 2
            // and 3 show A, B and #, and row 1 shows none.
            if (position == 0 || !section.equals(getSection(position - 1))) {
                viewHolder.sortLetter.setVisibility(View.VISIBLE);
                viewHolder.sortLetter.setText(section);
            } else {
                viewHolder.sortLetter.setVisibility(View.GONE);
            }

            // An avatar version above 1 loads from the account's server URL; otherwise a cached
            // file named by the MD5 of name plus number is used, and null is passed when that file
            // does not exist.
            if (contactModel.getAvatarVersion() > 1) {
                ImageLoaderUtil.getInstance().displayImage(
                        AvatarUtil.getAccountAvatarUrl(contactModel.getLorsatoAccountId(), contactModel.getAvatarVersion()),
                        viewHolder.ivAvatar, ImageLoaderUtil.getAvatarDisplayImageOptions());
            } else {
                String filePath = AppCacheDirUtil.getPhoneContactAvatarDirPath()
                        + MD5Util.getMD5(contactModel.getmName() + contactModel.getmPhoneNumber());
                ImageLoaderUtil.getInstance().displayImage(new File(filePath).exists() ? "file:///" + filePath : null,
                        viewHolder.ivAvatar, ImageLoaderUtil.getAvatarDisplayImageOptions());
            }

            viewHolder.tvPhoneName.setText(contactModel.getmName());
            // The account-name line shows only when the contact has a non-empty account name.
            if (!TextUtils.isEmpty(contactModel.getmLorsatoName())) {
                viewHolder.tvLorsatoName.setVisibility(View.VISIBLE);
                viewHolder.tvLorsatoName.setText(String.format(getString(R.string.contact_phone_webuyname), contactModel.getmLorsatoName()));
            } else {
                viewHolder.tvLorsatoName.setVisibility(View.GONE);
            }

            // 关系：-1 未注册（邀请），0 已添加，1 好友，2 进货商，3/4 粉丝
            viewHolder.tvRelation.setVisibility(View.GONE);
            viewHolder.tvInvite.setVisibility(View.GONE);
            viewHolder.tvAddedFriend.setVisibility(View.VISIBLE);
            switch (contactModel.getmRelationState()) {
                case -1:
                    viewHolder.tvAddedFriend.setVisibility(View.GONE);
                    viewHolder.tvInvite.setText(getString(R.string.contact_invite));
                    viewHolder.tvInvite.setVisibility(View.VISIBLE);
                    // Opens the SMS composer, marks the contact invited in memory and in the
                    // table, then redraws the list.
                    viewHolder.tvInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inviteContacts(contactModel);
                            contactModel.setIsInvited(1);
                            PhoneContactDao.updateInviteState(contactModel.getId(), 1);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case 1:
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_friend);
                    break;
                case 2:
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_leader);
                    break;
                case 3:
                case 4:
                    viewHolder.tvRelation.setVisibility(View.VISIBLE);
                    viewHolder.tvRelation.setText(R.string.contact_fans);
                    break;
                default:
                    break;
            }

            // Set on every bind so a reused row acts for its current contact; rows without a
            // positive account id do nothing when clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactModel.getLorsatoAccountId() > 0) {
                        Intent intent = new Intent(PhoneContactActivity.this, MemberViewActivity.class);
                        intent.putExtra("account_id", contactModel.getLorsatoAccountId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
            });
            return convertView;
        }

        private void inviteContacts(PhoneContactModel mPhoneContacts) {
            // The smsto URI carries the number and sms_body the invitation formatted with the
            // contact's name, so the SMS app opens with both filled in.
            Uri smsToUri = Uri.parse("smsto:" + mPhoneContacts.getmPhoneNumber());
            String invitation = String.format(getString(
                    R.string.contact_invite_contacts_to_be_webuyer), mPhoneContacts.getmName());
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", invitation);
            startActivity(intent);
        }

        /**
         * A contact with an empty section is grouped under "#".
         */
        private String getSection(int position) {
            String section = dataStore.get(position).getSection();
            return TextUtils.isEmpty(section) ? "#" : section;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan returning the first match: with sections A, A, B, the code for 'B'
            // returns 2; lower-case sections still match because they are upper-cased first.
            for (int i = 0; i < getCount(); i++) {
                if (getSection(i).toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code of the row's first section letter, e.g. 66 for "B".
            return getSection(position).charAt(0);
        }
    }

    public class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvPhoneName;
        private TextView tvLorsatoName;
        private Button tvInvite;
        private TextView tvRelation;
        private TextView sortLetter;
        private TextView tvAddedFriend;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only if addReceiver ran and created it.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with the slide-right animation, the reverse of the slide-left used when this
        // screen is opened.
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
