/*
 * Caches home-screen product entries in the home_product table. insertHomeProduct writes one
 * HomeProductModel per row, and queryHomeProduct rebuilds the models with the largest member count
 * first. clearHomeProduct and deleteHomeProduct call delete on the table, passing a null and an
 * empty where clause respectively, and only the latter reports success. Exceptions are printed,
 * and each method returns its fallback of -1, false or null.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.HomeProductModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeProductDao {
	
	public static void clearHomeProduct() {
		String whereCluause = null;
		try {
			String[] whereArgs  = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("home_product", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long insertHomeProduct(HomeProductModel homeProductModel) {
		// Stays -1 if building the values or inserting throws; otherwise it holds whatever the
		// insert call returns.
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("productId", homeProductModel.getProductId());
			values.put("title", homeProductModel.getTitle());
			values.put("titleImageVersion", homeProductModel.getTitleImageVersion());
			values.put("price", homeProductModel.getPrice());
			values.put("memberCount", homeProductModel.getMemberCount());
			values.put("bonus", homeProductModel.getBonus());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"home_product", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean deleteHomeProduct() {
		// True only when the delete reports more than zero rows; a zero result or an exception
		// leaves it false.
		boolean bSuccess = false;
		try {
			String whereClause = "";
			String[] whereArgs = new String[] {};
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete("home_product", whereClause, whereArgs) > 0)
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	public static ArrayList<HomeProductModel> queryHomeProduct() {
		Object[] rows = null;
		String[] whereArgs = new String[] {};
		try {
			// Products with the most members come first.
			String SQL = "SELECT * FROM home_product ORDER BY memberCount DESC";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the query throws or returns no rows, so callers must null-check.
		ArrayList<HomeProductModel> homeProductList = null;
		if (rows != null && rows.length != 0) {
			homeProductList = new ArrayList<HomeProductModel>();
			for (int i = 0; i < rows.length; i++) {
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				long productId = MapDataUtil.getLong(row.get("productId"));
				String title = MapDataUtil.getString(row.get("title"));
				int titleImageVersion = MapDataUtil.getInt(row.get("titleImageVersion"));
				// Price and bonus are both read as doubles, and the constructor takes its six
				// values in the same order as the puts in insertHomeProduct.
				double price = MapDataUtil.getDouble(row.get("price"));
				int memberCount = MapDataUtil.getInt(row.get("memberCount"));
				double bonus = MapDataUtil.getDouble(row.get("bonus"));
				HomeProductModel homeProductModel = new HomeProductModel(productId, title, titleImageVersion, 
						price, memberCount, bonus);
				homeProductList.add(homeProductModel);
			}
		}
		return homeProductList;
	}
}
