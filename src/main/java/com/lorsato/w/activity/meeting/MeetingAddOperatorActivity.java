/*
 * Lets the user pick friends to add as operators of one meeting, whose id comes from the launching
 * intent. A background task loads accounts of relation type 1, sorts them by pinyin and drops any
 * account already in the passed operator list. The adapter then shows them with letter headers and
 * a side bar for jumping. A search header filters the list by posting a handler message. Checked
 * state lives on the account models and is copied back into the full list, so the confirm button
 * counts and sends picks made across searches. Confirm passes the chosen ids to the controller
 * returned by getC2SCtrl, and a broadcast for the same meeting reports the result, closing the
 * screen on success.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.contacts.PinyinComparator;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MeetingAddOperatorActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mBackView;
	private TextView mConfirmView;
	private TextView mNoFriendView;
	private TextView mSearchNoMatchView;
	private ListView mFriendView;
	private SideBar mSideBar;
	private FriendAdapter friendAdapter;
	/**
	 * Full friend list after filtering; stays null when the query returns nothing, so later
	 * readers null-check it.
	 */
	private ArrayList<AccountModel> allFriendList;
	private ArrayList<AccountModel> searchFriendList;
	/**
	 * Tells row clicks and checkbox clicks whether positions index searchFriendList or
	 * allFriendList.
	 */
	private boolean isUseSearchResult;	
	/**
	 * Accounts that are already operators, passed by the caller; may be null, in which case
	 * nothing is filtered out.
	 */
	private ArrayList<AccountModel> alreadyOperatorList;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;
	private long meetingId;
	private MyHandler myHandler;
	private String searchContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_add_operator_activity);
		// A missing extra yields 0, and the receiver only reacts to broadcasts whose meeting id
		// equals this value.
		meetingId = getIntent().getLongExtra("meeting_id", 0);
		alreadyOperatorList = (ArrayList<AccountModel>) getIntent().getSerializableExtra("contact_list");
		// Views must be found before listeners attach to them, and the header is added before
		// getFriend later sets the adapter.
		initView();
		setListener();
		addReceiver();
		addHeaderView();
		getFriend();
	}
	
	/**
	 * Shows the spinner, which is dismissed either in onPostExecute on an empty result or by
	 * setAdapter once rows are bound.
	 */
	private void getFriend() {
		showProgressDialog();
		new AsyncTask<Void, Void, List<AccountModel>>() {

			@Override
			protected List<AccountModel> doInBackground(Void... params) {
				List<AccountModel> listFriends = AccountDao
						.queryAccountByRelationType(1);
				// Removal runs after sorting, so the surviving accounts keep their pinyin order.
				if (listFriends.size() > 0) {
					Collections.sort(listFriends, new PinyinComparator());
				}
				if (alreadyOperatorList != null) {
					// Each friend is compared by account id against every existing operator, and
					// the iterator removes matches so the list is not modified during a for-each
					// loop.
					Iterator<AccountModel> it = listFriends.iterator();
					while (it.hasNext()) {
						AccountModel am = it.next();
						for (AccountModel ap : alreadyOperatorList) {
							if (ap.getAccountId() == am.getAccountId()) {
								it.remove();
								break;
							}
						}
					}
				}
				return listFriends;
			}

			@Override
			protected void onPostExecute(List<AccountModel> result) {
				// On an empty result the adapter is never created, so friendAdapter stays null and
				// the side bar listener's null check skips it.
				if (result == null || result.size() == 0) {
					mNoFriendView.setVisibility(View.VISIBLE);
					stopProgressDialog();
				} else {
					allFriendList = (ArrayList<AccountModel>) result;
					setAdapter(allFriendList);
				}
			}

		}.execute();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its backing list, so the ListView
	 * keeps a single adapter instance.
	 */
	private void setAdapter(ArrayList<AccountModel> friendList) {
		if (friendAdapter == null) {
			friendAdapter = new FriendAdapter(friendList);
			mFriendView.setAdapter(friendAdapter);
		} else {
			friendAdapter.notifyData(friendList);
		}
		stopProgressDialog();
	};
	
	private void addHeaderView() {
		View headerView = getLayoutInflater().inflate(
				R.layout.include_contacts_search, mFriendView, false);
		EditTextWithDel searchName = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
		TextView searchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
		// The separate search button is hidden because filtering runs on every text change.
		searchAction.setVisibility(View.GONE);
		searchName.setHint(R.string.contact_search_prompt);
		searchName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Surrounding spaces are trimmed, so a query of only spaces counts as empty and
				// restores the full list.
				searchContent = s.toString().trim();
				if (Validator.isEmpty(searchContent)) {
		             //删除了搜索内容
					isUseSearchResult = false;
					mSearchNoMatchView.setVisibility(View.GONE);
					mFriendView.setVisibility(View.VISIBLE);
					mSideBar.setVisibility(View.VISIBLE);
					setAdapter(allFriendList);
		        }else{
		        	// The search runs from MyHandler on the main looper after this callback
		        	// returns, not inside the text watcher.
		        	myHandler.sendEmptyMessage(0);
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mFriendView.addHeaderView(headerView);			
	}
	
	/**
	 * With zero matches the adapter still receives the empty search list, and isUseSearchResult
	 * keeps whatever value it had before.
	 */
	private void handSearchResult() {
		if (allFriendList != null && allFriendList.size() > 0) {
			searchFriendList = (ArrayList<AccountModel>) ContactsSearchUtil.search(searchContent, allFriendList);
			if (searchFriendList.size() > 0) {
				isUseSearchResult = true;
				mSearchNoMatchView.setVisibility(View.GONE);
				mSideBar.setVisibility(View.VISIBLE);
			} else {
				mSearchNoMatchView.setVisibility(View.VISIBLE);
				mSideBar.setVisibility(View.GONE);
			}
			setAdapter(searchFriendList);
		} else {
			mNoFriendView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mConfirmView = (TextView) findViewById(R.id.tv_confirm);
		mNoFriendView = (TextView) findViewById(R.id.tv_no_friends);
		mSearchNoMatchView = (TextView) findViewById(R.id.tv_nomatch);
		mFriendView = (ListView) findViewById(R.id.lv_friends);
		TextView mIndexView = (TextView) findViewById(R.id.dialog_tv);
		mSideBar = (SideBar) findViewById(R.id.sidrbar_az);
		// The side bar shows the touched letter in this overlay text view.
		mSideBar.setTextView(mIndexView);
		// MyHandler holds the activity only weakly, so a queued search message does not keep a
		// finished activity alive.
		myHandler = new MyHandler(this);
	}
	

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mConfirmView.setOnClickListener(this);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (friendAdapter != null && friendAdapter.getCount() > 0) {
					// The letter's char code is the section; -1 means no row starts with that
					// letter and the list is left where it is.
					int position = friendAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						mFriendView.setSelection(position);
					}
				}
			}
		});
		
		mFriendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 把list前面多余的一个位置去掉
				position = position - 1;
				// the search header itself is not a friend item
				if (position < 0) {
					return;
				}
				// The model's checked flag is toggled first, then every matching row in the
				// adapter is updated and the confirm label recounted.
				if (isUseSearchResult) {
					if (searchFriendList.size() > 0) {
						searchFriendList.get(position).setChecked(
								searchFriendList.get(position).isChecked()?false:true);
						friendAdapter.updateCheckedForItemUI(searchFriendList.get(position));
						iteratorCheckNumForSearch(searchFriendList);
					}
				} else {
					if (allFriendList.size() > 0) {
						allFriendList.get(position).setChecked(
								allFriendList.get(position).isChecked()?false:true);
						friendAdapter.updateCheckedForItemUI(allFriendList.get(position));
						iteratorCheckNum(allFriendList);
					}
				}				
			}
		});
	}
	
	/**
	 * Counts checked entries to label the confirm button; for example, three checked friends give
	 * the formatted select-count text with 3, and none gives the plain confirm text.
	 */
	private void iteratorCheckNum(List<AccountModel> _contactList) {
		if (_contactList != null) {
			int numSelect = 0;
			for (int i = 0; i < _contactList.size(); i++) {
				AccountModel ce = _contactList.get(i);
				if (ce.isChecked()) {
					numSelect += 1;
				}
			}
			if (numSelect > 0) {
				mConfirmView.setText(String.format(getString(R.string.chat_confirm_select_num), numSelect));
			} else {
				mConfirmView.setText(getString(R.string.chat_confirm));
			}
		}
	}
	
	/**
	 * Copies each search row's checked state onto the account in allFriendList with the same id,
	 * then counts over the full list, so picks hidden by the current query still count.
	 */
	private void iteratorCheckNumForSearch(List<AccountModel> _contactList) {
		if (allFriendList != null) {
			int numSelect = 0;
			for (AccountModel am : allFriendList) {				
				for(AccountModel obj : _contactList) {
					if(am.getAccountId() == obj.getAccountId()) {
						am.setChecked(obj.isChecked());
						break;
					}
				}
				if (am.isChecked()) {
					numSelect += 1;
				}
			}
			if (numSelect > 0) {
				mConfirmView.setText(String.format(getString(R.string.chat_confirm_select_num), numSelect));
			} else {
				mConfirmView.setText(getString(R.string.chat_confirm));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			// While a search is active, checked state has already been copied into allFriendList,
			// so picks made under every query are sent.
			if (isUseSearchResult) {
				confirmAdd(allFriendList);
			} else {
				confirmAdd(allFriendList);
			}			
			break;
		}
	}
	
	/**
	 * Ids are sent as decimal strings, and nothing is sent and no spinner is shown when no account
	 * is checked.
	 */
	private void confirmAdd(List<AccountModel> _contactList){
		if (_contactList != null) {
			ArrayList<String> ids = new ArrayList<String>(0);
			for (AccountModel contact : _contactList) {
				if (contact.isChecked()) {
					ids.add(Long.toString(contact.getAccountId()));
				}
			}
			if (ids.size() > 0) {
				// The spinner stays up until MyReceiver gets a broadcast and dismisses it.
				showProgressDialog();
				LorsatoApp.getInstance().getRoot().getC2SCtrl()
						.addMeetingOperators(meetingId, ids);
			}
		}
	}
	
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_meeting_add_operator");
		mReceiver = new MyReceiver();
		// From API 33 the not-exported flag keeps other apps from sending this action; older
		// versions require the sender to hold a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_meeting_add_operator".equals(action)) {
				// Broadcasts for other meetings are ignored, but the spinner is still dismissed
				// below for any received broadcast.
				long currentMeetingId = intent.getLongExtra("meeting_id", 0);
				if (currentMeetingId == meetingId) {
					int result = intent.getIntExtra("result", 0);
					// Only result 1 counts as success; a missing extra defaults to 0 and shows the
					// failure toast while the screen stays open.
					if (result == 1) {
						Toast.makeText(MeetingAddOperatorActivity.this,
								getString(R.string.meeting_add_operator_success), Toast.LENGTH_SHORT)
								.show();
						onBackPressed();
					} else {
						Toast.makeText(MeetingAddOperatorActivity.this,
								getString(R.string.meeting_add_operator_failed), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			stopProgressDialog();
		}
	};
	
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.product_loading));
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
		finish();
		// The slide animation is applied after finish, and the receiver uses this same path to
		// close the screen on success.
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here; the spinner is dismissed so no
		// dialog outlives the activity.
		unregisterReceiver(mReceiver);
		stopProgressDialog();
		super.onDestroy();
	}
	
	class FriendAdapter extends BaseAdapter {
		ArrayList<AccountModel> friendList;

		/**
		 * Replaces the backing list by reference, so later toggles on the caller's list objects
		 * show after the next redraw.
		 */
		public void notifyData(ArrayList<AccountModel> friendList) {
			this.friendList = friendList;
			notifyDataSetChanged();
		}

		public FriendAdapter(ArrayList<AccountModel> friendList) {
			this.friendList = friendList;
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Matches by account id rather than by object, so the state is copied onto any entry in
		 * this list with that id.
		 */
		public void updateCheckedForItemUI(AccountModel _model) {
			if (friendList != null) {
				for (AccountModel ad : friendList) {
					if (ad.getAccountId() == _model.getAccountId()) {
						ad.setChecked(_model.isChecked());
					}
				}
				notifyDataSetChanged();
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AccountModel entity = friendList.get(position);
			ViewHold hold;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MeetingAddOperatorActivity.this).inflate(
						R.layout.chat_addview_item, null);
				hold = new ViewHold();
				hold.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				hold.tvName = (TextView) convertView
						.findViewById(R.id.account_name);
				hold.checkbox = (CheckBox) convertView
						.findViewById(R.id.add_account_checkbox);
				hold.tvLetter = (TextView) convertView.findViewById(R.id.contact_tv_sort);
				// One listener is attached per inflated row; because rows are recycled, it reads
				// the current position from the checkbox tag set below instead of capturing it.
				hold.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						friendList.get(Integer.parseInt(v.getTag().toString()))
								.setChecked(((CheckBox) v).isChecked());
						if (isUseSearchResult) {
							iteratorCheckNumForSearch(searchFriendList);
						} else {
							iteratorCheckNum(allFriendList);
						}						
					}
				});
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// A letter header is shown only on the first row whose sort letter equals this row's,
			// giving one header per letter group.
			int section = getSectionForPosition(position);
			if(position == getPositionForSection(section)){
				hold.tvLetter.setVisibility(View.VISIBLE);
				hold.tvLetter.setText(getSortLetters(entity.getName()));
			}else{
				hold.tvLetter.setVisibility(View.GONE);
			}
			hold.checkbox.setTag(position);
			hold.tvName.setText(entity.getName());
			hold.checkbox.setChecked(entity.isChecked());
			String url = AvatarUtil.getAccountAvatarUrl(
					entity.getAccountId(), entity.getAvatarVersion());
			ImageLoaderUtil.getInstance()
					.displayImage(url, hold.ivAvatar,ImageLoaderUtil.getAvatarDisplayImageOptions());
			return convertView;
		}
		
		public int getSectionForPosition(int position) {
			// Returns the char code of the sort letter, for example 'A' gives 65, which
			// getPositionForSection compares against.
			return getSortLetters(friendList.get(position).getName()).charAt(0);
		}

		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			for(int i = 0; i < friendList.size(); i++) {
				String sortStr = getSortLetters(friendList.get(i).getName());
				char firstChar = sortStr.toUpperCase().charAt(0);
				if(firstChar == section) {
					return i;
				}
			}
			
			return -1;
		}
		
		public String getSortLetters(String _name){
			// Non-word characters, underscores and digits are stripped from the pinyin; for
			// example, pinyin text "3abc" becomes "abc" and yields "A", while a name leaving
			// nothing or a non A–Z first letter yields "#".
			String pinyinStr = HanziToPinyin.getPinYin(_name).replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim();
		    String sortString;
		    if(!Validator.isEmpty(pinyinStr)){
		        sortString = pinyinStr.substring(0,1).toUpperCase(Locale.CHINESE);
		    }else{
		        sortString = "";
		    }
		    String sortLetters;
		    if(sortString.matches("[A-Z]")){
		        sortLetters = sortString.toUpperCase(Locale.ENGLISH);
		    }else{
		        sortLetters="#";
		    }
		    return sortLetters;
		}

		class ViewHold {
			public ImageView ivAvatar;
			public TextView tvName;
			public CheckBox checkbox;
			public TextView tvLetter;
		}
	}
	
	/**
	 * Message 0 is the only case handled and triggers handSearchResult on the activity.
	 */
	static class MyHandler extends Handler {
		WeakReference<MeetingAddOperatorActivity> mActivity;
		
		MyHandler(MeetingAddOperatorActivity activity) {
			mActivity = new WeakReference<MeetingAddOperatorActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MeetingAddOperatorActivity theActivity = mActivity.get();
			switch (msg.what) {
			case 0:
				theActivity.handSearchResult();
				break;
			}
		}
	}
}
