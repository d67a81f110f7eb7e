/*
 * Reads and writes rows of the local chat table through the user database that LorsatoApp's root
 * object exposes, turning result rows (maps keyed by column name) into ChatMsgModel, ChatsModel
 * and ChatSelectGroupShareModel objects and back. The read methods page a group's messages newest
 * first, find the next voice row to play, and build per-group summaries for the conversation list
 * with help from ChatGroupDao, ChatGroupMemberDao, AccountDao, ProductGroupDao and
 * MeetingGroupDao. Throughout, a row whose isRead is 1 counts as a new message. The write methods
 * insert one row per message kind, change send, load, read and play state, and prune or delete
 * rows. Every method catches its own exceptions, prints them and then returns a fallback (null,
 * -1, 0 or false) or nothing, so callers never see a database error.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatSelectGroupShareModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.utils.MapDataUtil;
import com.lorsato.w.utils.StringUtils;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static methods and no fields, so it keeps no state of its own; each call fetches the
 * user database handle again from LorsatoApp, and every method needs that root object and its
 * database to be ready.
 */
public class ChatDao {

    /**
     * Returns one page of at most 15 messages for a group, newest first, as display models;
     * _offset is the number of newest rows to skip. The result is null when the group has no rows
     * or when an exception is thrown before the list is created.
     */
    public static ArrayList<ChatMsgModel> queryChats(long _toGroupId, int _offset){
        // Stays null unless the query returns at least one row, so callers must check for null as
        // well as for an empty list.
        ArrayList<ChatMsgModel> mDataArrays = null;
        try {
            //先排序再输出长度
            String rawQuerySql = "SELECT * FROM chat WHERE groupId=? ORDER BY time DESC LIMIT ? OFFSET ?;"; //limit取多少条，offset跳向第几条
            // The page size of 15 is fixed in the query arguments. With _offset 0 the 15 newest
            // rows come back; with _offset 15 the next 15 older ones, so a caller pages back by
            // adding 15 each time.
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_toGroupId), Integer.toString(15), Integer.toString(_offset)});
            if (result != null && result.length > 0) {
                mDataArrays = new ArrayList<ChatMsgModel>();
                for (Object obj : result) {
                    Map<?, ?> dataObj = (Map<?, ?>) obj;
                    // The type column picks which switch branch below reads the rest of the
                    // columns, and also which rows are kept at all.
                    int contentType = MapDataUtil.getInt(dataObj.get("type"));
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(contentType);
                    msgEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
                    // The group id comes from the argument rather than from the row; the WHERE
                    // clause makes the two equal.
                    msgEntity.setGroupId(_toGroupId);
                    msgEntity.setAccountId(MapDataUtil.getLong(dataObj.get("accountId")));
                    msgEntity.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
                    msgEntity.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
                    msgEntity.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
                    msgEntity.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
                    msgEntity.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
                    msgEntity.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
                    msgEntity.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
                    // A null nickname falls back to the account's name from AccountDao. A non-null
                    // empty nickname is kept as it is, with no lookup.
                    Object nameObj = dataObj.get("nickname"); //chat表的nickname字段
                    String name = null;
                    if (nameObj == null) {
                        name = AccountDao.getAccountNameByAccountId(msgEntity.getAccountId());
                    } else {
                        name = nameObj.toString();
                    }
                    msgEntity.setName(name);

                    // Only the listed types are added to the list, and each branch copies only the
                    // columns its type uses. The other model fields keep the values a fresh
                    // ChatMsgModel starts with.
                    switch (contentType) {
                        case 1:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 2:
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));   //图片路径
                            msgEntity.setPicWidth(MapDataUtil.getInt(dataObj.get("imgWidth")));
                            msgEntity.setPicHeight(MapDataUtil.getInt(dataObj.get("imgHeight")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 3:
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
                            // A voice row with duration 0 is deleted from the table while the page
                            // is read and is left out of the list. The page can then hold fewer
                            // than 15 items even when older rows remain, and an _offset the caller
                            // counts from this list's size no longer matches the rows that are
                            // left.
                            if(msgEntity.getDuration() == 0){
                                deleteChatItemByLocalId(msgEntity.getLocalChatMsgId());
                            }else{
                                mDataArrays.add(msgEntity);
                            }
                            break;
                        // Types 4 and 5 fall through to one branch and read the same columns,
                        // including bonus.
                        case 4:
                        case 5:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));  //chat表的sharedId字段
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content"))); //chat表的content字段
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 6:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 7:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 8:
                            msgEntity.setWebTitle(MapDataUtil.getString(dataObj.get("webTitle")));
                            msgEntity.setWebImgUrl(MapDataUtil.getString(dataObj.get("webImgUrl")));
                            msgEntity.setWebContent(MapDataUtil.getString(dataObj.get("webContent")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 9:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 10:
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 30:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 31:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 33:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            // Type 33 rows keep sharedId and the value stored in duration, which
                            // insertLuckyMoneyNotification fills with its lucky-money id and type.
                            mDataArrays.add(msgEntity);
                            break;
                        // Any type not listed (for example 11 or 32) is dropped without error, so
                        // the page can hold fewer rows than the query returned.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception in the middle of the loop ends it; the list built up to that point is
            // returned, not null.
            e.printStackTrace();
        }
        return mDataArrays;
    }

    /**
     * Works like queryChats but takes the page size from _newMsgCount minus 15, so a single call
     * can return a larger run of messages starting at _offset. Rows are built, filtered and
     * deleted the same way, type by type.
     */
    public static ArrayList<ChatMsgModel> queryJumpChats(long _toGroupId, int _offset, int _newMsgCount){
        ArrayList<ChatMsgModel> mDataArrays = null;
        try {
            String rawQuerySql = "SELECT * FROM chat WHERE groupId=? ORDER BY time DESC LIMIT ? OFFSET ?;";
            // The limit is _newMsgCount - 15: with 40 new messages and _offset 15, rows 16 to 40
            // by newest time come back, 25 in all. If _newMsgCount is 15 the limit is 0 and the
            // result is null. If it is below 15 the limit is negative, which SQLite treats as no
            // upper bound.
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_toGroupId), Integer.toString(_newMsgCount - 15), Integer.toString(_offset)});
            if (result != null && result.length > 0) {
                mDataArrays = new ArrayList<ChatMsgModel>();
                for (Object obj : result) {
                    Map<?, ?> dataObj = (Map<?, ?>) obj;
                    int contentType = MapDataUtil.getInt(dataObj.get("type"));
                    ChatMsgModel msgEntity = new ChatMsgModel();
                    msgEntity.setMsgContentType(contentType);
                    msgEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
                    msgEntity.setGroupId(_toGroupId);
                    msgEntity.setAccountId(MapDataUtil.getLong(dataObj.get("accountId")));
                    msgEntity.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
                    msgEntity.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
                    msgEntity.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
                    msgEntity.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
                    msgEntity.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
                    msgEntity.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
                    msgEntity.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
                    Object nameObj = dataObj.get("nickname");
                    String name = null;
                    if (nameObj == null) {
                        name = AccountDao.getAccountNameByAccountId(msgEntity.getAccountId());
                    } else {
                        name = nameObj.toString();
                    }
                    // Same fallback as in queryChats: AccountDao is only asked when the row has no
                    // nickname.
                    msgEntity.setName(name);  //chat表nickname字段

                    switch (contentType) {
                        case 1:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 2:
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setPicWidth(MapDataUtil.getInt(dataObj.get("imgWidth")));
                            msgEntity.setPicHeight(MapDataUtil.getInt(dataObj.get("imgHeight")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 3:
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
                            // Zero-length voice rows are deleted here too, so both paging methods
                            // clean up the same rows as a side effect of reading.
                            if(msgEntity.getDuration() == 0){
                                deleteChatItemByLocalId(msgEntity.getLocalChatMsgId());
                            }else{
                                mDataArrays.add(msgEntity);
                            }
                            break;
                        case 4:
                        case 5:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 6:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 7:
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 8:
                            msgEntity.setWebTitle(MapDataUtil.getString(dataObj.get("webTitle")));
                            msgEntity.setWebImgUrl(MapDataUtil.getString(dataObj.get("webImgUrl")));
                            msgEntity.setWebContent(MapDataUtil.getString(dataObj.get("webContent")));
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 9:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 10:
                            msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                            msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 30:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 31:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            mDataArrays.add(msgEntity);
                            break;
                        case 33:
                            msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
                            msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
                            msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                            mDataArrays.add(msgEntity);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDataArrays;
    }

    //获取下一条语音记录
    public static ChatMsgModel queryNextUnplayedAudioByCurrent(ChatMsgModel _entity){
        try {
            String rawQuerySql = "SELECT * FROM chat WHERE groupId = ? AND time > ? AND layoutType = ? AND isPlayed = ? ORDER BY time ASC LIMIT 1;";
            // The time comparison is strict, so a row with exactly the same time as _entity is
            // never returned; this also keeps _entity itself from coming back.
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_entity.getGroupId()), Long.toString(_entity.getTime()), Integer.toString(2), Integer.toString(1)});
            // LIMIT 1 means the result can only have zero or one row, so this checks that exactly
            // one came back.
            if (result != null && result.length == 1) {
                ChatMsgModel msgEntity = new ChatMsgModel();
                Map<?, ?> dataObj = (Map<?, ?>) result[0];
                int contentType = MapDataUtil.getInt(dataObj.get("type"));
                msgEntity.setMsgContentType(contentType);
                msgEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
                msgEntity.setGroupId(_entity.getGroupId());
                msgEntity.setAccountId(MapDataUtil.getLong(dataObj.get("accountId")));
                msgEntity.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
                msgEntity.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
                msgEntity.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
                msgEntity.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
                msgEntity.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
                msgEntity.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
                msgEntity.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
                Object nameObj = dataObj.get("nickname");
                String name = null;
                if (nameObj == null) {
                    name = AccountDao.getAccountNameByAccountId(msgEntity.getAccountId());
                } else {
                    name = nameObj.toString();
                }
                msgEntity.setName(name);
                msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
                msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
                msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
                msgEntity.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
                return msgEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one ChatsModel per group that has chat rows, for the conversation list. Blocked and
     * closed groups are skipped, as are groups ChatGroupDao has no model for. Returns null when
     * the chat table is empty, and an empty list when every group is filtered out.
     */
    public static ArrayList<ChatsModel> queryChatsForChatList(){
        ArrayList<ChatsModel> mDataArrays = null;
        try {
            // newMsgNum counts rows with isRead 1 in each group, which is the new-message marker
            // throughout this class; updateReadStatusToReadByGroupId sets it back to 0.
            String rawQuerySql = "SELECT groupId, accountId, time, type, layoutType, content, nickname, SUM(CASE WHEN isRead = 1 THEN 1 ELSE 0 END) AS newMsgNum FROM (SELECT * FROM chat ORDER BY time ASC) AS cp GROUP BY groupId";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
            if (result != null && result.length > 0) {
                // Created only once there is at least one grouped row, so an empty table gives
                // null and not an empty list.
                mDataArrays = new ArrayList<ChatsModel>(0);
                for (Object obj : result) {
                    Map<?, ?> dataObj = (Map<?, ?>) obj;
                    long groupId = MapDataUtil.getLong(dataObj.get("groupId"));
                    // A group is left out when ChatGroupMemberDao reports the current user as
                    // blocked in it, or when ChatGroupDao reports it closed. Both checks run once
                    // per group.
                    if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
                        continue;
                    }else if(ChatGroupDao.getChatGroupClosed(groupId)){
                        continue;
                    }else{
                        int newMsgNum = MapDataUtil.getInt(dataObj.get("newMsgNum"));
                        // SQLite gives the other columns of a grouped row from any row of the group
                        // (its earliest with newer SQLite): the summary comes from the latest row.
                        dataObj = (Map<?, ?>) LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
                                "SELECT * FROM chat WHERE groupId=? ORDER BY time DESC LIMIT 1;", new String[]{Long.toString(groupId)})[0];
                        long time = MapDataUtil.getLong(dataObj.get("time"));
                        int type = MapDataUtil.getInt(dataObj.get("type"));
                        String nickName = MapDataUtil.getString(dataObj.get("nickname")); //chat表nickname字段
                        // chat_group表处理数据
                        ChatsModel chatEntity = ChatGroupDao.queryChatModelByGroupId(groupId);
                        if(chatEntity != null){
                            // The count from the chat table is added to whatever new-message count
                            // the group model already carries, not written over it.
                            chatEntity.setNewMsgNum(chatEntity.getNewMsgNum() + newMsgNum);
                            chatEntity.setGroupModel(true);
                            chatEntity.setTime(time);
                            // The silent flag is true only when the member query returns exactly
                            // 1; any other value, including a missing member, counts as not
                            // silent.
                            chatEntity.setbSilent(ChatGroupMemberDao.getSilentByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1 ? true : false);
                            boolean isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1 ? true : false;
                            // The product and meeting flags are set only when the current user
                            // owns the group; for other members they keep the model's values.
                            if(isOwner){
                                int productUnHandleCount = ProductGroupDao.queryUnHandleCountByGroupId(groupId);
                                if(productUnHandleCount > 0){
                                    chatEntity.setProductGroupRelated(true);
                                }else{
                                    chatEntity.setProductGroupRelated(false);
                                }
                                int meetingUnHandleCount = MeetingGroupDao.queryUnHandleCountByGroupId(groupId);
                                if(meetingUnHandleCount > 0){
                                    chatEntity.setMeetingGroupRelated(true);
                                }else{
                                    chatEntity.setMeetingGroupRelated(false);
                                }
                            }
                            String txtContent;
                            // Picks the text shown after the sender in the summary. Types 1 and 30
                            // show the message text; the other known types show a bracketed label
                            // from string resources, and unknown types show nothing.
                            switch (type) {
                                case 1:
                                case 30:
                                    txtContent = MapDataUtil.getString(dataObj.get("content"));
                                    break;
                                case 2:
                                case 10:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_img_withbrackets);
                                    break;
                                case 3:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_audio_withbrackets);
                                    break;
                                case 4:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_product);
                                    break;
                                case 5:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_post);
                                    break;
                                case 6:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_group);
                                    break;
                                case 7:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_meeting);
                                    break;
                                case 8:
                                    // For type 8 the label depends on layoutType, in pairs: 8 or
                                    // 23 picks the weibo link label, 7 or 22 the weixin label, 11
                                    // or 26 meeting, 10 or 25 product, 12 or 27 post, 14 or 29
                                    // group, and 9 or 24 the plain link label. Any other
                                    // layoutType gives an empty label.
                                    int layoutType = MapDataUtil.getInt(dataObj.get("layoutType"));
                                    if (layoutType == 8 || layoutType == 23) {
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_weibo_link_withbrackets);
                                    }else if (layoutType == 7 || layoutType == 22) {
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_weixin_link_withbrackets);
                                    }else if (layoutType == 11 || layoutType == 26) {
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_meeting_link_withbrackets);
                                    }else if (layoutType == 10 || layoutType == 25) {
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_product_link_withbrackets);
                                    }else if(layoutType == 12 || layoutType == 27){
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_post_link_withbrackets);
                                    }else if(layoutType == 14 || layoutType == 29){
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_group_link_withbrackets);
                                    }else if (layoutType == 9 || layoutType == 24) {
                                        txtContent = LorsatoApp.getInstance().getString(R.string.chat_link_withbrackets);
                                    }else{
                                        txtContent = "";
                                    }
                                    break;
                                case 9:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_luck_money_withbrackets);
                                    break;
                                case 31:
                                case 33:
                                    txtContent = LorsatoApp.getInstance().getString(R.string.chat_sysmsg_withbrackets);
                                    break;
                                default:
                                    txtContent = "";
                                    break;
                            }

                            // Types 31 and 33 are shown without a sender, matching the accountId 0
                            // the notification inserts store.
                            if (type == 31 || type == 33) {
                                chatEntity.setSummary(txtContent);
                            } else {
                                long accountId = MapDataUtil.getLong(dataObj.get("accountId"));
                                // Messages from the current account are prefixed with the chat_me
                                // string; for example a text row "hi" becomes chat_me + ":hi".
                                if (accountId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                    chatEntity.setSummary(LorsatoApp.getInstance().getString(R.string.chat_me) + ":" + txtContent);
                                } else {
                                    // Unlike queryChats, an empty nickname as well as a null one
                                    // triggers the AccountDao lookup, since Validator.isEmpty is
                                    // used here.
                                    if (Validator.isEmpty(nickName)) {
                                        nickName = AccountDao.getAccountNameByAccountId(accountId);
                                    }
                                    chatEntity.setSummary(nickName + ":" + txtContent);
                                }
                            }
                            mDataArrays.add(chatEntity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception for one group ends the whole loop, so the groups after it are missing
            // from the returned list.
            e.printStackTrace();
        }
        return mDataArrays;
    }

    //分享用选择聊天对象界面
    public static ArrayList<ChatSelectGroupShareModel> queryChatsForShare(long _groupId){
        ArrayList<ChatSelectGroupShareModel> mDataArrays = null;
        try {
            // Because grouping runs before ordering, the time used for each group and for the sort
            // comes from whichever row SQLite chooses for that group, not necessarily its newest.
            // Groups come back in ascending order of that time.
            String rawQuerySql = "SELECT groupId, accountId, time FROM chat WHERE groupId != ? GROUP BY groupId ORDER BY time ASC;"; //先分组再排序
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            if (result != null && result.length > 0) {
                mDataArrays = new ArrayList<ChatSelectGroupShareModel>(0);
                for (Object obj : result) {
                    // A model is created for every row, but only the ones for groups that pass
                    // both filters are added.
                    ChatSelectGroupShareModel chatEntity = new ChatSelectGroupShareModel();
                    Map<?, ?> dataObj = (Map<?, ?>) obj;
                    long groupId = MapDataUtil.getLong(dataObj.get("groupId"));
                    if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
                        continue;
                    }else if(ChatGroupDao.getChatGroupClosed(groupId)){
                        continue;
                    }else{
                        // The group id is stored as the operator id, and setModel(true) marks the
                        // entry as a group; title and avatar version come from ChatGroupDao.
                        chatEntity.setOperatorId(groupId);
                        chatEntity.setTitle(ChatGroupDao.getGroupTitleByGroupId(groupId));
                        chatEntity.setModel(true);
                        chatEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
                        chatEntity.setAvatarVersion(ChatGroupDao.getGroupAvatarVersion(groupId));
                        mDataArrays.add(chatEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDataArrays;
    }

    //-------------------------------------- insert begin ---------------------------------------------
    //文本消息
    public static long insertTxtMsg(ChatMsgModel _msgEntity){
        // Set to -1 first so that an exception anywhere before the insert still returns -1 to the
        // caller.
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            // groupId holds the server's group id, which every query in this class matches
            // against.
            contentValues.put("groupId", _msgEntity.getGroupId()); //serverGroupId
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("content", _msgEntity.getText());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("duration", _msgEntity.getDuration());
            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //红包消息
    public static long insertLuckyMoney(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("content", _msgEntity.getText());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("duration", _msgEntity.getDuration());
            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes an image row: loaded, imgHeight, imgWidth and uri, with no content or duration. These
     * are the columns queryChats reads back for type 2.
     */
    public static long insertImgMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());  //2
            contentValues.put("loaded", _msgEntity.getLoadedComplete());
            contentValues.put("imgHeight", _msgEntity.getPicHeight());
            contentValues.put("imgWidth", _msgEntity.getPicWidth());
            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the same columns as insertImgMsg, so a GIF row differs only by the type and
     * layoutType the caller puts in the model.
     */
    public static long insertGifMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("loaded", _msgEntity.getLoadedComplete());
            contentValues.put("imgHeight", _msgEntity.getPicHeight());
            contentValues.put("imgWidth", _msgEntity.getPicWidth());
            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes a voice row with duration and isPlayed; queryChats deletes a type 3 row whose
     * duration is still 0 the next time a page containing it is read, so duration must be set
     * before then.
     */
    public static long insertAudioMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType()); //音频为3
            contentValues.put("loaded", _msgEntity.getLoadedComplete());
            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("duration", _msgEntity.getDuration());
            // isPlayed is what queryNextUnplayedAudioByCurrent filters on, together with
            // layoutType.
            contentValues.put("isPlayed", _msgEntity.getPlayed());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes a shared-item row with sharedId, content and bonus; these are the columns queryChats
     * reads back for types 4 to 7.
     */
    public static long insertSharedMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("loaded", _msgEntity.getLoadedComplete());
            contentValues.put("uri", _msgEntity.getFilePath());
            // The model's shared id is widened to a Long for storage; queryChats reads the column
            // back with getInt.
            contentValues.put("sharedId", Long.valueOf(_msgEntity.getSharedId()));
            contentValues.put("content", _msgEntity.getText());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            contentValues.put("bonus", _msgEntity.getBonus());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a type 31 system notice with accountId 0, no nickname and isRead 0, so it never adds
     * to the new-message counts. Returns the insert result or -1.
     */
    public static long insertNotification(long _groupId, String _textStr, long _time){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", 0);
            contentValues.put("groupId", _groupId);
            contentValues.put("nickname", "");
            contentValues.put("time", _time);
            contentValues.put("type", 31);
            contentValues.put("loaded", 1);
            // The uri column is filled with the number 0 instead of a path.
            contentValues.put("uri", 0);
            contentValues.put("duration", 0);
            contentValues.put("content", _textStr);
            contentValues.put("isPlayed", 0);
            contentValues.put("layoutType", 31);
            contentValues.put("isTimeLine", 0);
            // The server id is the negated time, so a notice at time 5000 gets -5000. Negative ids
            // never match getTheLastRecMsgServerId, which only looks at ids above 0.
            contentValues.put("serverChatMsgId", -_time);
            contentValues.put("status", 1);
            contentValues.put("isRead", 0);
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a type 33 notice like insertNotification, and also stores the lucky-money id in
     * sharedId and its type in duration; queryChats reads both back for type 33.
     */
    public static long insertLuckyMoneyNotification(long _groupId, String _textStr, long _time, long _luckyMoneyId, int _luckyMoneyType){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", 0);
            contentValues.put("groupId", _groupId);
            contentValues.put("nickname", "");
            contentValues.put("time", _time);
            contentValues.put("type", 33);
            contentValues.put("loaded", 1);
            contentValues.put("uri", 0);
            contentValues.put("duration", 0);
            contentValues.put("content", _textStr);
            contentValues.put("isPlayed", 0);
            contentValues.put("layoutType", 33);
            contentValues.put("isTimeLine", 0);
            contentValues.put("serverChatMsgId", -_time);
            contentValues.put("status", 1);
            contentValues.put("isRead", 0);
            contentValues.put("sharedId", _luckyMoneyId);
            // ContentValues keeps one value per key, so this second duration put replaces the 0
            // set above; the row ends up with duration equal to _luckyMoneyType.
            contentValues.put("duration", _luckyMoneyType);
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //Link Parse_msg
    public static long insertLinkParseMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("loaded", _msgEntity.getLoadedComplete());
            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("sharedId", Long.valueOf(_msgEntity.getSharedId()));
            contentValues.put("content", _msgEntity.getText());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("webTitle", _msgEntity.getWebTitle());
            contentValues.put("webImgUrl", _msgEntity.getWebImgUrl());
            contentValues.put("webContent", _msgEntity.getWebContent());
            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            contentValues.put("bonus", _msgEntity.getBonus());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the same columns as insertTxtMsg except duration, which keeps whatever default the
     * table gives it.
     */
    public static long insertParsingMsg(ChatMsgModel _msgEntity){
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _msgEntity.getAccountId());
            contentValues.put("groupId", _msgEntity.getGroupId());
            contentValues.put("nickname", _msgEntity.getName());
            contentValues.put("time", _msgEntity.getTime());
            contentValues.put("type", _msgEntity.getMsgContentType());
            contentValues.put("content", _msgEntity.getText());
            contentValues.put("layoutType", _msgEntity.getMsgType());
            contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
            contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
            contentValues.put("status", _msgEntity.getSuccess());
            contentValues.put("isRead", _msgEntity.getIsRead());

            contentValues.put("uri", _msgEntity.getFilePath());
            contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //-------------------------------------- insert end -----------------------------------------------

    public static void updateCompleteStatus(int _duration, long _time) {
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("duration", _duration);
            contentValues.put("loaded", 1);
            contentValues.put("status", 2);
            String whereClause = "time=?";
            String whereArgs[] = {String.valueOf(_time)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //更新图片下载属性
    public static void updateCompleteStatus(String _uri, int _picLoadedComplete){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("loaded", _picLoadedComplete);
            String whereClause = "uri=?";
            String whereArgs[] = {String.valueOf(_uri)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //更新图片信息
    public static void updateImgMsg(String _uri, int _picLoadedComplete){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("loaded", _picLoadedComplete);
            String whereClause = "uri=?";
            String whereArgs[] = {_uri};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //撤回的消息改为系统通知
    public static void updateRestractNotification(long _serverMsgId, long _groupId, String _textStr, long _time){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", 0);
            contentValues.put("groupId", _groupId);
            contentValues.put("nickname", "");
            contentValues.put("type", 31);
            contentValues.put("loaded", 1);
            contentValues.put("uri", 0);
            contentValues.put("duration", 0);
            contentValues.put("content", _textStr);
            contentValues.put("isPlayed", 0);
            contentValues.put("layoutType", 31);
            contentValues.put("isTimeLine", 0);
            // The server id is replaced by the negated _time, so later lookups by the old
            // _serverMsgId, such as isExistsChatItem or getTimeByServerMsgId, no longer find this
            // row.
            contentValues.put("serverChatMsgId", -_time);
            contentValues.put("status", 1);
            contentValues.put("isRead", 0);
            String whereClause = "serverChatMsgId=?";
            String whereArgs[] = {Long.toString(_serverMsgId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    //删除全部消息
    public static boolean deleteAllChatMsg(){
        boolean result = false;
        try {
            String whereClause = "";
            String[] whereArgs = new String[]{};
            if (LorsatoApp.getInstance().getRoot().getUserDB().delete("chat", whereClause, whereArgs) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the send status of one row, matched by its local id, the id returned by the insert
     * methods.
     */
    public static void updateSendStatus(long _localChatMsgId, int _success){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", _success);
            String whereClause = "id=?";
            String whereArgs[] = {Long.toString(_localChatMsgId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves every row in the group still in the sending status to the failed status, except rows
     * whose local ids are listed in _exceptLocalIds.
     */
    public static void updateSendingStatusToFail(long _groupId, String[] _exceptLocalIds){
        try{
            // The ids are joined into the SQL text and not bound as arguments, so each entry must
            // be a plain number; for example {"12","15"} gives id NOT IN(12,15).
            final String exclude = "id NOT IN(" + StringUtils.join(_exceptLocalIds, ",") + ")";
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", ChatGlobal.CHAT_STATUS_SEND_FAIL);  // 发送失败
            String whereClause = "groupId=? AND status=? AND " + exclude;
            String whereArgs[] = {Long.toString(_groupId), Integer.toString(ChatGlobal.CHAT_STATUS_SENDING)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a row's server id and time, matched by local id. The paging queries order by time,
     * so the new time can move the row within a page.
     */
    public static void updateMsgIdAndTime(long _localChatMsgId, long _serverChatMsgId, long _time){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("serverChatMsgId", _serverChatMsgId);
            contentValues.put("time", _time);
            String whereClause = "id=?";
            String whereArgs[] = {Long.toString(_localChatMsgId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets isRead to 0 on every row in the group; since the counting queries look for 1, the
     * group's new-message count drops to 0.
     */
    public static void updateReadStatusToReadByGroupId(long _groupId){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("isRead", 0);
            String whereClause = "groupId=?";
            String whereArgs[] = {Long.toString(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the time of the group's most recently inserted row, by highest local id rather than
     * latest time, or -1 when the group has no rows or on error.
     */
    public static long queryChatAtLast(long _groupId){
        long time = -1;
        try {
            String rawQuerySql = "SELECT time FROM chat WHERE groupId=? ORDER BY id DESC LIMIT 1;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            if (result != null && result.length > 0) {
                Map<?, ?> dataObj = (Map<?, ?>) result[0];
                time = MapDataUtil.getLong(dataObj.get("time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns the highest positive server id in the group, or -1. Negated-time ids from notices
     * and ids of 0 are skipped by the > 0 condition.
     */
    public static long getTheLastRecMsgServerId(long _groupId){
        long server_chat_msgId = -1;
        try {
            String rawQuerySql = "SELECT serverChatMsgId FROM chat WHERE groupId=? AND serverChatMsgId > 0 ORDER BY serverChatMsgId DESC LIMIT 1;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            if (result != null && result.length > 0) {
                Map<?, ?> dataObj = (Map<?, ?>) result[0];
                server_chat_msgId = MapDataUtil.getLong(dataObj.get("serverChatMsgId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server_chat_msgId;
    }

    /**
     * Builds a list summary for the group's most recently inserted row, using the same summary
     * rules as queryChatsForChatList but with fewer labels. Returns null when the group has no
     * rows, the user is blocked, ChatGroupDao has no model, or an error occurs.
     */
    public static ChatsModel queryTheLastMsgByGroupId(long _groupId){
        ChatsModel chatEntity = null;
        try {
            String rawQuerySql = "SELECT * FROM chat WHERE groupId=? ORDER BY id DESC LIMIT 1;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            if (result != null && result.length > 0) {
                Map<?, ?> dataObj = (Map<?, ?>) result[0];
                long groupId = MapDataUtil.getLong(dataObj.get("groupId"));
                // Only the blocked check is made here; a closed group still gets a summary, unlike
                // in queryChatsForChatList. The new-message count on the model is also left as
                // ChatGroupDao returns it.
                if (!ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
                    long time = MapDataUtil.getLong(dataObj.get("time"));
                    int type = MapDataUtil.getInt(dataObj.get("type"));
                    String nickName = MapDataUtil.getString(dataObj.get("nickname"));
                    chatEntity = ChatGroupDao.queryChatModelByGroupId(groupId);
                    if(chatEntity != null){
                        chatEntity.setGroupModel(true);
                        chatEntity.setTime(time);
                        String txtContent;
                        // Only types 1 to 6, 31 and 33 get text here; any other type, such as 7 to
                        // 10 or 30, gives an empty label after the sender.
                        switch (type) {
                            case 1:
                                txtContent = MapDataUtil.getString(dataObj.get("content"));
                                break;
                            case 2:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_img_withbrackets);
                                break;
                            case 3:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_audio_withbrackets);
                                break;
                            case 4:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_product);
                                break;
                            case 5:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_post);
                                break;
                            case 6:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_group);
                                break;
                            case 31:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_sysmsg_withbrackets);
                                break;
                            case 33:
                                txtContent = LorsatoApp.getInstance().getString(R.string.chat_sysmsg_withbrackets);
                                break;
                            default:
                                txtContent = "";
                                break;
                        }
                        // Types 31 and 33 again skip the sender prefix; every other type gets
                        // chat_me or a nickname, with AccountDao used when the nickname is empty.
                        if (type == 31) {
                            chatEntity.setSummary(txtContent);
                        } else if(type == 33){
                            chatEntity.setSummary(txtContent);
                        }else {
                            long accountId = MapDataUtil.getLong(dataObj.get("accountId"));
                            if (accountId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                                chatEntity.setSummary(LorsatoApp.getInstance().getString(R.string.chat_me) + ":" + txtContent);
                            } else {
                                if (Validator.isEmpty(nickName)) {
                                    nickName = AccountDao.getAccountNameByAccountId(accountId);
                                }
                                chatEntity.setSummary(nickName + ":" + txtContent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatEntity;
    }

    /**
     * Counts the group's rows with isRead 1. Returns 0 when there are none or on error.
     */
    public static int getNewMsgNumByGroupId(long _groupId){
        int newMsgNum = 0;
        try {
            String selection = "groupId=? and isRead=?";
            // The long count is converted through its text form; a count past the int range makes
            // parseInt throw, which is caught, and the method returns 0.
            newMsgNum = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat", selection, new String[]{Long.toString(_groupId), Integer.toString(1)})));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newMsgNum;
    }

    /**
     * Returns the time of the row with this local id. With no such row, result[0] throws, the
     * exception is caught and -1 is returned.
     */
    public static long getTimeByLocalMsgId(long _localMsgId){
        long time = -1;
        try {
            String rawQuerySql = "SELECT time FROM chat WHERE id=?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_localMsgId)});
            time = MapDataUtil.getLong(((Map<?, ?>)result[0]).get("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Same as getTimeByLocalMsgId but matched by server id; if several rows share the id, the
     * first row returned wins.
     */
    public static long getTimeByServerMsgId(long _serverMsgId){
        long time = -1;
        try {
            String rawQuerySql = "SELECT time FROM chat WHERE serverChatMsgId=?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverMsgId)});
            time = MapDataUtil.getLong(((Map<?, ?>)result[0]).get("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Counts new messages (isRead 1) across groups where the current user's member row has bSilent
     * 0 and the group has bClosed 0.
     */
    public static int getTotalNewMsgNumWithoutSilent(){
        int newMsgNum = 0;
        try {
            // Although the joins are LEFT JOINs, the WHERE conditions on chat_group_member and
            // chat_group fail for NULL columns, so only chat rows with a matching member row for
            // this account and a matching group row are counted.
            String rawQuerySql = "SELECT SUM(CASE WHEN chat.isRead = 1 THEN 1 ELSE 0 END) AS newMsgNum FROM chat LEFT JOIN chat_group_member ON chat.groupId = chat_group_member.serverGroupId LEFT JOIN chat_group ON chat.groupId = chat_group.serverGroupId WHERE chat_group_member.bSilent = ? AND chat.isRead = ? AND chat_group_member.accountId = ? AND chat_group.bClosed = ?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{"0", Integer.toString(1), Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId), "0"});
            if (result != null && result.length > 0) {
                // With no rows, SUM gives NULL; the result then depends on how MapDataUtil.getInt
                // treats null.
                newMsgNum = MapDataUtil.getInt(((Map<?, ?>) result[0]).get("newMsgNum"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newMsgNum;
    }

    /**
     * Sets needDataFlag on every row with the given server id; queryChats and the other readers
     * copy it into the model's need-server-data flag.
     */
    public static void updateNeedDataFromServerFlag(long _serverChatMsgId, int _flagValue){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("needDataFlag", _flagValue);
            String whereClause = "serverChatMsgId=?";
            String whereArgs[] = {Long.toString(_serverChatMsgId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row has this server id; false when none do or the query
     * fails.
     */
    public static boolean isExistsChatItem(long _serverChatMsgId){
        try {
            String rawQuerySql = "SELECT * FROM chat WHERE serverChatMsgId = ?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverChatMsgId)});
            if (result!=null && result.length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes all of a group's chat rows; the chat_group and member records are not touched here.
     */
    public static void deleteMsgsByGroupId(long _groupId){
        try {
            String whereClause = "groupId=?";
            String whereArgs[] = {Long.toString(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //删除聊天记录
    public static void deleteChatItemByLocalId(long _localMsgId){
        try {
            String whereClause = "id=?";
            String whereArgs[] = {Long.toString(_localMsgId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //删除聊天记录
    public static void deleteChatItemByGroupIdAndMsgServerId(long _groupId, long _msgServerId){
        try {
            String whereClause = "groupId=? AND serverChatMsgId=?";
            String whereArgs[] = {Long.toString(_groupId), Long.toString(_msgServerId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row one account sent in a group, including rows still sending.
     */
    public static void deleteChatItemByGroupIdAndAccountId(long _groupId, long _accountId){
        try {
            String whereClause = "groupId=? AND accountId=?";
            String whereArgs[] = {Long.toString(_groupId), Long.toString(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //通过uri判断是否已加载完成
    public static boolean getLoadedByUri(String _uri){
        boolean bool = false;
        try {
            String rawQuerySql = "SELECT loaded FROM chat WHERE uri=?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{_uri});
            if ( result != null && result.length > 0) {
                int loaded = MapDataUtil.getInt(((Map<?, ?>)result[0]).get("loaded"));
                if (loaded == 1) {
                    bool = true;
                } else {
                    bool = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
    //更新聊天昵称
    public static void updateNickName(long _groupId, long _accountId, String _nickName){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("nickname", _nickName);
            String whereClause = "accountId=? AND groupId=?";
            String whereArgs[] = {String.valueOf(_accountId), String.valueOf(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets isPlayed on the group's rows with this uri, which controls whether
     * queryNextUnplayedAudioByCurrent can return them.
     */
    public static void updatePlayed(long _groupId, String _uri, int _played){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isPlayed", _played);
            String whereClause = "groupId=? AND uri=?";
            String whereArgs[] = {Long.toString(_groupId), _uri};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //删除6个月前或超出最新10000条的记录
    public static void deleteChats6MouthAgoOr10000Items(long _groupId){
        try {
            // time holds milliseconds, so it is divided by 1000 before unixepoch turns it into a
            // date; a time of 5000 becomes 5 seconds. A group with 10003 recent rows loses its 3
            // oldest; a row older than six months goes even when the group is small.
            String sql = "DELETE FROM chat WHERE groupId=? AND ( datetime(time / 1000, 'unixepoch') < datetime('now', '-6 month') OR id NOT IN (SELECT id FROM chat WHERE groupId=? ORDER BY time DESC LIMIT 10000)) ";
            LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, new String[]{Long.toString(_groupId), Long.toString(_groupId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every row of the old account, in all groups, to the new account id and sets the given
     * nickname. Returns false when no row matched or the update threw.
     */
    public static boolean updateChatAccountId(long _newAccountId, long _oldAccountId, String _nickName){
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            values.put("accountId", _newAccountId);
            values.put("nickname", _nickName);
            String whereClause = "accountId=?";
            String[] whereArgs = new String[]{String.valueOf(_oldAccountId)};
            if (LorsatoApp.getInstance().getRoot().getUserDB().update("chat", values, whereClause, whereArgs) > 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Deletes every row whose time equals _time, in any group and of any type, not only voice
     * rows.
     */
    public static void deleteAudioMsg(long _time) {
        try {
            String sql = "DELETE FROM chat WHERE time=?;";
            String whereArgs[] = {Long.toString(_time)};
            LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //更新全部消息完成状态
    public static void updateAllItemCompleteStatus(int _complete){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("loaded", _complete);
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat", contentValues, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
