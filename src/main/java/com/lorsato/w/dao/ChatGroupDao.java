/*
 * Reads and writes the chat_group table in the signed-in user's database. Most calls match rows by
 * serverGroupId, and only updateServerGroupIdOrInsert, deleteGroupById and
 * isExistedOfChatGroupLocalId match the local id column. Each query comes back as an array of
 * column-name maps, and the private builders turn a row into a ChatsModel or a ChatGroupModel. The
 * list queries ask ChatGroupMemberDao, once per row, whether the current account has blocked the
 * group, and the ChatsModel builder asks whether it is silenced. insertGroup can first create a
 * placeholder row with serverGroupId 0, and updateServerGroupIdOrInsert later writes the real
 * server id into it. saveOrUpdate chooses between a full insert and a full update by checking for
 * the server id.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method catches Exception, prints the stack trace and returns a default (null, "", 0, false
 * or -1). Failures are never rethrown, so callers cannot tell "no row" from "query failed". The
 * user database is fetched from the LorsatoApp singleton on each call.
 */
public class ChatGroupDao {


    /**
     * 查询单个Chat Model
     */
    public static ChatsModel queryChatModelByGroupId(long _groupId) {
        try {
            String rawQuerySql = "SELECT * FROM chat_group WHERE serverGroupId=?";
            // rawQuery gives back each row as a map from column name to value, which is what the
            // HashMap cast below relies on.
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            // Only the first matching row is used, so any further rows with the same serverGroupId
            // are ignored. The method returns null when no row matches or any step throws.
            if (result != null && result.length > 0) {
                HashMap<String, Object> rowMap = (HashMap<String, Object>) result[0];
                return getChatGroupModel(rowMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有Chats列表（不含已屏蔽的群）
     */
    public static ArrayList<ChatsModel> queryChatGroups() {
        // This stays null if the query throws or returns null. Callers must handle null as well as
        // an empty list.
        ArrayList<ChatsModel> mDataArrays = null;
        try {
            // The serverGroupId > 0 filter leaves out placeholder rows from insertGroup, which
            // hold 0 until updateServerGroupIdOrInsert gives them a server id.
            String rawQuerySql = "SELECT * FROM chat_group WHERE serverGroupId > 0";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
            if (result != null) {
                int len = result.length;
                mDataArrays = new ArrayList<ChatsModel>();
                for (int i = 0; i < len; i++) {

                    // The blocked check is a separate member-table query for each row, made for
                    // the current account. A null serverGroupId value makes toString throw, which
                    // ends the loop, and the list built so far is still returned.
                    boolean bBlocked = ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(Long.parseLong(((Map) result[i]).get("serverGroupId").toString()), LorsatoApp.getInstance().getRoot().getMe().accountId);

                    if (!bBlocked) {
                        HashMap<String, Object> rowMap = (HashMap<String, Object>) result[i];
                        mDataArrays.add(getChatGroupModel(rowMap));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDataArrays;
    }

    /**
     * 封装ChatsModel
     */
    private static ChatsModel getChatGroupModel(HashMap<String, Object> _rowMap) {
        // Converting each column to its Java type is left to MapDataUtil; this builder does no
        // parsing of its own.
        long serverGroupId = MapDataUtil.getLong(_rowMap.get("serverGroupId"));
        String title = MapDataUtil.getString(_rowMap.get("title"));
        int avatarVersion = MapDataUtil.getInt(_rowMap.get("avatarVersion"));
        boolean bOffical = MapDataUtil.getBoolean(_rowMap.get("bOffical"));
        boolean bPublic = MapDataUtil.getBoolean(_rowMap.get("bPublic"));
        // Silence is not a chat_group column. It is looked up in the member table for the current
        // account, and only a result of exactly 1 counts as silenced, so 0, 2 or -1 all give
        // false.
        boolean bSilent = ChatGroupMemberDao.getSilentByAccountIdAndGroupId(serverGroupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1;
        int newMsgNum = MapDataUtil.getInt(_rowMap.get("newMsgNum"));
        ChatsModel chatGroupModel = new ChatsModel();
        chatGroupModel.setOperatorId(serverGroupId);
        chatGroupModel.setTitle(title);
        chatGroupModel.setAvatarVersion(avatarVersion);
        chatGroupModel.setbOffical(bOffical);
        chatGroupModel.setbPublic(bPublic);
        chatGroupModel.setbSilent(bSilent);
        chatGroupModel.setNewMsgNum(newMsgNum);
        return chatGroupModel;
    }

    /**
     * 查询单个ChatSettingsModel
     */
    public static ChatGroupModel queryChatSettingsModelByGroupId(long _groupId) {
        try {
            String rawQuerySql = "SELECT * FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            // This is the same lookup as queryChatModelByGroupId, but the row is built into the
            // fuller ChatGroupModel. It returns null when no row matches or on failure.
            if (result != null && result.length > 0) {
                HashMap<String, Object> rowMap = (HashMap<String, Object>) result[0];
                return getChatGroupSettingsModel(rowMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 封装ChatGroupModel
     */
    private static ChatGroupModel getChatGroupSettingsModel(HashMap<String, Object> _rowMap) {
        // Unlike getChatGroupModel, this reads description, points, the closed flag, category and
        // location. It makes no member-table lookup, so silence and the new message count are not
        // part of the result.
        long serverGroupId = MapDataUtil.getLong(_rowMap.get("serverGroupId"));
        String title = MapDataUtil.getString(_rowMap.get("title"));
        String description = MapDataUtil.getString(_rowMap.get("description"));
        int avatarVersion = MapDataUtil.getInt(_rowMap.get("avatarVersion"));
        boolean bOffical = MapDataUtil.getBoolean(_rowMap.get("bOffical"));
        boolean bPublic = MapDataUtil.getBoolean(_rowMap.get("bPublic"));
        int points = MapDataUtil.getInt(_rowMap.get("points"));
        boolean bClosed = MapDataUtil.getBoolean(_rowMap.get("bClosed"));
        int categoryId = MapDataUtil.getInt(_rowMap.get("categoryId"));
        String country = MapDataUtil.getString(_rowMap.get("country"));
        String state = MapDataUtil.getString(_rowMap.get("state"));
        String city = MapDataUtil.getString(_rowMap.get("city"));
        // The arguments must follow the ChatGroupModel constructor's order, the same order used
        // for the placeholder model in updateServerGroupIdOrInsert.
        return new ChatGroupModel(serverGroupId, title, description, avatarVersion, bOffical, bPublic, points, bClosed, categoryId, country, state, city);
    }

    /**
     * 即时保存一个ChatGroup，返回ChatGroup本地ID
     */
    public static long insertGroup() {
        // -1 is returned if the insert throws. Otherwise the insert's return value is passed
        // straight through as the local id.
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            // Only serverGroupId is set, to 0, so queryChatGroups skips this row until a server id
            // is written. No other column is given a value here.
            contentValues.put("serverGroupId", 0);
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat_group", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存Server端返回的ChatGroup信息（存在则改之，不存在则存之）
     */
    public static void saveOrUpdate(ChatGroupModel _chatGroupModel) {
        try {
            // isExistedOfChatGroup returns false when its count fails, and in that case this
            // branch falls through to an insert.
            if (isExistedOfChatGroup(_chatGroupModel.getServerGroupId())) {
                /**
                 * 存在：改之
                 */
                updateGroupFromServer(_chatGroupModel);
            } else {
                /**
                 * 不存在：存之
                 */
                insertGroupFromServer(_chatGroupModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一个ChatGroup
     */
    public static long insertGroupFromServer(ChatGroupModel _chatGroupModel) {
        // This stays -1 when building the values or the insert throws.
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            // Every server-side field is written here, but draft and newMsgNum are not set, so a
            // new row starts without them.
            contentValues.put("serverGroupId", _chatGroupModel.getServerGroupId());
            contentValues.put("bOffical", _chatGroupModel.getbOffical());
            contentValues.put("bPublic", _chatGroupModel.getbPublic());
            contentValues.put("avatarVersion", _chatGroupModel.getAvatarVersion());
            contentValues.put("title", _chatGroupModel.getTitle());
            contentValues.put("description", _chatGroupModel.getDescription());
            contentValues.put("points", _chatGroupModel.getPoints());
            contentValues.put("city", _chatGroupModel.getCity());
            contentValues.put("state", _chatGroupModel.getState());
            contentValues.put("country", _chatGroupModel.getCountry());
            contentValues.put("categoryId", _chatGroupModel.getCategoryId());
            contentValues.put("bClosed", _chatGroupModel.getbClosed());
            result = LorsatoApp.getInstance().getRoot().getUserDB().insert("chat_group", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新一个ChatGroup
     */
    public static void updateGroupFromServer(ChatGroupModel _chatGroupModel) {
        try {
            ContentValues contentValues = new ContentValues();
            // The columns match insertGroupFromServer except serverGroupId, which is the match
            // key. The existing row's draft and newMsgNum are left as they were.
            contentValues.put("bOffical", _chatGroupModel.getbOffical());
            contentValues.put("bPublic", _chatGroupModel.getbPublic());
            contentValues.put("avatarVersion", _chatGroupModel.getAvatarVersion());
            contentValues.put("title", _chatGroupModel.getTitle());
            contentValues.put("description", _chatGroupModel.getDescription());
            contentValues.put("points", _chatGroupModel.getPoints());
            contentValues.put("city", _chatGroupModel.getCity());
            contentValues.put("state", _chatGroupModel.getState());
            contentValues.put("country", _chatGroupModel.getCountry());
            contentValues.put("categoryId", _chatGroupModel.getCategoryId());
            contentValues.put("bClosed", _chatGroupModel.getbClosed());
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_chatGroupModel.getServerGroupId())};
            // If no row has this serverGroupId, nothing is written and no error is raised here.
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新一个ChatGroup的头像版本、标题和简介
     * 说明：不修改Server GroupId
     */
    public static void updateGroupForParsing(ChatGroupModel _chatGroupModel) {
        try {
            ContentValues contentValues = new ContentValues();
            // Only avatar version, title and description are overwritten. The flags, points,
            // category, closed state and location keep their stored values.
            contentValues.put("avatarVersion", _chatGroupModel.getAvatarVersion());
            contentValues.put("title", _chatGroupModel.getTitle());
            contentValues.put("description", _chatGroupModel.getDescription());
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_chatGroupModel.getServerGroupId())};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 变更本地GroupId为Server GroupId（存在则换之，不存在则存之）
     */
    public static void updateServerGroupIdOrInsert(long _localId, long _serverGroupId) {
        // This check runs outside the try. isExistedOfChatGroupLocalId catches its own errors and
        // returns false, which sends the call to the insert branch.
        if (isExistedOfChatGroupLocalId(_localId)) {
            try {
                ContentValues contentValues = new ContentValues();
                // Only serverGroupId is replaced. A row created by insertGroup keeps its other
                // columns unset until a later update fills them.
                contentValues.put("serverGroupId", _serverGroupId);
                String whereClause = "id=?";
                String[] whereArgs = {String.valueOf(_localId)};
                LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When no row has that local id, a new row is inserted with the server id and empty or
            // zero values everywhere else. The local id that was passed in is not stored.
            insertGroupFromServer(new ChatGroupModel(_serverGroupId, "", "", 0, false, false, 0, false, 0, "", "", ""));
        }
    }

    /**
     * 删除group（本地ID）
     */
    public static void deleteGroupById(long _id) {
        try {
            // This matches the local id column, whereas deleteGroupByServerId matches the server
            // id.
            String whereClause = "id=?";
            String[] whereArgs = {String.valueOf(_id)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除group（Server端ID）
     */
    public static void deleteGroupByServerId(long _serverGroupId) {
        try {
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            // Every row carrying this server id is removed, if there is more than one.
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有
     */
    public static void deleteAll() {
        try {
            // The null where clause and args remove all rows of chat_group, placeholder rows
            // included.
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改群Title
     * 说明：传入参数：群Server Id
     */
    public static void updateGroupTitle(long _serverGroupId, String _title) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", _title);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            // Only the title changes. A row that does not exist is not created.
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改群草稿
     */
    public static void updateDraft(long _serverGroupId, String _draft) {
        try {
            ContentValues contentValues = new ContentValues();
            // The draft lives only in chat_group, and neither insertGroupFromServer nor
            // updateGroupFromServer overwrites it.
            contentValues.put("draft", _draft);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据GroupId取得草稿信息
     */
    public static String getDraftByGroupId(long _serverGroupId) {
        // The result is an empty string both for a missing row and for a null draft column, so
        // callers cannot tell the two apart.
        String draft = "";
        try {
            String rawQuerySql = "SELECT draft FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                Object draftObj = ((Map) result[0]).get("draft");
                if (draftObj == null) {
                } else {
                    // A stored empty string and a NULL draft both come back as "".
                    draft = draftObj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draft;
    }

    /**
     * 根据GroupId取得群组名称
     */
    public static String getGroupTitleByGroupId(long _serverGroupId) {
        // This defaults to "" for a missing row, a null title or a failed query.
        String titleStr = "";
        try {
            String rawQuerySql = "SELECT title FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                Object titleObj = ((Map) result[0]).get("title");
                if (titleObj == null) {
                } else {
                    titleStr = titleObj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return titleStr;
    }

    /**
     * 修改本地Group私密状态
     */
    public static void updateGroupPublic(long _serverGroupId, int _public) {
        try {
            ContentValues contentValues = new ContentValues();
            // The flag is stored as the int given, for example 1 or 0, and getGroupPublic returns
            // it unchanged.
            contentValues.put("bPublic", _public);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地Group私密状态
     */
    public static int getGroupPublic(long _serverGroupId) {
        int bPublic = 0;
        try {
            String rawQuerySql = "SELECT bPublic FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                // A null column makes toString throw, which the catch below handles. A null flag,
                // a missing row and a non-numeric value therefore all return 0.
                bPublic = Integer.parseInt(((Map) result[0]).get("bPublic").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bPublic;
    }

    /**
     * 修改官方Group状态
     */
    public static void updateGroupOffical(long _serverGroupId, int _official) {
        try {
            ContentValues contentValues = new ContentValues();
            // The flag is stored as the int given, and getGroupOffical reads it back with
            // parseInt.
            contentValues.put("bOffical", _official);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取官方Group状态
     */
    public static int getGroupOffical(long _serverGroupId) {
        int bOffical = 0;
        try {
            String rawQuerySql = "SELECT bOffical FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                // As in getGroupPublic, a null or non-numeric value throws and the method returns
                // 0.
                bOffical = Integer.parseInt(((Map) result[0]).get("bOffical").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOffical;
    }

    /**
     * 修改群简介
     */
    public static void updateGroupDescription(long _serverGroupId, String _description) {
        try {
            ContentValues contentValues = new ContentValues();
            // Only the description column changes, for every row with this server id.
            contentValues.put("description", _description);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得群简介
     */
    public static String getGroupDescription(long _serverGroupId) {
        try {
            String rawQuerySql = "SELECT description FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            // Unlike the title and draft getters, this returns null rather than "" when no row
            // matches or the query fails.
            if (result != null && result.length > 0) {
                return MapDataUtil.getString(((Map) result[0]).get("description"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改avatarVersion
     */
    public static void updateGroupAvatarVersion(long _serverGroupId, int _avatarVersion) {
        try {
            ContentValues contentValues = new ContentValues();
            // Only the avatar version changes. updateGroupForParsing and updateGroupFromServer
            // also write this column.
            contentValues.put("avatarVersion", _avatarVersion);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得群头像版本
     */
    public static int getGroupAvatarVersion(long _serverGroupId) {
        int avatarVersion = 0;
        try {
            String rawQuerySql = "SELECT avatarVersion FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                // The stored value must be plain integer text. For example, "3.0" makes parseInt
                // throw, and the method returns 0.
                avatarVersion = Integer.parseInt(((Map) result[0]).get("avatarVersion").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarVersion;
    }

    /**
     * 取得群points
     */
    public static int getPoints(long _serverGroupId) {
        int points = 0;
        try {
            String rawQuerySql = "SELECT points FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                // A missing row, a null column or non-integer text all give 0, the same value as a
                // real score of zero.
                points = Integer.parseInt(((Map) result[0]).get("points").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * 获取群新消息数量
     */
    public static int getChatGroupNewMsgNum(long _serverGroupId) {
        try {
            String rawQuerySql = "SELECT newMsgNum FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_serverGroupId)});
            if (result != null && result.length > 0) {
                // MapDataUtil.getInt is used here instead of parseInt, so how a null or unusual
                // value is read is left to that helper.
                return MapDataUtil.getInt(((Map) result[0]).get("newMsgNum"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 更新ChatGroup新消息数量
     */
    public static void updateChatGroupNewMsgNum(long _serverGroupId, int _newMsgNum) {
        try {
            ContentValues contentValues = new ContentValues();
            // This sets an absolute count, not an increment. To add to it, read the current value
            // with getChatGroupNewMsgNum first and write the sum.
            contentValues.put("newMsgNum", _newMsgNum);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群类别
     */
    public static void updateChatGroupCategoryId(long _groupId, int _categoryId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", _categoryId);
            // Although the parameter is named _groupId, it is matched against serverGroupId, the
            // same key the other setters use.
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群组地区信息
     */
    public static void updateChatGroupLocation(long _groupId, String _country, String _state, String _city) {
        try {
            ContentValues contentValues = new ContentValues();
            // All three location parts are written together, so passing null for any one of them
            // sets that column to NULL.
            contentValues.put("city", _city);
            contentValues.put("state", _state);
            contentValues.put("country", _country);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群组关闭状态
     * 说明：
     * 1 关闭
     * 0 Open
     */
    public static void updateChatGroupClosed(long _groupId, int _closed) {
        try {
            ContentValues contentValues = new ContentValues();
            // The int is stored as given. getChatGroupClosed treats only 1 as closed, and the list
            // queries treat only 0 as open.
            contentValues.put("bClosed", _closed);
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_groupId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得群组关闭状态
     * 说明：
     * true - 关闭
     * false - Open
     */
    public static boolean getChatGroupClosed(long _groupId) {
        boolean closed = false;
        try {
            String rawQuerySql = "SELECT bClosed FROM chat_group WHERE serverGroupId=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            if (result != null && result.length > 0) {
                int closedInt = Integer.parseInt(((Map) result[0]).get("bClosed").toString());
                // Only exactly 1 means closed. A value of 0 or 2, a missing row, or a null column
                // that throws all give false.
                if (closedInt == 1) {
                    closed = true;
                } else {
                    closed = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closed;
    }

    /**
     * 判断是否有该ChatGroup
     */
    public static boolean isExistedOfChatGroup(long _serverGroupId) {
        // This starts true and is cleared when the count is 0 or less. A failed count returns
        // false, so errors read as absent.
        boolean exists = true;
        try {
            String whereClause = "serverGroupId=?";
            String[] whereArgs = {String.valueOf(_serverGroupId)};
            if (LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat_group", whereClause, whereArgs) <= 0) {
                exists = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return exists;
    }

    /**
     * 判断是否有该ChatGroup Local Id
     */
    public static boolean isExistedOfChatGroupLocalId(long _localId) {
        boolean exists = true;
        try {
            String whereClause = "id=?";
            String[] whereArgs = {String.valueOf(_localId)};
            // This has the same logic as isExistedOfChatGroup but is keyed on the local id column,
            // and errors also return false.
            if (LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat_group", whereClause, whereArgs) <= 0) {
                exists = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return exists;
    }

    /**
     * 取得所有新消息总数
     */
    public static int getTotalNewMsgNum() {
        try {
            // SUM covers every row, including placeholders and groups that queryChatGroups hides
            // as blocked. SQLite's SUM skips NULLs, so values 2, NULL and 5 total 7. An empty
            // table gives NULL, which goes to MapDataUtil.getInt.
            String rawQuerySql = "SELECT SUM(newMsgNum) AS totalNewMsg FROM chat_group;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
            if (result != null && result.length > 0) {
                return MapDataUtil.getInt(((Map) result[0]).get("totalNewMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 取得所有Group Id
     */
    public static ArrayList<Long> getGroupIds() {
        try {
            // There is no filter, so placeholder rows show up as id 0 and blocked or closed groups
            // are included.
            String rawQuerySql = "SELECT serverGroupId FROM chat_group;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
            // An empty table returns null, not an empty list, which is the same result as a
            // failure.
            if (result != null && result.length > 0) {
                int len = result.length;
                ArrayList<Long> list = new ArrayList<Long>(0);
                for (int i = 0; i < len; i++) {
                    list.add(MapDataUtil.getLong(((Map) result[i]).get("serverGroupId")));
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询除指定组外所有未关闭且未屏蔽的组
     */
    public static ArrayList<SelectChatGroupModel> queryChatGroupsAllExceptOne(long _groupId) {
        // This is null when the query throws or returns null, and an empty list when nothing
        // matches.
        ArrayList<SelectChatGroupModel> mDataArrays = null;
        try {
            /**
             * bClosed 0 为Open状态，关闭为1
             */
            String rawQuerySql = "SELECT * FROM chat_group WHERE bClosed=? AND serverGroupId <> ?";
            // bClosed is matched against "0", so only open groups are returned, and the group
            // whose id was passed is excluded. Unlike queryChatGroups, there is no serverGroupId >
            // 0 filter here.
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Integer.toString(0), Long.toString(_groupId)});

            if (result != null) {
                int len = result.length;
                mDataArrays = new ArrayList<SelectChatGroupModel>();
                for (int i = 0; i < len; i++) {
                    long groupId = MapDataUtil.getLong(((Map) result[i]).get("serverGroupId"));

                    // Each remaining row costs one more member-table query to check whether the
                    // current account blocked it.
                    boolean bBlocked = ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId);

                    if (!bBlocked) {
                        SelectChatGroupModel entity = new SelectChatGroupModel();
                        entity.setOperatorId(groupId);
                        Object title = ((Map) result[i]).get("title");
                        // A null title becomes an empty name and a null avatarVersion becomes 0,
                        // so a partly filled row still yields an entry.
                        if (title == null) {
                            entity.setGroupName("");
                        } else {
                            entity.setGroupName(title.toString());
                        }
                        Object avatarVersion = ((Map) result[i]).get("avatarVersion");
                        if (avatarVersion == null) {
                            entity.setAvatarVersion(0);
                        } else {
                            // A non-integer avatarVersion makes parseInt throw, which ends the
                            // loop, and the entries gathered so far are returned.
                            entity.setAvatarVersion(Integer.parseInt(avatarVersion.toString()));
                        }
                        entity.setModel(true);
                        mDataArrays.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDataArrays;
    }

    /**
     * 查询所有未关闭且未屏蔽的组
     */
    public static ArrayList<SelectChatGroupModel> queryChatGroupsAll() {
        ArrayList<SelectChatGroupModel> mDataArrays = null;
        try {
            // This is the same query and loop as queryChatGroupsAllExceptOne without the excluded
            // id, so keep the two in step when changing either.
            String rawQuerySql = "SELECT * FROM chat_group WHERE bClosed=?";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Integer.toString(0)});

            if (result != null) {
                int len = result.length;
                mDataArrays = new ArrayList<SelectChatGroupModel>();
                for (int i = 0; i < len; i++) {
                    long groupId = MapDataUtil.getLong(((Map) result[i]).get("serverGroupId"));

                    // This is the same per-row blocked check as above; blocked groups are skipped,
                    // not marked.
                    boolean bBlocked = ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId);

                    if (!bBlocked) {
                        SelectChatGroupModel entity = new SelectChatGroupModel();
                        entity.setOperatorId(groupId);
                        Object title = ((Map) result[i]).get("title");
                        if (title == null) {
                            entity.setGroupName("");
                        } else {
                            entity.setGroupName(title.toString());
                        }
                        Object avatarVersion = ((Map) result[i]).get("avatarVersion");
                        if (avatarVersion == null) {
                            entity.setAvatarVersion(0);
                        } else {
                            entity.setAvatarVersion(Integer.parseInt(avatarVersion.toString()));
                        }
                        entity.setModel(true);
                        mDataArrays.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDataArrays;
    }

    /**
     * 根据GroupId取得组，不存在则返回null
     */
    public static SelectChatGroupModel getGroupByGroupId(long _groupId) {
        SelectChatGroupModel model = null;
        // The SQL string is built before the try, and only the database call and mapping run
        // inside it.
        String rawQuerySql = "SELECT * FROM chat_group WHERE serverGroupId=?;";
        try {
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_groupId)});
            // Unlike the list queries, this applies no closed or blocked filter and does not call
            // setModel, so it returns any row that matches.
            if (result != null && result.length > 0) {
                model = new SelectChatGroupModel();
                model.setOperatorId(MapDataUtil.getInt(((Map) result[0]).get("serverGroupId")));
                Object title = ((Map) result[0]).get("title");
                if (title == null) {
                    model.setGroupName("");
                } else {
                    model.setGroupName(title.toString());
                }
                Object avatarVersion = ((Map) result[0]).get("avatarVersion");
                // As in the list builders, a null title gives "" and a null avatarVersion gives 0.
                if (avatarVersion == null) {
                    model.setAvatarVersion(0);
                } else {
                    model.setAvatarVersion(Integer.parseInt(avatarVersion.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
