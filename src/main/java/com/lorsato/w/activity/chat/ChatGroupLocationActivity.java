/*
 * Lets the user pick a location for one chat group, identified by the "group_id" extra, starting
 * from a list of provinces. The first row is a country-wide choice that sends the location at once
 * and closes the screen. Every other row opens ChatGroupCityListActivity for its province, and
 * when that activity returns RESULT_OK this screen also finishes, so the whole picker closes. A
 * receiver watches for this group being closed and then offers a way back to MainActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupSetLocationOrCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupLocationActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;
	private ListView provinceListView;
	private ProvinceListAdapter listAdapter;
	
	/**
	 * Row 0 is the country-wide entry that initData adds first, and province rows follow in query
	 * order, so the clicked position indexes straight into this list.
	 */
	private List<ChatGroupProvinceModel> provinceList = new ArrayList<ChatGroupProvinceModel>(0);
	private String[] mProvinceId;
	private String[] mProvinceName;
	
	private long groupId;
	private ChatGroupLocationReceiver receiver; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the views and listeners are set up because the click handler and the
		// receiver both use it; it is -1 if the extra is missing.
		groupId = getIntent().getLongExtra("group_id", -1);
		setContentView(R.layout.chat_group_location_view_activity);
		
		initView();
		setListener();
		initData();
		initReceiver();
	}

	@Override
	protected void initView() {
		ivBack = (ImageView)findViewById(R.id.iv_back);
		provinceListView = (ListView)findViewById(R.id.lv_provinces);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// 30 is the request code used when the city list is opened, so a successful city pick
			// closes this screen as well.
			case 30:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Position 0 is the country entry. It sets the location to the country name with
				// two empty strings and closes without opening a city list.
				if(position > 0){
					Intent intent = new Intent(ChatGroupLocationActivity.this, ChatGroupCityListActivity.class);
					intent.putExtra("ProvinceID", provinceList.get(position).getProvinceId());
					intent.putExtra("ProvinceName", provinceList.get(position).getProvinceName());
					intent.putExtra("group_id", groupId);
					startActivityForResult(intent, 30);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else{
					LorsatoApp
					.getInstance(ChatGroupLocationActivity.this)
					.getRoot()
					.getC2SCtrl()
					.setChatGroupLocationOrCategory(
							C2S_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_LOCATION,
							new String[] {Long.toString(groupId), getString(R.string.chat_china), "", ""});
					
					onBackPressed();
				}
				
			}
			
		});
	}

	private void initData(){
		// Built with hasSub false so its row shows no arrow. The click handler never reads its id
		// "0".
		ChatGroupProvinceModel model = new ChatGroupProvinceModel("0", getString(R.string.chat_china), false);
		provinceList.add(model);
		
		// Each element is a map with "ProvinceID" and "ProvinceName" keys, read through toString.
		// If the query returns null no adapter is set, so the list stays blank, country row
		// included.
		Object[] mProvince = CityDao.queryProvince();
		if (mProvince != null) {
			mProvinceId = new String[mProvince.length];
			mProvinceName = new String[mProvince.length];

			for (int i = 0; i < mProvince.length; i++) {
				mProvinceId[i] = ((Map<?, ?>) mProvince[i]).get("ProvinceID").toString();
				mProvinceName[i] = ((Map<?, ?>) mProvince[i]).get("ProvinceName").toString();
				ChatGroupProvinceModel mProvinceModel = new ChatGroupProvinceModel(mProvinceId[i], mProvinceName[i]);
				provinceList.add(mProvinceModel);
			}
			listAdapter = new ProvinceListAdapter(ChatGroupLocationActivity.this, provinceList);
			
			provinceListView.setAdapter(listAdapter);
		}
	}
	
	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_group_change_closed");
		
		receiver = new ChatGroupLocationReceiver();
		// Registered as not exported on API 33 and above; below that, senders must hold the
		// permission from CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ChatGroupLocationActivity.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ChatGroupLocationActivity.this.registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	private void releaseSource(){
		if(receiver != null){
			ChatGroupLocationActivity.this.unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	protected void onDestroy() {
		releaseSource();
		super.onDestroy();
	}

	private void goBack(){
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Rows come straight from the list passed in. The arrow icon is shown only for entries with
	 * hasSub set, which is true by default for every province row.
	 */
	public class ProvinceListAdapter extends BaseAdapter{
		
		private List<ChatGroupProvinceModel> datas;
		private Context context;
		
		public ProvinceListAdapter(Context _context, List<ChatGroupProvinceModel> _datas){
			this.context = _context;
			this.datas = _datas;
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
			
			ChatGroupProvinceModel model = datas.get(position);
			ViewHolder mHold;
			
			// Inflates a row only when no recycled view is offered. Recycled rows reuse the
			// ViewHolder stored in their tag, and only the text and arrow visibility are set
			// again.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.chat_group_province_lv_tv,null);
				mHold = new ViewHolder();
				
				mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectprovince);
				mHold.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
				mHold.provinceId = model.getProvinceId();
				
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHolder) convertView.getTag();
			}
			
			mHold.txtView.setText(model.getProvinceName());
			
			if(model.hasSub){
				mHold.ivMore.setVisibility(View.VISIBLE);
			}else{
				mHold.ivMore.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView txtView;
			String provinceId;
			ImageView ivMore;
			
		}
		
	}

	public class ChatGroupProvinceModel{
		private String ProvinceName;
		private String provinceId;
		/**
		 * Defaults to true, so rows built with the two-argument province constructor show the
		 * drill-down arrow.
		 */
		private boolean hasSub = true;
		
		public ChatGroupProvinceModel(){
			
		}
		
		public ChatGroupProvinceModel(String _provinceId, String _ProvinceName){
			this.provinceId = _provinceId;
			this.ProvinceName = _ProvinceName;
		}
		
		public ChatGroupProvinceModel(String _provinceId, String _ProvinceName, boolean _hasSub){
			this.provinceId = _provinceId;
			this.ProvinceName = _ProvinceName;
			this.hasSub = _hasSub;
		}
		
		public String getProvinceName() {
			return ProvinceName;
		}
		public void setProvinceName(String provinceName) {
			ProvinceName = provinceName;
		}
		public String getProvinceId() {
			return provinceId;
		}
		public void setProvinceId(String provinceId) {
			this.provinceId = provinceId;
		}
		public boolean isHasSub() {
			return hasSub;
		}
		public void setHasSub(boolean hasSub) {
			this.hasSub = hasSub;
		}
		
	}
	
	class ChatGroupLocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reacts only when the broadcast names this screen's group and reports it closed;
			// other groups and reopen broadcasts are ignored.
			if(intent.getAction().equals("chat_group_change_closed")){
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				boolean bClosed = intent.getBooleanExtra("closed", false);
				if(serverGroupId == groupId){
					if(bClosed){
						CommonDialog customDialog = new CommonDialog(context);
						customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
							.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
								
								@Override
								public void onClick() {
									// CLEAR_TOP together with SINGLE_TOP brings an existing
									// MainActivity back to the front and finishes the activities
									// above it in the task, instead of stacking a new instance.
									Intent intent = new Intent(ChatGroupLocationActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
							        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
							        ChatGroupLocationActivity.this.startActivity(intent);  
							        ChatGroupLocationActivity.this.finish();  
	
							        ChatGroupLocationActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);  
								}
							}).show();
						
					}
				}
			}
		}
		
	}
}
