/*
 * Moves every locally stored reference from an old account id to a new one, and merges the two
 * account records into one. accountMergeChangeAccountId works table by table in a fixed pattern.
 * Where the old and new id would collide on the same group, post, product or meeting, it first
 * deletes one row of the pair. It then bulk-rewrites the remaining old-id rows to the new id. The
 * collision checks query by the old id, so they must run before the rewrite of that table, or they
 * would find nothing. changeAccountRelationInfo separately folds the old account row's profile and
 * relation fields into the new row and removes the old row.
 */
package com.lorsato.w.services;

import android.util.Log;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.FriendRequestDao;
import com.lorsato.w.dao.HomePublisherDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

public class AccountMergeServices {

    /**
     * Takes _nickName and passes it to the updates that also store a display name next to the id.
     * Each table is handled by its own DAO call, in the order below.
     */
    public static void accountMergeChangeAccountId(long _newAccountId, long _oldAccountId, String _nickName){

        // If both ids are already blocked, the old block row is dropped so that renaming it on the
        // next steps does not leave two block rows for the new id.
        if(AccountBlockDao.isExistBlockAccountId(_oldAccountId) && AccountBlockDao.isExistBlockAccountId(_newAccountId)){
            AccountBlockDao.deleteBlockByAccountId(_oldAccountId);
        }
        // Removes any block row keyed by the signed-in user's own account id, read from the app
        // root.
        AccountBlockDao.deleteBlockByAccountId(LorsatoApp.getInstance().getRoot().getMe().accountId);
        AccountBlockDao.updateBlockAccountId(_newAccountId, _oldAccountId);

        PhoneContactDao.updateAccountId(_newAccountId, _oldAccountId, _nickName);

        FriendRequestDao.updateFriendRequestAccountId(_newAccountId, _oldAccountId, _nickName);
        // Same clean-up as for blocks: friend-request rows for the signed-in user's own id are
        // removed after the rename.
        FriendRequestDao.deleteAccountByAccountId(LorsatoApp.getInstance().getRoot().getMe().accountId);

        ChatDao.updateChatAccountId(_newAccountId, _oldAccountId, _nickName);

        // For each group that has both ids as members, the old membership is removed, so the later
        // updateAccountId cannot produce a duplicate member. If the old member's owner value is 1,
        // leadership is handed to the new id first, so the group does not lose that role when the
        // row is deleted.
        ArrayList<Long> groupIds = ChatGroupMemberDao.getAllChatGroupId();
        for(Long groupId : groupIds){
            if(ChatGroupMemberDao.isExistedOfChatGroupMember(groupId, _oldAccountId)
                    && ChatGroupMemberDao.isExistedOfChatGroupMember(groupId, _newAccountId)) {
                if (ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, _oldAccountId) == 1) {
                    ChatGroupMemberDao.setLeader(groupId, _oldAccountId, _newAccountId);
                }
                ChatGroupMemberDao.deleteGroupMemberByGroupIdAndMemberId(groupId, _oldAccountId);
            }
        }
        //从  CHAT_GROUP_MEMBER表的 _oldAccountId 更新为 _newAccountId
        ChatGroupMemberDao.updateAccountId(_newAccountId, _oldAccountId, _nickName);

        // Duplicates are removed before the from and to ids are rewritten, so the rewrite does not
        // create identical messages.
        ChatPrivateDao.delDuplicateChatPrivateMsg(_newAccountId, _oldAccountId);
        ChatPrivateDao.updateFromAccountId(_newAccountId, _oldAccountId);
        ChatPrivateDao.updateToAccountId(_newAccountId, _oldAccountId);

        HomePublisherDao.updatePublisherId(_newAccountId, _oldAccountId, _nickName);
        PostDao.updateAccountId(_newAccountId, _oldAccountId, _nickName);

        // Rows of action type 4 involving the two ids are deleted before the type 2 and 3
        // reconciliation and the id rewrite.
        PostNotificationRelatedDao.deletePostNotificationRelatedForwardByAccountId(_newAccountId, _oldAccountId, 4);

        // 同一帖子上两个帐号都有动作时，删除动作时间较早的那条
        ArrayList<PostRelatedModel> oldAccountActionNotificationRelatedList = PostNotificationRelatedDao.queryPostNotificationRelatedByActionAccountId(_oldAccountId, 2, 3);
        ArrayList<PostRelatedModel> newAccountActionNotificationRelatedList = PostNotificationRelatedDao.queryPostNotificationRelatedByActionAccountId(_newAccountId, 2, 3);
        // Both lists are snapshots taken before any deletion, so removing rows inside the loop
        // does not change what is compared.
        for(int i = 0; i < oldAccountActionNotificationRelatedList.size(); i++){
            for(int j = 0; j < newAccountActionNotificationRelatedList.size(); j++){
                PostRelatedModel oldNotificationRelatedModel = oldAccountActionNotificationRelatedList.get(i);
                PostRelatedModel newNotificationRelatedModel = newAccountActionNotificationRelatedList.get(j);
                if(oldNotificationRelatedModel.getPostId() == newNotificationRelatedModel.getPostId()){
                    long needRemoveId;
                    // Only a strictly later old action keeps the old row. For example, old at 100
                    // and new at 200 on post 7 deletes the old row. Old at 300 and new at 200
                    // deletes the new row. Equal times delete the old row.
                    if(oldNotificationRelatedModel.getActionTime() > newNotificationRelatedModel.getActionTime()){
                        needRemoveId = newNotificationRelatedModel.getId();
                    }else{
                        needRemoveId  = oldNotificationRelatedModel.getId();
                    }
                    PostNotificationRelatedDao.deletePostNotificationRelatedById(needRemoveId);
                }
            }
        }

        // Runs only after the duplicate pass, so just one row per post and account remains to be
        // renamed.
        PostNotificationRelatedDao.updatePostAccountId(_newAccountId, _oldAccountId, _nickName);
        PostNotificationRelatedDao.updateHostAccountId(_newAccountId, _oldAccountId);
        PostNotificationRelatedDao.updateActionAccountId(_newAccountId, _oldAccountId, _nickName);

        // Same reconciliation as for the notification table above, applied to the post-related
        // table with the same action types.
        PostRelatedDao.deleteRelatedForwardByAccountIdAndActionType(_newAccountId, _oldAccountId, 4);

        // 同一帖子上两个帐号都有动作时，删除动作时间较早的那条
        ArrayList<PostRelatedModel> oldAccountActionRelatedList = PostRelatedDao.queryPostRelatedByActionAccountId(_oldAccountId, 2, 3);
        ArrayList<PostRelatedModel> newAccountActionRelatedList = PostRelatedDao.queryPostRelatedByActionAccountId(_newAccountId, 2, 3);
        for(int i = 0; i < oldAccountActionRelatedList.size(); i++){
            for(int j = 0; j < newAccountActionRelatedList.size(); j++){
                PostRelatedModel oldRelatedModel = oldAccountActionRelatedList.get(i);
                PostRelatedModel newRelatedModel = newAccountActionRelatedList.get(j);
                if(oldRelatedModel.getPostId() == newRelatedModel.getPostId()){
                    long needRemoveId;
                    // Same tie rule as above: equal action times remove the old account's row.
                    if(oldRelatedModel.getActionTime() > newRelatedModel.getActionTime()){
                        needRemoveId = newRelatedModel.getId();
                    }else{
                        needRemoveId = oldRelatedModel.getId();
                    }
                    PostRelatedDao.deletePostRelatedById(needRemoveId);
                }
            }
        }

        // Runs after duplicates on the same post are gone, so the rewrite leaves at most one type
        // 2 or 3 row per post for the new id.
        PostRelatedDao.updatePostAccountId(_newAccountId, _oldAccountId, _nickName);
        PostRelatedDao.updateHostAccountId(_newAccountId, _oldAccountId);
        PostRelatedDao.updateActionAccountId(_newAccountId, _oldAccountId, _nickName);

        ProductCommentAllDao.updateCommentAccountId(_newAccountId, _oldAccountId);

        ProductDao.updateProductCaptainAccountId(_newAccountId, _oldAccountId);

        ProductMemberDao.resetReferrerId(0L, _newAccountId, _oldAccountId);

        //更新ProductMember 表中 refferId 的值
        ProductMemberDao.updateMemberRefferId(_newAccountId, _oldAccountId);

        // Only this pair of lists is null-checked. For each product both ids belong to, the new
        // membership is set active and the old one is deleted by its row id, before the bulk
        // accountId rewrite below.
        ArrayList<ProductMemberModel> newAccountProductMembers = ProductMemberDao.queryProductMemberByAccountId(_newAccountId);
        ArrayList<ProductMemberModel> oldAccountProductMembers = ProductMemberDao.queryProductMemberByAccountId(_oldAccountId);

        if(oldAccountProductMembers != null && newAccountProductMembers != null){
            for(ProductMemberModel newProductMemberModel : newAccountProductMembers){
                for(ProductMemberModel oldProductMemberModel : oldAccountProductMembers){
                    if(oldProductMemberModel.getProductId() == newProductMemberModel.getProductId()){
                        ProductMemberDao.modifyProductMemberActive(newProductMemberModel.getId(), true);
                        ProductMemberDao.deleteProductMemberById(oldProductMemberModel.getId());
                    }
                }
            }
        }

        //更新ProductMember 表中 accountId 的值
        ProductMemberDao.updateMemberAccountId(_newAccountId, _oldAccountId);

        DealMemberDao.updateDealMemberAccountId(_newAccountId, _oldAccountId);

        //更新Meeting 表中 hostId 的值
        MeetingDao.updateMeetingHostByHostId(_newAccountId, _oldAccountId);

        // Meeting memberships follow the product pattern. When both ids are in a meeting, the new
        // row is activated and the old one is deleted by meeting id and old account id. These
        // lists are used without a null check.
        ArrayList<MeetingMemberModel> oldMeetingMemberBeans = MeetingMemberDao.queryMeetingMemberByAccountId(_oldAccountId);
        ArrayList<MeetingMemberModel> newMeetingMemberBeans = MeetingMemberDao.queryMeetingMemberByAccountId(_newAccountId);

        for(MeetingMemberModel oldMeetingMemberModel : oldMeetingMemberBeans){
            for(MeetingMemberModel newMeetingMemberModel : newMeetingMemberBeans){
                if(oldMeetingMemberModel.getMeetingId() == newMeetingMemberModel.getMeetingId()){
                    MeetingMemberDao.modifyMeetingMemberActive(newMeetingMemberModel.getId(), true);
                    MeetingMemberDao.deleteMeetingMemberByMeetingIdAndAccountId(oldMeetingMemberModel.getMeetingId(), _oldAccountId);
                }
            }
        }

        //更新MeetingMember 表中 accountId 的值
        MeetingMemberDao.updateMeetingMemberAccountId(_newAccountId, _oldAccountId);

        MeetingCommentDao.updateMeetingCommentAccountId(_newAccountId, _oldAccountId);

        // Logs the completion time after every table has been updated.
        Log.i("change account id : s2c_menotify 2 修改完数据库", DateFormatUtil.getDateTime("yy-MM-dd HH:mm:ss"));

    }


    /**
     * Returns true exactly when each of the two action types is 2 or 3. For example, new 2 and old
     * 3 gives true, and new 4 with anything gives false.
     */
    public static boolean isNeedRemoveOldAccountAction(PostRelatedModel oldNotificationRelatedModel, PostRelatedModel newNotificationRelatedModel){
        return ((newNotificationRelatedModel.getActionType() == 2 && oldNotificationRelatedModel.getActionType() == 2) ||
                (newNotificationRelatedModel.getActionType() == 2 && oldNotificationRelatedModel.getActionType() == 3) ||
                (newNotificationRelatedModel.getActionType() == 3 && oldNotificationRelatedModel.getActionType() == 2) ||
                (newNotificationRelatedModel.getActionType() == 3 && oldNotificationRelatedModel.getActionType() == 3));
    }

    /**
     * True when the post account, action account and action type all match. The post id and the
     * action time are not compared.
     */
    public static boolean isSameRelated(PostRelatedModel oldPostRelatedModel, PostRelatedModel newPostRelatedModel){
        return newPostRelatedModel.getPostAccountId() == oldPostRelatedModel.getPostAccountId()
                && newPostRelatedModel.getActionAccountId() == oldPostRelatedModel.getActionAccountId()
                && newPostRelatedModel.getActionType() == oldPostRelatedModel.getActionType();
    }

    /**
     * Does nothing if the old account row is missing. If only the old row exists, it is renamed to
     * the new id. If the new id is the signed-in user, the old row is simply deleted. Otherwise
     * the old row's fields are merged into the new row, the new row is saved, and the old row is
     * deleted.
     */
    public static void changeAccountRelationInfo(long _newAccountId, long _oldAccountId, String _nickName){
        AccountModel oldAccount = AccountDao.queryAccountById(_oldAccountId);
        AccountModel newAccount = AccountDao.queryAccountById(_newAccountId);
        if(oldAccount != null){
            if(newAccount == null){
                AccountDao.updateAccountByAccountId(_newAccountId, _oldAccountId, _nickName);
            }else{
                if(LorsatoApp.getInstance().getRoot().getMe().accountId == _newAccountId){
                    AccountDao.deleteAccountByAccountId(_oldAccountId);
                }else{
                    // Both accounts have sent a request: the new row keeps its own message and
                    // only takes the old one if its own is empty. If only the old account has sent
                    // one, the flag moves over to the new row, along with any non-empty message.
                    if(newAccount.getSendFriendRequest() == 1 && oldAccount.getSendFriendRequest() == 1){
                        if( Validator.isEmpty(newAccount.getRequestAddFriendMsg())
                                && ! Validator.isEmpty(oldAccount.getRequestAddFriendMsg())){
                            newAccount.setRequestAddFriendMsg(oldAccount.getRequestAddFriendMsg());
                        }
                    }else if(newAccount.getSendFriendRequest() == 0 && oldAccount.getSendFriendRequest() == 1){
                        newAccount.setSendFriendRequest(1);
                        if( ! Validator.isEmpty(oldAccount.getRequestAddFriendMsg()) ){
                            newAccount.setRequestAddFriendMsg(oldAccount.getRequestAddFriendMsg());
                        }
                    }
                    // Remark and signature are copied only to fill an empty value on the new row,
                    // never to overwrite one.
                    if( ! Validator.isEmpty(oldAccount.getRemark()) && Validator.isEmpty(newAccount.getRemark())){
                        newAccount.setRemark(oldAccount.getRemark());
                    }
                    if( ! Validator.isEmpty(oldAccount.getSignature()) && Validator.isEmpty(newAccount.getSignature())){
                        newAccount.setSignature(oldAccount.getSignature());
                    }
                    // Relation type of 1 on the old row always wins and resets the send flag to 0,
                    // overriding what the request step set. Old 2 with new 3 becomes 2. Any other
                    // new value apart from 1 or 4 becomes 4. For example, old 3 with new 2 ends as
                    // 4.
                    if(oldAccount.getRelationType() == 1){
                        newAccount.setRelationType(1);
                        newAccount.setSendFriendRequest(0);
                    }else if(oldAccount.getRelationType() == 2 && newAccount.getRelationType() == 3){
                        newAccount.setRelationType(2);
                    }else if(newAccount.getRelationType() != 4 && newAccount.getRelationType() != 1){
                        newAccount.setRelationType(4);
                    }
                    // Saves the merged row before the old row is deleted, so its copied fields are
                    // not lost.
                    AccountDao.updateAccount(newAccount);
                    AccountDao.deleteAccountByAccountId(_oldAccountId);
                }
            }
        }
    }
}
