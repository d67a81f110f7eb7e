/*
 * Keeps a per-user list of blocked account ids in the account_block table of the user database
 * reached through LorsatoApp, and lets callers add, list, look up, rename and delete them.
 * isExistBlockAccountId is built on queryBlockList, so it reads the whole table on each call. Each
 * method catches and prints any exception instead of passing it on. Callers therefore see a
 * failure only as a null list, a false result or no effect.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账号黑名单数据访问类
 */
public class AccountBlockDao {

	/**
	 * 将要屏蔽的黑名单加入队列中
	 * @param _hostId 自己的个人账号
	 * @param _accountId 目标账号
	 */
	public static void insertAccountBlock(long _hostId , long _accountId){
		try {
			// Both ids are stored as decimal strings. This method does not check for an existing
			// row with the same ids before inserting.
			ContentValues cv = new ContentValues(); 
			cv.put("hostId" ,Long.toString(_hostId) );
			cv.put("accountId" ,Long.toString(_accountId));
			LorsatoApp.getInstance().getRoot().getUserDB().insert("account_block", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<Long> queryBlockList(){
		ArrayList<Long> blockAccountIds = new ArrayList<Long>(0);
		Object[] result = null;
		try{
			String sql  = "SELECT accountId FROM account_block";
			result =LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, new String[]{});
		}catch(Exception e) {
			e.printStackTrace();
		}
		// An empty table and a failed query both yield null rather than an empty list, so callers
		// must test for null before iterating.
		if(result != null && result.length != 0){
			for(int i = 0; i<result.length; i++){
				HashMap<String,Object> rows = (HashMap<String, Object>) result[i];
				blockAccountIds.add(MapDataUtil.getLong(rows.get("accountId")));
			}
		}else{
			blockAccountIds = null;
		}
		return blockAccountIds;
	}
	
	/**
	 * 删除黑名单列表数据
	 * @param _accountId 账号
	 */
	public static void deleteBlockByAccountId(long _accountId){
		try {
			String whereCluause = "accountId=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(_accountId);
			LorsatoApp.getInstance().getRoot().getUserDB().delete("account_block", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 将黑名单中旧的accountId更新为新的accountId
	public static boolean updateBlockAccountId(long _newAccountId, long _oldAccountId){
		boolean success = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("accountId", _newAccountId);
			
			String whereCause = "accountId=?";
			String[] _whereArray = new String[1];
			_whereArray[0] = String.valueOf(_oldAccountId);
			
			int affectRow = LorsatoApp.getInstance().getRoot().getUserDB().update("account_block", cv, whereCause, _whereArray);
			// False covers both a failed update and an update that matched no row holding the old
			// id.
			if (affectRow <= 0) {
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public static boolean isExistBlockAccountId(long _accountId){
		boolean success = false;
		ArrayList<Long> blockIds = queryBlockList();
		
		if(blockIds != null){
			for(Long accountId: blockIds){
				// The boxed Long is unboxed against the long parameter, so ids compare by value,
				// not by reference.
				if(accountId == _accountId){
					success = true;
					break;
				}
			}
		}
		
		return success;
	}

	/**
	 * 删除黑名单列表中所有数据
	 */
	public static void deleteAllBlockAccount(){
		try {
			String whereCluause = "";
			String[] whereArgs = new String[0] ;
			LorsatoApp.getInstance().getRoot().getUserDB().delete("account_block", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
