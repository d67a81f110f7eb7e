/*
 * Stores and reads notification rows about activity on posts in the "post_notification_related"
 * table of the user database, reached each time through
 * LorsatoApp.getInstance().getRoot().getUserDB(). Writes copy PostRelatedModel fields into
 * ContentValues. Reads turn each result row, a HashMap of column name to value, back into a model
 * through createPostRelated. Every method catches and prints its own exceptions, so a failure
 * reaches the caller only as a fallback result: 0, null, false, an empty list, or nothing for void
 * methods. The class keeps no state of its own, and its methods can be called in any order.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PostNotificationRelatedDao {
	/**
	 * Passes a null where clause and an empty argument array, so no row filter is given to the
	 * delete. A failure is printed and swallowed, so the caller cannot tell whether the table was
	 * cleared.
	 */
	public static void clearPostNotificationRelated() {
		String whereClause = null;
		try {
			String[] whereArgs = {};

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//取actionTime最新的一条关联提醒的postRelatedId
	public static long getLastPostNotificationRelatedId(){
		String rawQuerySql;
		Object[] result = null;
		try {
			// Sorting by actionTime descending with LIMIT 0, 1 returns at most one row, the latest
			// by action time. The postRelatedId of that row is returned, not its local id.
			rawQuerySql = "SELECT postRelatedId FROM post_notification_related ORDER BY actionTime DESC LIMIT 0, 1;";

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns 0 both when the table is empty and when the query threw, so the caller cannot
		// tell the two apart.
		if (null == result || result.length == 0) {
			return 0;
		}

		HashMap<String, Object> mapData = (HashMap<String, Object>) result[0];

		return MapDataUtil.getLong(mapData.get("postRelatedId"));
	}

	public static void deletePostRelatedByPostIdAndActionTimeAndActionAccountId(long _postId,long _actionTime,long _actionAccountId){
		try {
			// All three columns must match. Values are bound as strings through the placeholders,
			// in the same order as the question marks.
			String whereClause = "postId=? AND actionTime=? AND actionAccountId=?";
			String[] whereArgs = {String.valueOf(_postId),String.valueOf(_actionTime),String.valueOf(_actionAccountId)};

			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every model field to its column, including postText and both avatar versions. The
	 * local "id" column is not written here.
	 */
	public static void insertPostNotificationRelated(PostRelatedModel _relatedPost) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("postRelatedId", _relatedPost.getPostRelatedId());
			contentValues.put("hostAccountId", _relatedPost.getHostAccountId());
			contentValues.put("postId", _relatedPost.getPostId());
			contentValues.put("postAccountId", _relatedPost.getPostAccountId());
			contentValues.put("actionPostId", _relatedPost.getActionPostId());
			contentValues.put("actionAccountId", _relatedPost.getActionAccountId());
			contentValues.put("actionTime", _relatedPost.getActionTime());
			contentValues.put("actionType", _relatedPost.getActionType());
			contentValues.put("actionString", _relatedPost.getActionString());
			contentValues.put("postAccountName", _relatedPost.getPostAccountName());
			contentValues.put("actionAccountName", _relatedPost.getActionAccountName());
			contentValues.put("postText", _relatedPost.getPostText());
			contentValues.put("postAccountAvatarVersion", _relatedPost.getPostAccountAvatarVersion());
			contentValues.put("actionAccountAvatarVersion", _relatedPost.getActionAccountAvatarVersion());
			contentValues.put("bRead", _relatedPost.getbRead());
			contentValues.put("jsonContent", _relatedPost.getJsonContent());

			// insert
			LorsatoApp.getInstance().getRoot().getUserDB()
					.insert("post_notification_related", null, contentValues);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the avatar version on every row in which this account is the actor, so all of that
	 * account's notifications change together.
	 */
	public static void updateActionAccountAvatarVersion(long _actionAccountId, int _actionAccountAvatarVersion) {

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("actionAccountAvatarVersion", _actionAccountAvatarVersion);

			String whereClause = "actionAccountId=?";
			String[] whereArgs = { Long.toString(_actionAccountId) };

			// The map always holds the one value put above, so the update always runs.
			if (!contentValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("post_notification_related", contentValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//删除两个账户之间互相产生的指定类型关联提醒
	public static void deletePostNotificationRelatedForwardByAccountId(long _newAccountId,long _oldAccountId,int _actionType){
		try {
			// Removes notifications of one action type that the two accounts made on each other's
			// posts, in both directions. For example, with new=5, old=9 and type=3, it deletes
			// rows with postAccountId 5, actionAccountId 9, type 3, and rows with postAccountId 9,
			// actionAccountId 5, type 3.
			String whereClause = "(postAccountId=? AND actionAccountId=? AND actionType=?) OR (postAccountId=? AND actionAccountId=? AND actionType=?)";

			// The argument order must follow the placeholders exactly. The first group binds new
			// then old, and the second group binds old then new.
			String[] whereArgs = {Long.toString(_newAccountId), Long.toString(_oldAccountId), Integer.toString(_actionType),
								  Long.toString(_oldAccountId),Long.toString(_newAccountId), Integer.toString(_actionType)};

			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deletePostNotificationRelatedById(long _id) {
		try {
			// 删掉一条
			String whereClause = "id=?";
			String[] whereArgs = { String.valueOf(_id) };

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//删除有关目标账户的关联提醒
	public static void deletePostNotificationRelatedByTargetAccountId(long _selfAccountId, long _targetAccountId){
		try {
			// 删除与目标账户关联的提醒
			String whereClause = "postAccountId !=? AND actionAccountId = ?";
			String[] whereArgs = { Long.toString(_selfAccountId), Long.toString(_targetAccountId) };

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deletePostNotificationRelatedByPostId(long _postId) {
		try {
			// Removes every notification tied to this post, whatever the action type or actor.
			String whereClause = "postId=?";
			String[] whereArgs = { String.valueOf(_postId) };

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deletePostNotificationRelatedByCommentId(long _actionPostId) {
		try {
			// Matches the actionPostId column, the post produced by the action, rather than the
			// post that was acted on.
			String whereClause = "actionPostId=?";
			String[] whereArgs = { String.valueOf(_actionPostId) };

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updatePostNotificationRelated(PostRelatedModel _relatedPost) {
		try {
			ContentValues contentValues = new ContentValues();

			// Treats -1 or lower as "not set" for numeric fields, a value above 0 for actionTime,
			// and non-null for strings, so only the supplied fields are written. postText and both
			// avatar versions are never updated here.
			if (_relatedPost.getPostRelatedId() > -1L) {
				contentValues.put("postRelatedId", _relatedPost.getPostRelatedId());
			}
			if (_relatedPost.getHostAccountId() > -1L) {
				contentValues.put("hostAccountId", _relatedPost.getHostAccountId());
			}
			if (_relatedPost.getPostId() > -1L) {
				contentValues.put("postId", _relatedPost.getPostId());
			}
			if (_relatedPost.getPostAccountId() > -1L) {
				contentValues.put("postAccountId", _relatedPost.getPostAccountId());
			}
			if (_relatedPost.getActionPostId() > -1L) {
				contentValues.put("actionPostId", _relatedPost.getActionPostId());
			}
			if (_relatedPost.getActionAccountId() > -1L) {
				contentValues.put("actionAccountId", _relatedPost.getActionAccountId());
			}
			if (_relatedPost.getActionTime() > 0) {
				contentValues.put("actionTime", _relatedPost.getActionTime());
			}
			if (_relatedPost.getActionType() > -1) {
				contentValues.put("actionType", _relatedPost.getActionType());
			}
			if (null != _relatedPost.getActionString()) {
				contentValues.put("actionString", _relatedPost.getActionString());
			}
			if (_relatedPost.getbRead() > -1) {
				contentValues.put("bRead", _relatedPost.getbRead());
			}
            if (null != _relatedPost.getPostAccountName()) {
                contentValues.put("postAccountName", _relatedPost.getPostAccountName());
            }
			if (null != _relatedPost.getActionAccountName()) {
				contentValues.put("actionAccountName", _relatedPost.getActionAccountName());
			}
            if(null != _relatedPost.getJsonContent()){
				contentValues.put("jsonContent", _relatedPost.getJsonContent());
			}
			// The row is matched by the model's postRelatedId. For example, a model with
			// postRelatedId 42, bRead 1, every other id -1 and every string null sets
			// postRelatedId=42 and bRead=1 on row 42.
			String whereClause = "postRelatedId=?";
			String[] whereArgs = { String.valueOf(_relatedPost.getPostRelatedId()) };

			// Skips the update when no field passed its check, so an all-default model touches
			// nothing.
			if (!contentValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("post_notification_related", contentValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int queryAllUnreadNotification(int _bRead, int _actionType) {
		int count = 0;
		try {
			// Counts rows with the given read flag whose actionType differs from the excluded one.
			// The long count is narrowed to int, and 0 is returned if the query fails.
			String whereClause = "bRead=? AND actionType !=?";
			String[] whereArgs = { String.valueOf(_bRead), Integer.toString(_actionType) };
			
			long count2 = LorsatoApp.getInstance().getRoot().getUserDB()
					.queryCount("post_notification_related", whereClause, whereArgs);
			count = (int)count2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	public static ArrayList<PostRelatedModel> queryPostNotificationUnreadRelatedId(long _bRead, int _actionType) {
		String rawQuerySql;
		String[] whereArgs;
		Object[] result = null;

		try {
			whereArgs = new String[] { String.valueOf(_bRead), Integer.toString(_actionType) };

			// Only postRelatedId is selected, so every returned model has just that field set and
			// all others left at their constructor defaults.
			rawQuerySql = "SELECT postRelatedId FROM post_notification_related WHERE bRead = ? AND actionType != ?;";

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<PostRelatedModel> postRelatedEntitys;
		if (null != result && result.length != 0) {
			postRelatedEntitys = new ArrayList<PostRelatedModel>(0);

			for (int i = 0; i < result.length; i++) {
				HashMap<String, Object> mapData = (HashMap<String, Object>) result[i];

				long id = MapDataUtil.getLong(mapData.get("postRelatedId"));
				PostRelatedModel postRelatedEntity = new PostRelatedModel();
				postRelatedEntity.setPostRelatedId(id);

				postRelatedEntitys.add(postRelatedEntity);
			}
		} else {
			// Returns null rather than an empty list when nothing matches or the query failed, so
			// callers must null-check.
			postRelatedEntitys = null;
		}
		
		return postRelatedEntitys;
	}

	/**
	 * Sets the read flag on the single row with this postRelatedId.
	 */
	public static void updatePostNotificationReadNum(int bRead, long _relatedId) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("bRead", bRead);
		
		String whereClause = "postRelatedId=?";
		String[] whereArgs = { String.valueOf(_relatedId) };

		// The map always holds bRead, so this check always passes.
		if (!contentValues.keySet().isEmpty()) {
			try {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("post_notification_related", contentValues, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static PostRelatedModel queryPostNotificationRelatedById(long _id, int _actionType) {
		String rawQuerySql;
		String[] whereArgs = { String.valueOf(_id), Integer.toString(_actionType) };
		Object[] result = null;

		try {
			// Matches the local id but also excludes one action type. A row whose actionType
			// equals _actionType yields null even though it exists.
			rawQuerySql = "SELECT * FROM post_notification_related WHERE id=? AND actionType !=?;";

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PostRelatedModel postRelatedEntity;
		if (null != result && result.length != 0) {
			HashMap<String, Object> mapData = (HashMap<String, Object>) result[0];

			postRelatedEntity = createPostRelated(mapData);
		} else {
			postRelatedEntity = null;
		}

		return postRelatedEntity;
	}

	//通过RelatedId查询关联提醒
	public static PostRelatedModel  queryPostNotificationRelatedByRelatedId(long _relatedId){
		String rawQuerySql;
		String[] whereArgs;
		Object[] result = null;

		whereArgs = new String[] { String.valueOf(_relatedId)};

		try {
			rawQuerySql = "SELECT * FROM post_notification_related WHERE postRelatedId=?;";

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PostRelatedModel postRelatedEntity;
		// If more than one row shares this postRelatedId, only the first one returned is used.
		if (null != result && result.length != 0) {
			HashMap<String, Object> mapData = (HashMap<String, Object>) result[0];

			postRelatedEntity = createPostRelated(mapData);
		} else {
			postRelatedEntity = null;
		}
		return postRelatedEntity;
	}

	public static ArrayList<PostRelatedModel> queryPostNotificationRelatedList(int _loadType, long _startRelatedId, int _startIndex,int actionType, int _limit) {
		String rawQuerySql = null;
		String[] whereArgs = null;
		Object[] result = null;

		try {
			// loadType:0->不限postRelatedId, 1->postRelatedId小于起点, 2->postRelatedId大于起点
			if(_loadType == 0) {
				whereArgs = new String[] { Integer.toString(actionType),Integer.toString(_startIndex), Integer.toString(_limit) };
				// LIMIT takes the offset (_startIndex) and then the row count (_limit). Results
				// always come newest postRelatedId first.
				rawQuerySql = "SELECT * FROM post_notification_related WHERE actionType !=? ORDER BY postRelatedId DESC LIMIT ?, ?;";
				
			} else if(_loadType == 1) {
				whereArgs = new String[] { Long.toString(_startRelatedId), Integer.toString(actionType), Integer.toString(_startIndex), Integer.toString(_limit) };
				// Loads older pages. With a start of 100, offset 0 and limit 20, it returns up to
				// 20 rows with postRelatedId below 100, highest first.
				rawQuerySql = "SELECT * FROM post_notification_related WHERE postRelatedId <? AND actionType !=? ORDER BY postRelatedId DESC LIMIT ?, ?;";
				
			} else if(_loadType == 2) {
				whereArgs = new String[] { Long.toString(_startRelatedId), Integer.toString(actionType), Integer.toString(_startIndex), Integer.toString(_limit) };
				// Loads newer rows, still sorted descending. With a start of 100, offset 0, limit
				// 20 and ids 101 to 150 present, it returns 150 down to 131, not 101 to 120.
				rawQuerySql = "SELECT * FROM post_notification_related WHERE postRelatedId >? AND actionType !=? ORDER BY postRelatedId DESC LIMIT ?, ?;";
				
			}

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<PostRelatedModel> postRelatedEntitys;
		if (null != result && result.length != 0) {
			postRelatedEntitys = new ArrayList<PostRelatedModel>();

			for (int i = 0; i < result.length; i++) {
				HashMap<String, Object> mapData = (HashMap<String, Object>) result[i];
                PostRelatedModel postRelatedEntity = createPostRelated(mapData);

				postRelatedEntitys.add(postRelatedEntity);
			}
		} else {
			// Returns null for no rows or a failed query, the same convention as
			// queryPostNotificationUnreadRelatedId.
			postRelatedEntitys = null;
		}

		return postRelatedEntitys;
	}

	public static ArrayList<PostRelatedModel> queryPostNotificationRelatedByActionAccountId(long _actionAccountId, int _thumbUpType,int _thumbDownType) {
		// Unlike the other list queries, this one returns an empty list, never null, when nothing
		// matches or the query fails.
		ArrayList<PostRelatedModel> postRelatedEntitys = new ArrayList<PostRelatedModel>(0);

		String rawQuerySql;
		String[] whereArgs;

		Object[] result = null;
		try {
			whereArgs = new String[] { Long.toString(_actionAccountId), Integer.toString(_thumbUpType), Integer.toString(_thumbDownType)};

			// Selects the actor's rows whose actionType is either of the two given types. Both
			// type arguments are bound in IN order.
			rawQuerySql = "SELECT * FROM post_notification_related WHERE actionAccountId=? AND actionType IN(?,?)";

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != result) {
			for (int i = 0; i < result.length; i++) {
				HashMap<String, Object> mapData = (HashMap<String, Object>) result[i];
				PostRelatedModel postRelated = createPostRelated(mapData);
				postRelatedEntitys.add(postRelated);
			}
		}
		return postRelatedEntitys;
	}

	public static void delPostNotificationRelatedByPostId(long _postId) {
		try {
			// Deletes with the same postId condition as deletePostNotificationRelatedByPostId.
			String whereClause = "postId=?";
			String[] whereArgs = {String.valueOf(_postId) };

			// delete
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("post_notification_related", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a full model from one result row, reading each stored column through MapDataUtil.
	 */
	private static PostRelatedModel createPostRelated(HashMap<String,Object> mapData) {
		long id = MapDataUtil.getLong(mapData.get("id"));
        long postRelatedId = MapDataUtil.getLong(mapData.get("postRelatedId"));
		long hostAccountId = MapDataUtil.getLong(mapData.get("hostAccountId"));
		long postId = MapDataUtil.getLong(mapData.get("postId"));
		long postAccountId = MapDataUtil.getLong(mapData.get("postAccountId"));
		long actionPostId = MapDataUtil.getLong(mapData.get("actionPostId"));
		long actionAccountId = MapDataUtil.getLong(mapData.get("actionAccountId"));
		long actionTime = MapDataUtil.getLong(mapData.get("actionTime"));
		int actionType = MapDataUtil.getInt(mapData.get("actionType"));
		String actionString = MapDataUtil.getString(mapData.get("actionString"));
		int bRead = MapDataUtil.getInt(mapData.get("bRead"));
		String postAccountName = MapDataUtil.getString(mapData.get("postAccountName"));
		String actionAccountName = MapDataUtil.getString(mapData.get("actionAccountName"));
		String postText = MapDataUtil.getString(mapData.get("postText"));
		int postAccountAvatarVersion = MapDataUtil.getInt(mapData.get("postAccountAvatarVersion"));
		int actionAccountAvatarVersion = MapDataUtil.getInt(mapData.get("actionAccountAvatarVersion"));
        String jsonContent = MapDataUtil.getString(mapData.get("jsonContent"));

        // The constructor positions after postText receive an empty string, four zeros and a final
        // false. No column supplies these values, so they never reflect stored data.
        return new PostRelatedModel(id,postRelatedId,hostAccountId,postId,postAccountId,
                actionPostId,actionAccountId,actionTime,actionType,actionString,bRead,postAccountName,actionAccountName,postText,"",0,0,0,0,postAccountAvatarVersion,
                actionAccountAvatarVersion,jsonContent,false);
	}

	//修改关联提醒
	public static boolean updatePostAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
		// Moves every row owned by the old post account to the new id and rewrites postAccountName
		// with the new nickname in the same update.
		boolean result = false;
		try{
			ContentValues values = new ContentValues();
			values.put("postAccountId", _newAccountId);
			values.put("postAccountName", _nickName);

			String whereClause = "postAccountId=?";
			String[] whereArgs = { String.valueOf(_oldAccountId)};
			int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("post_notification_related", values, whereClause, whereArgs);

			// Returns true only when at least one row changed. A missing account and an exception
			// both give false.
			if(ret>0){
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	//修改关联提醒
	public static boolean updateHostAccountId(long _newAccountId, long _oldAccountId) {
		boolean result = false;
		try{
			ContentValues values = new ContentValues();
			// Reassigns rows from the old host account to the new one. No name column goes with
			// hostAccountId, so only the id changes.
			values.put("hostAccountId", _newAccountId);

			String whereClause = "hostAccountId=?";
			String[] whereArgs = { String.valueOf(_oldAccountId)};
			int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("post_notification_related", values, whereClause, whereArgs);

			if(ret>0){
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	//修改关联提醒
	public static boolean updateActionAccountId(long _newAccountId, long _oldAccountId,String _nickName) {
		boolean result = false;
		try{
			ContentValues values = new ContentValues();
			// Rewrites the actor id and actionAccountName together, so a row cannot keep the new
			// id with the old name. The return value is true only when a row was updated.
			values.put("actionAccountId", _newAccountId);
			values.put("actionAccountName", _nickName);

			String whereClause = "actionAccountId=?";
			String[] whereArgs = { String.valueOf(_oldAccountId)};
			int ret = LorsatoApp.getInstance().getRoot().getUserDB().update("post_notification_related", values, whereClause, whereArgs);

			if(ret>0){
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
