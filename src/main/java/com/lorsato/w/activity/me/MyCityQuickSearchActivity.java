/*
 * Lets the user pick a city by typing part of its name. All city names are loaded once from
 * CityDao, and each edit filters them by substring into the shared datas list that
 * SearchCityAdapter shows. Tapping a result sends the chosen name to the server through the C2S
 * controller and closes the screen with RESULT_OK, the same result that cancel and Back give. Two
 * watchers sit on the search box: the activity refilters the list, and an inner watcher enforces a
 * length limit.
 */
package com.lorsato.w.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCityQuickSearchActivity extends BaseActivity implements OnClickListener,
		TextWatcher, OnItemClickListener {
	private TextView mCancelView;
	private EditTextWithDel editTv;
	private ListView searchContentLv;
	private String content;
	private SearchCityAdapter adapter;
	/**
	 * Starts as an empty array, so if the city query returns null, filtering simply finds nothing.
	 */
	private String[] mCityName = new String[0];
	/**
	 * The same list instance the adapter holds; afterTextChanged clears and refills it in place.
	 */
	private List<String> datas = new ArrayList<String>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mycity_quick_search_activity);
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initView() {
		mCancelView = (TextView) findViewById(R.id.tv_cancel);
		searchContentLv = (ListView) findViewById(R.id.lv_searched_cities);
		editTv = (EditTextWithDel) findViewById(R.id.search_et);
	}

	@Override
	protected void setListener() {
		mCancelView.setOnClickListener(this);
		editTv.addTextChangedListener(this);
		searchContentLv.setOnItemClickListener(this);
		// The input filter caps typing at 13 characters; the inner watcher separately checks
		// CommonGlobal.SEARCH_CITY_MAX_LEN.
		editTv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
		editTv.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Saves the full text on every change so that afterTextChanged can measure it.
				content = editTv.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = editTv.getSelectionStart();
				editEnd = editTv.getSelectionEnd();
				if (content.length() > CommonGlobal.SEARCH_CITY_MAX_LEN) {
					MyToastUtil.showToast(MyCityQuickSearchActivity.this,
							getString(R.string.product_word_limit), Toast.LENGTH_SHORT);
					// Deletes from one before the selection start to the selection end; with the
					// cursor at the end of the text, this drops the last typed character.
					s.delete(editStart - 1, editEnd);
				}
			}
		});
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		this.finish();
	}

	private void initData() {
		// Each result is cast to a map and read by its CityName key; a null result leaves
		// mCityName empty.
		Object[] mcity = CityDao.queryAllCities();
		if (mcity != null) {
			mCityName = new String[mcity.length];
			for (int i = 0; i < mcity.length; i++) {
				mCityName[i] = ((Map<String, Object>) mcity[i]).get("CityName").toString();
			}
		}
		adapter = new SearchCityAdapter(this, datas);
		searchContentLv.setAdapter(adapter);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Rebuilds the match list from scratch on every edit, with a case-sensitive substring test
		// against every loaded name.
		datas.clear();
		for (int i = 0; i < mCityName.length; i++) {
			if (mCityName[i].contains(s.toString())) {
				datas.add(mCityName[i]);
			}
		}
		adapter.setDatas(datas);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	class SearchCityAdapter extends ArrayAdapter<String> {
		private Context context;
		private List<String> datas;

		public SearchCityAdapter(Context _context, List<String> _datas) {
			// Passes 0 as the resource because getView inflates its own row layout, and the count
			// and items come from the datas field kept here.
			super(_context, 0, _datas);
			context = _context;
			datas = _datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public String getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String cityName = datas.get(position);
			final ViewHolder mHold;
			// Inflates a row only when none can be reused; reused rows keep their TextView in a
			// ViewHolder tag, so findViewById is not run again.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.me_city_list_item_tv, null);
				mHold = new ViewHolder();
				mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectprovince);
				convertView.setTag(mHold);
			} else {
				mHold = (ViewHolder) convertView.getTag();
			}
			mHold.txtView.setText(cityName);
			return convertView;
		}

		public void setDatas(List<String> _datas) {
			datas = _datas;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView txtView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from the activity's datas, the list the adapter displays, so the clicked position
		// maps to the name shown in that row.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfCity(datas.get(position));
		onBackPressed();
	}

}
