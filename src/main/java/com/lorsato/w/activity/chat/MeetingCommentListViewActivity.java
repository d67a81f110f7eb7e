package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.CommentListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.CommentListModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists meeting comment threads. It either syncs from the server first, when launched with
 * "had_mew_comment_msg", or loads straight from the local database.
 */
public class MeetingCommentListViewActivity extends BaseActivity implements
View.OnClickListener{
	private List<CommentListModel> commentData;
	private CommentListAdapter commentAdapter;
	private CommentListReceiver commentListReceiver;
	private ImageView backBtn;
	private TextView titleView;
	private SwipeListView chatsList;
	private LoadingCartoonDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_comment_list_view);
		initView();
		setListener();
		// The receiver is registered before any sync, because the sync result only arrives as a
		// broadcast.
		initReceiver();
		// The extra key is spelled as given, and senders must use the same spelling.
		boolean hadNewCommentMsg = getIntent().getBooleanExtra("had_mew_comment_msg", false);
		if(hadNewCommentMsg){
			syncCommentList();
		}else{
			initData();
		}
	}
	
	/**
	 * Without a network only a toast is shown. No dialog appears and no data is loaded.
	 */
	private void syncCommentList() {
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			// 跟服务器通讯
			IPDUStatusHandler handler = new IPDUStatusHandler() {
				@Override
				public void onDidSendSuccess() {
				}

				@Override
				public void onDidSendFailed() {
					// A send failure is turned into the timeout broadcast, which shows the timeout
					// toast and closes the dialog.
					sendBroadcast(new Intent("action_sync_comment_list_timeout"));
				}
			};

			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
					.syncMeetingCommentList(handler);
		} else {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
    private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(MeetingCommentListViewActivity.this,
					getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		releaseSource();
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		default:
			break;
		}

	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.chat_meeting_comment_title));
		backBtn = (ImageView) findViewById(R.id.iv_back);
		chatsList = (SwipeListView) findViewById(R.id.swipe_comment_list);
		// Swipe delete re-enables the meeting, marks its comments read, then drops the row. The
		// position indexes commentData, the same list the adapter shows.
		chatsList.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {			
			@Override
			public void onDelete(int position) {
				long meetingId = commentData.get(position).getId();
				MeetingDao.updateEnabledByMeettingId(meetingId, true);
				MeetingCommentDao.updateUnReadMsg2Read(meetingId);
				commentData.remove(position);
                commentAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initData() {
		// A null result becomes an empty list, so the adapter always gets a list. Each call
		// replaces both the list and the adapter.
		commentData = MeetingCommentDao.queryMyMeetingComment();
		if (commentData == null)
			commentData = new ArrayList<CommentListModel>(0);
		// meeting comments
		commentAdapter = new CommentListAdapter(
				ChatGlobal.COMMENT_MEETING, this, commentData,
				chatsList.getRightViewWidth(), chatsList);
		chatsList.setAdapter(commentAdapter);
	}
	
	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("meeting_comment_sync_success");
		intentFilter.addAction("action_sync_comment_list_timeout");
		intentFilter.addAction("action_my_meeting_comment_list");
		intentFilter.addAction("comment_cancel_free");
		intentFilter.addAction("comment_cancel_refund");
		intentFilter.addAction("comment_meeting_modify");
		intentFilter.addAction("product_member_on_your_block");
		commentListReceiver = new CommentListReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commentListReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commentListReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * Moves the meeting's row to the top with a fresh unread count, e.g. [A,B,C] with an event for
	 * C becomes [C,A,B]. A meeting not yet listed is loaded from the database and inserted at the
	 * top. If it is not in the database either, the list is unchanged.
	 */
	private void handleMeetingCommentView(long meetingId) {
		CommentListModel commentModel;
		CommentListModel item;
		boolean groupExists = false;
		for (Iterator<CommentListModel> iterator = commentData.iterator(); iterator
				.hasNext();) {
			item = iterator.next();
			if (meetingId != item.getId())
				continue;
			commentModel = item;
			handleMsgItemView(meetingId, commentModel);
			groupExists = true;
			iterator.remove();
			commentData.add(0, commentModel);
			// Needed: after add(0, …) the iterator is stale, and calling next() again would throw
			// ConcurrentModificationException.
			break;
		}
		if (!groupExists) {
			commentModel = MeetingCommentDao
					.queryCommentByMeetingId(meetingId);
			if (commentModel != null) {
				handleMsgItemView(meetingId, commentModel);
				commentData.add(0, commentModel);
			}
		}
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	/**
	 * The unread count from the database is written to both the model and the adapter so they
	 * agree.
	 */
	private void handleMsgItemView(long meetingId, CommentListModel commentModel) {
		int newMsgNum;
		newMsgNum = MeetingCommentDao
				.queryUnReadMsgCount(meetingId);
		commentModel.setNewMsgNum(newMsgNum);
		commentAdapter.changeItemNewMsgNum(meetingId,
				newMsgNum, commentModel.isSilent());
	}
	
	/**
	 * 注销广播
	 */
	private void releaseSource() {

		if (commentListReceiver != null) {
			unregisterReceiver(commentListReceiver);
		}

	}
	
	class CommentListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action_sync_comment_list_timeout".equals(action)){
				// The product comment list sends the same action, so both screens can receive it.
				// Only the one currently in front shows the toast.
				if (LorsatoApp.currentActivity ==  MeetingCommentListViewActivity.this) {
					Toast.makeText(
							MeetingCommentListViewActivity.this,
							getString(R.string.chat_comment_sync_time_out),
							Toast.LENGTH_SHORT).show();
				}
				
			}else if(action.equals("meeting_comment_sync_success")){
				byte type = intent.getByteExtra("meeting_comment_msg_type", (byte)0);
				// Only message type 1 moves a row. Other types just close the dialog below.
				if(type == 1){
					long meetingId = intent.getLongExtra("meeting_id", -1);
					handleMeetingCommentView(meetingId);
				}
			}else if("comment_cancel_free".equals(action)
					|| "comment_cancel_refund".equals(action)
					|| "comment_meeting_modify".equals(action)
					|| "product_member_on_your_block".equals(action)){
				long meetingId = intent.getLongExtra("meeting_id", -1);
				handleMeetingCommentView(meetingId);
			}else if("action_my_meeting_comment_list".equals(action)){
				initData();
			}
			// Every handled broadcast closes the dialog, including those unrelated to a sync.
			stopProgressDialog();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request code 1 returning RESULT_OK with data.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			initData();
		}
	}
}
