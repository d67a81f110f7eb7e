/*
 * Shows the members of one meeting as a paged, pull-up-to-load list, and lets the user open a
 * member's profile, search members or send a friend request to all listed members at once.
 * onCreate builds the views, registers a broadcast receiver, then getData reads the meeting and
 * host ids from the launching intent and requests the first page. Each page comes back as a
 * broadcast that MyReceiver merges into three parallel lists, which MeetingMemberAdapter renders
 * by position. Results from the search, profile and invalid-meeting screens come back through
 * onActivityResult, which either updates a row or passes a result to this screen's caller and
 * closes.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Must be launched with "meeting_id" and "meeting_host_id" extras; both read as 0 when absent.
 */
public class MeetingMembersActivity extends BaseActivity implements View.OnClickListener{ 
	private LinearLayout mTotalFeeLayout;
	private TextView mTotalFeeView;
	private ImageView mBackView;
	private PullToRefreshListView mMembersView;
	private LinearLayout mSearchLayout;
	private TextView mAddAllView;
	/**
	 * accountList, meetingMemberList and numBoughtList are parallel: index i in each describes the
	 * same member, so they must always grow, shrink and clear together.
	 */
	private ArrayList<AccountModel> accountList=new ArrayList<AccountModel>(0);
	private ArrayList<MeetingMemberModel> meetingMemberList=new ArrayList<MeetingMemberModel>(0);
	private ArrayList<Integer> numBoughtList=new ArrayList<Integer>(0);
	private long meetingId;
	private String meetingName;
	private String accountName;
	private long meetingHostId;
	
	private MeetingMemberAdapter meetingMemberAdapter;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
	 * by these values.
	 */
	private final int SEARCH_MEMBER=1;
	private final int MEMBER_VIEW=2;
	
	private LoadingCartoonDialog mProgressDialog; //正在加载动画窗口
    private MyReceiver mReceiver;
    /**
     * Starts true so friend-request broadcasts from other screens show no dialog; showAddAllDialog
     * sets it false and the receiver sets it back after one confirmation.
     */
    private boolean hasSend=true;
    /**
     * When true, the receiver appends an incoming page instead of replacing the lists.
     */
    private boolean isPullUp=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.meeting_member_activity);
		initView();
		addReceiver();
		getData();
		setListener();
	}
	
	/**
	 * Requests the next page of 20 members, using the number of members already held as the
	 * offset; e.g. with 40 held the request starts at 40. The reply is handled by MyReceiver under
	 * the "meeting_member_list_success" action.
	 */
	private void getMeetingMembers(){
    	// Holds this activity's monitor while the offset is read and the request is made, so those
    	// two steps always run as one.
    	synchronized (this) {
	   		int cursor=0;
			if(this.meetingMemberList != null){
				cursor = this.meetingMemberList.size();
			}
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
					.searchMeetingMembersByMeetingId(meetingId,cursor,
							20);
    	}
    }
	private void showProgressDialog() {
        if (mProgressDialog == null) 
            mProgressDialog = new LoadingCartoonDialog(this,getString(R.string.product_loading)); 
        mProgressDialog.show(true);
    }
    
    private void stopProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
    
    /**
     * Listens for the page reply and for friend-request, friend-delete and invalid-meeting events,
     * so rows and dialogs follow changes made elsewhere.
     */
    private void addReceiver() {
    	IntentFilter filter = new IntentFilter();	  
    	filter.addAction("meeting_member_list_success");
    	filter.addAction("ContactStrangeActivity_addfriend_send");
    	filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
    	filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
    	filter.addAction("meeting_is_not_valid");
		mReceiver = new MyReceiver();
		// Android 13 and later require an explicit export flag; older versions limit senders with
		// a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
    }

	/**
	 * Runs on each registered action; whichever branch runs, the pull-to-refresh indicator and the
	 * loading dialog are closed at the end.
	 */
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String Action=intent.getAction();
			if("meeting_member_list_success".equals(Action)){
				@SuppressWarnings("unchecked")
				ArrayList<AccountModel> accounts = (ArrayList<AccountModel>)intent.getSerializableExtra("contact_list");
				@SuppressWarnings("unchecked")
				ArrayList<MeetingMemberModel> meetingMembers=(ArrayList<MeetingMemberModel>)intent.getSerializableExtra("meeting_member_list");
				@SuppressWarnings("unchecked")				
				ArrayList<Integer> numBoughts=(ArrayList<Integer>)intent.getSerializableExtra("meeting_num_bought_list");				
				// An empty page means the server has no more members: the lists are left as they
				// are and only a toast is shown.
				if(meetingMembers.size()>0){
					if(!isPullUp){
						accountList.clear();						
						meetingMemberList.clear();
						numBoughtList.clear();
					}
					// All three lists are extended from the same broadcast, which keeps them the
					// same length only if the three extras carry equal counts.
					accountList.addAll(accounts);					
					meetingMemberList.addAll(meetingMembers);
					numBoughtList.addAll(numBoughts);					
					setAdapter();
				}else{
					Toast.makeText(MeetingMembersActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
				}
			}else if("ContactStrangeActivity_addfriend_send".equals(Action)){
				// Shows the confirmation once for a batch sent by this screen; later broadcasts
				// are ignored until the next send.
				if(!hasSend){
					final CommonDialog commonDialog = new CommonDialog(MeetingMembersActivity.this);			
					commonDialog.setMessage(getString(R.string.contact_send_success))
					.setPositiveButton(getString(R.string.ok), null).show();
					hasSend=true;					
				}
			}else if("com_lorsato_activity_FriendRequestActivity_add_request_accept".equals(Action)){
				long acountId=intent.getLongExtra("accept_id", 0);
				// An accepted request marks the account as relation type 1, which the adapter
				// shows as a friend label.
				updateAccountList(acountId,1);
				setAdapter();
			}else if("com_lorsato_activity_ContactDetailInfoActivity_delete_friend".equals(Action)){
				long acountId=intent.getLongExtra("account_id", 0);
				// A deleted friend is reset to relation type 0, which hides both relation labels.
				updateAccountList(acountId,0);
				setAdapter();
			}else if("meeting_is_not_valid".equals(Action)){
				// Only the screen in front reacts, so an instance that is not current does not
				// open the invalid-meeting screen.
				if(LorsatoApp.currentActivity==MeetingMembersActivity.this){
					String invalidTitle=intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingMembersActivity.this,
							MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1);
					intentInvalid.putExtra("invalidTitle", invalidTitle);
					startActivityForResult(intentInvalid,10);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}else{
				Toast.makeText(MeetingMembersActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			mMembersView.onRefreshComplete();
			stopProgressDialog();
		}
	}
	
	/**
	 * Changes only the first account whose id matches; when none matches the list is left
	 * unchanged.
	 */
	public void updateAccountList(long account_id,int type){
		for(AccountModel accountModel:accountList){
			if(accountModel.getAccountId()==account_id){				
				accountModel.setRelationType(type);
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void getData() {
		meetingId=getIntent().getLongExtra("meeting_id", 0);
		meetingHostId=getIntent().getLongExtra("meeting_host_id", 0);
		MeetingModel meetingModel=MeetingDao.queryMeetingByMeetingId(meetingId);
		if(meetingModel!=null){
			meetingName=meetingModel.getTitle();
		}
		// The user's own name is kept for the text of the add-all friend request.
		accountName=LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getName();
		// The first page is only requested when a network is available; otherwise the list stays
		// empty until a pull-up succeeds.
		if(DeviceUtil.isNetConnected(this)){
			showProgressDialog();
			getMeetingMembers();
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
		// The collected-fee line is shown only to the host and only when the meeting is in local
		// storage.
		if(meetingModel!=null&&LorsatoApp.getInstance(this).getRoot().getMe().accountId==meetingHostId){
			assert meetingModel != null;
			// Fee is price times participant count, passed in hundredths; e.g. price 12.5 with 3
			// participants gives 37.5, rounded to 3750.
			double totalPaidFee=meetingModel.getPrice()*meetingModel.getParticipantedCount();
			mTotalFeeLayout.setVisibility(View.VISIBLE);
			ManeyDisplayUtil.showManey(mTotalFeeView,Math.round(totalPaidFee*100), this);
		}
	}
			
	@Override
	protected void initView() {
		mTotalFeeLayout=(LinearLayout)findViewById(R.id.ll_total_fee_collected);
		mTotalFeeView=(TextView)findViewById(R.id.tv_total_fee_collected);
		mBackView=(ImageView)findViewById(R.id.iv_back);
		mMembersView=(PullToRefreshListView)findViewById(R.id.psv_members);		
		mSearchLayout=(LinearLayout)findViewById(R.id.rl_search);
		mAddAllView=(TextView)findViewById(R.id.tv_add_all);
		// The pull-down header label is filled from a value saved in shared preferences under a
		// fixed key.
		mMembersView.getLoadingLayoutProxy(true, false)
		.setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mAddAllView.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		// Pull-down does nothing here; only pull-up loads more members.
		mMembersView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(DeviceUtil.isNetConnected(MeetingMembersActivity.this)){
					// Set before the request so the reply is appended after the members already
					// shown.
					isPullUp=true;
					getMeetingMembers();
				}else{
					// Without a network no request is made, so the indicator must be closed here.
					refreshView.onRefreshComplete();
					Toast.makeText(MeetingMembersActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();					
				}
			}
		});
	}
	
	/**
	 * The adapter is created on the first page and only notified afterwards, so the list keeps its
	 * place.
	 */
	private void setAdapter(){
		if(meetingMemberAdapter==null){
			meetingMemberAdapter=new MeetingMemberAdapter();
			mMembersView.setAdapter(meetingMemberAdapter);
		}else{
			meetingMemberAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_search:
			Intent intent=new Intent(this,MeetingMemberSearchActivity.class);
			intent.putExtra("meeting_id", meetingId);
			intent.putExtra("meeting_host_id", meetingHostId);
			intent.putExtra("meeting_title", meetingName);
			startActivityForResult(intent, SEARCH_MEMBER);
			break;
		case R.id.tv_add_all:
			showAddAllDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Search result: the chosen member is copied onto this screen's launching intent and
		// returned to its caller, which also closes this screen.
		if(resultCode == RESULT_OK&&data!=null){
			if(requestCode==SEARCH_MEMBER){
				long account_id=data.getLongExtra("account_id", 0);
				String accountName=data.getStringExtra("name");
				Intent intent=getIntent();
				intent.putExtra("account_id", account_id);
				intent.putExtra("name", accountName);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}else if(requestCode==MEMBER_VIEW){
				int relationType=data.getIntExtra("relation_type", 0);
				Object tag = mMembersView.getTag();
				// The position was stored on the list view's tag when the row was clicked; e.g. a
				// click on row 2 updates accountList index 2 with the returned relation type. A
				// missing or out-of-range tag is ignored.
				int position = tag == null ? -1 : Integer.parseInt(tag.toString());
				if (position >= 0 && position < accountList.size()) {
					accountList.get(position).setRelationType(relationType);
					setAdapter();
				}
			}
		}
		// Result code 11 from the search screen (1) or the invalid-meeting screen (10) is passed
		// on to this screen's caller before closing.
		if(resultCode == 11&&(requestCode==1||requestCode==10)){
			setResult(11);
			onBackPressed();
		}
	}
	
	/**
	 * The message field is editable and prefilled with text built from the meeting name and the
	 * user's name; getContent is read when Send is pressed, so the user's edits are what gets
	 * sent.
	 */
	private void showAddAllDialog(){
		final CommonDialog addAllDialog=new CommonDialog(this);
		addAllDialog.setTitle(getString(R.string.product_add_all)).setEditable(true).setText(String.format(getString(R.string.meeting_members_add_all_info), meetingName,accountName))
		.setPositiveButton(getString(R.string.send), new CommonDialog.OnClickCallback() {			
			@Override
			public void onClick() {				
				if(DeviceUtil.isNetConnected(MeetingMembersActivity.this)){
					hasSend=false;
					// three entries per recipient: account id, message, "0"
					ArrayList<String> data=new ArrayList<String>(0);
					int sendCount=0;
					for(int i=0;i<accountList.size();i++){
						AccountModel accountModel=accountList.get(i);
						// Skips accounts with relation type 1 and the user's own account; e.g.
						// three members, one of them type 1 and one the user, give sendCount 1 and
						// three entries in data.
						if(accountModel.getRelationType()!=1&&accountModel.getAccountId()!=LorsatoApp.getInstance(MeetingMembersActivity.this).getRoot().getMe().accountId){
							data.add(Long.toString(accountModel.getAccountId()));
							data.add(addAllDialog.getContent());
							data.add("0");
							sendCount++;
						}
					}
					// No request is made when every listed account was skipped.
					if(sendCount>0){
						LorsatoApp.getInstance(MeetingMembersActivity.this).getRoot().getC2SCtrl().requestFriendContacts(sendCount,data);
					}
				}else{
					Toast.makeText(MeetingMembersActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton(getString(R.string.cancel),null);		
		addAllDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Common exit that also plays the slide-right animation; the result handlers call it after
		// setting a result.
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	/**
	 * Row count comes from meetingMemberList, while row content is read from accountList and
	 * numBoughtList at the same index.
	 */
	class MeetingMemberAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return meetingMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AccountModel accountModel=accountList.get(position);
			int numBought=numBoughtList.get(position);
			ViewHold viewHold;
			// New rows are inflated and their child views cached in a ViewHold on the row's tag;
			// recycled rows reuse that holder.
			if(convertView==null){
				convertView=LayoutInflater.from(MeetingMembersActivity.this).inflate(R.layout.product_member_item, null);
				viewHold=new ViewHold();
				viewHold.mHeadView=(ImageView)convertView.findViewById(R.id.iv_head);
				viewHold.mNameView=(TextView)convertView.findViewById(R.id.tv_name);
				viewHold.mCaptainView=(TextView)convertView.findViewById(R.id.tv_captain);
				viewHold.mRaltionView=(TextView)convertView.findViewById(R.id.tv_relation);
				viewHold.mRaltionView2=(TextView)convertView.findViewById(R.id.tv_relation2);
				viewHold.mIsBoughtView=(TextView)convertView.findViewById(R.id.tv_is_bought);
				viewHold.mMoreView=(ImageView)convertView.findViewById(R.id.iv_more);
				convertView.setTag(viewHold);
			}else{
				viewHold=(ViewHold)convertView.getTag();
			}
			viewHold.mNameView.setText(accountModel.getName());
			if(accountModel.getAccountId()==meetingHostId){
				viewHold.mCaptainView.setVisibility(View.VISIBLE);
				viewHold.mCaptainView.setText(getString(R.string.meeting_host));
			}else{
				viewHold.mCaptainView.setVisibility(View.GONE);
			}
			// Relation types 1 to 3 show one label, 4 shows both leader and fans labels, and any
			// other value hides both.
			switch(accountModel.getRelationType()){
			default:
				viewHold.mRaltionView.setVisibility(View.GONE);
				viewHold.mRaltionView2.setVisibility(View.GONE);
				break;
			case 1:
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_friend));
				break;
			case 2:
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_leader));
				break;
			case 3:
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_fans));
				break;
			case 4:
				viewHold.mRaltionView.setVisibility(View.VISIBLE);
				viewHold.mRaltionView.setText(getString(R.string.contact_leader));
				viewHold.mRaltionView2.setVisibility(View.VISIBLE);
				viewHold.mRaltionView2.setText(getString(R.string.contact_fans));
				break;
			}
			// Opposite relation type 5 hides the member: labels and the more arrow are removed,
			// the name and avatar are replaced and the row is disabled.
			if(accountModel.getOppositeRelationType()==5){
				viewHold.mRaltionView.setVisibility(View.GONE);
				viewHold.mRaltionView2.setVisibility(View.GONE);
				viewHold.mNameView.setText(R.string.contact_been_hiddlen);
				viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
				viewHold.mMoreView.setVisibility(View.GONE);
				convertView.setClickable(false);
				convertView.setEnabled(false);
			}else{
				viewHold.mMoreView.setVisibility(View.VISIBLE);
				convertView.setClickable(true);
				convertView.setEnabled(true);
			}
			// The listener is set on each bind because it captures this row's position and
			// account; the position goes onto the list view's tag so onActivityResult can find the
			// row.
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mMembersView.setTag(position);				
					Intent intent=new Intent(MeetingMembersActivity.this,MemberViewActivity.class);
					intent.putExtra("account_id", accountModel.getAccountId());
					intent.putExtra("titleMemberFromWhere", meetingName);
					intent.putExtra("memberFromWhere", 1);
					startActivityForResult(intent,MEMBER_VIEW);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			});
			// The bought label appears only for a positive count, filled into a format string.
			if(numBought>0){
				viewHold.mIsBoughtView.setVisibility(View.VISIBLE);
				viewHold.mIsBoughtView.setText(String.format(getString(R.string.meeting_bought), numBought));
			}else{
				viewHold.mIsBoughtView.setVisibility(View.GONE);
			}
			// Hidden members skip the avatar download so the blocked avatar set above is not
			// overwritten.
			if(accountModel.getOppositeRelationType()!=5){
				String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
			    ImageLoaderUtil.getForeverSaveInstance().displayImage(
			    		imgUri, viewHold.mHeadView,ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
			}
			return convertView;
		}
		
		/**
		 * Holds a row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHold{
			ImageView mHeadView;
			TextView mNameView;
			TextView mCaptainView;
			TextView mRaltionView;
			TextView mRaltionView2;
			TextView mIsBoughtView;
			ImageView mMoreView;
		}
		
	}
}
