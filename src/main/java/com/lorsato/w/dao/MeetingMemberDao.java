/*
 * Static helpers that read and write the meeting_member table in the per-user database reached
 * through LorsatoApp.getInstance().getRoot().getUserDB(). Writes copy MeetingMemberModel fields
 * into ContentValues. Reads run SQL whose result is an array of row maps, converted column by
 * column through MapDataUtil. Every method catches and prints its own exceptions, so callers see
 * failure only as a default result (0, null, false or an empty list), never as a throw. Several
 * methods key on getRoot().getMe().accountId, so they need a current user to be set before they
 * are called.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Map;

public class MeetingMemberDao {


    /** 清空所有用户的MeetingMember */
    public static void clearMeetingMember() {
        try {
            // A null where clause matches every row, so this removes membership rows for all
            // accounts, not just the current one. The empty argument array is enough because the
            // clause has no placeholders.
            LorsatoApp.getInstance().getRoot().getUserDB().delete(
                    "meeting_member", null, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 新增MeetingMember，返回新id */
    public static long insertMeetingMember(MeetingMemberModel _meetingMember) {
        // Stays 0 only if building the values or the insert call throws; otherwise whatever insert
        // returns is passed straight back.
        long id = 0;
        try {
            // Unlike the update methods, every column is written with no sentinel checks, so null
            // strings and zero numbers are stored as they are. The local id column is not put
            // here.
            ContentValues contentValues = new ContentValues();
            contentValues.put("meetingMemberId", _meetingMember.getMeetingMemberId());
            contentValues.put("meetingId", _meetingMember.getMeetingId());
            contentValues.put("accountId", _meetingMember.getAccountId());
            contentValues.put("joinTime", _meetingMember.getJoinTime());
            contentValues.put("timeLastView", _meetingMember.getTimeLastView());
            contentValues.put("timePurchase", _meetingMember.getTimePurchase());
            // Booleans are stored as the integers 1 and 0; createMeetingMember and
            // getSilentByMeetingIdAndAccountId turn them back through MapDataUtil.getBoolean.
            contentValues.put("bSilent", _meetingMember.isSilent() ? 1 : 0);
            contentValues.put("bActive", _meetingMember.isActive() ? 1 : 0);
            contentValues.put("nBought", _meetingMember.getNumBought());
            contentValues.put("receipt", _meetingMember.getReceipt());
            contentValues.put("fmName", _meetingMember.getFmName());
            contentValues.put("fmPhone", _meetingMember.getFmPhone());
            contentValues.put("fmEmail", _meetingMember.getFmEmail());
            contentValues.put("fmCompany", _meetingMember.getFmCompany());
            contentValues.put("fmTitle", _meetingMember.getFmTitle());
            contentValues.put("fmCV1", _meetingMember.getFmCV1());
            contentValues.put("fmCV2", _meetingMember.getFmCV2());
            contentValues.put("bOperator", _meetingMember.isOperator() ? 1 : 0);
            contentValues.put("level", _meetingMember.getLevel());

            id = LorsatoApp.getInstance().getRoot().getUserDB().insert(
                    "meeting_member", null, contentValues
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /** 通过meetingId和accountId删除MeetingMember */
    public static void deleteMeetingMemberByMeetingIdAndAccountId(long _meetingId, long _accountId) {
        try {
            // Every row matching both ids is removed, so duplicate rows for the same meeting and
            // account all go at once.
            LorsatoApp.getInstance().getRoot().getUserDB().delete(
                    "meeting_member",
                    "meetingId=? AND accountId=?",
                    new String[] {Long.toString(_meetingId), Long.toString(_accountId)}
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one page of meeting ids for the current account. It returns null, not an empty list,
     * when there are no rows or the query throws, so callers must check for null.
     */
    public static ArrayList<Long> queryMyMeetingIds(byte _type, long _currentTime, int _offset, int _limit) {
        String sql;
        // The order of the arguments must match the order of the placeholders: account, time,
        // offset, limit. Both branches put the time placeholder before LIMIT ?, ?, so one array
        // fits either SQL form.
        String[] selectionArgs = new String[4];
        selectionArgs[0] =  Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId);
        selectionArgs[1] = Long.toString(_currentTime);
        selectionArgs[2] = Integer.toString(_offset);
        selectionArgs[3] = Integer.toString(_limit);

        Object[] result = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT ");
        buffer.append("meeting_member.");
        buffer.append("meetingId");
        buffer.append(" FROM ");
        buffer.append("meeting_member");
        buffer.append(" JOIN ");
        buffer.append("meeting");
        buffer.append(" ON ");
        buffer.append("meeting_member.meetingId");
        buffer.append(" = ");
        buffer.append("meeting.");
        buffer.append("meetingId");
        buffer.append(" AND ");
        buffer.append("meeting.parentMeetingId");
        // These conditions sit in the ON clause of an inner join, so they filter exactly as a
        // WHERE would. Only meetings with parentMeetingId 0 and valid 1 are kept.
        buffer.append(" = 0");//只存储主会，不查询分会
        buffer.append(" AND ");
        buffer.append("meeting.valid");
        buffer.append(" = 1");
        buffer.append(" WHERE ");
        // accountId and bActive are not qualified with a table name. SQLite would reject the query
        // as ambiguous if the meeting table ever gained a column with either name, so qualify them
        // in that case.
        buffer.append("accountId = ?");
        buffer.append(" AND ");
        // The trailing space lets either branch's "AND " follow directly.
        buffer.append("bActive = 1 ");

        // Type 1 takes meetings starting strictly after _currentTime, earliest first; every other
        // type value takes those starting at or before it, latest first. Example with _currentTime
        // 1000 and start times 900, 1000 and 1100: type 1 yields [1100], while type 0 yields
        // [1000, 900].
        if (_type == 1) {
            buffer.append("AND ");
            buffer.append("meeting.timeStart > ?");
            buffer.append(" ORDER BY ");
            buffer.append("meeting.timeStart ASC");
            buffer.append(" LIMIT ");
            // In SQLite, "LIMIT a, b" means skip a rows and return at most b. With offset 20 and
            // limit 10 this returns the 21st to 30th matching rows.
            buffer.append("?, ?");
        } else {
            buffer.append("AND ");
            buffer.append("meeting.timeStart <= ?");
            buffer.append(" ORDER BY ");
            buffer.append("meeting.timeStart DESC");
            buffer.append(" LIMIT ?, ?");
        }

        sql = buffer.toString();

        try {
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Long> ids = null;
        if (result != null && result.length != 0) {
            ids = new ArrayList<>();
            for (int i = 0; i < result.length; i++) {
                long meetingId = MapDataUtil.getLong(((Map) result[i]).get("meetingId"));
                ids.add(meetingId);
            }
        }
        return ids;
    }


    /** 通过meetingId和accountId查询MeetingMember */
    public static MeetingMemberModel queryMeetingMemberByMeetingIdAndAccountId(long _meetingId, long _accountId) {
        // The placeholder order is meetingId, then accountId.
        String[] selectionArgs = { Long.toString(_meetingId), Long.toString(_accountId) };
        Object[] result = null;
        MeetingMemberModel meetingMember = null;
        try {
            String sql = "SELECT * FROM meeting_member WHERE meetingId=? AND accountId=?;";
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
                    sql, selectionArgs
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first row is used. If several rows share the pair, which one comes back is not
        // fixed, because the query has no ORDER BY.
        if ( null != result && 0 != result.length ) {
            meetingMember = createMeetingMember((Map)result[0]);
        }
        return meetingMember;
    }

    /** 通过MeetingMemberId查询MeetingMember */
    public static MeetingMemberModel queryMeetingMemberByMemberId(long _meetingMemberId) {
        String[] selectionArgs = { String.valueOf(_meetingMemberId) };
        Object[] result = null;
        MeetingMemberModel meetingMember = null;
        try {
            String sql = "SELECT * FROM meeting_member WHERE meetingMemberId=?;";
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
                    sql, selectionArgs
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // meetingMemberId is used as the lookup key here, and only the first matching row is
        // turned into a model.
        if ( null != result && 0 != result.length ) {
            meetingMember = createMeetingMember((Map)result[0]);
        }
        return meetingMember;
    }

    /**
     * Builds a full model from one row map. The local id column is not read, so models from the
     * two single-row queries do not carry it.
     */
    private static MeetingMemberModel createMeetingMember(Map result) {
        long meetingMemberId = MapDataUtil.getLong(result.get("meetingMemberId"));
        long meetingId = MapDataUtil.getLong(result.get("meetingId"));
        long accountId = MapDataUtil.getLong(result.get("accountId"));
        long joinTime = MapDataUtil.getLong(result.get("joinTime"));
        long timeLastView = MapDataUtil.getLong(result.get("timeLastView"));
        long timePurchase = MapDataUtil.getLong(result.get("timePurchase"));
        boolean bSilent = MapDataUtil.getBoolean(result.get("bSilent"));
        boolean bActive = MapDataUtil.getBoolean(result.get("bActive"));
        int nNumBought = MapDataUtil.getInt(result.get("nBought"));
        String strReceipe = MapDataUtil.getString(result.get("receipt"));
        String strFMName = MapDataUtil.getString(result.get("fmName"));
        String strFMPhone = MapDataUtil.getString(result.get("fmPhone"));
        String strFMEmail = MapDataUtil.getString(result.get("fmEmail"));
        String strFMCompany = MapDataUtil.getString(result.get("fmCompany"));
        String strFMTitle = MapDataUtil.getString(result.get("fmTitle"));
        String strCV1 = MapDataUtil.getString(result.get("fmCV1"));
        String strCV2 = MapDataUtil.getString(result.get("fmCV2"));
        boolean bOperator = MapDataUtil.getBoolean(result.get("bOperator"));
        int level = MapDataUtil.getInt(result.get("level"));
        // The constructor takes receipt, then fmCV1 and fmCV2, then the fm contact fields. This
        // differs from the column order above, so keep it in step with MeetingMemberModel's
        // signature when you add fields.
        return new MeetingMemberModel(
                meetingMemberId, meetingId, accountId, joinTime, timeLastView,
                timePurchase, bSilent, bActive, nNumBought,
                strReceipe, strCV1, strCV2, strFMName, strFMPhone,
                strFMEmail, strFMCompany, strFMTitle, bOperator, level
        );
    }

    /** 通过accountId查询MeetingMember */
    public static ArrayList<MeetingMemberModel> queryMeetingMemberByAccountId(long _accountId) {
        String[] selectionArgs = { Long.toString(_accountId) };
        // Starts as an empty list, so no rows or a failed query both give an empty result. This
        // differs from queryMyMeetingIds, which returns null in those cases.
        ArrayList<MeetingMemberModel> meetingMember = new ArrayList<MeetingMemberModel>(0);
        Object[] result = null;
        try {
            String sql = "SELECT * FROM meeting_member WHERE accountId=?;";

            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( null != result && 0 != result.length ) {
            for(int i=0; i<result.length; i++){

                // Only the local id, meetingId and accountId are read; the three-argument
                // constructor decides the other fields. The id read here is the key that
                // updateMeetingMemberById and modifyMeetingMemberActive match on.
                long id = MapDataUtil.getLong(((Map)result[i]).get("id"));

                long meetingId = MapDataUtil.getLong(((Map)result[i]).get("meetingId"));

                long accountId = MapDataUtil.getLong(((Map)result[i]).get("accountId"));

                meetingMember.add( new MeetingMemberModel(id, meetingId, accountId));
            }
        }
        return meetingMember;
    }

    /**
     * 通过meetingId和accountId更新MeetingMember
     */
    public static void updateMeetingMemberByMeetingIdAndAccountId(MeetingMemberModel _meetingMember) {
        try {
            // This is a partial update. Numbers are written only above their sentinel and strings
            // only when non-null, so leaving a field unset keeps the stored value. The three
            // boolean flags are always written, though, so a model with only timeLastView set
            // still overwrites bSilent, bActive and bOperator with its own values.
            ContentValues contentValues = new ContentValues();

            // The check is greater than -1, so 0 is written. By contrast joinTime, the times and
            // level need a value above 0.
            if(_meetingMember.getMeetingMemberId() > -1){
                contentValues.put("meetingMemberId", _meetingMember.getMeetingMemberId());
            }

            if(_meetingMember.getJoinTime() > 0){
                contentValues.put("joinTime", _meetingMember.getJoinTime());
            }

            if(_meetingMember.getTimeLastView() > 0){
                contentValues.put("timeLastView", _meetingMember.getTimeLastView());
            }

            if(_meetingMember.getTimePurchase() > 0){
                contentValues.put("timePurchase", _meetingMember.getTimePurchase());
            }

            contentValues.put("bSilent", _meetingMember.isSilent() ? 1 : 0);
            contentValues.put("bActive", _meetingMember.isActive() ? 1 : 0);
            contentValues.put("bOperator", _meetingMember.isOperator() ? 1 : 0);

            // 0 passes this check, so a purchase count can be reset to zero. Only negative values
            // leave the stored count alone.
            if(_meetingMember.getNumBought() > -1){
                contentValues.put("nBought", _meetingMember.getNumBought());
            }

            if(_meetingMember.getReceipt() != null){
                contentValues.put("receipt", _meetingMember.getReceipt());
            }

            if(_meetingMember.getFmName() != null){
                contentValues.put("fmName", _meetingMember.getFmName());
            }

            if(_meetingMember.getFmPhone() != null){
                contentValues.put("fmPhone", _meetingMember.getFmPhone());
            }

            if(_meetingMember.getFmEmail() != null){
                contentValues.put("fmEmail", _meetingMember.getFmEmail());
            }

            if(_meetingMember.getFmCompany() != null){
                contentValues.put("fmCompany", _meetingMember.getFmCompany());
            }

            if(_meetingMember.getFmTitle() != null){
                contentValues.put("fmTitle", _meetingMember.getFmTitle());
            }

            if(_meetingMember.getFmCV1() != null){
                contentValues.put("fmCV1", _meetingMember.getFmCV1());
            }

            if(_meetingMember.getFmCV2() != null){
                contentValues.put("fmCV2", _meetingMember.getFmCV2());
            }

            // Because the check is strictly positive, this method can never set level back to 0.
            if(_meetingMember.getLevel() > 0){
                contentValues.put("level", _meetingMember.getLevel());
            }

            String whereClause = "meetingId=? AND accountId=?";
            // The key columns meetingId and accountId are only matched, never changed, by this
            // method.
            String[] whereArgs = { Long.toString(_meetingMember.getMeetingId()), Long.toString(_meetingMember.getAccountId())};

            // The three flags are always put above, so this check never finds the values empty and
            // the update always runs.
            if (!contentValues.keySet().isEmpty()) {
                // The number of rows changed is ignored, so a pair with no row gives no insert and
                // no signal.
                LorsatoApp.getInstance().getRoot().getUserDB().update(
                        "meeting_member", contentValues, whereClause, whereArgs
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same partial-update rules as above, but rows are matched on meetingMemberId. Here meetingId
     * and accountId may be rewritten when they are above 0, while meetingMemberId, being the key,
     * is not written.
     */
    public static void updateMeetingMemberByMemberId(MeetingMemberModel _meetingMember) {
        try {
            ContentValues contentValues = new ContentValues();

            if(_meetingMember.getMeetingId() > 0){
                contentValues.put("meetingId", _meetingMember.getMeetingId());
            }

            if(_meetingMember.getAccountId() > 0){
                contentValues.put("accountId", _meetingMember.getAccountId());
            }

            if(_meetingMember.getJoinTime() > 0){
                contentValues.put("joinTime", _meetingMember.getJoinTime());
            }

            if(_meetingMember.getTimeLastView() > 0){
                contentValues.put("timeLastView", _meetingMember.getTimeLastView());
            }

            if(_meetingMember.getTimePurchase() > 0){
                contentValues.put("timePurchase", _meetingMember.getTimePurchase());
            }

            contentValues.put("bSilent", _meetingMember.isSilent() ? 1 : 0);
            contentValues.put("bActive", _meetingMember.isActive() ? 1 : 0);
            contentValues.put("bOperator", _meetingMember.isOperator() ? 1 : 0);

            if(_meetingMember.getNumBought() > -1){
                contentValues.put("nBought", _meetingMember.getNumBought());
            }

            if(_meetingMember.getReceipt() != null){
                contentValues.put("receipt", _meetingMember.getReceipt());
            }

            if(_meetingMember.getFmName() != null){
                contentValues.put("fmName", _meetingMember.getFmName());
            }

            if(_meetingMember.getFmPhone() != null){
                contentValues.put("fmPhone", _meetingMember.getFmPhone());
            }

            if(_meetingMember.getFmEmail() != null){
                contentValues.put("fmEmail", _meetingMember.getFmEmail());
            }

            if(_meetingMember.getFmCompany() != null){
                contentValues.put("fmCompany", _meetingMember.getFmCompany());
            }

            if(_meetingMember.getFmTitle() != null){
                contentValues.put("fmTitle", _meetingMember.getFmTitle());
            }

            if(_meetingMember.getFmCV1() != null){
                contentValues.put("fmCV1", _meetingMember.getFmCV1());
            }

            if(_meetingMember.getFmCV2() != null){
                contentValues.put("fmCV2", _meetingMember.getFmCV2());
            }

            if(_meetingMember.getLevel() > 0){
                contentValues.put("level", _meetingMember.getLevel());
            }

            String whereClause = "meetingMemberId=?";
            // A model whose meetingMemberId was never set matches whatever rows hold that default
            // value.
            String[] whereArgs = { Long.toString(_meetingMember.getMeetingMemberId()) };

            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update(
                        "meeting_member", contentValues, whereClause, whereArgs
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 通过本地id更新MeetingMember */
    public static void updateMeetingMemberById(MeetingMemberModel _meetingMember) {
        // Rows are matched on the local id column. meetingMemberId is written only when it is
        // above 0, not -1 as in the pair-keyed update, and level is never written by this method.
        try {
            ContentValues contentValues = new ContentValues();

            if(_meetingMember.getMeetingMemberId() > 0){
                contentValues.put("meetingMemberId", _meetingMember.getMeetingMemberId());
            }

            if(_meetingMember.getMeetingId() > 0){
                contentValues.put("meetingId", _meetingMember.getMeetingId());
            }

            if(_meetingMember.getAccountId() > 0){
                contentValues.put("accountId", _meetingMember.getAccountId());
            }

            if(_meetingMember.getJoinTime() > 0){
                contentValues.put("joinTime", _meetingMember.getJoinTime());
            }

            if(_meetingMember.getTimeLastView() > 0){
                contentValues.put("timeLastView", _meetingMember.getTimeLastView());
            }

            if(_meetingMember.getTimePurchase() > 0){
                contentValues.put("timePurchase", _meetingMember.getTimePurchase());
            }

            contentValues.put("bSilent", _meetingMember.isSilent() ? 1 : 0);
            contentValues.put("bActive", _meetingMember.isActive() ? 1 : 0);
            contentValues.put("bOperator", _meetingMember.isOperator() ? 1 : 0);

            if(_meetingMember.getNumBought() > -1){
                contentValues.put("nBought", _meetingMember.getNumBought());
            }

            if(_meetingMember.getReceipt() != null){
                contentValues.put("receipt", _meetingMember.getReceipt());
            }

            if(_meetingMember.getFmName() != null){
                contentValues.put("fmName", _meetingMember.getFmName());
            }

            if(_meetingMember.getFmPhone() != null){
                contentValues.put("fmPhone", _meetingMember.getFmPhone());
            }

            if(_meetingMember.getFmEmail() != null){
                contentValues.put("fmEmail", _meetingMember.getFmEmail());
            }

            if(_meetingMember.getFmCompany() != null){
                contentValues.put("fmCompany", _meetingMember.getFmCompany());
            }

            if(_meetingMember.getFmTitle() != null){
                contentValues.put("fmTitle", _meetingMember.getFmTitle());
            }

            if(_meetingMember.getFmCV1() != null){
                contentValues.put("fmCV1", _meetingMember.getFmCV1());
            }

            if(_meetingMember.getFmCV2() != null){
                contentValues.put("fmCV2", _meetingMember.getFmCV2());
            }

            String whereClause = "id=?";
            // getId is the local id. Among the reads here, only queryMeetingMemberByAccountId
            // fills it from the row.
            String[] whereArgs = { Long.toString(_meetingMember.getId()) };

            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update(
                        "meeting_member", contentValues, whereClause, whereArgs
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取当前用户参加的所有有效会议中非静音的数量 */
    public static int getTotalNonSilentNum() {
        // Counts this account's rows that are active and not silent. Only meeting_member is
        // consulted; the meeting table is not joined.
        int number = 0;
        try {
            String selection = "bSilent=? AND bActive=? AND accountId=?";
            String[] selectionArgs = { Integer.toString(0), Integer.toString(1),
                    Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId)};
            // The long count is passed through a string into an int. A count beyond
            // Integer.MAX_VALUE would throw NumberFormatException, which is caught, so the method
            // returns 0.
            number = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB().queryCount(
                    "meeting_member", selection, selectionArgs)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Moves every row of the old account to the new one and returns true when at least one row
     * changed. Example: if account 5 has three rows, all three get the new id and the result is
     * true; with no rows the result is false.
     */
    public static boolean updateMeetingMemberAccountId(long _newAccountId, long _oldAccountId) {
        boolean bEffectRow = false;
        try {
            ContentValues values = new ContentValues();
            values.put("accountId", _newAccountId);

            String whereClause = "accountId=?";
            String[] whereArgs = { String.valueOf(_oldAccountId) };

            if (LorsatoApp.getInstance().getRoot().getUserDB().update(
                    "meeting_member", values, whereClause, whereArgs
                    ) > 0) {
                bEffectRow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bEffectRow;
    }

    /**
     * Flips only the active flag, matching on the local id, and returns true when any row was
     * updated.
     */
    public static boolean modifyMeetingMemberActive(long _id, boolean _bActive) {
        boolean bEffectRow = false;
        try {
            ContentValues values = new ContentValues();
            values.put("bActive", _bActive ? 1 : 0);

            String whereClause = "id=?";

            String[] whereArgs = { String.valueOf(_id) };

            if (LorsatoApp.getInstance().getRoot().getUserDB().update(
                    "meeting_member", values, whereClause, whereArgs
            ) > 0) {
                bEffectRow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bEffectRow;
    }

    /**
     * Reads the silent flag for the current account in the given meeting. The placeholders take
     * accountId first, then meetingId.
     */
    public static boolean getSilentByMeetingIdAndAccountId(long _meetingId) {
        boolean bSilent = false;
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId);
            selectionArgs[1] = Long.toString(_meetingId);
            String sql = "SELECT bSilent FROM meeting_member WHERE meeting_member.accountId = ? AND meeting_member.meetingId=?;";
            Object[] objects = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, selectionArgs);
            // A missing membership row reads as not silent, the same false that a caught exception
            // gives.
            if (objects == null || objects.length <= 0) {
                return bSilent;
            }
            // Only the first row's flag is used if the pair has several rows.
            bSilent = MapDataUtil.getBoolean(((Map)objects[0]).get("bSilent"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSilent;
    }
}
