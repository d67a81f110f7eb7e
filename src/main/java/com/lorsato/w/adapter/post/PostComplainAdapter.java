/*
 * Presents complaint reasons, given as string resource ids, as a single-choice list of checkboxes.
 * currentPosition holds the chosen row, and updateCheckStatus changes it and redraws so that only
 * that row's box stays checked. Tapping a checkbox selects its row and then reports the position
 * to the IHandleSelectComplainReason callback, if one was given.
 */
package com.lorsato.w.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.interfaces.IHandleSelectComplainReason;

/**
 * Post complain adapter
 */
public class PostComplainAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * -1 matches no row, so every box starts unchecked.
	 */
	private int currentPosition = -1;
	private int[] reasonTitleArr;
	private LayoutInflater inflater;
	private IHandleSelectComplainReason iComplainReason;

	public PostComplainAdapter(Context _mContext, int[] _reasonTitleArr, IHandleSelectComplainReason _iComplainReason) {
		this.mContext = _mContext;
		this.reasonTitleArr = _reasonTitleArr;
		this.iComplainReason = _iComplainReason;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Can also be called from outside to preselect a reason; a value matching no row clears the
	 * selection.
	 */
	public void updateCheckStatus(int _currentPosition) {
		currentPosition = _currentPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reasonTitleArr == null ? 0 : reasonTitleArr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's string resource id, boxed as an Integer.
		return reasonTitleArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against the parent without attaching applies the list's layout params to
			// the row.
			convertView = inflater.inflate(R.layout.post_complain_reason_item, parent, false);
			viewHolder.tvResonTitle = (TextView) convertView.findViewById(R.id.tv_complain_reason_title);
			viewHolder.ckSelect = (CheckBox) convertView.findViewById(R.id.ck_select_reason);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.tvResonTitle.setText(mContext.getString(reasonTitleArr[position]));

		/** To determine user selected the option or not */
		if(this.currentPosition == position)
			viewHolder.ckSelect.setChecked(true);
		else
			viewHolder.ckSelect.setChecked(false);

		// Recreated on every bind, so the click always reports the position this row shows now.
		viewHolder.ckSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateCheckStatus(position);
				// The selection is updated before the callback runs, so the list already shows the
				// new choice when the callback is called.
				if (iComplainReason != null) {
					iComplainReason.onSelectComplainReason(position);
				}
			}
		});

		return convertView;
	}

	/** Views in one item */
	private static class ViewHolder {
		public TextView tvResonTitle;
		public CheckBox ckSelect;
	}
}
