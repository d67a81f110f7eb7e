/*
 * Drives a side popup where the user picks a chat group category and a location, then opens the
 * filter result screen with a search type and the criteria. Other code fills in each choice
 * through setCategoryTvTxt and the setLocation methods, which update the stored criteria and the
 * labels. Taps on the category and location rows are only forwarded by view id to the listener,
 * which must be set before those rows are used. On confirm, the labels decide which criteria are
 * dropped and the search type is recomputed from what remains. The window is dimmed while the
 * popup shows and restored when it is dismissed.
 */
package com.lorsato.w.components.chatsearchmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.chat.ChatGroupFilterResultActivity;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.Validator;

public class ChatGroupFilterMenu implements View.OnClickListener {
	private IOnClickItemListener onClickItemListener;
	private TextView categoryTv;
	private TextView locationTv;
	private Activity activity;
	private LinearLayout container;
	private View view;
	private MenuPopup filterMenu;
	/**
	 * Every setter writes this, but confirm recomputes it, so the value passed to the setters
	 * never reaches the result screen.
	 */
	private byte searchType;

	private String categoryId = null;
	private String categoryName = null;
	private String country = null;
	private String province = null;
	private String city = null;
	
	@SuppressLint("InflateParams")
	public ChatGroupFilterMenu(final Activity _activity) {
		container = (LinearLayout) LayoutInflater.from(_activity).inflate(R.layout.chat_group_filter_container, null);
		activity = _activity;
		view = LayoutInflater.from(_activity).inflate(R.layout.chat_group_filter_popup, null);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
		locationTv = (TextView) view.findViewById(R.id.tv_groupLocation);
		categoryTv = (TextView) view.findViewById(R.id.tv_groupCategory);
		RelativeLayout groupLocationRl = (RelativeLayout) view.findViewById(R.id.rl_groupLocation);
		RelativeLayout groupCategroyRl = (RelativeLayout) view.findViewById(R.id.rl_groupCategory);
		Button defaultBtn = (Button) view.findViewById(R.id.tv_revertDefault);

		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		groupLocationRl.setOnClickListener(this);
		groupCategroyRl.setOnClickListener(this);
		defaultBtn.setOnClickListener(this);
		container.addView(view);

		filterMenu = new MenuPopup(container, Common.getScreenWidth(_activity) - 120, LayoutParams.MATCH_PARENT, true);
		filterMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// setting the transparency back when popupwindows is dismiss.
				WindowManager.LayoutParams lp = _activity.getWindow().getAttributes();
				lp.alpha = 1f;
				_activity.getWindow().setAttributes(lp);
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dissmisFilterPupupWindow();
			break;
		case R.id.tv_confirm:
			dissmisFilterPupupWindow();
			// A label reading the "all" text means no filter on that criterion, so its stored
			// values are dropped. For example, setCategoryTvTxt(0, that text, ...) stores
			// categoryId "0", which is not empty, and only this check turns it back into null.
			if (categoryTv.getText().equals(activity.getString(R.string.chat_all))) {
				categoryId = null;
				categoryName = null;
			} 
			if (locationTv.getText().equals(activity.getString(R.string.chat_all))) {
				country = null;
				province = null;
				city = null;
			}
			// Two tests choose one of four types: no category and no location gives ALL, location
			// only gives LOCATION, category only gives CATEGORY, and both give COMPLEX. A country
			// alone counts as a location.
			if (Validator.isEmpty(categoryId)) {
				if (Validator.isEmpty(country) && Validator.isEmpty(province) && Validator.isEmpty(city)) {
					searchType = C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_ALL;
				} else {
					searchType = C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_LOCATION;
				}
			} else {
				if (Validator.isEmpty(country) && Validator.isEmpty(province) && Validator.isEmpty(city)) {
					searchType = C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_CATEGORY;
				} else {
					searchType = C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_COMPLEX;
				}
			}
			Intent intentSearchGroup = new Intent(activity, ChatGroupFilterResultActivity.class);
			intentSearchGroup.putExtra("chat_group_search_type", searchType);
			// The result screen receives the criteria in the fixed order country, province, city,
			// category id, with null for each unset value.
			intentSearchGroup.putExtra("chat_group_complex", new String[] {country, province, city, categoryId});
			activity.startActivity(intentSearchGroup);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_groupLocation:
			onClickItemListener.onClickItem(R.id.rl_groupLocation);
			break;
		case R.id.rl_groupCategory:
			onClickItemListener.onClickItem(R.id.rl_groupCategory);
			break;
		// Restores both labels and clears every stored criterion but leaves the popup open.
		// searchType is left alone because confirm recomputes it.
		case R.id.tv_revertDefault:
			locationTv.setText(R.string.chat_all);
			categoryTv.setText(R.string.chat_all);
			locationTv.setTextColor(activity.getResources().getColor(R.color.black));
			categoryTv.setTextColor(activity.getResources().getColor(R.color.black));
			
			categoryId = null;
			categoryName = null;
			country = null;
			province = null;
			city = null;
			break;
		default:
			break;
		}
	}

	public void showFilterPupupWindow(LinearLayout _popularGroupLayout) {
		// 填充PopupWindow所要显示的内容
		container.removeAllViews();
		// The constructor already added the view to the container, and Android refuses to add a
		// view that still has a parent, so the container is emptied first. This also replaces
		// anything else placed in it through getContainer.
		container.addView(view);
		filterMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		filterMenu.setAnimationStyle(R.style.group_filter_dialog);
		filterMenu.showAtLocation(_popularGroupLayout, Gravity.RIGHT | Gravity.TOP, 0, 0);

		// The window alpha drops to 0.5 here. The dismiss listener set in the constructor returns
		// it to 1 on every dismissal, including dissmisFilterPupupWindow.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		activity.getWindow().setAttributes(lp);
	}

	public void dissmisFilterPupupWindow() {
		if (filterMenu != null) {
			// Emptying the container detaches the form view, so the next show can add it again.
			if(container != null) {
				container.removeAllViews();
			}
			filterMenu.dismiss();
		}
	}

	public void setOnClickItemListener(IOnClickItemListener _onClickItemListener) {
		onClickItemListener = _onClickItemListener;
	}

	public interface IOnClickItemListener {
		public void onClickItem(int viewId);
	}

	public LinearLayout getContainer() {
		return container;
	}

	public View getView() {
		return view;
	}

	public void setCategoryTvTxt(int _categoryId, String _categoryText, byte _searchType) {
		categoryId = Integer.toString(_categoryId);
		searchType = _searchType;
		categoryTv.setText(_categoryText);
		// Black marks the "all" choice and red a real selection, matching the colors the reset
		// button restores.
		if (_categoryText.equals(activity.getString(R.string.chat_all))) {
			categoryTv.setTextColor(activity.getResources().getColor(R.color.black));
		} else {
			categoryTv.setTextColor(activity.getResources().getColor(R.color.red));
		}
	}

	/**
	 * Only the label changes here. The stored country, province and city are cleared later at
	 * confirm, and only if the label equals the "all" text.
	 */
	public void setLocationTvTxt(String _all, byte _searchType) {
		searchType = _searchType;
		locationTv.setText(_all);
		locationTv.setTextColor(activity.getResources().getColor(R.color.black));
	}

	/**
	 * Sets only the country. Province and city are cleared.
	 */
	public void setLocationTxt(String _country, byte _searchType) {
		searchType = _searchType;
		country = _country;
		province = null;
		city = null;
		locationTv.setText(_country);
		locationTv.setTextColor(activity.getResources().getColor(R.color.red));
	}
	
	public void setLocationTxt(String _country, String _province, String _city, byte _searchType) {
		searchType = _searchType;
		country = _country;
		province = _province;
		city = _city;
		// With no city the label is the province alone; otherwise province and city are joined by
		// a dash, so "P" and "C" give "P-C".
		if (Validator.isEmpty(_city)) {
			locationTv.setText(_province);
		} else {
			locationTv.setText(_province + "-" + _city);
		}
		locationTv.setTextColor(activity.getResources().getColor(R.color.red));
	}

}
