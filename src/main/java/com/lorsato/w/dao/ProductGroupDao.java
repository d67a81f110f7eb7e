/*
 * Stores and reads product-to-chat-group links in the "product_group" table of the user database,
 * which is reached through the app singleton on every call. Writes take a ProductGroupModel and
 * map its eleven fields to columns of the same names. Reads run SQL and turn each returned row map
 * back into a model through createProductGroup. The isHandle column ties the two halves together:
 * insert or update can store isHandle=0, the two count methods count such rows, and
 * cleanUnhandleByGroupId sets them to 1. Every method catches and prints its own exceptions, so
 * callers see a default result instead of an error.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class ProductGroupDao {
    /**
     * Passes a null where clause and an empty argument array, so no row filter is given to the
     * delete.
     */
    public static void clearProductGroup(){
        try {
            String whereCluause = null;
            String[] whereArgs = {};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_group", whereCluause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the value the database insert gives back, or -1 if building the values or inserting
     * throws. Every column is written, including zero and null fields, unlike the selective update
     * below.
     */
    public static long insertProductGroup(ProductGroupModel model) {
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("productGroupId", model.getId());
            values.put("productId", model.getProductId());
            values.put("chatGroupId", model.getChatGroupId());
            values.put("status", model.getStatus());
            values.put("productTitle", model.getProductTitle());
            values.put("chatGroupName", model.getChatGroupName());
            values.put("productTitleImageVersion", model.getProductTitleImageVersion());
            values.put("chatGroupTitleImageVersion", model.getChatGroupTitleImageVersion());
            values.put("isMember", model.isMember());
            values.put("isHandle", model.isHandle());
            values.put("isOfficial", model.isOfficial());
            id = LorsatoApp.getInstance().getRoot().getUserDB().insert("product_group", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Only fields that hold a value treated as "set" are copied, so a partial model leaves other
     * columns untouched. The id field is only used to find the row. The thresholds differ by
     * column: ids and image versions must be above 0, status and isMember above -1, and isHandle
     * and isOfficial above 0. For example, a model with status 0 and isHandle 0 writes status but
     * not isHandle, so this method cannot reset isHandle or isOfficial to 0.
     */
    public static void updateProductGroupById(ProductGroupModel model) {
        try {
            ContentValues values = new ContentValues();
            if (model.getProductId() > 0) {
                values.put("productId", model.getProductId());
            }
            if (model.getChatGroupId() > 0) {
                values.put("chatGroupId", model.getChatGroupId());
            }
            if (model.getStatus() > -1) {
                values.put("status", model.getStatus());
            }
            if (model.getProductTitle() != null) {
                values.put("productTitle", model.getProductTitle());
            }
            if (model.getChatGroupName() != null) {
                values.put("chatGroupName", model.getChatGroupName());
            }
            if (model.getProductTitleImageVersion() > 0) {
                values.put("productTitleImageVersion", model.getProductTitleImageVersion());
            }
            if (model.getChatGroupTitleImageVersion() > 0) {
                values.put("chatGroupTitleImageVersion", model.getChatGroupTitleImageVersion());
            }
            if (model.isMember() > -1) {
                values.put("isMember", model.isMember());
            }
            if (model.isHandle() > 0) {
                values.put("isHandle", model.isHandle());
            }
            if (model.isOfficial() > 0) {
                values.put("isOfficial", model.isOfficial());
            }

            String whereClause = "productGroupId=?";
            String[] whereArgs = new String[]{
                    Long.toString(model.getId())};
            // Skips the database call when no field passed its check, for example a model whose
            // ids and versions are all 0, whose strings are null and whose status and isMember are
            // -1.
            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("product_group", values, whereClause, whereArgs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes at most the rows whose productGroupId matches. A missing id simply matches nothing.
     */
    public static void deleteProductGroupById(long id) {
        try {
            String whereCluause = "productGroupId=?";

            String[] whereArgs = new String[]{Long.toString(id)};

            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_group", whereCluause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every link row for one product, across all chat groups.
     */
    public static void deleteProductGroupByProductId(long productId) {
        try {
            String whereCluause = "productId=?";

            String[] whereArgs = new String[]{Long.toString(productId)};

            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_group", whereCluause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Counts rows in one chat group still marked isHandle=0. queryCount returns a long that is
     * parsed as an int. A count beyond the int range makes parseInt throw, and that case, like any
     * other failure, returns 0.
     */
    public static int queryUnHandleCountByGroupId(final long groupId){
        int count = 0;

        try {
            String sql;
            String[] args;

            sql = "isHandle=0 AND chatGroupId=?";
            args = new String[]{Long.toString(groupId)};
            count = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB().queryCount("product_group", sql, args)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Same isHandle=0 count as above but across all chat groups, with an empty argument array
     * because the clause has no placeholders.
     */
    public static int queryAllUnHandleCount(){
        int count = 0;

        try {
            String sql;
            String[] args;

            sql = "isHandle=0";
            args = new String[]{};
            count = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB().queryCount("product_group", sql, args)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * Returns null both when no row matches and when the query throws, since arr stays null in
     * that case. Only the first row is used if more than one shares the id.
     */
    public static ProductGroupModel queryProductGroupById(long id) {
        String sql = null;

        String[] args = null;

        Object[] arr = null;
        ProductGroupModel productGroupModel = null;
        try {

            sql = "SELECT * FROM product_group WHERE productGroupId=?;";
            args = new String[]{Long.toString(id)};
            arr = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arr == null || arr.length == 0) {
            productGroupModel = null;
        } else {
            Map map = (Map) arr[0];
            productGroupModel = createProductGroup(map);
        }
        return productGroupModel;
    }


    /**
     * Sets isHandle to 1 on every row of the chat group. This removes them from the isHandle=0
     * counts.
     */
    public static void cleanUnhandleByGroupId(long _groupId) {
        try {
            ContentValues values = new ContentValues();
            values.put("isHandle", 1);

            String whereClause = "chatGroupId=?";
            String[] whereArgs = new String[]{
                    String.valueOf(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("product_group", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When captainId equals the current account's id, rows of every status are returned. Otherwise
     * only rows whose status equals PRODUCT_GROUP_STATUS_ON are returned. The SQL is built outside
     * the try, so a failure in getMe() or the singleton is not caught here.
     */
    public static ArrayList<ProductGroupModel> queryProductGroupsByProductId(long productId, long captainId) {
        String sql = null;
        String[] args = null;
        Object[] arr = null;
        if (captainId == LorsatoApp.getInstance().getRoot().getMe().accountId){
            sql = "SELECT * FROM product_group WHERE productId=?;";
            args = new String[]{
                    Long.toString(productId)};
        } else{
            sql = "SELECT * FROM product_group WHERE productId=? AND status=?;";
            args = new String[]{
                    Long.toString(productId),
                    Integer.toString(ProductGlobal.PRODUCT_GROUP_STATUS_ON)};
        }

        try {
            arr = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result is returned as null, not as an empty list, so callers must check for
        // null.
        ArrayList<ProductGroupModel> ProductGroups = null;
        if (arr == null || arr.length == 0) {
            ProductGroups = null;
        } else {
            ProductGroups = new ArrayList<ProductGroupModel>(0);
            for (int i = 0, length = arr.length; i < length; i++) {
                Map map = (Map) arr[i];
                ProductGroupModel product = createProductGroup(map);
                ProductGroups.add(product);
            }
        }
        return ProductGroups;
    }

    /**
     * Joins to the product table so rows can be filtered by the product's captainId. The chat
     * group has no matching column of its own, and the filter is not a status check. SELECT * also
     * returns product columns, but createProductGroup reads only the product_group keys it names.
     */
    public static ArrayList<ProductGroupModel> queryProductGroupsByGroupIdAndCaptainId(long groupId, long captainId) {
        String sql = null;
        String[] args = null;
        Object[] arr = null;

        sql = "SELECT * FROM product_group JOIN product ON product.productId = product_group.productId WHERE chatGroupId = ? AND product.captainId=?;";
        args = new String[]{
                Long.toString(groupId),
                Long.toString(captainId)
        };

        try {
            arr = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As with the other list queries, no rows or a failed query gives null.
        ArrayList<ProductGroupModel> productGroups = null;
        if (arr == null || arr.length == 0) {
            productGroups = null;
        } else {
            productGroups = new ArrayList<ProductGroupModel>(0);
            for (int i = 0, length = arr.length; i < length; i++) {
                Map map = (Map) arr[i];
                ProductGroupModel ProductGroup = createProductGroup(map);
                productGroups.add(ProductGroup);
            }
        }
        return productGroups;
    }

    /**
     * Managers see every link in the chat group. Others see only rows whose status is
     * PRODUCT_GROUP_STATUS_ON, the same rule the product-based query applies to non-captains.
     */
    public static ArrayList<ProductGroupModel> queryProductGroupsByGroupId(long groupId, boolean isManager) {
        String sql = null;
        String[] args = null;
        Object[] arr = null;

        if (isManager) {
            sql = "SELECT * FROM product_group WHERE chatGroupId=?;";
            args = new String[]{
                    Long.toString(groupId)};
        } else {
            sql = "SELECT * FROM product_group WHERE chatGroupId=? AND status=?;";
            args = new String[]{
                    Long.toString(groupId),
                    Integer.toString(ProductGlobal.PRODUCT_GROUP_STATUS_ON)};
        }

        try {
            arr = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<ProductGroupModel> productGroups = null;
        if (arr == null || arr.length == 0) {
            productGroups = null;
        } else {
            productGroups = new ArrayList<ProductGroupModel>(0);
            for (int i = 0, length = arr.length; i < length; i++) {
                Map map = (Map) arr[i];
                ProductGroupModel ProductGroup = createProductGroup(map);
                productGroups.add(ProductGroup);
            }
        }
        return productGroups;
    }

    /**
     * Reads each column by name through MapDataUtil, so the keys must match the column names used
     * by insertProductGroup. Values are passed to the constructor by position, so the argument
     * order here must match ProductGroupModel's constructor.
     */
    private static ProductGroupModel createProductGroup(Map map) {
        long id = MapDataUtil.getLong(map.get("productGroupId"));
        long productId = MapDataUtil.getLong(map.get("productId"));
        long chatGroupId = MapDataUtil.getLong(map.get("chatGroupId"));
        int status = MapDataUtil.getInt(map.get("status"));
        String productTitle = MapDataUtil.getString(map.get("productTitle"));
        String chatGroupName =MapDataUtil.getString(map.get("chatGroupName"));
        int productTitleImageVersion = MapDataUtil.getInt(map.get("productTitleImageVersion"));
        int chatGroupTitleImageVersion = MapDataUtil.getInt(map.get("chatGroupTitleImageVersion"));
        int isMember = MapDataUtil.getInt(map.get("isMember"));
        int isHandle = MapDataUtil.getInt(map.get("isHandle"));
        int isOfficial = MapDataUtil.getInt(map.get("isOfficial"));

        return new ProductGroupModel(id, productId, chatGroupId, status, productTitle, chatGroupName, productTitleImageVersion,
                chatGroupTitleImageVersion, isMember, isHandle, isOfficial);
    }
}
