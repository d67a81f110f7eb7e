/*
 * Static helpers that read and write rows of the "deal" table in the user database reached through
 * LorsatoApp.getInstance().getRoot().getUserDB(); the class holds no state of its own. Writes turn
 * a DealModel into ContentValues keyed by column name, and the two partial updates copy only the
 * fields that pass a sentinel check, so unset fields keep their stored values. Reads run raw SQL
 * whose rows come back as an array of Maps, and createDeal turns the first Map back into a
 * DealModel. Exceptions from database calls are printed and swallowed, so callers get a default
 * result instead of an error.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.Map;

public class DealDao {

	/**
	 * Passes a null where clause and an empty argument array, so the delete carries no row filter;
	 * any exception is printed and dropped.
	 */
	public static void clearDeal() {
		try {
			String whereCluause = null;
			String[] whereArgs = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes every row whose status is 20 and whose endTime is at or before the current clock
	 * time to status 30. With now = 1000, a row ending at 1000 changes but one ending at 1001 does
	 * not.
	 */
	public static void updateStatusOpen2Locked() {
		try {
			ContentValues values = new ContentValues();
			values.put("status", (byte) 30);

			String whereClause = "status=? AND endTime<=?";

			String[] whereArgs = { Byte.toString((byte) 20), Long.toString(System.currentTimeMillis()) };

			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all twelve deal columns, including the model's dealId, and returns whatever insert
	 * returns. The -1 start value is returned only when an exception is caught before insert
	 * yields a result. Price is narrowed to float before it is stored.
	 */
	public static long insertDeal(DealModel _dealModel) {
		long dealId = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("dealId", _dealModel.getDealId());
			values.put("productId", _dealModel.getProductId());
			values.put("series", _dealModel.getSeries());
			values.put("status", _dealModel.getStatus());
			values.put("price", (float) _dealModel.getPrice());
			values.put("quantity", _dealModel.getQuantity());
			values.put("startTime", _dealModel.getStartTime());
			values.put("endTime", _dealModel.getEndTime());
			values.put("closeTime", _dealModel.getCloseTime());

			values.put("paidQuantity", _dealModel.getPaidQuantity());
			values.put("deliveredCount", _dealModel.getDeliveredCount());
			values.put("bonus", _dealModel.getBonus());

			dealId = LorsatoApp.getInstance().getRoot().getUserDB().insert("deal", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dealId;
	}

	public static void deleteDealById(long _dealId) {
		try {
			String whereCluause = "dealId=?";
			String[] whereArgs = { String.valueOf(_dealId) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteDealByProductId(long _productId) {
		try {
			String whereCluause = "productId=?";
			String[] whereArgs = { String.valueOf(_productId) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("deal", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Partial update matched on the dealId column. productId, series, price, quantity, the three
	 * times and status are written only when greater than 0, while paidQuantity, deliveredCount
	 * and bonus are written when greater than -1, so 0 can be stored for those three. For example,
	 * a model with price 0 and paidQuantity 0 leaves price unchanged but sets paidQuantity to 0.
	 * No update is issued when no field qualified.
	 */
	public static void updateDealByDealId(DealModel _dealModel) {
		try {
			ContentValues values = new ContentValues();
			if (_dealModel.getProductId() > 0) {
				values.put("productId", _dealModel.getProductId());
			}

			if (_dealModel.getSeries() > 0) {
				values.put("series", _dealModel.getSeries());
			}

			if (_dealModel.getPrice() > 0) {
				values.put("price", (float) _dealModel.getPrice());
			}

			if (_dealModel.getQuantity() > 0) {
				values.put("quantity", _dealModel.getQuantity());
			}

			if (_dealModel.getPaidQuantity() > -1) {
				values.put("paidQuantity", _dealModel.getPaidQuantity());
			}

			if (_dealModel.getEndTime() > 0) {
				values.put("endTime", _dealModel.getEndTime());
			}

			if (_dealModel.getStartTime() > 0) {
				values.put("startTime", _dealModel.getStartTime());
			}

			if (_dealModel.getCloseTime() > 0) {
				values.put("closeTime", _dealModel.getCloseTime());
			}

			if (_dealModel.getStatus() > 0) {
				values.put("status", _dealModel.getStatus());
			}

			if (_dealModel.getDeliveredCount() > -1) {
				values.put("deliveredCount", _dealModel.getDeliveredCount());
			}

			if (_dealModel.getBonus() > -1) {
				values.put("bonus", _dealModel.getBonus());
			}

			String whereClause = "dealId=?";

			String[] whereArgs = { Long.toString(_dealModel.getDealId()) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike updateDealByDealId, this matches on the id column and can rewrite dealId itself.
	 * Every field, paidQuantity and bonus included, needs a value above 0 to be written, and
	 * deliveredCount is never written, so paidQuantity 0 leaves the stored count as it was.
	 */
	public static void updateDealById(DealModel _dealModel) {
		try {
			ContentValues values = new ContentValues();
			if (_dealModel.getDealId() > 0) {
				values.put("dealId", _dealModel.getDealId());
			}
			if (_dealModel.getProductId() > 0) {
				values.put("productId", _dealModel.getProductId());
			}

			if (_dealModel.getSeries() > 0) {
				values.put("series", _dealModel.getSeries());
			}

			if (_dealModel.getPrice() > 0) {
				values.put("price", (float) _dealModel.getPrice());
			}

			if (_dealModel.getQuantity() > 0) {
				values.put("quantity", _dealModel.getQuantity());
			}

			if (_dealModel.getPaidQuantity() > 0) {
				values.put("paidQuantity", _dealModel.getPaidQuantity());
			}

			if (_dealModel.getEndTime() > 0) {
				values.put("endTime", _dealModel.getEndTime());
			}

			if (_dealModel.getStartTime() > 0) {
				values.put("startTime", _dealModel.getStartTime());
			}

			if (_dealModel.getCloseTime() > 0) {
				values.put("closeTime", _dealModel.getCloseTime());
			}

			if (_dealModel.getStatus() > 0) {
				values.put("status", _dealModel.getStatus());
			}

			if (_dealModel.getBonus() > 0) {
				values.put("bonus", _dealModel.getBonus());
			}

			String whereClause = "id=?";

			String[] whereArgs = { Long.toString(_dealModel.getId()) };

			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the given status only on this product's rows whose current status is 20; rows in any
	 * other status keep theirs.
	 */
	public static void updateDealStatus2ClosedByProductId(long _productId, byte _status) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", _status);

			String whereClause = "productId=? AND status=?";

			String[] whereArgs = { Long.toString(_productId), Byte.toString((byte) 20) };

			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the given status on every row of the product, whatever its current status.
	 */
	public static void updateDealStatusByProductId(long _productId, byte _status) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", _status);

			String whereClause = "productId=?";

			String[] whereArgs = { Long.toString(_productId) };

			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("deal", values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The inner query sorts the product's rows by series, highest first, and keeps one, so rows
	 * with series 1, 3 and 2 yield the series 3 row. Returns null when no row matches or the query
	 * throws.
	 */
	public static DealModel queryDealByProductId(long _productId) {
		Object[] results = null;
		String[] args = { Long.toString(_productId) };
		try {
			String rawQuerySql = "SELECT * FROM (SELECT * FROM deal "
					+ "WHERE productId=? ORDER BY series DESC LIMIT 1) AS newDeal GROUP BY newDeal.productId";
			results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DealModel dealModel = null;
		if (results != null && results.length != 0) {
			Map myDeal = (Map) results[0];
			dealModel = createDeal(myDeal);
		}

		return dealModel;
	}

	/**
	 * Returns a model for the first row with this dealId, or null when none is found or the query
	 * fails.
	 */
	public static DealModel queryDealByDealId(long _dealId) {
		Object[] results = null;
		String[] args = { Long.toString(_dealId) };
		try {
			String rawQuerySql = "SELECT * FROM deal WHERE dealId=?";
			results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DealModel dealModel = null;
		if (results != null && results.length != 0) {
			Map myDeal = (Map) results[0];
			dealModel = createDeal(myDeal);
		}

		return dealModel;
	}

	/**
	 * Reads each column from the row Map through MapDataUtil as the numeric type the model uses.
	 * The constructor takes nine fields, with closeTime as its eighth argument, and paidQuantity,
	 * deliveredCount and bonus are set afterwards.
	 */
	private static DealModel createDeal(Map map) {
		long dealId = MapDataUtil.getLong(map.get("dealId"));
		long productId = MapDataUtil.getLong(map.get("productId"));
		int series = MapDataUtil.getInt(map.get("series"));
		float price = MapDataUtil.getFloat(map.get("price"));
		int quantity = MapDataUtil.getInt(map.get("quantity"));
		long startTime = MapDataUtil.getLong(map.get("startTime"));
		long endTime = MapDataUtil.getLong(map.get("endTime"));
		long colseTime = MapDataUtil.getLong(map.get("closeTime"));
		int status = MapDataUtil.getInt(map.get("status"));
		int paidQuantity = MapDataUtil.getInt(map.get("paidQuantity"));
		int deliveredCount = MapDataUtil.getInt(map.get("deliveredCount"));
		float bonus = MapDataUtil.getFloat(map.get("bonus"));

		DealModel dealModel = new DealModel(dealId, productId, series, price, quantity, startTime, endTime, colseTime, status);

		dealModel.setPaidQuantity(paidQuantity);
		dealModel.setDeliveredCount(deliveredCount);
		dealModel.setBonus(bonus);
		return dealModel;
	}

}
