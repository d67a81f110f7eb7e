/*
 * Backs a flat list of accounts, such as fans or search results, with no letter headers. Each row
 * shows an avatar, an optional remark and the name. Tapping a row opens MemberViewActivity with
 * the adapter's viewType. The list can be cleared, appended to, pruned by account id, patched with
 * a new remark or replaced outright, and each of these calls notifies the adapter.
 */
package com.lorsato.w.adapter.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsFansOrSearchAdapter extends BaseAdapter {
	private List<AccountModel> data = new ArrayList<AccountModel>(0);
	private Context context;
	private int viewType;

	public ContactsFansOrSearchAdapter(Context _context, List<AccountModel> _data, int _viewType) {
		this.context = _context;
		// The given list is kept by reference, so clear, appendData and removals also change the
		// caller's list.
		data = _data;
		viewType = _viewType;
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends in place to whichever list is currently held.
	 */
	public void appendData(List<AccountModel> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 删除session单条数据
	 * 
	 * @param delAccountId
	 */
	public void removeAccountFromSessionData(long delAccountId) {
		// Every row with the given id is removed, not just the first, and the adapter is notified
		// even when nothing matched.
		Iterator<AccountModel> iterator = this.data.iterator();
		while (iterator.hasNext()) {
			AccountModel accountModel = iterator.next();
			if (null != accountModel) {
				if (accountModel.getAccountId() == delAccountId) {
					iterator.remove();
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新备注信息
	 * 
	 * @param targetAccountId
	 * @param accountRemark
	 */
	public void refreshAccountRemarkInfo(long targetAccountId, String accountRemark) {
		// Only the first match is changed. The adapter is notified so visible rows show the new
		// remark.
		for (AccountModel accountModel : data) {
			if (null != accountModel) {
				if (accountModel.getAccountId() == targetAccountId) {
					accountModel.setRemark(accountRemark);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the new list by reference instead of copying its items.
	 */
	public void updateAllData(List<AccountModel> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public AccountModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AccountModel model = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_fans_item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.searchcontact_image);
			viewHolder.remarkNameView = (TextView) convertView.findViewById(R.id.searchcontact_remark_name);
			viewHolder.realNameView = (TextView) convertView.findViewById(R.id.searchcontact_real_name);
			viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.fans_ll_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(model.getAccountId(), model.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url, viewHolder.avatarView,
				ImageLoaderUtil.getAvatarDisplayImageOptions());

		String remarks = model.getRemark();
		// Any non-empty remark is shown, including the literal text "null"; an empty remark hides
		// its view.
		if (!Validator.isEmpty(remarks)) {
			viewHolder.remarkNameView.setText(remarks);
			viewHolder.remarkNameView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.remarkNameView.setVisibility(View.GONE);
		}
		viewHolder.realNameView.setText(model.getName());
		// The click reads the account at this position when it happens and passes the adapter's
		// viewType; the context must be an Activity for the transition cast.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MemberViewActivity.class);
				intent.putExtra("account_id", data.get(position).getAccountId());
				intent.putExtra("friend_leader_list_view", true);
				intent.putExtra("TYPE_OF_CONTACT_VIEW", viewType);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout itemView;
		ImageView avatarView;
		TextView remarkNameView;
		TextView realNameView;
	}

}
