/*
 * Reads and writes rows of the "meeting_group" table, which links meetings to chat groups, through
 * the user database reached via LorsatoApp's root object. Inserts copy a MeetingGroupModel into a
 * row column by column, and every query hands back rows as Maps that createMeetingGroup turns back
 * into models using the same column names. Every public method catches any exception, prints its
 * stack trace and returns a fallback (-1, 0 or null) instead of throwing. The list queries return
 * null rather than an empty list when nothing matches, so callers must check for null. Callers who
 * are not the owner or host see only rows whose status equals MEETING_GROUP_STATUS_ON.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

/**
* 会议与群组关联表
* 
*/
public class MeetingGroupDao {
	
	/**
	 * Removes every row of the table: a null where clause matches all rows, so the placeholder
	 * array is left empty.
	 */
	public static void clearMeetingGroup(){
		try{
			String whereCluause = null;
			String[] whereArgs = {};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting_group", whereCluause, whereArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the id that insert reports; if building the values or the insert throws, the initial
	 * -1 is returned instead.
	 */
	public static long insertMeetingGroup(MeetingGroupModel meetingGroup){
		long id = -1;
		try{
			ContentValues insertValues = new ContentValues();
			insertValues.put("meetingGroupId", meetingGroup.getId());
			insertValues.put("meetingId", meetingGroup.getMeetingId());
			insertValues.put("chatGroupId", meetingGroup.getChatGroupId());
			insertValues.put("status", meetingGroup.getStatus());
			insertValues.put("meetingTitle", meetingGroup.getMeetingTitle());
			insertValues.put("chatGroupName", meetingGroup.getChatGroupName());
			insertValues.put("meetingTitleImageVersion", meetingGroup.getMeetingTitleImageVersion());
			insertValues.put("chatGroupTitleImageVersion", meetingGroup.getChatGroupTitleImageVersion());
			insertValues.put("isMember", meetingGroup.isMember());
			insertValues.put("isHandle", meetingGroup.isHandle());
			insertValues.put("isOfficial", meetingGroup.isOfficial());
			// The null second argument means no column is named as a fallback for an all-empty
			// row.
			id = LorsatoApp.getInstance().getRoot().getUserDB().insert("meeting_group", null, insertValues);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Counts this group's rows still marked unhandled (isHandle 0). The long count is turned into
	 * a string and parsed as an int, so 3 becomes "3" and then 3. A count above the int range
	 * makes parseInt throw, which is caught, and the method returns 0.
	 */
	public static int queryUnHandleCountByGroupId(long groupId) {
		int unHandleCount = 0;
		try {
			String selectQuery = "isHandle" + "=0" +
					" AND " + "chatGroupId" + "=?";
			String[] whereArgs = {
					Long.toString(groupId)
			};
			unHandleCount = Integer.parseInt(Long.toString(
					LorsatoApp.getInstance().getRoot().getUserDB().queryCount("meeting_group", selectQuery, whereArgs)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return unHandleCount;
	}
	
	/**
	 * Same count as queryUnHandleCountByGroupId but across all groups; with no placeholders in the
	 * clause, an empty argument array is passed.
	 */
	public static int queryAllUnHandleCount() {
		int allUnHandleCount = 0;
		try {
			String selectQuery = "isHandle" + "=0";
			allUnHandleCount = Integer.parseInt(Long.toString(
					LorsatoApp.getInstance().getRoot().getUserDB().queryCount("meeting_group", selectQuery, new String[0])));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return allUnHandleCount;
	}
	
	/**
	 * Returns null both when no row matches and when the query throws, because meetingGroups then
	 * stays null and the check below skips it.
	 */
	public static MeetingGroupModel queryMeetingGroupById(long meetingGroupId) {
		MeetingGroupModel meetingGroup = null;
		String selectQuery = "SELECT * FROM " + "meeting_group" + " WHERE " + 
								"meetingGroupId" + "=?;";
		String[] selectArgs = {
				Long.toString(meetingGroupId)
		};
		Object[] meetingGroups = null;
		try {
			meetingGroups = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(selectQuery, selectArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Only the first record is converted; any further rows with the same meetingGroupId are
		// ignored.
		if (meetingGroups != null && meetingGroups.length != 0) {
			Map currentRecord = (Map)meetingGroups[0];
			meetingGroup = createMeetingGroup(currentRecord);
		}
		return meetingGroup;
	}
	
	public static ArrayList<MeetingGroupModel> queryMeetingGroupsByGroupId(long groupId, boolean isOwner) {
		ArrayList<MeetingGroupModel> meetingGroups = null;
		String selectQuery = null;
		String[] selectArgs = null;
		// An owner sees every link row for the group; anyone else gets a second placeholder filled
		// with MEETING_GROUP_STATUS_ON, so hidden or inactive links are filtered out.
		if (isOwner) {
			selectQuery = "SELECT * FROM " + "meeting_group" + " WHERE " + 
					"chatGroupId" + "=?;";
			selectArgs = new String[]{
					Long.toString(groupId)
			};
		} else {
			selectQuery = "SELECT * FROM " + "meeting_group" + " WHERE " + 
					"chatGroupId" + "=? AND " + 
					"status" + "=?;";
			selectArgs = new String[]{
					Long.toString(groupId),
					Integer.toString(MeetingGlobal.MEETING_GROUP_STATUS_ON)
			};
		}
		
		Object[] records = null;
		try {
			records = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(selectQuery, selectArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if (records != null && records.length != 0) {
			// The list is created only once at least one record exists, which is why callers
			// receive null rather than an empty list when nothing matches.
			meetingGroups = new ArrayList<MeetingGroupModel>(0);
			MeetingGroupModel tempMeetingGroup = null;
			Map currentRecord = null;
			for (int i = 0; i < records.length; i++) {
				currentRecord = (Map)records[i];
				tempMeetingGroup = createMeetingGroup(currentRecord);
				meetingGroups.add(tempMeetingGroup);
			}
		}
		return meetingGroups;
	}
	
	/**
	 * Reads each column by the name insertMeetingGroup wrote and converts it through MapDataUtil.
	 * The isMember, isHandle and isOfficial flags come back as ints, matching the int form they
	 * are compared with in updateMeetingGroupById.
	 */
	private static MeetingGroupModel createMeetingGroup(Map currentRecord) {
		long meetingGroupId = MapDataUtil.getLong(currentRecord.get("meetingGroupId"));
		long meetingId = MapDataUtil.getLong(currentRecord.get("meetingId"));
		long groupId = MapDataUtil.getLong(currentRecord.get("chatGroupId"));
		int status = MapDataUtil.getInt(currentRecord.get("status"));
		String meetingTitle = MapDataUtil.getString(currentRecord.get("meetingTitle"));
		String groupName = MapDataUtil.getString(currentRecord.get("chatGroupName"));
		int meetingLogoVersion = MapDataUtil.getInt(currentRecord.get("meetingTitleImageVersion"));
		int groupLogoVersion = MapDataUtil.getInt(currentRecord.get("chatGroupTitleImageVersion"));
		int isMember = MapDataUtil.getInt(currentRecord.get("isMember"));
		int isHandle = MapDataUtil.getInt(currentRecord.get("isHandle"));
		int isOfficial = MapDataUtil.getInt(currentRecord.get("isOfficial"));
		return new MeetingGroupModel(meetingGroupId, meetingId, groupId, status, meetingTitle, groupName,
				meetingLogoVersion, groupLogoVersion, isMember, isHandle, isOfficial);
	}
	
	//查询指定主持人的会议下属于该群的关联记录
	public static ArrayList<MeetingGroupModel> queryMeetingGroupsByGroupIdAndHostId(long groupId, long hostId) {
		// Joins each link row to its meeting so that only links under meetings hosted by hostId
		// are returned, not every link for the group.
		ArrayList<MeetingGroupModel> meetingGroups = null;
		String selectQuery = null;
		String[] selectArgs = null;
		/**
		 * 这里连表  要关联 meeting_group.meetingId = meeting.meetingId
		 * 并且 where 条件中  meeting.hostId=hostId 这里不需要选出该主持人所有meeting中的所有meeting_group
		 * 而是  该主持人的 meeting下来 的group
		 */
		selectQuery = "SELECT * FROM " + "meeting_group" + " JOIN " + 
				"meeting" + " ON "+ "meeting" + "."+ "meetingId"+" = "+
				"meeting_group"+"."+"meetingId"+
				" WHERE " + "chatGroupId" + " = ? AND " + 
				"meeting"+"."+"hostId"+"=?;";
		// The argument order follows the placeholders: groupId fills chatGroupId, then hostId
		// fills meeting.hostId. Because the join requires equal meetingId values, both tables'
		// meetingId columns hold the same number in each result row.
		selectArgs = new String[]{
				Long.toString(groupId),
				Long.toString(hostId)
		};
		
		Object[] records = null;
		try {
			records = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(selectQuery, selectArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Each joined row goes through createMeetingGroup, which reads only the link table's
		// column names; nothing is returned when there are no matches or the query throws.
		if (records != null && records.length != 0) {
			meetingGroups = new ArrayList<MeetingGroupModel>(0);
			MeetingGroupModel tempMeetingGroup = null;
			Map currentRecord = null;
			for (int i = 0; i < records.length; i++) {
				currentRecord = (Map)records[i];
				tempMeetingGroup = createMeetingGroup(currentRecord);
				meetingGroups.add(tempMeetingGroup);
			}
		}
		return meetingGroups;
	}
	
	public static ArrayList<MeetingGroupModel> queryMeetingGroupsByMeetingId(long meetingId,long hostId) {
		ArrayList<MeetingGroupModel> meetingGroups = null;
		String selectQuery = null;
		String[] selectArgs = null;
		// The host is detected by comparing hostId with the current account id. The host gets all
		// link rows of the meeting, while anyone else gets only rows with status
		// MEETING_GROUP_STATUS_ON.
		if (hostId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
			selectQuery = "SELECT * FROM " + "meeting_group" + " WHERE " + 
					"meetingId" + "=?;";
			selectArgs = new String[]{
					Long.toString(meetingId)
			};
		} else {
			selectQuery = "SELECT * FROM " + "meeting_group" + " WHERE " + 
					"meetingId" + "=? AND " + 
					"status" + "=?;";
			selectArgs = new String[]{
					Long.toString(meetingId),
					Integer.toString(MeetingGlobal.MEETING_GROUP_STATUS_ON)
			};
		}
		
		Object[] records = null;
		try {
			records = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(selectQuery, selectArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if (records != null && records.length != 0) {
			meetingGroups = new ArrayList<MeetingGroupModel>(0);
			MeetingGroupModel tempMeetingGroup = null;
			Map currentRecord = null;
			for (int i = 0; i < records.length; i++) {
				currentRecord = (Map)records[i];
				tempMeetingGroup = createMeetingGroup(currentRecord);
				meetingGroups.add(tempMeetingGroup);
			}
		}
		return meetingGroups;
	}
	
	/**
	 * Writes only the fields that pass a sentinel test, so a partly filled model changes just
	 * those columns of the row found by getId.
	 */
	public static void updateMeetingGroupById(MeetingGroupModel meetingGroup) {
		try{
			ContentValues updateValues = new ContentValues();
			// meetingId, chatGroupId, both image versions, isHandle and isOfficial must be above
			// 0, while status and isMember need only be above -1. So this method can never set
			// isHandle or isOfficial back to 0. For example, a model with status 0, isHandle 0 and
			// a null title updates status but leaves isHandle and the title untouched.
			if (meetingGroup.getMeetingId() > 0) {
				updateValues.put("meetingId", meetingGroup.getMeetingId());
			}
			if (meetingGroup.getChatGroupId() > 0) {
				updateValues.put("chatGroupId", meetingGroup.getChatGroupId());
			}
			if (meetingGroup.getStatus() > -1) {
				updateValues.put("status", meetingGroup.getStatus());
			}
			if (meetingGroup.getMeetingTitle() != null) {
				updateValues.put("meetingTitle", meetingGroup.getMeetingTitle());
			}
			if (meetingGroup.getChatGroupName() != null) {
				updateValues.put("chatGroupName", meetingGroup.getChatGroupName());
			}
			if (meetingGroup.getMeetingTitleImageVersion() > 0) {
				updateValues.put("meetingTitleImageVersion", meetingGroup.getMeetingTitleImageVersion());
			}
			if (meetingGroup.getChatGroupTitleImageVersion() > 0) {
				updateValues.put("chatGroupTitleImageVersion", meetingGroup.getChatGroupTitleImageVersion());
			}
			if (meetingGroup.isMember() > -1) {
				updateValues.put("isMember", meetingGroup.isMember());
			}
			if (meetingGroup.isHandle() > 0) {
				updateValues.put("isHandle", meetingGroup.isHandle());
			}
			if (meetingGroup.isOfficial() > 0) {
				updateValues.put("isOfficial", meetingGroup.isOfficial());
			}
			String whereClause = "meetingGroupId" + "=?";
			String[] whereArgs = {
					Long.toString(meetingGroup.getId())
			};
			// Skips the database call when no field passed its test, so no update is issued with
			// an empty column set.
			if (!updateValues.keySet().isEmpty()) {
				LorsatoApp.getInstance().getRoot().getUserDB().update("meeting_group", 
						updateValues, whereClause, whereArgs);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 将该群下的所有记录标记为已处理
	 * @param _groupId
	 */
	public static void cleanUnhandleByGroupId(long _groupId){
		try{
			// Sets isHandle to 1 on every row of the group, whatever its current value. After
			// this, queryUnHandleCountByGroupId for the same group counts 0 rows.
			ContentValues updateValues = new ContentValues();		
				updateValues.put("isHandle", 1);
			String whereClause = "chatGroupId" + "=?";
			String[] whereArgs = {
					String.valueOf(_groupId)
			};
		
				LorsatoApp.getInstance().getRoot().getUserDB().update("meeting_group", 
						updateValues, whereClause, whereArgs);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Deletes the single link row with this meetingGroupId; if no row has that id, nothing is
	 * removed.
	 */
	public static void deleteMeetingGroupById(long meetingGroupId) {
		try{
			String whereCluause = "meetingGroupId" + "=?";
			String[] whereArgs = {
					Long.toString(meetingGroupId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting_group", whereCluause, whereArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Deletes every link row of the meeting, one for each chat group it was attached to.
	 */
	public static void deleteMeetingGroupByMeetingId(long meetingId) {
		try{
			String whereCluause = "meetingId" + "=?";
			String[] whereArgs = {
					Long.toString(meetingId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting_group", whereCluause, whereArgs);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
