/*
 * Shows the chat groups linked to one product, using the product id and captain id passed in the
 * starting intent. onCreate shows a loading dialog, loads the stored list from ProductGroupDao and
 * asks the server for a fresh copy. Server replies and other group events arrive as broadcasts,
 * which MyReceiver handles. relatedChatGroupList is shared by the activity, the receiver and
 * RelatedChatGroupAdapter: handlers edit it in place, then refresh the adapter. If the signed-in
 * account is the captain, an add button and per-row disconnect or cancel-apply actions appear; a
 * tap on a row opens the group chat, or asks the user to join first.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商品的相关群列表
 */
public class ProductRelatedChatGroupsActivity extends BaseActivity implements OnClickListener{
	
	
	private ImageView mBackView;
	private TextView mAddView;
	private ListView mRelatedChatGroupsView;
	private RelatedChatGroupAdapter mChatGroupAdapter;
	private MyReceiver mReceiver;
	
	/**
	 * Product whose linked groups are listed; it is 0 if the intent has no "product_id" extra.
	 */
	private long productId; 
	/**
	 * Account id compared with the signed-in account to decide the captain-only UI and the
	 * receiver's branches; it is 0 if "deal_manager_id" is missing.
	 */
	private long captainId; 
	
	/**
	 * Null until getData gets a non-null result from the DAO. The adapter reads this field
	 * directly rather than a copy, and the receiver's final check uses null to show the
	 * empty-state text.
	 */
	private ArrayList<ProductGroupModel> relatedChatGroupList;
	
	private TextView mNoRelatedGroup;
	
	private LoadingCartoonDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_related_chat_groups_activity);
		productId = getIntent().getLongExtra("product_id", 0);
		captainId = getIntent().getLongExtra("deal_manager_id", 0);

		
		initView();
		
		registReceiver();
		setListener();
		// The dialog is shown before loading, so getData can dismiss it at once when stored data
		// exists. syncGroupList also dismisses it if there is no network.
		this.showProgressDialog();
		getData();
		this.syncGroupList();
	}
	
	/**
	 * 获取已关联的相关群列表
	 */
	private void getData() {
		// Replaces the list reference on each call; since the adapter reads the field,
		// notifyDataSetChanged in setAdapter picks up the new list.
		relatedChatGroupList = ProductGroupDao.queryProductGroupsByProductId(productId,captainId);
		// On a null result the dialog stays up until a broadcast arrives; the receiver's final
		// null check then dismisses it.
		if(relatedChatGroupList != null){
			stopProgressDialog();
			this.setAdapter();
		}

		
	}

	/**
	 * 从服务器取相关群列表数据
	 */
	private void syncGroupList(){
		if(DeviceUtil.isNetConnected(this)){
			// The result comes back as a "product_group_list_success" or
			// "product_group_list_failed" broadcast, handled in MyReceiver.
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductRelatedGroupsByProductId(productId);
		}else{
			stopProgressDialog();
			Toast.makeText(this, this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void initView() {
		mBackView = (ImageView) this.findViewById(R.id.iv_back);
		mAddView = (TextView) this.findViewById(R.id.tv_add);
		mNoRelatedGroup = (TextView) this.findViewById(R.id.tv_product_no_group);
		// Only the captain may link more groups, so the add button is hidden for everyone else.
		if(captainId ==LorsatoApp.getInstance(this).getRoot().getMe().accountId){
			mAddView.setVisibility(View.VISIBLE);
		}else{
			mAddView.setVisibility(View.GONE);
		}
		mRelatedChatGroupsView = (ListView) this.findViewById(R.id.lv_related_chat_groups);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mAddView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_add:
			// 添加关联群到商品
			Intent intent = new Intent(this, ProductRelatedGroupSelectActivity.class);
			// Passes the ids of every listed group, pending applications included, so the
			// selection screen can leave them out; no "group_ids" extra is sent while the list is
			// still null.
			if(relatedChatGroupList != null){
				ArrayList<Long> groupIds = new ArrayList<Long>(0);
				for(ProductGroupModel groupModel : relatedChatGroupList){
					groupIds.add(groupModel.getChatGroupId()); // 获取所有群，包括待审核的群.
				}
				intent.putExtra("group_ids",groupIds);
			}
			intent.putExtra("product_id",productId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
		
		
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("product_group_list_success");
		filter.addAction("product_group_list_failed");
		filter.addAction("action_invite_self_join_group");
		filter.addAction("action_leaveed_group");
		filter.addAction("delete_product_related_group");
		filter.addAction("product_apply_related_group_success");
		filter.addAction("product_apply_related_group_failed");
		filter.addAction("product_apply_related_group_exsist");
		filter.addAction("product_apply_related_group_not_exsist");
		filter.addAction("product_apply_related_group_disconnect");
		filter.addAction("action_accept_related_product_success");
		filter.addAction("product_is_not_valid");
		// From API 33 a runtime receiver must declare whether it is exported. Older versions limit
		// senders with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	
	@Override
	public void onDestroy() {
		this.stopProgressDialog();
		super.onDestroy();
		// The receiver stays registered until the activity is destroyed, so broadcasts are handled
		// even while another screen is on top.
		unregisterReceiver(mReceiver);
	}


	/**
	 * 设置列表数据
	 */
	private void setAdapter() {
		// The first call creates the adapter and attaches it to the list view; later calls only
		// tell it the shared list changed.
		if(mChatGroupAdapter == null){
			mChatGroupAdapter = new RelatedChatGroupAdapter();
			mRelatedChatGroupsView.setAdapter(mChatGroupAdapter );
		}else{
			mChatGroupAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 按关联记录 id 删除关联群列表中的项
	 */
	public void delDataByProductGroupId(long productGroupId) {
		if(relatedChatGroupList != null){
			Iterator<ProductGroupModel> it = relatedChatGroupList.iterator();
			while(it.hasNext()){
				ProductGroupModel groupModel = it.next();
				if(groupModel.getId() == productGroupId){
					it.remove();
				}

			}
		
		}

	}
	
	/**
	 * 按群 id 删除关联群列表中的第一个匹配项
	 */
	public void delDataByGroupId(long groupId) {
		if(relatedChatGroupList != null){
			Iterator<ProductGroupModel> it = relatedChatGroupList.iterator();
			while(it.hasNext()){
				ProductGroupModel groupModel = it.next();
				if(groupModel.getChatGroupId() == groupId){
					it.remove();
					break;
				}

			}
		
		}

	}
	/**
	 * 更新关联群列表中某个群的成员状态
	 */
	public void updatData(long groupId, int isMember) {
		if(relatedChatGroupList != null){
			for(ProductGroupModel groupModel :  relatedChatGroupList){
				if(groupModel.getChatGroupId() ==groupId){
					groupModel.setMember(isMember);
				}

			}
		
		}
		
	}
	
	/**
	 * One dialog instance is reused; stopProgressDialog only dismisses it, so a later show works
	 * again.
	 */
	private void showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new LoadingCartoonDialog(this,this.getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 已是群成员则进入群聊天，否则确认后申请加入该群
	 */
	protected void checkGroup(final ProductGroupModel productGroupModel) {
		// Members go straight to the chat. Others get a confirm dialog before a self-invite
		// request is sent.
		if(productGroupModel.isMember() == 1){
			this.gotoChatView(productGroupModel.getChatGroupId());
		}else{
			new CommonDialog(this)
			.setMessage(ProductRelatedChatGroupsActivity.this.getString(R.string.chat_is_join_popular_group))
			.setPositiveButton(ProductRelatedChatGroupsActivity.this.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
				
				@Override
				public void onClick() {
					// A group closed by the system is dropped from the local list and the adapter
					// is refreshed; no request is sent.
					if (ChatGroupDao.getChatGroupClosed(productGroupModel.getChatGroupId()))
					{
						Toast.makeText(ProductRelatedChatGroupsActivity.this, ProductRelatedChatGroupsActivity.this.getString(R.string.chat_group_closed_by_sys), Toast.LENGTH_SHORT).show();
						ProductRelatedChatGroupsActivity.this.delDataByGroupId(productGroupModel.getChatGroupId());
						mChatGroupAdapter.notifyDataSetChanged();
						return;
					}
					if(DeviceUtil.isNetConnected(ProductRelatedChatGroupsActivity.this)){
						ProductRelatedChatGroupsActivity.this.showProgressDialog();
						// The reply arrives as "action_invite_self_join_group", whose handler
						// dismisses the dialog shown just above.
						LorsatoApp.getInstance(ProductRelatedChatGroupsActivity.this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, new String[]{Long.toString(productGroupModel.getChatGroupId())});
					}else{
						Toast.makeText(ProductRelatedChatGroupsActivity.this, ProductRelatedChatGroupsActivity.this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}
					
				}
			})
			.setNegativeButton(ProductRelatedChatGroupsActivity.this.getString(R.string.cancel), null).show();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is the invalid-product screen started by the receiver. When it reports
		// the product is no longer valid, that result is passed up and this screen closes too.
		if(resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11){
			setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
			onBackPressed();
		}
	}

	/**
	 * 进入群聊天界面
	 */
	private void gotoChatView(long chatGroupId) {
		Intent intent = new Intent(this,ChatGroupViewActivity.class);
		intent.putExtra("group_id", chatGroupId);
		// The false value is passed under "back_to_from_page" when opening the chat screen.
		intent.putExtra("back_to_from_page", false);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads from the DAO rather than reading the broadcast, so the list reflects
			// whatever is stored at that moment.
			if("product_group_list_success".equals(action)){
				getData();
				
			}else if("product_apply_related_group_success".equals(action)){
				Toast.makeText(ProductRelatedChatGroupsActivity.this, getString(R.string.product_group_send_success), Toast.LENGTH_SHORT).show();
				// After a successful link request the server list is fetched again so the new
				// pending entry can appear.
				syncGroupList();

			}else if("product_apply_related_group_exsist".equals(action)){
				// Status 0 means the application is still pending; any other value, or a missing
				// extra defaulting to 0, picks a message. Example: status 1 shows the "already
				// related" text.
				int status = intent.getIntExtra("product_related_status", 0);
				String msg = getString(R.string.product_group_related);
				if(status ==0){//申请中
					msg = getString(R.string.product_group_applied);
				}
				Toast.makeText(ProductRelatedChatGroupsActivity.this, msg , Toast.LENGTH_SHORT).show();
				
			}else if("product_apply_related_group_disconnect".equals(action)){
				Toast.makeText(ProductRelatedChatGroupsActivity.this, getString(R.string.product_group_disconnected), Toast.LENGTH_SHORT).show();
				// A missing extra gives 0, which removes nothing unless a record has id 0.
				long productGroupId = intent.getLongExtra("product_group_id", 0);
				delDataByProductGroupId(productGroupId);
				setAdapter();
				
			}else if("action_accept_related_product_success".equals(action)){
				syncGroupList();
				MyToastUtil.showToast(ProductRelatedChatGroupsActivity.this, R.string.meeting_related_group_success, Toast.LENGTH_SHORT);
			}else if("product_apply_related_group_not_exsist".equals(action)){
				Toast.makeText(ProductRelatedChatGroupsActivity.this, getString(R.string.product_group_not_exisit), Toast.LENGTH_SHORT).show();
				
			}else if("product_apply_related_group_failed".equals(action)){
				Toast.makeText(ProductRelatedChatGroupsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
				
			}else if("delete_product_related_group".equals(action)){
				long productGroupId = intent.getLongExtra("product_group_id", 0);
				delDataByProductGroupId(productGroupId);
				setAdapter();
				
			}else if("action_leaveed_group".equals(action)){
				boolean self = intent.getBooleanExtra("self", false);
				if(self){
					long leavedGroupId = intent.getLongExtra("leavedGroupId", 0);
					// When the captain leaves a group, that group is removed from the list; any
					// other user who leaves keeps the row, marked as not a member.
					if(captainId ==LorsatoApp.getInstance().getRoot().getMe().accountId){//群主，从关联群中删除改群
						delDataByGroupId(leavedGroupId);
					}else{
						updatData(leavedGroupId, 0); 
					}
					setAdapter();
					
				}
			}else if("action_invite_self_join_group".equals(action)){
				ProductRelatedChatGroupsActivity.this.stopProgressDialog();
				// The captain's own join events only dismiss the dialog. Other users get the row
				// marked as member and are taken into the chat.
				if(captainId !=LorsatoApp.getInstance(ProductRelatedChatGroupsActivity.this).getRoot().getMe().accountId){ // 群主不处理邀请自己加入群，刷新状态
					long groupId = intent.getLongExtra("joinGroupId", 0);
					updatData(groupId, 1);
					setAdapter();
					gotoChatView(groupId);
				}
				
			}else if("product_is_not_valid".equals(action)){
				// Only the screen in the foreground opens the invalid-product page, with request
				// code 11 so onActivityResult can react to its result.
				if(LorsatoApp.currentActivity == ProductRelatedChatGroupsActivity.this){
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(ProductRelatedChatGroupsActivity.this,MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 2);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 11);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}else{
				// Of the registered actions, only "product_group_list_failed" reaches this branch.
				Toast.makeText(ProductRelatedChatGroupsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			
			// Runs after every action. A null list dismisses the loading dialog and shows the
			// no-group text. A non-null list hides it, even when empty.
			if(relatedChatGroupList != null){
				mNoRelatedGroup.setVisibility(View.GONE);
			}else{
				ProductRelatedChatGroupsActivity.this.stopProgressDialog();
				mNoRelatedGroup.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Adapter over relatedChatGroupList; each row's click target comes from the list entry at its
	 * position when the row is bound.
	 */
	public class RelatedChatGroupAdapter extends BaseAdapter{
		class ViewHold{
			ImageView mGroupAvatarView;
			TextView mGroupNameView;
			TextView mIsOfficial;
			TextView mIsMember;
			TextView mDisconnectedView;
		}
		@Override
		public int getCount() {
			// Reads the activity's list field, so it needs that list to be non-null whenever the
			// list view asks for a count.
			return relatedChatGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; the row views and showActionDialog index
			// relatedChatGroupList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// mHold is assigned in one branch of the block below, either to a new holder or to the
			// one tagged on a recycled view.
			final ViewHold mHold;{
				final ProductGroupModel productGroupModel = relatedChatGroupList.get(position);  // 当前行的群数据
				if(convertView == null){
					convertView = LayoutInflater.from(ProductRelatedChatGroupsActivity.this)
							.inflate(R.layout.product_related_chat_groups_item, null);
					mHold = new ViewHold();
					mHold.mGroupAvatarView = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
					mHold.mGroupNameView = (TextView) convertView.findViewById(R.id.tv_group_name);
					mHold.mIsOfficial = (TextView) convertView.findViewById(R.id.tv_official);
					mHold.mIsMember = (TextView) convertView.findViewById(R.id.tv_is_member);
					mHold.mDisconnectedView = (TextView) convertView.findViewById(R.id.tv_disconnected);
					convertView.setTag(mHold);
				}else{
					mHold = (ViewHold) convertView.getTag();
				}
				
				// The image version is part of the avatar address, so a changed group picture gets
				// a different address.
				String imageUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(productGroupModel.getChatGroupId(), productGroupModel.getChatGroupTitleImageVersion());
				ImageLoaderUtil.getInstance().displayImage(imageUri, mHold.mGroupAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptions());
				
				String groupName = productGroupModel.getChatGroupName();
				// A missing or empty name falls back to the group id, so group 1024 with no name
				// shows as "1024".
				if(groupName == null || "".equals(groupName)){
					groupName = Long.toString(productGroupModel.getChatGroupId());
				}
				mHold.mGroupNameView.setText(groupName);// 设置群名称
				
				if(productGroupModel.isOfficial() == 1){
					mHold.mIsOfficial.setVisibility(View.VISIBLE);
				}else{
					mHold.mIsOfficial.setVisibility(View.GONE);
				}
				// The listener is set on every bind, so a recycled row always acts on the model it
				// now shows.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 进入群聊天或申请加入
						checkGroup(productGroupModel);
						
					}
				});
				mHold.mIsMember.setVisibility(productGroupModel.isMember() == 1 ? View.VISIBLE:View.GONE); // 是否已是群成员
				// Only the captain sees the action text. Status 0 marks a pending application,
				// labelled as cancel-apply; any other status is labelled disconnect.
				if(captainId == LorsatoApp.getInstance(ProductRelatedChatGroupsActivity.this).getRoot().getMe().accountId){
					mHold.mDisconnectedView.setVisibility(View.VISIBLE);
					if(productGroupModel.getStatus() == 0){//判断是否是待同意的申请
						mHold.mDisconnectedView.setText(ProductRelatedChatGroupsActivity.this.getString(R.string.product_group_cancel_apply));
						// Both branches open the same dialog; only the label differs, and the
						// dialog checks the status again itself.
						mHold.mDisconnectedView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View wv) {
								showActionDialog(position);
								
							}
						});
					}else{
						mHold.mDisconnectedView.setText(ProductRelatedChatGroupsActivity.this.getString(R.string.product_group_disconnect));
						mHold.mDisconnectedView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View wv) {
								showActionDialog(position);
								
							}
						});
					}
				}else{
					mHold.mDisconnectedView.setVisibility(View.GONE);
				}
				
				
			}
			return convertView;
		}
		
		
		
		/**
		 * 确认断开关联或取消关联申请
		 */
		protected void showActionDialog(final int position) {
			// The model is read again at click time by position, so the dialog acts on whatever
			// entry sits at that index when the action view is clicked.
			final ProductGroupModel productGroupModel = relatedChatGroupList.get(position);  // 当前行的群数据
			String message = "";
			// Status 1 is a live link and gets the disconnect prompt; every other status gets the
			// cancel-application prompt.
			if(productGroupModel.getStatus() == 1){
				message = ProductRelatedChatGroupsActivity.this.getString(R.string.product_group_disconnect_msg);
			}else{
				message = ProductRelatedChatGroupsActivity.this.getString(R.string.product_group_cancel_apply_msg);
			}
			new CommonDialog(ProductRelatedChatGroupsActivity.this)
			.setMessage(message)
			.setPositiveButton(ProductRelatedChatGroupsActivity.this.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
				
				@Override
				public void onClick() {
					if(DeviceUtil.isNetConnected(ProductRelatedChatGroupsActivity.this)){
						// Both requests take the link record id, not the chat group id.
						if(productGroupModel.getStatus() == 1){
							LorsatoApp.getInstance(ProductRelatedChatGroupsActivity.this).getRoot().getC2SCtrl().disconnectProductRelatedGroup(productGroupModel.getId()); //断开商品关联群
						}else{
							LorsatoApp.getInstance(ProductRelatedChatGroupsActivity.this).getRoot().getC2SCtrl().cancelApplyGroup(productGroupModel.getId()); // 取消申请关联
						}
						// The row is removed locally as soon as the request is sent, without
						// waiting for the server's reply. The record removed is the one shown in
						// the dialog.
						relatedChatGroupList.remove(productGroupModel);
						// Refreshes the list view after the record is removed locally.
						notifyDataSetChanged();
					}else{
						Toast.makeText(ProductRelatedChatGroupsActivity.this, ProductRelatedChatGroupsActivity.this.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}
						
					
				}
			})
			.setNegativeButton(ProductRelatedChatGroupsActivity.this.getString(R.string.cancel), null).show();
			
		}


		
		
	}

	

	

}
