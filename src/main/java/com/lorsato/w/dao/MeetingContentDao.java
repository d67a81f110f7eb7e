/*
 * Maps meeting content records to and from the "meeting_content" table of the user database,
 * reached through the app singleton. Inserts write every field, while updates write only the
 * fields that are set and match rows by their "id" column. Queries by meeting id turn each
 * returned row map into a model through createMeetingContent. Each public method catches and
 * prints its own exceptions, so a failure shows only as -1, null or no change.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 会议内容列表
 */
public class MeetingContentDao {
    public static void clearMeetingContentList() {
        try {
            // Passes no where clause and an empty argument array, so the delete is not limited to
            // any one meeting.
            LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting_content", null, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long insertMeetingContent(MeetingContentModel meetingContent) {
        long id;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("meetingContentId", meetingContent.getMeetingContentId());
            contentValues.put("meetingId", meetingContent.getMeetingId());
            contentValues.put("type", meetingContent.getType());
            contentValues.put("content", meetingContent.getContent());
            contentValues.put("imageSize", meetingContent.getImageSize());
            // Returns the id that the insert call gives back; when an exception is thrown, -1 is
            // returned instead.
            id = LorsatoApp.getInstance().getRoot().getUserDB().insert("meeting_content", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    public static void deleteMeetingContentByMeetingId(long meetingId) {
        try {
            LorsatoApp.getInstance().getRoot().getUserDB().delete("meeting_content",
                    "meetingId=?",
                    new String[]{String.valueOf(meetingId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新会议内容
     *
     * @param meetingContentModel
     */
    public static void updateMeetingContent(MeetingContentModel meetingContentModel) {
        try {

            ContentValues contentValues = new ContentValues();
            // Numeric fields are written only when positive, so an update can never set meetingId,
            // meetingContentId or type to 0. For example, a model with type 0 leaves the stored
            // type unchanged.
            if (meetingContentModel.getMeetingId() > 0) {
                contentValues.put("meetingId", meetingContentModel.getMeetingId());
            }
            if (meetingContentModel.getMeetingContentId() > 0) {
                contentValues.put("meetingContentId", meetingContentModel.getMeetingContentId());
            }
            if (meetingContentModel.getType() > 0) {
                contentValues.put("type", meetingContentModel.getType());
            }
            // Null content or imageSize leaves that column unchanged, while an empty string
            // overwrites it.
            if (meetingContentModel.getContent() != null) {
                contentValues.put("content", meetingContentModel.getContent());
            }
            if (meetingContentModel.getImageSize() != null) {
                contentValues.put("imageSize", meetingContentModel.getImageSize());
            }
            String where = "id=?";
            // Matches on the local row id rather than meetingContentId, so the model must carry
            // the id read back from the table.
            String[] whereArgs = new String[]{String.valueOf(meetingContentModel.getId())};
            // Skips the database call when no field qualified, which avoids an update with nothing
            // to set.
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("meeting_content", contentValues, where, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<MeetingContentModel> queryMeetingContentByMeetingId(long MeetingId) {
        String[] sqlParams = {String.valueOf(MeetingId)};
        Object[] list = null;
        try {
            String sql = "SELECT * FROM meeting_content WHERE meetingId=?;";
            list = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, sqlParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null both when the query fails and when it finds no rows, so callers must check
        // for null rather than for an empty list.
        ArrayList<MeetingContentModel> result = null;
        if (list != null && list.length != 0) {
            result = new ArrayList<MeetingContentModel>(0);
            for (int i = 0; i < list.length; i++) {
                // Each row comes back as a Map keyed by column name.
                Map map = (Map) list[i];
                result.add(createMeetingContent(map));
            }
        }
        return result;
    }

    private static MeetingContentModel createMeetingContent(Map map) {

        // Content is kept only for text-type rows; rows of any other type get an empty string
        // whatever is stored.
        return new MeetingContentModel(MapDataUtil.getLong(map.get("id")),
                MapDataUtil.getLong(map.get("meetingContentId")),
                MapDataUtil.getLong(map.get("meetingId")),
                MapDataUtil.getByte(map.get("type")),
                MapDataUtil.getByte(map.get("type")) == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT ? MapDataUtil.getString(map.get("content")) : "",
                MapDataUtil.getString(map.get("imageSize"))

        );
    }
}
