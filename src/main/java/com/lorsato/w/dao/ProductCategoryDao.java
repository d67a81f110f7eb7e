/*
 * Stores and reads product categories in the "product_category" table of the user database reached
 * through the LorsatoApp root. Each row holds an id, three level ids, a name and a fee ratio, and
 * a level id of 0 marks an unused level. Writers build ContentValues, while readers turn each raw
 * query row, returned as an array of Maps, into a model through createCategory. Each public method
 * catches and prints its own exceptions, so a failure shows up as no change or a null result
 * rather than a thrown error.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class ProductCategoryDao {

	public static void clearProductCategory() {
		try {
			// A null where clause removes every row in the table, the same effect as
			// deleteAllCategroy.
			String whereCluause = null;
			String[] whereArgs = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("product_category", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All six columns are written as given, including zero level ids, which the queries below read
	 * as unused levels.
	 */
	public static void insertCategroy(ProductCategoryModel _categoryModel) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", _categoryModel.getId());
			contentValues.put("level1", _categoryModel.getLevel1Id());
			contentValues.put("level2", _categoryModel.getLevel2Id());
			contentValues.put("level3", _categoryModel.getLevel3Id());
			contentValues.put("name", _categoryModel.getName());
			contentValues.put("feeRatio", _categoryModel.getFeeRatio());
			LorsatoApp.getInstance().getRoot().getUserDB()
					.insert("product_category", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllCategroy() {
		try {
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("product_category", null, new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateCategory(ProductCategoryModel _categoryModel) {
		try {
			ContentValues contentValues = new ContentValues();
			// Only positive level ids are written, so an id of 0 or below keeps the stored value,
			// and this method cannot reset a level back to 0.
			if (_categoryModel.getLevel1Id() > 0) {
				contentValues.put("level1", _categoryModel.getLevel1Id());
			}
			if (_categoryModel.getLevel2Id() > 0) {
				contentValues.put("level2", _categoryModel.getLevel2Id());
			}
			if (_categoryModel.getLevel3Id() > 0) {
				contentValues.put("level3", _categoryModel.getLevel3Id());
			}
			// A null name keeps the stored name.
			if (_categoryModel.getName() != null) {
				contentValues.put("name", _categoryModel.getName());
			}
			// The fee ratio is always written, so a default ratio in the model overwrites the
			// stored one, and the map is never empty when the check below runs.
			contentValues.put("feeRatio", _categoryModel.getFeeRatio());
			String whereClause = "id=?";
			// The id is bound as a string argument; if no row has this id, nothing changes.
			String[] whereArgs = new String[] { String.valueOf(_categoryModel.getId()) };
			if (!contentValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("product_category", contentValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static ArrayList<ProductCategoryModel> queryAllLevel1Category() {
		Object[] result = null;
		try {
			String[] whereArgs = new String[] {};
			StringBuilder stringBuilder = new StringBuilder();
			// Level-1 rows are those whose second and third levels are both 0.
			stringBuilder.append("SELECT * FROM product_category WHERE level2='0' AND level3='0';");
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(stringBuilder.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the query fails or finds no rows, so callers must expect null rather
		// than an empty list.
		ArrayList<ProductCategoryModel> categoryModels = null;
		if (result != null && result.length != 0) {
			categoryModels = new ArrayList<ProductCategoryModel>(0);
			for (int i = 0; i < result.length; i++) {
				Map map = (Map) result[i];
				ProductCategoryModel model = createCategory(map);
				categoryModels.add(model);
			}
		}
		return categoryModels;
	}
	
	public static ArrayList<ProductCategoryModel> queryLevel1DetailList(long level1) {
		Object[] result = null;
		try {
			String[] whereArgs = new String[] { String.valueOf(level1) };
			StringBuilder stringBuilder = new StringBuilder();
			// Matches every row under the given level1 with a nonzero level2, so both second- and
			// third-level rows come back: for level1=5, rows (5,7,0) and (5,7,9) match but (5,0,0)
			// does not.
			stringBuilder.append("SELECT * FROM product_category WHERE level2<>'0' AND level1=?;");
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(stringBuilder.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<ProductCategoryModel> categoryModels = null;
		if (result != null && result.length != 0) {
			categoryModels = new ArrayList<ProductCategoryModel>(0);
			for (int i = 0; i < result.length; i++) {
				Map map = (Map) result[i];
				ProductCategoryModel model = createCategory(map);
				categoryModels.add(model);
			}
		}
		return categoryModels;
	}

	
	public static ArrayList<ProductCategoryModel> queryAllCategoryList() {
		Object[] result = null;
		try {
			String[] whereArgs = new String[] {};
			StringBuilder stringBuilder = new StringBuilder();
			// Only rows with all three levels set, that is third-level categories, are returned.
			stringBuilder.append("SELECT * FROM product_category WHERE level1 <> 0 AND level2 <> 0 AND level3 <> 0;");
			result = LorsatoApp.getInstance().getRoot().getUserDB()
							.rawQuery(stringBuilder.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<ProductCategoryModel> categoryModels = null;
		if (result != null && result.length != 0) {
			categoryModels = new ArrayList<ProductCategoryModel>(0);
			for (int i = 0; i < result.length; i++) {
				Map map = (Map) result[i];
				ProductCategoryModel model = createCategory(map);
				categoryModels.add(model);
			}
		}
		return categoryModels;
	}
	
	public static ProductCategoryModel queryCategoryById(long _id) {
		Object[] result = null;
		try {
			String[] whereArgs = new String[] {String.valueOf(_id)};
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT * FROM product_category WHERE id=?;");
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(stringBuilder.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ProductCategoryModel categoryModel = null;
		if (result != null && result.length != 0) {
			// Only the first row is used, so any further rows with the same id are ignored.
			Map map = (Map) result[0];
			categoryModel = createCategory(map);
		}
		return categoryModel;
	}
	
	/**
	 * The map keys must match the column names written by insertCategroy, and MapDataUtil converts
	 * each raw value into the type the model constructor needs.
	 */
	private static ProductCategoryModel createCategory(Map map) {
		long id = MapDataUtil.getLong(map.get("id"));
		long level1Id = MapDataUtil.getLong(map.get("level1"));
		long level2Id = MapDataUtil.getLong(map.get("level2"));
		long level3Id = MapDataUtil.getLong(map.get("level3"));
		String name = MapDataUtil.getString(map.get("name"));
		float feeRatio = MapDataUtil.getFloat(map.get("feeRatio"));
		return new ProductCategoryModel(id, level1Id, level2Id, level3Id, name, feeRatio);
	}

}
