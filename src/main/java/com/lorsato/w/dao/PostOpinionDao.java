/*
 * Stores, edits and reads rows of the post_opinion table in the user database reached through
 * LorsatoApp's root, converting between table rows and PostOpinionModel. Every method catches any
 * exception and only prints its stack trace, so a failed write is silent and a failed read looks
 * the same as an empty result. Delete and single lookup address rows by the id column, but update
 * matches on opinionId. Both readers share creatPostOpinion to turn a row map into a model.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PostOpinionModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PostOpinionDao {
    public static final String TAG = PostOpinionDao.class.getName();
    /**
     * Created lazily by getInstance on its first call and returned on each later call.
     */
    public static PostOpinionDao mPostOpinion = null;

    public static PostOpinionDao getInstance() {
        if (mPostOpinion == null) {
            mPostOpinion = new PostOpinionDao();

        }
        return mPostOpinion;
    }

    public void clearPostOpinion() {
        try {
            // No where clause and no arguments are passed, unlike deletePostOpinion, so the delete
            // is not narrowed to any id.
            String whereCluause = null;
            String[] whereArgs = {};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("post_opinion", whereCluause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void insertPostOpinion(PostOpinionModel _opinionPost) {
        try {
            // All four values are written as given, including zero or negative ones; the id column
            // is not set here.
            ContentValues contentValues = new ContentValues();
            contentValues.put("opinionId", _opinionPost.getOpinionId());
            contentValues.put("postId", _opinionPost.getPostId());
            contentValues.put("accountId", _opinionPost.getAccountId());
            contentValues.put("opinion", _opinionPost.getOpinion());
            LorsatoApp.getInstance().getRoot().getUserDB()
                    .insert("post_opinion", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deletePostOpinion(long _id) {
        try {
            String whereCluause = "id=?";
            String[] whereArgs = {String.valueOf(_id)};
            LorsatoApp.getInstance().getRoot().getUserDB()
                    .delete("post_opinion", whereCluause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePostOpinion(PostOpinionModel _opinionPost) {
        try {
            ContentValues contentValues = new ContentValues();
            // Only fields holding a value are written: ids must be positive and opinion must be
            // zero or more. For example, a model with opinionId 7, postId 0, accountId 3 and
            // opinion 0 writes opinionId, accountId and opinion, and leaves postId unchanged.
            if (_opinionPost.getOpinionId() > 0)
                contentValues.put("opinionId", _opinionPost.getOpinionId());
            if (_opinionPost.getPostId() > 0)
                contentValues.put("postId", _opinionPost.getPostId());
            if (_opinionPost.getAccountId() > 0)
                contentValues.put("accountId", _opinionPost.getAccountId());
            if (_opinionPost.getOpinion() > -1)
                contentValues.put("opinion", _opinionPost.getOpinion());

            // Rows are matched on opinionId, not on the id column, so the opinionId field serves
            // both as a value and as the key.
            String whereClause = "opinionId=?";
            String[] whereArgs = {String.valueOf(_opinionPost.getOpinionId())};
            // When every field was skipped there is nothing to write, so no update is issued.
            if (!contentValues.keySet().isEmpty())
                LorsatoApp.getInstance().getRoot().getUserDB()
                        .update("post_opinion", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query throws; if several rows match,
     * only the first is used.
     */
    public PostOpinionModel queryPostOpinionById(long _id) {
        String[] args = {String.valueOf(_id)};
        Object[] result = null;
        try {
            String rawQuerySql = "SELECT * FROM post_opinion WHERE id=?;";
            result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostOpinionModel model = null;
        if (result != null && result.length != 0) {
            // Each element of the rawQuery result is a map from column name to value for one row.
            HashMap<String, Object> mapData = (HashMap<String, Object>) result[0];
            model = creatPostOpinion(mapData);
        }
        return model;
    }

    /**
     * Reads each column through MapDataUtil and passes id, opinionId, postId, accountId and
     * opinion to the model in that order.
     */
    private PostOpinionModel creatPostOpinion(HashMap<String, Object> mapData) {
        long id = MapDataUtil.getLong(mapData.get("id"));
        long opinionId = MapDataUtil.getLong(mapData.get("opinionId"));
        long postId = MapDataUtil.getLong(mapData.get("postId"));
        long accountId = MapDataUtil.getLong(mapData.get("accountId"));
        int opinion = MapDataUtil.getInt(mapData.get("opinion"));
        return new PostOpinionModel(id, opinionId, postId, accountId, opinion);
    }

    public ArrayList<PostOpinionModel> queryPostOpinionList() {
        String[] whereArgs = {};
        Object[] result = null;
        try {
            String rawQuerySql = "SELECT * FROM post_opinion ;";
            result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null, not empty, when the table has no rows or the query fails, so callers must
        // check for null.
        ArrayList<PostOpinionModel> postOpinionEntitys = null;
        if (result != null && result.length != 0) {
            postOpinionEntitys = new ArrayList<PostOpinionModel>();
            HashMap<String, Object> mapData = null;
            for (int i = 0; i < result.length; i++) {
                mapData = (HashMap<String, Object>) result[i];
                postOpinionEntitys.add(creatPostOpinion(mapData));
            }
        }
        return postOpinionEntitys;
    }
}
