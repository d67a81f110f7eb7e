package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.PopularCitiesModel;

import java.util.List;

/**
 * 热点城市网格适配器 (MyCityViewActivity)
 */
public class PopularCitiesGridAdapter extends BaseAdapter {
	private Context context;
	private List<PopularCitiesModel> datas;

	public PopularCitiesGridAdapter(Context _context, List<PopularCitiesModel> _datas) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.me_city_list_item_tv, null);
		}
		((TextView) convertView.findViewById(R.id.tv_selectprovince)).setText(datas.get(position).getCityNameTxt());
		return convertView;
	}
}
