/*
 * Lists the meetings linked to one chat group and, when the user owns the group, lets them accept,
 * reject or disconnect each link. onCreate reads the group id and owner flag from the intent,
 * fills the list from the local DAO, then asks the server to sync and waits for a broadcast reply.
 * The receiver reloads the list, removes entries or shows a closure dialog, then refreshes the
 * empty-state views and dismisses the progress dialog. relatedChatGroupList is shared by the
 * adapter, the receiver, the removal helpers and the row buttons.
 */
package com.lorsato.w.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类描述:群聊相关会议列表Activity
 */
public class ChatRelatedMeetingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private ListView mRelatedMeetingView;
	private RelatedMeetingAdapter mRelatedMeetingAdapter;

	/**
	 * Backing data for the adapter; getData replaces it wholesale, while the row buttons and the
	 * delete helpers remove entries in place.
	 */
	private ArrayList<MeetingGroupModel> relatedChatGroupList;// 相关群list
	private LoadingCartoonDialog mProgressDialog; // 网络请求进度条
	private TextView noSearchResultTv;
	/**
	 * Request code used when opening a meeting; onActivityResult reloads for any result without
	 * checking it.
	 */
	private final int MEETING_VIEW = 1;
	private long groupId;
	private boolean isOwner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_related_meeting_activity);

		// Falls back to -1 when the caller passed no group id.
		groupId = getIntent().getLongExtra("group_id", -1L);
		isOwner = getIntent().getBooleanExtra("chat_group_is_owner", false);

		// initView must run before setListener and getData because both use its views; the
		// receiver is registered before the sync request so the reply broadcast is not missed.
		initView();
		registerBoradcastReceiver();
		setListener();
		getData();

		// The dialog is dismissed only by the receiver or onDestroy, so it stays up until the
		// server answers.
		showProgressDialog();
		syncRelatedMeetingList();
	}

	@Override
	protected void initView() {
		noSearchResultTv = (TextView) findViewById(R.id.tv_noSearchResult);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mRelatedMeetingView = (ListView) findViewById(R.id.lv_related_meeting);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从其他页面返回，刷新一下local的数据，因为其他页面有可能对数据进行了改变
		getData();
	}

	private void getData() {
		// The DAO may return null; it is swapped for an empty list so getCount never dereferences
		// null.
		relatedChatGroupList = MeetingGroupDao.queryMeetingGroupsByGroupId(groupId, isOwner);
		if (relatedChatGroupList == null) {
			relatedChatGroupList = new ArrayList<MeetingGroupModel>(0);
		}
		setAdapter();
	}

	private void syncRelatedMeetingList() {
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingRelatedGroupsByGroupId(groupId);
	}
	

	/**
	 * The adapter reads the activity field directly, so after getData swaps in a new list a plain
	 * notify is enough; only the first call creates the adapter and attaches it.
	 */
	public void setAdapter() {
		if (mRelatedMeetingAdapter == null) {
			mRelatedMeetingAdapter = new RelatedMeetingAdapter();
			mRelatedMeetingView.setAdapter(mRelatedMeetingAdapter);
		} else {
			mRelatedMeetingAdapter.notifyDataSetChanged();
		}
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Built once and reused across later calls.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	public class RelatedMeetingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return relatedChatGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int _position, View _view, ViewGroup _group) {
			final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(_position);
			ViewHold mHold;
			// Recycled rows keep their view holder in the tag, which saves repeated findViewById
			// calls.
			if (_view == null) {
				_view = LayoutInflater.from(ChatRelatedMeetingActivity.this).inflate(R.layout.chat_related_product_item, null);
				mHold = new ViewHold();
				mHold.mHeadView = (ImageView) _view.findViewById(R.id.iv_product_avatar);
				mHold.mNameView = (TextView) _view.findViewById(R.id.tv_product_name);
				mHold.mAcceptView = (Button) _view.findViewById(R.id.bt_accept);
				mHold.mRejectView = (Button) _view.findViewById(R.id.bt_reject);
				_view.setTag(mHold);
			} else {
				mHold = (ViewHold) _view.getTag();
			}
			
			//头像
			String imageUri =AvatarUtil.getMeetingTitleImageUrl(meetingGroupModel.getMeetingId(), meetingGroupModel.getMeetingTitleImageVersion());
			ImageLoaderUtil.getInstance().displayImage(imageUri, mHold.mHeadView,
					ImageLoaderUtil.getAvatarDisplayImageOptions());

			mHold.mNameView.setText(meetingGroupModel.getMeetingTitle());
			// Only the owner gets action buttons; other users see just avatar and title.
			if (isOwner) {
				mHold.mRejectView.setVisibility(View.VISIBLE);
				// Status 0 marks a new, unanswered link request that shows both Accept and Reject;
				// any other status shows a single Disconnect button.
				if (meetingGroupModel.getStatus() == 0) { //新的
					mHold.mRejectView.setText(getString(R.string.contact_reject_one));
					mHold.mAcceptView.setVisibility(View.VISIBLE);
					
					// Listeners are set again on every bind because a recycled row still holds the
					// listeners of its previous item.
					mHold.mAcceptView.setOnClickListener(new View.OnClickListener() {
						// Accept does not change the list locally; the success broadcast triggers
						// getData, which reloads from the DAO.
						@Override
						public void onClick(View v) {
							// 显示dialog
							showProgressDialog();
							// 发送协议
							LorsatoApp.getInstance(ChatRelatedMeetingActivity.this).getRoot().getC2SCtrl().acceptRelatedMeeting(meetingGroupModel.getId());
						}
					});

					// Reject removes the row at once, before the server request is sent, with no
					// confirmation.
					mHold.mRejectView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//拒绝新的关联请求
							relatedChatGroupList.remove(_position);
							notifyDataSetChanged();
							LorsatoApp.getInstance(ChatRelatedMeetingActivity.this).getRoot().getC2SCtrl().rejectRelatedMeeting(meetingGroupModel.getId());
						}
					});
				} else {
					mHold.mRejectView.setText(getString(R.string.product_group_disconnect));
					mHold.mAcceptView.setVisibility(View.GONE);
					// Disconnect asks for confirmation first through showActionDialog.
					mHold.mRejectView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showActionDialog(_position);
						}
					});
				}
			} else {
				mHold.mAcceptView.setVisibility(View.GONE);
				mHold.mRejectView.setVisibility(View.GONE);
			}
			
			// Opening a meeting uses startActivityForResult so that returning here reloads local
			// data through onActivityResult.
			_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatRelatedMeetingActivity.this, MeetingViewActivity.class);
					intent.putExtra("meeting_id", meetingGroupModel.getMeetingId());
					startActivityForResult(intent, MEETING_VIEW);
					ChatRelatedMeetingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			
			return _view;
		}

		protected void showActionDialog(final int position) {
			// The model is captured when the dialog opens, so the confirm button sends the id of
			// the row that was tapped.
			final MeetingGroupModel meetingGroupModel = relatedChatGroupList.get(position);
			// The negative button has no callback and only closes the dialog.
			new CommonDialog(ChatRelatedMeetingActivity.this).setMessage(getString(R.string.product_group_disconnect_msg))
					.setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {
							// The disconnect request is sent first and the row is then removed
							// locally without waiting for a reply.
							LorsatoApp.getInstance(ChatRelatedMeetingActivity.this).getRoot().getC2SCtrl().disconnectRelatedMeeting(meetingGroupModel.getId());
							relatedChatGroupList.remove(position);
							notifyDataSetChanged();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		}

		class ViewHold {
			ImageView mHeadView;
			TextView mNameView;
			Button mAcceptView;
			Button mRejectView;
		}
	}

	/**
	 * @Description:注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_related_meeting_list_success");
		myIntentFilter.addAction("action_related_meeting_list_failed");
		myIntentFilter.addAction("action_accept_related_meeting_success");
		myIntentFilter.addAction("action_accept_related_meeting_failed");
		myIntentFilter.addAction("meeting_delete_related_group");
		myIntentFilter.addAction("action_related_meeting_not_exisit");
		myIntentFilter.addAction("action_leaveed_group");
		myIntentFilter.addAction("chat_group_change_closed");

		// From API 33 a dynamic receiver must declare whether it is exported; older versions
		// restrict senders with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * Every branch ends in controlUiVisibility and stopProgressDialog, so any reply updates the
	 * empty view and closes the spinner.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_related_meeting_list_success".equals(action)||  //同步会议相关群列表接口调用成功
				"action_accept_related_meeting_success".equals(action)   //接受会议相关群
				) { 
				// A sync or accept success reloads the list from the DAO instead of patching it.
				getData();
			} else if ("meeting_delete_related_group".equals(action)) {   //会议删除相关群
				// A missing extra gives 0, and then delDataByMeetingGroupId removes nothing unless
				// an entry has id 0.
				long meetingGroupId = intent.getLongExtra("meeting_group_id", 0l);//删除的meetingGroupId
				delDataByMeetingGroupId(meetingGroupId);
				setAdapter();
			} else if ("action_related_meeting_not_exisit".equals(action)) {
				// The meeting no longer exists: the user sees a toast and the stale entry is
				// removed just as in a delete.
				Toast.makeText(ChatRelatedMeetingActivity.this, getString(R.string.chat_group_related_product_not_exisit), Toast.LENGTH_SHORT).show();
				
				long meetingGroupId = intent.getLongExtra("meeting_group_id", 0l);//删除的meetingGroupId
				delDataByMeetingGroupId(meetingGroupId);
				setAdapter();
				
			} else if ("action_leaveed_group".equals(action)) {
				boolean self = intent.getBooleanExtra("self", false);
				// Only reacts when the current user left; other members leaving does not change
				// this list.
				if(self) {
					long leavedGroupId = intent.getLongExtra("leavedGroupId", 0l);//删除的groupId
					delDataByGroupId(leavedGroupId);
					setAdapter();
				}
			}else if(action.equals("chat_group_change_closed")){
				long serverGroupId = intent.getLongExtra("serverGroupId", -1L);
				boolean bClosed = intent.getBooleanExtra("closed", false);
				// Acts only when the closed group is the one shown here; for example serverGroupId
				// 42 with groupId 42 and closed true shows the dialog.
				if (serverGroupId == groupId && bClosed) {
					CommonDialog customDialog = new CommonDialog(context);
					customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
							.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {
									Intent intent = new Intent(ChatRelatedMeetingActivity.this,MainActivity.class);
									// CLEAR_TOP with SINGLE_TOP brings back an existing
									// MainActivity and finishes the activities above it rather
									// than creating a new one.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									ChatRelatedMeetingActivity.this.startActivity(intent);
									ChatRelatedMeetingActivity.this.finish();
									ChatRelatedMeetingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
								}
							})
							.show();
				}
			}else {
				// Every other registered action lands here, which includes the list and accept
				// failures, and shows a generic load error.
				Toast.makeText(ChatRelatedMeetingActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}

			controlUiVisibility();
			stopProgressDialog();
		}
	};

	/**
	 * Removes only the first entry whose chat group id matches, then stops; removing through the
	 * iterator avoids a ConcurrentModificationException during the loop.
	 */
	protected void delDataByGroupId(long leavedGroupId) {
		if (relatedChatGroupList != null) {
			Iterator<MeetingGroupModel> itr = relatedChatGroupList.iterator();
			while (itr.hasNext()) {
				MeetingGroupModel meetingGroupModel = itr.next();
				if (meetingGroupModel.getChatGroupId() == leavedGroupId) {
					itr.remove();
					return;
				}
			}
		}
	}
	
	/**
	 * Same as delDataByGroupId but matches the meeting-group id; callers must call setAdapter
	 * afterwards to redraw.
	 */
	protected void delDataByMeetingGroupId(long meetingGroupId) {
		if (relatedChatGroupList != null) {
			Iterator<MeetingGroupModel> itr = relatedChatGroupList.iterator();
			while (itr.hasNext()) {
				MeetingGroupModel meetingGroupModel = itr.next();
				if (meetingGroupModel.getId() == meetingGroupId) {
					itr.remove();
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 注销广播接收器
		unregisterReceiver(receiver);
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Shows the list when it has entries and the no-result text when it is empty, for example 0
	 * entries hides the list and shows the text. It is called only from the receiver, so before
	 * the first broadcast the layout defaults apply.
	 */
	private void controlUiVisibility() {
		if (relatedChatGroupList != null && relatedChatGroupList.size() > 0) {
			if (mRelatedMeetingView.getVisibility() == View.GONE) {
				mRelatedMeetingView.setVisibility(View.VISIBLE);
			}
			if (noSearchResultTv.getVisibility() == View.VISIBLE) {
				noSearchResultTv.setVisibility(View.GONE);
			}
		} else {
			if (mRelatedMeetingView.getVisibility() == View.VISIBLE) {
				mRelatedMeetingView.setVisibility(View.GONE);
			}
			if (noSearchResultTv.getVisibility() == View.GONE) {
				noSearchResultTv.setVisibility(View.VISIBLE);
			}
		}

	}
}
