/*
 * Saves a server-supplied list of chat groups and their members into the user database on a
 * background thread, inside one transaction. For each group, the transaction handler saves the
 * group row, each member's group and account records, and the member ids it received. It then
 * removes every local group whose id is not in the received list, together with that group's
 * members and messages. A null or empty list does nothing, so no local groups are removed in that
 * case.
 */
package com.lorsato.w.services.chat;

import android.os.AsyncTask;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.ChatGroupModel;

import java.util.ArrayList;

/**
 * handler for save or update group list and group member list
 *
 */
public class SyncGroupListHandler {
	
	private ArrayList<ChatGroupInfoModel> chatGroupInfoList;
	
	/**
	 * The list reference is stored without copying and is read later on the AsyncTask worker
	 * thread.
	 */
	public SyncGroupListHandler(ArrayList<ChatGroupInfoModel> _chatGroupInfoList){
		this.chatGroupInfoList = _chatGroupInfoList;
	}
	
	public void handle(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// When there is no user database, the sync is skipped and nothing is written.
				if(null != LorsatoApp.getInstance().getRoot().getUserDB()){
					LorsatoApp.getInstance().getRoot().getUserDB().runTransaction(new SyncGroupListTransactionHandler());
				}
				return null;	
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
			}
			
		}.execute();
	}
	
	class SyncGroupListTransactionHandler implements ITransactionHandler{
		
		@Override
		public void run() {
			if(null != chatGroupInfoList && chatGroupInfoList.size() > 0){
				// Server group ids are gathered here so the stale-group pass below can tell which
				// local groups to keep.
				ArrayList<Long> groupIds = new ArrayList<Long>(0);
				for(ChatGroupInfoModel chatGroupInfo : chatGroupInfoList){
					groupIds.add(chatGroupInfo.getGroupId());
					// save group info
					ChatGroupDao.saveOrUpdate(new ChatGroupModel(chatGroupInfo.getGroupId(), chatGroupInfo.getTitle(), chatGroupInfo.getDescription(), chatGroupInfo.getAvatarVersion(), chatGroupInfo.isOffical(), chatGroupInfo.isPublic(), chatGroupInfo.getPoints(), chatGroupInfo.isbClosed(),
							chatGroupInfo.getCategoryId(), chatGroupInfo.getCountry(),chatGroupInfo.getState(), chatGroupInfo.getCity()));
					// save group member info
					ArrayList<ChatGroupMemberInfoModel> memberInfos = chatGroupInfo.getGroupMemberInfos();
					// Collects each received member's account id as a string, which is passed with
					// the group id to deleteSomeMembersByGroupId once every member is saved.
					ArrayList<String> exceptMemberIds = new ArrayList<String>(0);
					for(ChatGroupMemberInfoModel memberInfo : memberInfos){
						ChatGroupMemberDao.saveOrUpdate(chatGroupInfo.getGroupId(), memberInfo.getAccountId(), memberInfo.getNickname(), memberInfo.isOwner(), memberInfo.isSilent(), memberInfo.isBlocked(), memberInfo.getTime(), memberInfo.getAvatarVersion(),memberInfo.getRelationType(), memberInfo.getOppositeRelationType());
						// Each member is written twice, once as a group-membership row and once
						// into the account table.
						AccountDao.saveOrUpdateChatGroupMember(memberInfo);
						exceptMemberIds.add(Long.toString(memberInfo.getAccountId()));
					}
					ChatGroupMemberDao.deleteSomeMembersByGroupId(chatGroupInfo.getGroupId(), exceptMemberIds.toArray(new String[exceptMemberIds.size()]));
				}
				
				// delete group info and member list of groups that no longer exist on the server
				for(long localGroupId : ChatGroupDao.getGroupIds()){
					// Linear search of the received ids, for example local ids {5, 7} against
					// received {5}: 5 matches and is kept, and 7 is not found.
					boolean sameFlag = false;
					for (long serverGroupId : groupIds) {
						if(localGroupId == serverGroupId){
							sameFlag = true;
							break;
						}
					}
					// An unmatched group loses its group row, its member rows and its messages,
					// all in the same transaction.
					if(!sameFlag){
						ChatGroupDao.deleteGroupByServerId(localGroupId);
						ChatGroupMemberDao.deleteGroupMembersByGroupId(localGroupId);
						ChatDao.deleteMsgsByGroupId(localGroupId);
					}
				}
			}
		}
		
	}
	
}
