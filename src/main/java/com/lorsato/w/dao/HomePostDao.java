/*
 * Caches home-screen post entries in the home_post table. insertHomePost writes one HomePostModel
 * per row, and queryHomePost rebuilds them sorted by view count. The two delete methods call
 * delete on the table with no bound arguments, and only deleteHomePost reports a result.
 * Exceptions are printed and turned into fallback returns.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.HomePostModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePostDao {
	
	public static void clearHomePost() {
		String whereCluause = null;
		try {
			String[] whereArgs  = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("home_post", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long insertHomePost(HomePostModel homePostModel) {
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("postId", homePostModel.getPostId());
			values.put("imageId", homePostModel.getImageId());
			values.put("title", homePostModel.getTitle());
			values.put("time", homePostModel.getTime());
			values.put("views", homePostModel.getViews());
			// The boolean is stored as the string "1" or "0" and read back through
			// MapDataUtil.getBoolean, so both sides must agree on that encoding.
			values.put("bonus", homePostModel.getbBonus() ? "1" : "0");
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"home_post", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean deleteHomePost() {
		// True only when the delete reports at least one row removed; zero or an exception gives
		// false.
		boolean bSuccess = false;
		try {
			String whereClause = "";
			String[] whereArgs = new String[] {};
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete("home_post", whereClause, whereArgs) > 0)
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	public static ArrayList<HomePostModel> queryHomePost() {
		Object[] rows = null;
		String[] whereArgs = new String[] {};
		try {
			// The most-viewed posts come first.
			String SQL = "SELECT * FROM home_post ORDER BY views DESC";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null rather than empty when nothing is found or the query throws.
		ArrayList<HomePostModel> homePostList = null;
		if (rows != null && rows.length != 0) {
			homePostList = new ArrayList<HomePostModel>(0);
			for (int i = 0; i < rows.length; i++) {
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				long postId = MapDataUtil.getLong(row.get("postId"));
				String title = MapDataUtil.getString(row.get("title"));
				long imageId = MapDataUtil.getLong(row.get("imageId"));
				long time = MapDataUtil.getLong(row.get("time"));
				int views = MapDataUtil.getInt(row.get("views"));
				boolean bonus = MapDataUtil.getBoolean(row.get("bonus"));
				// In the constructor, title comes before imageId, unlike the order of the puts in
				// insertHomePost.
				HomePostModel homePostModel = new HomePostModel(postId, title, imageId, time, views, bonus);
				homePostList.add(homePostModel);
			}
		}
		return homePostList;
		
	}
	
}
