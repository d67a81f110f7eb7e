/*
 * Immutable pair of province id and province name, both kept exactly as the strings passed in, for
 * one entry of a province list.
 */
package com.lorsato.w.model;

/**
 * 省份列表中的一项（id 为 CityDao 中的 ProvinceID）。
 */
public class MeProvinceModel {
	private String provinceId;
	private String provinceName;

	public MeProvinceModel(String _provinceId, String _provinceName) {
		this.provinceId = _provinceId;
		this.provinceName = _provinceName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}
}
