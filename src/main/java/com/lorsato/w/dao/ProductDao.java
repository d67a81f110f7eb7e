/*
 * Reads and writes the product table of the per-user database reached through
 * LorsatoApp.getInstance().getRoot().getUserDB(). Writers turn ProductModel fields into
 * ContentValues. Readers run raw SQL and get an Object[] of row maps, which createProduct or
 * MapDataUtil converts back into models, ids or numbers. Every method catches its own exceptions
 * and prints them, so callers see a neutral value instead: -1, false, 0, null, or just no change.
 * The partial updaters use sentinel values so that a model filled in only partly can be written
 * without wiping other columns.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.MapDataUtil;
import com.lorsato.w.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class ProductDao {

	/**
	 * Passes a null where clause with no arguments, the form that removes every row of product
	 * rather than a selection.
	 */
	public static void clearProduct() {
		try {
			String whereCluause = null;
			String[] whereArgs = new String[0];
			LorsatoApp.getInstance().getRoot().getUserDB().delete("product", whereCluause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes all mapped columns at once, including zero, -1 and null values, unlike the update
	 * methods, which skip sentinels. The time column is not written here.
	 */
	public static long insertProduct(ProductModel model) {
		long id = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("productId", model.getProductId());
			values.put("categoryId", model.getCategoryId());
			values.put("captainId", model.getCaptainId());
			values.put("parentProductId", model.getParentProductId());
			values.put("childProductId", model.getChildProductId());
			values.put("title", model.getTitle());
			values.put("titleImage", model.getTitleImage());
			values.put("titleImageVersion", model.getTitleImageVersion());
			values.put("shipRegion", model.getShipRegion());
			values.put("refundPolicy", model.getRefundPolicy());
			values.put("memberCount", model.getMemberCount());
			values.put("numThumbUp", model.getNumThumbUp());
			values.put("numThumbDown", model.getNumThumbDown());
			values.put("wait2CheckCommentSize", model.getNewCommentMsg2CheckSize());
			values.put("valid", model.getValid());
			values.put("gradeProduct", model.getGradeProduct());
			values.put("gradeShipping", model.getGradeShipping());
			values.put("gradeCaptain", model.getGradeCaptain());
			values.put("viewCount", model.getViewCount());
			values.put("bonus", model.getBonus());
			values.put("bPublic", model.getPublic());
			values.put("titleImageSize", model.getTitleImageSize());

			// If any step from building the values to the insert throws, id keeps its starting
			// value of -1, so callers must treat -1 as a failed insert.
			id = LorsatoApp.getInstance().getRoot().getUserDB().insert("product", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Matches the row key column id, not the productId column that deleteProductByProductId uses.
	 */
	public static void deleteProductById(long id) {
		try {
			String whereCluause = "id=?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("product", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteProductByProductId(long id) {
		try {
			String whereCluause = "productId=?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			LorsatoApp.getInstance().getRoot().getUserDB().delete("product", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the row by model.getId() and writes only the fields that hold a usable value, so
	 * other columns keep what is stored. Unlike updateProductByProductId, it never writes
	 * wait2CheckCommentSize, the grades, viewCount, bonus, bPublic or titleImageSize.
	 */
	public static void updateProductById(ProductModel model) {

		try {
			ContentValues values = new ContentValues();
			// Id-like fields use "> 0", so 0 means "leave unchanged". Counter-like fields below
			// use "> -1", so 0 is a real value that gets written and only -1 or less is skipped.
			if (model.getProductId() > 0) {
				values.put("productId", model.getProductId());
			}
			if (model.getCategoryId() > 0) {
				values.put("categoryId", model.getCategoryId());
			}

			if (model.getCaptainId() > 0) {
				values.put("captainId", model.getCaptainId());
			}

			if (model.getParentProductId() > 0) {
				values.put("parentProductId", model.getParentProductId());
			}
			// childProductId can be written as 0, unlike parentProductId, because its test is ">
			// -1".
			if (model.getChildProductId() > -1) {
				values.put("childProductId", model.getChildProductId());
			}

			if (model.getTitle() != null) {
				values.put("title", model.getTitle());
			}

			if (model.getTitleImage() != null) {
				values.put("titleImage", model.getTitleImage());
			}

			if (model.getTitleImageVersion() > 0) {
				values.put("titleImageVersion", model.getTitleImageVersion());
			}

			if (model.getMemberCount() > -1) {
				values.put("memberCount", model.getMemberCount());
			}

			if (model.getNumThumbUp() > -1) {
				values.put("numThumbUp", model.getNumThumbUp());
			}

			if (model.getNumThumbDown() > -1) {
				values.put("numThumbDown", model.getNumThumbDown());
			}

			if (model.getValid() > -1) {
				values.put("valid", model.getValid());
			}

			// time is written only when positive, and insertProduct never sets it, so this path or
			// updateProductByProductId is the only way it gets a value.
			if (model.getTime() > 0) {
				values.put("time", model.getTime());
			}

			String whereClause = "id=?";
			String[] whereArgs = new String[] { String.valueOf(model.getId()) };

			// Skips the database call when every field was a sentinel, because an update with
			// empty ContentValues has no column to set.
			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("product", values, whereClause, whereArgs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The productId is used only in the where clause and is never written, so this method cannot
	 * move a row to another productId.
	 */
	public static void updateProductByProductId(ProductModel model) {
		try {
			ContentValues values = new ContentValues();

			if (model.getCategoryId() > 0) {
				values.put("categoryId", model.getCategoryId());
			}

			if (model.getCaptainId() > 0) {
				values.put("captainId", model.getCaptainId());
			}

			if (model.getParentProductId() > 0) {
				values.put("parentProductId", model.getParentProductId());
			}

			if (model.getChildProductId() > -1) {
				values.put("childProductId", model.getChildProductId());
			}

			if (model.getTitle() != null) {
				values.put("title", model.getTitle());
			}

			if (model.getTitleImage() != null) {
				values.put("titleImage", model.getTitleImage());
			}

			if (model.getTitleImageVersion() > 0) {
				values.put("titleImageVersion", model.getTitleImageVersion());
			}

			if (model.getMemberCount() > -1) {
				values.put("memberCount", model.getMemberCount());
			}

			if (model.getNewCommentMsg2CheckSize() > -1) {
				values.put("wait2CheckCommentSize", model.getNewCommentMsg2CheckSize());
			}

			if (model.getNumThumbUp() > -1) {
				values.put("numThumbUp", model.getNumThumbUp());
			}

			if (model.getNumThumbDown() > -1) {
				values.put("numThumbDown", model.getNumThumbDown());
			}

			if (model.getValid() > -1) {
				values.put("valid", model.getValid());
			}

			// A grade of 0 counts as "not supplied", so this method can never reset a stored grade
			// back to 0.
			if (model.getGradeProduct() > 0) {
				values.put("gradeProduct", model.getGradeProduct());
			}
			if (model.getGradeShipping() > 0) {
				values.put("gradeShipping", model.getGradeShipping());
			}
			if (model.getGradeCaptain() > 0) {
				values.put("gradeCaptain", model.getGradeCaptain());
			}

			if (model.getTime() > 0) {
				values.put("time", model.getTime());
			}
			// viewCount also uses "> 0", so a count of 0 is skipped. bonus below uses "> -1", so a
			// bonus of 0 is stored. For example, a bonus of 0.0 is written while a viewCount of 0
			// is not.
			if (model.getViewCount() > 0) {
				values.put("viewCount", model.getViewCount());
			}
			if (model.getBonus() > -1) {
				values.put("bonus", model.getBonus());
			}

			// bPublic is skipped at -1 or below, so this method can set a product non-public and
			// set it back to 1.
			if (model.getPublic() > -1) {
				values.put("bPublic", model.getPublic());
			}
			if (model.getTitleImageSize() != null) {
				values.put("titleImageSize", model.getTitleImageSize());
			}

			// The where value comes from model.getProductId(). A model whose productId is 0
			// selects rows with productId 0, not its own row id.
			String whereClause = "productId=?";
			String[] whereArgs = new String[] { String.valueOf(model
					.getProductId()) };

			if (!values.keySet().isEmpty()) {
				LorsatoApp
						.getInstance()
						.getRoot()
						.getUserDB()
						.update("product", values, whereClause, whereArgs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves every product owned by oldCaptainId to newCaptainId in one update. Returns false when
	 * the update throws or changes no row. For example, if no product has captainId equal to
	 * oldCaptainId, ret is 0 and the result is false even though nothing went wrong.
	 */
	public static boolean updateProductCaptainAccountId(long newCaptainId,
			long oldCaptainId) {
		boolean result = true;
		try {

			ContentValues values = new ContentValues();
			values.put("captainId", newCaptainId);

			String whereClause = "captainId=?";
			String[] whereArgs = new String[] { String.valueOf(oldCaptainId) };

			int ret = LorsatoApp.getInstance().getRoot().getUserDB()
					.update("product", values, whereClause, whereArgs);
			if (ret <= 0) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the first row map, keyed title, titleImageVersion and captainId, or null when no row
	 * matches. Unlike queryProductById, it does not filter on valid.
	 */
	public static Map getProductCommentRelatedInfo(long productId) {
		try {

			String[] selectionArgs = new String[] { Long
					.toString(productId) };
			Object[] ret = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery("SELECT title, titleImageVersion, captainId FROM product WHERE product.productId=?;",
							selectionArgs);
			if (ret != null && ret.length > 0) {
				return (Map) ret[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Sums the pending comment counts over products for which the current account, from
	 * getRoot().getMe().accountId, has a product_member row with bSilent = 1. Rows with no
	 * matching member have a null bSilent, so the WHERE test drops them.
	 */
	public static int queryAllCommentSilentWait2CheckMsgSize() {
		int count = 0;
		try {
			Object[] ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.rawQuery(
							"SELECT SUM(wait2CheckCommentSize) AS size FROM product "
									+ "LEFT JOIN product_member ON product_member.productId = product.productId "
									+ "AND product_member.accountId = ? "
									+ "WHERE product_member.bSilent = 1;",
							new String[] { Long
									.toString(LorsatoApp.getInstance().getRoot().getMe().accountId) });
			// count stays 0 when the query returns no row or throws. Otherwise the single
			// aggregate row's size column is converted with MapDataUtil.getInt.
			if (ret != null && ret.length > 0) {
				count = MapDataUtil.getInt(((Map) ret[0]).get("size"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Same join and sum as the silent variant, but keeps only member rows with bSilent = 0, so the
	 * two results together cover products where the account is a member with bSilent set to 0 or
	 * 1.
	 */
	public static int queryAllCommentNonSilentWait2CheckMsgSize() {
		int count = 0;
		try {
			Object[] ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.rawQuery(
							"SELECT SUM(wait2CheckCommentSize) AS size FROM product "
									+ "LEFT JOIN product_member ON product_member.productId = product.productId "
									+ "AND product_member.accountId = ? "
									+ "WHERE product_member.bSilent = 0;",
							new String[] { Long
									.toString(LorsatoApp.getInstance().getRoot().getMe().accountId) });
			if (ret != null && ret.length > 0) {
				count = MapDataUtil.getInt(((Map) ret[0]).get("size"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Reads the stored counter directly and returns 0 when no product has this productId.
	 */
	public static int queryCommentWait2CheckMsgSizeByProductId(long productId) {
		int count = 0;
		try {
			Object[] ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.rawQuery(
							"SELECT wait2CheckCommentSize FROM product WHERE productId = ?",
							new String[] { Long.toString(productId) });
			if (ret != null && ret.length > 0) {
				count = MapDataUtil.getInt(((Map) ret[0])
						.get("wait2CheckCommentSize"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The parameter is matched against productId, not the row key id. Only rows with valid = 1 are
	 * returned, so an invalid product yields null just as a missing one does.
	 */
	public static ProductModel queryProductById(long id) {
		String[] selectionArgs = new String[] { Long.toString(id) };
		Object[] result = null;

		try {
			String query = "SELECT * FROM product WHERE valid = 1 AND productId=?;";
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(query, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((result == null) || (result.length == 0)) {
			return null;
		}

		Map map = (Map) result[0];

		return createProduct(map);
	}

	/**
	 * Finds a valid product whose parentProductId equals the argument. If several children match,
	 * only the first returned row is used.
	 */
	public static ProductModel queryChildProductById(long parentProductId) {
		String[] selectionArgs = new String[] { Long.toString(parentProductId) };
		Object[] result = null;

		try {
			String query = "SELECT * FROM product WHERE valid = 1 AND parentProductId=?;";
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(query, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((result == null) || (result.length == 0)) {
			return null;
		}

		Map map = (Map) result[0];

		return createProduct(map);
	}

	public static ProductModel queryParentProductById(long currentProductId) {
		String[] selectionArgs = new String[] { Long.toString(currentProductId) };
		Object[] result = null;

		try {
			// The subquery reads the parent id from the current product's row whatever its valid
			// flag. Only the parent row must have valid = 1, and a product with no parent or an
			// invalid parent gives null.
			String query = "SELECT * FROM product WHERE valid = 1 AND productId=(SELECT parentProductId FROM product WHERE productId=?);";
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(query, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((result == null) || (result.length == 0)) {
			return null;
		}

		Map map = (Map) result[0];

		return createProduct(map);
	}

	/**
	 * Rebuilds a ProductModel from one row map. Each value goes through MapDataUtil, which
	 * converts the raw column objects to long, int, float or String. The valid and time columns
	 * are not read.
	 */
	private static ProductModel createProduct(Map map) {
		long productId = MapDataUtil.getLong(map.get("productId"));
		long categoryId = MapDataUtil.getLong(map.get("categoryId"));
		long captainId = MapDataUtil.getLong(map.get("captainId"));
		long parentProductId = MapDataUtil.getLong(map.get("parentProductId"));
		long childProdudctId = MapDataUtil.getLong(map.get("childProductId"));
		String title = MapDataUtil.getString(map.get("title"));
		int titleImageVersion = MapDataUtil.getInt(map.get("titleImageVersion"));
		String shipRegion = MapDataUtil.getString(map.get("shipRegion"));
		String refundPolicy = MapDataUtil.getString(map.get("refundPolicy"));
		int memberCount = MapDataUtil.getInt(map.get("memberCount"));
		int wait2CheckCommentSize = MapDataUtil.getInt(map
				.get("wait2CheckCommentSize"));
		int numThumbUp = MapDataUtil.getInt(map.get("numThumbUp"));
		int numThumbDown = MapDataUtil.getInt(map.get("numThumbDown"));
		float gradeProduct = MapDataUtil.getFloat(map.get("gradeProduct"));
		float gradeShipping = MapDataUtil.getFloat(map.get("gradeShipping"));
		float gradeCaptain = MapDataUtil.getFloat(map.get("gradeCaptain"));
		int viewCount = MapDataUtil.getInt(map.get("viewCount"));
		int bPublic = MapDataUtil.getInt(map.get("bPublic"));
		float bonus = MapDataUtil.getFloat(map.get("bonus"));
		String titleImageSize = MapDataUtil.getString(map.get("titleImageSize"));
		// The sixth constructor argument is null, so a model built here carries no titleImage even
		// when the row stores one.
		ProductModel model = new ProductModel(productId, categoryId, captainId,
				parentProductId, title, null, titleImageVersion, shipRegion,
				refundPolicy);

		model.setChildProductId(childProdudctId);
		model.setMemberCount(memberCount);
		model.setNewCommentMsg2CheckSize(wait2CheckCommentSize);
		model.setNumThumbUp(numThumbUp);
		model.setNumThumbDown(numThumbDown);
		model.setGradeProduct(gradeProduct);
		model.setGradeShipping(gradeShipping);
		model.setGradeCaptain(gradeCaptain);
		model.setViewCount(viewCount);
		model.setPublic(bPublic);
		model.setBonus(bonus);
		model.setTitleImageSize(titleImageSize);
		return model;
	}

	/**
	 * Returns the productIds of valid public products whose joined deal has one of the given
	 * statuses, optionally restricted to a category, sorted by viewCount and paged. It returns
	 * null, not an empty list, when nothing matches or the query fails.
	 */
	public static ArrayList<Long> queryProductsIdsByCategoryId(long categoryId,
			String[] statuses, int offset, int limit) {
		// Called before the query is built and run, so it happens ahead of the read of deal.status
		// that the status filter depends on.
		DealDao.updateStatusOpen2Locked();

		Object[] result = null;

		try {
			
			StringBuilder sql = new StringBuilder();

			// deal1 is ordered by series descending and then grouped by productId, which gives one
			// newDeal row per product for the join.
			sql.append("SELECT product.productId from product JOIN ( SELECT * FROM (SELECT * FROM deal  ORDER BY series DESC) AS deal1 GROUP BY deal1.productId) AS newDeal ON product.productId = newDeal.productId ");
			sql.append("WHERE product.valid = 1 AND product.bPublic = 1 ");
			// The statuses are pasted into the SQL text unbound, joined by commas. Each entry must
			// therefore already be valid SQL literal text; for example, {"1","2"} produces
			// IN(1,2).
			sql.append("AND newDeal.status IN(" + StringUtils.join(statuses, ",") + ") ");
			
			String[] selectionArgs;
			// The category placeholder comes before LIMIT ?, ? in the SQL, so its argument must be
			// first in selectionArgs. A categoryId of 0 or less means all categories and binds
			// only offset and limit.
			if(categoryId > 0) {
				sql.append("AND product.categoryId=? ");
				selectionArgs = new String[] { Long.toString(categoryId), Integer.toString(offset),
						Integer.toString(limit) };
			}else {
				selectionArgs = new String[] { Integer.toString(offset),
						Integer.toString(limit) };
			}

			// In SQLite, LIMIT a, b means skip a rows and return b. For example, offset 20 and
			// limit 10 return rows 21 to 30. Products with equal viewCount are then ordered by
			// ascending newDeal.startTime.
			sql.append("ORDER BY product.viewCount DESC, newDeal.startTime LIMIT ?, ?");
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), selectionArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if ((result == null) || (result.length == 0)) {
			return null;
		}
		ArrayList<Long> productIds = new ArrayList<Long>();
		for (Object obj : result) {
			Map map = (Map) obj;
			long productId = MapDataUtil.getLong(map.get("productId"));
			productIds.add(productId);
		}
		return productIds;
	}

	/**
	 * Stores the boolean as the integer 1 or 0 in the enabled column. No other method here reads
	 * that column.
	 */
	public static void updateEnabledByProductId(long productId,
			boolean enabled) {
		try {
			ContentValues values = new ContentValues();
			values.put("enabled", enabled ? 1 : 0);
			String whereClause = "productId=?";
			String[] whereArgs = new String[] { String.valueOf(productId) };
			LorsatoApp.getInstance().getRoot().getUserDB()
					.update("product", values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the stored counter with count, whatever its value. It has no sentinel skip like
	 * the one in updateProductByProductId, so 0 or a negative number is stored as given.
	 */
	public static void updateWait2CheckCommentSizeByProductId(long productId,
			int count) {
		try {
			ContentValues values = new ContentValues();
			values.put("wait2CheckCommentSize", count);
			String whereClause = "productId=?";
			String[] whereArgs = new String[] { String.valueOf(productId) };
			LorsatoApp.getInstance().getRoot().getUserDB()
					.update("product", values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return {title, titleImageVersion}
	 */
	public static String[] getProductTitleAndTitleImgVersionByProductId(long productId) {
		String[] selectionArgs = new String[] { Long.toString(productId) };
		Object[] result = null;

		try {
			String query = "SELECT title, titleImageVersion FROM product WHERE valid = 1 AND productId=?;";
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(query, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Like queryProductById, it requires valid = 1. titleImageVersion is returned as text
		// through MapDataUtil.getString, so callers must parse it if they need a number.
		return (result == null || result.length == 0) ? null : new String[] { 
				MapDataUtil.getString(((Map) result[0]).get("title")),
				MapDataUtil.getString(((Map) result[0]).get("titleImageVersion"))
				};
	}

}
