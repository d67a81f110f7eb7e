/*
 * Caches home-screen meeting entries in the home_meeting table. insertHomeMeeting writes one
 * HomeMeetingModel per row, and queryHomeMeeting rebuilds models from the same columns.
 * clearHomeMeeting and deleteHomeMeeting both call delete on the table with no bound arguments,
 * the first with a null where clause and the second with an empty one. Only deleteHomeMeeting
 * reports a result. Every call goes through the app's user database, and errors are printed rather
 * than thrown.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.HomeMeetingModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeMeetingDao {
	
	public static void clearHomeMeeting() {
		String whereCluause = null;
		try {
			String[] whereArgs  = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("home_meeting", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long insertHomeMeeting(HomeMeetingModel homeMeetingModel) {
		// Stays -1 if building the values or inserting throws; otherwise it holds whatever the
		// insert call returns.
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("meetingId", homeMeetingModel.getMeetingId());
			values.put("title", homeMeetingModel.getTitle());
			values.put("titleImageVersion", homeMeetingModel.getTitleImageVersion());
			values.put("timeStart", homeMeetingModel.getTimeStart());
			values.put("maxParticipant", homeMeetingModel.getMaxParticipant());
			values.put("paidQuantity", homeMeetingModel.getPaidQuantity());
			values.put("address", homeMeetingModel.getAddress());
			values.put("bonus", homeMeetingModel.getBonus());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"home_meeting", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean deleteHomeMeeting() {
		// True only when the delete call reports more than zero affected rows; a zero result or an
		// exception leaves it false.
		boolean bSuccess = false;
		try {
			String whereClause = "";
			String[] whereArgs = new String[] {};
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete("home_meeting", whereClause, whereArgs) > 0)
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	public static ArrayList<HomeMeetingModel> queryHomeMeeting() {
		Object[] rows = null;
		String[] whereArgs = new String[] {};
		try {
			String SQL = "SELECT * FROM home_meeting";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the query throws or yields nothing, so callers must check for null. The
		// SQL has no ORDER BY, so rows come in whatever order the database returns.
		ArrayList<HomeMeetingModel> homeMeetingList = null;
		if (rows != null && rows.length != 0) {
			homeMeetingList = new ArrayList<HomeMeetingModel>(0);
			for (int i = 0; i < rows.length; i++) {
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				long meetingId = MapDataUtil.getLong(row.get("meetingId"));
				String title = MapDataUtil.getString(row.get("title"));
				int titleImageVersion = MapDataUtil.getInt(row.get("titleImageVersion"));
				long timeStart = MapDataUtil.getLong(row.get("timeStart"));
				int maxParticipant = MapDataUtil.getInt(row.get("maxParticipant"));
				int paidQuantity = MapDataUtil.getInt(row.get("paidQuantity"));
				String address = MapDataUtil.getString(row.get("address"));
				// bonus is read as a double to match getBonus on insert, and the eight constructor
				// arguments follow the column order used in insertHomeMeeting.
				double bonus = MapDataUtil.getDouble(row.get("bonus"));
				HomeMeetingModel homeMeetingModel = new HomeMeetingModel(meetingId, title, titleImageVersion, 
						timeStart, maxParticipant, paidQuantity, address, bonus);
				homeMeetingList.add(homeMeetingModel);
			}
		}
		return homeMeetingList;
	}
	
}
