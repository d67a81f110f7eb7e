/*
 * Static helpers that move meeting records between MeetingModel objects and the "meeting" table of
 * the user database, which is fetched from the LorsatoApp singleton on every call. Writes build a
 * ContentValues set and call insert, update or delete. Reads run rawQuery and take back an
 * Object[] whose elements are cast to Map rows keyed by column name, then turned into models by
 * createMeeting or read field by field. The update methods skip any model field still at its unset
 * sentinel (0, -1 or null), so a partly filled model changes only the columns it carries. Every
 * method catches its own exceptions and prints them, so callers see -1, null, false or nothing
 * rather than an error.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * All members are static and the class holds no fields, so calls need no setup or ordering beyond
 * the database being reachable through the application root.
 */
public class MeetingDao {
      
    /**
     * Clear all the Meeting data in meeting table
     */
    public static void clearMeeting() {
        // No condition is passed: the where clause is null and the argument array is empty, so no
        // row is excluded by a filter.
        try {
            String whereCluause = null;
            String[] whereArgs = {};   
            LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting", whereCluause, whereArgs);
        } catch (Exception e) {
            // Failures are printed and swallowed; the caller gets no signal whether any rows were
            // removed.
            e.printStackTrace();
        }        
    }
    
    /**
     * Insert meeting
     * @param _meetingModel: the model to be inert in database
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public static long insertMeeting(MeetingModel _meetingModel) {
        // Starts at -1 so that a failure while building the values or inserting leaves the
        // documented error result.
        long ret = -1;
        
        try {
            // Every column is put without the sentinel checks the update methods use, so zero
            // counts and null strings from the model are stored as they are.
            ContentValues values = new ContentValues();
            values.put("meetingId", _meetingModel.getMeetingId());
            values.put("hostId", _meetingModel.getHostId());
            values.put("parentMeetingId", _meetingModel.getParentMeetingId());
            values.put("childMeetingId", _meetingModel.getChildMeetingId());
            values.put("timeStart", _meetingModel.getTimeStart());
            values.put("timeEnd", _meetingModel.getTimeEnd());
            values.put("timeClose", _meetingModel.getTimeClose());
            values.put("country", _meetingModel.getCountry());            
            values.put("state", _meetingModel.getState()); 
            values.put("city", _meetingModel.getCity());            
            values.put("address", _meetingModel.getAddress());           
            values.put("refundPolicy", _meetingModel.getRefundPolicy());
            values.put("title", _meetingModel.getTitle());
            values.put("localTitleImgPath", _meetingModel.getTitleImagePath());
            values.put("titleImageVersion", _meetingModel.getTitleImageVersion());
            values.put("price", _meetingModel.getPrice());
            values.put("bonus",  _meetingModel.getBonus());
            values.put("maxParticipants",  _meetingModel.getMaxParticipants());
            values.put("maxCompanions",  _meetingModel.getMaxCompanions());
            values.put("participantedCount", _meetingModel.getParticipantedCount());
            values.put("status", _meetingModel.getStatus());
            // The flag is stored as the integer 1 or 0; the home list query later matches it
            // against the bound string "1".
            values.put("bPublic", _meetingModel.isPublic() ? 1 : 0);
            values.put("fmFields", _meetingModel.getFormFields());
            values.put("fmCN1", _meetingModel.getFormCN1());
            values.put("fmCN2", _meetingModel.getFormCN2());
            values.put("valid", _meetingModel.getValid());
            values.put("viewCount", _meetingModel.getViewCount());
            values.put("titleImageSize", _meetingModel.getTitleImageSize());
            // The returned row ID replaces the -1 only when insert itself returns normally.
            ret = LorsatoApp.getInstance().getRoot().getUserDB().insert("meeting", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Delete meeting by id(primary key of meeting table)
     * @param _id: id(primary key of meeting table)
     */
    public static void deleteMeetingById(long _id) {
        try {
            // Matches the table's own "id" column, not the meetingId column that
            // deleteMeetingByMeetingId uses.
            String whereCluause = "id=?";
            String[] whereArgs = {String.valueOf(_id)};
            
            LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting", whereCluause, whereArgs);            
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Delete meeting by meeting id
     * @param _meetingId: meeting id
     */
    public static void deleteMeetingByMeetingId(long _meetingId) {
        try {
            // Every row whose meetingId equals the argument is removed, not just the first.
            String whereCluause = "meetingId=?";
            String[] whereArgs = {String.valueOf(_meetingId)};
            
            LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting", whereCluause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Update the Meeting by id(primary key of meeting table)
     * @param _meetingModel: the models to be update in database
     */
    public static void updateMeetingById(MeetingModel _meetingModel) {
        try {
            // Each field is added only when it differs from its unset value. For example, a model
            // with only a title set and its numeric fields left at 0 produces a values set holding
            // just title and bPublic.
            ContentValues values = new ContentValues();
            // meetingId is among the written columns here because the row is located by id, so a
            // positive meetingId on the model replaces the stored one.
            if (_meetingModel.getMeetingId() > 0) {
                values.put("meetingId", _meetingModel.getMeetingId());
            }
            if (_meetingModel.getHostId() > 0) {
                values.put("hostId", _meetingModel.getHostId());
            }
            if (_meetingModel.getParentMeetingId() > 0) {
                values.put("parentMeetingId", _meetingModel.getParentMeetingId());
            }
            if (_meetingModel.getChildMeetingId() > 0) {
                values.put("childMeetingId", _meetingModel.getChildMeetingId());
            }
            if (_meetingModel.getTimeStart() > 0) {
                values.put("timeStart", _meetingModel.getTimeStart());
            }
            if (_meetingModel.getTimeEnd() > 0) {
                values.put("timeEnd", _meetingModel.getTimeEnd());
            }
            if (_meetingModel.getTimeClose() > 0) {
                values.put("timeClose", _meetingModel.getTimeClose());
            }
            if (_meetingModel.getCountry() != null) {
                values.put("country", _meetingModel.getCountry()); 
            }
            if (_meetingModel.getState() != null) {
                values.put("state", _meetingModel.getState());
            }
            if (_meetingModel.getCity() != null) {
                values.put("city", _meetingModel.getCity());
            } 
            if (_meetingModel.getAddress() != null) {
                values.put("address", _meetingModel.getAddress());
            }            
            if (_meetingModel.getRefundPolicy() != null) {
                values.put("refundPolicy", _meetingModel.getRefundPolicy());
            }
            if (_meetingModel.getTitle() != null) {
                values.put("title", _meetingModel.getTitle());
            }
            if (_meetingModel.getTitleImagePath() != null) {
                values.put("localTitleImgPath", _meetingModel.getTitleImagePath());
            }
            if (_meetingModel.getTitleImageVersion() > 0) {
                values.put("titleImageVersion", _meetingModel.getTitleImageVersion());
            }
            if (_meetingModel.getPrice() > 0) {
                values.put("price", _meetingModel.getPrice());
            }
            if (_meetingModel.getBonus() > 0) {
                values.put("bonus",  _meetingModel.getBonus());
            }
            if (_meetingModel.getMaxParticipants() > 0) {
                values.put("maxParticipants",  _meetingModel.getMaxParticipants());
            }
            if (_meetingModel.getMaxCompanions() > 0) {
                values.put("maxCompanions",  _meetingModel.getMaxCompanions());
            }
            // The check is > -1 rather than > 0, so a participant count of 0 is stored. A price or
            // bonus of 0 is skipped by the > 0 checks around it.
            if (_meetingModel.getParticipantedCount() > -1) {
                values.put("participantedCount", _meetingModel.getParticipantedCount());
            }
            if (_meetingModel.getStatus() > 0) {
                values.put("status", _meetingModel.getStatus());
            }
            // bPublic is put on every call, whatever the other fields hold, so the stored flag
            // always follows the model's isPublic() after this update.
            values.put("bPublic", _meetingModel.isPublic() ? 1 : 0);
            // Like participantedCount, fmFields accepts 0, so -1 is the only value that leaves the
            // stored column unchanged.
            if (_meetingModel.getFormFields() > -1) {
                values.put("fmFields", _meetingModel.getFormFields());
            }
            if (_meetingModel.getFormCN1() != null) {
                values.put("fmCN1", _meetingModel.getFormCN1());
            }
            if (_meetingModel.getFormCN2() != null) {
                values.put("fmCN2", _meetingModel.getFormCN2());
            }
            if (_meetingModel.getValid() > 0) {
                values.put("valid", _meetingModel.getValid());
            }
            if (_meetingModel.getViewCount() > 0) {
                values.put("viewCount", _meetingModel.getViewCount());
            }
            String whereClause = "id=?";
            // The row is chosen by the model's getId(), so the model must carry the table's
            // primary key, not only a meetingId.
            String[] whereArgs = {String.valueOf(_meetingModel.getId())};
            
            // update is called only when at least one column was collected.
            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("meeting", values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Update the Meeting by meeting ID
     * @param _meetingModel: the models to be update in database
     */
    public static void updateMeetingByMeetingId(MeetingModel _meetingModel) {
        try {
            // Same partial-update pattern, but the row is located by meetingId, so meetingId is
            // never written. Its thresholds also differ from updateMeetingById.
            ContentValues values = new ContentValues();
            if (_meetingModel.getHostId() > 0) {
                values.put("hostId", _meetingModel.getHostId());
            }
            if (_meetingModel.getParentMeetingId() > 0) {
                values.put("parentMeetingId", _meetingModel.getParentMeetingId());
            }
            // Here the check is > -1, so a child meeting ID of 0 is written. updateMeetingById
            // would skip that same 0.
            if (_meetingModel.getChildMeetingId() > -1) {
                values.put("childMeetingId", _meetingModel.getChildMeetingId());
            }
            if (_meetingModel.getTimeStart() > 0) {
                values.put("timeStart", _meetingModel.getTimeStart());
            }
            if (_meetingModel.getTimeEnd() > 0) {
                values.put("timeEnd", _meetingModel.getTimeEnd());
            }
            if (_meetingModel.getTimeClose() > 0) {
                values.put("timeClose", _meetingModel.getTimeClose());
            }
            if (_meetingModel.getCountry() != null) {
                values.put("country", _meetingModel.getCountry());
            }
            if (_meetingModel.getState() != null) {
                values.put("state", _meetingModel.getState());
            }
            if (_meetingModel.getCity() != null) {
                values.put("city", _meetingModel.getCity());
            }
            if (_meetingModel.getAddress() != null) {
                values.put("address", _meetingModel.getAddress());
            }
            if (_meetingModel.getRefundPolicy() != null) {
                values.put("refundPolicy", _meetingModel.getRefundPolicy());
            }
            if (_meetingModel.getTitle() != null) {
                values.put("title", _meetingModel.getTitle());
            }
            if (_meetingModel.getTitleImagePath() != null) {
                values.put("localTitleImgPath", _meetingModel.getTitleImagePath());
            }
            if (_meetingModel.getTitleImageVersion() > 0) {
                values.put("titleImageVersion", _meetingModel.getTitleImageVersion());
            }
            if (_meetingModel.getPrice() > 0) {
                values.put("price", _meetingModel.getPrice());
            }
            if (_meetingModel.getBonus() > 0) {
                values.put("bonus",  _meetingModel.getBonus());
            }
            // maxParticipants and maxCompanions also accept 0 in this method, whereas
            // updateMeetingById needs them above 0.
            if (_meetingModel.getMaxParticipants() > -1) {
                values.put("maxParticipants",  _meetingModel.getMaxParticipants());
            }
            if (_meetingModel.getMaxCompanions() > -1) {
                values.put("maxCompanions",  _meetingModel.getMaxCompanions());
            }
            if (_meetingModel.getParticipantedCount() > -1) {
                values.put("participantedCount", _meetingModel.getParticipantedCount());
            }
            if (_meetingModel.getStatus() > 0) {
                values.put("status", _meetingModel.getStatus());
            }
            // As in updateMeetingById, the public flag is written unconditionally.
            values.put("bPublic", _meetingModel.isPublic() ? 1 : 0);
            if (_meetingModel.getFormFields() > -1) {
                values.put("fmFields", _meetingModel.getFormFields());
            }
            if (_meetingModel.getFormCN1() != null) {
                values.put("fmCN1", _meetingModel.getFormCN1());
            }
            if (_meetingModel.getFormCN2() != null) {
                values.put("fmCN2", _meetingModel.getFormCN2());
            }
            // valid of 0 passes the > -1 check and is stored. The query methods that filter on
            // valid = 1 then stop returning that row.
            if (_meetingModel.getValid() > -1) {
                values.put("valid", _meetingModel.getValid());
            }
            if (_meetingModel.getViewCount() > 0) {
                values.put("viewCount", _meetingModel.getViewCount());
            }
            // titleImageSize is only updated through this method; updateMeetingById never puts it.
            if (_meetingModel.getTitleImageSize() != null) {
                values.put("titleImageSize", _meetingModel.getTitleImageSize());
            }
            String whereClause = "meetingId=?";
            // Every row sharing this meetingId receives the same values.
            String[] whereArgs = {String.valueOf(_meetingModel.getMeetingId())};
            
            if (!values.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("meeting", values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get meeting information from database, including title, titleImgVersion and host ID.
     * The info get from database mainly related to notification the host 
     * when user comment on this meeting.
     * @param _meetingId: meetingId
     * @return A Map deacribe the Meeting. The key is the column name of Meeting table, and the value is the data;
     */
    @SuppressWarnings("unchecked")
    public static Map getMeetingCommentRelatedInfo(long _meetingId) {
        try {
            String[] args = { Long.toString(_meetingId) };
            // Only title, titleImageVersion and hostId are selected, and there is no valid filter,
            // so rows with any valid value are returned.
            String rawQuerySql = "SELECT title, titleImageVersion, hostId FROM meeting WHERE meeting.meetingId=?;";
            Object[] ret = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            
            // Only the first row is used. The result is null both when no row matches and when the
            // query throws.
            if (ret != null && ret.length > 0) {
                return (Map)ret[0];
            }            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Query the Meeting by the time for home meeting list
     * @param _city: city name
     * @param _timeType: 2(older) / 1(newer) / 3(current)
     * @param _currentTime: current time in sec
     * @param _offset: offset to start
     * @param _limit: max row count
     * @return the list of meetings, or null if none found
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<MeetingModel> queryMeetingHomeListByTime(String _city, byte _timeType, 
            long _currentTime, int _offset, int _limit) {
        // Remains null unless rows come back, so callers get null, never an empty list, for no
        // results.
        ArrayList<MeetingModel> ret = null;
        Object[] data = null;     
        StringBuffer sql = null;        
        String[] args = null;
        
        try {
            sql = new StringBuffer();
            // The fixed filters are valid = 1, a bPublic bound to "1", the given city, and status
            // greater than the bound value 12. All parameters are bound as strings.
            sql.append("SELECT * FROM meeting WHERE valid = 1 AND bPublic = ? AND city = ? AND status > ? ");
            
            // starts after _currentTime
            if (_timeType == 1) {
                // SQLite reads "LIMIT ?, ?" as offset then count. For example, _offset 20 and
                // _limit 10 return the 21st through 30th matching rows in start order.
                sql.append("AND timeStart > ? ORDER BY timeStart ASC LIMIT ?, ?");
                args = new String[] { Integer.toString(1), _city, 
                        Byte.toString((byte) 12), 
                        Long.toString(_currentTime), Integer.toString(_offset),
                        Integer.toString(_limit) };
            }
            // started at or before _currentTime and not yet ended
            else if (_timeType == 3) {
                // _currentTime is bound twice, once for each comparison, so the argument array
                // holds seven entries against seven placeholders.
                sql.append("AND timeStart <= ? AND timeEnd > ? ORDER BY timeStart ASC LIMIT ?, ?");
                args = new String[] { Integer.toString(1), _city, 
                        Byte.toString((byte) 12), 
                        Long.toString(_currentTime), Long.toString(_currentTime), 
                        Integer.toString(_offset), Integer.toString(_limit) };
            }
            // ended at or before _currentTime
            else if (_timeType == 2) {
                // Sorted by start time descending, so the most recently started of the ended
                // meetings come first.
                sql.append("AND timeEnd <= ? ORDER BY timeStart DESC LIMIT ?, ?");
                args = new String[] { Integer.toString(1), _city, 
                        Byte.toString((byte) 12), 
                        Long.toString(_currentTime), Integer.toString(_offset),
                        Integer.toString(_limit) };
            }
            
            // For a _timeType other than 1, 2 or 3, no time clause is appended and args is still
            // null when the query runs.
            data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql.toString(), args);
        } catch (Exception e) {
            e.printStackTrace();   
        }
        
        if (data != null && data.length != 0) {
            // Each row is converted with createMeeting in the order the query returned it.
            ret = new ArrayList<MeetingModel>(0);
            for (int i = 0; i < data.length; i++) {
                ret.add(createMeeting((Map)data[i]));
            }
        }
        
        return ret;
    }
    
    /**
     * Update the host of meetings
     * 
     * @param _newHostId: account id of new host
     * @param _oldHostId: account id of old host
     * @return true: operation success
     *         false: opertion filed
     */
    public static boolean updateMeetingHostByHostId(long _newHostId, long _oldHostId) {
        // Starts true and becomes false if the update affects no rows or throws. For example, an
        // old host with no meetings yields false even though nothing failed.
        boolean ret = true;
        try {
            ContentValues values = new ContentValues();
            values.put("hostId", _newHostId);
            
            // Matches on hostId, so every meeting held by _oldHostId is reassigned in one update.
            String whereClause = "hostId=?";
            String[] whereArgs = { Long.toString(_oldHostId) };
            
            // A result of 0 or less is treated as failure below.
            long result = LorsatoApp.getInstance().getRoot().getUserDB().update("meeting", values, whereClause, whereArgs);
            if (result <= 0) {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Query the Meeting by the meeting id.
     * @param _meetingId: meeting id
     * @return the meeting, or null if not found
     */
    @SuppressWarnings("unchecked")
    public static MeetingModel queryMeetingByMeetingId(long _meetingId) {
        Object[] data = null;
        MeetingModel ret = null;
        
        String[] args = {Long.toString(_meetingId)};
        
        try {
            // Rows with valid other than 1 are excluded, so an invalidated meeting yields null
            // here.
            String rawQuerySql = "SELECT * FROM meeting WHERE valid = 1 AND meetingId=?;";
            data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (data != null && data.length != 0) {
            // Only the first row is converted if several rows share the meetingId.
            Map<String, String> map = (Map<String, String>)data[0];
            
            ret = createMeeting(map);
        }
        
        return ret;
    }
    
    /**
     * Query all the meetings of an account.
     * @param _accountId: the account id
     * @return the list of meetings, or null if none found
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<MeetingModel> queryAllMeetingByAccountId(long _accountId) {
        Object[] data = null;
        ArrayList<MeetingModel> ret = null;
        
        String[] args = {Long.toString(_accountId)};
        
        try {
            // Filters on hostId and does not filter on valid, so invalid meetings of the
            // account are included. No rows gives null.
            String rawQuerySql = "SELECT * FROM meeting WHERE hostId=?";
            // Each returned row, valid or not, is converted into a model below.
            data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (data != null && data.length != 0) {
            ret = new ArrayList<MeetingModel>(0);
            for (int i = 0; i < data.length; i++) {
                ret.add(createMeeting((Map<String, String>)data[i]));
            }
        }
        
        return ret;
    }
    
    /**
     * Query the child meeting of the given meeting.
     * @param _meetingId: meeting id of the parent meeting
     * @return A meeting
     */
    @SuppressWarnings("unchecked")
    public static MeetingModel queryChildMeetingById(long _meetingId) {
        Object[] data = null;
        MeetingModel ret = null;
        
        String[] args = {Long.toString(_meetingId)};
        
        try {
            // Only the first valid row whose parent column equals the given ID is returned, even
            // if several children exist.
            String rawQuerySql = "SELECT * FROM meeting WHERE valid = 1 AND parentmeetingId=?;";
            data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (data != null && data.length != 0) {
            Map map = (Map)data[0];
            
            ret = createMeeting(map);
        }
        
        return ret;
    }
    
    /**
     * Query the parent meeting of the given meeting
     * @param _meetingId: meeting id of the child meeting
     * @return A meeting
     */
    @SuppressWarnings("unchecked")
    public static MeetingModel queryParentMeetingById(long _meetingId) {
        Object[] data = null;
        MeetingModel ret = null;
        
        String[] args = {Long.toString(_meetingId)};
        
        try {
            // The subquery reads the child's parent ID without a valid filter, while the outer
            // query requires the parent to be valid. If the child row is missing, the subquery
            // yields NULL and no row matches, so the result is null.
            String rawQuerySql = "SELECT * FROM meeting WHERE valid = 1 AND meetingId=(SELECT parentmeetingId FROM meeting WHERE meetingId=?);";
            data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (data != null && data.length != 0) {
            Map map = (Map)data[0];
            
            ret = createMeeting(map);
        }
        
        return ret;
    }
    
    /**
     * Update the Enabled by meeting Id
     *
     * @param _meetingId: the meeting id to be update in database
     */
    public static void updateEnabledByMeettingId(long _meetingId, boolean _enabled) {
        try {
            ContentValues values = new ContentValues();
            // Writes the "enabled" column as 1 or 0. Neither insertMeeting nor createMeeting reads
            // or writes this column.
            values.put("enabled", _enabled ? 1 : 0);
            
            String whereClause = "meetingId=?";
            String[] whereArgs = {String.valueOf(_meetingId)};
            
            LorsatoApp.getInstance().getRoot().getUserDB().update("meeting", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Create a Meeting object by the column name and column value
     * key is the column name of Meeting table, and the value is the data
     */
    private static MeetingModel createMeeting(Map map) {
        // Columns are looked up by name and converted by type through MapDataUtil, so a row must
        // come from SELECT * for every key to be present.
        long meetingId = MapDataUtil.getLong(map.get("meetingId")); 
        long parentMeetingId = MapDataUtil.getLong(map.get("parentMeetingId"));
        long childMeetingId = MapDataUtil.getLong(map.get("childMeetingId"));
        long hostId = MapDataUtil.getLong(map.get("hostId"));
        long timeStart = MapDataUtil.getLong(map.get("timeStart"));
        long timeEnd = MapDataUtil.getLong(map.get("timeEnd"));
        long timeClose = MapDataUtil.getLong(map.get("timeClose"));
        String country = MapDataUtil.getString(map.get("country"));
        String state = MapDataUtil.getString(map.get("state"));
        String city = MapDataUtil.getString(map.get("city"));
        String address = MapDataUtil.getString(map.get("address"));
        String longitude = MapDataUtil.getString(map.get("address"));
        String latitude = MapDataUtil.getString(map.get("address"));
        String title = MapDataUtil.getString(map.get("title"));
        int titleImageVersion = MapDataUtil.getInt(map.get("titleImageVersion")); 
        float price = MapDataUtil.getFloat(map.get("price"));
        float bonus = MapDataUtil.getFloat(map.get("bonus"));
        String refundPolicy = MapDataUtil.getString(map.get("refundPolicy"));
        int maxParticipants = MapDataUtil.getInt(map.get("maxParticipants"));
        int maxCompanions = MapDataUtil.getInt(map.get("maxCompanions"));
        int participantedCount = MapDataUtil.getInt(map.get("participantedCount"));
        int status = MapDataUtil.getInt(map.get("status"));
        boolean bPublic = MapDataUtil.getBoolean(map.get("bPublic"));
        int formFields = MapDataUtil.getInt(map.get("fmFields"));
        String formCN1 = MapDataUtil.getString(map.get("fmCN1"));
        String formCN2 = MapDataUtil.getString(map.get("fmCN2"));
        int viewCount = MapDataUtil.getInt(map.get("viewCount"));
        String titleImageSize = MapDataUtil.getString(map.get("titleImageSize"));
        // The title image path argument is passed as null because the localTitleImgPath column is
        // not read back from the row.
        MeetingModel mModel = new MeetingModel(meetingId, parentMeetingId, hostId, timeStart, timeEnd, 
                timeClose, country, state, city, address, longitude, latitude, title, 
                null, titleImageVersion, refundPolicy, price, bonus, maxParticipants, 
                maxCompanions, status, bPublic, formFields, formCN1, formCN2, viewCount);
        
        // participantedCount, childMeetingId and titleImageSize are not constructor arguments, so
        // they are applied with setters after construction.
        mModel.setParticipantedCount(participantedCount);
        mModel.setChildMeetingId(childMeetingId);
        mModel.setTitleImageSize(titleImageSize);
        return mModel;
    }

	/**
	 * Returns a two-element array holding the title and the title image version, or null when no
	 * valid row matches or the query throws.
	 */
	public static String[] getMeetingTitleAndTitleImgVersionByMeetingId(long _meetingId) {
		String[] args = {Long.toString(_meetingId)};
        
        Object[] data = null;     
        String[] ret = null;
        
        try {
			// Requires valid = 1, unlike getMeetingCommentRelatedInfo, which selects the same
			// title and version columns without that filter.
			String rawQuerySql = "SELECT title, titleImageVersion FROM meeting WHERE valid = 1 AND meetingId=?;";
			
			data = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (data != null && data.length != 0) {
            Map map = (Map)data[0];
            ret = new String[2];
            ret[0] = MapDataUtil.getString(map.get("title"));
            // The version is read with getString, so it comes back as text rather than as the int
            // that createMeeting produces.
            ret[1] = MapDataUtil.getString(map.get("titleImageVersion"));
        }
        
        return ret;
	}
}
