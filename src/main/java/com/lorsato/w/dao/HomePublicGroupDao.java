/*
 * Caches home-screen public group entries in the home_public_group table. The insert maps model
 * getters onto differently named columns, and the query maps them back, with the highest points
 * first. The layout matches HomePublicCollegeGroupDao plus a memberSize column. Exceptions are
 * printed, and each method returns -1, null or false.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePublicGroupDao {
	
	public static void clearHomePublicGroup() {
		String whereCluause = null;
		try {
			String[] whereArgs  = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("home_public_group", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long insertHomePublicGroup(HomePublicGroupModel homePublicGroupModel) {
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			// The group name is stored in title, the title image version in groupAvatarVersion,
			// the description in description, and the member size in memberSize. The query reads
			// the same names back.
			values.put("groupId", homePublicGroupModel.getGroupId());
			values.put("title", homePublicGroupModel.getGroupName());
			values.put("groupAvatarVersion", homePublicGroupModel.getTitleImageVersion());
			values.put("points", homePublicGroupModel.getPoints());
			values.put("description", homePublicGroupModel.getGroupDesc());
			values.put("memberSize", homePublicGroupModel.getGroupMemberSize());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"home_public_group", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static ArrayList<HomePublicGroupModel> queryHomePublicGroup() {
		Object[] rows = null;
		String[] whereArgs = new String[] {};
		try {
			// Groups with the most points come first.
			String SQL = "SELECT * FROM home_public_group ORDER BY points DESC";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the query throws or returns nothing, so callers must null-check.
		ArrayList<HomePublicGroupModel> homePublicGroups = null;
		if (rows != null && rows.length != 0) {
			homePublicGroups = new ArrayList<HomePublicGroupModel>();
			for (int i = 0; i < rows.length; i++) {
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				long groupId = MapDataUtil.getLong(row.get("groupId"));
				String title = MapDataUtil.getString(row.get("title"));
				int titleImageVersion = MapDataUtil.getInt(row.get("groupAvatarVersion"));
				int points = MapDataUtil.getInt(row.get("points"));
				String desc = MapDataUtil.getString(row.get("description"));
				int memberSize = MapDataUtil.getInt(row.get("memberSize"));
				// The constructor takes points before title and memberSize last, so its argument
				// order differs from the order of the puts on insert.
				HomePublicGroupModel homePublicGroupModel = new HomePublicGroupModel(groupId, 
						points, title, titleImageVersion, desc, memberSize);
				homePublicGroups.add(homePublicGroupModel);
			}
		}
		return homePublicGroups;
	}
	
	public static boolean deleteHomePublicGroup() {
		// True only when the delete call reports at least one removed row; a zero result or an
		// exception leaves it false.
		boolean bSuccess = false;
		try {
			String whereClause = "";
			String[] whereArgs = new String[] {};
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete("home_public_group", whereClause, whereArgs) > 0)
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
}
