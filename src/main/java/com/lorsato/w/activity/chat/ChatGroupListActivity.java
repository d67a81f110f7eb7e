/*
 * Shows the user's chat groups in a sorted list with an A–Z side index, and also serves as a
 * target picker when the launching intent asks to share content or forward a message. onCreate
 * reads the mode extras, then starts a background load that queries the groups, fills in blank
 * names and sorts them. The result is swapped into datas and a new adapter is attached. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy keeps datas current: a
 * sync broadcast reloads everything, while leave, avatar and title broadcasts change single
 * entries in place. Tapping a row opens that group and carries any share or forward payload along.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupsListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.chat.ChatGroupListComparator;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChatGroupListActivity extends BaseActivity implements View.OnClickListener,
	SideBar.OnTouchingLetterChangedListener {

	private ImageView mBack;

	private ListView mListView;
	private ChatGroupsListAdapter adapter;
	/**
	 * Starts empty so handleView, the receiver and the item handler can read it before the first
	 * load finishes; onPostExecute replaces it wholesale.
	 */
	private List<SelectChatGroupModel> datas = new ArrayList<SelectChatGroupModel>(0);
	private ChatGroupsReceiver chatGroupsReceiver;
	private SideBar sideBar;
	private TextView dialogShow;
	private TextView tvNoGroupView;
	private LoadingCartoonDialog mCartoonDialog;


	/**
	 * Value of the "mode" extra; in forward mode it decides whether privateMsgModel or msgModel
	 * carries the message.
	 */
	private String model;
	private ChatPrivateMsgModel privateMsgModel;
	private ChatMsgModel msgModel;

	
	// 1：分享，2：转发消息
	private int sendShareType = 0;

	
	/**
	 * Read from the intent only in share mode; doInBackground then uses its share type and id to
	 * decide whether one group is left out of the list.
	 */
	private ShareModel shareModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_groups_activity);
		
		initView();
		// The loading dialog is shown before the query starts and dismissed in onPostExecute;
		// onDestroy dismisses it too in case the activity ends first.
		showProgressDialog();
		setListener();
		initReceiver();
		
		model = getIntent().getStringExtra("mode");
		sendShareType = getIntent().getIntExtra("send_shared_type", -1);
		if (sendShareType == ChatGlobal.SEND_SHARED_VALUE){
			shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
			
			TextView titleTv = (TextView) findViewById(R.id.tv_title);
			titleTv.setText(R.string.chat_select_chat_group);
			
			tvNoGroupView.setText(getString(R.string.chat_none_group_select));
		}else if (sendShareType == ChatGlobal.SEND_FORWOAD_VALUE){
			// 转发消息
			if (model.equals("mode_for_private_chat")){
				privateMsgModel = (ChatPrivateMsgModel) getIntent().getSerializableExtra("forward_model");
			}else if (model.equals("mode_for_group_chat")){
				msgModel = (ChatMsgModel) getIntent().getSerializableExtra("forward_model");
			}
			
			TextView titleTv = (TextView) findViewById(R.id.tv_title);
			titleTv.setText(R.string.chat_select_chat_group);
			
			tvNoGroupView.setText(getString(R.string.chat_none_group_select));
		}
		
		// Runs after the extras are read because the background query checks sendShareType and
		// shareModel.
		initData();
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		releaseSource();
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void initView() {
		mBack = (ImageView)findViewById(R.id.chat_groups_iv_back);
		mListView = (ListView)findViewById(R.id.lv_group);
		dialogShow = (TextView) findViewById(R.id.dialog_tv);
		tvNoGroupView = (TextView) findViewById(R.id.tv_none);
		sideBar = (SideBar) findViewById(R.id.sidrbar_az);
		sideBar.setTextView(dialogShow);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				
				// A group the DAO reports as closed opens ChatClosedViewActivity with just its id,
				// and no share or forward payload is passed on in that case.
				if (ChatGroupDao.getChatGroupClosed(datas.get(position).getOperatorId())){
					intent.setClass(ChatGroupListActivity.this, ChatClosedViewActivity.class);
					intent.putExtra("group_id", datas.get(position).getOperatorId());
				}else{
					intent.setClass(ChatGroupListActivity.this, ChatGroupViewActivity.class);
					intent.putExtra("name", datas.get(position).getGroupName());
					intent.putExtra("account_id", -1L);
					intent.putExtra("group_id", datas.get(position).getOperatorId());
					intent.putExtra("back_to_from_page", false);
					
				    // 共享
					if (sendShareType == ChatGlobal.SEND_SHARED_VALUE){
						// The payload read in onCreate is passed on unchanged under the same extra
						// keys it arrived with, so the opened group view receives the same share
						// or forward request.
						intent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);
						intent.putExtra("share_model", shareModel);
					}else if (sendShareType == ChatGlobal.SEND_FORWOAD_VALUE){
						// 转发消息
						if (model.equals("mode_for_private_chat")){
							intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
							intent.putExtra("forward_model", privateMsgModel);
							intent.putExtra("mode", "mode_for_private_chat");
						}else if (model.equals("mode_for_group_chat")){
							intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
							intent.putExtra("forward_model", msgModel);
							intent.putExtra("mode", "mode_for_group_chat");
						}
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			
		});
		
	}
	
	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.chat_groups_iv_back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_synch_group_list");
		filter.addAction("action_leaveed_group");
		filter.addAction("action_action_change_avatar");
		filter.addAction("action_change_title_successed");
		
		chatGroupsReceiver = new ChatGroupsReceiver();
		// On API 33 and above the receiver is registered as not exported. Below that, senders must
		// hold the broadcast permission named in CommonGlobal, and the null scheduler delivers
		// onReceive on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatGroupsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatGroupsReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private void initData(){
		sortGroupList();
	}
	
	/**
	 * Each call builds a fresh list and a fresh adapter, so a sync broadcast replaces the whole
	 * list rather than merging into it.
	 */
	private void sortGroupList(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			// Built off the UI thread, then handed to the activity's datas in onPostExecute.
			private List<SelectChatGroupModel> datas;

			@Override
			protected Void doInBackground(Void... params) {
				
				// When the shared item is itself a group, that group is left out of the
				// candidates, so it is not offered as its own share target.
				if (sendShareType == ChatGlobal.SEND_SHARED_VALUE && shareModel.getShareType().equals("group")){
					datas = ChatGroupDao.queryChatGroupsAllExceptOne(shareModel.getShareId());
				}else{
					datas = ChatGroupDao.queryChatGroupsAll();
				}
				

				// Entries whose isModel() is true and whose name is blank get a title from
				// ChatService before sorting, so they sort and display by that title. A null query
				// result becomes an empty list, which lets the size checks here and in handleView
				// work.
				if (datas != null){
					Iterator<SelectChatGroupModel> iterator = datas.iterator();
					while(iterator.hasNext()){
						SelectChatGroupModel chatsListModel = iterator.next();
						// 群组名称为空时使用标题
						if (chatsListModel.isModel() && chatsListModel.getGroupName().equals("")){
							String title = ChatService.getItemTitle(chatsListModel.getOperatorId());
							chatsListModel.setGroupName(title);
						}
					}
				}else{
					datas = new ArrayList<SelectChatGroupModel>(0);
				}
				
				if(datas.size() > 0){
					Collections.sort(datas, new ChatGroupListComparator());
		    	}
				return null;
		
			}
			
			@Override
			protected void onPostExecute(Void result) {
				stopProgressDialog();
				// The task's list replaces the activity field before handleView runs, because
				// handleView decides visibility from the activity's datas.
				ChatGroupListActivity.this.datas = datas;
				handleView();
				adapter = new ChatGroupsListAdapter(ChatGroupListActivity.this, datas);
				mListView.setAdapter(adapter);
			}
			
		};
		task.execute();
	}

	/**
	 * For an empty list the side index and the list are hidden and the no-group text is shown;
	 * otherwise the reverse. The letter overlay is set hidden in both cases.
	 */
	private void handleView(){
		if(datas.size() == 0){
			sideBar.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			dialogShow.setVisibility(View.GONE);
			tvNoGroupView.setVisibility(View.VISIBLE);
		}else{
			sideBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			dialogShow.setVisibility(View.GONE);
			tvNoGroupView.setVisibility(View.GONE);
		}
	}
	
	private void releaseSource(){
		if(chatGroupsReceiver != null){
			unregisterReceiver(chatGroupsReceiver);
		}
	}
	
	class ChatGroupsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action_synch_group_list")){
				initData();
			}else if(action.equals("action_leaveed_group")){
				// 实现离开此群后，局部更新"进入群组"列表
				long leavedGroupId = intent.getLongExtra("leavedGroupId", -1);
				// Removes only the first entry whose id matches. handleView then switches to the
				// empty-state text if that was the last group. A missing id extra yields -1.
				for(int i = 0; i < datas.size(); i++){
					SelectChatGroupModel chatsListModel = datas.get(i);
					if(leavedGroupId == chatsListModel.getOperatorId()){
						datas.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				handleView();
			}else if(action.equals("action_action_change_avatar")){
				// 群组头像变化
				long groupId = intent.getLongExtra("serverGroupId", -1);
				// Only the first matching group gets the new avatar version, and the adapter is
				// asked to load the small-size avatar URL for that group id directly.
				Iterator<SelectChatGroupModel> chatsIterator = datas.iterator();
				while(chatsIterator.hasNext()){
					SelectChatGroupModel chatsListModel = chatsIterator.next();
					if(groupId == chatsListModel.getOperatorId()){
						int avatarVersion = intent.getIntExtra("avatarVersion", 0);
						chatsListModel.setAvatarVersion(avatarVersion);

						adapter.displayNewAvatar(groupId, AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, avatarVersion));
						
						return ;
					}
				}
			}else if(action.equals("action_change_title_successed")){
				// 群组名称变化
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				// Every entry with a matching id receives the new title from the "title" extra.
				Iterator<SelectChatGroupModel> chatsIterator = datas.iterator();
				while(chatsIterator.hasNext()){
					SelectChatGroupModel chatsListModel = chatsIterator.next();
					if(serverGroupId == chatsListModel.getOperatorId()){
						String title = intent.getStringExtra("title");
						chatsListModel.setGroupName(title);
					}
				}
			}
		}
		
	}
    
	@Override
	public void onTouchingLetterChanged(String s) {
		// Jumps to the first row of the touched letter's section. The adapter guard covers touches
		// made before the load completes, and a position of -1 (no group under that letter) is
		// ignored.
		if (adapter != null && adapter.getCount() > 0) {
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
	}
	
	private void showProgressDialog(){
		// Created once and reused, so repeated calls show the same dialog instance.
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mCartoonDialog.show(true);
	}
	
	private void stopProgressDialog(){
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}
}
