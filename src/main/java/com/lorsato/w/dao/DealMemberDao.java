/*
 * Static helpers for the "deal_member" table in the same user database. They map DealMemberModel
 * objects to ContentValues on insert and update, and back from raw query rows through
 * creatDealMember. Rows are found by dealMemberId, by the pair of dealId and accountId, or by
 * accountId alone when an account's rows are reassigned. isPaidWithAddressId joins to the deal
 * table to test a deal's status. Database exceptions are printed and swallowed, so queries then
 * return null or false and updateDealMemberAccountId reports false.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.Map;

public class DealMemberDao {

	/**
	 * Deletes from deal_member with a null where clause and empty arguments, so no row filter is
	 * applied.
	 */
	public static void clearDealMember() {
		try {
			String whereCluause = null;
			String[] whereArgs = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal_member", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies all twenty-two model fields into the row, including dealMemberId. The insert's return
	 * value is ignored, so the caller learns nothing of a failure beyond the printed stack trace.
	 */
	public static void insertDealMember(DealMemberModel _dealMember) {
		try {
			ContentValues values = new ContentValues();
			values.put("dealMemberId", _dealMember.getDealMemberId());
			values.put("dealId", _dealMember.getDealId());
			values.put("accountId", _dealMember.getAccountId());
			values.put("addressId", _dealMember.getAddressId());
			values.put("quantity", _dealMember.getQuantity());
			values.put("msgToSeller", _dealMember.getMsgToSeller());
			values.put("shipStatus", _dealMember.getShipStatus());
			values.put("trackingNum", _dealMember.getTrackingNum());
			values.put("shipCompany", _dealMember.getShipCompany());
			values.put("grade", _dealMember.getGrade());
			values.put("gradeComments", _dealMember.getGradeComments());
			values.put("bGradePointsEarned", _dealMember.isGradePointsEarned());
			values.put("timePurchase", _dealMember.getTimePurchase());
			values.put("receipt", _dealMember.getReceipt());
			values.put("country", _dealMember.getCountry());
			values.put("state", _dealMember.getState());
			values.put("city", _dealMember.getCity());
			values.put("district", _dealMember.getDistrict());
			values.put("address", _dealMember.getAddress());
			values.put("zip", _dealMember.getZip());
			values.put("name", _dealMember.getName());
			values.put("phone", _dealMember.getPhone());

			LorsatoApp.getInstance().getRoot().getUserDB().insert("deal_member", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row that matches both dealId and accountId; the where clause and arguments are
	 * the same as in deleteDealMemberByDealIdAndAccountId.
	 */
	public static void deleteDealMember(long _dealId, long _accountId) {
		try {
			String whereCluause = "dealId=? AND accountId=?";
			String[] whereArgs = { Long.toString(_dealId), Long.toString(_accountId) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal_member", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes any row carrying this dealMemberId.
	 */
	public static void deleteDealMemberById(long _dealMemberId) {
		try {
			String whereCluause = "dealMemberId=?";
			String[] whereArgs = { Long.toString(_dealMemberId) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal_member", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteDealMemberByDealIdAndAccountId(long _dealId, long _accountId) {
		try {
			String whereCluause = "dealId=? AND accountId=?";
			String[] whereArgs = { Long.toString(_dealId), Long.toString(_accountId) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal_member", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the account has at least one deal_member row with this addressId whose
	 * joined deal has status 20. The arguments are listed in placeholder order, status first. An
	 * empty result and a failed query both give false.
	 */
	public static boolean isPaidWithAddressId(long accountId, long addressId) {
		Object[] results = null;
		String[] args = { Integer.toString(20), Long.toString(accountId),
				Long.toString(addressId) };
		try {
			String rawQuerySql = "SELECT * FROM deal_member JOIN deal ON deal_member.dealId=deal.dealId "
					+ "WHERE deal.status=? AND accountId=? AND addressId=?;";
			results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (results != null && results.length != 0);
	}

	/**
	 * Returns the first row for the dealId and accountId pair, or null when none exists or the
	 * query throws.
	 */
	public static DealMemberModel queryDealMemberByDealIdAndAccountId(long _dealId, long _accountId) {
		Object[] results = null;
		String[] args = { Long.toString(_dealId), Long.toString(_accountId) };
		try {
			String rawQuerySql = "SELECT * FROM deal_member WHERE dealId=? AND accountId=?;";
			results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DealMemberModel dealMember = null;
		if (results != null && results.length != 0) {
			Map map = (Map) results[0];
			dealMember = creatDealMember(map);
		}

		return dealMember;
	}

	/**
	 * Same lookup, keyed by dealMemberId instead.
	 */
	public static DealMemberModel queryDealMemberByMemberId(long _dealMemberId) {
		Object[] results = null;
		String[] args = { Long.toString(_dealMemberId) };
		try {
			String rawQuerySql = "SELECT * FROM deal_member WHERE dealMemberId=?;";
			results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DealMemberModel dealMember = null;
		if (results != null && results.length != 0) {
			Map map = (Map) results[0];
			dealMember = creatDealMember(map);
		}

		return dealMember;
	}

	/**
	 * Partial update matched on dealMemberId, with a rule per field. quantity and
	 * bGradePointsEarned are written when greater than -1, so 0 can be stored. dealId, addressId,
	 * grade, shipStatus and timePurchase need a value above 0. msgToSeller, shipCompany,
	 * trackingNum, gradeComments and receipt are written whenever non-null, so an empty string
	 * overwrites the stored text. The address fields, name and phone are skipped when null or
	 * empty. For example, trackingNum "" clears that column, but city "" leaves the stored city
	 * unchanged.
	 */
	public static void updateDealMember(DealMemberModel _dealMember) {
		try {
			ContentValues values = new ContentValues();
			if (_dealMember.getQuantity() > -1) {
				values.put("quantity", _dealMember.getQuantity());
			}

			if (_dealMember.getDealId() > 0) {
				values.put("dealId", _dealMember.getDealId());
			}

			if (_dealMember.getAddressId() > 0) {
				values.put("addressId", _dealMember.getAddressId());
			}

			if (_dealMember.getGrade() > 0) {
				values.put("grade", _dealMember.getGrade());
			}

			if (_dealMember.getShipStatus() > 0) {
				values.put("shipStatus", _dealMember.getShipStatus());
			}

			if (_dealMember.getTimePurchase() > 0) {
				values.put("timePurchase", _dealMember.getTimePurchase());
			}

			if (_dealMember.getMsgToSeller() != null) {
				values.put("msgToSeller", _dealMember.getMsgToSeller());
			}

			if (_dealMember.getShipCompany() != null) {
				values.put("shipCompany", _dealMember.getShipCompany());
			}

			if (_dealMember.getTrackingNum() != null) {
				values.put("trackingNum", _dealMember.getTrackingNum());
			}

			if (_dealMember.getGradeComments() != null) {
				values.put("gradeComments", _dealMember.getGradeComments());
			}

			if (_dealMember.isGradePointsEarned() > -1) {
				values.put("bGradePointsEarned", _dealMember.isGradePointsEarned());
			}

			if (_dealMember.getReceipt() != null) {
				values.put("receipt", _dealMember.getReceipt());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getCountry())){
				values.put("country", _dealMember.getCountry());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getState())){
				values.put("state", _dealMember.getState());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getCity())){
				values.put("city", _dealMember.getCity());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getDistrict())){
				values.put("district", _dealMember.getDistrict());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getAddress())){
				values.put("address", _dealMember.getAddress());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getZip())){
				values.put("zip", _dealMember.getZip());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getName())){
				values.put("name", _dealMember.getName());
			}
			
			if(!TextUtils.isEmpty(_dealMember.getPhone())){
				values.put("phone", _dealMember.getPhone());
			}

			String whereClause = "dealMemberId=?";

			String[] whereArgs = { String.valueOf(_dealMember.getDealMemberId()) };

			// No update is issued when no field qualified, so a model that carries only default
			// values changes nothing.
			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal_member", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the model from a row Map through MapDataUtil, reading ids and timePurchase as long,
	 * counts, status, grade and bGradePointsEarned as int, and text columns as String. The
	 * constructor receives them in the same order insertDealMember writes the columns.
	 */
	public static DealMemberModel creatDealMember(Map map) {
		long dealMemberId = MapDataUtil.getLong(map.get("dealMemberId"));
		long dealId = MapDataUtil.getLong(map.get("dealId"));
		long accountId = MapDataUtil.getLong(map.get("accountId"));
		long addressId = MapDataUtil.getLong(map.get("addressId"));
		int quantity = MapDataUtil.getInt(map.get("quantity"));
		String msgToSeller = MapDataUtil.getString(map.get("msgToSeller"));
		int shipStatus = MapDataUtil.getInt(map.get("shipStatus"));
		String trackingNum = MapDataUtil.getString(map.get("trackingNum"));
		String shipCompany = MapDataUtil.getString(map.get("shipCompany"));
		int grade = MapDataUtil.getInt(map.get("grade"));
		String gradeComments = MapDataUtil.getString(map.get("gradeComments"));
		int bGradePointsEarned = MapDataUtil.getInt(map.get("bGradePointsEarned"));
		long timePurchase = MapDataUtil.getLong(map.get("timePurchase"));
		String receipt = MapDataUtil.getString(map.get("receipt"));
		String country = MapDataUtil.getString(map.get("country"));
		String state = MapDataUtil.getString(map.get("state"));
		String city = MapDataUtil.getString(map.get("city"));
		String district = MapDataUtil.getString(map.get("district"));
		String address = MapDataUtil.getString(map.get("address"));
		String zip = MapDataUtil.getString(map.get("zip"));
		String name = MapDataUtil.getString(map.get("name"));
		String phone = MapDataUtil.getString(map.get("phone"));

		return new DealMemberModel(dealMemberId, dealId, accountId, addressId, quantity,
				msgToSeller, shipStatus, trackingNum, shipCompany, grade, gradeComments, bGradePointsEarned,
				timePurchase, receipt, country, state, city, district, address, zip, name, phone);
	}

	/**
	 * Moves every row owned by the old account to the new one. Returns false when no row matched,
	 * as with an old account that has no rows, or when the update throws; otherwise returns true.
	 */
	public static boolean updateDealMemberAccountId(long _newAccountId, long _oldAccountId) {
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put("accountId", _newAccountId);

			String whereClause = "accountId=?";
			String[] whereArgs = { String.valueOf(_oldAccountId) };

			int count = LorsatoApp.getInstance().getRoot().getUserDB().update("deal_member", values, whereClause, whereArgs);

			if (count <= 0) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}
