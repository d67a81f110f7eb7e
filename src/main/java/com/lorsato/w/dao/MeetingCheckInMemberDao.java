/*
 * Stores per-meeting check-in records in the meeting_checkin_member table, one row per meeting and
 * account. insertMeetingCheckInMember adds rows, updateMeetingMemberByMeetingIdAndAccountId
 * changes a row's attendance time and check-in flag, and deleteMeetingCheckInMemberByMeetingId
 * drops all rows of a meeting. The three queries filter by meeting and turn each row map into a
 * MeetingMemberModel through createMeetingMember, so insert and createMeetingMember must agree on
 * column names. Database errors are caught and printed; the list queries then return an empty
 * list, the single lookup null and the insert 0.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class MeetingCheckInMemberDao {
	/**
	 * 新增签到用户数据
	 * 
	 * @param _meetingMember
	 *            签到用户
	 * @return 新行的rowId，失败时为 0
	 */
	public static long insertMeetingCheckInMember(MeetingMemberModel _meetingMember) {
		// Stays 0 only when an exception is thrown; otherwise the value returned by the database
		// insert is passed on.
		long ret = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("meetingId", _meetingMember.getMeetingId());
			values.put("accountId", _meetingMember.getAccountId());
			values.put("avatarVersion", _meetingMember.getAvatarVersion());
			values.put("name", _meetingMember.getName());
			values.put("nBought", _meetingMember.getNumBought());
			values.put("timeAttend", _meetingMember.getTimeAttend());
			// The flag is stored as 1 or 0 because queryNeedCheckInMemberByMeetingId filters on
			// bNeedCheckIn=1.
			values.put("bNeedCheckIn", _meetingMember.isNeedCheckIn() ? 1 : 0);
			ret = LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.insert("meeting_checkin_member", null,
							values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据会议id删除签到人数据
	 * 
	 * @param _meetingId
	 *            会议id
	 */
	public static void deleteMeetingCheckInMemberByMeetingId(long _meetingId) {
		try {
			String whereClause = "meetingId=?";
			// The meeting id is bound as a string to the placeholder, and every row of that
			// meeting is deleted whatever its check-in state.
			String[] whereArgs = new String[] { Long.toString(_meetingId) };
			LorsatoApp
					.getInstance()
					.getRoot()
					.getUserDB()
					.delete("meeting_checkin_member",
							whereClause, whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据会议id和帐号id查询帐号签到数据
	 * 
	 * @param _meetingId
	 *            会议id
	 * @param _accountId
	 *            帐号id
	 * @return 签到数据，不存在时为 null
	 */
	public static MeetingMemberModel queryMeetingCheckInMemberByMeetingIdAndAccountId(
			long _meetingId, long _accountId) {
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId),
				Long.toString(_accountId) };
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(
					"meeting_checkin_member")
					.append(" WHERE meetingId=? AND accountId=?;");
			// If several rows share the same meeting and account, only the first row returned is
			// turned into a model.
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		MeetingMemberModel meetingMember = null;
		if (objs != null && objs.length != 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> mapData = (Map<String, Object>) objs[0];
			meetingMember = createMeetingMember(mapData);
		}
		return meetingMember;
	}

	/**
	 * 根据会议ID查询要签到的用户列表
	 * 
	 * @param _meetingId
	 *            会议ID
	 * @return 要签到的用户列表
	 */
	public static ArrayList<MeetingMemberModel> queryNeedCheckInMemberByMeetingId(
			long _meetingId) {
		// The list starts empty and is returned even when the query throws, so this method never
		// returns null.
		ArrayList<MeetingMemberModel> list = new ArrayList<MeetingMemberModel>(
				0);
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId) };
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(
					"meeting_checkin_member")
					.append(" WHERE meetingId=? AND bNeedCheckIn=1;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (objs != null && objs.length != 0) {
			for (Object obj : objs) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) obj;
				MeetingMemberModel MeetingMember = createMeetingMember(mapData);
				list.add(MeetingMember);
			}
		}
		return list;
	}

	/**
	 * 根据会议id，查询所有已购买(nBought > 0)参与者的签到数据
	 * 
	 * @param _meetingId
	 *            会议id
	 * @return 签到数据列表
	 */
	public static ArrayList<MeetingMemberModel> queryAllRegistMemberByMeetingId(
			long _meetingId) {
		// Returns an empty list, not null, when nothing matches or the query fails.
		ArrayList<MeetingMemberModel> list = new ArrayList<MeetingMemberModel>(
				0);
		Object[] objs = null;
		String[] args = new String[] { Long.toString(_meetingId) };
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ")
					.append("meeting_checkin_member")
					.append(" WHERE meetingId=? and nBought > 0;");
			objs = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (objs != null && objs.length != 0) {
			for (Object obj : objs) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapData = (Map<String, Object>) obj;
				MeetingMemberModel MeetingMember = createMeetingMember(mapData);
				list.add(MeetingMember);

			}
		}
		return list;
	}

	/**
	 * Shared row-to-model mapping for all three queries; bNeedCheckIn is read back through
	 * getBoolean from the 1 or 0 written on insert and update.
	 */
	private static MeetingMemberModel createMeetingMember(
			Map<String, Object> mapData) {
		long meetingId = MapDataUtil.getLong(mapData.get("meetingId"));
		long accountId = MapDataUtil.getLong(mapData.get("accountId"));
		int avatarVersion = MapDataUtil.getInt(mapData.get("avatarVersion"));
		int nBought = MapDataUtil.getInt(mapData.get("nBought"));
		String name = MapDataUtil.getString(mapData.get("name"));
		long timeAttend = MapDataUtil.getLong(mapData.get("timeAttend"));
		boolean bNeedCheckIn = MapDataUtil
				.getBoolean(mapData.get("bNeedCheckIn"));
		return new MeetingMemberModel(meetingId,
				accountId, avatarVersion, nBought, name, timeAttend,
				bNeedCheckIn);
	}
	
	/**
	 * 修改签到信息
	 * 
	 * @param _meetingMember
	 *            签到用户(按会议id和帐号id更新 timeAttend 与 bNeedCheckIn)
	 */
	public static void updateMeetingMemberByMeetingIdAndAccountId(MeetingMemberModel _meetingMember) {
		try {
			ContentValues values = new ContentValues();
			// Only the attendance time and check-in flag change; name, avatarVersion and nBought
			// keep their stored values.
			values.put("timeAttend", _meetingMember.getTimeAttend());
			values.put("bNeedCheckIn", _meetingMember.isNeedCheckIn() ? 1 : 0);

			// Both ids come from the model, so it must carry the meeting and account of an
			// existing row or no row is changed.
			String whereClause = "meetingId=? and accountId=?";
			String[] whereArgs = new String[] { Long.toString(_meetingMember.getMeetingId()),
					Long.toString(_meetingMember.getAccountId()) };
			if (!values.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.update("meeting_checkin_member", values,
								whereClause, whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}
