/*
 * Stores meeting comments in the meeting_comment table and answers the unread and summary
 * questions built on it. Comments are inserted, partially updated by comment id, reassigned to a
 * new account, and deleted by comment id, row id or meeting. Row maps from rawQuery become
 * MeetingCommentModel objects through createComment, and unread means isRead = 0. The two total
 * counts join meeting_member for the current account to split unread comments by its bSilent flag.
 * queryMyMeetingComment and queryCommentByMeetingId build CommentListModel summaries by combining
 * this table with MeetingDao and MeetingMemberDao lookups and queryUnReadMsgCount. Every direct
 * database call sits in a try block that prints the error and keeps a default result.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.CommentListModel;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class MeetingCommentDao {

	/*
	 * 清空评论数据
	 */
	public static void clearMeetingComment() {
		try {
			// A null where clause removes every comment of every meeting, system messages
			// included, unlike deleteCommentByMeetingId.
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("meeting_comment", null, new String[]{});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 查询未读消息数
	 * 
	 * @param _meetingId
	 *            会议ID
	 * @return 未读消息数
	 */
	public static int queryUnReadMsgCount(long _meetingId) {
		int count = 0;
		try {
			// queryCount yields a long, and passing it through Long.toString and Integer.parseInt
			// turns it into an int; a count beyond the int range throws NumberFormatException,
			// which the catch turns into 0.
			count = Integer.parseInt(Long.toString(LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.queryCount(
							"meeting_comment",
							"isRead=? AND meetingId=?",
							new String[] { Integer.toString(0),
									Long.toString(_meetingId) })));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	/*
	 * 插入评论
	 */
	public static long insertComment(MeetingCommentModel _commentModel) {
		// Stays -1 if an exception is thrown; otherwise it holds the insert's return value.
		long ret = -1;
		ContentValues values;
		try {
			values = new ContentValues();
			values.put("meetingCommentId", _commentModel.getCommentId());
			values.put("meetingId", _commentModel.getMeetingId());
			values.put("accountId", _commentModel.getAccountId());
			values.put("time", _commentModel.getTime());
			values.put("textContent", _commentModel.getTextContent());
			values.put("imageId", _commentModel.getImageId());
			// isRead is stored as the model's int, and only 0 is counted as unread by
			// queryUnReadMsgCount and the total counts.
			values.put("isRead", _commentModel.getIsRead());
			// Stored as 1 or 0 because deleteCommentByMeetingId keeps rows with isSystemMsg other
			// than 0.
			values.put("isSystemMsg", _commentModel.isSystemMsg() ? 1 : 0);
			ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.insert("meeting_comment", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/*
	 * 根据评论ID删除评论
	 */
	public static void deleteCommentByCommentId(long _commentId) {
		try {
			// Matches on meetingCommentId, the comment's own id, whereas deleteCommentById matches
			// the table's id column.
			String whereClause = "meetingCommentId=?";
			String[] whereArgs = new String[] { Long.toString(_commentId) };
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("meeting_comment", whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 根据自增ID删除评论
	 */
	public static void deleteCommentById(long _commentId) {
		try {
			// Uses the table's id column, not meetingCommentId, so the two delete methods take
			// different kinds of id.
			String whereClause = "id=?";
			String[] whereArgs = new String[] { Long.toString(_commentId) };
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("meeting_comment", whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 清空会议下的所有评论,系统消息除外
	 */
	public static void deleteCommentByMeetingId(long _meetingId) {
		try {
			// System messages (isSystemMsg=1) survive, so a meeting can keep rows after its
			// comments are cleared.
			String whereClause = "meetingId=? AND isSystemMsg=0";
			String[] whereArgs = new String[] { Long.toString(_meetingId) };
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("meeting_comment", whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据评论ID更新评论
	 * 
	 * @param _commentModel
	 *            评论
	 */
	public static void updateCommentByCommentId(MeetingCommentModel _commentModel) {
		try {
			// Fields holding a "not set" value are skipped: ids and time of 0 or less, null text,
			// isRead below 0; for example a model with only a commentId and isRead 1 updates
			// isRead and isSystemMsg alone.
			ContentValues values = new ContentValues();
			if (_commentModel.getMeetingId() > 0)
				values.put("meetingId", _commentModel.getMeetingId());
			if (_commentModel.getAccountId() > 0)
				values.put("accountId", _commentModel.getAccountId());
			if (_commentModel.getTime() > 0)
				values.put("time", _commentModel.getTime());
			if (null != _commentModel.getTextContent()) {
				values.put("textContent", _commentModel.getTextContent());
			}
			// imageId is written only when getImage() returns non-null.
			if (null != _commentModel.getImage())
				values.put("imageId", _commentModel.getImageId());
			if (_commentModel.getIsRead() > -1)
				values.put("isRead", _commentModel.getIsRead());
			// Written on every update, so the stored flag is overwritten with the model's current
			// value even on a partial update.
			values.put("isSystemMsg", _commentModel.isSystemMsg() ? 1 : 0);

			String whereClause = "meetingCommentId=?";
			String[] whereArgs = new String[] { Long.toString(_commentModel.getCommentId()) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("meeting_comment", values, whereClause,
								whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据会议ID查询所有评论图片的ID
	 * 
	 * @param _meetingId
	 *            会议ID
	 * @return 图片ID列表，无数据时为 null
	 */
	public static ArrayList<Long> queryImageIdsByMeetingId(long _meetingId) {
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId)

		};
		try {
			StringBuilder sql = new StringBuilder();
			// Only rows with an image id above 0 are returned, oldest first, with meetingCommentId
			// breaking ties so equal times keep a fixed order.
			sql.append("SELECT imageId,meetingCommentId FROM ")
					.append("meeting_comment")
					.append(" WHERE meetingId=? AND imageId > 0 ORDER BY time ASC, meetingCommentId ASC;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null, not an empty list, when the meeting has no image comments or the query fails.
		ArrayList<Long> list = null;
		if (objs != null && objs.length != 0) {
			list = new ArrayList<Long>(0);
			for (Object obj : objs) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) obj;
				long imageId = MapDataUtil.getLong(mapData.get("imageId"));
				list.add(imageId);
			}
		}
		return list;
	}

	/**
	 * 根据评论ID查询评论
	 * 
	 * @param _commentId
	 *            评论ID
	 * @return 评论，不存在时为 null
	 */
	public static MeetingCommentModel queryCommentByCommentId(long _commentId) {
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_commentId) };
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("meeting_comment")
					.append(" WHERE meetingCommentId=?;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The first row wins if several rows share the comment id; null when none exists or the
		// query fails.
		MeetingCommentModel MeetingCommentModel = null;
		if (objs != null && objs.length != 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> mapData = (Map<String, Object>) objs[0];
			MeetingCommentModel = createComment(mapData);
		}
		return MeetingCommentModel;
	}

	/**
	 * 根据会议ID分页查询评论
	 * 
	 * @param _meetingId
	 *            会议ID
	 * @param _offset
	 *            起始位置
	 * @param _limit
	 *            条数
	 * @return 评论列表，无数据时为 null
	 */
	public static ArrayList<MeetingCommentModel> queryCommentListByMeetingId(
			long _meetingId, int _offset, int _limit) {
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId),
				Integer.toString(_offset), Integer.toString(_limit) };
		try {
			StringBuilder sql = new StringBuilder(
					"SELECT * FROM meeting_comment WHERE meeting_comment.meetingId = ? ORDER BY meeting_comment.time DESC , meeting_comment.meetingCommentId DESC LIMIT ?, ?;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ArrayList<MeetingCommentModel> list = null;
		if (objs != null && objs.length != 0) {
			list = new ArrayList<MeetingCommentModel>(0);
			for (int i = 0; i < objs.length; i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) objs[i];
				list.add(createComment(mapData));
			}
		}
		return list;
	}

	/**
	 * 查询会议下的自己的评论列表
	 * 
	 * @param _meetingId
	 *            会议ID
	 * @param _accountId
	 *            帐号ID
	 * @return 评论列表，无数据时为 null
	 */
	public static ArrayList<MeetingCommentModel> queryCommentListByMeetingAndAccountId(
			long _meetingId, long _accountId) {
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId),
				Long.toString(_accountId) };
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("meeting_comment")
					.append(" WHERE meetingId=? AND accountId=?;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ArrayList<MeetingCommentModel> list = null;
		if (objs != null && objs.length != 0) {
			list = new ArrayList<MeetingCommentModel>(0);
			for (int i = 0; i < objs.length; i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) objs[i];
				list.add(createComment(mapData));
			}
		}
		return list;
	}

	private static MeetingCommentModel createComment(Map<String, Object> mapData) {
		long id = MapDataUtil.getLong(mapData.get("meetingCommentId"));
		long meetingId = MapDataUtil.getLong(mapData.get("meetingId"));
		long accountId = MapDataUtil.getLong(mapData.get("accountId"));
		long time = MapDataUtil.getLong(mapData.get("time"));
		String textContent = MapDataUtil.getString(mapData.get("textContent"));
		// imageId is read back as a String, and the image argument is passed as null so only the
		// id is restored.
		String imageId = MapDataUtil.getString(mapData.get("imageId"));
		int isRead = MapDataUtil.getInt(mapData.get("isRead"));
		boolean isSystemMsg = MapDataUtil
				.getBoolean(mapData.get("isSystemMsg"));
		MeetingCommentModel MeetingCommentModel = new MeetingCommentModel(id,
				meetingId, accountId, time, textContent, imageId, null, isRead);
		// isSystemMsg is not a constructor argument, so it is set afterwards.
		MeetingCommentModel.setSystemMsg(isSystemMsg);
		return MeetingCommentModel;
	}

	public static void updateUnReadMsg2Read(long _meetingId) {
		ContentValues values = new ContentValues();
		// Only unread rows (isRead 0) of this meeting change to 1; rows with any other isRead
		// value are left as they are.
		String whereClause = "meetingId = ? AND isRead = ?";
		String[] whereArgs = new String[] { Long.toString(_meetingId),
				Integer.toString(0) };
		values.put("isRead", 1);
		try {
			if (!values.keySet().isEmpty()) {
				LorsatoApp
						.getInstance()
						.getRoot()
						.getUserDB()
						.update("meeting_comment",
								values, whereClause, whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static int getTotalSilentNewMsgNum() {
		int newMsgNum = 0;
		Object[] objs = null;
		// The join is limited to the current account's meeting_member rows via the bound
		// accountId, so this counts unread comments across every meeting that account has muted
		// (bSilent = 1); COUNT gives one row aliased size.
		String sql = "SELECT COUNT(meeting_comment.meetingCommentId) AS size FROM meeting_comment "
				+ "LEFT JOIN meeting_member ON meeting_member.meetingId = meeting_comment.meetingId AND meeting_member.accountId = ? "
				+ "WHERE meeting_comment.isRead = 0 AND meeting_member.bSilent = 1";

		try {
			String _accountId = Long
					.toString(LorsatoApp.getInstance().getRoot().getMe().accountId);
			String[] args = { _accountId };
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (null != objs && objs.length > 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) objs[0];
			newMsgNum = MapDataUtil.getInt(map.get("size"));
		}
		return newMsgNum;
	}

	public static int getTotalNonSilentNewMsgNum() {
		int newMsgNum = 0;
		Object[] objs = null;
		// Same count for meetings with bSilent = 0; a comment whose meeting has no member row for
		// this account gets a NULL bSilent and matches neither this count nor the silent one.
		String sql = "SELECT COUNT(meeting_comment.meetingCommentId) AS size FROM meeting_comment "
				+ "LEFT JOIN meeting_member ON meeting_member.meetingId = meeting_comment.meetingId AND meeting_member.accountId = ? "
				+ "WHERE meeting_comment.isRead = 0 AND meeting_member.bSilent = 0";

		try {
			String _accountId = Long
					.toString(LorsatoApp.getInstance().getRoot().getMe().accountId);
			String[] args = { _accountId };
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (null != objs && objs.length > 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) objs[0];
			newMsgNum = MapDataUtil.getInt(map.get("size"));
		}

		return newMsgNum;
	}
	
	/**
	 * 更新评论表中的accountId
	 * */
	public static boolean updateMeetingCommentAccountId(long newAccountId,long oldAccountId) {
		
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();
			// Every comment of the old account is moved to the new id; the result is true when at
			// least one row changed.
			values.put("accountId", newAccountId);
			
			String whereClause = "accountId=?";
			String[] args = new String[] { String.valueOf(oldAccountId) };
			if (LorsatoApp.getInstance().getRoot().getUserDB()
					.update("meeting_comment", values, whereClause, args) > 0) {
				flag =  true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
	
	public static ArrayList<CommentListModel> queryMyMeetingComment(){
		Object[] objs = null;
		// The query has no placeholders, so no arguments are bound.
		String[] args = null;
		ArrayList<MeetingCommentModel> data = new ArrayList<MeetingCommentModel>(0);
		try {
			StringBuilder sql = new StringBuilder();
			// The inner query keeps comments of meetings whose enabled flag is 0; grouping by
			// meetingId gives one row per meeting, ordered by the time carried with each group,
			// latest first.
			sql.append("SELECT newComment.meetingId AS meetingId, newComment.time ")
					.append("FROM (SELECT meeting_comment.meetingId,time FROM meeting_comment ")
					.append("JOIN meeting ON meeting_comment.meetingId = meeting.meetingId WHERE meeting.enabled = 0 ORDER BY time) newComment ")
					.append("GROUP BY newComment.meetingId ORDER BY newComment.time DESC");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (null != objs && objs.length > 0) {
			for (int i = 0; i < objs.length; i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) objs[i];
				MeetingCommentModel model = new MeetingCommentModel();
				model.setMeetingId(MapDataUtil.getLong(mapData.get("meetingId")));
				model.setTime(MapDataUtil.getLong(mapData.get("time")));
				data.add(model);
			}
		}
		ArrayList<CommentListModel> list = null;
		// No qualifying meeting gives null rather than an empty list.
		if (data.size() == 0) {
			return list;
		}
		list = new ArrayList<CommentListModel>(0);
		String title = "";
		int titleImageVersion = 0;
		long captainId = 0;
		for (int i = 0; i < data.size(); i++) {
			long tempMeetingId = data.get(i).getMeetingId();
			Map<String, Object> objData = null;
			// Each meeting costs three further lookups: title, image version and host from
			// MeetingDao, the silent flag from MeetingMemberDao, and the unread count from
			// queryUnReadMsgCount.
			objData = MeetingDao.getMeetingCommentRelatedInfo(tempMeetingId);
			boolean bSilent = MeetingMemberDao.getSilentByMeetingIdAndAccountId(tempMeetingId);
			if (null != objData) {
				title = MapDataUtil.getString(objData.get("title"));
				titleImageVersion =MapDataUtil.getInt(objData.get("titleImageVersion"));
				captainId = MapDataUtil.getLong(objData.get("hostId"));
			}
			int newMsgCount = queryUnReadMsgCount(tempMeetingId);
			list.add(new CommentListModel(tempMeetingId, title, newMsgCount,titleImageVersion,bSilent,captainId));
		}
		return list;
	}
	
	public static CommentListModel queryCommentByMeetingId(long meetingId){
		// Defaults used when MeetingDao finds no related info: empty title, image version 0 and
		// host 0.
		String title = "";
		int titleImageVersion = 0;
		long captainId = 0;
		boolean bSilent = MeetingMemberDao.getSilentByMeetingIdAndAccountId(meetingId);
		Map<String, Object> objData = MeetingDao.getMeetingCommentRelatedInfo(meetingId);
		
		if (null != objData) {
			title = MapDataUtil.getString(objData.get("title"));
			titleImageVersion =MapDataUtil.getInt(objData.get("titleImageVersion"));
			captainId = MapDataUtil.getLong(objData.get("hostId"));
		}
		// The unread count is taken fresh from meeting_comment, so it reflects any earlier
		// updateUnReadMsg2Read call.
		int newMsgCount = queryUnReadMsgCount(meetingId);
		
		return new CommentListModel(meetingId, title, newMsgCount,titleImageVersion,bSilent,captainId);
	}
}
