/*
 * Shows the cities of one province as a list headed by an entry for the whole province. A tap is
 * reported as a location search for that province, plus the chosen city name unless the first row
 * was tapped. showFilterPupupWindow must run before the list has rows: it loads the cities from
 * CityDao for the given province id, rebuilds the row data, installs a new adapter and swaps the
 * panel into the given container. The back arrow is forwarded to an optional listener.
 */
package com.lorsato.w.components.chatsearchmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupCityListMenu implements View.OnClickListener {

	private IOnClickItemListener onClickItemListener;
	private IOnBackClickItemListener onBackClickItemListener;
	private TextView tvTitle;
	private String[] mCityId;
	private String[] mCityName;
	private String mProvinceId;
	private String provinceName;
	/**
	 * Row data, also held by the current adapter. Index 0 is the whole-province entry, and city i
	 * from the DAO sits at index i + 1.
	 */
	private List<ChatGrouCpitiesModel> datas = new ArrayList<ChatGrouCpitiesModel>(0);
	private Activity activity;
	private ImageView ivBack;
	private ListView citiesListView;
	private View view;

	@SuppressLint("InflateParams")
	public ChatGroupCityListMenu(Activity _activity) {
		activity = _activity;
		view = LayoutInflater.from(_activity).inflate(R.layout.chat_group_city_list_popup, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		citiesListView = (ListView) view.findViewById(R.id.lv_cities);

		ivBack.setOnClickListener(this);
		citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onClickItemListener != null) {
					// Position 0 is the whole-province entry, so it sends null as the city. Any
					// other row sends its city name. Only names are passed, never ids.
					if (position > 0) {
						onClickItemListener.onClickItem(provinceName, datas.get(position).getCityNameTxt(), C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_LOCATION);
					} else {
						onClickItemListener.onClickItem(provinceName, null, C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_LOCATION);
					}
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (onBackClickItemListener != null) {
				onBackClickItemListener.onBackClickItem();
			}
			break;
		default:
			break;
		}
	}

	public void showFilterPupupWindow(LinearLayout _container, String _provinceId, String _provinceName) {
		mProvinceId = _provinceId;
		provinceName = _provinceName;
		tvTitle.setText(provinceName);
		// Each element is cast to a map and read by the keys CityID and CityName. When the DAO
		// returns null, the previous rows and adapter stay in place, though the title already
		// shows the new province.
		Object[] mcity = CityDao.queryCity(mProvinceId);
		if (mcity != null) {
			datas.clear();
			// The arrays get one extra slot for the whole-province entry. For example, a province
			// with 3 cities yields 4 rows, with id "0" first and then the 3 city ids.
			mCityId = new String[mcity.length + 1];
			mCityName = new String[mcity.length + 1];

			mCityId[0] = "0";
			mCityName[0] = activity.getString(R.string.chat_all_province);
			datas.add(new ChatGrouCpitiesModel(mCityId[0], mCityName[0]));
			for (int i = 0; i < mcity.length; i++) {
				mCityId[i + 1] = ((Map<String, Object>) mcity[i]).get("CityID").toString();
				mCityName[i + 1] = ((Map<String, Object>) mcity[i]).get("CityName").toString();
				datas.add(new ChatGrouCpitiesModel(mCityId[i + 1], mCityName[i + 1]));
			}
			CitiesListAdapter adapter = new CitiesListAdapter(activity, datas);
			citiesListView.setAdapter(adapter);
		}
		// Replaces whatever the container held with this panel, then slides it in from the left.
		_container.removeAllViews();
		_container.addView(view);
		view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_left_in));
	}

	public void setOnClickItemListener(IOnClickItemListener _onClickItemListener) {
		onClickItemListener = _onClickItemListener;
	}

	public void setOnBackClickItemListener(IOnBackClickItemListener _onBackClickItemListener) {
		onBackClickItemListener = _onBackClickItemListener;
	}

	public interface IOnClickItemListener {
		public void onClickItem(String provinceName, String cityNameTxt, byte searchType);
	}

	public interface IOnBackClickItemListener {
		public void onBackClickItem();
	}

	public class ChatGrouCpitiesModel {
		private String cityId;
		private String cityNameTxt;

		public ChatGrouCpitiesModel() {
		}

		public ChatGrouCpitiesModel(String _cityId, String _cityNameTxt) {
			cityId = _cityId;
			cityNameTxt = _cityNameTxt;
		}

		public String getCityNameTxt() {
			return cityNameTxt;
		}

		public void setCityNameTxt(String cityNameTxt) {
			this.cityNameTxt = cityNameTxt;
		}

		public String getCityId() {
			return cityId;
		}

		public void setCityId(String cityId) {
			this.cityId = cityId;
		}
	}

	public class CitiesListAdapter extends BaseAdapter {

		private Context context;
		private List<ChatGrouCpitiesModel> datas;

		public CitiesListAdapter(Context _context, List<ChatGrouCpitiesModel> _datas) {
			this.context = _context;
			this.datas = _datas;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the ViewHolder kept in the tag, so only the text is set for each
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatGrouCpitiesModel model = datas.get(position);
			ViewHolder mHold = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.chat_group_city_list_item_tv, null);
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
}
