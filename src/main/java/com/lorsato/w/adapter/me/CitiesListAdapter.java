/*
 * Backs the city picker list. Each MeCitiesModel becomes a row showing its city name text, and the
 * row's TextView is cached in a ViewHolder tag so recycled rows are rebound without another
 * lookup. The list is held by reference, so changes to it appear only after the owner calls
 * notifyDataSetChanged.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.MeCitiesModel;

import java.util.List;

/**
 * 
 * 国家城市选择适配器
 * 
 */
public class CitiesListAdapter extends BaseAdapter {
	private Context context;
	private List<MeCitiesModel> datas;

	public CitiesListAdapter(Context _context, List<MeCitiesModel> _datas) {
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

		MeCitiesModel model = datas.get(position);
		ViewHolder mHold = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.me_city_list_item_tv, null);
			mHold = new ViewHolder();
			mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectprovince);
			convertView.setTag(mHold);
		} else {
			mHold = (ViewHolder) convertView.getTag();
		}
		mHold.txtView.setText(model.getCityNameTxt());

		return convertView;
	}

	class ViewHolder {
		TextView txtView;
	}
}
