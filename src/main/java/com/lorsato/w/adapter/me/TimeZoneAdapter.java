/*
 * Backs the time zone picker. Each TimeZoneModel fills a row with its zone name and its GMT offset
 * text, both shown as the model gives them. Rows are inflated once, and their two TextViews are
 * kept in a ViewHolder tag for reuse.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.TimeZoneModel;

import java.util.List;

/**
 * 时区选择 adapter
 * 
 * 
 */
public class TimeZoneAdapter extends BaseAdapter {
	private Context context;
	private List<TimeZoneModel> datas;

	public TimeZoneAdapter(Context _context, List<TimeZoneModel> _datas) {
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
		TimeZoneModel model = datas.get(position);
		ViewHolder mHold;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.time_zone_list_item, null);
			mHold = new ViewHolder();
			mHold.timeZoneTv = (TextView) convertView.findViewById(R.id.timeZone_tv);
			mHold.gmtTimeOffsetTv = (TextView) convertView.findViewById(R.id.gmt_tv);
			convertView.setTag(mHold);
		} else {
			mHold = (ViewHolder) convertView.getTag();
		}
		mHold.timeZoneTv.setText(model.getTimeZone());
		mHold.gmtTimeOffsetTv.setText(model.getTimeZoneTimeOffset());
		return convertView;
	}

	/**
	 * Declared static, so a holder keeps no reference to the adapter instance.
	 */
	public static class ViewHolder {
		TextView timeZoneTv;
		TextView gmtTimeOffsetTv;
	}

}
