/*
 * Reads and writes rows of the post_related table in the user database from
 * LorsatoApp.getInstance().getRoot().getUserDB(), converting between those rows and
 * PostRelatedModel objects. Writes build ContentValues keyed by column name. Reads go through
 * rawQuery, whose Object[] result holds one HashMap per row, and createRelatedModel turns each map
 * into a model. The class keeps no state of its own: every method is static and fetches the
 * database on each call. Database calls sit inside try blocks that print the stack trace and fall
 * back to a default result such as 0, false or null.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows are addressed in different ways here: by postRelatedId for paging and partial updates, by
 * the local id column for single deletes, and by postId, account ids and actionType for bulk
 * deletes.
 */
public class PostRelatedDao {

	/**
	 * 清空PostRelated轉貼消息
	 */

	public static void clearPostRelated() {
		// Passes no where clause and no arguments, so this delete is not narrowed by any column,
		// unlike every other delete in this class; rows of all host accounts are affected.
		try {
			String        whereCluause = null;
			String[]      whereArgs    = {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Copies all 23 model values into columns of the same name, except getbBonus, which goes into
	 * bonus; the local id column is not written. Unlike updatePostRelatedByRelatedId, nothing is
	 * filtered, so -1 or null placeholders are stored as they are. Whether a repeated
	 * postRelatedId is rejected depends on the table schema, not on this method.
	 */
	public static void insertPostRelated(PostRelatedModel _relativePost) {
		try {
		     ContentValues contentValues = new ContentValues();
		     contentValues.put("postRelatedId", _relativePost.getPostRelatedId());
		     contentValues.put("hostAccountId", _relativePost.getHostAccountId());
		     contentValues.put("postId", _relativePost.getPostId());
		     contentValues.put("postAccountId", _relativePost.getPostAccountId());
		     contentValues.put("actionPostId", _relativePost.getActionPostId());
		     contentValues.put("actionAccountId", _relativePost.getActionAccountId());
		     contentValues.put("actionTime", _relativePost.getActionTime());
		     contentValues.put("actionType", _relativePost.getActionType());
		     contentValues.put("actionString", _relativePost.getActionString());
		     contentValues.put("bRead", _relativePost.getbRead());
		     contentValues.put("postAccountName", _relativePost.getPostAccountName());
		     contentValues.put("actionAccountName", _relativePost.getActionAccountName());
		     contentValues.put("postText", _relativePost.getPostText());
		     contentValues.put("postImageIds", _relativePost.getPostImageIds());
		     contentValues.put("viewCount", _relativePost.getViewCount());
		     contentValues.put("thumpUpCount", _relativePost.getThumpUpCount());
		     contentValues.put("thumpDownCount", _relativePost.getThumpDownCount());
		     contentValues.put("commentCount", _relativePost.getCommentCount());
		     contentValues.put("postAccountAvatarVersion", _relativePost.getPostAccountAvatarVersion());
		     contentValues.put("actionAccountAvatarVersion", _relativePost.getActionAccountAvatarVersion());
		     contentValues.put("bBreakPoint", _relativePost.getbBreakPoint());
		     contentValues.put("jsonContent", _relativePost.getJsonContent());
		     contentValues.put("bonus", _relativePost.getbBonus());
		     LorsatoApp.getInstance().getRoot().getUserDB().insert("post_related", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	//刪除評論 from post_related
	public static void deletePostCommentInRelated(long _postId, long _actionPostId){
		// Removes only rows whose postId and actionPostId both match, so other actions on the same
		// post stay; both ids are bound as decimal strings.
		try{
			String	whereCluause  = "postId=? AND actionPostId=?";
			String[] whereArgs    = {String.valueOf(_postId),String.valueOf(_actionPostId)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}


	//刪除評論 from post_related
	public static void deletePostCommentByActionPostId(long _actionPostId){
		// Matches actionPostId alone, so the row for that action goes under whichever post and
		// host account it belongs to.
		try{
			String	whereCluause  = "actionPostId=?";
			String[] whereArgs    = {Long.toString(_actionPostId)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Removes every row that refers to the post, whatever its actionType or host account.
	 */
	public static void deletePostRelatedByPostId(long _postId){
		try{
			String	whereCluause  = "postId=?";
			String[] whereArgs    = {String.valueOf(_postId)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * All three values must match exactly; actionTime is compared as stored, so a time that
	 * differs by any amount from the inserted value deletes nothing.
	 */
	public static void deletePostRelatedByPostIdAndActionTimeAndActionAccountId(long _postId, long _actionTime, long _actionAccountId){
		try{
			String	whereCluause  = "postId=? AND actionTime=? AND actionAccountId=?";
			String[] whereArgs    = {String.valueOf(_postId), String.valueOf(_actionTime), String.valueOf(_actionAccountId)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Partial update keyed by postRelatedId. Numeric fields count as unset at -1 or below, and
	 * strings count as unset when null; unset fields are left out, so their stored columns keep
	 * their values. For example, a model with postId 42 and bRead 1, every other number -1, every
	 * string null and bonus false writes just postId and bRead to the row.
	 */
	public static void updatePostRelatedByRelatedId(PostRelatedModel _relativePost) {
		try{
		     ContentValues contentValues = new ContentValues();
		     if(_relativePost.getHostAccountId() > -1)		    	 contentValues.put("hostAccountId", _relativePost.getHostAccountId());
		     if(_relativePost.getPostId() > -1)					     contentValues.put("postId", _relativePost.getPostId());
		     if(_relativePost.getPostAccountId() > -1)			     contentValues.put("postAccountId", _relativePost.getPostAccountId());
		     if(_relativePost.getActionPostId() > -1)			     contentValues.put("actionPostId", _relativePost.getActionPostId());
		     if(_relativePost.getActionAccountId() > -1)		     contentValues.put("actionAccountId", _relativePost.getActionAccountId());
		     // actionTime uses > 0 rather than > -1, so a time of 0 is treated as unset as well.
		     if(_relativePost.getActionTime() > 0)				     contentValues.put("actionTime", _relativePost.getActionTime());
		     if(_relativePost.getActionType() > -1)				     contentValues.put("actionType", _relativePost.getActionType());
		     if(_relativePost.getActionString() != null)		     contentValues.put("actionString", _relativePost.getActionString());
		     if(_relativePost.getbRead() > -1)					     contentValues.put("bRead", _relativePost.getbRead());
		     if(_relativePost.getPostAccountName() != null)		     contentValues.put("postAccountName", _relativePost.getPostAccountName());
		     if(_relativePost.getActionAccountName() != null)	     contentValues.put("actionAccountName", _relativePost.getActionAccountName());
		     if(_relativePost.getPostText() != null)			     contentValues.put("postText", _relativePost.getPostText());
		     if(_relativePost.getActionAccountName() != null)	     contentValues.put("postImageIds", _relativePost.getPostImageIds());
		     if(_relativePost.getActionAccountName() != null)	     contentValues.put("viewCount", _relativePost.getViewCount());
		     if(_relativePost.getActionAccountName() != null)	     contentValues.put("thumpUpCount", _relativePost.getThumpUpCount());
		     if(_relativePost.getActionAccountName() != null)        contentValues.put("thumpDownCount", _relativePost.getThumpDownCount());
		     if(_relativePost.getbBreakPoint() > -1) 				 contentValues.put("bBreakPoint", _relativePost.getbBreakPoint());
		     if(_relativePost.getActionAccountName() != null) {
		    	 contentValues.put("commentCount", _relativePost.getCommentCount());
		    	 contentValues.put(" postAccountAvatarVersion", _relativePost.getPostAccountAvatarVersion());
		    	 contentValues.put("actionAccountAvatarVersion", _relativePost.getActionAccountAvatarVersion());
		     }
		     if(_relativePost.getJsonContent() != null)	        	 contentValues.put("jsonContent", _relativePost.getJsonContent());
		     // Only a true bonus is written here; a false value leaves the stored column as it
		     // was.
		     if(_relativePost.getbBonus())                           contentValues.put("bonus", _relativePost.getbBonus());
		    	 
		    	 
		     String      whereClause    = "postRelatedId=?";
		     // postRelatedId appears only in the where arguments and never in the values, so this
		     // method cannot move a row to another id.
		     String[]    whereArgs      = {String.valueOf(_relativePost.getPostRelatedId())}; 

			// Skips the call when no field passed its check, so a model with every field unset
			// issues no write at all.
			if(!contentValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", contentValues, whereClause, whereArgs);
			}
										
		}catch(final  Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Copies the four counters from the model onto rows of the same post whose actionType matches
	 * the quoted 0 in the where clause. With a negative postId nothing is put, the guard below
	 * skips the update, and the counters stay as they were.
	 */
	public static void updatePostRelatedByPostIdAndActionType(PostRelatedModel _relativePost) {
		try{
		     ContentValues contentValues = new ContentValues();
		     // postId is written back with the same value used as the where argument, so it does
		     // not change the matched rows' post.
		     if(_relativePost.getPostId() > -1)	{			    	 contentValues.put("postId", _relativePost.getPostId());
		     contentValues.put("viewCount", _relativePost.getViewCount());
		     contentValues.put("thumpUpCount", _relativePost.getThumpUpCount());
		     contentValues.put("thumpDownCount", _relativePost.getThumpDownCount());
		     contentValues.put("commentCount", _relativePost.getCommentCount());
		     }
		     
		    	 
		     String      whereClause    = "postId=? AND actionType = '0'";
		     String[]    whereArgs      = {String.valueOf(_relativePost.getPostId())}; 

			if(!contentValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", contentValues, whereClause, whereArgs);
			}
										
		}catch(final  Exception e){
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 查询自己转帖记录数数量
	 */
	public static long queryPostRelatedCount() {
		// Starts at 0, so a failed count reads the same as an empty table. No filter is passed, so
		// rows of every host account are counted.
		long queryCount = 0;
		try{
			queryCount = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("post_related", null, null);
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		return queryCount;
	}

	/**
	 * 更新转贴主贴作者信息
	 */
	public static boolean updatePostAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
		// Re-points every row whose post author is _oldAccountId to _newAccountId and stores
		// _nickName as that author's name in the same write. Returns true only when the update
		// reports at least one changed row; false covers both no match and a failure.
		try{
			ContentValues values = new ContentValues();
			values.put("postAccountId",   _newAccountId);
			values.put("postAccountName", _nickName);
			String whereClause        = "postAccountId=?";
			String[] whereArgs        = {String.valueOf(_oldAccountId)};

			return LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", values, whereClause, whereArgs) > 0;
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新转贴转贴作者信息的头像版本
	 */
	public static void updateActionAccountAvatarVersion(long _actionAccountId, int _actionAccountAvatarVersion) {
		// Sets the avatar version on all rows where the account acted, across posts and host
		// accounts; postAccountAvatarVersion on rows where the same account is the post author is
		// not touched.
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("actionAccountAvatarVersion", _actionAccountAvatarVersion);
			String 			whereClause  = "actionAccountId=?";
			String[] 	  	whereArgs    = {Long.toString(_actionAccountId)};
			if(contentValues.keySet().isEmpty() == false) {
			LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", contentValues, whereClause, whereArgs);
		}}catch(final Exception e) {
		 e.printStackTrace();
		}
  	  }
	
	
	/**
	 * 更新贴与我相关的回复信息的AccountId
	 */
	public static boolean updateHostAccountId(long _newAccountId, long _oldAccountId) {
		// Moves every row owned by _oldAccountId to _newAccountId, which changes what the paging
		// and latest/oldest id queries return for both accounts; it uses the same true/false rule
		// as updatePostAccountId.
		try{
			ContentValues values  = new ContentValues();
			values.put("hostAccountId",   _newAccountId);
			String       whereClause        = "hostAccountId=?";
			String[]     whereArgs        = {String.valueOf(_oldAccountId)};

			return LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", values, whereClause, whereArgs) > 0;
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新其他人转贴作者信息
	 */
	public static boolean updateActionAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
		// Counterpart of updatePostAccountId for the acting account: id and display name change
		// together on each matching row.
		try{
			ContentValues values    = new ContentValues();
			values.put("actionAccountId",   _newAccountId);
			values.put("actionAccountName", _nickName);
			String   whereClause            = "actionAccountId=?";
			String[] whereArgs              = {String.valueOf(_oldAccountId)};

			return LorsatoApp.getInstance().getRoot().getUserDB().update("post_related", values, whereClause, whereArgs) > 0;
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first row for that postRelatedId as a full model, or null when no row matches or
	 * the query fails; any further rows with the same id are ignored.
	 */
	public static PostRelatedModel queryPostRelatedByRelatedId(long _relatedId) {
		Object[] result = null;
		String	       rawQuerySql = "SELECT * FROM post_related WHERE postRelatedId=?;";
		String[]       whereArgs   = {String.valueOf(_relatedId)};
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}

		PostRelatedModel relativePostEntity = null;
		if(result != null && result.length != 0){
			// Each result element is treated as a column-name map; the cast sits outside the try
			// block, so a ClassCastException here reaches the caller.
			HashMap<String, Object> mapData = (HashMap<String, Object>)result[0];
			relativePostEntity = createRelatedModel(mapData);
		}

		return relativePostEntity;
	}

	/**
	 * Reads only postId and postAccountId, and the returned model has only postAccountId set;
	 * other fields keep whatever the no-argument PostRelatedModel constructor gives them. Returns
	 * null when the post has no rows.
	 */
	public static PostRelatedModel queryPostRelatedByPostId(long _postId) {
		PostRelatedModel	postRelatedEntity = null;
		Object[]	result = null;
		// DISTINCT collapses the many rows of one post into one row per author; if rows disagree
		// on postAccountId, only the first returned row is used.
		String	       rawQuerySql = "SELECT DISTINCT postId, postAccountId FROM post_related WHERE postId=?;";
		String[]       whereArgs   = {String.valueOf(_postId)};
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}

		long 				postAccountId     = 0;
		if(result != null && result.length != 0){
			HashMap<String, Object> mapData          = (HashMap<String, Object>)result[0];
			postAccountId    = MapDataUtil.getLong(mapData.get("postAccountId"));
			// create PostRelated
			postRelatedEntity = new PostRelatedModel();
			postRelatedEntity.setPostAccountId(postAccountId);
		}

		return postRelatedEntity;
	}
	
	/**
	 * Lists every row of the post with a non-zero actionType, newest actionTime first. Returns
	 * null rather than an empty list when there are none, so callers must check for null.
	 */
	public static ArrayList <PostRelatedModel> queryPostRelatedCommentByPostId(long _postId) {
		ArrayList<PostRelatedModel> postRelatedEntitys  = null;
		Object[] result = null;
		
		String	       rawQuerySql = "SELECT * FROM post_related WHERE  postId=? AND actionType != 0  ORDER BY actionTime  DESC;";
		String[]       whereArgs   = {String.valueOf(_postId)};
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}

		if(result != null && result.length != 0){
			 postRelatedEntitys   = new ArrayList<PostRelatedModel>(0);
			for(int i=0; i<result.length; ++i){
				HashMap<String, Object> mapData = (HashMap<String, Object>)result[i];
				PostRelatedModel  relativePostEntity  =  createRelatedModel(mapData);
				postRelatedEntitys.add(relativePostEntity);
			}

		}
		  return postRelatedEntitys;
	}



	/**
	 * Returns the highest postRelatedId stored for the host, or 0 when the host has no rows or the
	 * query fails. LIMIT 0, 1 skips none and takes one; for example, ids 3, 7 and 12 give 12.
	 */
	public static long getLastestPostRelatedIdOfAccount(long _hostAccountId) {
		Object[]	result = null;
		String      rawQuerySql = "SELECT postRelatedId FROM post_related where hostAccountId=? ORDER BY postRelatedId DESC LIMIT 0, 1;";
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[] {String.valueOf(_hostAccountId)});

		} catch(final Exception e) {
			e.printStackTrace();
		}

		long postRelatedId = 0;
		if (result != null && result.length != 0) {
			HashMap<String, Object> mapData	= (HashMap<String, Object>)result[0];
			postRelatedId                   = MapDataUtil.getLong(mapData.get("postRelatedId"));
		}

		return postRelatedId;
	}

	/**
	 * Mirror of the method above with ascending order: ids 3, 7 and 12 give 3. An empty result
	 * again gives 0, so 0 cannot be told apart from an absent record.
	 */
	public static long getOldestPostRelatedIdOfAccount(long _hostAccountId) {
		Object[] result = null;
		String     rawQuerySql = "SELECT postRelatedId FROM post_related where hostAccountId=? ORDER BY postRelatedId ASC LIMIT 1;";
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[] {String.valueOf(_hostAccountId)});
		}
		catch(final Exception e) {
			e.printStackTrace();
		}

		long postRelatedId = 0;
		if (result != null && result.length != 0) {
			HashMap<String, Object> mapData = (HashMap<String, Object>) result[0];
			postRelatedId = MapDataUtil.getLong(mapData.get("postRelatedId"));
		}

		return postRelatedId;
	}


	/**
	 * Pages the host's rows newest first by postRelatedId. A start of 0 asks for the first page;
	 * any other start reads only ids below it, so passing the last id of one page gives the next.
	 * For example, with ids 10 down to 1 and _limit 3, start 0 gives 10, 9, 8, then start 8 gives
	 * 7, 6, 5. Returns null when the page is empty.
	 */
	public static ArrayList<PostRelatedModel> queryPostRelatedList(long _hostAccountId, long _startRelatedId, int _limit) {
		ArrayList<PostRelatedModel> postRelatedEntitys    = null;
		Object[] result = null;
		String	       rawQuerySql = null;
		String[]       whereArgs   = null;
		try{
			if(_startRelatedId == 0)  {
				// Here _startRelatedId is 0, so it also fills the LIMIT offset slot; both branches
				// therefore skip no rows and differ only in the postRelatedId bound.
				whereArgs    = new String[] {String.valueOf(_hostAccountId), String.valueOf(_startRelatedId), String.valueOf(_limit)};
				rawQuerySql = "SELECT * FROM post_related where hostAccountId=? ORDER BY postRelatedId DESC LIMIT ?, ?;";
			}
			else {
				// The offset is fixed at 0 because the postRelatedId<? bound, not an offset, does
				// the paging; the four arguments line up with the four placeholders.
				whereArgs    = new String[] {String.valueOf(_hostAccountId), String.valueOf(_startRelatedId), String.valueOf(0), String.valueOf(_limit)};
				rawQuerySql = "SELECT * FROM post_related where hostAccountId=? AND postRelatedId<? ORDER BY postRelatedId DESC LIMIT ?, ?;";
			}

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){e.printStackTrace();}

		if(result != null && result.length != 0){
			postRelatedEntitys   = new ArrayList<PostRelatedModel>(0);
			for(int i=0; i<result.length; ++i){
				HashMap<String, Object> mapData = (HashMap<String, Object>)result[i];
				PostRelatedModel  relativePostEntity  =  createRelatedModel(mapData);
				postRelatedEntitys.add(relativePostEntity);
			}
		}

		return postRelatedEntitys;
	}


	/**
	 * Fetches all of the host's rows with an id above _startRelatedId, newest first, with no
	 * LIMIT, so the result size depends only on how many rows pass the bound; returns null when
	 * none do.
	 */
	public static ArrayList<PostRelatedModel> queryPostRelatedListLaterThanId(long _hostAccountId, long _startRelatedId) {
		Object[]	result   = null;
		ArrayList<PostRelatedModel> postRelatedEntitys     = null;
		String	       rawQuerySql = null;
		String[]       whereArgs   = null;
		try{
				whereArgs    = new String[] {String.valueOf(_hostAccountId), String.valueOf(_startRelatedId)};
				rawQuerySql = "SELECT * FROM post_related where hostAccountId=? AND postRelatedId>? ORDER BY postRelatedId DESC;";
				result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
			}
		catch(final Exception e)
			{e.printStackTrace();}

		if(result != null && result.length != 0){
			postRelatedEntitys   = new ArrayList<PostRelatedModel>(0);
			for(int i=0; i<result.length; ++i){
				HashMap<String, Object> mapData = (HashMap<String, Object>)result[i];
				PostRelatedModel  relativePostEntity  =  createRelatedModel(mapData);
				postRelatedEntitys.add(relativePostEntity);
			}
		}

		return postRelatedEntitys;
	}



	/**
	 * Same as queryPostRelatedListLaterThanId but narrowed to rows where _actionAccountId acted;
	 * returns null when nothing matches.
	 */
	public static ArrayList<PostRelatedModel> queryMemberPostRelatedListLaterThanId(long _hostAccountId, long _actionAccountId, long _startRelatedId) {
		Object[] result = null;
		String 	  rawQuerySql = "SELECT * FROM post_related WHERE hostAccountId=? AND actionAccountId=? AND postRelatedId>? ORDER BY postRelatedId DESC;";
		String[]    whereArgs   = {String.valueOf(_hostAccountId), String.valueOf(_actionAccountId), String.valueOf(_startRelatedId)};
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}

		ArrayList<PostRelatedModel> postRelatedEntitys  = null;
		if(result != null && result.length != 0){
			postRelatedEntitys   = new ArrayList<PostRelatedModel>(0);
			for(int i=0; i<result.length; i++){
				HashMap<String,Object> mapData = (HashMap<String,Object>)result[i];
				PostRelatedModel  memberPostRelatedEntity = createRelatedModel(mapData);
				postRelatedEntitys.add(memberPostRelatedEntity);
			}
		}

		return postRelatedEntitys;
	}

	/**
	 * Returns the account's rows whose actionType equals either given type, in no set order since
	 * the SQL has no ORDER BY. Unlike the other list queries, this one returns an empty list,
	 * never null, when nothing matches or the query fails.
	 */
	public static ArrayList<PostRelatedModel> queryPostRelatedByActionAccountId(long _actionAccountId, int _thumbUpType, int _thumbDownType) {
		Object[] result = null;
		String	      rawQuerySql = "SELECT * FROM post_related WHERE actionAccountId=? AND actionType IN(?,?)";
		String[]       whereArgs   = {Long.toString(_actionAccountId), Integer.toString(_thumbUpType),Integer.toString(_thumbDownType)};
		try{
			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}

		ArrayList<PostRelatedModel> postRelatedEntitys  = new ArrayList<PostRelatedModel>(0);
		if(result != null){
			for(int i=0; i<result.length; i++){
				HashMap<String,Object> mapData = (HashMap<String,Object>)result[i];
				PostRelatedModel  memberPostRelatedEntity = createRelatedModel(mapData);
				postRelatedEntitys.add(memberPostRelatedEntity);
			}
		}

		return postRelatedEntitys;
	}

	/**
	 * Paging as in queryPostRelatedList, restricted to rows where _actionAccountId acted: start 0
	 * gives the newest page, and any other start reads ids below it.
	 */
	public static ArrayList<PostRelatedModel> queryMemberPostRelatedList(long _hostAccountId, long _actionAccountId, long _startRelatedId, int _limit) {
		Object[] result  = null;
		String	         rawQuerySql  = null;
		String[]       whereArgs   = null;
		try{
			if(_startRelatedId == 0){
				// The start value of 0 doubles as the LIMIT offset here, so the third argument
				// fills the offset slot.
				whereArgs    = new String[] {Long.toString(_hostAccountId), Long.toString(_actionAccountId), Long.toString(_startRelatedId), Integer.toString(_limit)};
				rawQuerySql = "SELECT * FROM post_related where hostAccountId=? AND actionAccountId=? ORDER BY postRelatedId DESC LIMIT ?, ?;";
			}
			else {
				whereArgs    = new String[] {Long.toString(_hostAccountId), Long.toString(_actionAccountId), Long.toString(_startRelatedId), "0", Integer.toString(_limit)};
				rawQuerySql = "SELECT * FROM post_related where hostAccountId=? AND actionAccountId=? AND postRelatedId<? ORDER BY postRelatedId DESC LIMIT ?, ?;";
			}

			result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
		}catch(final Exception e) {e.printStackTrace();}

		// Early return keeps the null-on-empty contract shared with the other paged queries.
		if(result == null || result.length == 0) return null;

		ArrayList<PostRelatedModel> postRelatedEntitys  = new ArrayList<PostRelatedModel>(0);
		for(int i=0; i<result.length; i++){
			HashMap<String,Object> mapData = (HashMap<String,Object>)result[i];
			PostRelatedModel  memberPostRelatedEntity = createRelatedModel(mapData);
			postRelatedEntitys.add(memberPostRelatedEntity);
		}

		return postRelatedEntitys;

	}

	/**
	 * Highest postRelatedId over the whole table for all host accounts, unlike
	 * getLastestPostRelatedIdOfAccount, which is limited to one host.
	 */
	public static long queryPostRelatedLatestId(){
		String[]       whereArgs    = null;

		long latestPostRelatedId = 0;
		try{
			String      rawQuerySql = "SELECT MAX(postRelatedId) AS postRelatedId FROM post_related;";
			Object[]    result      = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, whereArgs);
			if(result != null && result.length > 0) {
				// MAX over an empty table still yields one row whose value is NULL; the null check
				// turns that case into 0 instead of handing null to MapDataUtil.
				latestPostRelatedId = ((Map<String,Object>)result[0]).get("postRelatedId") == null? 0 : MapDataUtil.getLong(((Map<String,Object>)result[0]).get("postRelatedId"));
			}
		}catch(final Exception e) {
			e.printStackTrace();
		}

		return latestPostRelatedId;
	}

	/**
	 * Counts all rows like queryPostRelatedCount but returns an int; the long-to-int cast keeps
	 * only the low 32 bits of a count beyond Integer.MAX_VALUE.
	 */
	public static int localDBRecordSize() {
		int size = 0;
		try{
			String                 whereClause    = "";
			String[]               whereArgs      = {};
			final long queryCount      = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("post_related", whereClause, whereArgs);
			size                                      = (int)queryCount;
		}catch(final  Exception e){
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Maps one row's column map to a model, converting each value through MapDataUtil to the type
	 * the constructor expects; it also reads the local id column that insertPostRelated never
	 * writes. The constructor takes values by position, so bBreakPoint goes after
	 * actionAccountAvatarVersion rather than in reading order. A new column needs both a read here
	 * and the matching argument position.
	 */
	private static PostRelatedModel createRelatedModel(HashMap<String, Object> mapData) {
		// 讀取post資料
		long	id                     = MapDataUtil.getLong(mapData.get("id"));
		long    postRelatedId          = MapDataUtil.getLong(mapData.get("postRelatedId"));
		long    hostAccountId          = MapDataUtil.getLong(mapData.get("hostAccountId"));
		long    postId                 = MapDataUtil.getLong(mapData.get("postId"));
		long    postAccountId          = MapDataUtil.getLong(mapData.get("postAccountId"));
		long    actionPostId           = MapDataUtil.getLong(mapData.get("actionPostId"));
		long    actionAccountId        = MapDataUtil.getLong(mapData.get("actionAccountId"));
		long    actionTime             = MapDataUtil.getLong(mapData.get("actionTime"));
		int     actionType             = MapDataUtil.getInt(mapData.get("actionType"));
		int     bBreakPoint            = MapDataUtil.getInt(mapData.get("bBreakPoint"));
		String  actionString           = MapDataUtil.getString(mapData.get("actionString"));
		int     bRead                  = MapDataUtil.getInt(mapData.get("bRead"));
		String  postAccountName        = MapDataUtil.getString(mapData.get("postAccountName"));
		String  actionAccountName      = MapDataUtil.getString(mapData.get("actionAccountName"));
		String  postText               = MapDataUtil.getString(mapData.get("postText"));
		String  postImageIds           = MapDataUtil.getString(mapData.get("postImageIds"));
		int     viewCount              = MapDataUtil.getInt(mapData.get("viewCount"));
		int     thumpUpCount           = MapDataUtil.getInt(mapData.get("thumpUpCount"));
		int     thumpDownCount         = MapDataUtil.getInt(mapData.get("thumpDownCount"));
		int     commentCount           = MapDataUtil.getInt(mapData.get("commentCount"));
		int     postAccountAvatarVersion = MapDataUtil.getInt(mapData.get("postAccountAvatarVersion"));
		int     actionAccountAvatarVersion = MapDataUtil.getInt(mapData.get("actionAccountAvatarVersion"));
		String  jsonContent               = MapDataUtil.getString(mapData.get("jsonContent"));
		boolean bonus                     = MapDataUtil.getBoolean(mapData.get("bonus"));
		return new PostRelatedModel(
				id,
				postRelatedId,
				hostAccountId,
				postId,
				postAccountId,
				actionPostId,
				actionAccountId,
				actionTime,
				actionType,
				actionString,
				bRead,
				postAccountName,
				actionAccountName,
				postText,
				postImageIds,
				viewCount,
				thumpUpCount,
				thumpDownCount,
				commentCount,
				postAccountAvatarVersion,
				actionAccountAvatarVersion,
				bBreakPoint,
				jsonContent,
				bonus);
	}



	/**
	 * Deletes by the local id column, not by postRelatedId; deletePostRelatedById further down
	 * binds the same filter.
	 */
	public static void delPostRelatedById(long _id)
	{
		try{
			String	whereCluause  = "id=?";
			String[] whereArgs    = {Long.toString(_id)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Removes the host's rows on posts by _postAccountId for every action type except _actionType,
	 * so rows of that one type survive. For example, with _actionType 0, a row of type 0 stays
	 * while rows of types 1 and 2 are deleted.
	 */
	public static void deleteRelatedByPostAccountIdAndHostAccountId(long _hostAccountId, long _postAccountId, int _actionType) {
		try{
			String	whereCluause  = "hostAccountId=? AND postAccountId=? AND actionType !=?";
			String[] whereArgs    = {Long.toString(_hostAccountId), Long.toString(_postAccountId), Integer.toString(_actionType)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the given type made by the acting account, across all posts and host
	 * accounts.
	 */
	public static void deleteRelatedForwardByActionAccountIdAndActionType(long _actionAccountId, int _actionType) {
		try{
			String	whereCluause  = "actionAccountId=? AND actionType=?";
			String[] whereArgs    = {Long.toString(_actionAccountId), Integer.toString(_actionType)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * Deletes rows of one type that link the two accounts in either direction. With _newAccountId
	 * A and _oldAccountId B, a row for a post by A acted on by B matches the first group, and a
	 * row where A acted on a post by B matches the second.
	 */
	public static void deleteRelatedForwardByAccountIdAndActionType(long _newAccountId, long _oldAccountId, int _actionType) {
		try{
			String	whereCluause  = "(postAccountId=? AND actionAccountId=? AND actionType=?) OR (actionAccountId=? AND postAccountId=? AND actionType=?)";
			// The six arguments follow placeholder order, so the same pair appears twice and is
			// matched to swapped columns in the second group.
			String[] whereArgs    = {Long.toString(_newAccountId), Long.toString(_oldAccountId), Integer.toString(_actionType)
					                ,Long.toString(_newAccountId), Long.toString(_oldAccountId), Integer.toString(_actionType)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the local id column, exactly like delPostRelatedById.
	 */
	public static void deletePostRelatedById(long _id)
	{
		try{
			String	whereCluause  = "id=?";
			String[] whereArgs    = {Long.toString(_id)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the same postId filter as deletePostRelatedByPostId, so it removes rows of every
	 * actionType for the post, not only forwards.
	 */
	public static void deleteForwardPostByPostId(long _postId)
	{
		try{
			String	whereCluause  = "postId=?";
			String[] whereArgs    = {Long.toString(_postId)};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("post_related", whereCluause, whereArgs);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	
}
