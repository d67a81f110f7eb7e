/*
 * Binds a list of popular-city models to grid cells: the parent CommonAdapter is given the cell
 * layout, and convert fills each cell by putting the model's city name into its single text view.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;

import com.lorsato.w.R;
import com.lorsato.w.adapter.CommonAdapter;
import com.lorsato.w.model.PopularCitiesModel;
import com.lorsato.w.utils.ViewHolder;

import java.util.List;

/**
 * 热点城市网格适配器 (MyCityViewActivity)
 */
public class PopularCitiesGridAdapter extends CommonAdapter<PopularCitiesModel> {

	public PopularCitiesGridAdapter(Context _context, List<PopularCitiesModel> _datas) {
		super(_context, _datas, R.layout.me_city_list_item_tv);
	}

	@Override
	public void convert(ViewHolder helper, PopularCitiesModel item, int position) {
		helper.setText(R.id.tv_selectprovince, item.getCityNameTxt());
	}
}
