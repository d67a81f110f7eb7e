/*
 * Keeps the home page's recommended publisher accounts in the home_publisher table of the user
 * database, one row per AccountModel. insertHomePublisher and updatePublisherId write rows, while
 * clearHomePublisher and deleteHomePublisher each remove every row. queryHomePublisher reads the
 * rows back as AccountModel objects with the largest funsNum first. Each method catches any
 * exception, prints it and falls back to a default result (-1, false or null), so that result is
 * the caller's only sign of failure.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePublisherDao {
	/*
	 * 清空首页达人推荐数据
	 */
	public static void clearHomePublisher() {
		// A null where clause deletes every row; the empty argument array has nothing to bind, and
		// failures are swallowed with no result returned.
		try {
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("home_publisher", null,
							new String[] {});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 插入一个达人账号
	 * 
	 * @param accountModel
	 *            达人账号
	 * @return 新行的rowId，失败时为 -1
	 */
	public static long insertHomePublisher(AccountModel accountModel) {
		// Stays -1 when building the values or the insert throws; otherwise it holds whatever the
		// database insert returns.
		long ret = -1;
		ContentValues values;
		try {
			values = new ContentValues();
			// These column names must match the keys read back in queryHomePublisher, and funsNum
			// is also the column the query sorts by.
			values.put("accountId", accountModel.getAccountId());
			values.put("name", accountModel.getName());
			values.put("avatarVersion", accountModel.getAvatarVersion());
			values.put("relationType", accountModel.getRelationType());
			values.put("signature", accountModel.getSignature());
			values.put("funsNum", accountModel.getFunsNum());
			ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.insert("home_publisher", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新 accountId,name
	 * 
	 */
	public static boolean updatePublisherId(long newAccountId,
			long oldAccountId, String nickName) {

		// Becomes true only when the update reports at least one changed row; no matching row or
		// an exception leaves it false.
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();
			values.put("accountId", newAccountId);
			values.put("name", nickName);

			// Rows are found by the old id and get both the new id and the new name, so one call
			// moves every row of the old account.
			String whereClause = "accountId=?";
			String[] args = new String[] { String.valueOf(oldAccountId) };
			if (LorsatoApp.getInstance().getRoot().getUserDB()
					.update("home_publisher", values, whereClause, args) > 0) {
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 清空首页达人推荐数据
	 * 
	 * @return 是否删除了数据
	 */
	public static boolean deleteHomePublisher() {
		boolean flag = false;
		try {
			// An empty where clause with no arguments matches all rows, so this removes the same
			// rows as clearHomePublisher but reports whether any were removed.
			String whereClause = "";
			String[] whereArgs = new String[] {};
			if (LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.delete("home_publisher", whereClause,
							whereArgs) > 0) {
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/*
	 * 查询首页达人推荐数据
	 */
	public static ArrayList<AccountModel> queryHomePublisher() {
		Object[] objs = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(
					"home_publisher");
			// Highest funsNum first, and the returned list keeps this order.
			sql.append(" ORDER BY funsNum DESC");
			objs = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.rawQuery(sql.toString(),
							new String[] {});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ArrayList<AccountModel> arrayList = null;
		// A failed or empty query returns null rather than an empty list, so callers must check
		// for null.
		if (objs != null && objs.length != 0) {
			arrayList = new ArrayList<AccountModel>();
			for (int i = 0; i < objs.length; i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) objs[i];
				AccountModel account = new AccountModel();

				// Each row is a map keyed by column name, and MapDataUtil converts each value to
				// the model's field type.
				account.setAccountId(MapDataUtil.getLong(map.get("accountId")));
				account.setName(MapDataUtil.getString(map.get("name")));
				account.setSignature(MapDataUtil
						.getString(map.get("signature")));
				account.setAvatarVersion(MapDataUtil.getInt(map
						.get("avatarVersion")));
				account.setRelationType(MapDataUtil.getInt(map
						.get("relationType")));
				account.setFunsNum(MapDataUtil.getInt(map.get("funsNum")));

				arrayList.add(account);
			}
		}

		return arrayList;
	}
}
