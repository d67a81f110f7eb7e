/*
 * Shows the user's blocked accounts in a swipeable list and lets the user unblock them. On create,
 * stored block ids are turned into account records; if none turn up, the server is asked for the
 * block list, and its reply arrives as a broadcast that fills the list. Unblocking goes through
 * deleteCurrentItem, which remembers the row position, shows a spinner and sends the request. The
 * later success broadcast uses that remembered position to animate the row away, and the swipe
 * list's delete callback then drops it from the backing list. Tapping a row opens the member
 * screen, whose result can update that account's relation type.
 */
package com.lorsato.w.activity.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.interfaces.IDeleteItemHandler;
import com.lorsato.w.adapter.me.BlackListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;

import java.util.ArrayList;
import java.util.List;

public class AccountBlockListActivity extends BaseActivity implements
		OnClickListener, IDeleteItemHandler{
	
	private ImageView mBackView;
	private SwipeListView mBlockView;
	
	/**
	 * Rows in display order; positions reported by the swipe list index straight into this list.
	 */
	private List<AccountModel> blockDataStore = new ArrayList<AccountModel>(0);
	private BlackListAdapter mBlockListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_block_list_activity);
		// initView must run first because setListener and setData2View use the views it finds; the
		// receiver is registered only after the local load.
		initView();
		setListener();
		setData2View();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBlockView = (SwipeListView) findViewById(R.id.lv_block_list);
	}
	
	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mBlockView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(AccountBlockListActivity.this, MemberViewActivity.class);
				intent.putExtra("account_id", blockDataStore.get(position).getAccountId());
				// Request code 1 is the value onActivityResult checks for.
				AccountBlockListActivity.this.startActivityForResult(intent, 1);
				
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			
		});
		mBlockView.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {
			
			@Override
			public void onDelete(int position) {
				// The position comes from the swipe list; removing first and then notifying makes
				// the adapter redraw without the row.
				blockDataStore.remove(position);
				mBlockListAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	/**
	 * Looks up each stored block id; ids with no stored account are skipped. If ids exist but none
	 * resolve, onGetBlock asks the server, and the answer comes back as the ContactsList_blocks
	 * broadcast. A null id list leaves the screen empty and sends no request.
	 */
	private void setData2View() {
		ArrayList<Long> blockIds = AccountBlockDao.queryBlockList();
		if (blockIds != null) {
			AccountModel accountModel;
			for (Long accountId : blockIds) {
				accountModel = AccountDao.queryAccountById(accountId);
				if (accountModel != null) {
					blockDataStore.add(accountModel);
				}
			}
			
			if (blockDataStore != null && blockDataStore.size() > 0) {
				setAdapter();
			} else {
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
				.onGetBlock();
			}
		}
	}
	
	/**
	 * Builds the adapter once, passing the swipe list's right view width and this activity as the
	 * delete handler; later calls only refresh the existing adapter.
	 */
	public void setAdapter() {
		if (mBlockListAdapter == null) {
			mBlockListAdapter = new BlackListAdapter(this, blockDataStore, mBlockView.getRightViewWidth(), this);
			mBlockView.setAdapter(mBlockListAdapter);
		} else {
			mBlockListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the member screen (request 1) that carry data are handled; missing
		// extras default to id 0 and relation type 0.
		if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1) {
			long accountId = data.getLongExtra("account_id", 0);
			int relationType = data.getIntExtra("relation_type", 0);
			// Only the first account with a matching id is updated, then the loop stops.
			for (AccountModel accountModel : blockDataStore) {
				if (accountModel.getAccountId() == accountId) {
					accountModel.setRelationType(relationType);
					setAdapter();
					break;
				}
			}
			
		}
	}

	public void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_activity_FriendRequestActivity_block_del_success");
		filter.addAction("com_lorsato_activity_FriendRequestActivity_block_del_fail");
		filter.addAction("com_lorsato_pdu_s2c_S2C_ContactsList_blocks");
		filter.addAction("contact_refresh_member_info");
		
		// From Android 13 the not-exported flag is required for runtime receivers; older versions
		// instead require senders to hold the permission named by CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com_lorsato_pdu_s2c_S2C_ContactsList_blocks":
				ArrayList<AccountModel> blockDataStores = (ArrayList<AccountModel>) intent
						.getSerializableExtra("contact_block");
				// A missing or empty server list leaves the current rows as they are. With no
				// adapter yet the received list replaces the backing list and the adapter is built
				// on it; otherwise it goes to the adapter's updateData.
				if (blockDataStores != null && blockDataStores.size() != 0) {
					if(mBlockListAdapter == null) {
						blockDataStore = blockDataStores;
						setAdapter();
					} else {
						mBlockListAdapter.updateData(blockDataStores);
					}
				}
				break;
			case "com_lorsato_activity_FriendRequestActivity_block_del_success":
				long removeId = intent.getLongExtra("remove_id", -1);
				// -1 is the default when no id is sent. The row removed is the one at the position
				// stored by deleteCurrentItem, not one looked up by removeId.
				if (removeId > -1) {
					stopProgressDialog();
					int visiblePosition = mBlockView.getFirstVisiblePosition();
					// getChildAt counts only visible children, so the list position is made
					// relative: position 7 with first visible 5 gives child 2.
					View view = mBlockView.getChildAt(position - visiblePosition);
					mBlockView.deleteItem(view, position);
				}
				break;
			case "com_lorsato_activity_FriendRequestActivity_block_del_fail":
				Toast.makeText(
						AccountBlockListActivity.this,
						AccountBlockListActivity.this
								.getString(R.string.contact_remove_blocklist_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case "contact_refresh_member_info":
				long targetAccountId = intent.getLongExtra("account_id", 0);
				int type = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
				// Only the remove-from-session type is handled, and only once an adapter exists.
				if(type == ContactsGlobal.CONTACT_TYPE_REMOVE_ACCOUNT_FROM_SESSION && mBlockListAdapter != null) {
					mBlockListAdapter.removeAccountFromSessionData(targetAccountId);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the receiver unregistered before super, so the dialog does
		// not outlive the window and no broadcast reaches a destroyed screen.
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private ProgressSpinnerDialog mProgressDialog;
	private void showProgressDialog() {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.handling));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/** list position of the item whose removal is pending */
	private int position;
	@Override
	public void deleteCurrentItem(long _accountId, int _position) {
		this.position = _position;
		showProgressDialog();
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
			.onDelBlock(new Long[]{_accountId});
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
