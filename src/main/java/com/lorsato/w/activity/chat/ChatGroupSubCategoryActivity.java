/*
 * Lists the sub-categories under one top-level category and lets the user assign one of them to a
 * chat group. onCreate reads the top-level id, the top-level name and the group id from the
 * launching intent. It then finds the views, wires the listeners, loads the sub-categories into
 * the adapter and registers a receiver. Tapping a row sends a set-category request, returns
 * RESULT_OK and closes the screen. While the screen is open, a broadcast saying this group was
 * closed shows a dialog that leads back to MainActivity, and onDestroy unregisters the receiver.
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

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupSetLocationOrCategory;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupSubCategoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView categoryListView;
    /**
     * initData replaces this list with the DAO result. The click handler indexes it by row
     * position, so it must be the same list the adapter displays.
     */
    private List<ChatGroupCategoryModel> level2CategoryList = new ArrayList<>(0);
    private ImageView ivBack;
    private TextView titleTv;
    private int level1Id;
    private String level1Name;
    private long groupId;
    private CategoryListAdapter listAdapter;
    private SubCategoryReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extras are missing, each id falls back to -1. A groupId of -1 would match
        // broadcasts that lack serverGroupId, because that read also defaults to -1.
        this.level1Id = this.getIntent().getIntExtra("chat_group_category_level1_id", -1);
        this.level1Name = this.getIntent().getStringExtra("chat_group_category_level1_name");
        this.groupId = this.getIntent().getLongExtra("group_id", -1);
        // The layout must be set before initView, because findViewById needs it. The views must be
        // found before setListener and initData dereference them.
        this.setContentView(R.layout.chat_group_sub_category_activity);
        initView();
        setListener();
        initData();
        registReceiver();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        titleTv = findViewById(R.id.tv_title);
        categoryListView = findViewById(R.id.lv_category);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            // The row position indexes level2CategoryList directly. For example, position 2 sends
            // the third sub-category's id as the second string, after the group id. The screen
            // closes right after the request is sent, without waiting for a reply.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // change the group's category
                LorsatoApp.getInstance(ChatGroupSubCategoryActivity.this).getRoot().getC2SCtrl().setChatGroupLocationOrCategory(C2S_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_CATEGORY, new String[]{Long.toString(groupId), Integer.toString(level2CategoryList.get(position).getId())});
                // The result intent carries no extras, so the caller only learns that a category
                // was chosen, not which one.
                Intent intent = new Intent();
                ChatGroupSubCategoryActivity.this.setResult(RESULT_OK, intent);
                goBack();
            }
            
        });
    }
    
    private void initData() {
        this.titleTv.setText(this.level1Name);
        // The DAO may return null. In that case no adapter is set and the list stays empty, so no
        // row can be clicked.
        level2CategoryList = ChatGroupCategoryDao.querySubCategory(this.level1Id);
        if(level2CategoryList != null) {
            listAdapter = new CategoryListAdapter(this, level2CategoryList);
            categoryListView.setAdapter(listAdapter);
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_group_change_closed");
        receiver = new SubCategoryReceiver();
        // From Android 13 (TIRAMISU), a dynamically registered receiver must declare whether it is
        // exported, and RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions instead
        // limit senders to holders of the permission defined in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only case handled.
        switch(v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The back icon, the system back action and a category pick all close the screen through here,
     * so the slide-right transition stays the same for each path.
     */
    private void goBack() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        releaseSource();
        super.onDestroy();
    }
    
    private void releaseSource() {
        // The null check skips unregistering if the receiver was never created.
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Adapts the sub-category models to single-text rows and reads the list passed in without
     * copying it.
     */
    public class CategoryListAdapter extends BaseAdapter {

        private List<ChatGroupCategoryModel> datas;
        private Context context;

        public CategoryListAdapter(Context context, List<ChatGroupCategoryModel> datas) {
            this.context = context;
            this.datas = datas;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHold;
            final ChatGroupCategoryModel model = datas.get(position);
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.chat_group_sub_category_lv_tv, null);
                mHold = new ViewHolder();
                mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectcategory);
                // categoryId is set only when a row view is first inflated. A recycled view
                // therefore keeps the id of the row it was created for, and only the text is
                // refreshed for each position.
                mHold.categoryId =  model.getId();
                convertView.setTag(mHold);
            } else {
                mHold = (ViewHolder) convertView.getTag();
            }
            mHold.txtView.setText(model.getName());
            return convertView;
        }

        class ViewHolder {
            TextView txtView;
            int categoryId;
        }
    }

    /**
     * Reacts only to the group-closed action registered in registReceiver.
     */
    class SubCategoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                // The dialog appears only when the broadcast names this screen's group and its
                // closed flag is true. Other broadcasts are ignored.
                if(serverGroupId == ChatGroupSubCategoryActivity.this.groupId) {
                    if(bClosed) {
                        CommonDialog customDialog = new CommonDialog(context);
                        customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                                .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(ChatGroupSubCategoryActivity.this, MainActivity.class);
                                        // CLEAR_TOP combined with SINGLE_TOP reuses an existing
                                        // MainActivity instance, removes the activities above it
                                        // and delivers the intent through onNewIntent. This screen
                                        // then finishes itself.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        ChatGroupSubCategoryActivity.this.startActivity(intent);
                                        ChatGroupSubCategoryActivity.this.finish();
                                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                                    }
                                }).show();
                    }
                }
            }
        }
    }

}
