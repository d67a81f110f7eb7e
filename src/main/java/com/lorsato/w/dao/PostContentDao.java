/*
 * Stores the pieces of content that make up posts in the user database's post_content table. Each
 * row is tied to its post by postId and carries a local id, a contentId, a type, text content and
 * imageBig. Reads convert row maps through createPostContent, writes use ContentValues with the
 * same column names, and every method catches and prints exceptions. A single row is deleted or
 * updated by its local id, looked up by contentId, and listed or deleted as a whole post by
 * postId.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PostContentDao {

    /**
     * Removes all rows of post_content, since no where clause is given to narrow the delete.
     */
    public static void clearPostContent() {
        try {
            String whereClause = null;
            String[] whereArgs = new String[]{};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("post_content", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value from insert, or 0 if it threw. This differs from the -1 default used in
     * PhoneContactDao.
     */
    public static long insertPostContent(PostContentModel _contentPost) {
        long result = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("postId", _contentPost.getPostId());
            contentValues.put("type", _contentPost.getType());
            contentValues.put("content", _contentPost.getContent());
            contentValues.put("contentId", _contentPost.getContentId());
            contentValues.put("imageBig", _contentPost.getImageBig());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("post_content", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void deletePostContent(long _id) {
        try {
            String whereClause = "id=?";
            String[] whereArgs = new String[]{String.valueOf(_id)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("post_content", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every content piece of one post at once, whereas deletePostContent removes a single
     * row by its local id.
     */
    public static void deletePostContentByPostId(long _postId) {
        try {
            String whereClause = "postId=?";
            String[] whereArgs = new String[]{String.valueOf(_postId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("post_content", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Partial update keyed by the local id. Ids and type are written only when positive and
     * strings only when non-null, so this method cannot reset a field to 0 or null. If every field
     * is skipped, no update is issued.
     */
    public static void updatePostContent(PostContentModel _contentPost) {
        try {
            ContentValues contentValues = new ContentValues();
            if (_contentPost.getPostId() > 0) {
                contentValues.put("postId", _contentPost.getPostId());
            }
            if (_contentPost.getContentId() > 0) {
                contentValues.put("contentId", _contentPost.getContentId());
            }
            if (_contentPost.getType() > 0) {
                contentValues.put("type", _contentPost.getType());
            }
            if (_contentPost.getContent() != null) {
                contentValues.put("content", _contentPost.getContent());
            }
            if (_contentPost.getImageBig() != null) {
                contentValues.put("imageBig", _contentPost.getImageBig());
            }
            String whereClause = "id=?";
            String[] whereArgs = new String[]{String.valueOf(_contentPost.getLocalId())};
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("post_content", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this contentId, or null when there is none or the query throws.
     */
    public static PostContentModel queryPostContentByContentId(long _contentId) {
        PostContentModel model;
        String[] args = new String[]{String.valueOf(_contentId)};
        Object[] contentArray = null;
        try {
            String rawQuerySql = "SELECT * FROM post_content WHERE contentId=?;";
            contentArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentArray == null || contentArray.length == 0)
            model = null;
        else {
            HashMap<String, Object> mapData = (HashMap<String, Object>) contentArray[0];
            model = createPostContent(mapData);
        }
        return model;
    }

    /**
     * Column mapping for one row. The constructor takes the local id first, then contentId, then
     * postId.
     */
    private static PostContentModel createPostContent(HashMap<String, Object> mapData) {
        long localId = MapDataUtil.getLong(mapData.get("id"));
        long contendId = MapDataUtil.getLong(mapData.get("contentId"));
        long postId = MapDataUtil.getLong(mapData.get("postId"));
        int type = MapDataUtil.getInt(mapData.get("type"));
        String content = MapDataUtil.getString(mapData.get("content"));
        String imageBig = MapDataUtil.getString(mapData.get("imageBig"));
        return new PostContentModel(localId, contendId, postId, type, content, imageBig);
    }

    /**
     * Returns all pieces of a post in whatever order the database yields them, since the query has
     * no ORDER BY. Returns null rather than an empty list when there are none or the query fails.
     */
    public static ArrayList<PostContentModel> queryPostContentList(long _postId) {
        ArrayList<PostContentModel> postContentEntitys;
        String[] whereArgs = new String[]{String.valueOf(_postId)};
        Object[] posts = null;
        try {
            String rawQuerySql = "SELECT * FROM post_content WHERE postId=?;";
            posts = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (posts == null || posts.length == 0)
            postContentEntitys = null;
        else {
            postContentEntitys = new ArrayList<PostContentModel>();
            for (int i = 0; i < posts.length; i++) {
                HashMap<String, Object> mapData = (HashMap<String, Object>) posts[i];
                postContentEntitys.add(createPostContent(mapData));
            }
        }
        return postContentEntitys;
    }
}
