/*
 * Reads and writes the user's saved postal addresses in the address table of the user database,
 * turning each result row into an AddressModel through createAddressModel. The query methods
 * return null both when nothing matches and when the query throws, and the write methods catch and
 * print exceptions, so failures reach callers only as a missing result. A default address is
 * marked by bDefault '1': setAddressNormal clears that flag on every such row, queryDefaultAddress
 * reads it back, and queryAllAddress lists it first. isExistedInLocal is a presence check built on
 * queryAddressById.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class AddressDao {
	
	public static ArrayList<AddressModel> queryAllAddress(){
		ArrayList<AddressModel> _address = null;
		String[] _whereArray = new String[0];
		Object[] result = null;
		
		try {
			// Sorting bDefault in descending order puts a row flagged 1 ahead of the rows flagged
			// 0.
			String _sql = "SELECT * FROM address ORDER BY bDefault DESC;";
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// No rows gives null, not an empty list.
		if(result != null && result.length != 0){
			_address = new  ArrayList<AddressModel>(0);
			for(int i = 0; i<result.length; i++){
				Map<String,Object> rows = (Map<String, Object>) result[i];
				
				AddressModel mAddress = createAddressModel(rows);
				
				_address.add(mAddress);
			}
		}
		
		return _address;
	}
	
	/**
	 * 修改数据库地址为非默认值.
	 */
	public static void setAddressNormal(){
		String[] _updateWhere = new String[0];
		try {
			ContentValues cv = new ContentValues();
			cv.put("bDefault", "0");
			
			// Only rows currently flagged '1' change. After this call no row is marked default
			// until one is inserted or updated with the flag set.
			String strWhereUpdate = "bDefault='1'";
			
			LorsatoApp.getInstance().
				getRoot().getUserDB().update("address", cv, strWhereUpdate, _updateWhere);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static AddressModel queryDefaultAddress(){
		AddressModel mAddressModel = null;
		String[] _whereArray = new String[0];
		Object[] result = null;
		
		try {
			String _sql = "SELECT * FROM address WHERE bDefault='1';";
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(result == null || result.length == 0 ){
			return mAddressModel;
		}
		
		// If several rows are flagged default, only the first one returned is used.
		Map<String,Object> rows = (Map<String, Object>) result[0];
		
		mAddressModel = createAddressModel(rows);
		
		return mAddressModel;
	}
	
	public static AddressModel queryAddressById(long _addressId){
		AddressModel mAddressModel = null;
		String[] _whereArray = new String[1];
		_whereArray[0] = String.valueOf(_addressId);
		Object[] result = null;
		
		try {
			String _sql = "SELECT * FROM address WHERE addressId=?;";
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(result == null || result.length == 0 ){
			return mAddressModel;
		}
		
		// Only the first row matching the addressId is read.
		Map<String,Object> rows = (Map<String, Object>) result[0];
		
		mAddressModel = createAddressModel(rows);
		
		return mAddressModel;
	}
	
	public static void insertAddress(AddressModel _mAddressModel){
		try {
			ContentValues cv = new ContentValues(); 
			
			// Every column, addressId included, is taken from the model, so the caller supplies
			// the id for the new row.
			cv.put("addressId" ,_mAddressModel.getAddressId());
			cv.put("accountId" ,_mAddressModel.getAccountId());
			cv.put("bDefault" ,_mAddressModel.getbDefault());
			cv.put("state" ,_mAddressModel.getState());
			cv.put("city" ,_mAddressModel.getCity());
			cv.put("district" ,_mAddressModel.getDistrict());
			cv.put("address" ,_mAddressModel.getAddress());
			cv.put("zip" ,_mAddressModel.getZip());
			cv.put("name" ,_mAddressModel.getName());
			cv.put("phone" ,_mAddressModel.getPhone());
			
			LorsatoApp.getInstance().getRoot().getUserDB().insert("address", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteAddress(long _mAddressId){
		try {
			String whereCluause = "addressId=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = String.valueOf(_mAddressId);
			
			LorsatoApp.getInstance().getRoot().getUserDB().delete("address", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllAddress(){
		try {
			String whereCluause = "";
			String[] whereArgs = new String[0] ;
			LorsatoApp.getInstance().getRoot().getUserDB().delete("address", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateAddress(AddressModel _mAddressModel){
		//如果值为-1，说明不需要更改
		
		try {
			//put data
			ContentValues cv = new ContentValues();
			
			// Each field is written only when it carries a value: an accountId above 0, a non-null
			// string, or a bDefault other than -1. For example, a model with only a name set and
			// bDefault -1 updates just the name column of the row with the matching addressId.
			if(_mAddressModel.getAccountId() > 0){
				cv.put("accountId", _mAddressModel.getAccountId());
			}
			
			if(_mAddressModel.getName() != null){
				cv.put("name", _mAddressModel.getName());
			}
			
			if(_mAddressModel.getPhone() != null){
				cv.put("phone", _mAddressModel.getPhone());
			}
			
			
			if(_mAddressModel.getState() != null){
				cv.put("state", _mAddressModel.getState());
			}
			
			if(_mAddressModel.getCity() != null){
				cv.put("city", _mAddressModel.getCity());
			}
			
			if(_mAddressModel.getDistrict() != null){
				cv.put("district", _mAddressModel.getDistrict());
			}
			
			if(_mAddressModel.getZip() != null){
				cv.put("zip", _mAddressModel.getZip());		
			}
			
			if(_mAddressModel.getAddress() != null){
				cv.put("address", _mAddressModel.getAddress());
			}
			
			if(_mAddressModel.getbDefault() != -1){
				cv.put("bDefault", _mAddressModel.getbDefault());
			}
			
			//where
			String[] _whereArray = new String[1];
			// The row is chosen by addressId, and this method never changes the addressId itself.
			_whereArray[0] = String.valueOf(_mAddressModel.getAddressId());
			//执行更改
			LorsatoApp.getInstance().getRoot().getUserDB().update("address", cv, "addressId=?", _whereArray);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isExistedInLocal(long _addressId){
		// Loads the full row only to test whether it exists, so this returns true whenever
		// queryAddressById finds a match.
		AddressModel mAddressModel = queryAddressById(_addressId);
		if (mAddressModel == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private static AddressModel createAddressModel(Map<String, Object> rows){
		// Each column value goes through a MapDataUtil converter and is passed to the AddressModel
		// constructor in that constructor's order, starting with bDefault.
		int bDefault = MapDataUtil.getInt(rows.get("bDefault"));
		long addressId = MapDataUtil.getLong(rows.get("addressId"));
		long accountId = MapDataUtil.getLong(rows.get("accountId"));
		String state = MapDataUtil.getString(rows.get("state"));
		String city = MapDataUtil.getString(rows.get("city"));
		String district = MapDataUtil.getString(rows.get("district"));
		String address = MapDataUtil.getString(rows.get("address"));
		String zip = MapDataUtil.getString(rows.get("zip"));
		String name = MapDataUtil.getString(rows.get("name"));
		String phone = MapDataUtil.getString(rows.get("phone"));
		
		return new AddressModel(bDefault,
										addressId, 
										accountId, 
										state, 
										city, 
										district, 
										address, 
										zip, 
										name, 
										phone);
	}
}
