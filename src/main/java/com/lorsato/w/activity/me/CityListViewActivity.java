/*
 * Shows the cities of the province whose id arrives in the ProvinceID extra and saves the tapped
 * city to the profile. initData turns CityDao's row maps into MeCitiesModel items held in datas,
 * which also back the adapter. A tap sends that item's city name through the C2S controller and
 * closes the screen with RESULT_OK.
 */
package com.lorsato.w.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.me.CitiesListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.model.MeCitiesModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityListViewActivity extends BaseActivity implements
		View.OnClickListener
{

	private ImageView ivBack;
	private ListView citiesListView;
	private String mProvinceId;
	/**
	 * Item order matches list positions because the adapter is built from this same list, and
	 * onItemClick relies on that to index it.
	 */
	private List<MeCitiesModel> datas = new ArrayList<MeCitiesModel>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read before initData, which needs it for the query.
		mProvinceId = getIntent().getStringExtra("ProvinceID");
		setContentView(R.layout.me_citylist_activity);

		initView();
		initData();
		setListener();
		registReceiver();
	}

	@Override
	protected void initView()
	{
		ivBack = (ImageView) findViewById(R.id.iv_back);
		citiesListView = (ListView) findViewById(R.id.lv_cities);

	}

	@Override
	protected void setListener()
	{
		ivBack.setOnClickListener(this);
		citiesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id)
					{
						// Only the city name is sent, with no status handler, and the screen
						// closes at once without waiting for a reply.
						LorsatoApp
								.getInstance(CityListViewActivity.this)
								.getRoot()
								.getC2SCtrl()
								.updateMeInfoOfCity(
										datas.get(position).getCityNameTxt());

						onBackPressed();
					}
				});

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}

	}

	@SuppressWarnings({ "rawtypes" })
	private void initData()
	{
		Object[] mcity = CityDao.queryCity(mProvinceId);
		// A null query result leaves the list without an adapter, so no rows are shown.
		if (mcity != null)
		{
			String[] mCityId = new String[mcity.length];
			String[] mCityName = new String[mcity.length];

			for (int i = 0; i < mcity.length; i++)
			{
				// Each row is a map that must hold CityID and CityName, because toString on the
				// null from a missing key throws.
				Map mHashMap = (Map) mcity[i];
				mCityId[i] = mHashMap.get("CityID").toString();
				mCityName[i] = mHashMap.get("CityName").toString();

				datas.add(new MeCitiesModel(mCityId[i], mCityName[i]));
			}

			CitiesListAdapter adapter = new CitiesListAdapter(this, datas);
			citiesListView.setAdapter(adapter);
		}
	}

	private void registReceiver()
	{
	}

	@Override
	public void onBackPressed()
	{
		// RESULT_OK is set on every exit, whether a city was tapped or back was pressed.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
