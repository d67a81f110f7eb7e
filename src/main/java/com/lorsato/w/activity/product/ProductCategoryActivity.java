/*
 * Lets the user pick a three-level product category and returns its name path and id. Level-1
 * categories are read from ProductCategoryDao; if none are stored, a dialog is shown and
 * getC2SCtrl().getCategoryList() is called, and the receiver saves the answer through
 * ProductService on a background thread before reading level 1 again. Each level-1 category
 * becomes a RadioButton, and checking one loads its rows, splits them into level-2 groups and
 * level-3 children, and shows them in an ExpandableListView. Tapping a child returns
 * "product_text" and "deal_category_id" with RESULT_OK.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ProductCategoryDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.services.product.ProductService;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

public class ProductCategoryActivity extends BaseActivity implements View.OnClickListener{

	private MyReceiver mReceiver;
	private ArrayList<ProductCategoryModel> level1DetailList;
	private ArrayList<ProductCategoryModel> level1List;
	/**
	 * Groups of the expandable list; level3List is parallel to it, so level3List.get(g) holds the
	 * children of level2List.get(g). Both start empty so the adapter counts work before any
	 * selection.
	 */
	private ArrayList<ProductCategoryModel> level2List = new ArrayList<ProductCategoryModel>(0);
	private ArrayList<ArrayList<ProductCategoryModel>> level3List = new ArrayList<ArrayList<ProductCategoryModel>>(0);
	
	private LoadingCartoonDialog mProgressDialog;
	
	private RadioGroup mLevel1Group;
	private ExpandableListView mContentView;
	private ImageView mBackView;
	
	/**
	 * Index in level1List of the checked button, read when a child is tapped to build the name
	 * path.
	 */
	private int level1Postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_category_activity);
		initView();
		getData();
		addReceiver();
		setListener();
	}

	@SuppressLint("InflateParams")
	private void getData() {
		level1List = ProductCategoryDao.queryAllLevel1Category();
		// Only null starts a server request; an empty list adds no buttons and sends nothing.
		if (null != level1List) {
			setLevel1Data();
		} else {
			showProgressDialog();
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getCategoryList();
		}
	}

	@SuppressWarnings("deprecation")
	private void addBtn(final int i,String name) {
		RadioButton level1Btn = new RadioButton(this);
		level1Btn.setText(name);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		level1Btn.setLayoutParams(lp);
		level1Btn.setBackgroundResource(R.drawable.radio_btn_style_selector);
		level1Btn.setTextColor(this.getResources().getColor(R.color.black));
		level1Btn.setTextSize(14);
		level1Btn.setButtonDrawable(R.color.transparent);
		level1Btn.setPadding(20, 0, 20, 0);
		// The listener is attached before the button is added and checked, so checking button 0
		// below runs it and loads the first category's groups on open.
		level1Btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					level1Postion = i;
					level1DetailList = ProductCategoryDao.queryLevel1DetailList(level1List.get(i).getLevel1Id());
					// With no detail rows both lists are cleared and a new adapter is set, so
					// groups from the previously checked category disappear.
					if (null != level1DetailList) {
						setlevel1DetailData();
					} else {
						level2List.clear();
						level3List.clear();
						mContentView.setAdapter(new ContentAdapter());
					}
				}
				
			}
		});
		mLevel1Group.addView(level1Btn);
		if(i == 0){
			level1Btn.setChecked(true);
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		
		mContentView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				Intent data = getIntent();
				// Joins the three names with "/": level 1 "A", group "B" and child "C" give
				// "A/B/C". The returned id is the level-3 child's getId().
				String dealCategory = level1List.get(level1Postion).getName()+"/"+level2List.get(groupPosition).getName()+"/"+level3List.get(groupPosition).get(childPosition).getName();
				data.putExtra("product_text", dealCategory);
				data.putExtra("deal_category_id", level3List.get(groupPosition).get(childPosition).getId());
				setResult(RESULT_OK, data);
				onBackPressed();
				// The activity finishes either way; the return value only says the click was not
				// consumed here.
				return false;
			}
		});
	}

	@Override
	protected void initView() {
		mBackView = (ImageView)findViewById(R.id.iv_back);
		mContentView = (ExpandableListView)findViewById(R.id.elv_content);
		mLevel1Group= (RadioGroup)findViewById(R.id.rg_level1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void showProgressDialog(){
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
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
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * 注册广播监听
	 * */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("deal_category_success");
		filter.addAction("deal_category_failed");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * 接收广播
	 * */
	class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The save runs in doInBackground, off the main thread; onPostExecute runs on the main
			// thread, so it rereads level 1 and builds the buttons there.
			if ("deal_category_success".equals(action)) {
				final ArrayList<ProductCategoryModel> allCategoryList = (ArrayList<ProductCategoryModel>)intent.getSerializableExtra("deal_category_list");
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						ProductService.insertAndUpdateProductCategory(allCategoryList);
						return null;
					};
					protected void onPostExecute(Void result) {
						level1List = ProductCategoryDao.queryAllLevel1Category();
						if(null != level1List){
							setLevel1Data();
						}
					};
				}.execute();
				
				} else {
				Toast.makeText(ProductCategoryActivity.this, ProductCategoryActivity.this.getString(R.string.product_category_faile),
						Toast.LENGTH_SHORT).show();
			}
			// The dialog closes as soon as the task starts, before the save and the button rebuild
			// have finished.
			stopProgressDialog();
		}
	}
	
	/**
	 * Splits the checked category's rows in two passes: rows with level3Id 0 become groups, the
	 * rest become children, each matched to the group with the same level2Id. Example: rows
	 * (l2=5,l3=0), (l2=5,l3=7), (l2=6,l3=0) give groups [5, 6] and children [[row with l3=7], []].
	 * A child whose level2Id matches no group is not shown.
	 */
	public void setlevel1DetailData(){
		level2List = new ArrayList<ProductCategoryModel>(0);
		level3List = new ArrayList<ArrayList<ProductCategoryModel>>(0);
		ArrayList<ProductCategoryModel> list3 = new ArrayList<ProductCategoryModel>(0);
		for (int i = 0; i < level1DetailList.size(); i++) {
			ProductCategoryModel item = level1DetailList.get(i);
			if(item.getLevel3Id() == 0){
				level2List.add(item);
			}else{
				list3.add(item);
			}
		}
		for(ProductCategoryModel item2:level2List){
			ArrayList<ProductCategoryModel> list2 = new ArrayList<ProductCategoryModel>(0);//和二级类别有关联得list；
			for(ProductCategoryModel item3:list3){
				if(item2.getLevel2Id() == item3.getLevel2Id()){
					list2.add(item3);
				}
			}
			level3List.add(list2);
		}
		// A new adapter is set because both lists were replaced; every group is then expanded so
		// all level-3 choices show at once.
		mContentView.setAdapter(new ContentAdapter());
		for(int i=0;i<level2List.size();i++){
			mContentView.expandGroup(i);
		}
		// The rows are no longer needed once split; the next check queries them again.
		level1DetailList = null;
	}
	
	/**
	 * Appends one button per level-1 category in list order, so a button's position matches its
	 * index in level1List.
	 */
	public void setLevel1Data(){
		for (int i = 0; i < level1List.size(); i++) {
			addBtn(i,level1List.get(i).getName());
		}
	}
	
	@SuppressLint("InflateParams")
	class ContentAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return level2List.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return level3List.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return level2List.get(groupPosition).getName();
		}

		@Override
		public ProductCategoryModel getChild(int groupPosition, int childPosition) {
			return level3List.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, matching hasStableIds false, since the lists are rebuilt on
			// every level-1 change.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View goupView = LayoutInflater.from(ProductCategoryActivity.this).inflate(R.layout.product_category_item_group, null);
			TextView groupTitle = (TextView)goupView.findViewById(R.id.tv_title);
			groupTitle.setText(getGroup(groupPosition));
			// A clickable header takes the tap itself, so the list does not collapse the group
			// when its header is tapped and the groups expanded in setlevel1DetailData stay open.
			goupView.setClickable(true);
			return goupView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View childView = LayoutInflater.from(ProductCategoryActivity.this).inflate(R.layout.product_category_item_child, null);
			TextView childTitle = (TextView)childView.findViewById(R.id.tv_title);
			childTitle.setText(getChild(groupPosition, childPosition).getName());
			
			TextView feeRatio = (TextView)childView.findViewById(R.id.tv_fee_ratio);
			// The child's fee ratio is shown as text formatted by ManeyDisplayUtil.getFeeRatio.
			feeRatio.setText(ManeyDisplayUtil.getFeeRatio(getChild(groupPosition, childPosition).getFeeRatio()));
			return childView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
}
