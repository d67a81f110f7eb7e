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
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.CommentListModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists product comment threads. Like the meeting list, it either syncs from the server first or
 * loads from the local database. Row badges also count comments waiting to be checked.
 */
public class ProductCommentListViewActivity extends BaseActivity implements
View.OnClickListener{
	private LoadingCartoonDialog mProgressDialog;
	private List<CommentListModel> commentData;
	private CommentListAdapter commentAdapter;
	private CommentListReceiver commentListReceiver;
	private ImageView backBtn;
	private SwipeListView chatsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_comment_list_view);
		initView();
		setListener();
		// Registered before syncing so the sync result broadcast is not missed.
		initReceiver();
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
					// A send failure is reported through the shared timeout action, which closes
					// the dialog via the receiver.
					sendBroadcast(new Intent("action_sync_comment_list_timeout"));
				}
			};

			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
					.syncProductCommentList(handler);
		} else {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
    private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(ProductCommentListViewActivity.this,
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
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.chat_product_comment_title));
		backBtn = (ImageView) findViewById(R.id.iv_back);
		chatsList = (SwipeListView) findViewById(R.id.swipe_comment_list);
		// Swipe delete re-enables the product, marks its comments read and resets its
		// wait-to-check count to 0, so the badge does not return on reload. It then removes the
		// row at the adapter's position.
		chatsList.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {			
			@Override
			public void onDelete(int position) {
				long productId = commentData.get(position).getId();
				ProductDao.updateEnabledByProductId(productId, true);
				ProductCommentAllDao.updateUnReadMsg2Read(productId);
				ProductDao.updateWait2CheckCommentSizeByProductId(productId, 0);
				commentData.remove(position);
                commentAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initData() {
		// A null result becomes an empty list. Each call replaces both the list and the adapter.
		commentData = ProductCommentAllDao.queryMyProductComment();
		if (commentData == null)
			commentData = new ArrayList<CommentListModel>(0);
		// product comments
		commentAdapter = new CommentListAdapter(
				ChatGlobal.COMMENT_PRODUCT, this, commentData,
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
		intentFilter.addAction("product_comment_sync_success");
		intentFilter.addAction("comment_wait2check_size");
		intentFilter.addAction("action_sync_comment_list_timeout");
		intentFilter.addAction("action_my_product_comment_list");
		intentFilter.addAction("comment_give_up");
		intentFilter.addAction("comment_new_deal");
		intentFilter.addAction("comment_product_modify");
		// "product_member_on_your_block" and the timeout action are also registered by the meeting
		// list, so both screens react when both are alive.
		intentFilter.addAction("product_member_on_your_block");
		intentFilter.addAction("comment_closed_success");
		intentFilter.addAction("comment_closed_failed");
		intentFilter.addAction("product_is_not_valid");
		commentListReceiver = new CommentListReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commentListReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commentListReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * Moves the product's row to the top with a fresh badge, e.g. [A,B,C] with an event for B
	 * becomes [B,A,C]. A product not yet listed is looked up in the database and inserted at the
	 * top, if found.
	 */
	private void changeUI(long productId) {
		CommentListModel commentModel;
		CommentListModel item;
		boolean groupExists = false;
		for (Iterator<CommentListModel> iterator = commentData.iterator(); iterator
				.hasNext();) {
			item = iterator.next();
			if (productId != item.getId())
				continue;
			commentModel = item;
			handleMsgItemView(productId, commentModel);
			groupExists = true;
			iterator.remove();
			commentData.add(0, commentModel);
			// Required: the list was modified after the iterator's remove, so continuing the loop
			// would throw ConcurrentModificationException.
			break;
		}
		if (!groupExists) {
			commentModel = ProductCommentAllDao
					.queryCommentByProductId(productId);
			if (commentModel != null) {
				handleMsgItemView(productId, commentModel);
				commentData.add(0, commentModel);
			}
		}
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	private void handleMsgItemView(long productId, CommentListModel commentModel) {
		int newMsgNum;
		newMsgNum = ProductCommentAllDao
				.queryUnReadMsgCount(productId);
		int wait2CheckSize = ProductDao.queryCommentWait2CheckMsgSizeByProductId(productId);
		// The badge is unread plus waiting-to-check. For example, 3 unread and 2 waiting show 5.
		commentModel.setNewMsgNum(newMsgNum + wait2CheckSize);
		commentAdapter.changeItemNewMsgNum(productId, newMsgNum + wait2CheckSize, commentModel.isSilent());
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
				// Only the screen in front shows the toast, because the meeting list listens for
				// the same action.
				if (LorsatoApp.currentActivity ==  ProductCommentListViewActivity.this) {
					Toast.makeText(
							ProductCommentListViewActivity.this,
							getString(R.string.chat_comment_sync_time_out),
							Toast.LENGTH_SHORT).show();
				}
				
			}else if(action.equals("product_comment_sync_success")){
				byte type = intent.getByteExtra("comment_msg_type", (byte)0);
				if(type == 1){
					long productId = intent.getLongExtra("product_id", -1);
					changeUI(productId);
				}
			}else if("comment_give_up".equals(action)
					|| "comment_new_deal".equals(action)
					|| "comment_closed_success".equals(action)
					|| "comment_closed_failed".equals(action)
					|| "comment_product_modify".equals(action)
					|| "product_member_on_your_block".equals(action)){
				long productId = intent.getLongExtra("product_id", -1);
				changeUI(productId);
			}else if("comment_wait2check_size".equals(action)){
				long productId = intent.getLongExtra("product_id", -1);
				changeUI(productId);
			}else if("action_my_product_comment_list".equals(action)
					|| "product_is_not_valid".equals(action)){
				initData();
			}
			// Any handled broadcast closes the dialog.
			stopProgressDialog();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request code 2 returning RESULT_OK with data.
		if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
			initData();
		}
	}
}
