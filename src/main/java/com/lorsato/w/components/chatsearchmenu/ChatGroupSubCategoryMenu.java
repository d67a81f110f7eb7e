/*
 * Shows the second level of a category picker. Each call to showFilterPupupWindow takes a
 * first-level id and name, queries that level's subcategories, rebuilds the list, titles the panel
 * with the name and slides the panel into the caller's container. A tap on a row reports the
 * subcategory id, a "level1-level2" label and the category-search type constant to one listener.
 * The back icon reports to another listener. The list is reloaded on every showing, so it has rows
 * only after the panel has been shown.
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
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupSubCategoryMenu implements View.OnClickListener{
	
	private Activity activity;
	private View view;
	
	private ImageView ivBack;
	private TextView titleTv;
	private ListView categoryListView;
	
	private IOnClickItemListener onClickItemListener;
	private IOnBackClickItemListener onBackClickItemListener;
	
	/**
	 * Replaced on each showing. The click handler reads this field, so tapped positions match the
	 * adapter built from the same list.
	 */
	private List<ChatGroupCategoryModel> level2CategoryList = new ArrayList<ChatGroupCategoryModel>(0);
	private CategoryListAdapter listAdapter;
	
	/**
	 * Kept from the last showing. The name prefixes every label reported on click.
	 */
	private int level1Id;
	private String level1Name;
	
	@SuppressLint("InflateParams")
	public ChatGroupSubCategoryMenu(Activity _activity)
	{
		this.activity = _activity;
		view = LayoutInflater.from(_activity).inflate(R.layout.chat_group_sub_category_popup, null);
		this.ivBack = (ImageView) view.findViewById(R.id.iv_back);
		this.titleTv = (TextView) view.findViewById(R.id.tv_title);
		this.categoryListView = (ListView)view.findViewById(R.id.lv_category);
		
		this.ivBack.setOnClickListener(this);
		
		this.categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Example: with level1Name "Sports" and a row named "Football", the listener gets
				// that row's id, "Sports-Football" and the category-search type.
				if(onClickItemListener != null)
					onClickItemListener.onClickItem(level2CategoryList.get(arg2).getId(), level1Name + "-" + level2CategoryList.get(arg2).getName(), C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_CATEGORY);
			}
			
		});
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
		public void onClickItem(int categoryId,String categoryName,byte type);
	}
	
	public interface IOnBackClickItemListener {
		public void onBackClickItem();
	}
	
	public void showFilterPupupWindow(LinearLayout _container, int _level1, String _levelName)
	{
		this.level1Id = _level1;
		this.level1Name = _levelName;
		
		this.titleTv.setText(this.level1Name);
		
		// The field is replaced on every call. A null query result is treated as an empty list,
		// so a new adapter is always built.
		this.level2CategoryList = ChatGroupCategoryDao.querySubCategory(this.level1Id);
		if(this.level2CategoryList == null)
			this.level2CategoryList = new ArrayList<ChatGroupCategoryModel>(0);
		
		if(this.level2CategoryList != null){
			// A fresh adapter is built because the list object itself was replaced; the old
			// adapter would still point at the previous list.
			this.listAdapter = new CategoryListAdapter(this.activity, this.level2CategoryList);
			this.categoryListView.setAdapter(this.listAdapter);
		}
		
		// Removing the container's current children lets this panel take the place of whatever
		// panel was shown before.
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
	
	/**
	 * Row ids are positions, matching the indices used by the item click handler.
	 */
	public class CategoryListAdapter extends BaseAdapter
	{
		private List<ChatGroupCategoryModel> datas;
		
		private Context context;
		
		public CategoryListAdapter(Context _context, List<ChatGroupCategoryModel> _datas) {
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
			ChatGroupCategoryModel category = datas.get(position);
			ViewHolder mHold;
			// Rows are inflated only when no recycled view is offered. The text view is cached in
			// the tag and its text is reset on every bind.
			if(convertView ==null){
				convertView=View.inflate(context,R.layout.chat_group_sub_category_lv_tv, null);
				mHold=new ViewHolder();
				mHold.txtView=(TextView) convertView.findViewById(R.id.tv_selectcategory);
				mHold.categoryId = category.getId();
				
				convertView.setTag(mHold);
			}else{
				mHold=(ViewHolder) convertView.getTag();
			}
			
			
			mHold.txtView.setText(category.getName());
			
			return convertView;
		}

		class ViewHolder
		{
			TextView txtView;
			int categoryId;
		}
	}
}
