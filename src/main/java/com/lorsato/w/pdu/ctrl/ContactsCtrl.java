/*
 * Applies server-to-client contact messages to local storage and tells the app's screens about
 * them. Each s2c_ method takes one received message, writes the changes it carries into the
 * account, group-member, friend-request, block, phone-contact, settings or home-publisher tables,
 * and then sends one in-package broadcast. Database writes always come before the broadcast, so
 * receivers that re-read the tables see the new state. The methods share no state, and the only
 * field is a handler that shows toasts.
 */
package com.lorsato.w.pdu.ctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.FriendRequestDao;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomePublisherDao;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.pdu.s2c.S2C_ContactsAction;
import com.lorsato.w.pdu.s2c.S2C_ContactsList;
import com.lorsato.w.pdu.s2c.S2C_ContactsNotify;
import com.lorsato.w.pdu.s2c.S2C_ContactsQueryAccount;
import com.lorsato.w.pdu.s2c.S2C_ContactsRequestFriend;
import com.lorsato.w.pdu.s2c.S2C_HomePublisherData;
import com.lorsato.w.pdu.s2c.S2C_PhoneContactsQueryAccounts;
import com.lorsato.w.pdu.s2c.S2C_PublisherList;
import com.lorsato.w.services.AccountService;
import com.lorsato.w.services.ContactService;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.Validator;

import java.util.List;

public class ContactsCtrl {

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this controller. It reacts only to what == 3, showing msg.obj as a short toast
	 * and casting it to String. Every other what value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				Toast.makeText(LorsatoApp.getInstance().getApplicationContext(),
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 被添加好友请求
	public void s2c_contactRequestFriend(S2C_ContactsRequestFriend pdu) {
		// The whole method is skipped when the message has no account, so nothing is saved,
		// broadcast or notified.
		AccountModel requestAccount = pdu.contact;
		String requestAddFriendMsg = pdu.requestAddFriendMsg;
		if (requestAccount != null) {
			AccountModel accountModel = AccountDao
					.queryAccountById(requestAccount.getAccountId());
			// Keeps a friend-request send time that is already stored locally, so saving the
			// server's copy does not erase it. For example, a stored value of 5000 and an incoming
			// value of 0 are saved as 5000. A stored value of 0 leaves the incoming value
			// unchanged.
			if (accountModel != null
					&& accountModel.getFriendRequestSendTime() > 0) {
				requestAccount.setFriendRequestSendTime(accountModel
						.getFriendRequestSendTime());
			}
			// The save happens before the broadcast and the notification, so both already see the
			// stored request.
			ContactService.saveRequestFriendInfo(requestAccount);

			Intent intent = new Intent(
					"com_lorsato_fragment_ContactFriendFragment_request");
			intent.putExtra("request_contact", requestAccount);
			intent.putExtra("requestAddFriendMsg", requestAddFriendMsg);
			sendAppBroadcast(intent);

			ContactService.handleNotification();
		}
	}

	public void s2c_contactList(S2C_ContactsList pdu) {
		Intent intent = new Intent();
		// SCOPE_ALL marks a full list. Every stored row of that relation type is first reset to
		// stranger and then rebuilt from the list, so accounts the server left out end up as
		// strangers. Other scopes merge their rows without a reset.
		if (pdu.scopeType == S2C_ContactsList.SCOPE_ALL) {
			switch (pdu.type) {
			case S2C_ContactsList.CATEGORY_FRIEND:
				AccountDao.resetAccountRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER, ContactsGlobal.CONTACT_TYPE_FRIEND);
				// Inserts or updates each friend, then copies its relation type into the
				// group-member table so that member lists stay consistent.
				if (pdu.contacts.size() != 0) {
					for (int i = 0; i < pdu.contacts.size(); i++) {
						AccountModel friend = pdu.contacts.get(i);
						AccountModel dbFriend = AccountDao
								.queryAccountById(friend.getAccountId());
						if (dbFriend != null) {
							AccountDao.updateAccount(friend);
						} else {
							AccountDao.insertContact(friend);
						}
						ChatGroupMemberDao.updateGroupMemberRelationType(
								friend.getAccountId(), friend.getRelationType());
					}
				}
				intent.setAction("com_lorsato_fragment_ContactFriendFragment_getfriends_data");
				break;
			case S2C_ContactsList.CATEGORY_LEADER:
				// Both LEADER and FOLLOW_EACH rows are reset, because a mutual follow counts as a
				// leader. FANS rows are left alone, so the check below can still find them.
				AccountDao.resetAccountRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER, ContactsGlobal.CONTACT_TYPE_LEADER);
				AccountDao.resetAccountRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER, ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH);
				if (pdu.contacts.size() != 0) {
					for (int i = 0; i < pdu.contacts.size(); i++) {
						AccountModel leader = pdu.contacts.get(i);
						if (leader != null) {
							AccountModel dbLeader = AccountDao
									.queryAccountById(leader.getAccountId());
							if (dbLeader != null) {
								// If the stored row is FANS (they follow me) and the server now
								// lists them as a leader, the relation saved is FOLLOW_EACH. For
								// example, stored FANS plus incoming LEADER is saved as
								// FOLLOW_EACH. The same relation type is then mirrored into the
								// group members.
								if (dbLeader.getRelationType() == ContactsGlobal.CONTACT_TYPE_FANS) {
									leader.setRelationType(ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH);
								}
								AccountDao.updateAccount(leader);
							} else {
								AccountDao.insertContact(leader);
							}
							ChatGroupMemberDao
									.updateGroupMemberRelationType(leader
											.getAccountId(), leader
											.getRelationType());
						}
					}
				}
				intent.setAction("com_lorsato_fragment_ContactLeaderFragment_getleaders_data");
				break;
			default:
				break;
			}
		} else {
			switch (pdu.type) {
			case S2C_ContactsList.CATEGORY_FRIEND:
				// A partial friend list is merged row by row, with no reset first.
				if (pdu.contacts.size() != 0) {
					for (int i = 0; i < pdu.contacts.size(); i++) {
						AccountModel friend = pdu.contacts.get(i);
						AccountModel dbFriend = AccountDao
								.queryAccountById(friend.getAccountId());
						if (dbFriend != null) {
							AccountDao.updateAccount(friend);
						} else {
							AccountDao.insertContact(friend);
						}
						ChatGroupMemberDao.updateGroupMemberRelationType(
								friend.getAccountId(), friend.getRelationType());
					}
				}
				intent.setAction("com_lorsato_fragment_ContactFriendFragment_getfriends_data");
				break;
			case S2C_ContactsList.CATEGORY_LEADER:
				// A partial leader list applies the same FANS to FOLLOW_EACH merge, with no reset
				// first.
				if (pdu.contacts.size() != 0) {
					for (int i = 0; i < pdu.contacts.size(); i++) {
						AccountModel leader = pdu.contacts.get(i);
						if (leader != null) {
							AccountModel dbLeader = AccountDao
									.queryAccountById(leader.getAccountId());
							if (dbLeader != null) {
								if (dbLeader.getRelationType() == ContactsGlobal.CONTACT_TYPE_FANS) {
									leader.setRelationType(ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH);
								}
								AccountDao.updateAccount(leader);
							} else {
								AccountDao.insertContact(leader);
							}
							ChatGroupMemberDao
									.updateGroupMemberRelationType(leader
											.getAccountId(), leader
											.getRelationType());
						}
					}
				}
				intent.setAction("com_lorsato_fragment_ContactLeaderFragment_getleaders_data");
				break;
			case S2C_ContactsList.CATEGORY_FANS:
				// Fans are not stored per account. Only the total is saved, as a decimal string
				// under "fansCount", and the list goes to the receiver in the intent.
				SettingsDao.updateValue("fansCount",
						Integer.toString(pdu.totalSize));
				intent.setAction("com_lorsato_fragment_ContactFansFragment_getfans_data");
				intent.putExtra("get_fans", pdu.contacts);
				intent.putExtra("fans_total", pdu.totalSize);
				break;
			case S2C_ContactsList.CATAGORY_SEARCH:
				intent.setAction("com_lorsato_activity_ContactSearchActivity_search");
				intent.putExtra("result_data", pdu.contacts);
				intent.putExtra("result_count", pdu.dataSize);
				break;
			case S2C_ContactsList.CATAGORY_BLOCKS:
				// Block entries are handed to AccountService before the broadcast, which carries
				// the same list.
				AccountService.saveData2AccountBlock(pdu.contacts);
				intent.setAction("com_lorsato_pdu_s2c_S2C_ContactsList_blocks");
				intent.putExtra("contact_block", pdu.contacts);
				intent.putExtra("contact_entity_size", pdu.dataSize);
				break;
			case S2C_ContactsList.CATAGORY_POST_VIP:
				intent.setAction("com_lorsato_pdu_s2c_S2C_ContactsList_popular_or_vip_post");
				intent.putExtra("contact_post_or_popular", pdu.contacts);
				intent.putExtra("contact_entity_size", pdu.dataSize);
				break;
			default:
				break;
			}
		}
		// The broadcast is sent in every branch, including the default one, whose intent has no
		// action.
		if (intent != null) {
			sendAppBroadcast(intent);
		}
	}

	public void s2c_contactAction(S2C_ContactsAction pdu) {
		Intent intent = new Intent();
		long delAccountId;

		// For each action type, pdu.result holds the id of the affected account.
		switch (pdu.type) {
		case S2C_ContactsAction.TYPE_ACTION_DEL_FRIEND:
			delAccountId = pdu.result;
			// An id of 0 skips all local cleanup, but the broadcast below still goes out with that
			// id.
			if (delAccountId != 0) {
				AccountDao.changeAccountRelationType(delAccountId, ContactsGlobal.CONTACT_TYPE_STRANGER);
				AccountDao.updateSendFriendRequest(delAccountId, 0);
				ChatGroupMemberDao
						.updateGroupMemberRelationType(delAccountId, ContactsGlobal.CONTACT_TYPE_STRANGER);

				ChatPrivateDao.deleteMsgsByAccount(LorsatoApp.getInstance()
						.getRoot().getMe().accountId, delAccountId);

				PostRelatedDao
						.deleteRelatedByPostAccountIdAndHostAccountId(
								LorsatoApp.getInstance().getRoot().getMe().accountId,
								delAccountId, 3);
				PostRelatedDao
						.deleteRelatedForwardByActionAccountIdAndActionType(
								delAccountId, 4);
				PostNotificationRelatedDao
						.deletePostNotificationRelatedByTargetAccountId(LorsatoApp
								.getInstance().getRoot().getMe().accountId, delAccountId);
			}
			intent.setAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
			intent.putExtra("account_id", pdu.result);
			intent.putExtra("relation_type", 0);
			break;
		case S2C_ContactsAction.TYPE_ACTION_DEL_LEADER:
			delAccountId = pdu.result;
			// If the account is not stored locally, nothing changes in the database, but the
			// broadcast still goes out.
			AccountModel model = AccountDao.queryAccountById(delAccountId);
			if (model != null) {
				// Unfollowing a mutual follower leaves them as FANS, because they still follow me.
				// Every other relation drops to STRANGER.
				if (model.getRelationType() == ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH) {
					AccountDao
							.changeAccountRelationType(
									delAccountId,
									ContactsGlobal.CONTACT_TYPE_FANS);
					ChatGroupMemberDao
							.updateGroupMemberRelationType(delAccountId,
									ContactsGlobal.CONTACT_TYPE_FANS);
				} else {
					AccountDao.changeAccountRelationType(delAccountId,
							ContactsGlobal.CONTACT_TYPE_STRANGER);
					ChatGroupMemberDao
							.updateGroupMemberRelationType(delAccountId,
									ContactsGlobal.CONTACT_TYPE_STRANGER);
				}

				PostRelatedDao
						.deleteRelatedByPostAccountIdAndHostAccountId(
								LorsatoApp.getInstance().getRoot().getMe().accountId,
								delAccountId,
								3);
				PostRelatedDao
						.deleteRelatedForwardByActionAccountIdAndActionType(
								delAccountId,
								4);
			}
			intent.setAction("com_lorsato_activity_ContactLeaderFragment_delete_leader");
			intent.putExtra("account_id", pdu.result);
			intent.putExtra("relation_type", 1);
			break;
		case S2C_ContactsAction.TYPE_ACTION_DEL_FANS:
			String dbValue = SettingsDao
					.getValueByName("fansCount");
			// Lowers the stored fans count by one and never goes below zero. For example, "5"
			// becomes "4" and "0" stays "0". When nothing is stored the count is left alone, and a
			// stored value that is not a number makes parseInt throw.
			if (!Validator.isEmpty(dbValue)) {
				SettingsDao
						.updateValue(
								"fansCount",
								Integer.toString(Math.max(0,
										Integer.parseInt(dbValue) - 1)));
			}
			intent.setAction("com_lorsato_activity_ContactFansFragment_delete_fans");
			intent.putExtra("account_id", pdu.result);
			break;
		default:
			break;
		}

		if (intent != null) {
			sendAppBroadcast(intent);
		}
	}

	public void s2c_contactNotify(S2C_ContactsNotify pdu) {
		Intent intent = new Intent();
		// pdu.info and pdu.info2 are strings, and their meaning depends on the type. The numeric
		// ones are parsed where they are used, and a NumberFormatException there ends the method
		// before any broadcast.
		switch (pdu.type) {
		case S2C_ContactsNotify.TYPE_REQUEST_FRIEND_SENDED:// 加好友发送PDU
			intent.setAction("ContactStrangeActivity_addfriend_send");
			break;
		case S2C_ContactsNotify.TYPE_REQUEST_FRIEND_BLOCKED:
			intent.setAction("ContactStrangeActivity_addfriend_send_fail");
			intent.putExtra("block_id", Long.parseLong(pdu.info));
			break;
		case S2C_ContactsNotify.TYPE_ACCEPTED_REQUEST_FRIEND:// 好友请求接受
			// Here pdu.info is the id of the account that accepted my request.
			long accountId = Long.parseLong(pdu.info);
			
			PhoneContactModel phoneContactModel = PhoneContactDao.queryContactByLorsatoAccountId(accountId);
			// The phone-contact row is updated only if one is already linked to this account id.
			if (phoneContactModel != null) {
				PhoneContactDao.changeAccountRelationType(accountId, ContactsGlobal.CONTACT_TYPE_FRIEND);
			}
			ChatGroupMemberDao.updateGroupMemberRelationType(accountId, ContactsGlobal.CONTACT_TYPE_FRIEND);
			
			String info2 = pdu.info2;
			// The account is read before the two flag updates below, so the model in the intent
			// still holds the flag values from before they were cleared.
			AccountModel accountModel = AccountDao.queryAccountById(accountId);
			AccountDao.updateSendFriendRequest(accountId, 0);
			AccountDao.updateRequestAddFriend(accountId, 0);

			FriendRequestDao.deleteAccountByAccountId(accountId);

			intent.setAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
			intent.putExtra("accept_id", accountId);
			intent.putExtra("query_accountModel", accountModel);

			// 插入消息通知数据
			String systemRequestFriendString = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.other_person_involved_to_accept_the_offer);
			// The same timestamp goes into the intent and into the stored notification, so
			// receivers can match the two.
			long time = Common.getTimeMilliSeconds();
			intent.putExtra("time", time);
			ChatPrivateDao.insertNotification(accountId, LorsatoApp.getInstance()
					.getRoot().getMe().accountId, systemRequestFriendString, time);

			ContactService.handleNotification();
			break;
		case S2C_ContactsNotify.TYPE_REQUEST_FRIEND_ADD_SUCCESS:
			// Expects a stored account row for addId, because setRelationType is called straight
			// on the query result.
			long addId = Long.valueOf(pdu.info);
			AccountModel beAddedModel = AccountDao.queryAccountById(addId);
			beAddedModel.setRelationType(ContactsGlobal.CONTACT_TYPE_FRIEND);
			AccountDao.updateAccount(beAddedModel);
			AccountDao.updateRequestAddFriendMsg(addId, "");
			AccountDao.updateRequestAddFriend(addId, 0);
			AccountDao.updateSendFriendRequest(addId, 0);
			// 删除好友请求表中数据
			FriendRequestDao.deleteAccountByAccountId(addId);
			intent.setAction("com_lorsato_activity_FriendRequestActivity_add_success");
			intent.putExtra("add_id", addId);
			
			ChatGroupMemberDao.updateGroupMemberRelationType(addId, ContactsGlobal.CONTACT_TYPE_FRIEND);

			// 插入消息通知数据
			String systemAcceptFriendRequest = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.added_to_someone_can_start_to_chat);
			// The localized template is filled in with the stored account's name.
			String systemAcceptFriendRequestMsg = String.format(systemAcceptFriendRequest, beAddedModel.getName());
			long msgTime = Common.getTimeMilliSeconds();
			intent.putExtra("time", msgTime);
			ChatPrivateDao.insertNotification(addId, LorsatoApp.getInstance()
					.getRoot().getMe().accountId, systemAcceptFriendRequestMsg, msgTime);
			break;
		case S2C_ContactsNotify.TYPE_REQUEST_FRIEND_ACCEPTER_BLOCKED:
			long acceptId = Long.valueOf(pdu.info);
			AccountDao.updateRequestAddFriend(acceptId, 0);
			AccountDao.updateSendFriendRequest(acceptId, 0);
			FriendRequestDao.deleteAccountByAccountId(acceptId);
			// Only the group-member table is marked as blocked. The account's own relation type is
			// not changed here.
			ChatGroupMemberDao.updateGroupMemberRelationType(acceptId, ContactsGlobal.CONTACT_TYPE_BLOCK);

			intent.setAction("com_lorsato_activity_FriendRequestActivity_accepter_blocked");
			intent.putExtra("add_id", acceptId);
			break;
		case S2C_ContactsNotify.TYPE_REJECT_FRIEND_REQUEST:// 成功拒绝别人了
			long rejectId = Long.valueOf(pdu.info);
			// Expects a stored account row, because the query result is updated without a null
			// check.
			AccountModel rejectModel = AccountDao.queryAccountById(rejectId);
			rejectModel.setRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER);
			AccountDao.updateAccount(rejectModel);
			AccountDao.updateRequestAddFriend(rejectId, 0);
			AccountDao.updateSendFriendRequest(rejectId, 0);
			FriendRequestDao.deleteAccountByAccountId(rejectId);
			intent.setAction("com_lorsato_activity_FriendRequestActivity_reject_friend");
			intent.putExtra("reject_id", rejectId);
			break;
		case S2C_ContactsNotify.TYPE_REQUEST_FRIEND_REFUSED:
			// Unlike the other cases, pdu.info2 holds the account id here and pdu.info is the text
			// put into the refusal message.
			AccountDao.updateSendFriendRequest(Long.parseLong(pdu.info2), 0);// 我发的好友请求被拒绝了

			// Replaces the shared intent. The action string ends with a space, so receivers must
			// register that exact string.
			intent = new Intent(
					"contact_notify_request_refused ");
			String refuseMsg = String.format(LorsatoApp.getInstance()
					.getApplicationContext()
					.getString(R.string.contact_friend_request_refuse),
					pdu.info);
			intent.putExtra("contact_refused_member_request", refuseMsg);
			ContactService.handleNotification();
			break;
		case S2C_ContactsNotify.TYPE_CHANGE_REMARK_SUCCESS:
			// Here pdu.info is the account id and pdu.info2 is the new remark text.
			accountId = Long.parseLong(pdu.info);
			String newRemark = pdu.info2;
			AccountDao.updateRemark(accountId, newRemark);
			intent.setAction("com_lorsato_activity_ContactDetailInfoActivity_remark_success");
			break;
		case S2C_ContactsNotify.TYPE_CHANGE_REMARK_FAIL:
			intent.setAction("com_lorsato_activity_ContactDetailInfoActivity_remark_fail");
			break;
		case S2C_ContactsNotify.TYPE_CHANGE_ADD_FOLLOW:
			intent.setAction("com_lorsato_activity_ContactDetailInfoActivity_change_add_follow");
			// For follow changes, pdu.info is the relation type as an int and pdu.info2 is the
			// account id.
			intent.putExtra("relation_type", Integer.parseInt(pdu.info));
			intent.putExtra("add_id", Long.parseLong(pdu.info2));
			break;
		case S2C_ContactsNotify.TYPE_CHANGE_DEL_FOLLOW:
			intent.setAction("com_lorsato_activity_ContactDetailInfoActivity_change_del_follow");
			intent.putExtra("relation_type", Integer.parseInt(pdu.info));
			intent.putExtra("remove_id", Long.parseLong(pdu.info2));
			break;
		case S2C_ContactsNotify.TYPE_BLOCK_ACTION_ADD:
			accountId = Long.parseLong(pdu.info);
			String blockName = pdu.info2;
			// The existence check keeps a block entry from being inserted twice for the same
			// account.
			if (!AccountBlockDao.isExistBlockAccountId(accountId)) {
				AccountBlockDao.insertAccountBlock(LorsatoApp.getInstance().getRoot().getMe().accountId, accountId);
			}
			AccountDao.updateRequestAddFriend(accountId, 0);
			// Inserts or updates the account as BLOCK, using the name sent in pdu.info2, so that a
			// blocked stranger also gets a local row.
			accountModel = AccountDao.queryAccountById(accountId);
			if (accountModel == null) {
				accountModel = new AccountModel();
				accountModel.setAccountId(accountId);
				accountModel.setName(blockName);
				accountModel.setRelationType(ContactsGlobal.CONTACT_TYPE_BLOCK);
				AccountDao.insertContact(accountModel);
			} else {
				accountModel.setAccountId(accountId);
				accountModel.setName(blockName);
				accountModel.setRelationType(ContactsGlobal.CONTACT_TYPE_BLOCK);
				AccountDao.updateAccount(accountModel);
			}
			FriendRequestDao.deleteAccountByAccountId(accountId);
			intent.setAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
			intent.putExtra("block_id", accountId);
			break;
		case S2C_ContactsNotify.TYPE_BLOCK_ACTION_DEL_SUCCESS:
			accountId = Long.parseLong(pdu.info);
			// Unblocking deletes the block row and sets the relation back to STRANGER in both the
			// account and group-member tables.
			AccountBlockDao.deleteBlockByAccountId(accountId);
			AccountDao.changeAccountRelationType(accountId, ContactsGlobal.CONTACT_TYPE_STRANGER);
			ChatGroupMemberDao
					.updateGroupMemberRelationType(accountId, ContactsGlobal.CONTACT_TYPE_STRANGER);
			intent.setAction("com_lorsato_activity_FriendRequestActivity_block_del_success");
			intent.putExtra("remove_id", accountId);
			break;
		case S2C_ContactsNotify.TYPE_BLOCK_ACTION_DEL_FAIL:
			intent.setAction("com_lorsato_activity_FriendRequestActivity_block_del_fail");
			intent.putExtra("remove_id", Long.parseLong(pdu.info));
			break;
		case S2C_ContactsNotify.TYPE_TARGET_ACCOUNT_NULL:
			accountId = Long.parseLong(pdu.info);
			// The account and any friend request from it are deleted locally. The broadcast
			// carries the same id, parsed a second time.
			AccountDao.deleteAccountByAccountId(accountId);
			FriendRequestDao.deleteAccountByAccountId(accountId);
			intent.setAction("contact_notify_target_account_null");
			intent.putExtra("target_account_id", Long.parseLong(pdu.info));
			break;
		case S2C_ContactsNotify.TYPE_SYNC_FANS_TOTAL_SIZE:
			// The count is stored as the raw string sent, which is later parsed when a fan is
			// removed.
			SettingsDao.updateValue("fansCount", pdu.info);
			intent.setAction("com_lorsato_fragment_ContactFriendFragment_COUNT_request");
			break;
		case S2C_ContactsNotify.TYPE_BLOCKED_ACTION_ADD:
			accountId = Long.parseLong(pdu.info);
			// Being blocked by the other side changes only the opposite relation type, so my own
			// relation to them is kept. The group members are flagged through a separate method.
			accountModel = AccountDao.queryAccountById(accountId);
			if (accountModel != null) {
				accountModel.setOppositeRelationType(ContactsGlobal.CONTACT_TYPE_BLOCK);
				AccountDao.updateAccount(accountModel);
			}
			intent.setAction("com_lorsato_activity_FriendRequestActivity_blocked_add_success");
			intent.putExtra("host_block_id", accountId);
			ChatGroupMemberDao.updateGroupMemberBeBlocked(accountId, ContactsGlobal.CONTACT_TYPE_BLOCK);
			break;
		case S2C_ContactsNotify.TYPE_BLOCKED_ACTION_DEL_SUCCESS:
			accountId = Long.parseLong(pdu.info);
			// Sets the other side's relation back to STRANGER after they unblock me, and flags the
			// group members the same way.
			accountModel = AccountDao.queryAccountById(accountId);
			if (accountModel != null) {
				accountModel
						.setOppositeRelationType(ContactsGlobal.CONTACT_TYPE_STRANGER);
				AccountDao.updateAccount(accountModel);
			}
			intent.setAction("com_lorsato_activity_FriendRequestActivity_blocked_del_success");
			intent.putExtra("host_block_id", accountId);
			ChatGroupMemberDao.updateGroupMemberBeBlocked(accountId, ContactsGlobal.CONTACT_TYPE_STRANGER);
			break;
		default:
			break;
		}
		if (intent != null) {
			sendAppBroadcast(intent);
		}
	}

	public void s2c_contactQueryAccount(S2C_ContactsQueryAccount pdu) {
		Intent intent = new Intent();
		switch (pdu.type) {
		case S2C_ContactsQueryAccount.TYPE_QUERY_ACCOUNT_SUCCESS:
			if (pdu.contact != null) {
				// Only FRIEND, LEADER and BLOCK results are stored or updated locally. Other
				// relation types are not stored here, but they are still broadcast.
				if (pdu.contact.getRelationType() == ContactsGlobal.CONTACT_TYPE_FRIEND
						|| pdu.contact.getRelationType() == ContactsGlobal.CONTACT_TYPE_LEADER
						|| pdu.contact.getRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK) {
					AccountModel accountModel = AccountDao
							.queryAccountById(pdu.contact.getAccountId());
					if (accountModel != null) {
						AccountDao.updateAccount(pdu.contact);
					} else {
						AccountDao.insertContact(pdu.contact);
					}

					ChatGroupMemberDao.updateGroupMemberRelationType(
							pdu.contact.getAccountId(), pdu.contact.getRelationType());
				}

				// The avatar version is updated for any non-null result, whether or not it was
				// stored above.
				ContactService.updateAccountAvatarVersion(pdu.contact);
			}
			intent.setAction("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success");
			intent.putExtra("query_accountModel", pdu.contact);
			// When the result has no account, receivers get a null model and no id or avatar
			// extras.
			if (pdu.contact != null) {
				intent.putExtra("account_id", pdu.contact.getAccountId());
				intent.putExtra("avatar_version", pdu.contact.getAvatarVersion());
			}
			break;
		case S2C_ContactsQueryAccount.TYPE_QUERY_ACCOUNT_FAILED:
			intent.setAction("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_failed");
			intent.putExtra("query_accountId", pdu.accountId);
			break;
		default:
			break;
		}
		if (intent != null) {
			sendAppBroadcast(intent);
		}
	}

	public void s2c_PhoneContactsQueryAccounts(S2C_PhoneContactsQueryAccounts pdu) {
		List<AccountModel> accountList = pdu.accountList;

		// Only accounts whose phone number is already in the local phone-contact table are copied.
		// Server accounts with no matching number are dropped.
		if (accountList != null && accountList.size() > 0) {
			for (AccountModel accountModel : accountList) {
				if (PhoneContactDao.isContactExistedByPhoneNumber(accountModel.getPhone())) {
					PhoneContactModel phoneContactModel = PhoneContactDao.queryAccountByPhoneNumber(accountModel.getPhone());
					// Copies the server's avatar version, relation type, name and account id onto
					// the stored phone contact.
					phoneContactModel.setAvatarVersion(accountModel.getAvatarVersion());
					phoneContactModel.setmRelationState(accountModel.getRelationType());
					phoneContactModel.setmLorsatoName(accountModel.getName());
					phoneContactModel.setLorsatoAccountId(accountModel.getAccountId());
					PhoneContactDao.updatePhoneContact(phoneContactModel);
				}
			}
		}

		// The broadcast is sent even when the list is null or empty.
		Intent intent = new Intent("com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts");
		sendAppBroadcast(intent);
	}

	public void s2c_HomePublisherData(S2C_HomePublisherData pdu) {
		// The total is always stored. The publisher table is cleared and refilled only when the
		// total is above zero, so a total of 0 keeps the old rows while the stored count reads 0.
		HomeDao.updateValue(MainGlobal.HOME_TYPE_PUBLISHER, pdu.totalSize);
		if (pdu.totalSize > 0) {
			// 刷新数据库
			HomePublisherDao.deleteHomePublisher();
			for (AccountModel accountModel : pdu.contacts) {
				HomePublisherDao.insertHomePublisher(accountModel);
			}
		}

		Intent intent = new Intent(
				"action_home_publisher_data");
		sendAppBroadcast(intent);
	}
	public void s2c_publisherList(S2C_PublisherList pdu) {
		Intent intent = new Intent();
		// Type 1 is delivered as list data, and any other type as search results.
		if (pdu.type == 1) {
			intent.setAction("action_publisher_list_data");
		} else {
			intent.setAction("action_publisher_search_data");
		}
		intent.putExtra("contact_list", pdu.contacts);
		sendAppBroadcast(intent);
	}

	/**
	 * Uses the application context, so it works without an activity. setPackage limits delivery to
	 * receivers in this app's own package.
	 */
	private static void sendAppBroadcast(Intent intent) {
		Context context = LorsatoApp.getInstance().getApplicationContext();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
