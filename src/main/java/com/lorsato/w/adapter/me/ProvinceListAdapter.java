/*
 * Backs the province picker: each MeProvinceModel becomes a row showing its province name, with
 * the TextView cached in a ViewHolder set as the row's tag.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.MeProvinceModel;

import java.util.List;

/**
 * 
 * 选择省市  适配器
 * 
 */
public class ProvinceListAdapter extends BaseAdapter {
	private Context context;
	private List<MeProvinceModel> datas;

	public ProvinceListAdapter(Context _context, List<MeProvinceModel> _datas) {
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

		MeProvinceModel model = datas.get(position);
		ViewHolder mHold = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.me_province_lv_tv, null);
			mHold = new ViewHolder();
			mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectprovince);
			// The provinceId is recorded only when a row is inflated. Binding a reused row updates
			// just the name, so the holder's id stays that of the first province the row showed.
			mHold.provinceId = model.getProvinceId();
			convertView.setTag(mHold);
		} else {
			mHold = (ViewHolder) convertView.getTag();
		}

		mHold.txtView.setText(model.getProvinceName());

		return convertView;
	}

	class ViewHolder {
		String provinceId;
		TextView txtView;
	}
}
