/*
 * Builds a province picker panel from a database query: an "all" row and a "china" row, then one
 * row per province returned by CityDao.queryProvince. Taps on the list go to one of two callbacks,
 * chosen by position. Rows from index 2 on report the province id and name. The first two rows
 * report a name, a request type constant and their position. The back icon reports through a third
 * callback. The view is inflated once in the constructor, and showFilterPupupWindow puts that same
 * view into a caller's container with a slide-in animation.
 */
package com.lorsato.w.components.chatsearchmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Province rows are loaded only in the constructor, so later showings reuse the same list and do
 * not query again.
 */
public class ChatGroupLocationMenu implements View.OnClickListener{
	
	private Activity activity;
	private View view;
	
	private ImageView ivBack;
	private ListView provinceListView;
	
	private IOnClickItemListener onClickItemListener;
	private IOnBackClickItemListener onBackClickItemListener;
	private IOnClickItemNoSubListener onClickItemNoSubListener;
	
	/**
	 * Parallel arrays in query order: entry i here is list position i + 2, because two fixed rows
	 * come first.
	 */
	private String[] mProvinceId;
	private String[] mProvinceName;
	private ProvinceListAdapter listAdapter;
	/**
	 * Positions 0 and 1 hold the fixed rows and provinces follow. The list stays empty if the
	 * query returns null.
	 */
	private List<ChatGroupProvinceModel> provinceList = new ArrayList<ChatGroupProvinceModel>(0);
	
	@SuppressLint("InflateParams")
	public ChatGroupLocationMenu(Activity _activity)
	{
		this.activity = _activity;
		// No parent exists yet, so the view is inflated unattached and only gets a parent when
		// showFilterPupupWindow adds it to a container.
		view = LayoutInflater.from(_activity).inflate(R.layout.chat_group_location_popup, null);
		this.ivBack = (ImageView) view.findViewById(R.id.iv_back);
		this.provinceListView = (ListView)view.findViewById(R.id.lv_provinces);
		
		this.ivBack.setOnClickListener(this);

		this.provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the first two entries ("all" and "china") have no sub level
				if(arg2 > 1){
					onClickItemListener.onClickItem(provinceList.get(arg2).getProvinceId(), provinceList.get(arg2).getProvinceName());
				}else{
					// Position 0 keeps the popular-list type. Position 1 switches to location
					// search, so the listener can tell the two fixed rows apart by type as well as
					// position.
					byte type = C2S_ChatPopularList.TYPE_CHAT_POPULAR_LIST;
					if(arg2 != 0) type = C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_LOCATION;
					onClickItemNoSubListener.onClickItemNoSub(provinceList.get(arg2).getProvinceName(), type, arg2);
				}
			}
			
		});
		
		// On a null result nothing below runs, no adapter is set, and the list shows no rows.
		Object[] mProvince = CityDao.queryProvince();
		if(mProvince!=null){
			provinceList.clear();
			// Both fixed rows share id "0" and pass false for hasSub, so they show no arrow. They
			// differ only by position.
			provinceList.add(new ChatGroupProvinceModel("0",activity.getString(R.string.chat_all),false));
			provinceList.add(new ChatGroupProvinceModel("0",activity.getString(R.string.chat_china),false));
			mProvinceId=new String[mProvince.length];
			mProvinceName=new String[mProvince.length];
			
			// Example: a query returning 3 provinces gives arrays of length 3 and a list of 5
			// rows, with the first province at position 2.
			for(int i=0;i<mProvince.length;i++){
				// Each result must be a map holding "ProvinceID" and "ProvinceName". Values are
				// turned into strings with toString.
				mProvinceId[i]=((Map<String,Object>)mProvince[i]).get("ProvinceID").toString();
				mProvinceName[i]=((Map<String,Object>)mProvince[i]).get("ProvinceName").toString();
				provinceList.add(new ChatGroupProvinceModel(mProvinceId[i],mProvinceName[i]));
			}
			
			// The adapter keeps a reference to provinceList itself, so both read the same rows by
			// position.
			listAdapter = new ProvinceListAdapter(_activity, provinceList);
			this.provinceListView.setAdapter(listAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.iv_back:
			{
				if(onBackClickItemListener != null)
					onBackClickItemListener.onBackClickItem();
				break;
			}
		}
	}
	
	public interface IOnClickItemListener {
		public void onClickItem(String location,String locationName);
	}
	
	public interface IOnClickItemNoSubListener {
		public void onClickItemNoSub(String locationName,byte type,int position);
	}
	
	public interface IOnBackClickItemListener {
		public void onBackClickItem();
	}
	
	/**
	 * Clears the container first, so this panel becomes its only child. The animation is attached
	 * to the view just after it is added.
	 */
	public void showFilterPupupWindow(LinearLayout _container)
	{
		_container.removeAllViews();
		_container.addView(view);
		this.view.setAnimation(AnimationUtils.loadAnimation(this.activity,R.anim.slide_left_in));
	}
	
	public void setOnClickItemListener(IOnClickItemListener _onClickItemListener)
	{
		this.onClickItemListener = _onClickItemListener;
	}
	
	public void setOnBackClickItemListener(IOnBackClickItemListener _onBackClickItemListener)
	{
		this.onBackClickItemListener = _onBackClickItemListener;
	}
	
	public void setOnClickNoSubItemListener(IOnClickItemNoSubListener _onClickItemNoSubListener) {
		this.onClickItemNoSubListener = _onClickItemNoSubListener;
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * Row ids are simply positions, which match the indices the item click handler reads from
	 * provinceList.
	 */
	public class ProvinceListAdapter extends BaseAdapter
	{
		private List<ChatGroupProvinceModel> datas;
		
		private Context context;
		
		public ProvinceListAdapter(Context _context, List<ChatGroupProvinceModel> _datas) {
			this.context = _context;
			this.datas = _datas;
		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public Object getItem(int position) {
			return this.datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatGroupProvinceModel province = datas.get(position);
			ViewHolder mHold;
			// A row layout is inflated only when no recycled view is offered. Its child views are
			// cached in the tag so reused rows skip the lookups.
			if(convertView ==null){
				convertView=View.inflate(context,R.layout.chat_group_province_lv_tv, null);
				mHold=new ViewHolder();
				mHold.txtView=(TextView) convertView.findViewById(R.id.tv_selectprovince);
				mHold.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
				mHold.provinceId = province.getProvinceId();
				
				convertView.setTag(mHold);
			}else{
				mHold=(ViewHolder) convertView.getTag();
				
			}
			
			mHold.txtView.setText(province.getProvinceName());
			
			// Visibility is set on every bind, so a recycled row never keeps the arrow state of
			// its previous province.
			if (province.isHasSub()) {
				mHold.ivMore.setVisibility(View.VISIBLE);
			} else {
				mHold.ivMore.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			TextView txtView;
			ImageView ivMore;
			String provinceId;
		}
	}
	
	public class ChatGroupProvinceModel {
		private String ProvinceName;
		private String provinceId;
		/**
		 * Defaults to true, so rows built with the two-argument constructor, which covers every
		 * province row, show the arrow.
		 */
		private boolean hasSub = true;
		
		public ChatGroupProvinceModel(){
			
		}
		
		public ChatGroupProvinceModel(String _provinceId, String _ProvinceName) {
			this.provinceId = _provinceId;
			this.ProvinceName = _ProvinceName;
		}
		
		public ChatGroupProvinceModel(String _provinceId, String _ProvinceName, boolean _hasSub) {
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
}
