/*
 * Reads and writes rows of the product_member table in the user database reached through
 * LorsatoApp.getInstance().getRoot().getUserDB(). Each row links a product to an account and holds
 * a referrer, timestamps, opinion, level and the bSilent/bActive flags. Writes turn a
 * ProductMemberModel or plain ids into ContentValues. Reads take the Object[] of column-name Maps
 * that rawQuery returns and convert each value with MapDataUtil, going through createProductMember
 * for full rows. Rows are addressed by the id column, by productMemberId, or by the productId and
 * accountId pair, and several methods take the account from getRoot().getMe(). Database calls are
 * wrapped so that an exception is printed and the method falls back to 0, false or null rather
 * than throwing.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class ProductMemberDao {

    /**
     * Passes a null where clause with an empty argument array, so the delete is not limited by any
     * condition on product_member.
     */
    public static void clearProductMember() {
        try {
            String whereClause = null;
            String[] whereArgs = {};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_member", whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every model field as a new row, storing the two booleans as 1 or 0 and the referrer
     * count in the referrer column. Returns the insert result, or 0 when an exception is caught
     * before it is assigned.
     */
    public static long insertProductMember(ProductMemberModel _productMember) {
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("productMemberId", _productMember.getProductMemberId());
            values.put("productId", _productMember.getProductId());
            values.put("accountId", _productMember.getAccountId());
            values.put("referrer", _productMember.getReferrerCount());
            values.put("joinTime", _productMember.getJoinTime());
            values.put("lastViewTime", _productMember.getLastViewTime());
            values.put("bSilent", _productMember.isSilent() ? 1 : 0);
            values.put("opinion", _productMember.getOpinion());
            values.put("bActive", _productMember.isActive() ? 1 : 0);            
            values.put("level", _productMember.getLevel());

            id = LorsatoApp.getInstance().getRoot().getUserDB().insert("product_member", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Removes the membership of one account in one product; the two ids are bound in the same
     * order as the placeholders.
     */
    public static void deleteProductMemberByProductIdAndAccountId(long _productId, long _accountId) {
        try {
            String whereClause = "productId=? AND accountId=?";
            String[] whereArgs = { Long.toString(_productId), Long.toString(_accountId) };

            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_member", whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys on the id column, which is a different column from the productMemberId used by the
     * lookups below.
     */
    public static void deleteProductMemberById(long _id) {
        try {
            String whereClause = "id=?";
            String[] whereArgs = { Long.toString(_id) };

            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_member", whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pages through the current user's active memberships, newest lastViewTime first, and returns
     * only the product ids. Returns null rather than an empty list when nothing matches or the
     * query fails.
     */
    public static ArrayList<Long> queryMyProductIds(int _offset, int _limit) {
        Object[] results = null;
        // DealDao.updateStatusOpen2Locked runs on every call before the query and sits outside the
        // try, so an exception from it reaches the caller.
        DealDao.updateStatusOpen2Locked();

        // Order must match the placeholders: accountId, then LIMIT, then OFFSET. For example,
        // offset 20 and limit 10 yield the 21st to 30th rows.
        String[] args = { Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
                          Integer.toString(_limit),
                          Integer.toString(_offset)
        };

        try {
            final String query = "SELECT productId FROM product_member WHERE accountId = ? AND bActive = 1 ORDER BY lastViewTime DESC LIMIT ? OFFSET ?";
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (results == null || results.length == 0) {
            return null;
        } else {
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                // Each result element is a Map keyed by column name, and MapDataUtil converts the
                // stored value to long.
                long productId = MapDataUtil.getLong(((Map) results[i]).get("productId"));
                ids.add(productId);
            }
            return ids;
        }
    }

    /**
     * Returns the first matching row built by createProductMember, or null when no row matches or
     * the query throws.
     */
    public static ProductMemberModel queryProductMemberByProductIdAndAccountId(long _productId, long _accountId) {
        Object[] results = null;
        String[] args = { Long.toString(_productId), Long.toString(_accountId) };

        try {
            final String query = "SELECT * FROM product_member WHERE productId=? AND accountId=?;";
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (results == null || results.length == 0) {
            return null;
        } else {
            Map member = (Map) results[0];
            return createProductMember(member);
        }
    }

    /**
     * Looks up by productMemberId, not by the id column; returns null when no row is found.
     */
    public static ProductMemberModel queryProductMemberByMemberId(long _productMemberId) {
        Object[] results = null;
        String[] args = { String.valueOf(_productMemberId) };

        try {
            final String query = "SELECT * FROM product_member WHERE productMemberId=?;";
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (results == null || results.length == 0) {
            return null;
        } else {
            Map member = (Map) results[0];
            return createProductMember(member);
        }
    }
    
    /**
     * Rebuilds a full model from one row map, converting each column through MapDataUtil. The
     * referrer column feeds the referrerCount argument, and the 0/1 flag columns become booleans
     * through getBoolean.
     */
    private static ProductMemberModel createProductMember(Map _member) {
        long productMemberId = MapDataUtil.getLong(_member.get("productMemberId"));
        long productId = MapDataUtil.getLong(_member.get("productId"));
        long accountId = MapDataUtil.getLong(_member.get("accountId"));
        int referrerCount = MapDataUtil.getInt(_member.get("referrer"));
        long joinTime = MapDataUtil.getLong(_member.get("joinTime"));
        long lastViewTime = MapDataUtil.getLong(_member.get("lastViewTime"));
        int opinion = MapDataUtil.getInt(_member.get("opinion"));
        boolean bSilent = MapDataUtil.getBoolean(_member.get("bSilent"));
        boolean bActive = MapDataUtil.getBoolean(_member.get("bActive"));
        boolean bBought = MapDataUtil.getBoolean(_member.get("bBought"));
        int level = MapDataUtil.getInt(_member.get("level"));

        return new ProductMemberModel(productMemberId, productId, accountId, referrerCount,
                                      joinTime, lastViewTime, opinion, bSilent, bActive, bBought, level);
    }

    // Only fields holding a set value are written; bSilent and bActive are always written.
    public static void updateProductMemberByMemberId(ProductMemberModel _productMember) {
        try {
            ContentValues values = new ContentValues();
            if (_productMember.getProductId() > 0L) {
                values.put("productId", _productMember.getProductId());
            }
            if (_productMember.getAccountId() > 0L) {
                values.put("accountId", _productMember.getAccountId());
            }
            // Referrer and opinion use -1 as the unset marker, so a value of 0 is still written.
            // Ids, times and level use 0 as the marker, so a level of 0 leaves the stored level
            // unchanged.
            if (_productMember.getReferrerCount() > -1) {
                values.put("referrer", _productMember.getReferrerCount());
            }
            if (_productMember.getJoinTime() > 0L) {
                values.put("joinTime", _productMember.getJoinTime());
            }
            if (_productMember.getLastViewTime() > 0L) {
                values.put("lastViewTime", _productMember.getLastViewTime());
            }
            if (_productMember.getOpinion() > -1) {
                values.put("opinion", _productMember.getOpinion());
            }
            if (_productMember.getLevel() > 0) {
                values.put("level", _productMember.getLevel());
            }
            values.put("bSilent", _productMember.isSilent() ? 1 : 0);
            values.put("bActive", _productMember.isActive() ? 1 : 0);

            // The row is matched by productMemberId, so a model whose productMemberId is not in
            // the table updates no rows.
            String whereClause = "productMemberId=?";
            String[] whereArgs = {Long.toString(_productMember.getProductMemberId())};

            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same partial-update rules as updateProductMemberByMemberId. Here productId and
     * accountId serve only as the match key and are never written, while productMemberId is
     * written when it is positive.
     */
    public static void updateProductMemberByProductIdAndAccountId(ProductMemberModel _productMember) {
        try {
            ContentValues values = new ContentValues();
            if (_productMember.getProductMemberId() > 0L) {
                values.put("productMemberId", _productMember.getProductMemberId());
            }
            if (_productMember.getReferrerCount() > -1) {
                values.put("referrer", _productMember.getReferrerCount());
            }
            if (_productMember.getJoinTime() > 0L) {
                values.put("joinTime", _productMember.getJoinTime());
            }
            if (_productMember.getLastViewTime() > 0L) {
                values.put("lastViewTime", _productMember.getLastViewTime());
            }
            if (_productMember.getOpinion() > -1) {
                values.put("opinion", _productMember.getOpinion());
            }
            if (_productMember.getLevel() > 0) {
                values.put("level", _productMember.getLevel());
            }
            values.put("bSilent", _productMember.isSilent() ? 1 : 0);
            values.put("bActive", _productMember.isActive() ? 1 : 0);

            String whereClause = "productId=? AND accountId=?";
            String[] whereArgs = {Long.toString(_productMember.getProductId()),
                                    Long.toString(_productMember.getAccountId())};

            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets only bActive on the row with the given id. Returns true when at least one row changed,
     * and false when none matched or an exception was caught.
     */
    public static boolean modifyProductMemberActive(long _id, boolean _bActive) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put("bActive", _bActive ? 1 : 0);

            String whereClause = "id=?";
            String[] whereArgs = { String.valueOf(_id) };

            int rows = LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            updated = (rows > 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return updated;
    }

    /**
     * Matches on the id column from getId(). This lets it also rewrite productMemberId, productId
     * and accountId, each only when positive.
     */
    public static void updateProductMemberById(ProductMemberModel _productMember) {
        try {
            ContentValues values = new ContentValues();
            if (_productMember.getProductMemberId() > 0L) {
                values.put("productMemberId", _productMember.getProductMemberId());
            }
            if (_productMember.getProductId() > 0L) {
                values.put("productId", _productMember.getProductId());
            }
            if (_productMember.getAccountId() > 0L) {
                values.put("accountId", _productMember.getAccountId());
            }
            if (_productMember.getReferrerCount() > -1) {
                values.put("referrer", _productMember.getReferrerCount());
            }
            if (_productMember.getJoinTime() > 0L) {
                values.put("joinTime", _productMember.getJoinTime());
            }
            if (_productMember.getLastViewTime() > 0L) {
                values.put("lastViewTime", _productMember.getLastViewTime());
            }
            if (_productMember.getOpinion() > -1) {
                values.put("opinion", _productMember.getOpinion());
            }
            if (_productMember.getLevel() > 0) {
                values.put("level", _productMember.getLevel());
            }
            values.put("bSilent", _productMember.isSilent() ? 1 : 0);
            values.put("bActive", _productMember.isActive() ? 1 : 0);

            String whereClause = "id=?";
            String[] whereArgs = {Long.toString(_productMember.getId())};

            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the current account's rows that are active and not silenced, binding bSilent=0 and
     * bActive=1.
     */
    public static int getTotalNonSilentNum() {
        int count = 0;

        try {
            String whereClause = "bSilent=? AND bActive=? AND accountId=?";
            String[] whereArgs = {Integer.toString(0), Integer.toString(1), Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId) };

            // queryCount returns a long, which is converted through its string form. A count above
            // Integer.MAX_VALUE makes parseInt throw; the exception is caught and the method
            // returns 0.
            count = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB().queryCount("product_member", whereClause, whereArgs)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Returns light models with only id, productId, accountId and referrer filled, built with the
     * four-argument constructor. Returns null when the account has no rows.
     */
    public static ArrayList<ProductMemberModel> queryProductMemberByAccountId(long _accountId) {
        Object[] results = null;
        String[] args = { String.valueOf(_accountId) };

        try {
            final String query = "SELECT * FROM product_member WHERE accountId=?;";
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (results == null || results.length == 0) {
            return null;
        } else {
            ArrayList<ProductMemberModel> models = new ArrayList<>(0);
            for(int i=0;i<results.length;i++) {
                // The first constructor argument comes from the id column here, whereas
                // createProductMember reads productMemberId.
                long id = MapDataUtil.getLong(((Map) results[i]).get("id"));
                long productId = MapDataUtil.getLong(((Map) results[i]).get("productId"));
                long accountId = MapDataUtil.getLong(((Map) results[i]).get("accountId"));
                int referrer = MapDataUtil.getInt(((Map) results[i]).get("referrer"));

                final ProductMemberModel model = new ProductMemberModel(id, productId, accountId, referrer);
                models.add(model);
            }

            return models;
        }
    }

    /**
     * Moves every row from the old account to the new one, for example turning accountId 9 into 5.
     * Returns false when no row had the old id or the update threw.
     */
    public static boolean updateMemberAccountId(long _newAccountId, long _oldAccountId) {
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            values.put("accountId", _newAccountId);

            String whereClause = "accountId=?";
            String[] whereArgs = {String.valueOf(_oldAccountId)};

            int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            if (ret <= 0) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Writes the given value into the referrer column of the row with that id; returns false when
     * no row matched.
     */
    public static boolean updateMemberRefferIdById (long _referrerId, long _id) {
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            values.put("referrer", _referrerId);

            String whereClause = "id=?";
            String[] whereArgs = {Long.toString(_id)};

            int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            if (ret <= 0) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Rewrites referrer values equal to the old account id to the new id, so rows referred by the
     * old account now point at the new one. Returns false when no row matched.
     */
    public static boolean updateMemberRefferId(long _newAccountId, long _oldAccountId) {
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            values.put("referrer", _newAccountId);

            String whereClause = "referrer=?";
            String[] whereArgs = {String.valueOf(_oldAccountId)};

            int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            if (ret <= 0) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Deletes rows where an account is recorded as its own referrer, with both placeholders bound
     * to the same id. Returns false when nothing was deleted.
     */
    public static boolean delSefRefferSelf(long _newAccountId) {
        boolean success = true;
        try {
            String whereClause = "accountId=? AND referrer=?";
            String[] whereArgs = {String.valueOf(_newAccountId), String.valueOf(_newAccountId)};

            int ret = LorsatoApp.getInstance().getRoot().getUserDB().delete("product_member", whereClause, whereArgs);
            if (ret <= 0) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Resets referrer to _defaultReferrer on rows that tie the two accounts to each other in
     * either direction.
     */
    public static boolean resetReferrerId(Long _defaultReferrer, long _newAccountId, long _oldAccountId) {
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            values.put("referrer", _defaultReferrer);

            String whereClause = "(accountId=? AND referrer=?) OR (referrer=?  AND accountId=?)";
            // With new 5 and old 9, the first clause matches accountId 5 with referrer 9, and the
            // second matches accountId 9 with referrer 5.
            String[] whereArgs = {Long.toString(_newAccountId), Long.toString(_oldAccountId),
                                  Long.toString(_newAccountId), Long.toString(_oldAccountId)};

            int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("product_member", values, whereClause, whereArgs);
            if (ret <= 0) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * The account is the current user's, taken from getRoot().getMe() and bound first to match the
     * placeholder order. Returns the first row's bSilent, or false when no row exists or the query
     * fails.
     */
    public static boolean getSilentByProductIdAndAccountId(long productId) {
        try {
            String[] args = { Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),Long.toString(productId) };

            final String query = "SELECT bSilent FROM product_member WHERE product_member.accountId = ? AND product_member.productId=?;";

            Object[] results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, args);
            if (results != null && results.length > 0) {
                return MapDataUtil.getBoolean(((Map) results[0]).get("bSilent"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

}
