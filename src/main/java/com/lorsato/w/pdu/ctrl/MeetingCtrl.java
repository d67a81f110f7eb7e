/*
 * Handles meeting packets sent from the server to this client. Each public s2c_ method takes one
 * parsed packet, brings the local database in line through the static DAO calls, and then sends an
 * Android broadcast. Screens listen for that broadcast's action string and read its extras. Most
 * DAO writes first look a row up and insert it if nothing is found, otherwise they update it.
 * Several packets carry positional string args, so the server and these parsers must agree on the
 * order of those args. Payment results go through sendAppBroadcast, which limits delivery to this
 * app's own package; the other broadcasts go out through the application context with no package
 * set.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomeMeetingDao;
import com.lorsato.w.dao.MeetingCheckInMemberDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.HomeMeetingModel;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.c2s.C2S_MeetingMemberQuery;
import com.lorsato.w.pdu.s2c.S2C_HomeMeetingData;
import com.lorsato.w.pdu.s2c.S2C_HostHistory;
import com.lorsato.w.pdu.s2c.S2C_MeetingAliPayOrderInfo;
import com.lorsato.w.pdu.s2c.S2C_MeetingAllRegistMember;
import com.lorsato.w.pdu.s2c.S2C_MeetingCommentMsg;
import com.lorsato.w.pdu.s2c.S2C_MeetingCommentSystemMsg;
import com.lorsato.w.pdu.s2c.S2C_MeetingMemberListSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingMemberSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingMyMeetings;
import com.lorsato.w.pdu.s2c.S2C_MeetingMyReferrals;
import com.lorsato.w.pdu.s2c.S2C_MeetingNotify;
import com.lorsato.w.pdu.s2c.S2C_MeetingOperators;
import com.lorsato.w.pdu.s2c.S2C_MeetingPayKey;
import com.lorsato.w.pdu.s2c.S2C_MeetingPurchase;
import com.lorsato.w.pdu.s2c.S2C_MeetingRegistFree;
import com.lorsato.w.pdu.s2c.S2C_MeetingRelatedGroupList;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchById;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchInSubmit;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchMine;
import com.lorsato.w.pdu.s2c.S2C_MeetingWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_MeetingWXPrePayId;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.services.chat.CheckSoundStutasUtil;
import com.lorsato.w.utils.SoundPoolUtil;
import com.lorsato.w.utils.VibratorUtil;

import java.util.ArrayList;

/**
 * Has no fields. Every handler reads the current user and the context from the LorsatoApp
 * singleton each time, and all persistent state lives behind the DAO classes.
 */
public class MeetingCtrl {
	
	/**
	 * Stores nothing locally. It only picks the action from the query type:
	 * TYPE_SEARCH_BY_MEETING_ID gives the list action, and any other type gives the search action.
	 * The three lists are handed on as extras, unchanged.
	 */
	public void s2c_meetingMemberListSearch(S2C_MeetingMemberListSearch _pdu) {
		Intent intent;
		if (_pdu.type == C2S_MeetingMemberQuery.TYPE_SEARCH_BY_MEETING_ID) {
			intent = new Intent("meeting_member_list_success");
		} else {
			intent = new Intent("meeting_member_search_success");
		}
		intent.putExtra("meeting_member_list", _pdu.meetingMemberList);
		intent.putExtra("contact_list", _pdu.accountList);
		intent.putExtra("meeting_num_bought_list", _pdu.numBoughtList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Builds a local system comment for meeting events the server reports without a comment body.
	 * Type 1 and type 2 put the meeting title into a formatted string resource, and type 3 uses a
	 * fixed string. Only types 1 to 3 set the content and the action.
	 */
	public void s2c_meetingCommentSystemMsg(S2C_MeetingCommentSystemMsg _pdu) {
		Intent intent = null;
		String content = null;
		switch(_pdu.type) {
		case 1:
			content = String.format(LorsatoApp.getInstance().getApplicationContext().getString(R.string.meeting_comment_cancel_free), _pdu.title);
			intent = new Intent("comment_cancel_free");
			break;
		case 2:
			content = String.format(LorsatoApp.getInstance().getApplicationContext().getString(R.string.meeting_comment_cancel_refund), _pdu.title);
			intent = new Intent("comment_cancel_refund");
			break;
		case 3:
			content = LorsatoApp.getInstance().getApplicationContext().getString(R.string.meeting_comment_meeting_modify);
			intent = new Intent("comment_meeting_modify");
			break;
		}
		// The packet carries no comment of its own, so the model is built here, stamped with the
		// device's current time, and flagged as a system message so it can be told apart from user
		// comments.
		MeetingCommentModel meetingCommentModel = new MeetingCommentModel(0, _pdu.meetingId, 0, System.currentTimeMillis(), content, null, null, 0);
		meetingCommentModel.setSystemMsg(true);
		// The sound or vibration alert only fires while the app is in the foreground. The comment
		// is stored and broadcast either way.
		if (LorsatoApp.getInstance().isOnForeground()) {
			notifyComment(meetingCommentModel);
		}
		MeetingModel meetingModel = new MeetingModel();
		meetingModel.setMeetingId(_pdu.meetingId);
		meetingModel.setHostId(_pdu.hostId);
		meetingModel.setTitle(_pdu.title);
		// This model holds only the id, host and title, so it is inserted only when no row exists
		// yet. That way a fuller stored record is never overwritten by it.
		if (MeetingDao.queryMeetingByMeetingId(_pdu.meetingId) == null) {
			MeetingDao.insertMeeting(meetingModel);
		}
		// Sets the stored enabled flag for this meeting to false. The same call is made again
		// after the comment is inserted.
		MeetingDao.updateEnabledByMeettingId(_pdu.meetingId, false);
		MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
		long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		meetingMemberModel.setMeetingId(_pdu.meetingId);
		meetingMemberModel.setAccountId(accountId);
		meetingMemberModel.setActive(true);
		// Makes sure the current user has an active membership row for the meeting before the
		// comment is stored against it.
		if (MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(_pdu.meetingId, accountId) == null) {
			MeetingMemberDao.insertMeetingMember(meetingMemberModel);
		}
		MeetingCommentDao.insertComment(meetingCommentModel);
		MeetingDao.updateEnabledByMeettingId(_pdu.meetingId, false);
		intent.putExtra("comment_model", meetingCommentModel);
		intent.putExtra("meeting_id", _pdu.meetingId);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Only a TYPE_NEW packet that arrives while the app is in the foreground alerts the user and
	 * creates the placeholder meeting and membership rows. For that case the first comment in the
	 * list is the one used for the alert, so the list must not be empty. Every other type skips
	 * straight to saving the comments.
	 */
	public void s2c_meetingCommentMsg(S2C_MeetingCommentMsg _pdu) {
		MeetingCommentModel meetingCommentModel;
		if (LorsatoApp.getInstance().isOnForeground() && _pdu.type == S2C_MeetingCommentMsg.TYPE_NEW) {	
			meetingCommentModel = _pdu.commentModels.get(0);
			notifyComment(meetingCommentModel);
			MeetingModel meetingModel = new MeetingModel();
			meetingModel.setMeetingId(_pdu.meetingId);
			meetingModel.setHostId(_pdu.hostId);
			meetingModel.setTitle(_pdu.title);
			if (MeetingDao.queryMeetingByMeetingId(_pdu.meetingId) == null) {
				MeetingDao.insertMeeting(meetingModel);
			}
			MeetingDao.updateEnabledByMeettingId(_pdu.meetingId, false);
			MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
			long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
			meetingMemberModel.setMeetingId(_pdu.meetingId);
			meetingMemberModel.setAccountId(accountId);
			meetingMemberModel.setActive(true);
			if (MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(_pdu.meetingId, accountId) == null) {
				MeetingMemberDao.insertMeetingMember(meetingMemberModel);
			}
		}
		// Runs for every packet type, so synced comment batches are stored even when the app is in
		// the background.
		saveAllCommentMsgData(_pdu.commentModels, _pdu.accountModels, _pdu.meetingMemberModels);
		Intent intent = new Intent("meeting_comment_sync_success");
		intent.putExtra("meeting_comment_msg_list", _pdu.commentModels);
		intent.putExtra("account_list", _pdu.accountModels);
		intent.putExtra("meeting_member_list", _pdu.meetingMemberModels);
		intent.putExtra("meeting_id", _pdu.meetingId);
		// The packet type travels with the broadcast, so a receiver can tell a new message from
		// other comment updates.
		intent.putExtra("meeting_comment_msg_type", _pdu.type);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Alerts the user to an incoming comment, but not while MeetingCommentActivity is the current
	 * activity. If the user has no membership row, or the row is not silent, sound and vibration
	 * are each played when their own setting is selected. The vibration lasts 600 ms.
	 */
	private void notifyComment(MeetingCommentModel commentModel) {
		long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(commentModel.getMeetingId(), accountId);
		if (!(LorsatoApp.currentActivity instanceof MeetingCommentActivity)) {
			if (meetingMemberModel == null || !meetingMemberModel.isSilent()) {
				if (CheckSoundStutasUtil.isSelectSound()) {
					SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
				}
				if (CheckSoundStutasUtil.isSelectVibrate()) {
					VibratorUtil.vibrate(LorsatoApp.getInstance().getApplicationContext(), 600);
				}
			}
		}
	}
	
	/**
	 * Treats the three lists as parallel: index i holds a comment, its author's account and that
	 * author's membership. accountModels and meetingMemberModels must be at least as long as
	 * commentModels, or get(i) throws. A null or empty comment list stores nothing.
	 */
	private void saveAllCommentMsgData(ArrayList<MeetingCommentModel> commentModels, ArrayList<AccountModel> accountModels, ArrayList<MeetingMemberModel> meetingMemberModels) {
		
		if (commentModels != null && commentModels.size() > 0) {
			for (int i=0; i<commentModels.size(); i++) {
				MeetingCommentModel commentModel = commentModels.get(i);
				// Comments are matched by their server comment id, so a batch that is received
				// twice updates the existing rows and adds no new ones.
				if (MeetingCommentDao.queryCommentByCommentId(commentModel.getCommentId()) == null) {
					MeetingCommentDao.insertComment(commentModel);
				} else {
					MeetingCommentDao.updateCommentByCommentId(commentModel);
				}
				AccountModel accountModel = accountModels.get(i);
				if (AccountDao.queryAccountById(accountModel.getAccountId()) == null) {
					AccountDao.insertContact(accountModel);
				} else {
					AccountDao.updateAccount(accountModel);
				}
				MeetingMemberModel meetingMemberModel = meetingMemberModels.get(i);
				// The lookup is by meeting id and account id, but the update is keyed by member
				// id, so the incoming model must carry the member id.
				if (MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingMemberModel.getMeetingId(), meetingMemberModel.getAccountId()) == null) {
					MeetingMemberDao.insertMeetingMember(meetingMemberModel);
				} else {
					MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
				}
			}
		}
	}
	
	/**
	 * Dispatches on the notify type. In most branches a result of 1 means success. The args are
	 * positional strings and are parsed with Long.parseLong or Integer.parseInt, which throw
	 * NumberFormatException on text that is not a number. Branches that leave intent null send
	 * nothing.
	 */
	public void s2c_meetingNotify(S2C_MeetingNotify _pdu) {
		Intent intent = null;
		switch (_pdu.type) {
		case S2C_MeetingNotify.TYPE_MEETING_ADD:
		    if (_pdu.result == 1) {
		    	// updateMeetingData runs first, so the local rows carry the server ids before the
		    	// meeting id below is used for lookups.
		    	updateMeetingData(_pdu);
		    	intent = new Intent("meeting_add_success");
		    	
		    	// args[1] is the server meeting id, the same slot updateMeetingData reads. If
		    	// queryParentMeetingById finds a stored meeting, this id is recorded as that
		    	// meeting's child id, and the broadcast reports the found meeting's id instead.
		    	// Example: args[1] = 42 and the found meeting has id 7, so meeting 7 gets child id
		    	// 42 and the broadcast carries meeting_id 7.
		    	long meetingId = Long.parseLong(_pdu.args[1]);
		    	MeetingModel oldMeetingModel = MeetingDao.queryParentMeetingById(meetingId);
		    	if (oldMeetingModel != null) {
		    		oldMeetingModel.setChildMeetingId(meetingId);
		    		MeetingDao.updateMeetingByMeetingId(oldMeetingModel);
		    		meetingId = oldMeetingModel.getMeetingId();
		    	}
		    	intent.putExtra("meeting_id", meetingId);
		    } else {
		    	intent = new Intent("meeting_add_failed");
		    }
			break;
		case S2C_MeetingNotify.TYPE_MEETING_DELETE:
		    if (_pdu.result == 1) {
		    	// Removes the meeting's local data before the screens are told, so a receiver that
		    	// re-reads the database no longer finds it.
		    	deleteMeeting(Long.parseLong(_pdu.args[0]));
		    	intent = new Intent("meeting_delete_success");
		    	intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
		    } else {
		    	intent = new Intent("meeting_delete_failed");
		    }
			break;
		case S2C_MeetingNotify.TYPE_MEETING_EDIT:
		    if (_pdu.result == 1) {
		    	updateMeetingData(_pdu);
		    	intent = new Intent("meeting_modify_success");
		    	
		    	// Same id mapping as in the add branch: a meeting found by queryParentMeetingById
		    	// receives this id as its child id, and its own id is broadcast.
		    	long meetingId = Long.parseLong(_pdu.args[1]);
		    	MeetingModel oldMeetingModel = MeetingDao.queryParentMeetingById(meetingId);
		    	if (oldMeetingModel != null) {
		    		oldMeetingModel.setChildMeetingId(meetingId);
		    		MeetingDao.updateMeetingByMeetingId(oldMeetingModel);
		    		meetingId = oldMeetingModel.getMeetingId();
		    	}
		    	
		    	intent.putExtra("meeting_id", meetingId);
		    } else {
		    	intent = new Intent("meeting_modify_failed");
		    }
			break;
		case S2C_MeetingNotify.TYPE_MEETING_MEMBER_MODIFY:
		    if (_pdu.result == 1) {
		    	// args[0] is a member type byte and args[1] is the meeting id. This branch only
		    	// reports them and changes nothing in storage.
		    	byte type = Byte.parseByte(_pdu.args[0]);
		    	long meetingId = Long.parseLong(_pdu.args[1]);
		    	intent = new Intent("meeting_member_modify_success");
		    	intent.putExtra("meeting_id", meetingId);
		    	intent.putExtra("meeting_member_type", type);
		    } else {
		    	intent = new Intent("meeting_member_modify_failed");
		    }
			break;
		// On success, the stored meeting is marked cancelled with its participant count reset to
		// 0, and the current user's numBought is reset to 0. Each update happens only if its row
		// exists. The failure branch still parses args[0] so the receiver knows which meeting
		// failed.
		case S2C_MeetingNotify.TYPE_MEETING_CANCLE:
		    if (_pdu.result == 1) {
		    	long meetingId = Long.parseLong(_pdu.args[0]);
		    	MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
		    	if (meetingModel != null) {
		    		meetingModel.setStatus(MeetingGlobal.MEETING_STATUS_CANCEL);
		    		meetingModel.setParticipantedCount(0);
		    		MeetingDao.updateMeetingByMeetingId(meetingModel);
		    	}
		    	
		    	MeetingMemberModel memberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId, LorsatoApp.getInstance().getRoot().getMe().accountId);
		    	if (memberModel != null) {
		    		memberModel.setNumBought(0);
		    		MeetingMemberDao.updateMeetingMemberByMemberId(memberModel);
		    	}
		    	
		    	intent = new Intent("meeting_cancel_success");
		    	intent.putExtra("meeting_id", meetingId);
		    } else {
		    	intent = new Intent("meeting_cancel_failed");
		    	intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
		    }
		    break;
		case S2C_MeetingNotify.TYPE_MEETING_NOT_EXISIT:
		    // Runs without checking result. The meeting's local data is removed whenever the
		    // server reports that the meeting does not exist.
		    deleteMeeting(Long.parseLong(_pdu.args[0]));
		    MeetingGroupDao.deleteMeetingGroupByMeetingId(Long.parseLong(_pdu.args[0]));
		    intent = new Intent("meeting_not_exisit");
		    intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
			break;
		case S2C_MeetingNotify.TYPE_JOIN_MEETING_COMMENT:
		    if (_pdu.result == 1) {
		    	// Builds a partial member model holding only the meeting id, the server member id
		    	// and the active flag, and updates by member id, so no stored row is looked up
		    	// first.
		    	MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
		    	meetingMemberModel.setMeetingId(Long.parseLong(_pdu.args[0]));
		    	meetingMemberModel.setMeetingMemberId(Long.parseLong(_pdu.args[1]));
		    	meetingMemberModel.setActive(true);
		    	MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
		    	intent = new Intent("meeting_join_comment_success");
		    } else {
		    	intent = new Intent("meeting_join_comment_failed");
		    }
			break;
		case S2C_MeetingNotify.TYPE_APPLY_RELATE_GROUP:
		    if (_pdu.result == 1) {
		    	intent = new Intent("meeting_apply_related_group_success");
		    } else {
		    	intent = new Intent("meeting_apply_related_group_failed");
		    }
			break;
		// Both types share this branch. A failed result leaves intent null, so no broadcast is
		// sent.
		case S2C_MeetingNotify.TYPE_DISCONNECT_GROUP:
		case S2C_MeetingNotify.TYPE_CANCEL_APPLY_GROUP:
		    if (_pdu.result == 1) {
		    	delMeetingGroup(Long.parseLong(_pdu.args[0]));
		    	intent = new Intent("meeting_delete_related_group");
		    	intent.putExtra("meeting_group_id", Long.parseLong(_pdu.args[0]));
		    }
			break;
		case S2C_MeetingNotify.TYPE_MEETING_COMMENT_MSG_ADD:
		    if (_pdu.result == 1) {
		    	intent = new Intent("meeting_comment_add_success");
		    } else {
		    	intent = new Intent("meeting_comment_add_failed");
		    }
			break;
		// As with the next two branches, nothing is broadcast unless result is 1.
		case S2C_MeetingNotify.TYPE_APPLY_RELATE_GROUP_NOT_EXISIT:
		    if (_pdu.result == 1) {
		    	intent = new Intent("meeting_apply_related_group_not_exsist");
		    }
			break;
		case S2C_MeetingNotify.TYPE_APPLY_RELATE_GROUP_DISCONNECT:
		    if (_pdu.result == 1) {
		    	intent = new Intent("meeting_apply_related_group_disconnect");
		    	intent.putExtra("meeting_group_id", Long.parseLong(_pdu.args[0]));
		    }
			break;
		// Stores the new valid value from args[1] on the meeting. Intent stays null, so no
		// broadcast is sent.
		case S2C_MeetingNotify.TYPE_CHANGE_MEETING_VALID:
		    if (_pdu.result == 1) {
		    	MeetingModel meetingModel = new MeetingModel();
		    	meetingModel.setMeetingId(Long.parseLong(_pdu.args[0]));
		    	meetingModel.setValid(Integer.parseInt(_pdu.args[1]));
		    	MeetingDao.updateMeetingByMeetingId(meetingModel);
		    }
		    break;
		case S2C_MeetingNotify.TYPE_EDIT_REJECT_MEETING:
		    if (_pdu.result == 1) {
		    	intent = new Intent("edit_reject_meeting_success");
		    	intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
		    } else {
		    	intent = new Intent("edit_reject_meeting_failed");
		    }
		    break;
		case S2C_MeetingNotify.TYPE_CANCEL_REGIST_MEETING:
		    if (_pdu.result == 1) {
		    	// The args are member id, meeting id and paid quantity. Example: {"55","42","3"}
		    	// sets meeting 42's participant count to 3 and member 55's numBought to 0. Both
		    	// writes use fresh partial models and do no lookup first.
		    	long memberId = Long.parseLong(_pdu.args[0]);
		    	long meetingId = Long.parseLong(_pdu.args[1]);
		    	int paidQuantity = Integer.parseInt(_pdu.args[2]);
		    	intent = new Intent("meeting_cancel_regist_success");
		    	
		    	MeetingModel meetingModel = new MeetingModel();
		    	meetingModel.setMeetingId(meetingId);
		    	meetingModel.setParticipantedCount(paidQuantity);
		    	MeetingDao.updateMeetingByMeetingId(meetingModel);
		    	
		    	MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
		    	meetingMemberModel.setMeetingId(meetingId);
		    	meetingMemberModel.setNumBought(0);
		    	meetingMemberModel.setMeetingMemberId(memberId);
		    	MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
		    }
		    break;
		// args[0] is the server's limit, handed to the receiver. The action strings here and in
		// the next branch must match their receivers exactly as spelled.
		case S2C_MeetingNotify.TYPE_MEETING_EDIT_MAX_PARTICIPANTS_ERROR:
			if (_pdu.result == 1) {
				int maxParticipants = Integer.parseInt(_pdu.args[0]);
				intent = new Intent("meeting_edit_max_participants_faild");
				intent.putExtra("meeting_max_participants", maxParticipants);
			}	
			break;
		case S2C_MeetingNotify.TYPE_MEETING_EDIT_MAX_COMPANIONS_ERROR:
			if (_pdu.result == 1) {
				int maxCompanions = Integer.parseInt(_pdu.args[0]);
				intent = new Intent("meeting_edit_max_cpmpanions_faild");
				intent.putExtra("meeting_max_companions", maxCompanions);
			}
			break;
		// Stores the server's current participant count from args[1], if the meeting row exists,
		// so the screen shows the real remaining quantity.
		case S2C_MeetingNotify.TYPE_MEETING_QUANTITY_NOT_ENOUGH:
			if (_pdu.result == 1) {
				MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(Long.parseLong(_pdu.args[0]));
				if (meetingModel != null) {
					meetingModel.setParticipantedCount(Integer.parseInt(_pdu.args[1]));
					MeetingDao.updateMeetingByMeetingId(meetingModel);
				}
				intent = new Intent("meeting_quantity_not_enough");
			}
			break;
		// The braces give title and meetingModel their own scope inside the switch. This branch
		// runs without checking result: it sets valid to 0 and passes the title from args[1] on to
		// the receiver.
		case S2C_MeetingNotify.TYPE_MEETING_IS_NOT_VALID: {
			String title = _pdu.args[1];
			MeetingModel meetingModel = new MeetingModel();
	    	meetingModel.setMeetingId(Long.parseLong(_pdu.args[0]));
	    	meetingModel.setValid(0);
	    	MeetingDao.updateMeetingByMeetingId(meetingModel);
			intent = new Intent("meeting_is_not_valid");
			intent.putExtra("invalidTitle", title);
			intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
			break;
		}
		// Runs without checking result. args[0] is parsed as an int and sent as the action_cash
		// extra.
		case S2C_MeetingNotify.TYPE_MEETING_ACCOUNT_CASH_NOT_ENOUGH:
			int newcash = Integer.parseInt(_pdu.args[0]);
			intent = new Intent("meeting_account_cash_not_enough");
			intent.putExtra("action_cash", newcash);
			break;
		case S2C_MeetingNotify.TYPE_MEETING_NUM_BOUGHT_ERROR:
			if (_pdu.result == 1) {
				// Looked up by member id in args[0]. numBought is overwritten with the server's
				// value from args[1].
				MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMemberId(Long.parseLong(_pdu.args[0]));
				if (meetingMemberModel != null) {
					meetingMemberModel.setNumBought(Integer.parseInt(_pdu.args[1]));
					MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
				}
				intent = new Intent("action_meeting_num_bought_error");
			}
			break;
		case S2C_MeetingNotify.TYPE_MEETING_SOLD_OUT:
			if (_pdu.result == 1) {
				MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(Long.parseLong(_pdu.args[0]));
				if (meetingModel != null) {
					meetingModel.setParticipantedCount(Integer.parseInt(_pdu.args[1]));
					MeetingDao.updateMeetingByMeetingId(meetingModel);
				}
				intent = new Intent("meeting_sold_out");
			}
			break;
		// Overwrites the stored status with the numeric status the server sends in args[1].
		case S2C_MeetingNotify.TYPE_MEETING_TIME_OUT:
			if (_pdu.result == 1) {
				MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(Long.parseLong(_pdu.args[0]));
				if (meetingModel != null) {
					meetingModel.setStatus(Integer.parseInt(_pdu.args[1]));
					MeetingDao.updateMeetingByMeetingId(meetingModel);
				}
				intent = new Intent("meeting_time_out");
			}
			break;
		case S2C_MeetingNotify.TYPE_MEETING_ALREADY_CHECK_IN:
		    intent = new Intent("action_meeting_already_check_in");
		    intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
		    intent.putExtra("account_id", Long.parseLong(_pdu.args[1]));
			break;
		// The ids and the time default to 0, so a failed check-in still broadcasts, with result
		// set and zeros in every id. On success the six args are meeting id, account id, avatar
		// version, name, number bought and attend time.
		case S2C_MeetingNotify.TYPE_MEETING_CHECK_IN:
			long meetingId = 0;
			long accountId = 0;
			long timeAttend = 0;
		    if (_pdu.result == 1) {
		    	meetingId = Long.parseLong(_pdu.args[0]);
		    	accountId = Long.parseLong(_pdu.args[1]);
		    	int avatarVersion = Integer.parseInt(_pdu.args[2]);
		    	String name = _pdu.args[3];
		    	int nBought = Integer.parseInt(_pdu.args[4]);
		    	timeAttend = Long.parseLong(_pdu.args[5]);
		    	MeetingMemberModel meetingMemberModel = new MeetingMemberModel(meetingId, accountId, avatarVersion, nBought, name, timeAttend, false);
		    	// The check-in row is found by meeting id and account id. It is inserted the first
		    	// time and updated if the same member checks in again.
		    	if (MeetingCheckInMemberDao.queryMeetingCheckInMemberByMeetingIdAndAccountId(meetingId, accountId) == null) {
		    		MeetingCheckInMemberDao.insertMeetingCheckInMember(meetingMemberModel);
		    	} else {
		    		MeetingCheckInMemberDao.updateMeetingMemberByMeetingIdAndAccountId(meetingMemberModel);
		    	}
		    }
		    intent = new Intent("action_meeting_check_in");
		    intent.putExtra("result", _pdu.result);
		    intent.putExtra("meeting_id", meetingId);
		    intent.putExtra("account_id", accountId);
		    intent.putExtra("meeting_time_attend", timeAttend);
			break;
		// Operator changes are only reported: the raw result and the meeting id are passed through
		// and nothing is stored.
		case S2C_MeetingNotify.TYPE_MEETING_DELETE_OPERATOR:
		    intent = new Intent("action_meeting_delete_operator");
		    intent.putExtra("result", _pdu.result);
		    intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
			break;
		case S2C_MeetingNotify.TYPE_MEETING_ADD_OPERATOR:
			intent = new Intent("action_meeting_add_operator");
			intent.putExtra("result", _pdu.result);
			intent.putExtra("meeting_id", Long.parseLong(_pdu.args[0]));
			break;
		}
		// Branches that have nothing to report leave intent null, and this check skips the
		// broadcast for them.
		if (intent != null) {
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
		}
	}
	
	private void delMeetingGroup(long meetingGroupId) {
		MeetingGroupDao.deleteMeetingGroupById(meetingGroupId);
	}

	/**
	 * Removes the meeting row, its content rows, only the current user's membership row, and the
	 * meeting's group links. Other members' rows for the meeting are not touched.
	 */
	private void deleteMeeting(long _meetingId) {
		MeetingDao.deleteMeetingByMeetingId(_meetingId);
		MeetingContentDao.deleteMeetingContentByMeetingId(_meetingId);
		MeetingMemberDao.deleteMeetingMemberByMeetingIdAndAccountId(_meetingId, LorsatoApp.getInstance().getRoot().getMe().accountId);
		MeetingGroupDao.deleteMeetingGroupByMeetingId(_meetingId);
	}
	
	/**
	 * Maps rows created locally onto the ids the server assigned. The args are the local meeting
	 * row id, the server meeting id, the local member row id and the server member id, then pairs
	 * of content ids. Example: {"5","42","9","77","1","100","2","101"} gives row 5 meeting id 42,
	 * member row 9 id 77 and meeting 42, content row 1 id 100 and content row 2 id 101. The tail
	 * must have an even length.
	 */
	private void updateMeetingData(S2C_MeetingNotify _pdu) {
		long localMeetingId = Long.parseLong(_pdu.args[0]);
		long meetingId = Long.parseLong(_pdu.args[1]);
		long localMemberId = Long.parseLong(_pdu.args[2]);
		long meetingMemberId = Long.parseLong(_pdu.args[3]);
		// remaining args are pairs of (local content id, server content id)
		String[] contentIds = new String[_pdu.args.length-4];
		System.arraycopy(_pdu.args, 4, contentIds, 0, _pdu.args.length-4);
		ArrayList<Long> localMeetingContentIds = new ArrayList<Long>(0);
		ArrayList<Long> meetingContentIds = new ArrayList<Long>(0);
		int i = 0;
		for (i=0;i<contentIds.length;i+=2) {
			localMeetingContentIds.add(Long.parseLong(contentIds[i]));
			meetingContentIds.add(Long.parseLong(contentIds[i+1]));
		}
		MeetingModel meetingModel = new MeetingModel();
		meetingModel.setId(localMeetingId);
		meetingModel.setMeetingId(meetingId);
		MeetingDao.updateMeetingById(meetingModel);
		MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
		meetingMemberModel.setId(localMemberId);
		meetingMemberModel.setMeetingMemberId(meetingMemberId);
		meetingMemberModel.setMeetingId(meetingId);
		meetingMemberModel.setActive(true);
		MeetingMemberDao.updateMeetingMemberById(meetingMemberModel);
		// One content model is reused for every pair, and both ids are overwritten before each
		// update call.
		MeetingContentModel meetingContentModel = new MeetingContentModel();
		for (i=0;i<localMeetingContentIds.size();i++) {
			meetingContentModel.setId(localMeetingContentIds.get(i));
			meetingContentModel.setMeetingContentId(meetingContentIds.get(i));
			MeetingContentDao.updateMeetingContent(meetingContentModel);
		}
	}
	
	/**
	 * Only TYPE_BY_TIME results are written to the database, and timeType decides which home list
	 * action is used. Other searches are only broadcast. The meeting list and the member list are
	 * parallel, with index i in each holding the same meeting.
	 */
	public void s2c_meetingSearch(S2C_MeetingSearch _pdu) {
		Intent intent = null;
		if (_pdu.type == S2C_MeetingSearch.TYPE_BY_TIME) {
			
			switch (_pdu.timeType) {
			case MeetingGlobal.TYPE_FUTURE:
				intent = new Intent("meeting_home_future_list_query");
				break;
			case MeetingGlobal.TYPE_PAST:
				intent = new Intent("meeting_home_past_list_query");
				break;
			case MeetingGlobal.TYPE_INSESSION:
				intent = new Intent("meeting_home_current_list_query");
				break;
			}
			
			for (int i = 0; i < _pdu.meetingModelList.size(); i++) {
				saveMeetingData(_pdu.meetingModelList.get(i), _pdu.meetingMemberModelList.get(i), null);
			}
		} else {
			intent = new Intent("meeting_search_success");
		}
		intent.putExtra("meeting_list", _pdu.meetingModelList);
		intent.putExtra("meeting_member_list", _pdu.meetingMemberModelList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Persists each meeting and its member at the same index before the broadcast, so receivers
	 * can also read the rows from storage.
	 */
	public void s2c_meetingSearchMine(S2C_MeetingSearchMine _pdu) {
		Intent intent = new Intent("meeting_mine_list_query");
		for (int i = 0; i < _pdu.meetingModelList.size(); i++) {
			saveMeetingData(_pdu.meetingModelList.get(i), _pdu.meetingMemberModelList.get(i), null);
		}
		intent.putExtra("meeting_list", _pdu.meetingModelList);
		intent.putExtra("meeting_member_list", _pdu.meetingMemberModelList);
		intent.putExtra("meeting_mine_type", _pdu.type);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	public void s2c_meetingSearchById(S2C_MeetingSearchById _pdu) {
		// Passes the content list, so the stored contents of this meeting are replaced with the
		// server's copy.
		saveMeetingData(_pdu.meetingModel, _pdu.meetingMemberModel, _pdu.meetingContents);
		Intent intent = new Intent("meeting_detail_success");
		intent.putExtra("meeting_model", _pdu.meetingModel);
		intent.putExtra("meeting_member_model", _pdu.meetingMemberModel);
		intent.putExtra("meeting_id", _pdu.meetingModel.getMeetingId());
		// Calls ChatParsingURLThreadPool.deleteMeeting with this meeting's id before the detail
		// broadcast goes out.
		ChatParsingURLThreadPool.getInstance().deleteMeeting(_pdu.meetingModel.getMeetingId());
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Upserts the meeting by server meeting id and the member by meeting id and account id. A null
	 * content list leaves stored contents alone. A non-null list replaces them: all rows for the
	 * meeting are deleted and the list is inserted, so an empty list clears them. That path reads
	 * the meeting id from meetingModel, so meetingModel must be non-null whenever contents are
	 * given.
	 */
	private void saveMeetingData(MeetingModel meetingModel, MeetingMemberModel meetingMemberModel, ArrayList<MeetingContentModel> meetingContentModels) {
		if (meetingModel != null) {
			if (MeetingDao.queryMeetingByMeetingId(meetingModel.getMeetingId()) == null) {
				MeetingDao.insertMeeting(meetingModel);
			} else {
				MeetingDao.updateMeetingByMeetingId(meetingModel);
			}
		}
		if (meetingMemberModel != null) {
			if (MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingMemberModel.getMeetingId(), meetingMemberModel.getAccountId()) == null) {
				MeetingMemberDao.insertMeetingMember(meetingMemberModel);
			} else {
				MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
			}
		}
		if (meetingContentModels != null) {
			MeetingContentDao.deleteMeetingContentByMeetingId(meetingModel.getMeetingId());
			for (MeetingContentModel meetingContentModel : meetingContentModels) {
				MeetingContentDao.insertMeetingContent(meetingContentModel);
			}
		}
	}

	/**
	 * The total is always stored. The cached home rows are replaced only when totalSize is greater
	 * than 0, so a total of 0 leaves the previous rows in place. The broadcast carries no extras,
	 * so receivers must read from storage.
	 */
	public void s2c_homeMeetingData(S2C_HomeMeetingData _pdu) {
		HomeDao.updateValue(MainGlobal.HOME_TYPE_MEETING, _pdu.totalSize);
		if (_pdu.totalSize > 0) {
			HomeMeetingDao.deleteHomeMeeting();
			for (HomeMeetingModel homeMeetingModel : _pdu.homeMeetingModels) {
				HomeMeetingDao.insertHomeMeeting(homeMeetingModel);
			}
		}
		Intent intent = new Intent("action_home_meeting_data");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Passes the referral members straight through, with no local storage.
	 */
	public void s2c_meetingMyReferrals(S2C_MeetingMyReferrals _pdu) {
		Intent intent = new Intent("meeting_my_referrals");
		intent.putExtra("meeting_id", _pdu.meetingId);
		intent.putExtra("meeting_myself_member", _pdu.mySelfMember);
		intent.putExtra("meeting_parent_member", _pdu.parentMember);
		intent.putExtra("meeting_child_members", _pdu.childMembers);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Payment results use sendAppBroadcast, so they reach only receivers inside this package.
	 */
	public void s2c_meetingPayKey(S2C_MeetingPayKey _pdu) {
		Intent intent;
		if (_pdu.result == 1) {
			intent = new Intent("meeting_get_pay_key_success");
			intent.putExtra("pay_key", _pdu.key);
		} else {
			intent = new Intent("meeting_get_pay_key_failed");
		}
		sendAppBroadcast(intent);
	}

	/**
	 * Same pattern as the mine query: store each parallel meeting and member pair, then broadcast
	 * the lists.
	 */
	public void s2c_meetingMyMeetings(S2C_MeetingMyMeetings _pdu) {
		Intent intent = new Intent("my_meeting_query_success");
		for (int i = 0; i < _pdu.meetingModelList.size(); i++) {
			saveMeetingData(_pdu.meetingModelList.get(i), _pdu.meetingMemberModelList.get(i), null);
		}
		intent.putExtra("meeting_list", _pdu.meetingModelList);
		intent.putExtra("meeting_member_list", _pdu.meetingMemberModelList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Stores each parallel meeting and member pair under the same upsert rules before announcing
	 * them.
	 */
	public void s2c_hostHistory(S2C_HostHistory _pdu) {
		Intent intent = new Intent("captain_host_query_success");
		for (int i = 0; i < _pdu.meetingModelList.size(); i++) {
			saveMeetingData(_pdu.meetingModelList.get(i), _pdu.meetingMemberModelList.get(i), null);
		}
		intent.putExtra("meeting_list", _pdu.meetingModelList);
		intent.putExtra("meeting_member_list", _pdu.meetingMemberModelList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Stores the groups first. The broadcast carries no list, so receivers must load the groups
	 * from the database.
	 */
	public void s2c_MeetingRelatedGroupList(S2C_MeetingRelatedGroupList _pdu) {
		saveMeetingGroupData(_pdu.meetingGroupList);
		Intent intent = new Intent("meeting_group_list_success");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Saves the meeting, its member and the replacement contents, then broadcasts the meeting and
	 * its contents.
	 */
	public void s2c_MeetingSearchInSubmit(S2C_MeetingSearchInSubmit _pdu) {
		saveMeetingData(_pdu.meetingModel, _pdu.meetingMemberModel, _pdu.meetingContents);
		Intent intent = new Intent("search_submit_meeting_success");
		intent.putExtra("meeting_model", _pdu.meetingModel);
		intent.putExtra("meeting_content_list", _pdu.meetingContents);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Null entries are skipped. Groups are matched by getId and upserted. Groups that are absent
	 * from the list are not deleted.
	 */
	private void saveMeetingGroupData(ArrayList<MeetingGroupModel> meetingGroupList) {
		for (MeetingGroupModel meetingGroupModel : meetingGroupList) {
			if (meetingGroupModel != null) {
				if (MeetingGroupDao.queryMeetingGroupById(meetingGroupModel.getId()) == null) {
					MeetingGroupDao.insertMeetingGroup(meetingGroupModel);
				} else {
					MeetingGroupDao.updateMeetingGroupById(meetingGroupModel);
				}
			}
		}
	}

	/**
	 * args[0] is parsed before result is checked, so every reply must carry the meeting id. On
	 * success, args 1 to 4 are the meeting status, paid quantity, server member id and numBought.
	 * Example: {"42","2","10","77","1"} sets meeting 42 to status 2 with count 10, and upserts
	 * member 77 with numBought 1.
	 */
	public void s2c_MeetingRegistFree(S2C_MeetingRegistFree _pdu) {
		Intent intent;
		long meetingId = Long.parseLong(_pdu.args[0]);
		if (_pdu.result == 1) {
			intent = new Intent("meeting_regist_free_success");
			int meetingStatus = Integer.parseInt(_pdu.args[1]);
			int paidQuantity = Integer.parseInt(_pdu.args[2]);
			long meetingMemberId = Long.parseLong(_pdu.args[3]);
			int numBought = Integer.parseInt(_pdu.args[4]);
			updateData(meetingId, meetingStatus, paidQuantity, meetingMemberId, numBought);
		} else {
			intent = new Intent("meeting_regist_free_failed");
		}
		intent.putExtra("meeting_id", meetingId);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Uses the same arg layout as the free registration reply and ends in the same updateData
	 * path.
	 */
	public void s2c_MeetingPurchase(S2C_MeetingPurchase _pdu) {
		Intent intent;
		long meetingId = Long.parseLong(_pdu.args[0]);
		if (_pdu.result == 1) {
			intent = new Intent("meeting_purchase_success");
			int meetingStatus = Integer.parseInt(_pdu.args[1]);
			int paidQuantity = Integer.parseInt(_pdu.args[2]);
			long meetingMemberId = Long.parseLong(_pdu.args[3]);
			int numBought = Integer.parseInt(_pdu.args[4]);
			updateData(meetingId, meetingStatus, paidQuantity, meetingMemberId, numBought);
		} else {
			intent = new Intent("meeting_purchase_failed");
		}
		intent.putExtra("meeting_id", meetingId);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * The meeting is updated only if it is already stored, and it is never inserted here. The
	 * current user's membership is upserted by server member id and marked active.
	 */
	private void updateData(long _meetingId, int meetingStatus, int paidQuantity, long meetingMemberId, int numBought) {
		MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(_meetingId);
		if (meetingModel != null) {
			meetingModel.setStatus(meetingStatus);
			meetingModel.setParticipantedCount(paidQuantity);
			MeetingDao.updateMeetingByMeetingId(meetingModel);
		}
		MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
		meetingMemberModel.setMeetingId(_meetingId);
		meetingMemberModel.setAccountId(LorsatoApp.getInstance().getRoot().getMe().accountId);
		meetingMemberModel.setMeetingMemberId(meetingMemberId);
		meetingMemberModel.setNumBought(numBought);
		meetingMemberModel.setActive(true);
		if (MeetingMemberDao.queryMeetingMemberByMemberId(meetingMemberId) != null) {
			meetingMemberModel.setLevel(0); // a level of 0 is not written: the stored one stays
			MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
		} else {
			MeetingMemberDao.insertMeetingMember(meetingMemberModel);
		}
	}

	public void s2c_meetingWXPrepayId(S2C_MeetingWXPrePayId _pdu) {
		Intent intent = new Intent();
		// Success requires both a model and status 1. A missing model takes the failure path.
		if (_pdu.payReqModel != null && _pdu.payReqModel.getStatus() == 1) {
			intent.setAction("action_meeting_get_wx_prepay_id_success");
			intent.putExtra("wx_prepay_id", _pdu.payReqModel);
		} else {
			intent.setAction("action_meeting_get_wx_prepay_id_failed");
		}
		sendAppBroadcast(intent);
	}

	public void s2c_meetingWXOrderQuery(S2C_MeetingWXOrderQuery _pdu) {
		// Always uses the success action. The payment status travels in the extra, and the
		// receiver must check it.
		Intent intent = new Intent("action_meeting_get_wx_pay_success");
		intent.putExtra("meeting_wx_pay_result", _pdu.status);
		sendAppBroadcast(intent);
	}
	
	public void s2c_meetingAllRegistMember(S2C_MeetingAllRegistMember _pdu) {
		// The local check-in list is replaced before the broadcast, so any receiver that reads
		// storage sees the same members.
		saveAllRegistMember(_pdu.meetingId, _pdu.memberList);
		Intent intent = new Intent("action_meeting_all_regist_member");
		intent.putExtra("meeting_id", _pdu.meetingId);
		intent.putExtra("meeting_all_regist_member", _pdu.memberList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Makes a full replacement: every check-in row for the meeting is deleted, then the list is
	 * inserted. An empty list leaves the meeting with no check-in rows.
	 */
	private void saveAllRegistMember(long meetingId, ArrayList<MeetingMemberModel> meetingMemberModels) {
		MeetingCheckInMemberDao.deleteMeetingCheckInMemberByMeetingId(meetingId);
		for (MeetingMemberModel meetingMemberModel : meetingMemberModels) {
			MeetingCheckInMemberDao.insertMeetingCheckInMember(meetingMemberModel);
		}
	}

	public void s2c_meetingOperators(S2C_MeetingOperators _pdu) {
		Intent intent = new Intent("action_meeting_operators");
		intent.putExtra("meeting_operators", _pdu.memberList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	public void s2c_meetingMemberSearch(S2C_MeetingMemberSearch _pdu) {
		// Only a member who has bought at least one place is added to the check-in table. The
		// insert runs without a lookup first. The broadcast is sent even when the model is null.
		if (_pdu.meetingMemberModel != null && _pdu.meetingMemberModel.getNumBought() > 0) {
			MeetingCheckInMemberDao.insertMeetingCheckInMember(_pdu.meetingMemberModel);
		}
		Intent intent = new Intent("action_meeting_member_search");
		intent.putExtra("meeting_id", _pdu.meetingId);
		intent.putExtra("meeting_member_model", _pdu.meetingMemberModel);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	public void s2c_aliPayOrderInfo(S2C_MeetingAliPayOrderInfo _pdu) {
		Intent intent;
		if (_pdu.result == 1) {
			intent = new Intent("action_meeting_alipay_order_info_success");
			// The order info is sent under the same pay_key extra name that the pay key reply
			// uses.
			intent.putExtra("pay_key", _pdu.orderInfo);
		} else {
			intent = new Intent("action_meeting_alipay_order_info_failed");
		}
		sendAppBroadcast(intent);
	}

	/**
	 * setPackage limits delivery to receivers in this app's own package, so other installed apps
	 * do not receive these payment broadcasts.
	 */
	private void sendAppBroadcast(Intent intent) {
		Context context = LorsatoApp.getInstance().getApplicationContext();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
}
