/*
 * Shows the settings screen for a one-to-one chat as a grid holding the chat partner's avatar
 * followed by an add cell. onCreate reads the partner's id and name from the launching intent,
 * builds the two-item list and binds it to the grid through the inner adapter, which shares that
 * same list. Tapping the partner opens the member view, and tapping the add cell opens group
 * creation for this partner. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, rewrites an entry when an account id changes and then refreshes the grid.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatSettingsGridModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public final class ChatSettingsPrivateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Placeholder name for the add cell. The grid code tests it with ==, which compares
	 * references, so only entries built from this field count as the add cell.
	 */
	private String ADD_NEW_GROUP_MEMBER = "";

	private GridView mGridView;
	private ImageView ivBack;
	
	private ChatSettingsReceiver chatSettingsReceiver;
	
	private long toAccountId;
	private String toAccountName;
	
	private ChatAvatarGridAdapter mGridAdapter;
	
	/**
	 * The adapter holds this same list by reference, so in-place edits made by the receiver show
	 * up once the adapter is notified.
	 */
	private List<ChatSettingsGridModel> datas = new ArrayList<ChatSettingsGridModel>(
			0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// getExtras returns null when the intent has no extras, so the launcher must supply both
		// account_id and name.
		toAccountId = data.getLong("account_id");
		toAccountName = data.getString("name");
		
		setContentView(R.layout.chat_settings_private_activity);
		
		// The order is fixed: views exist only after setContentView, initData needs the grid, and
		// the receiver needs the adapter that initData creates.
		initView();
		initData();
		initReceiver();
		setListener();
	}

	@Override
	protected void initView() {
		mGridView = (GridView) findViewById(R.id.gv_avatar);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ChatSettingsGridModel entity = datas.get(position);
				
				// the "add member" cell is marked by account id -1 and the placeholder name
				if (entity.getAccountId() == -1 && entity.getName() == ADD_NEW_GROUP_MEMBER) {
					
					int len = datas.size();
					// With the list from initData (partner, then add cell), len is 2, so the array
					// has one slot, which the loop fills at index 0 with the partner's id.
					long[] groupAccountIds = new long[len - 1];
					
					for (int i = 0; i < len; i++) {
						entity = datas.get(i);
						
						if (entity.getAccountId() == -1 && entity.getName() == ADD_NEW_GROUP_MEMBER)
							continue;
						
						groupAccountIds[i] = entity.getAccountId();
					}
					
					Intent intent = new Intent();
					// Opens group creation seeded with the partner's account id, sliding in from
					// the bottom.
					intent.setClass(ChatSettingsPrivateActivity.this, CreateNewChatGroupActivity.class);
					intent.putExtra("account_id", toAccountId);
					intent.putExtra("create_chatgroup_type", 0);
					ChatSettingsPrivateActivity.this.startActivity(intent);
					ChatSettingsPrivateActivity.this.overridePendingTransition(
							R.anim.slide_bottom_enter, R.anim.no_change);					
				
				} else {
					// Any other cell opens that member's profile by its account id.
					Intent intent = new Intent();
					intent.setClass(ChatSettingsPrivateActivity.this,
							MemberViewActivity.class);
					intent.putExtra("account_id",
							entity.getAccountId());
					ChatSettingsPrivateActivity.this.startActivity(intent);
					ChatSettingsPrivateActivity.this.overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);					
				}
				
			}
		});
	}
	
	private void initData() {
		
		AccountModel accountModel = AccountDao.queryAccountById(toAccountId);
		// Falls back to avatar version 1 when the account is not in the local store, so an avatar
		// URL can still be built.
		int avatarVersion = 1;
		if (accountModel != null) {
			avatarVersion = accountModel.getAvatarVersion();
		}
		
		String avatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(toAccountId, avatarVersion);
		datas.add(new ChatSettingsGridModel(toAccountId, toAccountName, avatarUri));
		// Account id -1 together with the placeholder name marks the trailing add cell.
		datas.add(new ChatSettingsGridModel(-1, ADD_NEW_GROUP_MEMBER, ""));
		
		mGridAdapter = new ChatAvatarGridAdapter(ChatSettingsPrivateActivity.this, datas);
		mGridView.setAdapter(mGridAdapter);
	}
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_activity_contact_action_change_account_id");
		chatSettingsReceiver = new ChatSettingsReceiver();
		// From API 33 the flag keeps broadcasts from other apps out. On older versions, senders
		// must instead hold the app's permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatSettingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatSettingsReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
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
	
	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown runs. The null check covers a destroy that happens
		// before initReceiver was reached.
		releaseSource();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){
		goBack();
	}
	
	/**
	 * The back arrow and the system back key both call this, so both close the screen with the
	 * same right-slide animation.
	 */
	private void goBack(){
		ChatSettingsPrivateActivity.this.finish();
		ChatSettingsPrivateActivity.this.overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private void releaseSource() {
		if (chatSettingsReceiver != null) {
			unregisterReceiver(chatSettingsReceiver);
		}
	}
	class ChatSettingsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com_lorsato_activity_contact_action_change_account_id")) {

				// Missing extras default to 0, so an intent without old_account_id can only match
				// an entry whose id is 0.
				long oldAccountId = intent.getLongExtra("old_account_id", 0);
				long newAccountId = intent.getLongExtra("new_account_id", 0);
				String nickName = intent.getStringExtra("new_account_nick_name");
				
				// Only the first matching entry is changed, after which the adapter is refreshed
				// and the method returns. With no match, the grid is left unchanged.
				for (ChatSettingsGridModel model : datas) {
					if (model.getAccountId() == oldAccountId) {
						model.setAccountId(newAccountId);
						model.setName(nickName);
						
						mGridAdapter.notifyDataSetChanged();
						
						return;
					}
				}
			}
		}
		
	}
	public class ChatAvatarGridAdapter extends BaseAdapter {

		private Context context;
		private List<ChatSettingsGridModel> datas;
		private DisplayImageOptions options;

		public ChatAvatarGridAdapter(Context _context,
				List<ChatSettingsGridModel> _datas) {
			super();
			this.context = _context;
			this.datas = _datas;

			this.options = ImageLoaderUtil.getAvatarDisplayImageOptions();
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
			// The position doubles as the id, so ids shift whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			ChatSettingsGridModel entity = datas.get(position);

			if (convertView == null) {

				// Inflates only when there is no recycled view to reuse. The holder stored in the
				// tag spares later findViewById calls.
				convertView = View.inflate(context,
						R.layout.chat_settingsprivate_gv_iv,  null);
				viewHolder = new ViewHolder();

				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_nickName);
				viewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.chat_item_gv_iv);
				ViewGroup.LayoutParams params = viewHolder.ivImage
						.getLayoutParams();
				// Each cell is a square a quarter of the screen width minus 20. For example, on a
				// 1080-wide screen, 1080 / 4 - 20 = 250.
				int height = Common.getScreenWidth(context) / 4 - 20;
				int witdh = Common.getScreenWidth(context) / 4 - 20;
				params.height = height;
				params.width = witdh;
				viewHolder.ivImage.setLayoutParams(params);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvName.setText(entity.getName());
			
			// The add cell shows a fixed drawable, while every other cell loads its avatar URL
			// through the image loader.
			if (entity.getAccountId() == -1 && entity.getName() == ADD_NEW_GROUP_MEMBER) {
				viewHolder.ivImage.setImageResource(R.drawable.chatsetting_add);
			} else {
				ImageLoaderUtil.getInstance().displayImage(entity.getAvatarUri(),
						viewHolder.ivImage, options);
			}			
			
			return convertView;
		}

		public void setDatas(List<ChatSettingsGridModel> _datas) {
			// Swaps the list reference without calling notifyDataSetChanged, so the caller must
			// refresh the view.
			this.datas = _datas;
		}

		public class ViewHolder {
			public TextView tvName;
			public ImageView ivImage;
		}
	}
}
