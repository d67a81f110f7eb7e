/*
 * Receives decoded server-to-client chat packets and applies each one to the local database and
 * the screens listening for it. Each public s2c_ method handles one packet class: a few hand the
 * packet to a receive queue for ordered processing, while many switch on a type code, read
 * positional string fields, update the group, member, message or related tables through the DAO
 * classes, build a localized system notice, and finish by broadcasting an Intent whose action
 * string names the outcome. Changes to a group's membership also post a message to the shared
 * handler, which rebuilds that group's composite avatar once the database writes are done.
 * checkAllChatGroupNewMsgs works the other way, asking the server for messages newer than the last
 * one stored for each group and each friend.
 */
package com.lorsato.w.pdu.ctrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChangeGroupOrNickNameActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomePublicCollegeGroupDao;
import com.lorsato.w.dao.HomePublicGroupDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.HomePublicCollegeGroupModel;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateSyncMsgList;
import com.lorsato.w.pdu.c2s.C2S_ChatSyncMsgList;
import com.lorsato.w.pdu.s2c.S2C_ChatAction;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupCategory;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupCollegePopularList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupComplain;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupPopularList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupPublicList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupSearch;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupSetLocationOrCategory;
import com.lorsato.w.pdu.s2c.S2C_ChatMsg;
import com.lorsato.w.pdu.s2c.S2C_ChatMsgList;
import com.lorsato.w.pdu.s2c.S2C_ChatNotify;
import com.lorsato.w.pdu.s2c.S2C_ChatOfficialGroupList;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateAction;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateMsg;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateMsgList;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateNotify;
import com.lorsato.w.pdu.s2c.S2C_GroupRelatedMeetingAction;
import com.lorsato.w.pdu.s2c.S2C_GroupRelatedProductAction;
import com.lorsato.w.pdu.s2c.S2C_HomePublicCollegeGroupData;
import com.lorsato.w.pdu.s2c.S2C_HomePublicGroupData;
import com.lorsato.w.pdu.s2c.S2C_MeetingRelatedGroupList;
import com.lorsato.w.pdu.s2c.S2C_MyMeetingCommentList;
import com.lorsato.w.pdu.s2c.S2C_MyProductCommentList;
import com.lorsato.w.pdu.s2c.S2C_ProductRelatedGroupList;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.services.chat.ChatRecvMsgsQueueManager;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.HandleGroupMsg;
import com.lorsato.w.services.chat.HandlePrivateMsg;
import com.lorsato.w.services.chat.HandleRestractMsg;
import com.lorsato.w.services.chat.SyncGroupChatContentsHandler;
import com.lorsato.w.services.chat.SyncGroupListHandler;
import com.lorsato.w.services.chat.SyncPirvateChatContentsHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UnknownFormatConversionException;

/**
 * Holds one piece of state, the avatar handler; every other method reads its input from the packet
 * and writes to the DAOs, the application context's broadcasts, or the handler.
 */
public class ChatCtrl {

	/**
	 * Group messages are not stored here. They are wrapped in a HandleGroupMsg task and queued on
	 * the receive-queue singleton, so incoming messages are handled in arrival order, away from
	 * the packet handler.
	 */
	public void s2c_chatMsg(S2C_ChatMsg _pdu) {
		ChatRecvMsgsQueueManager.getInstance().addMsg(new HandleGroupMsg(_pdu));
	}

	/**
	 * Nothing is stored for this result. The group infos go straight into the broadcast extra, so
	 * only a receiver registered for this action string sees them.
	 */
	public void s2c_chatGroupPublicList(S2C_ChatGroupPublicList _pdu) {
		Intent intent = new Intent();
		intent.setAction("com_lorsato_activity_chat_SelectChatPublicGroupActivity_public");
		intent.putExtra("chat_group_public", _pdu.chatGroupInfos);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
		
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this ChatCtrl and runs avatar resets on that thread. Membership handlers
	 * fill in a Message and send it here only after their database writes, so the avatar is
	 * rebuilt from the updated member list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only the reset-avatar code is handled; msg.obj must be the boxed Long server group
			// id, because it is cast and unboxed to long before resetGroupAvatar is called.
			switch (msg.what) {
			case ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR:
				resetGroupAvatar((Long) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Dispatches a group notify packet by type. Most types carry a result flag at data[0], where
	 * "1" means success, followed by the group id. Each case may set an Intent and a Message; both
	 * are sent after the switch, the broadcast first and then the handler message. A type with no
	 * case leaves both null and nothing is sent. Malformed numeric fields throw
	 * NumberFormatException out of this method, and short arrays throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void s2c_chatNotify(S2C_ChatNotify _pdu) {
		Intent intent = null;
		long occurTime = 0L;
		Message msg = null;
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		switch (_pdu.type) {
		case S2C_ChatNotify.TYPE_CREATE_CHAT_GROUP:
			// Only the exact string "1" counts as success; "0", "true" or null all take the
			// failure branch.
			boolean resulInitSuccess = "1".equals(_pdu.data[0]);
			long clientProGroupID = Long.parseLong(_pdu.data[1]);
			String systemNotice = "";
			String noticeFormat = "";
			if (resulInitSuccess) {
				long serverProGroupid = Long.parseLong(_pdu.data[2]);
				long creatorId =  Long.parseLong(_pdu.data[3]);
				String creatorName = _pdu.data[4];
				long creatTime = Long.parseLong(_pdu.data[5]);
				intent = new Intent("action_add_chat_group_successed");
				intent.putExtra("clientGroupId", clientProGroupID);
				intent.putExtra("serverGroupId", serverProGroupid);
				intent.putExtra("ownerId", creatorId);
				// The group was first saved locally under a client-generated id. That row is
				// switched to the server id before the full update, so the update finds the row
				// whether it was renamed here or newly inserted.
				ChatGroupDao.updateServerGroupIdOrInsert(clientProGroupID,serverProGroupid);
				// Group fields are read by fixed position from data[6] to data[17]; note the
				// constructor order differs from the array order, for example the avatar version
				// comes from data[9] while the two flags come from data[7] and data[8].
				ChatGroupDao.updateGroupFromServer(new ChatGroupModel(Long.parseLong(_pdu.data[6]),
						_pdu.data[10],
						_pdu.data[11],
						Integer.parseInt(_pdu.data[9]),
						_pdu.data[7].equals("1"),
						_pdu.data[8].equals("1"),
						Integer.parseInt(_pdu.data[12]),
						_pdu.data[13].equals("1"),
						Integer.parseInt(_pdu.data[14]),
						_pdu.data[15],_pdu.data[16],_pdu.data[17]));
				ChatGroupInfoModel chatGroupinfo = new ChatGroupInfoModel();
				// data[18] holds the member list as a JSON string. Each member is written to both
				// the group-member table and the account table before the notice text is built.
				ArrayList<ChatGroupMemberInfoModel> memberInfos = chatGroupinfo.jsonStrToObj(_pdu.data[18]);
				String names = "";
				for (ChatGroupMemberInfoModel memberInfo:memberInfos) {
					ChatGroupMemberDao.saveOrUpdate(serverProGroupid, memberInfo.getAccountId(),
							memberInfo.getNickname(),
							memberInfo.isOwner(),
							memberInfo.isSilent(),
							memberInfo.isBlocked(),
							memberInfo.getTime(),
							memberInfo.getAvatarVersion(),
							memberInfo.getRelationType(),
							memberInfo.getOppositeRelationType());
					AccountDao.saveOrUpdateChatGroupMember(memberInfo);
					// The owner is left out of the list of added names because the owner appears
					// separately as creatorName. The current user's own entry is replaced by the
					// localized "you" string.
					if (!memberInfo.isOwner()) {
						if (memberInfo.getAccountId() == me.accountId) {
							names += LorsatoApp.getInstance()
									.getApplicationContext().getResources()
									.getString(R.string.chat_you) + " ";
						} else {
							names += memberInfo.getNickname() + " ";
						}
					}
				}
				noticeFormat = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.chat_create_group_notification);
				// When the current user created the group, the name sent by the server is replaced
				// by the localized "you" string so the notice reads from the user's point of view.
				if (creatorId == me.accountId) {
					creatorName = LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.chat_you);
				}
				// The format takes the creator first and the member list second. With members Ann
				// and Bob, names is "Ann Bob " with a trailing space, because each name is
				// appended with a space after it.
				systemNotice = String.format(noticeFormat, creatorName, names);
				ChatDao.insertNotification(serverProGroupid, systemNotice, creatTime);
			} else {
				intent = new Intent("action_add_chat_group_failed");
				intent.putExtra("clientGroupId", clientProGroupID);
				// On failure the locally created placeholder group, still under its client id, is
				// removed so it does not linger in the group list.
				ChatGroupDao.deleteGroupById(clientProGroupID);
			}
			break;
		case S2C_ChatNotify.TYPE_CHANGE_OFFICAL:
			boolean resultChangeOfficalSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId1 = Long.parseLong(_pdu.data[1]);
			if (resultChangeOfficalSuccess) {
				String officalStr = _pdu.data[2];
				intent = new Intent("action_change_offical_successed");
				intent.putExtra("serverGroupId", serverGroupId1);
				intent.putExtra("offical", officalStr);
				// The official value is stored as an int parsed from data[2], while the broadcast
				// passes the raw string under "offical".
				ChatGroupDao.updateGroupOffical(serverGroupId1, Integer.parseInt(officalStr));
			}else{
				intent = new Intent("action_change_offical_failed");
				intent.putExtra("serverGroupId", serverGroupId1);
			}
			break;
		case S2C_ChatNotify.TYPE_CHANGE_PUBLIC:
			boolean resultChangePublicSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId2 = Long.parseLong(_pdu.data[1]);
			if (resultChangePublicSuccess) {
				String strPublic = _pdu.data[2];
				intent = new Intent("action_change_public_successed");
				intent.putExtra("serverGroupId", serverGroupId2);
				intent.putExtra("public", Integer.parseInt(strPublic));
				// The public flag goes both into the broadcast and the table as the same parsed
				// int.
				ChatGroupDao.updateGroupPublic(serverGroupId2, Integer.parseInt(strPublic));
			} else {
				intent = new Intent("action_change_public_failed");
				intent.putExtra("serverGroupId", serverGroupId2);
			}
			break;
		case S2C_ChatNotify.TYPE_CHANGE_AVATAR:
			boolean resultChangeAvatarSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId3 = Long.parseLong(_pdu.data[1]);
			if (resultChangeAvatarSuccess) {
				int avatarVersion = Integer.parseInt(_pdu.data[2]);
				intent = new Intent("action_change_avatar_successed");
				intent.putExtra("serverGroupId", serverGroupId3);
				intent.putExtra("avatarVersion", avatarVersion);
				// Only the avatar version number is stored here; the image itself is not touched
				// in this case.
				ChatGroupDao.updateGroupAvatarVersion(serverGroupId3, avatarVersion);
			} else {
				intent = new Intent("action_change_avatar_failed");
				intent.putExtra("serverGroupId", serverGroupId3);
			}
			break;
		case S2C_ChatNotify.TYPE_CHANGE_TITLE:
			boolean resultChangeTitleSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId4 = Long.parseLong(_pdu.data[1]);
			if (resultChangeTitleSuccess) {
				String title = _pdu.data[2];
				intent = new Intent("action_change_title_successed");
				intent.putExtra("serverGroupId", serverGroupId4);
				intent.putExtra("title", title);
				// The title is written to the table only on success; on failure the local title
				// stays as it was.
				ChatGroupDao.updateGroupTitle(serverGroupId4, title);
			} else {

				intent = new Intent("action_change_title_failed");
				intent.putExtra("serverGroupId", serverGroupId4);
				// The toast about a duplicate group name is shown only when the rename screen is
				// not in the foreground, checked by comparing the running activity's class name
				// against that screen's class name; the failure broadcast is sent in both cases.
				if (!AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext()) 
						.equals(ChangeGroupOrNickNameActivity.class.getName())) {
					
					Toast.makeText(LorsatoApp.getInstance()
							.getApplicationContext(),
							R.string.chat_group_name_exists, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case S2C_ChatNotify.TYPE_CHANGE_NICKNAME:
			boolean resultChangeNicknameSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId5 = Long.parseLong(_pdu.data[1]);
			if (resultChangeNicknameSuccess) {
				String nickName = _pdu.data[2];
				intent = new Intent("action_change_nickname_successed");
				intent.putExtra("serverGroupId", serverGroupId5);
				intent.putExtra("nickName", nickName);
				// The nickname is written to the member row and also to the stored messages for
				// the current user in this group, so both lists show the new name.
				ChatGroupMemberDao.updateNickname(serverGroupId5, me.accountId, nickName);
				ChatDao.updateNickName(serverGroupId5,me.accountId, nickName);
			} else {
				intent = new Intent("action_change_nickname_failed");
				intent.putExtra("serverGroupId",serverGroupId5);
			}
			break;
		case S2C_ChatNotify.TYPE_RETRACT_MSG:
			boolean resultRetractSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId6 = Long.parseLong(_pdu.data[1]);
			long serverChatMsgId = Long.parseLong(_pdu.data[2]);
			if (resultRetractSuccess) {
				occurTime = Long.parseLong(_pdu.data[3]);
				// The server time in data[3] is used only when no stored message has this server
				// id; a positive stored time takes precedence so the retract notice keeps the
				// original message's place in the history.
				long timeById = ChatDao.getTimeByServerMsgId(serverChatMsgId);
				if (timeById > 0) {
					occurTime = timeById;
				}
				intent = new Intent("action_retract_msg_successed");
				intent.putExtra("serverGroupId", serverGroupId6);
				intent.putExtra("serverChatMsgId", serverChatMsgId);
				String name = LorsatoApp.getInstance()  
						.getApplicationContext().getResources()
						.getString(R.string.chat_you);
				noticeFormat = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.chat_someone_retract_messge);
				systemNotice = String.format(noticeFormat, name);
				// The retracted message's stored content is replaced with the notice text at the
				// chosen time; the same text and time go into the broadcast.
				ChatDao.updateRestractNotification(serverChatMsgId,serverGroupId6, systemNotice, occurTime);
				intent.putExtra("notificationMsg",	systemNotice);
				intent.putExtra("time", occurTime);
			} else {
				intent = new Intent("action_retract_msg_failed");
				intent.putExtra("serverGroupId", serverGroupId6);
			}
			break;
		case S2C_ChatNotify.TYPE_SEND_MSG:
			boolean resultSendMsgSuccess = "1".equals(_pdu.data[0]);
			long localChatMsgId = Long.parseLong(_pdu.data[1]);
			if (resultSendMsgSuccess) {
				long serverChatMsgId_send = Long.parseLong(_pdu.data[2]);
				occurTime = Long.parseLong(_pdu.data[3]);
				intent = new Intent("action_send_msg_successed");
				intent.putExtra("localChatMsgId", localChatMsgId);
				intent.putExtra("serverChatMsgId", serverChatMsgId_send);
				ChatDao.updateMsgIdAndTime(localChatMsgId, serverChatMsgId_send,occurTime);
				ChatDao.updateSendStatus(localChatMsgId, ChatGlobal.CHAT_STATUS_SEND_SUCCESS);
			} else {
				intent = new Intent("action_send_msg_failed");
				intent.putExtra("localChatMsgId", localChatMsgId);
			}
			
			break;
		// The current user or another member left. On success, the current user leaving wipes the
		// group, its members and its messages; another member leaving adds a notice and removes
		// only that member.
		case S2C_ChatNotify.TYPE_LEAVEED_GROUP:
			boolean resultCreateExitSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId7 = Long.parseLong(_pdu.data[1]);
			long leavedAccountId = Long.parseLong(_pdu.data[2]);
			intent = new Intent("action_leaveed_group");
			intent.putExtra("leavedGroupId", serverGroupId7);
			if (resultCreateExitSuccess) {
				String name = _pdu.data[3];
				occurTime = Long.parseLong(_pdu.data[4]);
				if(leavedAccountId==me.accountId){
					ChatGroupMemberDao.deleteGroupMembersByGroupId(serverGroupId7);
					ChatGroupDao.deleteGroupByServerId(serverGroupId7);
					ChatDao.deleteMsgsByGroupId(serverGroupId7);
					intent.putExtra("self", true);
				}else{
					intent.putExtra("self", false);
					String noticeFormat1 = LorsatoApp.getInstance() 
							.getApplicationContext().getResources()
							.getString(R.string.chat_someone_left);
					String systemNotice1 = String.format(noticeFormat1,name);
					ChatDao.insertNotification(serverGroupId7,systemNotice1, occurTime);
					intent.putExtra("notificationMsg",systemNotice1);
					ChatGroupMemberDao.deleteGroupMemberByGroupIdAndMemberId(serverGroupId7, leavedAccountId);
					// The member list, including blocked members, is re-read after the removal;
					// when it comes back empty the group row and its messages are deleted as well.
					String[] memeberIds = ChatGroupMemberDao.getGroupMembersIdsIncludedBlock(serverGroupId7);
					if (memeberIds.length < 1) {
						ChatGroupDao.deleteGroupByServerId(serverGroupId7);
						ChatDao.deleteMsgsByGroupId(serverGroupId7);
					}
				}
			}else{
				Long.parseLong(_pdu.data[3]);
				// On failure the group is still removed locally, as if the current user had left,
				// and the broadcast is marked with self set to true.
				ChatGroupMemberDao.deleteGroupMembersByGroupId(serverGroupId7);
				ChatGroupDao.deleteGroupByServerId(serverGroupId7);
				ChatDao.deleteMsgsByGroupId(serverGroupId7);
				intent.putExtra("self",true);
			}
			// Every leave outcome queues an avatar reset for the group, even when the group was
			// just deleted; resetGroupAvatar then finds no group row and does nothing.
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = serverGroupId7;
			break;
		// Layout is group id, acting account id, acting name, time, then the expelled members.
		case S2C_ChatNotify.TYPE_EXPELED_GROUP:
			long serverGroupId8 = Long.parseLong(_pdu.data[0]);
			long accountId1 = Long.parseLong(_pdu.data[1]);
			String name5 = _pdu.data[2];
			occurTime = Long.parseLong(_pdu.data[3]);
			// remaining fields are (accountId, name) pairs of the expelled members
			int membersNum1 = (_pdu.data.length - 4) / 2;
			long[] expeledIds1 = new long[membersNum1];
			String[] expeledName1 = new String[membersNum1];
			int dataIndex5 = 4;
			for (int i = 0; i < membersNum1; i++) {
				expeledIds1[i] = Long.parseLong(_pdu.data[dataIndex5++]);
				expeledName1[i] = _pdu.data[dataIndex5++];
			}
			intent = new Intent("action_expeled_group");
			intent.putExtra("serverGroupId", serverGroupId8);
			intent.putExtra("expeledAccountIds", expeledIds1);
			// The acting member's name is replaced with the localized "you" when the current user
			// did the expelling.
			if (accountId1 == me.accountId) {
				name5 = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.you);
			}
			String expeledMember = "";
			// Names are joined with a trailing space after each, for example "Ann Bob ", and
			// passed as the second format argument after the actor's name.
			for (int i = 0; i < membersNum1; i++) {
				expeledMember += expeledName1[i] +  " ";
			}
			noticeFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.chat_system_msg_expel);
			systemNotice = String.format(noticeFormat, name5, expeledMember);
			ChatDao.insertNotification(serverGroupId8, systemNotice, occurTime);
			boolean isIncludeSelf = false;
			// When the current user is among the expelled, the whole group is removed locally and
			// the loop stops at the first match.
			for (int i = 0; i < expeledIds1.length; i++) {
				if (expeledIds1[i] == me.accountId) {
					ChatGroupMemberDao.deleteGroupMembersByGroupId(serverGroupId8);
					ChatGroupDao.deleteGroupByServerId(serverGroupId8);
					ChatDao.deleteMsgsByGroupId(serverGroupId8);
					isIncludeSelf = true;
					break;
				}
			}
			// Otherwise each expelled member is removed one by one; if the member count then
			// reaches zero, the group and its messages are deleted too.
			if (!isIncludeSelf) {
				for (int i = 0; i < expeledIds1.length; i++) {
					ChatGroupMemberDao.deleteGroupMemberByGroupIdAndMemberId(
							serverGroupId8, expeledIds1[i]);
				}
				if (ChatGroupMemberDao.queryGroupMemberNum(serverGroupId8) == 0) {
					ChatGroupDao.deleteGroupByServerId(serverGroupId8);
					ChatDao.deleteMsgsByGroupId(serverGroupId8);
				}
			}
			intent.putExtra("notificationMsg",  systemNotice);
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = serverGroupId8;
			
			break;
		// Other members were invited into a group. Layout is group id, inviter account id, inviter
		// name, time and, in data[4], a JSON list of the new members.
		case S2C_ChatNotify.TYPE_MEMBER_JOIN_GROUP:
			long serverGroupId9 = Long.parseLong(_pdu.data[0]);
			long accountId2 = Long.parseLong(_pdu.data[1]);
			String name1 = _pdu.data[2];
			occurTime = Long.parseLong(_pdu.data[3]);
			intent = new Intent("action_member_join_group");
			intent.putExtra("serverGroupId", serverGroupId9);
			if (accountId2 == me.accountId) {
				name1 = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_you);
			}
			String invitedMemberNames = "";
			ChatGroupInfoModel chatGroupinfo = new ChatGroupInfoModel();  
			// Every new member is saved to the member and account tables before the notice is
			// built, so the avatar reset later sees the new members.
			ArrayList<ChatGroupMemberInfoModel> memberInfos = chatGroupinfo.jsonStrToObj(_pdu.data[4]);
			for (ChatGroupMemberInfoModel memberInfo:memberInfos) {
				ChatGroupMemberDao.saveOrUpdate(serverGroupId9, memberInfo.getAccountId(),
						memberInfo.getNickname(),
						memberInfo.isOwner(),
						memberInfo.isSilent(),
						memberInfo.isBlocked(),
						memberInfo.getTime(),
						memberInfo.getAvatarVersion(),
						memberInfo.getRelationType(),
						memberInfo.getOppositeRelationType());
				AccountDao.saveOrUpdateChatGroupMember(memberInfo);
				if (memberInfo.getAccountId() == me.accountId) {
					invitedMemberNames += LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.chat_you) + " ";
				} else {
					invitedMemberNames += memberInfo.getNickname() + " ";
				}
			}
			// The broadcast for this case is sent inside the try. A bad format string throws
			// UnknownFormatConversionException, which is printed; then neither the notice nor the
			// broadcast is made, and the avatar message stays null.
			try{
				noticeFormat = LorsatoApp.getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.chat_system_msg_invite);
				
				systemNotice = String.format(noticeFormat, name1,invitedMemberNames);
				
			
				ChatDao.insertNotification(serverGroupId9,systemNotice, occurTime);
				intent.putExtra("notificationMsg", systemNotice);
			
					msg = android.os.Message.obtain();
					msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
					msg.obj = serverGroupId9;
				LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			}catch(UnknownFormatConversionException e){
				e.printStackTrace();
			}
			// A block-list notice is added only for new members whose relation type is the block
			// contact type, and only when the owner flag looked up for the current user in this
			// group equals 1.
			boolean isSilent = false;
			for (ChatGroupMemberInfoModel memberInfo:memberInfos) {
				if (memberInfo.getRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {
					int leader = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(serverGroupId9, me.accountId);
					if (leader == 1) {
						isSilent = true;
						try{
							noticeFormat = LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.feedback_member_on_your_block_list);
							systemNotice = String.format(noticeFormat, memberInfo.getNickname());
							// Each block notice takes a time one higher than the one before. With
							// a join time of 1000 and two blocked members, the notices are stored
							// at 1001 and 1002, so they sort after the join notice.
							occurTime++;
							ChatDao.insertNotification(serverGroupId9,systemNotice, occurTime);
							intent.putExtra("notificationMsg", systemNotice);
						}catch(UnknownFormatConversionException e){
							e.printStackTrace();
						}
					}
				}
			}
			// The join broadcast has already been sent, so the intent is cleared to avoid sending
			// it again. When a block notice was added, the same intent is sent a second time after
			// the switch, carrying the last block notice as its message.
			if (!isSilent) {
				intent = null;
			}
			break;
		// Reply to the current user's own transfer of group leadership. On success, data[2] is the
		// new leader and data[3] the time.
		case S2C_ChatNotify.TYPE_SET_LEADER:
			boolean resultTransferLeaderSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId10 = Long.parseLong(_pdu.data[1]);
			if (resultTransferLeaderSuccess) {
				long currentLeaderId = Long.parseLong(_pdu.data[2]);
				occurTime = Long.parseLong(_pdu.data[3]);
				
				// Leadership moves from the current user to the new leader in the member table
				// before the new leader's name is looked up there.
				ChatGroupMemberDao.setLeader(serverGroupId10, me.accountId, currentLeaderId);
				
				noticeFormat = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_set_leader_success);
	
				String currentLeaderName = ChatGroupMemberDao.getNameByAccountIdAndGroupId(serverGroupId10,currentLeaderId);
				// The previous leader is always the current user in this reply, so the first
				// format argument is the localized "you".
				String name7 = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.you);
				systemNotice = String.format(noticeFormat, name7,currentLeaderName);
				ChatDao.insertNotification(serverGroupId10,systemNotice, occurTime);
				
				intent = new Intent("action_set_leader_success");
					
				intent.putExtra("serverGroupId", serverGroupId10);
				intent.putExtra("notificationMsg",	systemNotice);
				intent.putExtra("chat_group_leader_id", currentLeaderId);
			}
			else {
				intent = new Intent("action_set_leader_failed");
				intent.putExtra("serverGroupId",serverGroupId10);
			}
			break;
			
		case S2C_ChatNotify.TYPE_REACHED_MAX_MEMBER:
			long serverGroupId11 = Long.parseLong(_pdu.data[0]);
			intent = new Intent("action_reached_max_member");
			intent.putExtra("serverGroupId", serverGroupId11);
			break;
		// data[0] is the group id. A two-field packet carries a new-message count; any other
		// length clears the count and marks the group's messages read.
		case S2C_ChatNotify.TYPE_NEW_MESSAGE:
			long serverGroupId12 = Long.parseLong(_pdu.data[0]);
			if(_pdu.data.length==2){		//新消息数量
				int newMessageCount = Integer.parseInt(_pdu.data[1]);
				// A bare placeholder group with empty strings and zero values is inserted when the
				// id is unknown, so the count update has a row to write to. The same guard appears
				// in both branches.
				if(!ChatGroupDao.isExistedOfChatGroup(serverGroupId12)){
					ChatGroupDao.insertGroupFromServer(new ChatGroupModel(serverGroupId12, "", "", 0, false, false, 0, false, 0, "", "", ""));
				}
				ChatGroupDao.updateChatGroupNewMsgNum(serverGroupId12, newMessageCount);
				intent = new Intent("action_type_new_message_num");
				intent.putExtra("groupId", serverGroupId12);
				intent.putExtra("newMsgCount", newMessageCount);
			}else{
				if(!ChatGroupDao.isExistedOfChatGroup(serverGroupId12)){
					ChatGroupDao.insertGroupFromServer(new ChatGroupModel(serverGroupId12, "", "", 0, false, false, 0, false, 0, "", "", ""));
				}
				ChatGroupDao.updateChatGroupNewMsgNum(serverGroupId12, 0);
				ChatDao.updateReadStatusToReadByGroupId(serverGroupId12);
				intent = new Intent("action_type_new_message_not_num");
				intent.putExtra("groupId", serverGroupId12);
			}
			break;
			//静默
		case S2C_ChatNotify.TYPE_CHANGE_SILENT:
			boolean resultChangeSilentSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId15 = Long.parseLong(_pdu.data[1]);
			if (resultChangeSilentSuccess) {
				long accountId = Long.parseLong(_pdu.data[2]);
				int silent = Integer.parseInt(_pdu.data[3]);
				intent = new Intent("action_change_silent_successed");
				intent.putExtra("serverGroupId", serverGroupId15);
				intent.putExtra("accountId", accountId);
				intent.putExtra("silent", silent);
				ChatGroupMemberDao.updateSilent(serverGroupId15,accountId, silent);
				// Setting silent to 1 also clears the group's new-message count and marks its
				// messages read, so a muted group stops showing an unread badge.
				if(silent==1){
					ChatGroupDao.updateChatGroupNewMsgNum(serverGroupId15, 0);
					ChatDao.updateReadStatusToReadByGroupId(serverGroupId15);
				}
			}else {
				intent = new Intent("action_change_silent_failed");
				intent.putExtra("serverGroupId",serverGroupId15);
			}
			break;
		// The current user was removed from a group. Only data[0] is used; the next two fields are
		// parsed and discarded, and all local data for the group is deleted.
		case S2C_ChatNotify.TYPE_EXPELED_MEMEBER:
			serverGroupId7 = Long.parseLong(_pdu.data[0]);
			Long.parseLong(_pdu.data[1]);
			Long.parseLong(_pdu.data[2]);
			ChatGroupDao.deleteGroupByServerId(serverGroupId7);  
			ChatGroupMemberDao.deleteGroupMembersByGroupId(serverGroupId7);
			ChatDao.deleteMsgsByGroupId(serverGroupId7);
			intent = new Intent("action_type_expeled_memeber");
			intent.putExtra("serverGroupId", serverGroupId7);
			break;
		// Owner's reply to blocking or unblocking a member; bBlock equal to 1 picks the "removed"
		// notice text and any other value the "added" text.
		case S2C_ChatNotify.TYPE_CHANGE_BLOCKED:
			boolean resultChangeBlockSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId18 = Long.parseLong(_pdu.data[1]);
			if (resultChangeBlockSuccess) {
				long memberId = Long.parseLong(_pdu.data[2]);
				int bBlock = Integer.parseInt(_pdu.data[3]);
				occurTime = Long.parseLong(_pdu.data[4]);
				ChatGroupMemberDao.updateBlocked(serverGroupId18,memberId, bBlock);
				String ownerName = LorsatoApp.getInstance()
						.getApplicationContext().getString(R.string.chat_you);
				// The member's display name comes from the account table, while the owner in the
				// notice is the localized "you".
				AccountModel memberModel = AccountDao.queryAccountById(memberId);
				if (bBlock == 1) {
					noticeFormat = LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.chat_member_remove_prompt);
				} else {
					noticeFormat = LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.chat_member_add_prompt);
				}
				// The notice is formatted with the member name first and the owner second, for
				// both the remove and add texts.
				systemNotice = String.format(noticeFormat, memberModel.getName(), ownerName);
				ChatDao.insertNotification(serverGroupId18,systemNotice, occurTime);
				intent = new Intent("action_type_change_block_success");
				intent.putExtra("notificationMsg",systemNotice);
				intent.putExtra("serverGroupId",serverGroupId18);
				msg = android.os.Message.obtain();
				msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
				msg.obj = serverGroupId18;
			} else {
				intent = new Intent("action_type_change_block_failed");
				intent.putExtra("serverGroupId",serverGroupId18);
			}
			break;
		// The current user was added to a group. Layout is group id, acting account id, acting
		// name, time, and in data[4] a JSON member list.
		case S2C_ChatNotify.TYPE_INVITE_SELF_JOIN_GROUP:
			long serverGroupId19 = Long.parseLong(_pdu.data[0]);
			long accountId3 =  Long.parseLong(_pdu.data[1]);
			String name2 = _pdu.data[2];
			// The time is parsed only when data[3] passes the integer check; otherwise the notice
			// is stored with occurTime still at 0.
			if (StringUtils.isInteger(_pdu.data[3])) {
				occurTime = Long.parseLong(_pdu.data[3]);
			}
			intent = new Intent("action_invite_self_join_group");
			intent.putExtra("joinGroupId", serverGroupId19);
			intent.putExtra("actionAccountId", accountId3);
			ChatGroupInfoModel chatGroupinfoModel = new ChatGroupInfoModel();
			ArrayList<ChatGroupMemberInfoModel> chatMemberInfos = chatGroupinfoModel.jsonStrToObj(_pdu.data[4]);
			for(ChatGroupMemberInfoModel memberInfo:chatMemberInfos){
				ChatGroupMemberDao.saveOrUpdate(serverGroupId19,
						memberInfo.getAccountId(),
						memberInfo.getNickname(),
						memberInfo.isOwner(),
						memberInfo.isSilent(),
						memberInfo.isBlocked(),
						memberInfo.getTime(),
						memberInfo.getAvatarVersion(),
						memberInfo.getRelationType(),
						memberInfo.getOppositeRelationType());
				AccountDao.saveOrUpdateChatGroupMember(memberInfo);
			}
			// Unlike the other cases, me is checked for null here before the name substitution,
			// but the block-check loop below reads me.accountId without that check.
			if(me!=null){
				if(accountId3==me.accountId){
				name2 = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_you);
				}
			}
			noticeFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.chat_someone_join_group);
			systemNotice = String.format(noticeFormat, name2);
			ChatDao.insertNotification(serverGroupId19,systemNotice, occurTime);
			intent.putExtra("notificationMsg",systemNotice);
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = serverGroupId19;
			// As in the member-join case, the broadcast is sent here first; the intent is cleared
			// below unless a block notice is added, in which case it is sent again after the
			// switch.
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			boolean isSilent2 = false;
			for (ChatGroupMemberInfoModel memberInfo:chatMemberInfos) {
				if (memberInfo.getRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {
					int leader = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(serverGroupId19, me.accountId);
					if (leader == 1) {
						isSilent2 = true;
						try{
							noticeFormat = LorsatoApp.getInstance()
							.getApplicationContext().getResources()
							.getString(R.string.feedback_member_on_your_block_list);
							systemNotice = String.format(noticeFormat, memberInfo.getNickname());
							occurTime++;
							ChatDao.insertNotification(serverGroupId19,systemNotice, occurTime);
							intent.putExtra("notificationMsg", systemNotice);
						}catch(UnknownFormatConversionException e){
							e.printStackTrace();
						}
					}
				}
			}
			if (!isSilent2) {
				intent = null;
			}
			break;
		// A single member was expelled and their messages removed. Layout is group id, acting id,
		// expelled id, acting name, expelled name, time.
		case S2C_ChatNotify.TYPE_EXPELED_GROUP_AND_DELETE_MSG:
			long serverGroupId20 = Long.parseLong(_pdu.data[0]);
			long actionAccountId = Long.parseLong(_pdu.data[1]);
			long expeledAccountId =  Long.parseLong(_pdu.data[2]);
			String actionMemberName = _pdu.data[3];
			String expeledMemberName = _pdu.data[4];
			occurTime = Long.parseLong(_pdu.data[5]);
			intent = new Intent("action_expeled_group_delete_msg");
			intent.putExtra("serverGroupId", serverGroupId20);
			intent.putExtra("expeledAccountId", expeledAccountId);
			if(actionAccountId==me.accountId){
				actionMemberName = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.you);
			}
			noticeFormat = LorsatoApp.getInstance()  
					.getApplicationContext().getResources()
					.getString(R.string.chat_system_msg_expel);
			systemNotice = String.format(noticeFormat, actionMemberName,expeledMemberName);
			ChatDao.insertNotification(serverGroupId20, systemNotice, occurTime);
			// When the current user is the one expelled, the whole group is removed locally;
			// otherwise only that member row and that member's messages in this group are deleted.
			if(expeledAccountId == me.accountId){ //自己
				ChatGroupMemberDao.deleteGroupMembersByGroupId(serverGroupId20);
				ChatGroupDao.deleteGroupByServerId(serverGroupId20);
				ChatDao.deleteMsgsByGroupId(serverGroupId20);
			}else{
				ChatGroupMemberDao.deleteGroupMemberByGroupIdAndMemberId(serverGroupId20, expeledAccountId);
				ChatDao.deleteChatItemByGroupIdAndAccountId(serverGroupId20, expeledAccountId);
			}
			intent.putExtra("notificationMsg", systemNotice);
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = serverGroupId20;
			break;
		// Reply to a description change; only the success branch writes the new text to the group
		// table.
		case S2C_ChatNotify.TYPE_CHANGE_DESCRIPTION: //chang descrip success
			boolean resultChangeDescriSuccess = "1".equals(_pdu.data[0]);
			long serverGroupId21 = Long.parseLong(_pdu.data[1]);
			if (resultChangeDescriSuccess) {
				String description = _pdu.data[2];
				intent = new Intent("action_change_description_successed");
					
				intent.putExtra("serverGroupId", serverGroupId21);
				intent.putExtra("groupDescription", description);
				ChatGroupDao.updateGroupDescription(serverGroupId21,description);
			}else{
				intent = new Intent("action_change_description_failed");
				intent.putExtra("serverGroupId",serverGroupId21);
			}
			break;
		// Result of tapping a shared group link. chatType 2 means data[1] is a group id, sent as
		// clickedGroupId; any other chatType sends it as clickedToAccountId instead.
		case S2C_ChatNotify.TYPE_SHARE_GROUP_JOIN:
			long serverMsgId = Long.parseLong(_pdu.data[0]);
			long joinGroupId = Long.parseLong(_pdu.data[1]);
			int chatType = Integer.parseInt(_pdu.data[2]);
			intent = new Intent("action_type_share_group_join");
			if(chatType == 2) {
				intent.putExtra("serverChatMsgId", serverMsgId);
				intent.putExtra("clickedGroupId", joinGroupId);
				intent.putExtra("chatType", chatType);
			} else {
				intent.putExtra("serverChatMsgId", serverMsgId);
				intent.putExtra("clickedToAccountId", joinGroupId);
				intent.putExtra("chatType", chatType);
			}
			break;
			
		// Reply to accepting a product's request to link with the group. On success, the link row
		// with id data[1] is updated as handled, as a member, and with the status set to on.
		case S2C_ChatNotify.TYPE_ACCEPT_RELATE_PRODUCT:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				ProductGroupModel productGroup = new ProductGroupModel();
				productGroup.setId(Long.parseLong(_pdu.data[1]));
				productGroup.setHandle(1);
				productGroup.setMember(1);
				productGroup.setStatus(ProductGlobal.PRODUCT_GROUP_STATUS_ON);
				ProductGroupDao.updateProductGroupById(productGroup);
				intent = new Intent("action_accept_related_product_success");
				intent.putExtra("product_group_id", Long.parseLong(_pdu.data[1]));
			} else {
				intent = new Intent("action_accept_related_product_failed");
			}
			break;
		// Rejecting and disconnecting share one branch: on success the link row is deleted and a
		// deletion broadcast is sent; on failure nothing is broadcast.
		case S2C_ChatNotify.TYPE_REJECT_RELATE_PRODUCT:
		case S2C_ChatNotify.TYPE_DISCONECT_RELATE_PRODUCT:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				delProdcutGroup(Long.parseLong(_pdu.data[1]));
				intent = new Intent("delete_product_related_group");
				intent.putExtra("product_group_id", Long.parseLong(_pdu.data[1]));
			}
			break;
				
		// On success the link row is deleted, since the product no longer exists.
		case S2C_ChatNotify.TYPE_RELATE_PRODUCT_NOT_EXISIT:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				intent = new Intent("action_related_product_not_exisit");
				delProdcutGroup(Long.parseLong(_pdu.data[1]));
				intent.putExtra("product_group_id", Long.parseLong(_pdu.data[1]));
			}
			break;
		// Meeting counterpart of the product accept case, with the same fields and handling.
		case S2C_ChatNotify.TYPE_ACCEPT_RELATE_MEETING:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				MeetingGroupModel meetingGroupModel = new MeetingGroupModel();
				meetingGroupModel.setId(Long.parseLong(_pdu.data[1]));
				meetingGroupModel.setHandle(1);
				meetingGroupModel.setMember(1);
				meetingGroupModel.setStatus(MeetingGlobal.MEETING_GROUP_STATUS_ON);
				MeetingGroupDao.updateMeetingGroupById(meetingGroupModel);
				intent = new Intent("action_accept_related_meeting_success");
				intent.putExtra("meeting_group_id", Long.parseLong(_pdu.data[1]));
			} else {
				intent = new Intent("action_accept_related_meeting_failed");
			}
			break;
		// Meeting counterpart of the product reject and disconnect case; only success deletes the
		// link row and broadcasts.
		case S2C_ChatNotify.TYPE_REJECT_RELATE_MEETING:
		case S2C_ChatNotify.TYPE_DISCONECT_RELATE_MEETING:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				delMeetingGroup(Long.parseLong(_pdu.data[1]));
				intent = new Intent("meeting_delete_related_group");
				intent.putExtra("meeting_group_id", Long.parseLong(_pdu.data[1]));
			}
			break;
		case S2C_ChatNotify.TYPE_RELATE_MEETING_NOT_EXISIT:
			if(Integer.parseInt(_pdu.data[0]) == 1){
				intent = new Intent("action_related_meeting_not_exisit");
				delMeetingGroup(Long.parseLong(_pdu.data[1]));
				intent.putExtra("meeting_group_id", Long.parseLong(_pdu.data[1]));
			}
			break;
				
		// On success data[2] is stored as the group's category id; on failure nothing is
		// broadcast.
		case S2C_ChatNotify.TYPE_CHAT_GROUP_CATEGORY: //修改群分类返回 
			if("1".equals(_pdu.data[0])){
				long serverGroupId22 = Long.parseLong(_pdu.data[1]);
				int category = Integer.parseInt(_pdu.data[2]);
				ChatGroupDao.updateChatGroupCategoryId(serverGroupId22, category);
				intent = new Intent("chat_group_change_category");
				intent.putExtra("serverGroupId", serverGroupId22);
				intent.putExtra("chat_group_category", category);
			}
			break;
		// On success data[2] to data[4] are stored as country, state and city; the broadcast
		// carries only the group id.
		case S2C_ChatNotify.TYPE_CHAT_GROUP_LOCATION: //修改地理位置
			if("1".equals(_pdu.data[0])){
				long serverGroupId23 = Long.parseLong(_pdu.data[1]);
				String country = _pdu.data[2];
				String state = _pdu.data[3];
				String city = _pdu.data[4];
				ChatGroupDao.updateChatGroupLocation(serverGroupId23, country, state, city);
				intent = new Intent("chat_group_change_location");
				intent.putExtra("serverGroupId", serverGroupId23);
			}
			break;
		// A complaint result only produces a success or failure broadcast for the group in
		// data[1]; no table is changed.
		case S2C_ChatNotify.TYPE_ADD_COMPLAIN:
			if("1".equals(_pdu.data[0])){
				long serverGroupId24 = Long.parseLong(_pdu.data[1]);
				intent = new Intent("chat_group_change_closed_sucess");
				intent.putExtra("serverGroupId", serverGroupId24);
			}else{
				long serverGroupId25 = Long.parseLong(_pdu.data[1]);
				intent = new Intent("chat_group_change_closed_failed");
				intent.putExtra("serverGroupId", serverGroupId25);
			}
			break;
		// Tells the UI the current user is already a member of the group in data[0]; nothing is
		// stored.
		case S2C_ChatNotify.TYPE_ALREADY_IS_MEMEBER:
			intent = new Intent("chat_group_already_member");
			long groupIdMembered = Long.parseLong(_pdu.data[0]);
			intent.putExtra("serverGroupId", groupIdMembered);
			break;
		// Removes the group, its members and its messages locally with no broadcast and no avatar
		// reset.
		case S2C_ChatNotify.TYPE_DELETE_CHAT_GROUP:
			long groupId_invite = Long.parseLong(_pdu.data[0]);
			ChatGroupDao.deleteGroupByServerId(groupId_invite);
			ChatGroupMemberDao.deleteGroupMembersByGroupId(groupId_invite);
			ChatDao.deleteMsgsByGroupId(groupId_invite);
			break;
		default:
			break;
		}
		// Dispatch happens only here for most cases, so a case that throws part way through sends
		// neither the broadcast nor the avatar message.
		if (intent != null) {
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
		}
		// The avatar message is posted last, after all database writes for this packet.
		if (msg != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Deletes the product link row by its id; used by the reject, disconnect and not-exist cases.
	 */
	private void delProdcutGroup(long _productGroupId) {
		ProductGroupDao.deleteProductGroupById(_productGroupId);
	}
	/**
	 * Deletes the meeting link row by its id; used by the meeting reject, disconnect and not-exist
	 * cases.
	 */
	private void delMeetingGroup(long _meetingGroupId) {
		MeetingGroupDao.deleteMeetingGroupById(_meetingGroupId);
	}
	
	/**
	 * Rebuilds the composite avatar only for groups whose avatar version is 1 and that have fewer
	 * than 9 members. Other groups, and ids with no group row, are left alone.
	 */
	private void resetGroupAvatar(long _serverGroupId) {
		ChatsModel chatGroupModel = ChatGroupDao.queryChatModelByGroupId(_serverGroupId);
		if (chatGroupModel != null) {
			if (chatGroupModel.getAvatarVersion() == 1) {
				if(ChatGroupMemberDao.getMemberSizeOfGroup(_serverGroupId) < 9){
					// The image loader's disk-cache entry and the avatar file are removed first,
					// so the old picture is not shown again and the generator writes a fresh file.
					boolean result = DiskCacheUtils.removeFromCache("file://"+AppCacheDirUtil.getChatGroupAvatarFilePath(_serverGroupId),ImageLoaderUtil.getInstance().getDiskCache());
					Log.i("ChatCtrl", "delete image loader cache file "+ result);
					File avatarFile = new  File(AppCacheDirUtil.getChatGroupAvatarFilePath(_serverGroupId));
					if(avatarFile.exists()){
						avatarFile.delete();
					}
					// Generation runs on the application's executor service, not the handler
					// thread, using the first nine members read from the member table.
					LorsatoApp.getInstance().getExecutorService().execute(new GenerateChatGroupAvatar(
							_serverGroupId, ChatGroupMemberDao.getFront9GroupMembersInfo(_serverGroupId), null));
				}
			}
		}
	}

	/**
	 * Handles the group-list packet in three modes: a full sync, an update of specific groups, or
	 * a local clear.
	 */
	public void s2c_chatGroupList(S2C_ChatGroupList _pdu) {
		ArrayList<ChatGroupInfoModel> chatGroupInfoList = _pdu.data;
		switch (_pdu.type) {
		case S2C_ChatGroupList.TYPE_SYNCH_GROUP_LIST:
			// An empty or null list does nothing and sends no broadcast.
			if (chatGroupInfoList != null && chatGroupInfoList.size() > 0) {
				new SyncGroupListHandler(chatGroupInfoList).handle();
				Intent intent = new Intent(
						"action_synch_group_list");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;
		case S2C_ChatGroupList.TYPE_UPDATE_GROUP:
			long[] groupIds = null;
			if (chatGroupInfoList != null && chatGroupInfoList.size() > 0) {
				// The ids of the updated groups are collected in list order and sent in the
				// broadcast, so receivers refresh only those groups.
				groupIds = new long[chatGroupInfoList.size()];
				int resultInt = 0;
				for (ChatGroupInfoModel chatGroupInfo:chatGroupInfoList) {
					groupIds[resultInt++] = chatGroupInfo.getGroupId();
					// Each group is updated when it already exists locally and inserted otherwise,
					// using the same twelve fields in both cases.
					if (ChatGroupDao.isExistedOfChatGroup(chatGroupInfo.getGroupId())) {
						ChatGroupDao.updateGroupFromServer(new ChatGroupModel(chatGroupInfo.getGroupId(),
								chatGroupInfo.getTitle(), chatGroupInfo.getDescription(),
								chatGroupInfo.getAvatarVersion(), chatGroupInfo.isOffical(),
								chatGroupInfo.isPublic(), chatGroupInfo.getPoints(),
								chatGroupInfo.isbClosed(), chatGroupInfo.getCategoryId(),
								chatGroupInfo.getCountry(),chatGroupInfo.getState(),
								chatGroupInfo.getCity()));
					} else {
						ChatGroupDao.insertGroupFromServer(new ChatGroupModel(chatGroupInfo.getGroupId(),
								chatGroupInfo.getTitle(), chatGroupInfo.getDescription(),
								chatGroupInfo.getAvatarVersion(), chatGroupInfo.isOffical(),
								chatGroupInfo.isPublic(), chatGroupInfo.getPoints(),
								chatGroupInfo.isbClosed(), chatGroupInfo.getCategoryId(),
								chatGroupInfo.getCountry(),chatGroupInfo.getState(),
								chatGroupInfo.getCity()));
					}
					// Members are saved or updated per group; members absent from the packet are
					// not removed here.
					for (ChatGroupMemberInfoModel memberInfo:chatGroupInfo.getGroupMemberInfos()) {
						ChatGroupMemberDao.saveOrUpdate(chatGroupInfo.getGroupId(),
								memberInfo.getAccountId(),
								memberInfo.getNickname(),
								memberInfo.isOwner(),
								memberInfo.isSilent(),
								memberInfo.isBlocked(),
								memberInfo.getTime(),
								memberInfo.getAvatarVersion(),
								memberInfo.getRelationType(),
								memberInfo.getOppositeRelationType());
						AccountDao.saveOrUpdateChatGroupMember(memberInfo);
					}
				}
				Intent intent = new Intent(
						"action_update_group");
				intent.putExtra("groupIds",groupIds);
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;
			//服务端删除 用户的所有群
		case S2C_ChatGroupList.TYPE_CLEAR_GROUP:
			ChatGroupDao.deleteAll();
			ChatGroupMemberDao.deleteAll();
			break;
		}
	}
	
	/**
	 * Handles a batch of group messages from a sync request and marks where the local history has
	 * gaps before passing the batch on.
	 */
	public void s2c_ChatMsgList(S2C_ChatMsgList _pdu) {
		ArrayList<ChatMsgModel> chatGroupMsgs = _pdu.chatGroupMsgs;
		switch(_pdu.syncType ){
		case C2S_ChatSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST:
			// For a sync after a known message, more than 15 needed messages means the batch does
			// not cover them all, so the first message is flagged to fetch more from the server.
			if (_pdu.totalNeedSize > 15 && chatGroupMsgs != null && chatGroupMsgs.size() > 0) { //超过第一页
				chatGroupMsgs.get(0).setNeedServerDataFlag(ChatGlobal.NEED_DATA_FROM_SERVER);	
				}
			break;
		case C2S_ChatSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST:
			// For a sync before a known message, that message no longer needs a fetch. The first
			// returned message is flagged only when it is not already stored locally.
			ChatDao.updateNeedDataFromServerFlag(_pdu.serverMsgId, ChatGlobal.NOT_NEED_DATA_FROM_SERVER);	
			if (chatGroupMsgs != null && chatGroupMsgs.size() > 0 && chatGroupMsgs.get(0) != null
					&&!ChatDao.isExistsChatItem(chatGroupMsgs.get(0).getServerChatMsgId())) {
				chatGroupMsgs.get(0).setNeedServerDataFlag(ChatGlobal.NEED_DATA_FROM_SERVER);	
			}
		
			break;
		}
		// The batch is stored only while the user database is open; otherwise it is dropped.
		if (chatGroupMsgs != null && chatGroupMsgs.size() > 0 && LorsatoApp.getInstance().getRoot().getUserDB() != null) {
			new SyncGroupChatContentsHandler(chatGroupMsgs,_pdu.syncType,_pdu.serverMsgId).handle();
		}
	}

	/**
	 * Requests newer messages for every stored group and every friend, using the last received
	 * server message id for each as the starting point.
	 */
	public void checkAllChatGroupNewMsgs(){
		List<ChatsModel> chatGroups = ChatGroupDao.queryChatGroups();	
		if(chatGroups!=null&&chatGroups.size()>0){
			for(ChatsModel chatGroup:chatGroups){
				long server_chat_msgId= 0;
				// The starting id comes from the message table per group; the request is sent even
				// when no message is stored for that group.
				server_chat_msgId = ChatDao.getTheLastRecMsgServerId(chatGroup.getOperatorId()); 
				LorsatoApp.getInstance().getRoot().getC2SCtrl().chatCheckGroupNewMsgs(chatGroup.getOperatorId(), server_chat_msgId);
			}
		}
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		// Private sync goes only to accounts whose relation type is friend, each using the last
		// received private message id between the current user and that friend.
		List<AccountModel> accounts = AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_FRIEND);
		if(accounts!=null&&accounts.size()>0){
			for(AccountModel account:accounts){
				long server_chat_msgId = ChatPrivateDao.getTheLastRecMsgServerId(me.accountId, account.getAccountId());
				ChatService.sendChatPrivateSyncMsgList(C2S_ChatPrivateSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST, me.accountId, account.getAccountId(), server_chat_msgId);
			}
		}
	}

	
	/**
	 * Handles actions taken by other members. Fields are positional strings in pduDataStrs, with
	 * the group id usually at index 0; as in the notify handler, the broadcast and the avatar
	 * message are sent after the switch.
	 */
	public void s2c_ChatAction(S2C_ChatAction _pdu) {
		Intent intent = null;
		Message msg = null;
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		switch(_pdu.type ){
		//更改标题
		case S2C_ChatAction.TYPE_ACTION_CHANGE_TITLE:
			intent = new Intent("action_action_change_title");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("title",_pdu.pduDataStrs[1]);
			ChatGroupDao.updateGroupTitle(Long.parseLong(_pdu.pduDataStrs[0]), _pdu.pduDataStrs[1]);
			break;
		case S2C_ChatAction.TYPE_ACTION_CHANGE_AVATAR:
			intent = new Intent("action_action_change_avatar");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("avatarVersion",Integer.parseInt(_pdu.pduDataStrs[1]));
			ChatGroupDao.updateGroupAvatarVersion(Long.parseLong(_pdu.pduDataStrs[0]), Integer.parseInt(_pdu.pduDataStrs[1]));
			break;
		// Another member's nickname is written to both the member table and their stored messages
		// in the group.
		case S2C_ChatAction.TYPE_ACTION_CHANGE_NIKENAME:
			intent = new Intent("action_action_change_nickName");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("accountId",Long.parseLong(_pdu.pduDataStrs[1]));
			intent.putExtra("nickName",_pdu.pduDataStrs[2]);
			ChatGroupMemberDao.updateNickname(Long.parseLong(_pdu.pduDataStrs[0]),Long.parseLong(_pdu.pduDataStrs[1]), _pdu.pduDataStrs[2]);
			ChatDao.updateNickName(Long.parseLong(_pdu.pduDataStrs[0]), Long.parseLong(_pdu.pduDataStrs[1]), _pdu.pduDataStrs[2]);
			break;
		// Retractions by others go through the ordered receive queue, so they are handled after
		// any message already queued.
		case S2C_ChatAction.TYPE_ACTION_RETRACT_MSG:
			ChatRecvMsgsQueueManager.getInstance().addMsg(new HandleRestractMsg(_pdu));
			break;
		case S2C_ChatAction.TYPE_ACTION_CHANGE_PUBLIC: // 更改 public
			intent = new Intent("action_action_change_public");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("public",Integer.parseInt(_pdu.pduDataStrs[1]));
			ChatGroupDao.updateGroupPublic(Long.parseLong(_pdu.pduDataStrs[0]), Integer.parseInt(_pdu.pduDataStrs[1]));
			break;
		case S2C_ChatAction.TYPE_ACTION_CHANGE_DESCRIPTION: // 更改 description
			intent = new Intent("action_action_change_description");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("groupDescription",_pdu.pduDataStrs[1]);
			ChatGroupDao.updateGroupDescription(Long.parseLong(_pdu.pduDataStrs[0]),_pdu.pduDataStrs[1]);
			break;
		case S2C_ChatAction.TYPE_ACTION_CHANGE_OFFICIAL: 	// 更改 offical
			intent = new Intent("action_action_change_afficial");
			intent.putExtra("serverGroupId",
					Long.parseLong(_pdu.pduDataStrs[0]));
			intent.putExtra("offical",Integer.parseInt(_pdu.pduDataStrs[1]));
			ChatGroupDao.updateGroupOffical(Long.parseLong(_pdu.pduDataStrs[0]), Integer.parseInt(_pdu.pduDataStrs[1]));
			break;
		// Layout is group id, owner id, member id, block flag, time. The owner's name comes from
		// the account table.
		case S2C_ChatAction.TYPE_ACTION_CHANGE_BLOCK:
			long groupId = Long.parseLong(_pdu.pduDataStrs[0]);
			long ownerId = Long.parseLong(_pdu.pduDataStrs[1]);
			long accountId = Long.parseLong(_pdu.pduDataStrs[2]);
			int bBlock = Integer.parseInt(_pdu.pduDataStrs[3]);
			long occurTime = Long.parseLong(_pdu.pduDataStrs[4]);
			ChatGroupMemberDao.updateBlocked(groupId,accountId, bBlock);
			AccountModel operModel = AccountDao.queryAccountById(ownerId);
			String name = LorsatoApp.getInstance()
						.getApplicationContext().getString(R.string.chat_you);
			// For another member the name comes from the account table when a row exists, else it
			// stays the localized "you". When the current user is the one affected, the group's
			// messages are deleted instead.
			if (accountId != me.accountId) {
				AccountModel memberModel = AccountDao.queryAccountById(accountId);
				if(memberModel!=null){
					name = memberModel.getName();
				}
			} else {
				ChatDao.deleteMsgsByGroupId(groupId);
			}
			String noticeFormat,systemNotice;
			if (bBlock == 1) {
				noticeFormat = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.chat_member_remove_prompt);
			} else {
				noticeFormat = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.chat_member_add_prompt);
			}
			// The notice takes the affected member first and the owner second, matching the format
			// used for the owner's own reply in the notify handler.
			systemNotice = String.format(noticeFormat,name, operModel.getName());
			ChatDao.insertNotification(groupId,systemNotice, occurTime);
			intent = new Intent("action_change_block_successed");
			intent.putExtra("notificationMsg", systemNotice);
			intent.putExtra("serverGroupId", groupId);
			intent.putExtra("account_id", accountId);
			intent.putExtra("bBlock", bBlock);
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = groupId;
			break;
		// Layout is group id, previous leader id, new leader id, previous leader name, new leader
		// name, time.
		case S2C_ChatAction.TYPE_ACTION_SET_LEADER:
			long group_Id2 = Long.parseLong(_pdu.pduDataStrs[0]);
			long beforeLeaderId = Long.parseLong(_pdu.pduDataStrs[1]);
			long afterLeaderId =  Long.parseLong(_pdu.pduDataStrs[2]);
			String beforeLeaderName = _pdu.pduDataStrs[3];
			String afterLeaderName = _pdu.pduDataStrs[4];
			long time = Long.parseLong(_pdu.pduDataStrs[5]);
			ChatGroupMemberDao.setLeader(group_Id2, beforeLeaderId, afterLeaderId);
			// When the current user was the previous leader, pending product and meeting link
			// requests for the group are cleared, since only the leader handles them.
			if(beforeLeaderId == LorsatoApp.getInstance().getRoot().getMe().accountId){
				ProductGroupDao.cleanUnhandleByGroupId(group_Id2);
				MeetingGroupDao.cleanUnhandleByGroupId(group_Id2);
			}
			noticeFormat = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_set_leader_success);
			// Only the new leader's name is replaced with "you"; the previous leader's name is
			// used as sent by the server.
			if(afterLeaderId==me.accountId){
				afterLeaderName = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.you);
			}
			systemNotice = String.format(noticeFormat, beforeLeaderName,afterLeaderName);
			
			ChatDao.insertNotification(group_Id2,systemNotice, time);
			intent = new Intent("action_change_leader");
			intent.putExtra("notificationMsg", systemNotice);
			intent.putExtra("serverGroupId", group_Id2);
			intent.putExtra("chat_group_leader_id", afterLeaderId);
			break;
		// Layout is group id, acting id, blocked id, acting name, blocked name, block flag, time.
		// The "removed" notice text is used here whatever the flag value.
		case S2C_ChatAction.TYPE_ACTION_CHANGE_BLOCK_AND_DELETE_MSGS:
			long group_Id5 = Long.parseLong(_pdu.pduDataStrs[0]);
			long actionId5 = Long.parseLong(_pdu.pduDataStrs[1]);
			long blockedAccountId5 = Long.parseLong(_pdu.pduDataStrs[2]);
			String actionName5 = _pdu.pduDataStrs[3];
			String blockedName5 = _pdu.pduDataStrs[4];
			int bBlocked5 = Integer.parseInt(_pdu.pduDataStrs[5]);
			long action_Time5 = Long.parseLong(_pdu.pduDataStrs[6]);
			ChatGroupMemberDao.updateBlocked(group_Id5,blockedAccountId5, bBlocked5);
			if(actionId5==me.accountId){
				actionName5 = LorsatoApp.getInstance().getApplicationContext().getString(R.string.chat_you);
			}
			// For another member only that member's messages in the group are deleted; for the
			// current user all the group's messages are deleted.
			if(blockedAccountId5 != me.accountId){
				ChatDao.deleteChatItemByGroupIdAndAccountId(group_Id5,blockedAccountId5);
			} else {
				ChatDao.deleteMsgsByGroupId(group_Id5);
			}
			noticeFormat = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_member_remove_prompt);
			systemNotice = String.format(noticeFormat, blockedName5, actionName5);
			// The notice is stored only when someone other than the current user acted, but the
			// broadcast carries the text in both cases.
			if(actionId5!=me.accountId){
				ChatDao.insertNotification(group_Id5,systemNotice, action_Time5);
				
			}
			intent = new Intent("action_change_block_del_msg_successed");
			intent.putExtra("notificationMsg", systemNotice);
			intent.putExtra("serverGroupId", group_Id5);
			intent.putExtra("account_id", blockedAccountId5);
			intent.putExtra("actionAccountId", actionId5);
			intent.putExtra("bBlock", bBlocked5);
			msg = android.os.Message.obtain();
			msg.what = ChatGlobal.MSG_TYPE_RESET_GROUP_AVATAR;
			msg.obj = group_Id5;
			break;
		}
		if (intent != null) {
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
		}
		if (msg != null) {
			handler.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * Private messages take the same queued path as group messages, through a HandlePrivateMsg
	 * task.
	 */
	public void s2c_ChatPrivateMsg(S2C_ChatPrivateMsg _pdu) { 
		ChatRecvMsgsQueueManager.getInstance().addMsg(new HandlePrivateMsg(_pdu));
	}
	
	 
	 
	/**
	 * Replies to the current user's own private send and retract requests. Any other type sends
	 * nothing.
	 */
	public void s2c_chatPrivateNotify(S2C_ChatPrivateNotify _pdu) {
		Intent intent = null;
		long occurTime = 0L;
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		switch (_pdu.type) {
		case S2C_ChatPrivateNotify.TYPE_SEND_MSG:
			boolean resultSendMsgSuccess = "1".equals(_pdu.data[0]);
			long localChatMsgId = Long.parseLong(_pdu.data[1]);
			if (resultSendMsgSuccess) {
				long serverChatMsgId = Long.parseLong(_pdu.data[2]);
				occurTime = Long.parseLong(_pdu.data[3]);
				intent = new Intent("action_send_private_msg_successed");
				intent.putExtra("localChatMsgId",localChatMsgId);
				intent.putExtra("serverChatMsgId",serverChatMsgId);
				// On success the local message gets its server id and server time, and its status
				// becomes sent.
				ChatPrivateDao.updateMsgIdAndTime(localChatMsgId, serverChatMsgId, occurTime);
				ChatPrivateDao.updateSendStatus(localChatMsgId, ChatGlobal.CHAT_STATUS_SEND_SUCCESS);
			} else {
				intent = new Intent("action_send_private_msg_failed");
				intent.putExtra("localChatMsgId",localChatMsgId);	
			}
			break;
		case S2C_ChatPrivateNotify.TYPE_RETRACT_MSG:
			boolean resultRetractSuccess = "1".equals(_pdu.data[0]);
			long toAccountId = Long.parseLong(_pdu.data[1]);
			long serverChatMsgId = Long.parseLong(_pdu.data[2]);
			if (resultRetractSuccess) {
				occurTime = Long.parseLong(_pdu.data[3]);
				intent = new Intent("action_retract_private_msg_successed");
				intent.putExtra("toAccountId", toAccountId);
				intent.putExtra("serverChatMsgId",serverChatMsgId);
				// The broadcast time is read from the stored message, while the retract notice is
				// written with the server time from data[3].
				intent.putExtra("time",ChatPrivateDao.getTimeByServerMsgId(serverChatMsgId));
				String name = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_you);
				String rectractMsgStr = LorsatoApp.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.chat_someone_retract_messge);
				String systemRectractMsg = String.format(rectractMsgStr,name);
				ChatPrivateDao.updateRestractNotification(serverChatMsgId,me.accountId, toAccountId, systemRectractMsg, occurTime);
				intent.putExtra("notificationMsg",	systemRectractMsg);
			} else {
				intent = new Intent("action_retract_private_msg_failed");
				intent.putExtra("toAccountId", toAccountId);
				intent.putExtra("serverChatMsgId",serverChatMsgId);
			}
			break;
		}
			
		if (intent != null) {
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
		}		
	}

	/**
	 * Handles actions from the other side of a private chat: retractions go through the receive
	 * queue, and typing sends a broadcast with the sender id.
	 */
	public void s2c_ChatPrivateAction(S2C_ChatPrivateAction _pdu) {
		switch (_pdu.type) {
		case S2C_ChatPrivateAction.TYPE_ACTION_RETRACT_MSG:
			ChatRecvMsgsQueueManager.getInstance().addMsg(new HandleRestractMsg(_pdu));
			break;
		case S2C_ChatPrivateAction.TYPE_ACTION_TYPING_CHAT_PRIVATE_MSG:
			Intent intent = null;
			intent = new Intent("action_action_typing_private_msg");
			intent.putExtra("fromAccountId",Long.parseLong(_pdu.pduDataStrs[0]));
			LorsatoApp.getInstance().getApplicationContext()
			.sendBroadcast(intent);
			break;
		}
	}

	/**
	 * Private-message counterpart of s2c_ChatMsgList, flagging gaps in the first message of the
	 * batch before storing it.
	 */
	public void s2c_ChatPrivateMsgList(S2C_ChatPrivateMsgList _pdu) {
		ArrayList<ChatPrivateMsgModel> chatPrivateMsgs = _pdu.chatPrivateMsgs;
		// Flag errors are caught and printed so the batch is still stored by the step after the
		// switch.
		try{
			switch (_pdu.syncType) {
			case C2S_ChatPrivateSyncMsgList.TYPE_GET_AFTER_SERVERMSGID_MSGLIST: 
				// Same rule as group sync: more than 15 needed messages flags the first message
				// for a further fetch.
				if (_pdu.totalNeedSize > 15 && chatPrivateMsgs != null && chatPrivateMsgs.size() > 0) { //超过第一页
					chatPrivateMsgs.get(0).setNeedServerDataFlag(ChatGlobal.NEED_DATA_FROM_SERVER);	
					}
				break;
			case C2S_ChatPrivateSyncMsgList.TYPE_GET_BEFORE_SERVERMSGID_MSGLIST:
				ChatPrivateDao.updateNeedDataFromServerFlag(_pdu.serverMsgId, ChatGlobal.NOT_NEED_DATA_FROM_SERVER);	
				if (chatPrivateMsgs != null && chatPrivateMsgs.get(0) != null  
						&&!ChatPrivateDao.isExistsChatItem(chatPrivateMsgs.get(0).getServerChatMsgId())) {
					chatPrivateMsgs.get(0).setNeedServerDataFlag(ChatGlobal.NEED_DATA_FROM_SERVER);	
				}
				break;
			}
		}catch(Exception _e){
			_e.printStackTrace();
		}
		// Unlike group sync, this does not check that the user database is open before storing.
		if (chatPrivateMsgs != null && chatPrivateMsgs.size() > 0) {
			new SyncPirvateChatContentsHandler(chatPrivateMsgs,_pdu.syncType,_pdu.serverMsgId).handle();
		}
	}
	
	
	
	 
	/**
	 * args holds the group id, two format values and the time. The notice puts args[2] before
	 * args[1] and is stored as a group notification.
	 */
	public void s2c_groupRelatedProductAction(S2C_GroupRelatedProductAction _pdu) {
		String noticeFormat = LorsatoApp.getInstance().getApplicationContext().getString(R.string.chat_related_productgroup);
		String systemRelatedMsg = String.format(noticeFormat, _pdu.args[2],_pdu.args[1]);
		ChatDao.insertNotification(Long.parseLong(_pdu.args[0]), systemRelatedMsg, Long.parseLong(_pdu.args[3]));
		Intent intent  = new Intent("action_new_product_related_apply");
		intent.putExtra("group_id", Long.parseLong(_pdu.args[0]));
		intent.putExtra("groupRelatedProduct", systemRelatedMsg);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	public void s2c_groupRelatedMeetingAction(S2C_GroupRelatedMeetingAction _pdu) {
		// The same notice string resource as the product case is used for meeting link requests.
		String noticeFormat = LorsatoApp.getInstance().getApplicationContext().getString(R.string.chat_related_productgroup);
		String systemRelatedMsg = String.format(noticeFormat, _pdu.args[2],_pdu.args[1]);
		ChatDao.insertNotification(Long.parseLong(_pdu.args[0]), systemRelatedMsg, Long.parseLong(_pdu.args[3]));
		Intent intent  = new Intent("action_new_meeting_related_apply");
		intent.putExtra("group_id", Long.parseLong(_pdu.args[0]));
		intent.putExtra("groupRelatedMeeting", systemRelatedMsg);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}	
	/**
	 * Saves the listed link rows and then broadcasts; the list must not be null, as the save loop
	 * iterates it directly.
	 */
	public void s2c_ProductRelatedGroupList(S2C_ProductRelatedGroupList _pdu) {
		saveProductGroupData(_pdu.productGroupList);
		Intent intent  = new Intent("action_related_product_list_success");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Inserts each row whose id is not stored yet and updates the rest; null entries are skipped.
	 */
	private void saveProductGroupData(ArrayList<ProductGroupModel> productGroupList) {
		for(ProductGroupModel productGroupModel : productGroupList) {
			if(productGroupModel != null) {
				if(ProductGroupDao.queryProductGroupById(productGroupModel.getId())  == null) {
					ProductGroupDao.insertProductGroup(productGroupModel);
				} else {
					ProductGroupDao.updateProductGroupById(productGroupModel);
				}
			}
		}
	}
	 
	public void s2c_MeetingRelatedGroupList(S2C_MeetingRelatedGroupList _pdu) {
		saveMeetingGroupData(_pdu.meetingGroupList);
		Intent intent  = new Intent("action_related_meeting_list_success");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	/**
	 * Meeting counterpart of saveProductGroupData, with the same insert-or-update rule and null
	 * skip.
	 */
	private void saveMeetingGroupData(ArrayList<MeetingGroupModel> meetingGroupList) {
		for(MeetingGroupModel meetingGroupModel : meetingGroupList) {
			if(meetingGroupModel != null) {
				if(MeetingGroupDao.queryMeetingGroupById(meetingGroupModel.getId())  == null) {
					MeetingGroupDao.insertMeetingGroup(meetingGroupModel);
				} else {
					MeetingGroupDao.updateMeetingGroupById(meetingGroupModel);
				}
			}
		}
	}
	
	/**
	 * The total count is stored whatever its value; the cached list is replaced only when the
	 * total is above zero, so a zero total keeps the old entries.
	 */
	public void s2c_HomePublicGroupData(S2C_HomePublicGroupData _pdu) {
		HomeDao.updateValue(MainGlobal.HOME_TYPE_PUBLIC_GROUP,_pdu.totalSize);
		if(_pdu.totalSize>0){
			HomePublicGroupDao.deleteHomePublicGroup();
			for(HomePublicGroupModel homePublicGroupModel:_pdu.groups){
				HomePublicGroupDao.insertHomePublicGroup(homePublicGroupModel);
			}
		}
		Intent intent  = new Intent("action_home_public_group_data");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}


	
	/**
	 * College counterpart with the same rule: the count is always updated and the list replaced
	 * only for a positive total.
	 */
	public void s2c_HomePublicCollegeGroupData(S2C_HomePublicCollegeGroupData _pdu){
		HomeDao.updateValue(MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP,_pdu.totalSize);
		if(_pdu.totalSize>0){
			HomePublicCollegeGroupDao.deleteHomePublicCollegeGroup();
			for(HomePublicCollegeGroupModel homePublicGroupModel:_pdu.groups){
				HomePublicCollegeGroupDao.insertHomePublicCollegeGroup(homePublicGroupModel);
			}
		}
		Intent intent  = new Intent("action_home_public_college_group_data");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	 
	/**
	 * The request type picks the action: popular list, keyword search, or the filter list for any
	 * other type.
	 */
	public void s2c_chatGroupPopularList(S2C_ChatGroupPopularList _pdu) {
		Intent intent = new Intent();

		if (_pdu.type == C2S_ChatPopularList.TYPE_CHAT_POPULAR_LIST) { 
			intent.setAction("action_popular_list_data");
		} else if (_pdu.type == C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_KEYWORD) {
			intent.setAction("action_popular_group_search_data");
		} else {
			intent.setAction("action_popular_group_filter_list");
		}
		intent.putExtra("popular_group_list",
				_pdu.data);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	
	}
	
	/**
	 * Only the two college request types set an action; any other type sends an Intent with no
	 * action.
	 */
	public void s2c_chatGroupCollegePopularList(S2C_ChatGroupCollegePopularList _pdu) {
		Intent intent = new Intent();
		if (_pdu.type == C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_COLLEGE_CATEGORY) {
			intent.setAction("action_college_popular_list_data");
		} else if (_pdu.type == C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_COLLEGE_BY_KEYWORDS) {
			intent.setAction("action_popular_college_group_search_data");
		}
		intent.putExtra("popular_group_list",
				_pdu.data);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	public void s2c_chatGroupOfficialListNew(S2C_ChatOfficialGroupList _pdu){
		Intent intent = new Intent();
		intent.setAction("action_official_group_list");
		intent.putExtra("chat_group_official", _pdu.data);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	 
	/**
	 * Stores the products, deals and memberships for the user's commented products, then
	 * broadcasts.
	 */
	public void s2c_myProductCommentList(S2C_MyProductCommentList _pdu){
		saveProductCommentListData(_pdu.productModels,_pdu.dealModels,_pdu.productMemberModels);
		Intent intent  = new Intent("action_my_product_comment_list");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	public void s2c_myMeetingCommentList(S2C_MyMeetingCommentList _pdu){
		saveMeetingCommentListData(_pdu.meetingModels,_pdu.meetingMemberModels);
		Intent intent  = new Intent("action_my_meeting_comment_list");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	/**
	 * The two lists are parallel: meeting i pairs with member i, so meetingMemberModels must have
	 * at least as many entries as meetingModels.
	 */
	private void saveMeetingCommentListData(ArrayList<MeetingModel> meetingModels,ArrayList<MeetingMemberModel> meetingMemberModels) {
		if(meetingModels!=null){
			for(int i=0;i<meetingModels.size();i++){
				MeetingModel meetingModel = meetingModels.get(i);
				MeetingMemberModel meetingMemberModel = meetingMemberModels.get(i);
				if(MeetingDao.queryMeetingByMeetingId(meetingModel.getMeetingId())==null){
					MeetingDao.insertMeeting(meetingModel);
				}else{
					MeetingDao.updateMeetingByMeetingId(meetingModel);
				}
				if(MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingMemberModel.getMeetingId(),meetingMemberModel.getAccountId())==null){
					MeetingMemberDao.insertMeetingMember(meetingMemberModel);
				}else{
					MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
				}
			}
		}
	}
	/**
	 * The three lists are parallel by index. For a product already stored, public is set to -1
	 * before the update is written.
	 */
	private void saveProductCommentListData(ArrayList<ProductModel> productModels,ArrayList<DealModel> dealModels,ArrayList<ProductMemberModel> productMemberModels) {
		if(productModels!=null&&productModels.size()>0){
			for(int i=0;i<productModels.size();i++){
				ProductModel productModel = productModels.get(i);
				if(ProductDao.queryProductById(productModel.getProductId())==null){
					ProductDao.insertProduct(productModel);
				}else{
					productModel.setPublic(-1);
					ProductDao.updateProductByProductId(productModel);
				}
				DealModel dealModel = dealModels.get(i);
				if(DealDao.queryDealByDealId(dealModel.getDealId())==null){
					DealDao.insertDeal(dealModel);
				}else{
					DealDao.updateDealByDealId(dealModel);
				}
				ProductMemberModel productMemberModel = productMemberModels.get(i);
				if(ProductMemberDao.queryProductMemberByProductIdAndAccountId(productMemberModel.getProductId(),productMemberModel.getAccountId())==null){
					ProductMemberDao.insertProductMember(productMemberModel);
				}else{
					ProductMemberDao.updateProductMemberByProductIdAndAccountId(productMemberModel);
				}
			}
		}
	}
	
	/**
	 * Replaces the stored category list on a background thread and broadcasts from onPostExecute
	 * on the main thread.
	 */
	public void s2c_chatGroupCategory(final S2C_ChatGroupCategory _pdu){
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// The table is cleared only when the packet brings a non-empty list, so an empty
				// reply keeps the stored categories.
				if (_pdu.categorys != null && _pdu.categorys.size() > 0) {
					ChatGroupCategoryDao.deleteAllCategroy();
					for(ChatGroupCategoryModel chatGroupCategoryModel : _pdu.categorys) {
						ChatGroupCategoryDao.insertCategroy(chatGroupCategoryModel);
					}
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// The broadcast depends only on the result code; a result of 1 sends the category
				// list even when it is empty.
				if(_pdu.result==1){
					Intent intent =new Intent("chat_group_category_success");
					intent.putExtra("chat_group_category_list", _pdu.categorys);
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				}else{
					Intent intent =new Intent("chat_group_category_failed");
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				}
			}
			
		}.execute();
	}

	 
	/**
	 * On success the group is inserted or updated depending on whether its settings row exists.
	 * Its id is then removed from the URL-parsing pool's pending groups.
	 */
	public void s2c_chatGroupSearch(S2C_ChatGroupSearch _pdu){
		if(_pdu.result==1){
			ChatGroupModel chatsModel = ChatGroupDao.queryChatSettingsModelByGroupId(_pdu.chatGroupModel.getServerGroupId());
			if(chatsModel==null){
				ChatGroupDao.insertGroupFromServer(_pdu.chatGroupModel);
			}else{
				ChatGroupDao.updateGroupForParsing(_pdu.chatGroupModel);
			}
			ChatParsingURLThreadPool.getInstance().deleteChatGroup(_pdu.chatGroupModel.getServerGroupId());
		}
	}
	/**
	 * Applies a category or location change to the group table and broadcasts the same actions as
	 * the notify handler's category and location cases.
	 */
	public void s2c_chatGroupSetLocationOrCategory(S2C_ChatGroupSetLocationOrCategory _pdu){
		if(_pdu.type==S2C_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_CATEGORY){
			ChatGroupDao.updateChatGroupCategoryId(_pdu.groupId, _pdu.categoryId);
			Intent intent = new Intent("chat_group_change_category");
			intent.putExtra("serverGroupId", _pdu.groupId);
			intent.putExtra("chat_group_category", _pdu.categoryId);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
		}else if(_pdu.type==S2C_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_LOCATION){
			ChatGroupDao.updateChatGroupLocation(_pdu.groupId, _pdu.country, _pdu.state, _pdu.city);
			Intent intent =new Intent("chat_group_change_location");
			intent.putExtra("serverGroupId", _pdu.groupId);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
		}
			
	}
	/**
	 * Stores the closed flag as 1 or 0, then broadcasts the flag as a boolean.
	 */
	public void s2c_chatGroupComplain(S2C_ChatGroupComplain _pdu){
		Intent intent =new Intent("chat_group_change_closed");
		ChatGroupDao.updateChatGroupClosed(_pdu.groupId, _pdu.bClosed?1:0);
		intent.putExtra("serverGroupId", _pdu.groupId);
		intent.putExtra("closed", _pdu.bClosed);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
}
