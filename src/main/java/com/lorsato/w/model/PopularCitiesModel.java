/*
 * Holds one city name string, set by the constructor or the setter; a no-argument instance starts
 * with a null name.
 */
package com.lorsato.w.model;

/**
 * 热点城市
 */
public class PopularCitiesModel {

	private String cityNameTxt;

	public PopularCitiesModel() {
		super();
	}

	public PopularCitiesModel(String _cityNameTxt) {
		super();
		this.cityNameTxt = _cityNameTxt;
	}

	public String getCityNameTxt() {
		return cityNameTxt;
	}

	public void setCityNameTxt(String cityNameTxt) {
		this.cityNameTxt = cityNameTxt;
	}

}
