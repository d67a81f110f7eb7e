/*
 * Lists the top-level chat group categories so the user can choose one for a group. The list comes
 * from the local category store; if the store returns null, a loading dialog is shown and a
 * category list request is sent, and the receiver reloads the store on
 * "chat_group_category_success". Choosing a category with subcategories opens
 * ChatGroupSubCategoryActivity with request code 31, and a RESULT_OK return closes this screen as
 * well. Choosing a leaf sends a set-category request for the group and closes the screen at once.
 * The same receiver handles fetch failure and the group-closed broadcast, and it dismisses the
 * loading dialog after every broadcast it receives.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupSetLocationOrCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群组分类列表
 */
public class ChatGroupCategoryActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView ivBack;

    private LoadingCartoonDialog mProgressDialog;
    private ListView categoryListView;
    private CategoryListAdapter listAdapter;
    private MyReceiver mReceiver;
	/**
	 * Group id from the "group_id" extra, or -1 when absent; it is forwarded to the sub-category
	 * screen and sent with the set-category request.
	 */
	private long groupId;

    /**
     * 一级类别列表
     */
    private List<ChatGroupCategoryModel> level1CategoryList = new ArrayList<>(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_category_view_activity);
        groupId = getIntent().getLongExtra("group_id", -1);
        initView();
        setListener();
        // initData uses categoryListView, so it must follow initView.
        initData();
        addReceiver();
    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        categoryListView = (ListView) findViewById(R.id.lv_category);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        categoryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        // arg2 indexes level1CategoryList, the same list the current adapter was
                        // built from, so positions match.
                        ChatGroupCategoryModel model = level1CategoryList
                                .get(arg2);
                        if (model.isHasSub()) {
                            Intent intent = new Intent(
                                    ChatGroupCategoryActivity.this,
                                    ChatGroupSubCategoryActivity.class);
                            // The sub-category screen receives the category's level1 value, while
                            // the leaf branch below sends getId(); the two getters are used for
                            // different purposes.
                            intent.putExtra("chat_group_category_level1_id",
                                    level1CategoryList.get(arg2).getLevel1());
                            intent.putExtra("chat_group_category_level1_name",
                                    level1CategoryList.get(arg2).getName());
                            intent.putExtra("group_id", groupId);
                            // Request code 31 is the one onActivityResult checks before closing
                            // this screen.
                            startActivityForResult(intent,
                                    31);
                            overridePendingTransition(R.anim.slide_left_in,
                                    R.anim.slide_left_out);
                        } else {
                            // set the group's category
                            LorsatoApp.getInstance(ChatGroupCategoryActivity.this).getRoot().getC2SCtrl().
                                setChatGroupLocationOrCategory(
                                    C2S_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_CATEGORY,
                                    new String[] { Long.toString(groupId), Integer.toString(level1CategoryList.get(arg2).getId()) });
                            // The screen closes right after sending, without waiting for the
                            // server's answer.
                            onBackPressed();
                        }
                    }
                });
    }

    private void initData() {
        // A null result triggers a server fetch; a non-null empty list is shown as an empty list
        // and nothing is fetched.
        level1CategoryList = ChatGroupCategoryDao.queryAllLevel1Category();
        if (level1CategoryList != null) {
            listAdapter = new CategoryListAdapter(ChatGroupCategoryActivity.this,
                    level1CategoryList);
            categoryListView.setAdapter(listAdapter);
        } else {
        	// The dialog stays up until the receiver gets any of its three broadcasts.
        	showProgressDialog();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .getChatGroupCategoryList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 31 closes this screen, so a finished sub-category choice
        // unwinds both screens, while backing out of the sub screen leaves this one open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 31:
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // Created once on first use and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this,
                    getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    /**
     * 停止进度条
     */
    private void stopProgressDialog() {
        // The dialog exists only if a fetch was started, hence the null check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Holds the list reference it is given; a reload replaces the whole adapter instead of
     * changing this list.
     */
    public class CategoryListAdapter extends BaseAdapter {
		private Context context;
		private List<ChatGroupCategoryModel> datas;

		public CategoryListAdapter(Context _context,
				List<ChatGroupCategoryModel> _datas) {
			context = _context;
			datas = _datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ChatGroupCategoryModel model = datas.get(position);
			ViewHolder mHold;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.chat_group_category_lv_tv, null);
				mHold = new ViewHolder();
				mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectcategory);
				// categoryId is set only when the row is first inflated; getView reads name and
				// subcategory state from the model on every bind.
				mHold.categoryId = model.getId();
				mHold.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHolder) convertView.getTag();
			}
			mHold.txtView.setText(model.getName());
			// The more arrow appears only for categories with subcategories, the same flag that
			// makes a click open the sub screen.
			mHold.ivMore.setVisibility(model.isHasSub()?View.VISIBLE:View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView txtView;
			int categoryId;
			ImageView ivMore;
		}
	}

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("chat_group_category_success".equals(action)) {
                // Reloads from the store after the server reports success; if the store still
                // returns null, the field becomes null and the old adapter stays in the list view.
                level1CategoryList = ChatGroupCategoryDao.queryAllLevel1Category();
                if (level1CategoryList != null) {
                    listAdapter = new CategoryListAdapter(ChatGroupCategoryActivity.this,
                            level1CategoryList);
                    categoryListView.setAdapter(listAdapter);
                }
            } else if ("chat_group_category_failed".equals(action)) {
                // 取数据失败，提示
                Toast.makeText(
                        ChatGroupCategoryActivity.this,
                        ChatGroupCategoryActivity.this
                                .getString(R.string.product_category_faile),
                        Toast.LENGTH_SHORT).show();

            } else if ("chat_group_change_closed".equals(action)) {
                // Same closed-group check as the block list screen: only this group with "closed"
                // true shows the dialog.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed",
                        false);
                if (serverGroupId == groupId) {
                    if (bClosed) {
                        CommonDialog customDialog = new CommonDialog(context);
                        customDialog
                                .setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                                .setPositiveButton(context.getString(R.string.confirm),
                                        new CommonDialog.OnClickCallback() {

                                            @Override
                                            public void onClick() {
                                                Intent intent = new Intent(
                                                        ChatGroupCategoryActivity.this,
                                                        MainActivity.class);
                                                // CLEAR_TOP with SINGLE_TOP returns to an existing
                                                // MainActivity and delivers the intent to it instead
                                                // of creating a new instance.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                                finish();
                                                overridePendingTransition(R.anim.slide_right_in,
                                                        R.anim.slide_right_out);
                                            }
                                        }).show();
                    }
                }
            }
            // Runs after every action this receiver handles, including the group-closed broadcast,
            // whether or not the dialog is showing.
            stopProgressDialog();
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 注册广播接收器
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_group_category_success");
        filter.addAction("chat_group_category_failed");
        filter.addAction("chat_group_change_closed");

        mReceiver = new MyReceiver();
        // Android 13 and later take the not-exported flag; older versions instead require senders
        // to hold the app's permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so its window is not left attached to a destroyed
        // activity.
        stopProgressDialog();
        // Balances addReceiver from onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
