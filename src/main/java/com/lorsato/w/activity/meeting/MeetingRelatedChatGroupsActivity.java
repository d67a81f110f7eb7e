/*
 * Lists the chat groups linked to one meeting, passed in by meeting id and host id, and lets the
 * user open, join, unlink or cancel them. Rows load first from the local MeetingGroupDao cache,
 * then a server request is sent. Its reply and other server events arrive as local broadcasts,
 * which MyReceiver handles by re-reading the cache or editing relatedChatGroupList in place before
 * refreshing the shared RelatedChatGroupAdapter. Whether the current account is the meeting host
 * decides if the add button and the per-row unlink button are shown, and how leave and join events
 * change the list.
 */
package com.lorsato.w.activity.meeting;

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
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MeetingRelatedChatGroupsActivity extends BaseActivity implements OnClickListener {
	private ListView mRelatedChatGroupsView;
	private ImageView mBackView;
	private TextView mAddView;
	private TextView mNoGroupView;

	private RelatedChatGroupAdapter mChatGroupAdapter;
	private LoadingCartoonDialog mProgressDialog;
	/**
	 * Stays null until the DAO returns a list; the adapter reads this field on every call, so
	 * replacing or editing it and then notifying the adapter is enough to redraw.
	 */
	private ArrayList<MeetingGroupModel> relatedChatGroupList;
	private MyReceiver mReceiver;
	private long meetingId;
	/**
	 * Both ids default to 0 when the starting intent lacks the extra.
	 */
	private long hostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_related_chat_groups_activity);
		meetingId = this.getIntent().getLongExtra("meeting_id", 0L);
		hostId = this.getIntent().getLongExtra("meeting_host_id", 0L);
		initView();
		registReceiver();
		setListener();
		showProgressDialog();
		getData();
		syncGroupList();
	}

	private void getData() {
		// Reassigns the whole list, so any rows edited locally are replaced by the cache. A null
		// result leaves the dialog up and no adapter is set until a later broadcast arrives.
		relatedChatGroupList = MeetingGroupDao.queryMeetingGroupsByMeetingId(meetingId, hostId);
		if (relatedChatGroupList != null) {
			stopProgressDialog();
			setAdapter();
		}
	}

	// 网络同步数据
	private void syncGroupList() {
		// The online reply is not handled here. It comes back as a "meeting_group_list_success"
		// broadcast, which calls getData again. Offline, only the dialog is closed and a toast is
		// shown.
		if (DeviceUtil.isNetConnected(this)) {
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingRelatedGroupsByMeetingId(meetingId);
		} else {
			stopProgressDialog();
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mAddView = (TextView) findViewById(R.id.tv_add);
		mNoGroupView = (TextView) findViewById(R.id.tv_no_meeting_group);
		// Only the meeting host sees the add entry.
		if (hostId == LorsatoApp.getInstance(this).getRoot().getMe().accountId) {
			mAddView.setVisibility(View.VISIBLE);
		} else {
			mAddView.setVisibility(View.GONE);
		}
		mRelatedChatGroupsView = (ListView) findViewById(R.id.lv_related_chat_groups);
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
			// 跳转到群列表界面
			Intent intent = new Intent(this, MeetingRelatedGroupSelectActivity.class);
			intent.putExtra("meeting_id", meetingId);
			// Sends the chat group ids already linked, so the selection screen knows them. When
			// the list is still null the "group_ids" extra is left out. ArrayList<Long> goes
			// through the Serializable overload of putExtra.
			if (relatedChatGroupList != null) {
				ArrayList<Long> groupIds = new ArrayList<>(0);
				for (MeetingGroupModel groupModel : relatedChatGroupList) {
					groupIds.add(groupModel.getChatGroupId());
				}
				intent.putExtra("group_ids", groupIds);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}

	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_group_list_success");
		filter.addAction("meeting_group_list_failed");
		filter.addAction("action_invite_self_join_group");
		filter.addAction("action_leaveed_group");
		filter.addAction("meeting_delete_related_group");
		filter.addAction("meeting_apply_related_group_success");
		filter.addAction("meeting_apply_related_group_failed");
		filter.addAction("meeting_apply_related_group_exsist");
		filter.addAction("meeting_apply_related_group_not_exsist");
		filter.addAction("meeting_apply_related_group_disconnect");
		filter.addAction("action_accept_related_meeting_success");
		filter.addAction("meeting_is_not_valid");
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED. Older versions
		// restrict senders with a permission string instead, and the null handler delivers on the
		// main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	// 设置相关群组Adapter
	private void setAdapter() {
		// Binds the adapter on the first call only. Later calls just notify it, since it reads
		// relatedChatGroupList directly.
		if (mChatGroupAdapter == null) {
			mChatGroupAdapter = new RelatedChatGroupAdapter();
			mRelatedChatGroupsView.setAdapter(mChatGroupAdapter);
		} else {
			mChatGroupAdapter.notifyDataSetChanged();
		}
	}

	// 删除关联群组
	public void delDataByMeetingGroupId(long meetingGroupId) {
		if (relatedChatGroupList != null) {
			// This loop has no break, so every row with that meeting group id is removed. Removing
			// through the iterator avoids a ConcurrentModificationException.
			for (Iterator<MeetingGroupModel> it = relatedChatGroupList.iterator(); it.hasNext();) {
				MeetingGroupModel groupModel = it.next();
				if (groupModel.getId() == meetingGroupId) {
					it.remove();
				}
			}
		}
	}

	// 删除关联群组
	public void delDataByGroupId(long groupId) {
		// Stops after the first row whose chat group id matches.
		if (relatedChatGroupList != null) {
			for (Iterator<MeetingGroupModel> it = relatedChatGroupList.iterator(); it.hasNext();) {
				MeetingGroupModel groupModel = it.next();
				if (groupModel.getChatGroupId() == groupId) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Sets the membership flag (1 member, 0 not) on the first row matching the chat group id. The
	 * caller must refresh the adapter afterward.
	 */
	public void updatData(long groupId, int isMember) {
		if (relatedChatGroupList != null) {
			for (Iterator<MeetingGroupModel> it = relatedChatGroupList.iterator(); it.hasNext();) {
				MeetingGroupModel groupModel = it.next();
				if (groupModel.getChatGroupId() == groupId) {
					groupModel.setMember(isMember);
					break;
				}
			}
		}
	}

	private void showProgressDialog() {
		// Builds the dialog once and reuses it. stopProgressDialog does nothing if it was never
		// built.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The slide-right animation mirrors the slide-left used when moving forward from this
		// screen.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	// 判断群是否已经关闭(群已关闭则从列表中删除)
	protected void checkGroup(final MeetingGroupModel meetingGroupModel) {
		// A member (flag 1) goes straight to the chat. Anyone else gets a join prompt.
		if (meetingGroupModel.isMember() == 1) {
			// 表示已经是群成员
			gotoChatView(meetingGroupModel.getChatGroupId());
		} else {
			// 表示未加入群，提示是否加入群
			new CommonDialog(this).setMessage(getString(R.string.chat_is_join_popular_group))
					.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
						@Override
						public void onClick() {
							// Checks the local closed flag before any network call. A closed group
							// gets a toast and its row is dropped from the list.
							if (ChatGroupDao.getChatGroupClosed(meetingGroupModel.getChatGroupId())) {
								Toast.makeText(MeetingRelatedChatGroupsActivity.this,
										getString(R.string.chat_group_closed_by_sys), Toast.LENGTH_SHORT).show();
								delDataByGroupId(meetingGroupModel.getChatGroupId());
								mChatGroupAdapter.notifyDataSetChanged();
							} else {
								if (DeviceUtil.isNetConnected(MeetingRelatedChatGroupsActivity.this)) {
									// The join request's reply arrives as
									// "action_invite_self_join_group". For a non-host, that
									// broadcast marks the row as member and opens the chat. The
									// receiver's closing block dismisses this dialog.
									showProgressDialog();
									LorsatoApp.getInstance(MeetingRelatedChatGroupsActivity.this).getRoot().getC2SCtrl()
											.chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, new String[] { Long.toString(meetingGroupModel.getChatGroupId()) });
								} else {
									Toast.makeText(MeetingRelatedChatGroupsActivity.this,
											getString(R.string.net_error), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the invalid-meeting screen started from the receiver. When it returns
		// 11, this screen passes 11 up to its own caller and closes.
		if (resultCode == 11 && requestCode == 10) {
			setResult(11);
			onBackPressed();
		}
	}

	private void gotoChatView(long chatGroupId) {
		Intent intent = new Intent(this, ChatGroupViewActivity.class);
		// The chat screen is given the group id and "back_to_from_page" set to false.
		intent.putExtra("group_id", chatGroupId);
		intent.putExtra("back_to_from_page", false);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Draws each MeetingGroupModel from relatedChatGroupList. getCount assumes the list is
	 * non-null, which holds because setAdapter is reached only after a non-null list.
	 */
	public class RelatedChatGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return relatedChatGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views carry their ViewHold in the tag, so the five findViewById calls
			// run only when a row is first inflated.
			ViewHold mHold;
			final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MeetingRelatedChatGroupsActivity.this).inflate(R.layout.product_related_chat_groups_item, null);
				mHold = new ViewHold();
				mHold.mGroupAvatarView = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
				mHold.mGroupNameView = (TextView) convertView.findViewById(R.id.tv_group_name);
				mHold.mIsOfficial = (TextView) convertView.findViewById(R.id.tv_official);
				mHold.mIsMember = (TextView) convertView.findViewById(R.id.tv_is_member);
				mHold.mDisconnectedView = (TextView) convertView.findViewById(R.id.tv_disconnected);
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHold) convertView.getTag();
			}
			// 群头像
			String imageUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(meetingGroupModel.getChatGroupId(),
					meetingGroupModel.getChatGroupTitleImageVersion());
			ImageLoaderUtil.getInstance().displayImage(imageUri, mHold.mGroupAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptions());

			// 群名称
			String groupName = meetingGroupModel.getChatGroupName();
			// A null or empty name falls back to the id as text. For example, group 12345 with no
			// name shows "12345".
			if (groupName == null || "".equals(groupName)) {
				groupName = Long.toString(meetingGroupModel.getChatGroupId());
			}
			mHold.mGroupNameView.setText(groupName);

			// 是否是官方
			if (meetingGroupModel.isOfficial() == 1) {
				mHold.mIsOfficial.setVisibility(View.VISIBLE);
			} else {
				mHold.mIsOfficial.setVisibility(View.GONE);
			}

			// 群关联响应事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkGroup(meetingGroupModel);
				}
			});

			mHold.mIsMember.setVisibility((meetingGroupModel.isMember() == 1) ? View.VISIBLE : View.GONE);
			// Only the host sees the action button. A row waiting for approval offers cancel
			// apply, and any other status offers disconnect. Both paths open the same dialog.
			if (hostId == LorsatoApp.getInstance(MeetingRelatedChatGroupsActivity.this).getRoot().getMe().accountId) {
				mHold.mDisconnectedView.setVisibility(View.VISIBLE);
				if (meetingGroupModel.getStatus() == MeetingGlobal.MEETING_GROUP_STATUS_WAITING) {
					mHold.mDisconnectedView.setText(getString(R.string.product_group_cancel_apply));
					mHold.mDisconnectedView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showActionDialog(position);
						}
					});
				} else {
					mHold.mDisconnectedView.setText(getString(R.string.product_group_disconnect));
					mHold.mDisconnectedView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showActionDialog(position);
						}
					});
				}
			} else {
				mHold.mDisconnectedView.setVisibility(View.GONE);
			}
			return convertView;
		}

		protected void showActionDialog(final int position) {
			// The message depends on status. STATUS_ON gets the disconnect text, and every other
			// status, waiting included, gets the cancel-apply text. The same check chooses which
			// request to send.
			final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(position);
			String message;
			if (meetingGroupModel.getStatus() == MeetingGlobal.MEETING_GROUP_STATUS_ON) {
				message = getString(R.string.product_group_disconnect_msg);
			} else {
				message = getString(R.string.product_group_cancel_apply_msg);
			}
			new CommonDialog(MeetingRelatedChatGroupsActivity.this).setMessage(message).setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
				@Override
				public void onClick() {
					if (DeviceUtil.isNetConnected(MeetingRelatedChatGroupsActivity.this)) {
						if (meetingGroupModel.getStatus() == MeetingGlobal.MEETING_GROUP_STATUS_ON) {
							LorsatoApp.getInstance(MeetingRelatedChatGroupsActivity.this).getRoot().getC2SCtrl()
									.disconnectMeetingRelatedGroup(meetingGroupModel.getId());
						} else {
							LorsatoApp.getInstance(MeetingRelatedChatGroupsActivity.this).getRoot().getC2SCtrl()
									.cancelMeetingApplyGroup(meetingGroupModel.getId());
						}
						// The row is removed locally as soon as the request is sent, without
						// waiting for the server. Offline, the list is left unchanged.
						relatedChatGroupList.remove(position);
						notifyDataSetChanged();
					} else {
						Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}

		class ViewHold {
			ImageView mGroupAvatarView;
			TextView mGroupNameView;
			TextView mIsOfficial;
			TextView mIsMember;
			TextView mDisconnectedView;
		}
	}

	/**
	 * Handles each action registered in registReceiver. "meeting_group_list_failed" has no branch
	 * of its own and falls to the final else, showing the load-error toast.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("meeting_group_list_success".equals(action)) {
				getData();
			} else if ("meeting_apply_related_group_success".equals(action)) {
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.product_group_send_success), Toast.LENGTH_SHORT).show();
				syncGroupList();
			} else if ("meeting_apply_related_group_exsist".equals(action)) {
				// A missing extra reads as 0, which shows the "applied" message. Any other value
				// shows "related".
				int status = intent.getIntExtra("product_related_status", 0);
				String msg = getString(R.string.product_group_related);
				if (status == 0) {
					msg = getString(R.string.product_group_applied);
				}
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else if ("meeting_apply_related_group_disconnect".equals(action)) {
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.product_group_disconnected), Toast.LENGTH_SHORT).show();
				long meetingGroupId = intent.getLongExtra("meeting_group_id", 0L);
				delDataByMeetingGroupId(meetingGroupId);
				setAdapter();
			} else if ("action_leaveed_group".equals(action)) {
				// Only leave events for the current user are handled. The host drops the row
				// entirely, while anyone else keeps it marked as non-member (0).
				if (intent.getBooleanExtra("self", false)) {
					long leavedGroupId = intent.getLongExtra("leavedGroupId", 0L);
					if (hostId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
						delDataByGroupId(leavedGroupId);
					} else {
						updatData(leavedGroupId, 0);
					}
					setAdapter();
				}
			} else if ("action_accept_related_meeting_success".equals(action)) {
				syncGroupList();
				MyToastUtil.showToast(MeetingRelatedChatGroupsActivity.this, R.string.meeting_related_group_success, Toast.LENGTH_SHORT);
			} else if ("meeting_apply_related_group_not_exsist".equals(action)) {
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.product_group_not_exisit), Toast.LENGTH_SHORT).show();
			} else if ("meeting_apply_related_group_failed".equals(action)) {
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			} else if ("meeting_delete_related_group".equals(action)) {
				// 删除相关联群
				long meetingGroupId = intent.getLongExtra("meeting_group_id", 0L);
				delDataByMeetingGroupId(meetingGroupId);
				setAdapter();
			} else if ("action_invite_self_join_group".equals(action)) {
				// Only non-hosts react to a join. The row is marked as member and the chat opens.
				if (hostId != LorsatoApp.getInstance(MeetingRelatedChatGroupsActivity.this).getRoot().getMe().accountId) {
					long groupId = intent.getLongExtra("joinGroupId", 0L);
					updatData(groupId, 1);
					setAdapter();
					// 跳转到聊天界面
					gotoChatView(groupId);
				}
			} else if ("meeting_is_not_valid".equals(action)) {
				// Acts only while this activity is LorsatoApp.currentActivity. Request code 10
				// ties the result back to onActivityResult.
				if (LorsatoApp.currentActivity == MeetingRelatedChatGroupsActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingRelatedChatGroupsActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else {
				Toast.makeText(MeetingRelatedChatGroupsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			// Runs after every action. The dialog is dismissed either way, and the empty
			// placeholder depends only on whether the list is null, so an empty non-null list
			// still hides it.
			if (relatedChatGroupList != null) {
				stopProgressDialog();
				mNoGroupView.setVisibility(View.GONE);
			} else {
				stopProgressDialog();
				mNoGroupView.setVisibility(View.VISIBLE);
			}
		}
	}
}
