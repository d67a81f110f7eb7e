/*
 * Backs an alphabetised contact list. Each row shows a letter header only at the first contact
 * carrying that letter, along with the avatar, an optional remark and the name. Tapping a row
 * opens MemberViewActivity for that account, passing the adapter's viewType. The header logic
 * depends on getSortLetters, getSectionForPosition and getPositionForSection agreeing on the same
 * letter for each name.
 */
package com.lorsato.w.adapter.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Starts as an empty list, so the one-argument constructor gives an adapter with zero rows and
	 * a viewType of 0.
	 */
	private List<AccountModel> list = new ArrayList<AccountModel>(0);
	private Context mContext;
	private int viewType;

	public ContactsAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public ContactsAdapter(Context mContext, List<AccountModel> list, int _viewType) {
		super();
		// This runs on the initial empty list before that list is replaced, so the caller's list
		// is not cleared. The given list is then held by reference, and later removals change it
		// too.
		clear();
		this.mContext = mContext;
		this.list = list;
		viewType = _viewType;
	}

	/**
	 * Empties the current backing list in place; that is the caller's own list when one was passed
	 * in.
	 */
	public void clear() {

		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除session单条数据
	 * 
	 * @param delAccountId
	 */
	public void removeAccountFromSessionData(long delAccountId) {
		// Only the first row with a matching account id is removed, and the adapter is notified
		// only when a row was actually removed.
		Iterator<AccountModel> iterator = this.list.iterator();
		while (iterator.hasNext()) {
			AccountModel accountModel = iterator.next();
			if (null != accountModel) {
				if (accountModel.getAccountId() == delAccountId) {
					iterator.remove();
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		AccountModel contactModel = list.get(position);
		ViewHolder viewHolder = null;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.sortLetter = (TextView) view.findViewById(R.id.contact_tv_sort);
			viewHolder.markNameView = (TextView) view.findViewById(R.id.contact_item_tv_remark_name);
			viewHolder.realNameView = (TextView) view.findViewById(R.id.contact_item_tv_real_name);
			viewHolder.avatarView = (ImageView) view.findViewById(R.id.contact_item_iv_avatar);
			viewHolder.personalView = (RelativeLayout) view.findViewById(R.id.contact_item_rl_personal);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A header shows only on the first row in the whole list that carries this sort letter,
		// found by a linear scan on each bind; the list must be grouped by letter for each group
		// to get exactly one header.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHolder.sortLetter.setVisibility(View.VISIBLE);
			viewHolder.sortLetter.setText(getSortLetters(contactModel.getName()));
		} else {
			viewHolder.sortLetter.setVisibility(View.GONE);
		}
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(contactModel.getAccountId(),
				contactModel.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url, viewHolder.avatarView,
				ImageLoaderUtil.getAvatarDisplayImageOptions());

		String remarks = contactModel.getRemark();
		// A remark that is empty, or equal to the literal text "null", is treated as absent and
		// its view is hidden.
		if (!Validator.isEmpty(remarks) && !"null".equals(remarks)) {
			viewHolder.markNameView.setVisibility(View.VISIBLE);
			viewHolder.markNameView.setText(remarks);
		} else {
			viewHolder.markNameView.setVisibility(View.GONE);
		}

		viewHolder.realNameView.setText(contactModel.getName());

		// The listener reads list.get(position) at click time, and the cast requires mContext to
		// be an Activity.
		viewHolder.personalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MemberViewActivity.class);
				intent.putExtra("account_id", list.get(position).getAccountId());
				intent.putExtra("friend_leader_list_view", true);
				intent.putExtra("TYPE_OF_CONTACT_VIEW", viewType);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		return view;
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView sortLetter;
		TextView markNameView;
		TextView realNameView;
		RelativeLayout personalView;
	}

	/**
	 * Judge for first letter
	 * 
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the sort letter's char code, for example 67 for 'C'; getPositionForSection
		// compares against this value.
		return getSortLetters(list.get(position).getName()).charAt(0);
	}

	/**
	 * Get the position of first letters by catalog
	 * 
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getSortLetters(list.get(i).getName());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * get the name's first letter, converted to upper case, or "#"
	 * 
	 * 
	 */
	public String getSortLetters(String _name) {
		// Only ASCII letters survive the stripping, so the first of them, upper-cased, is the
		// letter; a name with none gives "#".
		String pinyin = HanziToPinyin.getPinYin(_name).replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "")
				.trim();
		String sortString = "";
		if (!Validator.isEmpty(pinyin)) {
			sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		}
		String sortLetters;
		// judge first letter
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase(Locale.ENGLISH);
		} else {
			sortLetters = "#";
		}
		return sortLetters;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
