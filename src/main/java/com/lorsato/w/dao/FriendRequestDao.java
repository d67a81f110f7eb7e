/*
 * Stores incoming friend requests in the user database's friend_request table and reads them back
 * as AccountModel objects. Each method reaches the database through
 * LorsatoApp.getInstance().getRoot().getUserDB(), so that chain must be ready before any call.
 * Both read paths pass each result row, a HashMap keyed by column name, to getAccountModel, so the
 * column names there must match those written on insert. Exceptions are caught and printed, and
 * the method then returns its fallback of -1, null, false or 0.
 */
package com.lorsato.w.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendRequestDao {
	
	/**
	 * 插入好友请求账户
	 * @param _account
	 */
	public static long insertAccountRequestInfo(AccountModel _account){
		// Stays -1 if building the values or inserting throws; otherwise it holds whatever the
		// database's insert call returns.
		long result = -1;
		try{
			ContentValues values = new ContentValues();
			values.put("accountId", _account.getAccountId());
			values.put("name", _account.getName());
			values.put("avatarVersion", _account.getAvatarVersion());
			values.put("sex", _account.getSex());
			values.put("relationType", _account.getRelationType());
			values.put("source", _account.getSource());
			values.put("remark", _account.getRemark());
			values.put("requestAddFriendMsg", _account.getRequestAddFriendMsg());
			// The certified and post-VIP values are stored unchanged from the model's getters, and
			// getAccountModel reads these same columns back as ints.
			values.put("bCertified", _account.getCertified());
			values.put("friendRequestSendTime", _account.getFriendRequestSendTime());
			values.put("bPostVip", _account.getPostVip());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"friend_request", null, values);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询所有请求好友的个人信息
	 */
	@SuppressLint("DefaultLocale") 
	public static List<AccountModel> queryAllAccountOfRequestAddFriend(){
		List<AccountModel> arrayList = null;
		Object[] rows = null;
		try{
			// Sorting by send time ascending puts the oldest request first.
			String SQL = "SELECT * FROM friend_request ORDER BY friendRequestSendTime ASC";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list stays null, not empty, when the query throws or finds no rows, so callers must
		// check for null before iterating.
		if (rows != null && rows.length != 0) {
			arrayList = new ArrayList<AccountModel>(0);
			for (int i = 0; i < rows.length; i++) {
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				arrayList.add(getAccountModel(row));
			}
		}
		return arrayList;
	}
	
	/**
	 * 根据id查询单个朋友信息
	 * @param _accountId
	 */
	public static AccountModel queryAccountById(long _accountId){
		AccountModel accountModel = null;
		Object[] rows = null;
		// The id is bound as a string argument; for example, 42 is passed as "42".
		String[] where = new String[] { String.valueOf(_accountId) };
		try {
			String SQL = "SELECT * FROM friend_request WHERE accountId=?";
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If several rows share the id, only the first returned row is used; with no match the
		// method returns null.
		if (rows != null && rows.length != 0) {
			HashMap<String, Object> row = (HashMap<String, Object>) rows[0];
			accountModel = getAccountModel(row);
		}
		return accountModel;
	}
	
	/**
	 * 获取账号model
	 * @param _row
	 */
	private static AccountModel getAccountModel(HashMap<String, Object> _row){
		// Column names read here mirror those written by insertAccountRequestInfo. The constructor
		// takes its eleven values in an order that differs from the column order, so a new column
		// must be added in both places.
		long accountId = MapDataUtil.getLong(_row.get("accountId"));
		int relationType = MapDataUtil.getInt(_row.get("relationType"));
		int sex = MapDataUtil.getInt(_row.get("sex"));
		String source = MapDataUtil.getString(_row.get("source"));
		int avatarVersion = MapDataUtil.getInt(_row.get("avatarVersion"));
		String name = MapDataUtil.getString(_row.get("name"));
		String remark = MapDataUtil.getString(_row.get("remark"));
		String requestAddFriendMsg = MapDataUtil.getString(_row.get("requestAddFriendMsg"));
		int certified = MapDataUtil.getInt(_row.get("bCertified"));
		long friendRequestSendTime = MapDataUtil.getLong(_row.get("friendRequestSendTime"));
		int bPostVip = MapDataUtil.getInt(_row.get("bPostVip"));
		return new AccountModel(accountId, relationType, sex, source,
												avatarVersion, name, remark, requestAddFriendMsg,
												certified, friendRequestSendTime, bPostVip);
	}
	
	/**
	 * 更新朋友请求时Id和昵称
	 * @param _newAccountId
	 * @param _oldAccountId
	 * @param _nickName
	 */
	public static boolean updateFriendRequestAccountId(long _newAccountId, long _oldAccountId, String _nickName){
		// Starts true and becomes false when the update matches no row or throws.
		boolean result = true;
		try{
			ContentValues values = new ContentValues();
			// Rows with the old id get both the new id and the nickname; for example, old 100 and
			// new 200 turn every 100 row into a 200 row.
			values.put("accountId", _newAccountId);
			values.put("name", _nickName);
			String whereClause = "accountId=?";
			String[] whereArgs = new String[]{String.valueOf(_oldAccountId)};
			if (LorsatoApp.getInstance().getRoot().getUserDB().update("friend_request", values,
					whereClause, whereArgs) <= 0) {
				result = false;
			}
		}catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据账号id删除请求好友的账号信息
	 * @param _accountId
	 */
	public static boolean deleteAccountByAccountId(long _accountId){
		boolean result = true;
		try {
			String whereClause = "accountId=?";
			String[] whereArgs = new String[]{String.valueOf(_accountId)};
			// Removes every row with this id; the method returns false when none matched or the
			// delete threw.
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete("friend_request",
					whereClause, whereArgs) <= 0) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询好友请求的数量
	 */
	public static int queryFriendRequestNum(){
		int num = 0;
		Object[] rows = null;
		try{
			// DISTINCT makes repeated requests from one account count once: rows with ids 5, 5 and
			// 7 give 2.
			String SQL = "SELECT  DISTINCT accountId  FROM friend_request";
			String[] whereArgs = new String[]{};
			rows = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(SQL, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(rows != null && rows.length != 0){
			num = rows.length;
		}
		return num;
	}
}
