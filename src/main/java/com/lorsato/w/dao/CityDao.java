/*
 * Static read-only queries over the shared database handle; each public method passes fixed SQL
 * and optional bound arguments to query.
 */
package com.lorsato.w.dao;

import com.lorsato.w.LorsatoApp;

/**
 * 省、市、区三级地址，读公共数据库中由 assets/city.sql 建立的 T_Province、T_City、T_District 表。
 * 每行是一个 Map（键为列名）；没有结果或出错时返回 null。
 */
public class CityDao {

	private static Object[] query(String _sql, String[] _whereArgs) {
		try {
			// Any exception, including a missing app or database, is printed and turns into null,
			// so callers must check for null.
			return LorsatoApp.getInstance().getRoot().getLorsatoDB().rawQuery(_sql, _whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 所有省：ProvinceID, ProvinceName
	 */
	public static Object[] queryProvince() {
		return query("SELECT ProvinceID, ProvinceName FROM T_Province ORDER BY ProvinceID", null);
	}

	/**
	 * 某省的市：CityID, CityName
	 */
	public static Object[] queryCity(String _provinceId) {
		// The id is bound as a ? parameter rather than concatenated into the SQL.
		return query("SELECT CityID, CityName FROM T_City WHERE ProvinceID = ? ORDER BY CityID", new String[] { _provinceId });
	}

	/**
	 * 某市的区：DistrictID, DistrictName
	 */
	public static Object[] queryDistrict(String _cityId) {
		return query("SELECT DistrictID, DistrictName FROM T_District WHERE CityID = ? ORDER BY DistrictID", new String[] { _cityId });
	}

	/**
	 * 所有市：CityID, CityName
	 */
	public static Object[] queryAllCities() {
		return query("SELECT CityID, CityName FROM T_City ORDER BY CityID", null);
	}
}
