/*
 * Mirrors the server's full group list into local storage. For each group, run() saves or updates
 * the group record and each of its members, also writing every member through AccountDao. It then
 * removes stored members of that group who are absent from the server's member list. After all
 * groups are saved, every locally stored group whose id is not in the list is deleted together
 * with its members and messages. Any group missing from the list is therefore treated as gone.
 */
package com.lorsato.w.services.chat;

import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;

import java.util.ArrayList;

public class SyncGroupListTransactionUtil implements ITransactionHandler {

    private ArrayList<ChatGroupInfoModel> chatGroupInfoList;

    public SyncGroupListTransactionUtil(ArrayList<ChatGroupInfoModel> _chatGroupInfoList) {
        chatGroupInfoList = _chatGroupInfoList;
    }

    @Override
    public void run() {
        // A null or empty list returns before any write, so an empty reply leaves all local groups
        // in place instead of deleting them.
        if (chatGroupInfoList == null || chatGroupInfoList.size() <= 0) {
            return;
        }
        // Server group ids gathered here drive the deletion pass at the end.
        ArrayList<Long> groupIds = new ArrayList<Long>(0);
        for (ChatGroupInfoModel chatGroupInfo : chatGroupInfoList) {
            groupIds.add(chatGroupInfo.getGroupId());
            ChatGroupDao.getInstance()
                    .saveOrUpdate(chatGroupInfo.getGroupId(), chatGroupInfo.isOffical(),
                            chatGroupInfo.isPublic(), chatGroupInfo.getAvatarVersion(),
                            chatGroupInfo.getTitle(), chatGroupInfo.getDescription(),
                            chatGroupInfo.getPoints());
            ArrayList<ChatGroupMemberInfoModel> memberInfos =
                    chatGroupInfo.getGroupMemberInfos();
            // Account ids, as strings, of the members the server still lists. They are passed to
            // deleteSomeMembersByGroupId as the ones to keep for this group.
            ArrayList<String> exceptMemberIds = new ArrayList<String>(0);
            for (ChatGroupMemberInfoModel memberInfo : memberInfos) {
                ChatGroupMemberDao.getInstance()
                        .saveOrUpdate(chatGroupInfo.getGroupId(), memberInfo.getAccountId(),
                                memberInfo.getNickname(), memberInfo.isOwner(),
                                memberInfo.isSilent(), memberInfo.isBlocked(),
                                memberInfo.getTime(), memberInfo.getAvatarVersion());
                AccountDao.getInstance().saveOrUpdateChatGroupMember(memberInfo);
                exceptMemberIds.add(Long.toString(memberInfo.getAccountId()));
            }
            ChatGroupMemberDao.getInstance().deleteSomeMembersByGroupId(
                    chatGroupInfo.getGroupId(), exceptMemberIds.toArray(new String[0]));
        }
        // Each local id is compared with every server id in a linear scan. With 20 local and 20
        // server groups that is up to 400 comparisons.
        for (long localGroupId : ChatGroupDao.getInstance().getGroupIds()) {
            boolean sameFlag = false;
            for (long remoteGroupId : groupIds) {
                if (localGroupId == remoteGroupId) {
                    sameFlag = true;
                    break;
                }
            }
            if (!sameFlag) {
                // A group missing from the server loses its group row, its member rows and its
                // stored messages in this one step.
                ChatGroupDao.getInstance().deleteGroupByServerId(localGroupId);
                ChatGroupMemberDao.getInstance().deleteGroupMembersByGroupId(localGroupId);
                ChatDao.getInstance().deleteMsgsByGroupId(localGroupId);
            }
        }
    }

}
