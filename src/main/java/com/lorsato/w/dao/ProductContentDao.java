/*
 * Stores and reads rows of the product_content table in the user database, reached through the
 * LorsatoApp singleton. Each row holds one piece of a product's content, located by the table's
 * id, by productContentId or by productId. The insert, update and delete helpers print and swallow
 * exceptions. Reads turn each returned row Map into a ProductContentModel through
 * createProductContent, which keeps the content text only for the text type. getTxtContent reads
 * that text for a product directly from the content column.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class ProductContentDao {
    
    public static void clearProductContentList() {
        try{
            // A null where clause with no arguments deletes every row in product_content.
            String whereClause = null;
            String[] whereArgs = {};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_content", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 执行插入产品内容操作
     * @param _productContentModel 产品内容model
     * @return -1：插入失败，否则插入的行Id
     */
    public static long insertProductContent(ProductContentModel _productContentModel){
        // Stays -1 when building the values or the insert throws; otherwise it holds the insert's
        // return value.
        long insertedRowId = -1;
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("productContentId", _productContentModel.getProductContentId());
            contentValues.put("productId", _productContentModel.getProdcutId());
            contentValues.put("type", _productContentModel.getType());
            contentValues.put("content", _productContentModel.getContent());
            contentValues.put("imageSize", _productContentModel.getImageSize());
            insertedRowId = LorsatoApp.getInstance().getRoot().getUserDB().insert("product_content", null, contentValues);
        }catch(Exception e){
            e.printStackTrace();
        }
        return insertedRowId;
    }

    /**
     * 删除指定产品ID下的所有内容
     * @param _productId 产品id
     */
    public static void deleteProductContentByProductId(long _productId) {
        try{
            String whereClause = "productId=?";
            String[] whereArgs = {Long.toString(_productId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_content", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的产品内容ID的内容
     * @param _productContentId 产品内容ID
     */
    public static void deleteProductContentByContentId(long _productContentId){
        try{
            // Matches on productContentId alone, so every row with that value is removed, whatever
            // its productId.
            String whereClause = "productContentId = ?";
            String[] whereArgs = {Long.toString(_productContentId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_content", whereClause, whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新产品内容
     * @param _productContentModel 产品内容Model id用于更新定位
     */
    public static void updateProductContent(ProductContentModel _productContentModel){
        try{
            // Only positive ids and type and non-null strings are written, so a type of 0 can't be
            // stored here. The row is located by the local id column, which lets productContentId
            // itself be rewritten.
            ContentValues contentValues = new ContentValues();
            if(_productContentModel.getProdcutId() > 0) contentValues.put("productId", _productContentModel.getProdcutId());
            if(_productContentModel.getProductContentId() > 0) contentValues.put("productContentId", _productContentModel.getProductContentId());
            if(_productContentModel.getType() > 0) contentValues.put("type", _productContentModel.getType());
            if(_productContentModel.getContent() != null) contentValues.put("content", _productContentModel.getContent());
            if(_productContentModel.getImageSize() != null) contentValues.put("imageSize", _productContentModel.getImageSize());

            String whereClause = "id=?";
            String[] whereArgs = {Long.toString(_productContentModel.getId())};
            // No update is issued when no field passed the checks above.
            if(!contentValues.keySet().isEmpty())  LorsatoApp.getInstance().getRoot().getUserDB().update("product_content", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取此产品的所有内容（包括图片）
     * @param _productId 产品ID_面向外键关联
     * @return 内容列表
     */
    public static ArrayList<ProductContentModel> queryProductContentByProductId(long _productId){
        Object[] results = null;
        try{
            String sql = "SELECT * FROM product_content WHERE productId=?;";
            String[] whereArgs = {Long.toString(_productId)};
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Null, not an empty list, when there are no rows or the query threw.
        ArrayList<ProductContentModel> productContents = null;
        if(results != null && results.length != 0){
            productContents = new ArrayList<ProductContentModel>(0);
            for(int i = 0; i < results.length; ++i){
                Map data = (Map)(results[i]);
                productContents.add(createProductContent(data));
            }
        }
        return productContents;
    }

    /**
     * 创建产品内容model对象
     * @param map from database
     * @return handled contentModel
     */
    private static ProductContentModel createProductContent(Map map){
        long id = MapDataUtil.getLong(map.get("id"));
        long productId = MapDataUtil.getLong(map.get("productId"));
        long productContentId = MapDataUtil.getLong(map.get("productContentId"));
        byte type = MapDataUtil.getByte(map.get("type"));
        // Content is kept only for rows of the text type; any other type gets an empty string even
        // when the column holds a value.
        String content = "";
        if (type == ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT){
            content = MapDataUtil.getString(map.get("content"));
        }
        // imageSize is read for every type, not just non-text rows.
        String imageSize = MapDataUtil.getString(map.get("imageSize"));

        return new ProductContentModel(id, productContentId, productId, type, content, imageSize);
    }

    public static String getTxtContent(long productId){
        Object[] objs = null;
        String content = null;
        try{
            String sql = "SELECT content FROM product_content WHERE type = ? AND productId = ?;";
            String[] whereArgs = {Byte.toString( ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT ), Long.toString(productId)};
            objs = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns the content of the first text row found for the product, ignoring any further
        // text rows. It returns null when there is none or the query throws.
        if(objs != null && objs.length != 0){
            Map data = (Map)(objs[0]);
            content = MapDataUtil.getString(data.get("content"));
        }

        return content;
    }
}
