/*
 * Static helpers that read and write the "post" table in the user database returned by
 * LorsatoApp.getInstance().getRoot().getUserDB(). Writes go through insert, update and delete with
 * ContentValues and "?" bound arguments. Reads go through rawQuery, whose result is an array of
 * per-row maps keyed by column name, and getPostModel turns those maps into PostModel objects.
 * Each public method catches exceptions, prints the stack trace and falls back to 0, null, false
 * or doing nothing. The two update methods build partial updates through putValues2ContentValues,
 * which skips fields left at sentinel values.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostDao {
	
	public static void clearPost() {
		// A null where clause makes delete remove every row in post; the empty whereArgs array has
		// no placeholders to fill.
		String where = null;
		try {
			String[] whereArgs = {};
			LorsatoApp
			.getInstance()
			.getRoot().getUserDB().delete("post", where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes every field of the model, sentinel values included, unlike the partial updates below.
	 * No "id" is put, so that column is left to the table. Returns what the database insert
	 * returns, or 0 if it throws.
	 */
	public static long insertPost(PostModel _postEntity) {
		long id = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("opinion", _postEntity.getOpinion());
			values.put("postId", _postEntity.getPostId());
			values.put("accountId", _postEntity.getAccountId());
			values.put("accountName", _postEntity.getAccountName());
			values.put("accountAvatarVersion", _postEntity.getAccountAvatarVersion());
			values.put("parentPostId", _postEntity.getParentPostId());
			values.put("time", _postEntity.getTime());
			values.put("postText", _postEntity.getPostText());
			values.put("postImagesIds", _postEntity.getPostImagesIds());
			values.put("commentCount", _postEntity.getCommentCount());
			values.put("thumpUpCount", _postEntity.getThumpUpCount());
			values.put("thumpDownCount", _postEntity.getThumpDownCount());
			values.put("viewCount", _postEntity.getViewCount());
			// The column is named bSharedFixed while the getter is getbShareFixed; the column
			// names here must match the map keys read in getPostModel.
			values.put("bSharedFixed", _postEntity.getbShareFixed());
			values.put("bonus", _postEntity.getbBonus());

			id = LorsatoApp
			.getInstance()
			.getRoot().getUserDB().insert("post", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			id = 0;
		}
		return id;
	}
	
	/**
	 * Matches the table's own id column, not postId, so this removes exactly the row that was read
	 * or inserted with that id.
	 */
	public static void deletePostById(long _id) {
		try {
			String where = "id=?";
			String[] whereArgs = { String.valueOf(_id)};
			LorsatoApp
			.getInstance()
			.getRoot().getUserDB().delete("post", where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes rows whose postId matches, whatever their parentPostId. Unlike deletePostByPostId,
	 * rows that point to this post as their parent are kept.
	 */
	public static void deletePostCommentByPostId(long _postId) {
		try {
			String where = "postId=?";
			String[] whereArgs = { String.valueOf(_postId)};
			LorsatoApp
					.getInstance()
					.getRoot().getUserDB().delete("post", where,
							whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deletePostByPostId(long _postId) {
		try {
			// Removes the post itself and every row whose parentPostId names it, so deleting
			// postId 42 also drops the rows stored under parent 42.
			String where = "postId=? or parentPostId= ?";
			String[] whereArgs = { String.valueOf(_postId), String.valueOf(_postId) };
			LorsatoApp
			.getInstance()
			.getRoot().getUserDB().delete("post", where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deletePostCommentByCommentAndParentId(long _postId,
			long _parentPostId) {
		try {
			// The row is deleted only if its parentPostId is greater than the second argument. For
			// example, arguments (42, 0) delete postId 42 only when that row has a nonzero parent,
			// and leave it alone when its parent is 0.
			String where = "postId=? AND parentPostId > ?";

			String[] whereArgs = { Long.toString(_postId),
					Long.toString(_parentPostId) };
			LorsatoApp
			.getInstance()
			.getRoot().getUserDB().delete("post", where, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one page of rows under a parent, oldest first. The result is null, not an empty
	 * list, when no row matches or the query fails.
	 */
	public static List<PostModel> queryPostCommentListByParentId(
			long _parentPostId, 
			int _startIndex, 
			int _limit) {
		String[] param = { Long.toString(_parentPostId), 
				Integer.toString(_startIndex), 
				Integer.toString(_limit) };
		Object[] result = null;

		try {
			// In "LIMIT ?, ?" the first value is the offset and the second the count. With
			// _startIndex 20 and _limit 10, the query returns the 21st to 30th children by time.
			String sql = "SELECT * FROM post WHERE parentPostId= ? ORDER BY time ASC LIMIT ?, ?;";
			result = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null || result.length == 0) {
			return null;
		} else {
			List<PostModel> localPostList = new ArrayList<PostModel>(0);
			for (int i = 0, j = result.length; i < j; i++) {
				PostModel postEntity = getPostModel(result, i);
				localPostList.add(postEntity);
			}

			return localPostList;
		}
	}
	
	/**
	 * Rewrites the avatar version on every row posted by that account, comments included, so
	 * cached rows show the new avatar.
	 */
	public static void updateAccountAvatarVersion(long _accountId, int _accountAvatarVersion) {
		try {
			ContentValues values = new ContentValues();
			values.put("accountAvatarVersion", _accountAvatarVersion);

			String where = "accountId=?";
			String[] whereValue = { Long.toString(_accountId) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp
				.getInstance()
				.getRoot().getUserDB().update("post", values, where, whereValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updatePostById(PostModel _postModel) {
		try {
			// Passing true lets postId itself be rewritten, because the match key here is the row
			// id.
			ContentValues values = putValues2ContentValues(_postModel, true);

			String where = "id=?";
			String[] whereValue = { String.valueOf(_postModel.getId()) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp
				.getInstance()
				.getRoot().getUserDB().update("post", values, where, whereValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updatePostByPostId(PostModel _postModel) {
		try {
			// Passing false keeps postId out of the SET list, because it is the match key. If
			// every field is at its sentinel value, the values are empty and no update is issued.
			ContentValues values = putValues2ContentValues(_postModel, false);
			String where = "postId=?";
			String[] whereValue = { String.valueOf(_postModel.getPostId()) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp
				.getInstance()
				.getRoot().getUserDB().update("post", values, where, whereValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Only the first matching row is returned, whatever its parentPostId. The result is null if no
	 * row matches or the query fails.
	 */
	public static PostModel queryPostByPostId(long _postId) {
		String[] param = { String.valueOf(_postId)};
		Object[] result = null;
		try {
			String sql = "SELECT * FROM post WHERE postId = ? ;";
			result = LorsatoApp.getInstance()
					.getRoot().getUserDB()
					.rawQuery(sql, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null && result.length != 0) {
			return getPostModel(result, 0);
		} else {
			return null;
		}
	}
	
	public static PostModel queryPostByPostIdAndParentId(long _postId) {
		String[] param = { String.valueOf(_postId)};
		Object[] result = null;
		try {
			// The parentPostId=0 filter restricts the match to the top-level row for this postId,
			// so a child row sharing the postId is not returned.
			String sql = "SELECT * FROM post WHERE postId = ? AND parentPostId=0 ;";
			result = LorsatoApp.getInstance()
					.getRoot().getUserDB()
					.rawQuery(sql, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null && result.length != 0) {
			return getPostModel(result, 0);
		} else {
			return null;
		}
	}
	
	public static long queryPostLatestId() {
		String[] param = null;
		long latestId = 0;
		Object[] result = null;
		try {
			// alias the aggregate so the row map is keyed by "postId"
			String sql = "SELECT MAX(postId) AS postId FROM post;";
			result = LorsatoApp
					.getInstance()
					.getRoot().getUserDB()
					.rawQuery(sql, param);
			// MAX over an empty table still yields one row whose postId is NULL, so the null check
			// maps that case to 0 instead of passing null to MapDataUtil.
			if (result != null && result.length > 0) {
				latestId = ((Map<String, Object>) result[0])
						.get("postId") == null ? 0
						: MapDataUtil
								.getLong(((Map<String, Object>) result[0])
										.get("postId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return latestId;
	}
	
	public static boolean updateAccountId(long _newAccountId,
			long _oldAccountId,
			String _nickName) {
		// The method reports false both when the update throws and when it touches no rows. Moving
		// an account with no cached posts therefore also returns false.
		boolean success = true;
		try {
			ContentValues values = new ContentValues();
			values.put("accountId", _newAccountId);
			values.put("accountName", _nickName);

			// Every row by the old account gets the new accountId and the new accountName in a
			// single update.
			String where = "accountId=?";
			String[] whereValue = { String.valueOf(_oldAccountId) };

			int result = LorsatoApp
					.getInstance()
					.getRoot().getUserDB()
					.update("post", values, where, whereValue);
			if (result <= 0) {
				success = false;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Builds a partial update by keeping only fields that differ from their "unset" sentinel
	 * values. Opinion, the counts and bSharedFixed treat -1 as unset, so 0 is written. The ids and
	 * time need a value above 0. Strings must be non-null. Avatar version is written only above 1,
	 * so 0 or 1 never overwrite a stored version.
	 */
	private static ContentValues putValues2ContentValues(PostModel _postModel, boolean _isUpdateById) {
		ContentValues values = new ContentValues();

		if(_isUpdateById) {
			if(_postModel.getPostId() > 0)
				values.put("postId", _postModel.getPostId());
		}
		if(_postModel.getOpinion() > -1)
			values.put("opinion", _postModel.getOpinion());
		if(_postModel.getPostText() != null)
			values.put("postText", _postModel.getPostText());
		if(_postModel.getAccountName() != null)
			values.put("accountName", _postModel.getAccountName());
		if(_postModel.getAccountAvatarVersion() > 1)
			values.put("accountAvatarVersion", _postModel.getAccountAvatarVersion());
		if(_postModel.getPostImagesIds() != null)
			values.put("postImagesIds", _postModel.getPostImagesIds());

		if(_postModel.getAccountId() > 0)
			values.put("accountId", _postModel.getAccountId());
		if(_postModel.getParentPostId() > 0)
			values.put("parentPostId", _postModel.getParentPostId());
		if(_postModel.getTime() > 0)
			values.put("time", _postModel.getTime());
		if(_postModel.getCommentCount() > -1)
			values.put("commentCount", _postModel.getCommentCount());
		if(_postModel.getThumpUpCount() > -1)
			values.put("thumpUpCount", _postModel.getThumpUpCount());
		if(_postModel.getThumpDownCount() > -1)
			values.put("thumpDownCount", _postModel.getThumpDownCount());
		if(_postModel.getViewCount() > -1)
			values.put("viewCount", _postModel.getViewCount());
		if(_postModel.getbShareFixed() > -1)
			values.put("bSharedFixed", _postModel.getbShareFixed());
		// Bonus is written only when true, so these updates can set it to true but can never reset
		// it to false.
		if(_postModel.getbBonus())
			values.put("bonus", _postModel.getbBonus());
		return values;
	}
	
	private static PostModel getPostModel(Object[] result, int _index) {
		// Each row of the rawQuery result is cast to HashMap, so the row maps must be HashMap
		// instances, not just Map.
		HashMap<String, Object> values = (HashMap<String, Object>) result[_index];

		long id = MapDataUtil.getLong(values.get("id"));
		long postId = MapDataUtil.getLong(values.get("postId"));
		long accountId = MapDataUtil.getLong(values.get("accountId"));
		String accountName = MapDataUtil.getString(values.get("accountName"));
		Integer accountAvatarVersion = MapDataUtil.getInt(values.get("accountAvatarVersion"));
		long parentPostId = MapDataUtil.getLong(values.get("parentPostId"));
		// Time is read as a string and parsed below with Long.parseLong. A value that is not a
		// decimal number throws here, and the callers invoke this method outside their try blocks,
		// so that exception reaches their callers.
		String time = MapDataUtil.getString(values.get("time"));
		Integer viewCount = MapDataUtil.getInt(values.get("viewCount"));
		Integer commentCount = MapDataUtil.getInt(values.get("commentCount"));
		Integer thumpUpCount = MapDataUtil.getInt(values.get("thumpUpCount"));
		Integer thumpDownCount = MapDataUtil.getInt(values.get("thumpDownCount"));
		String postText = MapDataUtil.getString(values.get("postText"));
		String postImagesIds = MapDataUtil.getString(values.get("postImagesIds"));
		Integer opinion = MapDataUtil.getInt(values.get("opinion"));
		Integer bSharedFixed = MapDataUtil.getInt(values.get("bSharedFixed"));
		boolean bonus = MapDataUtil.getBoolean(values.get("bonus"));

		return new PostModel(
				id, 
				postId,
				accountId,
				accountName, 
				accountAvatarVersion,
				parentPostId, 
				Long.parseLong(time),
				viewCount,
				commentCount,
				thumpUpCount,
				thumpDownCount,
				postText,
				postImagesIds,
				opinion,
				bSharedFixed,
				bonus
				);
	}
	
	/**
	 * Returns {postText, postImagesIds, bonus} for the top-level row with this postId, with bonus
	 * in its string form. The result is null when there is no such row or the query fails.
	 */
	public static String[] queryPostTextAndImgByPostIdAndParentId(long _postId) {
		String[] param = { String.valueOf(_postId)};
		Object[] result = null;
		try {
			String sql = "SELECT postText, postImagesIds, bonus FROM post WHERE postId = ? AND parentPostId=0 ;";
			result = LorsatoApp.getInstance()
					.getRoot().getUserDB()
					.rawQuery(sql, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String postText, postImagesIds, bonus;
		String[] postTextAndImg = null;
		if (result != null && result.length != 0) {
			postText = MapDataUtil.getString(((Map<String, Object>) result[0]).get("postText"));
			postImagesIds = MapDataUtil.getString(((Map<String, Object>) result[0]).get("postImagesIds"));
			// Bonus is kept as a string, so the returned array holds all three values as strings.
			bonus = MapDataUtil.getString(((Map<String, Object>) result[0]).get("bonus"));
			 postTextAndImg = new String[]{postText, postImagesIds, bonus};
		}
		return postTextAndImg;
	}
	
	
}
