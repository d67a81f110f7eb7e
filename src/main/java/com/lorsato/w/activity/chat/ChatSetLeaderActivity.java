/*
 * Lets the user choose another member of a group to make group leader, and reports the result. The
 * group id comes from the "group_id" extra, and the grid lists the group's members other than the
 * current user. Tapping a member asks for confirmation. If the network is up, it then sends a
 * set-leader chat action and shows a spinner. The receiver closes the spinner when this group's
 * success or failure broadcast arrives, and on success it finishes with RESULT_OK. It also updates
 * a member whose account id changes, and when the group is closed it offers a return to the main
 * screen.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatSettingsGridModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChatSetLeaderActivity extends BaseActivity implements View.OnClickListener {
	
	private GridView mGridView;
	private ImageView ivBack;
	
	private List<ChatSettingsGridModel> datas = new ArrayList<ChatSettingsGridModel>(0);
	
	private ChatAvatarGridAdapter gridAdapter;
	
	private ProgressSpinnerDialog mProgressDialog;
	
	private ChatSetLeaderReceiver receiver;
	
	/**
	 * Every broadcast except the account id change is matched against this id.
	 */
	private long groupId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing "group_id" key reads as 0.
		groupId = intent.getExtras().getLong("group_id");

		setContentView(R.layout.chat_set_leader_activity);

		initView();
		initData();
		setListener();
		initReceiver();
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
			case R.id.iv_back:
				goBack();
				break;
			default:break;
		}
	}
	
	@Override
	protected void onDestroy() {
		releaseSource();
		// The spinner is dismissed here too, so it is not left showing after the activity is
		// destroyed.
		closeProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mGridView = (GridView)findViewById(R.id.gv_avatar);
		ivBack = (ImageView) findViewById(R.id.iv_back);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, used directly as an index into the same list the
				// grid adapter shows.
				final ChatSettingsGridModel entity = datas.get(arg2);
				String format = getResources().getString(R.string.chat_confirm_someone_set_leader);
				String msgStr = String.format(format, entity.getName());
				CommonDialog customDialog = new CommonDialog(ChatSetLeaderActivity.this);
				customDialog.setMessage(msgStr)
						.setPositiveButton(getResources().getString(R.string.confirm), new CommonDialog.OnClickCallback(){

							@Override
							public void onClick() {
								// Without a connection nothing is sent and no spinner is shown,
								// only a toast. Otherwise the group id and the chosen member's
								// account id are sent as decimal strings.
								if(DeviceUtil.isNetConnected(ChatSetLeaderActivity.this)){
									// make the chosen member the group leader
									LorsatoApp.getInstance(ChatSetLeaderActivity.this).getRoot().getC2SCtrl()
											.chatAction(C2S_ChatAction.TYPE_SET_LEADER, new String[] { Long.toString(groupId),
											            Long.toString(entity.getAccountId()) });
									// The spinner stays up until a success or failure broadcast
									// for this group arrives, or until onDestroy.
									showProgressDialog();
								}else{
									Toast.makeText(ChatSetLeaderActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
								}								
							}
							
						})
						.setNegativeButton(getString(R.string.cancel), null).show();
			}
			
		});
	}
	
	private void initData(){
		// The query leaves out the current user. A null result is replaced with an empty list so
		// the adapter never gets null.
		datas = ChatGroupMemberDao.getMembersByGroupIdForChatSettingsExcludeSelf(groupId);
		
		if(datas == null)
		{
			datas = new ArrayList<ChatSettingsGridModel>(0);			
		}
		
		gridAdapter = new ChatAvatarGridAdapter(this, datas);
		mGridView.setAdapter(gridAdapter);
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	

	/**
	 * Keeps its own reference to the list it is given. setDatas only swaps that reference, so the
	 * caller has to notify the adapter afterwards.
	 */
	public class ChatAvatarGridAdapter extends BaseAdapter {
		private Context context;
		private List<ChatSettingsGridModel> datas;
		private DisplayImageOptions options;

		public ChatAvatarGridAdapter(Context _context, List<ChatSettingsGridModel> _datas) {
			context = _context;
			this.datas = _datas;
			options = ImageLoaderUtil.getAvatarDisplayImageOptions();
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
			ChatSettingsGridModel entity = datas.get(position);
			ViewHolder viewHolder = null;

			// Lookups and sizing happen only when a new cell is inflated; recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.chat_settingsprivate_gv_iv, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_nickName);
				viewHolder.ivImage = (ImageView)convertView.findViewById(R.id.chat_item_gv_iv);
				
				ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
				// Each avatar is a square a quarter of the screen width less 20 px wide. On a 1080
				// px wide screen that is 1080/4 - 20 = 250 px.
				ivParams.height = Common.getScreenWidth(context)/4 - 20;
				ivParams.width =  Common.getScreenWidth(context)/4 - 20;
				viewHolder.ivImage.setLayoutParams(ivParams);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tvName.setText(entity.getName());
			ImageLoaderUtil.getInstance().displayImage(entity.getAvatarUri(), viewHolder.ivImage, options);

			return convertView;
		}
		
		public void setDatas(List<ChatSettingsGridModel> _datas)
		{
			datas = _datas;
		}

		public class ViewHolder {
			public ImageView ivImage;
			public TextView tvName;
		}

	}
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_set_leader_success");
		filter.addAction("action_set_leader_failed");
		filter.addAction("com_lorsato_activity_contact_action_change_account_id");
		filter.addAction("chat_group_change_closed");
		receiver = new ChatSetLeaderReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * The dialog is created once and reused for later requests.
	 */
	private void showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_set_leader));
		}
		mProgressDialog.show(true);
	}
	
	private void closeProgressDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private void releaseSource() {
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	class ChatSetLeaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_set_leader_success")) {
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				// Results for other groups are ignored. On a match the caller gets RESULT_OK and
				// the screen closes.
				if(serverGroupId == groupId) {
					closeProgressDialog();
					ChatSetLeaderActivity.this.setResult(RESULT_OK);
					goBack();
				}
			}else if (action.equals("action_set_leader_failed")) {
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(serverGroupId == groupId) {
					closeProgressDialog();
					Toast.makeText(ChatSetLeaderActivity.this, R.string.chat_set_leader_failed, Toast.LENGTH_SHORT).show();
				}
			}else if ("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
				// The entry whose account id equals old_account_id takes the new id and nickname,
				// so a later leader request sends the new id.
				long oldAccountId = intent.getLongExtra("old_account_id", 0);
				long newAccountId = intent.getLongExtra("new_account_id", 0);
				String nickName = intent.getStringExtra("new_account_nick_name");
				
				Iterator<ChatSettingsGridModel> iterator = datas.iterator();
				while (iterator.hasNext()) {
					ChatSettingsGridModel model = iterator.next();
					if(model.getAccountId()==oldAccountId) {
						model.setAccountId(newAccountId);
						model.setName(nickName);
						gridAdapter.notifyDataSetChanged();
						break;
					}
				}
			}else if (action.equals("chat_group_change_closed")) {
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				boolean bClosed = intent.getBooleanExtra("closed", false);
				
				// Only a close of this group shows the dialog. Confirming opens MainActivity with
				// CLEAR_TOP and SINGLE_TOP, which remove the activities above an existing
				// MainActivity and reuse that instance.
				if(serverGroupId == groupId && bClosed==true){
					CommonDialog customDialog = new CommonDialog(context);
					customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
							.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback(){

								@Override
								public void onClick() {
									Intent intent = new Intent(ChatSetLeaderActivity.this, MainActivity.class);
					                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					        		startActivity(intent);
									finish();
									overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);								
								}
								
							})
							.show();
				}
			}
		}
	}


}
