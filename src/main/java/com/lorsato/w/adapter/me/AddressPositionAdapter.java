/*
 * Feeds a list view one text row per string in the given array, reusing rows through a ViewHold
 * stored as the view tag.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;

public class AddressPositionAdapter  extends BaseAdapter{
	private Context mContext;
	
	private String[] positionName;

	public AddressPositionAdapter(Context _mContext, String[] _positionName) {
		mContext = _mContext;
		positionName = _positionName;
	}
	@Override
	public int getCount() {
		return positionName == null ? 0 :positionName.length;
	}

	@Override
	public Object getItem(int position) {
		// A null array gives null here, while getCount reports zero rows for it, so no position is
		// ever requested.
		return positionName == null ? null : positionName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_position_list_item, null);
			viewHold = new ViewHold();
			viewHold.tvAddressName = (TextView) convertView
					.findViewById(R.id.id_address_name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The array is indexed directly, so the position must be below the length reported by
		// getCount.
		viewHold.tvAddressName.setText(positionName[position]);
		return convertView;
	}

	private class ViewHold {
		TextView tvAddressName;
	}
}
