/*
 * Shows a list of private and group chats that a forwarded message or a shared item can be sent
 * to, and opens the chosen chat with that payload. onCreate reads a "mode" extra to decide which
 * payload to take from the intent. The same mode later decides which extras go to the group chat,
 * private chat or new-group screen. The list is loaded off the main thread, sorted by time, and
 * kept in dataStore, which the adapter uses by reference. A receiver registered at creation drops
 * entries for closed groups, deleted friends, blocked users and expelled members, and is
 * unregistered in onDestroy.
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
import android.widget.RelativeLayout;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.ChatSelectGroupAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ChatSelectGroupShareModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChatSelectGroupShareActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView ivBack;
	private ListView lvChatGroupListView;
	private RelativeLayout createNewChatLayout;
	
	private MReceiver mReceiver;
	private ChatSelectGroupAdapter chatSelectGroupAdapter;
	
	/**
	 * The adapter is built on this same list, so a removal here followed by notifyDataSetChanged
	 * updates the screen; it stays empty until the background load finishes.
	 */
	private List<ChatSelectGroupShareModel> dataStore = new ArrayList<ChatSelectGroupShareModel>(0);
	
	/**
	 * Expected to be "mode_for_group_chat", "mode_for_private_chat" or "mode_for_share"; any other
	 * value leaves every payload field null and adds no payload or mode extras when a chat is
	 * opened.
	 */
	private String mode;
	
	/**
	 * Only the field that matches mode is filled in onCreate; the other two stay null and are
	 * never put into an intent.
	 */
	private ShareModel shareModel;
	private ChatMsgModel msgModel;
	private ChatPrivateMsgModel privateMsgModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_select_group_activity);

		mode = getIntent().getStringExtra("mode");
		
		// The same "forward_model" extra is cast to a different model class depending on whether
		// the forward started in a group chat or a private chat.
		switch (mode){
			case "mode_for_group_chat":
				msgModel = (ChatMsgModel)getIntent().getSerializableExtra("forward_model");
				break;
			case "mode_for_private_chat":
				privateMsgModel = (ChatPrivateMsgModel)getIntent().getSerializableExtra("forward_model");
				break;				
			case "mode_for_share":
				shareModel = (ShareModel)getIntent().getSerializableExtra("share_model");			
				break;
			default:
				break;
		}
		
		// initView must run before setListener, because setListener attaches listeners to the
		// views it looks up.
		initView();
		initData();
		setListener();
		initReceiver();
	}

	@Override
	protected void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		lvChatGroupListView = (ListView) findViewById(R.id.lv_group);
		createNewChatLayout = (RelativeLayout) findViewById(R.id.rl_create_new_chat);
	}

	private void initData() {
		// The load is asynchronous, so the ListView has no adapter until onPostExecute sets one.
		sortGroupList();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		createNewChatLayout.setOnClickListener(this);
		lvChatGroupListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores a click whose position is no longer inside dataStore.
		if(dataStore.size() > position){
			ChatSelectGroupShareModel entity = dataStore.get(position);
			// isModel() marks a group entry: its operatorId is used as the group id and the group
			// screen gets account_id -1. Otherwise operatorId is passed as the peer's account id.
			if(entity.isModel()){
				Intent intent = new Intent(this, ChatGroupViewActivity.class);
				intent.putExtra("name", entity.getTitle());
				intent.putExtra("account_id", -1L);
				intent.putExtra("group_id", entity.getOperatorId());
				intent.putExtra("back_to_from_page", false);
				// Both forward modes use the forward send type with their own message model, while
				// sharing uses the shared send type with the share model.
				switch (mode){
					case "mode_for_group_chat":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
						intent.putExtra("forward_model", msgModel);
						intent.putExtra("mode", mode);
						break;
					case "mode_for_private_chat":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
						intent.putExtra("forward_model", privateMsgModel);
						intent.putExtra("mode", mode);
						break;						
					case "mode_for_share":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);
						intent.putExtra("share_model", shareModel);
						intent.putExtra("mode", mode);
						break;
					default:break;
				}
				
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}else{
				Intent intent = new Intent(this, ChatPrivateViewActivity.class);
				intent.putExtra("account_id", entity.getOperatorId());
				intent.putExtra("back_to_from_page", false);
				switch (mode){
					case "mode_for_group_chat":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
						intent.putExtra("forward_model", msgModel);
						intent.putExtra("mode", mode);
						break;
					case "mode_for_private_chat":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
						intent.putExtra("forward_model", privateMsgModel);
						intent.putExtra("mode", mode);
						break;						
					case "mode_for_share":
						intent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);
						intent.putExtra("share_model", shareModel);
						intent.putExtra("mode", mode);
						break;
					default:break;
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}		
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.rl_create_new_chat:
				go2ChatSelectContacts();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Passes the current payload to the new-group screen. create_chatgroup_type is 2 for either
	 * forward mode and 1 for sharing, and it is not set for an unknown mode.
	 */
	private void go2ChatSelectContacts(){
		Intent intent = new Intent(this, CreateNewChatGroupActivity.class);
		intent.putExtra("account_id", -1L);
		switch (mode){
			case "mode_for_group_chat":
				intent.putExtra("forward_model", msgModel);
				intent.putExtra("mode", mode);
				intent.putExtra("create_chatgroup_type", 2);
				break;
			case "mode_for_private_chat":
				intent.putExtra("forward_model", privateMsgModel);
				intent.putExtra("mode", mode);
				intent.putExtra("create_chatgroup_type", 2);
				break;					
			case "mode_for_share":
				intent.putExtra("share_model", shareModel);
				intent.putExtra("mode", mode);
				intent.putExtra("create_chatgroup_type", 1);
				break;
			default: break;
		}		
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	protected void onDestroy() {
		releaseSource();
		super.onDestroy();
	}

	/**
	 * The null check covers the case where initReceiver never ran.
	 */
	private void releaseSource() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_group_change_closed");
		filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
		filter.addAction("action_change_block_successed");
		filter.addAction("action_change_block_del_msg_successed");
		filter.addAction("action_type_expeled_memeber");
		mReceiver = new MReceiver();
		// From Android 13 the receiver is registered as not exported. On older versions only
		// senders that hold the permission in
		// CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	private void sortGroupList(){
		// Filled on the background thread and copied into dataStore only in onPostExecute, so
		// dataStore is changed only on the main thread.
		final List<ChatSelectGroupShareModel> loaded = new ArrayList<ChatSelectGroupShareModel>();
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<ChatSelectGroupShareModel> privateChatsData = 
						ChatPrivateDao.queryChatsForShare(); 
				if(privateChatsData != null) {
					loaded.addAll(privateChatsData);
				}
				// Stays -1 unless the share payload's type is "group", in which case the shared
				// group's id is passed to the group query.
				long sharedId = -1;
				
				if(shareModel != null && shareModel.getShareType().equals("group")) {
					sharedId = shareModel.getShareId();
				}
				
				ArrayList<ChatSelectGroupShareModel> groupChatsData = 
						ChatDao.queryChatsForShare(sharedId); 
				if (groupChatsData != null && groupChatsData.size()>0) {
					loaded.addAll(groupChatsData);
				}
					
				// A group entry with an empty title gets one from ChatService.getItemTitle, keyed
				// by its group id. Private entries keep their loaded titles.
				Iterator<ChatSelectGroupShareModel> groupsIterator = loaded.iterator();
			    while (groupsIterator.hasNext()) {
			    	ChatSelectGroupShareModel selectModel = groupsIterator.next();
			    	if(selectModel.isModel()){
				    	if(Validator.isEmpty(selectModel.getTitle())){
				    		selectModel.setTitle(ChatService.getItemTitle(selectModel.getOperatorId()));
				    	}
			    	}
			    }
			    // Private and group chats are sorted together, so the two sources end up mixed in
			    // time order rather than kept apart.
			    if(loaded.size() > 0){
					Collections.sort(loaded, new SortByMsgTime());
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// The new adapter wraps dataStore itself, so the receiver's later removals show up
				// through notifyDataSetChanged.
				dataStore.addAll(loaded);
				chatSelectGroupAdapter = new ChatSelectGroupAdapter(ChatSelectGroupShareActivity.this, dataStore);
				lvChatGroupListView.setAdapter(chatSelectGroupAdapter);
			};
		}.execute();
	}

	/**
	 * operatorId holds a group id for groups and an account id for private chats, so every branch
	 * also checks isModel(). Each branch removes at most the first matching entry and then stops.
	 */
	class MReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("chat_group_change_closed")) {
				long groupId = intent.getLongExtra("serverGroupId", -1);
				boolean bClosed = intent.getBooleanExtra("closed", false);
				// Only closed=true removes the group; a broadcast with closed=false leaves the
				// list unchanged.
				if(bClosed == true){
					Iterator<ChatSelectGroupShareModel> iterator = dataStore.iterator();
				    while (iterator.hasNext()) {
				    	ChatSelectGroupShareModel model = iterator.next();
				    	if(groupId == model.getOperatorId() && model.isModel()) {
				    		iterator.remove();
				    		chatSelectGroupAdapter.notifyDataSetChanged();
				    		break;
				    	}
				    }
				}
			}else if (action.equals("com_lorsato_activity_ContactDetailInfoActivity_delete_friend")) {
				long delAccountId = intent.getLongExtra("account_id", -1);
				Iterator<ChatSelectGroupShareModel> iterator = dataStore.iterator();
			    while (iterator.hasNext()) {
			    	ChatSelectGroupShareModel model = iterator.next();
			    	if(delAccountId == model.getOperatorId() && !model.isModel()) {
			    		iterator.remove();
			    		chatSelectGroupAdapter.notifyDataSetChanged();
			    		break;
			    	}
			    }
			} else if (action.equals("action_change_block_successed") ||
					action.equals("action_change_block_del_msg_successed")) {
				long accountId = intent.getLongExtra("account_id", 0);
				// A group is removed only when account_id is the current user's own id and bBlock
				// is 1. For example, the user's own id with bBlock 0, or another account's id with
				// bBlock 1, removes nothing.
				if(accountId == LorsatoApp.getInstance(ChatSelectGroupShareActivity.this).getRoot().getMe().accountId) {
					if(intent.getIntExtra("bBlock", 0)==1){
						long groupId = intent.getLongExtra("serverGroupId", 0);
						Iterator<ChatSelectGroupShareModel> iterator = dataStore.iterator();
					    while (iterator.hasNext()) {
					    	ChatSelectGroupShareModel model = iterator.next();
					    	if(groupId == model.getOperatorId() && model.isModel()) {
					    		iterator.remove();
					    		chatSelectGroupAdapter.notifyDataSetChanged();
					    		break;
					    	}
					    }
					}
				}
			}else if (action.equals("action_type_expeled_memeber")) {
				long serverGroupId = intent.getLongExtra("serverGroupId", 0);
				Iterator<ChatSelectGroupShareModel> iterator = dataStore.iterator();
			    while (iterator.hasNext()) {
			    	ChatSelectGroupShareModel model = iterator.next();
			    	if(serverGroupId == model.getOperatorId() && model.isModel()) {
			    		iterator.remove();
			    		chatSelectGroupAdapter.notifyDataSetChanged();
			    		break;
			    	}
			    }
			}
		}
	}

	/**
	 * Orders chats by message time, newest first.
	 */
	class SortByMsgTime implements Comparator<ChatSelectGroupShareModel> {

		@Override
		public int compare(ChatSelectGroupShareModel lhs, ChatSelectGroupShareModel rhs) {
			// For lhs time 200 and rhs time 100 this returns -1, which places the entry with the
			// larger time first.
			return lhs.getTime() > rhs.getTime() ? -1 : 1;
		}
	}
}
