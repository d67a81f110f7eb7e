/*
 * Keeps a local table of group chat members in the user database reached through LorsatoApp's
 * root, with one row per pair of group id and account id. Writers can upsert a whole row:
 * saveOrUpdate checks for the pair, then calls updateGroupMember or insertGroupMember. Other
 * writers insert a bare placeholder row or change single columns, some of them across every group
 * an account is in. Readers turn result rows, each a map from column name to value, into display
 * models, and fall back to AccountDao's account name when a row has no nickname. Most member lists
 * and counts keep only rows with bBlocked 0. Each method wraps its database work in a try block
 * that prints any exception, so a failure shows up as a default return value (null, empty, 0, -1
 * or false) or as no change.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AccountAvatarInfoModel;
import com.lorsato.w.model.AtSomeoneSelectModel;
import com.lorsato.w.model.ChatGroupMemberModel;
import com.lorsato.w.model.ChatSettingsGridModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.MapDataUtil;

import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers only, with no fields. Every method works on the table "chat_group_member" and
 * binds its values as strings through ? placeholders.
 */
public class ChatGroupMemberDao {

    /**
     * Counts the rows for the pair and answers true when there is at least one. The flag starts
     * true but is forced to false in the catch, so a failed count reads as "not present" and sends
     * saveOrUpdate down the insert branch.
     */
    public static boolean isExistedOfChatGroupMember(long _serverGroupId,long _accountId){
        boolean result=true;
        try {
            String where="serverGroupId=? AND accountId=?";
            String[] args={String.valueOf(_serverGroupId),Long.toString(_accountId)};
            long resultCount= LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat_group_member", where, args);
            result = resultCount > 0;
        }catch (Exception e){
            e.printStackTrace();
            result=false;
        }
        return result;
    }

    /**
     * Upsert keyed by group id and account id. On the update path the time column keeps the value
     * written at insert, because updateGroupMember neither sets it nor touches the key columns.
     */
    public static void saveOrUpdate(long _serverGroupId,long _accountId,String _nickname,boolean _bOwner,boolean _bSilent,boolean _bBlocked,long _time,int _avatarVersion,int _relationType,int _oppositeRelationType) {
        try {
            // The existence check and the write are two separate database calls.
            if(isExistedOfChatGroupMember(_serverGroupId,_accountId)){
                updateGroupMember(_serverGroupId,_accountId,_nickname,_bOwner,_bSilent,_bBlocked,_time,_avatarVersion,_relationType,_oppositeRelationType);
            }else{
                insertGroupMember(_serverGroupId,_accountId,_nickname,_bOwner,_bSilent,_bBlocked,_time,_avatarVersion,_relationType,_oppositeRelationType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists the blocked members of a group by binding bBlocked to "1". The name is the stored
     * nickname, or AccountDao's name when the column is null; an empty nickname is kept as it is.
     * The avatar URI is built from the account id and the stored avatarVersion. Returns null when
     * rawQuery returns null, or when it fails before the list is created. An exception inside the
     * loop returns the rows added so far.
     */
    public static ArrayList<ChatSettingsGridModel> queryGroupBlockList(long _groupId){
        ArrayList<ChatSettingsGridModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member where serverGroupId=? and bBlocked=?";
            String[] args = {Long.toString(_groupId),"1"};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                datas = new ArrayList(0);
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    ChatSettingsGridModel entity = new ChatSettingsGridModel();

                    long accountId=Long.parseLong(((Map) result[i]).get("accountId").toString());
                    entity.setAccountId(accountId);

                    Object nickNameObj = ((Map) result[i]).get("nickname");
                    if(nickNameObj!=null){
                        entity.setName(nickNameObj.toString());
                    }else{
                        entity.setName(AccountDao.getAccountNameByAccountId(accountId));
                    }

                    int avatarVersion=Integer.parseInt(((Map) result[i]).get("avatarVersion").toString());

                    entity.setAvatarUri(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), avatarVersion));

                    datas.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Inserts a placeholder row only when rawQuery returns null for the pair, which this method
     * treats as "no row yet", so an existing row is never overwritten here. The placeholder has
     * the owner, silent and blocked flags at 0, time 0 and avatarVersion 0. It leaves nickname and
     * both relation types out of the insert.
     */
    public static void queryAndSave(long _serverGroupId, long _accountId){
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("serverGroupId", _serverGroupId);
                contentValues.put("accountId", _accountId);
                contentValues.put("bOwner", 0);
                contentValues.put("bSilent", 0);
                contentValues.put("bBlocked", 0);
                contentValues.put("time", 0);
                contentValues.put("avatarVersion",0);

                LorsatoApp.getInstance().getRoot().getUserDB().insert("chat_group_member", null, contentValues);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a full row, including the time column, which updateGroupMember never changes later.
     * Returns the value from the database insert, or -1 if building or inserting threw. The three
     * flags are put as Java booleans, while the readers parse these columns as integers and
     * compare them with 1.
     */
    public static long insertGroupMember(long _serverGroupId,long _accountId,String _nickname,boolean _bOwner,boolean _bSilent,boolean _bBlocked,long _time,int _avatarVersion,int _relationType,int _oppositeRelationType){
        long result=-1;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("serverGroupId", _serverGroupId);
            contentValues.put("accountId", _accountId);
            contentValues.put("nickname", _nickname);
            contentValues.put("bOwner", _bOwner);
            contentValues.put("bSilent", _bSilent);
            contentValues.put("bBlocked", _bBlocked);
            contentValues.put("time", _time);
            contentValues.put("avatarVersion",_avatarVersion);
            contentValues.put("relationType", _relationType);
            contentValues.put("oppositeRelationType", _oppositeRelationType);
            result=LorsatoApp.getInstance().getRoot().getUserDB().insert("chat_group_member", null, contentValues);

        }catch (Exception e){
           e.printStackTrace();
        }

        return result;
    }

    /**
     * Rewrites nickname, the three flags, avatarVersion and both relation types for one group and
     * account row; time and the key columns stay unchanged. A null _nickname is written as null,
     * which makes the list readers fall back to the account name.
     */
    public static void updateGroupMember(long _serverGroupId,long _accountId,String _nickname,boolean _bOwner,boolean _bSilent,boolean _bBlocked,long _time,int _avatarVersion,int _relationType,int _oppositeRelationType){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("nickname", _nickname);
            contentValues.put("bOwner",_bOwner);
            contentValues.put("bSilent",_bSilent);
            contentValues.put("bBlocked",_bBlocked);
            contentValues.put("avatarVersion",_avatarVersion);
            contentValues.put("relationType", _relationType);
            contentValues.put("oppositeRelationType", _oppositeRelationType);
            String where="serverGroupId=? and accountId=?";
            String [] args={String.valueOf(_serverGroupId),String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes only the nickname of one member in one group; the other columns are not part of the
     * update.
     */
    public static void updateNickname(long _serverGroupId,long _accountId,String _nickname){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("nickname", _nickname);
            String where="serverGroupId=? and accountId=?";
            String [] args={String.valueOf(_serverGroupId),String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores _bSilent as given for one member in one group; getSilentByAccountIdAndGroupId reads
     * it back as an int.
     */
    public static void updateSilent(long _serverGroupId,long _accountId,int _bSilent){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bSilent", _bSilent);
            String where="serverGroupId=? and accountId=?";
            String [] args={String.valueOf(_serverGroupId),String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves every row of _oldAccountId, in all groups, to _newAccountId and gives all of them the
     * same nickname. Returns false when no row matched (count 0) or the update threw, and true
     * otherwise.
     */
    public static boolean updateAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
        boolean result = true;
        try {
            ContentValues values = new ContentValues();
            values.put("accountId", _newAccountId);
            values.put("nickname", _nickName);
            String where = "accountId=?";
            String[] args = {String.valueOf(_oldAccountId)};
            long count = LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member", values, where, args);
            if (count <= 0) {
                result = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Sets the blocked flag for one member in one group. Most lists and counts here select
     * bBlocked 0 and queryGroupBlockList selects bBlocked 1, so any other value drops the row from
     * both.
     */
    public static void updateBlocked(long _serverGroupId,long _accountId,int _bBlocked){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bBlocked", _bBlocked);
            String where="serverGroupId=? and accountId=?";
            String [] args={String.valueOf(_serverGroupId),String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the new avatar version to this account's rows in every group, so the avatar URIs
     * built by the list readers change for all of them.
     */
    public static void updateAvatarVersionByAccountId(long _accountId, int _avatarVersion) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("avatarVersion", _avatarVersion);
            String where = "accountId=?";
            String[] args = {String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member", contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored nickname for the pair. It returns null when rawQuery returns null, the
     * column is null, or reading the first row throws. Unlike getNameByAccountIdAndGroupId, it
     * never falls back to the account name.
     */
    public static String getNickNameByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        String nickName=null;

        try {
            String rawQuerySql = "SELECT nickname FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                Object obj=((Map) result[0]).get("nickname");
                if(obj!=null){
                    nickName=obj.toString();
                }else{
                    nickName=null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return nickName;
    }

    /**
     * Resolves a display name in three steps. It uses the stored nickname when Validator.isEmpty
     * says it is not empty; otherwise it uses AccountDao's account name. It also uses AccountDao's
     * name when rawQuery returns null. An exception thrown before any assignment leaves the result
     * null.
     */
    public static String getNameByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        String nickName=null;

        try {
            String rawQuerySql = "SELECT nickname FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                Object obj=((Map) result[0]).get("nickname");
                if(obj!=null){
                    nickName=obj.toString();
                    if(Validator.isEmpty(nickName)){
                        nickName=AccountDao.getAccountNameByAccountId(_accountId);
                    }
                }else{
                    nickName=AccountDao.getAccountNameByAccountId(_accountId);
                }
            }else{
                nickName=AccountDao.getAccountNameByAccountId(_accountId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return nickName;
    }

    /**
     * Returns the bSilent value of the pair's first row as an int, or 0 when rawQuery returns null
     * or reading the row fails.
     */
    public static int getSilentByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        int silent=0;

        try {
            String rawQuerySql = "SELECT bSilent FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                silent=Integer.parseInt(((Map) result[0]).get("bSilent").toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return silent;
    }

    /**
     * Follows the same pattern for bOwner: the stored integer, or 0 when there is no row or
     * parsing fails.
     */
    public static int getOwnerByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        int owner=0;

        try {
            String rawQuerySql = "SELECT bOwner FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                owner=Integer.parseInt(((Map) result[0]).get("bOwner").toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return owner;
    }

    /**
     * Unlike the readers around it, this also checks that at least one row came back. The result
     * is true only when the stored value parses to exactly 1, so a stored 2 reads as not blocked.
     */
    public static boolean getBlockedByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        boolean blocked=false;

        try {
            String rawQuerySql = "SELECT bBlocked FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
             if (result != null&&result.length>0) {
                 int is_bBlocked=Integer.parseInt(((Map) result[0]).get("bBlocked").toString());
                 blocked = is_bBlocked == 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return blocked;
    }

    /**
     * Defaults to 1 when rawQuery returns null or parsing fails, whereas a placeholder row from
     * queryAndSave reads back as 0.
     */
    public static int getMemberAvatarVersionByAccountIdAndGroupId(long _serverGroupId,long _accountId){
        int avatarVersion=1;

        try {
            String rawQuerySql = "SELECT avatarVersion FROM chat_group_member where serverGroupId=? and accountId=?";
            String[] args = {Long.toString(_serverGroupId),Long.toString(_accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                avatarVersion=Integer.parseInt(((Map) result[0]).get("avatarVersion").toString());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return avatarVersion;

    }

    /**
     * Counts only unblocked members, with bBlocked bound to "0"; queryGroupMemberNum counts every
     * row of the group. The long count is narrowed with a cast, so a value beyond int range wraps.
     */
    public static int getMemberSizeOfGroup(long _serverGroupId){
        int size=0;

        try {
            String where="serverGroupId=? AND bBlocked=?";
            String [] args={Long.toString(_serverGroupId),Integer.toString(0)};
            size=(int) LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat_group_member", where, args);

        }catch (Exception e){
            e.printStackTrace();
        }

        return size;
    }


    /**
     * Returns a bounded first page of unblocked members for the settings grid. Each entry gets the
     * nickname or the account-name fallback, both relation types, and a small avatar URI built
     * from the account id and avatarVersion. An exception while reading a row is caught, and the
     * rows built before it are returned. The method returns null when rawQuery returns null.
     */
    public static ArrayList<ChatSettingsGridModel> getMembersByGroupIdForChatSettings(long _serverGroupId,int _limit){
        ArrayList<ChatSettingsGridModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member WHERE serverGroupId=? AND bBlocked=? ORDER BY bOwner DESC ,time ASC LIMIT ?, ?";
            // Only two placeholders follow LIMIT: the offset is bound to the fixed "0" and _limit
            // is bound as the row count, so _limit = 20 returns the first 20 unblocked members,
            // owners first and then by ascending time.
            String[] args = {Long.toString(_serverGroupId),Integer.toString(0),"0",Integer.toString(_limit)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                datas = new ArrayList(0);
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    ChatSettingsGridModel entity = new ChatSettingsGridModel();

                    long accountId=Long.parseLong(((Map) result[i]).get("accountId").toString());
                    entity.setAccountId(accountId);


                    Object nickNameObj = ((Map) result[i]).get("nickname");
                    if(nickNameObj!=null){
                        entity.setName(nickNameObj.toString());
                    }else{
                        entity.setName(AccountDao.getAccountNameByAccountId(accountId));
                    }

                    int avatarVersion=Integer.parseInt(((Map) result[i]).get("avatarVersion").toString());

                    int relation_type = Integer.parseInt(((Map) result[i]).get("relationType").toString());
                    entity.setRelationType(relation_type);

                    int opposite_relation_type = Integer.parseInt(((Map) result[i]).get("oppositeRelationType").toString());
                    entity.setOppositeRelationType(opposite_relation_type);


                    entity.setAvatarUri(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), avatarVersion));

                    datas.add(entity);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Returns every unblocked member, in the same order as getMembersByGroupIdForChatSettings
     * (owners first, then ascending time), with no limit. It also sets an owner flag that is true
     * only when bOwner parses to 1.
     */
    public static ArrayList<ChatGroupMemberModel> getMembersByGroupIdForChatGroupMember(long _serverGroupId){
        ArrayList<ChatGroupMemberModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member WHERE serverGroupId=? AND bBlocked=? ORDER BY bOwner DESC ,time ASC";
            String[] args = {Long.toString(_serverGroupId),Integer.toString(0)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                datas = new ArrayList(0);
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    ChatGroupMemberModel entity = new ChatGroupMemberModel();

                    long accountId=Long.parseLong(((Map) result[i]).get("accountId").toString());
                    entity.setAccountId(accountId);


                    Object nickNameObj = ((Map) result[i]).get("nickname");
                    if(nickNameObj!=null){
                        entity.setName(nickNameObj.toString());
                    }else{
                        entity.setName(AccountDao.getAccountNameByAccountId(accountId));
                    }

                    int avatarVersion=Integer.parseInt(((Map) result[i]).get("avatarVersion").toString());

                    // The comparison with 1 means any other stored owner value, including 2, gives
                    // false.
                    boolean owner=Integer.parseInt(((Map) result[i]).get("bOwner").toString())==1;

                    int relation_type = Integer.parseInt(((Map) result[i]).get("relationType").toString());
                    entity.setRelationType(relation_type);

                    int opposite_relation_type = Integer.parseInt(((Map) result[i]).get("oppositeRelationType").toString());
                    entity.setOppositeRelationType(opposite_relation_type);


                    entity.setAvatarUri(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), avatarVersion));

                    entity.setOwner(owner);

                    datas.add(entity);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return datas;
    }


    /**
     * Returns the same rows and order as the unlimited member list, minus the signed-in account;
     * relation types are not read here.
     */
    public static ArrayList<ChatSettingsGridModel> getMembersByGroupIdForChatSettingsExcludeSelf(long _serverGroupId){
        ArrayList<ChatSettingsGridModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member WHERE serverGroupId=? AND accountId != ? AND bBlocked=? ORDER BY bOwner DESC,  time ASC";
            // The account id to leave out is read from getMe() at call time, so the list follows
            // whoever is signed in then.
            String[] args = {Long.toString(_serverGroupId), Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),Integer.toString(0)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                datas = new ArrayList(0);
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    ChatSettingsGridModel entity = new ChatSettingsGridModel();

                    long accountId=Long.parseLong(((Map) result[i]).get("accountId").toString());
                    entity.setAccountId(accountId);

                    Object nickNameObj = ((Map) result[i]).get("nickname");
                    if(nickNameObj!=null){
                        entity.setName(nickNameObj.toString());
                    }else{
                        entity.setName(AccountDao.getAccountNameByAccountId(accountId));
                    }

                    int avatarVersion=Integer.parseInt(((Map) result[i]).get("avatarVersion").toString());

                    entity.setAvatarUri(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), avatarVersion));

                    datas.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Returns candidates for an @ mention: every row of the group except the signed-in account and
     * rows whose oppositeRelationType is 5. Blocked members are not filtered out and no order is
     * set. The entry stores avatarVersion itself instead of a built URI.
     */
    public static ArrayList<AtSomeoneSelectModel> getMembersByGroupIdForAtSomeone(long _serverGroupId){
        ArrayList<AtSomeoneSelectModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM chat_group_member WHERE serverGroupId=? AND accountId != ? AND oppositeRelationType != 5;";
            String[] args = {Long.toString(_serverGroupId),Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql,args);
            if (result != null) {
                datas = new ArrayList(0);
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    AtSomeoneSelectModel entity = new AtSomeoneSelectModel();

                    long accountId=Long.parseLong(((Map) result[i]).get("accountId").toString());
                    entity.setAccountId(accountId);

                    Object nickNameObj = ((Map) result[i]).get("nickname");
                    if(nickNameObj!=null){
                        entity.setNickName(nickNameObj.toString());
                    }else{
                        entity.setNickName(AccountDao.getAccountNameByAccountId(accountId));
                    }

                    int avatarVersion=Integer.parseInt(((Map) result[i]).get("avatarVersion").toString());
                    entity.setAvatarVersion(avatarVersion);

                    datas.add(entity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Removes one member row from one group; other groups that hold the same account keep their
     * rows.
     */
    public static void deleteGroupMemberByGroupIdAndMemberId(long _serverGroupId,long _accountId){
        try {
            String where = "serverGroupId=? AND accountId=?";
            String[] args = {Long.toString(_serverGroupId), Long.toString(_accountId)};

            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group_member", where, args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every member row of the group, blocked ones included.
     */
    public static void deleteGroupMembersByGroupId(long _serverGroupId){
        try {
            String where = "serverGroupId=?;";
            String[] args = {Long.toString(_serverGroupId)};

            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group_member", where, args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts every row of the group, blocked ones included. The long is converted through its
     * decimal string, so a count above Integer.MAX_VALUE fails to parse and the method returns 0.
     */
    public static int queryGroupMemberNum(long _serverGroupId){
        int memeberNum = 0;
        try {
            String selection = "serverGroupId=?";
            long num =  LorsatoApp.getInstance().getRoot().getUserDB().queryCount("chat_group_member", selection, new String[]{Long.toString(_serverGroupId)});
            memeberNum = Integer.parseInt(Long.toString(num));
        }catch (Exception e){
            e.printStackTrace();
        }
        return memeberNum;
    }

    /**
     * Returns the account ids of unblocked members as strings, in the order rawQuery returns them.
     * The result is an empty array, never null, when there are none or the query fails.
     */
    public static String[] getGroupMembersIdsExcludedBlock(long _serverGroupId) {
        String[] ids = new String[0];
        try {
            String rawQuerySql = "SELECT accountId FROM chat_group_member WHERE serverGroupId=? AND bBlocked=?";
            String[] args = {Long.toString(_serverGroupId), Long.toString(0)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                ids = new String[result.length];
                for (int i = 0; i < result.length; i++) {
                    ids[i] = ((Map) result[i]).get("accountId").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }


    /**
     * Returns up to five names of unblocked members. There is no ORDER BY, so which five depends
     * on the database. Each empty nickname falls back to AccountDao's name. No rows gives an empty
     * array.
     */
    public static String[] getGroupFront5Names(long _groupId) {
        String[] names = new String[0];
        try {
            String rawQuerySql = "SELECT nickname, accountId FROM chat_group_member WHERE serverGroupId=? AND bBlocked=? LIMIT 0, 5";
            String[] args = {Long.toString(_groupId), Long.toString(0)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                names = new String[result.length];
                long accountId = -1;
                for (int i = 0; i < result.length; i++) {
                    names[i] = MapDataUtil.getString(((HashMap) result[i]).get("nickname"));
                    if (Validator.isEmpty(names[i])) {
                        accountId = MapDataUtil.getLong(((HashMap) result[i]).get("accountId"));
                        names[i] = AccountDao.getAccountNameByAccountId(accountId);
                    }
                    // One name that stays empty after the fallback makes the whole method return
                    // null, even when earlier names resolved.
                    if (Validator.isEmpty(names[i])) {
                        return null;
                    }
                }
                return names;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }


    /**
     * Same as getGroupMembersIdsExcludedBlock but with no bBlocked filter, so blocked members' ids
     * are included.
     */
    public static String[] getGroupMembersIdsIncludedBlock(long _serverGroupId) {
        String[] ids = new String[0];
        try {
            String rawQuerySql = "SELECT accountId FROM chat_group_member WHERE serverGroupId=?";
            String[] args = {Long.toString(_serverGroupId)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                ids = new String[result.length];
                for (int i = 0; i < result.length; i++) {
                    ids[i] = ((Map) result[i]).get("accountId").toString();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Returns up to nine unblocked members, unordered, as pairs of account id and avatar version.
     * Rows whose id does not come back as a positive number are dropped, so the list can hold
     * fewer than nine. The result is an empty list, never null.
     */
    public static ArrayList<AccountAvatarInfoModel> getFront9GroupMembersInfo(long _serverGroupId) {
        ArrayList<AccountAvatarInfoModel> membersInfo = new ArrayList<>(0);
        try {
            String rawQuerySql = "SELECT accountId, avatarVersion FROM chat_group_member where serverGroupId=? AND bBlocked=? LIMIT 0, 9";
            String[] args = {Long.toString(_serverGroupId), Integer.toString(0)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                for (int i = 0; i < result.length; i++) {
                    // Rows are cast to HashMap here and read through MapDataUtil, instead of
                    // calling toString on the Map value as most other readers do.
                    HashMap<String, Object> object = (HashMap<String, Object>) result[i];
                    long accountId = MapDataUtil.getLong(object.get("accountId"));
                    int accountAvatarVersion = MapDataUtil.getInt(object.get("avatarVersion"));
                    if (accountId > 0) {
                        AccountAvatarInfoModel memberInfo = new AccountAvatarInfoModel(accountId, accountAvatarVersion);
                        membersInfo.add(memberInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return membersInfo;
    }

    /**
     * Returns every distinct group id in the table, keeping only positive values. The result is an
     * empty list when there are none or the query fails.
     */
    public static ArrayList<Long> getAllChatGroupId() {
        ArrayList<Long> groupIds = new ArrayList<>(0);
        try {
            String rawQuerySql = "SELECT DISTINCT serverGroupId FROM chat_group_member";
            String[] args = {};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                for (int i = 0; i < result.length; i++) {
                    long groupId = MapDataUtil.getLong(((HashMap<String, Object>) result[i]).get("serverGroupId"));
                    if (groupId > 0) {
                        groupIds.add(groupId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }


    /**
     * Returns the id from the first matching row, or -1 when no two-member group holds both
     * accounts or the query fails.
     */
    public static long getGroupIdByAccountIds(long _accountIdA, long _accountIdB) {
        long groupId = -1;
        try {
            // Finds a group with exactly two members, which are the two given accounts.
            String rawQuerySql = "SELECT serverGroupId FROM (SELECT *, count(chat_group_member.serverGroupId) AS temp2Members FROM chat_group_member, (SELECT serverGroupId AS tempGroupId, count(serverGroupId) AS tempMembers FROM chat_group_member GROUP BY serverGroupId ) AS temp WHERE temp.tempMembers = 2 AND chat_group_member.serverGroupId = temp.tempGroupId AND accountId IN (?, ?) GROUP BY chat_group_member.serverGroupId) AS temp2 WHERE temp2.temp2Members = 2;";
            // The inner subquery counts rows per group and keeps the groups with exactly two.
            // Those groups are joined to member rows whose accountId is one of the two arguments
            // and counted per group, which gives 2 only when both accounts are present. For
            // example, group 10 with accounts 3 and 4 matches (3, 4), while group 11 with 3 and 8
            // counts 1 and is dropped.
            String[] args = {Long.toString(_accountIdA), Long.toString(_accountIdB)};
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null && result.length > 0) {
                groupId = Long.parseLong(((Map) result[0]).get("serverGroupId").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        return groupId;
    }

    /**
     * Swaps leadership within one group in a single UPDATE. The CASE sets bOwner to 0 for the
     * current leader and 1 for the new one, and the IN clause leaves all other rows untouched. If
     * both ids are equal, the first WHEN wins and that account ends with bOwner 0. Returns false
     * only when execSQL throws; ids that match no rows still give true.
     */
    public static boolean setLeader(long _groupId, long _currentLeaderId, long _newLeaderId) {
        boolean result = true;
        try {
            String sql = "UPDATE chat_group_member SET bOwner = CASE accountId WHEN ? THEN 0 WHEN ? THEN 1 END WHERE serverGroupId = ? AND accountId IN(?, ?);";
            // The argument order must follow the placeholders: current then new leader for the
            // CASE, then the group id, then both ids again for IN.
            String[] args ={
                    Long.toString(_currentLeaderId),
                    Long.toString(_newLeaderId),
                    Long.toString(_groupId),
                    Long.toString(_currentLeaderId),
                    Long.toString(_newLeaderId)
            };
            LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, args);
        }catch (Exception e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Deletes every row of the group whose accountId is not in _exceptMemberIds. One placeholder
     * is added per id, so {"7","9"} builds "serverGroupId=? AND accountId not in (?,?)" with the
     * args group id, "7", "9".
     */
    public static void deleteSomeMembersByGroupId(long _serverGroupId,String [] _exceptMemberIds) {
        try {
            StringBuilder sb = new StringBuilder();
            ArrayList<String> argList = new ArrayList<>();
            argList.add(Long.toString(_serverGroupId));
            sb.append("serverGroupId=? AND accountId not in (");
            // With a null or empty array no placeholders are added, and the clause ends in "not in
            // ()".
            if (_exceptMemberIds != null) {
                for (int i = 0; i < _exceptMemberIds.length; i++) {
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append("?");
                    argList.add(_exceptMemberIds[i]);
                }
            }
            sb.append(")");
            String where = sb.toString();
            String[] args = argList.toArray(new String[0]);

            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group_member", where, args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null where clause deletes every row of the table, for all groups.
     */
    public static void deleteAll() {
        try {
            LorsatoApp.getInstance().getRoot().getUserDB().delete("chat_group_member", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAtMemberNames(long _groupId, ArrayList<String> _ids) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> argList = new ArrayList<>();
        argList.add(Long.toString(_groupId));
        sb.append("SELECT nickname FROM chat_group_member WHERE serverGroupId=? AND accountId IN (");
        // With null or empty _ids no placeholders are added, and the statement ends in "IN ()".
        if (_ids != null && _ids.size() > 0) {
            for (int i = 0; i < _ids.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append("?");
                argList.add(_ids.get(i));
            }
        }
        sb.append(")");
        String namesStr = "";
        try {
            String rawQuerySql = sb.toString();
            String[] args = argList.toArray(new String[0]);
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
            if (result != null) {
                int len = result.length;
                for (int i = 0; i < len; ++i) {
                    // Every name, including the last, is followed by a space.
                    namesStr = namesStr + "@" + ((Map) result[i]).get("nickname").toString() + " ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return namesStr;
    }

    /**
     * Sets oppositeRelationType on this account's rows in every group;
     * getMembersByGroupIdForAtSomeone uses this column to drop rows whose value is 5.
     */
    public static void updateGroupMemberBeBlocked(long _accountId,int _oppositeRelationType) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("oppositeRelationType", _oppositeRelationType);
            String where="accountId=?";
            String [] args={String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets relationType on this account's rows in every group; the settings and member lists copy
     * it into their models.
     */
    public static void updateGroupMemberRelationType(long _accountId,int _relationType) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("relationType", _relationType);
            String where="accountId=?";
            String [] args={String.valueOf(_accountId)};
            LorsatoApp.getInstance().getRoot().getUserDB().update("chat_group_member",contentValues,where,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
