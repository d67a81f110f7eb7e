/*
 * Stores group categories in the group_category table on two levels. A row with level2 0 is the
 * main category for its level1 value, and rows with a nonzero level2 are its subcategories.
 * queryAllLevel1Category groups the rows by level1, replaces each grouped row with the one
 * queryMainCategory finds, and flags whether subcategories exist; querySubCategory lists the
 * children of one level1. Rows are looked up and updated by serverCategoryId, which insertCategroy
 * fills from the model's id. Every method catches and prints exceptions, so a failure shows up
 * only as null, a partial list or no change.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description：聊天组合群组分类数据访问类
 */
public class ChatGroupCategoryDao {
	/**
	 * 查询所有一级分类信息
	 */
	public static ArrayList<ChatGroupCategoryModel> queryAllLevel1Category(){
		ArrayList<ChatGroupCategoryModel> categoryModels = null;
		Object[] result = null;
		int i;
		
		try {
			// GROUP BY level1 yields one row per top-level category. level2Num counts the rows in
			// a group whose level2 is above 0. For example, level1 3 with rows at level2 0, 1 and
			// 2 gives level2Num 2.
			String _sql = "select *, SUM(CASE WHEN categoryTabel.level2 > 0 THEN 1 ELSE 0 END) AS level2Num FROM (SELECT * FROM group_category ORDER BY level1 ASC, level2 DESC) as categoryTabel GROUP BY level1";
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, null);
			// No rows gives null rather than an empty list.
			if(result != null && result.length > 0){
				categoryModels = new ArrayList<ChatGroupCategoryModel>(0);
				for( i = 0; i<result.length; i++){
					Map<?,?> rows = (Map<?, ?>) result[i];
					ChatGroupCategoryModel _chatcategory = createCategory(rows);
					// SQLite gives the other columns of a grouped row from any row of the group
					// (a subcategory with newer SQLite), so the top category is read by its level1.
					ChatGroupCategoryModel mainCategory = queryMainCategory(_chatcategory.getLevel1());
					// When no level2 0 row exists for this level1, the row from the grouped query
					// is kept as it is.
					if (mainCategory != null) {
						_chatcategory = mainCategory;
					}
					
					categoryModels.add(_chatcategory);
					// get(i) is the model just added, because exactly one element is added on each
					// pass. level2Num comes from the grouped row, not from the main category
					// swapped in above.
					categoryModels.get(i).setHasSub(MapDataUtil.getInt(rows.get("level2Num")) > 0);
				}
			}
		} catch (Exception e) {
			// An exception partway through the loop is caught here, and the list with the rows
			// built so far is returned.
			e.printStackTrace();
		}
		return categoryModels;
	}
	
	
	public static void insertCategroy(ChatGroupCategoryModel _categoryModel){
		try {
			ContentValues cv = new ContentValues(); 
			cv.put("serverCategoryId" ,_categoryModel.getId());
			cv.put("level1" ,_categoryModel.getLevel1());
			cv.put("level2" ,_categoryModel.getLevel2());
			cv.put("name" ,_categoryModel.getName());
			LorsatoApp.getInstance().getRoot().getUserDB().insert("group_category", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllCategroy(){
		try {
			LorsatoApp.getInstance().getRoot().getUserDB().delete("group_category", null, new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateCategory(ChatGroupCategoryModel _categoryModel){
		try {
			//put data
			ContentValues cv = new ContentValues();
			
			// level1 and level2 are written only when above 0, so this method cannot move a
			// category back to level2 0. The name is written whenever it is non-null.
			if(_categoryModel.getLevel1() > 0){
				cv.put("level1", _categoryModel.getLevel1());
			}
			
			if(_categoryModel.getLevel2() > 0){
				cv.put("level2", _categoryModel.getLevel2());
			}
			
			if(_categoryModel.getName() != null){
				cv.put("name", _categoryModel.getName());
			}
			
			
			//where
			String whereCause = "serverCategoryId=?";
			String[] _whereArray = new String[1];
			_whereArray[0] = String.valueOf(_categoryModel.getId());
			//执行更改
			if(!cv.keySet().isEmpty()){
				// This runs only when at least one column was set, so a model with both levels at
				// 0 and a null name changes nothing.
				LorsatoApp.getInstance().getRoot().getUserDB().update("group_category", cv, whereCause, _whereArray);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static ChatGroupCategoryModel queryCategoryById(long _id){
		ChatGroupCategoryModel _chatcategory = null;
		Object[] result = null;
		String _sql ;
		try {
			_sql = "SELECT * FROM group_category WHERE serverCategoryId=?;"; 
			String[] _whereArray = new String[1];
			_whereArray[0] = String.valueOf(_id);
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
			if(result != null && result.length > 0){
				Map<?,?> rows = (Map<?, ?>) result[0];
				_chatcategory = createCategory(rows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _chatcategory;
		
	}
	
	public static ArrayList<ChatGroupCategoryModel> querySubCategory(long _level1){
		ArrayList<ChatGroupCategoryModel> _chatcategorys = null;
		Object[] result = null;
		String _sql ;
		int i;
		try {
			// Selects every row under this level1 except the main one, whose level2 is 0.
			_sql = "SELECT * FROM group_category WHERE level2<>'0' AND level1=?;"; 
			String[] _whereArray = new String[1];
			_whereArray[0] = String.valueOf(_level1);
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
			if(result != null && result.length > 0){
				_chatcategorys = new  ArrayList<ChatGroupCategoryModel>(0);
				for( i = 0; i<result.length; i++){
					Map<?,?> rows = (Map<?, ?>) result[i];
					ChatGroupCategoryModel _chatcategory = createCategory(rows);
					_chatcategorys.add(_chatcategory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _chatcategorys;
		
	}
	
	
	public static ChatGroupCategoryModel queryMainCategory(long _level1){
		ChatGroupCategoryModel _chatcategory = null;
		Object[] result = null;
		String _sql ;
		try {
			_sql = "SELECT * FROM group_category WHERE level2='0' AND level1=?;"; 
			String[] _whereArray = new String[1];
			_whereArray[0] = String.valueOf(_level1);
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(_sql, _whereArray);
			if(result != null && result.length > 0){
				// If several rows share this level1 with level2 0, only the first one returned is
				// used.
				Map<?,?> rows = (Map<?, ?>) result[0];
				_chatcategory = createCategory(rows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _chatcategory;
		
	}
	
	private static ChatGroupCategoryModel createCategory(Map<?, ?> rows){
		// Maps one result row to a model, passing the four columns to the constructor in the order
		// id, level1, level2, name.
		int categoryId = MapDataUtil.getInt(rows.get("serverCategoryId"));
		int level1 = MapDataUtil.getInt(rows.get("level1"));
		int level2 = MapDataUtil.getInt(rows.get("level2"));
		String name = MapDataUtil.getString(rows.get("name"));
		
		return new ChatGroupCategoryModel(categoryId, level1, level2, name);
	}
}
