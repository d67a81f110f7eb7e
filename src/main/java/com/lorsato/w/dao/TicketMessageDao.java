/*
 * Persists chat messages as rows of the ticked_message table in the user database, converting
 * between rows and CommunicationModel objects. The insert methods write the same common columns
 * (account, time, type, layout, status and read flags) plus the columns that belong to one content
 * type. queryChats reads them back ten at a time, newest first by id, chooses which extra columns
 * to read from the type column, and looks up each sender's name through AccountDao. The update
 * methods change status or isRead on one row or in bulk, and existsNewFeedBack counts rows whose
 * isRead is 1. Every method prints and swallows exceptions, falling back to -1, null, false, a
 * partly built list, or no change.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class TicketMessageDao {

    /**
     * Passes no where clause, so every row in the table is removed, the same effect as deleteAll.
     */
    public static void clearTicketMessage(){
        try {
            LorsatoApp.getInstance().getRoot().getUserDB()
                    .delete("ticked_message", null, new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * _offset counts rows, not pages: with ten rows per page, an offset of 20 returns the 21st to
     * 30th newest rows by id. Returns null when there are no rows at that offset, and on an
     * exception inside the loop returns the list as built so far.
     */
    public static ArrayList<CommunicationModel> queryChats(int _offset) {
        ArrayList<CommunicationModel> mDataArrays = null;

        try {
                StringBuilder sb = new StringBuilder();

                sb.append("SELECT * FROM ");
                sb.append("ticked_message");
                sb.append(" ORDER BY id DESC LIMIT ? OFFSET ?;");

                // page size of 10 messages
                Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sb.toString(),
                        new String[] { Integer.toString(10), Integer.toString(_offset) });

                // An empty result gives null rather than an empty list, so callers must check for
                // null.
                if (result == null || result.length <= 0)
                    return null;

                int len = result.length;

                mDataArrays = new ArrayList<>(0);

                int contentType;
                long time;

                for (int i = 0; i < len; ++i)
                {
                    // The type column holds the content type that picks the switch branch below;
                    // time is read as a long alongside it.
                    contentType = MapDataUtil.getInt(((Map<?, ?>) result[i]).get("type"));
                    time = MapDataUtil.getLong(((Map<?, ?>) result[i]).get("time"));

                    CommunicationModel ticketMsgEntity = new CommunicationModel();

                    ticketMsgEntity.setMsgContentType(contentType);
                    ticketMsgEntity.setTime(time);
                    ticketMsgEntity.setAccountId(MapDataUtil.getLong(((Map<?, ?>) result[i]).get("accountId")));
                    // Each row costs one extra AccountDao lookup to turn the stored account id
                    // into a display name.
                    ticketMsgEntity.setName(AccountDao.getAccountNameByAccountId(ticketMsgEntity.getAccountId()));
                    ticketMsgEntity.setMsgType(MapDataUtil.getByte(((Map<?, ?>) result[i]).get("layoutType")));
                    ticketMsgEntity.setNeedShowTime(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("isTimeLine")));
                    ticketMsgEntity.setSuccess(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("status")));
                    ticketMsgEntity.setServerChatMsgId(MapDataUtil.getLong(((Map<?, ?>) result[i]).get("serverChatMsgId")));
                    // The row's own autoincrement-style id becomes the local message id that
                    // updateSendStatus and deleteChatItemByLocalId match on.
                    ticketMsgEntity.setLocalChatMsgId(MapDataUtil.getLong(((Map<?, ?>) result[i]).get("id")));
                    ticketMsgEntity.setIsRead(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("isRead")));
                    ticketMsgEntity.setServerStatus(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("serverStatus")));


                    // Only the columns written by the matching insert method are read; any type
                    // other than 1 to 5 keeps just the common fields set above.
                    switch (contentType) {
                        case 1: // text
                            ticketMsgEntity.setText(MapDataUtil.getString(((Map<?, ?>) result[i]).get("content")));
                            break;
                        case 2: // image
                            ticketMsgEntity.setFilePath(MapDataUtil.getString(((Map<?, ?>) result[i]).get("uri")));
                            ticketMsgEntity.setPicWidth(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("imgWidth")));
                            ticketMsgEntity.setPicHeight(MapDataUtil.getInt(((Map<?, ?>) result[i]).get("imgHeight")));
                            break;
                        case 3: // text with image
                            ticketMsgEntity.setText(MapDataUtil.getString(((Map<?, ?>) result[i]).get("content")));
                            ticketMsgEntity.setFilePath(MapDataUtil.getString(((Map<?, ?>) result[i]).get("uri")));
                            break;
                        // Types 4 and 5 share one layout and read the web, bonus and operateId
                        // columns that insertReferMsg writes.
                        case 4: // web link messages
                        case 5:
                            ticketMsgEntity.setWebTitle(MapDataUtil.getString(((Map<?, ?>) result[i]).get("webTitle")));
                            ticketMsgEntity.setWebContent(MapDataUtil.getString(((Map<?, ?>) result[i]).get("webContent")));
                            ticketMsgEntity.setWebImgUrl(MapDataUtil.getString(((Map<?, ?>) result[i]).get("webImgUrl")));
                            ticketMsgEntity.setBonus(MapDataUtil.getFloat(((Map<?, ?>) result[i]).get("bonus")));
                            ticketMsgEntity.setOperatorId(MapDataUtil.getLong(((Map<?, ?>) result[i]).get("operateId")));
                            ticketMsgEntity.setText(MapDataUtil.getString(((Map<?, ?>) result[i]).get("content")));
                            break;
                    }

                    mDataArrays.add(ticketMsgEntity);

                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDataArrays;
    }

    /**
     * Writes the common columns plus content only; the image columns stay empty. result stays -1
     * if an exception is thrown before the insert returns.
     */
    public static long insertTicketTxtMsg(CommunicationModel _ticketMsgEntity){
        long result = -1;

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("accountId", _ticketMsgEntity.getAccountId());
            contentValues.put("time", _ticketMsgEntity.getTime());
            contentValues.put("type", _ticketMsgEntity.getMsgContentType());
            contentValues.put("content", _ticketMsgEntity.getText());
            contentValues.put("layoutType", _ticketMsgEntity.getMsgType());
            contentValues.put("isTimeLine", _ticketMsgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _ticketMsgEntity.getServerChatMsgId());
            contentValues.put("status", _ticketMsgEntity.getSuccess());
            contentValues.put("isRead", _ticketMsgEntity.getIsRead());
            contentValues.put("serverStatus", _ticketMsgEntity.getServerStatus());

            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("ticked_message", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the loaded flag, image size and uri but no content text, matching what queryChats
     * reads for type 2.
     */
    public static long insertTicketImgMsg(CommunicationModel _ticketMsgEntity){
        long result = -1;

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("accountId", _ticketMsgEntity.getAccountId());
            contentValues.put("time", _ticketMsgEntity.getTime());
            contentValues.put("type", _ticketMsgEntity.getMsgContentType());
            contentValues.put("loaded", _ticketMsgEntity.getLoadedComplete());
            contentValues.put("imgHeight", _ticketMsgEntity.getPicHeight());
            contentValues.put("imgWidth", _ticketMsgEntity.getPicWidth());
            contentValues.put("uri", _ticketMsgEntity.getFilePath());
            contentValues.put("layoutType", _ticketMsgEntity.getMsgType());
            contentValues.put("isTimeLine", _ticketMsgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _ticketMsgEntity.getServerChatMsgId());
            contentValues.put("status", _ticketMsgEntity.getSuccess());
            contentValues.put("isRead", _ticketMsgEntity.getIsRead());
            contentValues.put("serverStatus", _ticketMsgEntity.getServerStatus());

            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("ticked_message", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes both the text content and the image columns, combining the fields of the text and
     * image inserts.
     */
    public static long insertTicketTxtImgMsg(CommunicationModel _ticketMsgEntity){
        long result = -1;

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("accountId", _ticketMsgEntity.getAccountId());
            contentValues.put("time", _ticketMsgEntity.getTime());
            contentValues.put("type", _ticketMsgEntity.getMsgContentType());
            contentValues.put("content", _ticketMsgEntity.getText());
            contentValues.put("loaded", _ticketMsgEntity.getLoadedComplete());
            contentValues.put("imgHeight", _ticketMsgEntity.getPicHeight());
            contentValues.put("imgWidth", _ticketMsgEntity.getPicWidth());
            contentValues.put("uri", _ticketMsgEntity.getFilePath());
            contentValues.put("layoutType", _ticketMsgEntity.getMsgType());
            contentValues.put("isTimeLine", _ticketMsgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _ticketMsgEntity.getServerChatMsgId());
            contentValues.put("status", _ticketMsgEntity.getSuccess());
            contentValues.put("isRead", _ticketMsgEntity.getIsRead());
            contentValues.put("serverStatus", _ticketMsgEntity.getServerStatus());

            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("ticked_message", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the text, uri and loaded columns plus the web title, image url, content, operateId
     * and bonus columns that queryChats reads for types 4 and 5; image size is not stored.
     */
    public static long insertReferMsg(CommunicationModel _ticketMsgEntity)
    {
        long result = -1;

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("accountId", _ticketMsgEntity.getAccountId());
            contentValues.put("time", _ticketMsgEntity.getTime());
            contentValues.put("type", _ticketMsgEntity.getMsgContentType());
            contentValues.put("content", _ticketMsgEntity.getText());
            contentValues.put("loaded", _ticketMsgEntity.getLoadedComplete());
            contentValues.put("uri", _ticketMsgEntity.getFilePath());
            contentValues.put("layoutType", _ticketMsgEntity.getMsgType());
            contentValues.put("isTimeLine", _ticketMsgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _ticketMsgEntity.getServerChatMsgId());
            contentValues.put("status", _ticketMsgEntity.getSuccess());
            contentValues.put("isRead", _ticketMsgEntity.getIsRead());
            contentValues.put("serverStatus", _ticketMsgEntity.getServerStatus());
            contentValues.put("webTitle", _ticketMsgEntity.getWebTitle());
            contentValues.put("webImgUrl", _ticketMsgEntity.getWebImgUrl());
            contentValues.put("webContent", _ticketMsgEntity.getWebContent());
            contentValues.put("operateId", _ticketMsgEntity.getOperatorId());
            contentValues.put("bonus", _ticketMsgEntity.getBonus());

            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("ticked_message", null, contentValues);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets status on the single row whose id equals the local message id, which is the id
     * queryChats puts into setLocalChatMsgId.
     */
    public static void updateSendStatus(long _localChatMsgId, int _success) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", _success);

            String whereClause = "id" + "=?";
            String[] whereArgs =new String[] { Long.toString(_localChatMsgId) };

            LorsatoApp.getInstance().getRoot().getUserDB().update("ticked_message", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies to the whole table: every row still marked MeGlobal.COMMUNICATION_SENDING becomes
     * MeGlobal.COMMUNICATION_SEND_FAIL, regardless of which conversation it belongs to.
     */
    public static void updateSendStatusToFail(long _groupId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", MeGlobal.COMMUNICATION_SEND_FAIL);

            String whereClause = "status" + "=?";

            // messages still in the sending state
            String[] whereArgs = new String[] { Integer.toString(MeGlobal.COMMUNICATION_SENDING) };

            LorsatoApp.getInstance().getRoot().getUserDB().update("ticked_message", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the row with the highest id, not the largest time value, and returns its time; -1
     * means an empty table or a failed query.
     */
    public static long queryChatAtLast() {
        long time = -1;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("time");
            sb.append(" FROM ");
            sb.append("ticked_message");
            sb.append(" ORDER BY id DESC LIMIT 1;");
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sb.toString(), null);

            // Returns early with -1 when there are no rows; the final return is reached after a
            // found row or after an exception left time at -1.
            if (result != null && result.length > 0) {
                time = MapDataUtil.getLong(((Map<?, ?>) result[0]).get("time"));
            }
            else {
                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Sets isRead to 0 on every row; since existsNewFeedBack counts rows with isRead equal to 1,
     * it returns false afterwards until a row with isRead 1 is inserted.
     */
    public static void updateReadStatusToRead() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);

            String whereClause = null;

            String whereArgs[] = null;

            LorsatoApp.getInstance().getRoot().getUserDB().update("ticked_message", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has isRead equal to 1; a failed count leaves count at 0 and
     * returns false.
     */
    public static boolean existsNewFeedBack()
    {
        long count = 0;
        try {
            String whereClause = "isRead" + "=?";
            String[] whereArgs =new String[] { Integer.toString(1) };
            count = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("ticked_message", whereClause,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Matches the id column, the same local id that queryChats exposes, so at most the one row
     * with that id is removed.
     */
    public static void deleteChatItemByLocalId(long _localMsgId) {
        try {

            String whereClause = "id" + "=?";
            String[] whereArgs = new String[]{Long.toString(_localMsgId)};

            LorsatoApp.getInstance().getRoot().getUserDB().delete("ticked_message", whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null where clause and null arguments delete every row in the table.
     */
    public static void deleteAll() {
        try {

            String whereClause = null;
            String[] whereArgs = null;

            LorsatoApp.getInstance().getRoot().getUserDB().delete("ticked_message", whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
