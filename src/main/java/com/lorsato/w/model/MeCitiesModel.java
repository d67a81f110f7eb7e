/*
 * Simple holder pairing a city id string with its display text, with a no-arg constructor for
 * setter-based filling and a two-value constructor.
 */
package com.lorsato.w.model;

public class MeCitiesModel {
	private String cityId;
	private String cityNameTxt;
	public MeCitiesModel(){

	}

	public MeCitiesModel(String _cityId, String _cityNameTxt){
		this.cityId = _cityId;
		this.cityNameTxt = _cityNameTxt;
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
