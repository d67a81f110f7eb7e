/*
 * Builds a panel listing the top-level chat group categories from the local DAO and reports taps
 * through three optional listeners: one for categories with sub-categories, one for leaf
 * categories (tagged as a category search) and one for the back arrow. The constructor inflates
 * the view and fills the list at once when the DAO has data. Otherwise it shows a spinner and asks
 * the root controller to fetch the categories, and updateDataSuccess or updateDataFailed must then
 * be called to fill the list or stop the spinner. showFilterPupupWindow swaps the panel into a
 * container the caller supplies.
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
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupCategoryMenu implements View.OnClickListener {

	private IOnClickItemListener onClickItemListener;
	private IOnClickItemNoSubListener onClickItemNoSubListener;
	private IOnBackClickItemListener onBackClickItemListener;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * Starts empty and is replaced by the DAO result in the constructor and in updateDataSuccess.
	 * The adapter holds this same list, so click positions match the rows shown, including the
	 * extra entry at index 0.
	 */
	private List<ChatGroupCategoryModel> level1CategoryList = new ArrayList<ChatGroupCategoryModel>(0);
	private Activity activity;
	private ImageView ivBack;
	private ListView categoryListView;
	private View view;
	private CategoryListAdapter listAdapter;
	
	@SuppressLint("InflateParams")
	public ChatGroupCategoryMenu(Activity _activity) {
		activity = _activity;
		view = LayoutInflater.from(_activity).inflate(R.layout.chat_group_category_popup, null);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		categoryListView = (ListView) view.findViewById(R.id.lv_category);

		ivBack.setOnClickListener(this);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose category has sub-categories go to onClickItemListener with the level1
				// value and the name. Every other row goes straight to onClickItemNoSubListener as
				// a category search.
				if (level1CategoryList.get(position).isHasSub()) {
					if (onClickItemListener != null) {
						onClickItemListener.onClickItem(level1CategoryList.get(position).getLevel1(), level1CategoryList.get(position).getName());
					}
				} else {
					onClickItemNoSubListener.onClickItemNoSub(level1CategoryList.get(position).getId(), level1CategoryList.get(position).getLevel1(), level1CategoryList.get(position).getName(), C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_CATEGORY);
				}
			}
		});
		// A null result means no local categories. No adapter is set, so the list stays empty and
		// cannot be clicked until updateDataSuccess installs one.
		level1CategoryList = ChatGroupCategoryDao.queryAllLevel1Category();
		// 0表示全部类别
		if (level1CategoryList != null) {
			level1CategoryList.add(0, new ChatGroupCategoryModel(0, 0, 0, activity.getString(R.string.chat_all)));

			listAdapter = new CategoryListAdapter(activity, level1CategoryList);
			categoryListView.setAdapter(listAdapter);
		} else {
			this.showProgressDialog();
			// The spinner shown above stops only when updateDataSuccess or updateDataFailed runs.
			LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getC2SCtrl().getChatGroupCategoryList();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (onBackClickItemListener != null) {
				onBackClickItemListener.onBackClickItem();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the container first so this panel replaces whatever it held, then slides it in from
	 * the left.
	 */
	public void showFilterPupupWindow(LinearLayout _container) {
		_container.removeAllViews();
		_container.addView(view);
		view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_left_in));
	}

	public void setOnClickItemListener(IOnClickItemListener _onClickItemListener) {
		onClickItemListener = _onClickItemListener;
	}

	public void setOnBackClickItemListener(IOnBackClickItemListener _onBackClickItemListener) {
		onBackClickItemListener = _onBackClickItemListener;
	}

	public void setOnClickNoSubItemListener(IOnClickItemNoSubListener _onClickItemNoSubListener) {
		onClickItemNoSubListener = _onClickItemNoSubListener;
	}

	public interface IOnClickItemListener {
		public void onClickItem(int categoryId, String categoryName);
	}

	public interface IOnClickItemNoSubListener {
		public void onClickItemNoSub(int categoryId, int level1, String categoryName, byte seachType);
	}

	public interface IOnBackClickItemListener {
		public void onBackClickItem();
	}

	public class CategoryListAdapter extends BaseAdapter {

		private Context context;
		private List<ChatGroupCategoryModel> datas;

		public CategoryListAdapter(Context _context, List<ChatGroupCategoryModel> _datas) {
			this.context = _context;
			this.datas = _datas;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept as the tag, so findViewById runs only
		 * when a row is first inflated. Text and arrow visibility are set on every call because a
		 * recycled row still shows its previous item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatGroupCategoryModel model = datas.get(position);
			ViewHolder mHold = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.chat_group_category_lv_tv, null);
				mHold = new ViewHolder();
				mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectcategory);
				mHold.categoryId = model.getId();
				mHold.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHolder) convertView.getTag();
			}
			mHold.txtView.setText(model.getName());
			// The arrow marks categories that have sub-categories. GONE rather than INVISIBLE
			// gives the freed space to the name.
			mHold.ivMore.setVisibility(model.isHasSub() ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView txtView;
			int categoryId;
			ImageView ivMore;
		}
	}

	private void showProgressDialog() {
		// The dialog is created once and reused, so repeated fetches do not stack dialogs.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressSpinnerDialog(activity, activity.getString(R.string.product_loading));

		mProgressDialog.show(true);
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	public void updateDataSuccess() {
		// Re-reads from the DAO instead of taking data from the caller, so the fetched categories
		// must already be stored there. If the DAO still returns null, the list is left unchanged,
		// but the spinner is dismissed either way.
		level1CategoryList = ChatGroupCategoryDao.queryAllLevel1Category();
		if (level1CategoryList != null) {
			level1CategoryList.add(0, new ChatGroupCategoryModel(0, 0, 0, activity.getString(R.string.chat_all)));

			listAdapter = new CategoryListAdapter(activity, level1CategoryList);
			categoryListView.setAdapter(listAdapter);
		}
		stopProgressDialog();
	}

	public void updateDataFailed() {
		stopProgressDialog();
		Toast.makeText(activity, activity.getString(R.string.product_category_faile), Toast.LENGTH_SHORT).show();
	}

	public View getView() {
		return view;
	}

}
