/*
 * Holds feature switches parsed from the JSON stored under the settings name "features_config".
 * Only checkIn is read, and it stays true when the value is missing, empty or unparseable, or has
 * checkIn absent or null.
 */
package com.lorsato.w;

import android.util.Log;

import com.lorsato.w.dao.SettingsDao;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesConfig {

	private boolean checkIn = true;

	public FeaturesConfig(){
		try{
			String jsonFeaturesConfig = SettingsDao.getValueByName("features_config");
			init(jsonFeaturesConfig);
		}catch (Exception e){
			Log.e("FeaturesConfig", e.toString());
		}
	}

	public void init(String _jsonFeaturesConfig){
		if(null == _jsonFeaturesConfig || 0 == _jsonFeaturesConfig.length()){
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(_jsonFeaturesConfig);
			if(false == jsonObject.isNull("checkIn")){
				checkIn = jsonObject.getBoolean("checkIn");
			}
		} catch (JSONException e) {
			Log.e("FeaturesConfig", e.toString());
		}
	}

	public boolean isCheckInOn(){
		return checkIn;
	}
}
