/*
 * Handles server-to-client communication PDUs for the feedback conversation: send-result
 * notifications, operator replies and typed system messages. Each incoming item becomes one or two
 * CommunicationModel rows, which are stored through TicketMessageDao and then announced with an
 * application-wide broadcast that carries the model as an extra. System messages carry a
 * positional list of strings whose meaning depends on the type, so each branch reads fixed indexes
 * and formats them into a string resource. Some types change local state instead of, or as well
 * as, writing a message: certification status, stored points, product data or a forced logout. The
 * class holds no fields, so each call works only from its PDU and the DAO and resource data it
 * reads.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Intent;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.model.TicketMessageModel;
import com.lorsato.w.pdu.c2s.C2S_CommAction;
import com.lorsato.w.pdu.s2c.S2C_CommNotify;
import com.lorsato.w.pdu.s2c.S2C_CommReplyMsg;
import com.lorsato.w.pdu.s2c.S2C_CommSystemMsg;
import com.lorsato.w.services.AccountService;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Title:CommCtrl Description: 沟通/反馈服务器Pud处理类
 * 
 */
public class CommCtrl {

	/**
	 * Description: 反馈消息发送结果通知处理
	 * 
	 * @param _pdu
	 */
	public void s2c_commNotify(S2C_CommNotify _pdu) {
		// Only TYPE_SEND_MSG is acted on. Any other notify type falls through to default and is
		// ignored, with no storage update and no broadcast.
		switch (_pdu.type) {
		case S2C_CommNotify.TYPE_SEND_MSG: {
			// data[0] carries the local id of the outgoing message as a decimal string.
			// Long.parseLong throws NumberFormatException if it is not one, and that happens
			// before any status is written.
			long localChatMsgId = Long.parseLong(_pdu.data[0]);
			// Status 1 means delivered. Every other value, including 0 or a negative number, takes
			// the timeout path and marks the stored row as failed.
			if (_pdu.status == 1) {
				// 发送成功
				TicketMessageDao.updateSendStatus(localChatMsgId, MeGlobal.COMMUNICATION_SEND_SUCCESS);
				// The stored status is updated before the broadcast, so a receiver that reloads
				// from the table already sees the new state. The localChatMsgId extra lets the
				// receiver find the matching bubble.
				Intent intent = new Intent("action_communication_send_success");
				intent.putExtra("localChatMsgId", localChatMsgId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			} else {
				// 发送超时
				TicketMessageDao.updateSendStatus(localChatMsgId, MeGlobal.COMMUNICATION_SEND_FAIL);
				// The timeout path uses its own action name, so receivers must listen for both
				// actions to track every outcome of a send.
				Intent intent = new Intent("action_send_msg_timeout");
				intent.putExtra("localChatMsgId", localChatMsgId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Description:反馈回复消息处理
	 * 
	 * @param _pdu
	 */
	public void s2c_commReplyMsg(S2C_CommReplyMsg _pdu) {
		// 反馈返回的消息集合对象
		ArrayList<CommunicationModel> datas = new ArrayList<CommunicationModel>(0);
		// These locals are declared once outside the loop and reassigned on each pass. A fresh
		// CommunicationModel is created per reply, so the list never holds the same object twice.
		CommunicationModel msgEntity = null;
		long msgTime;
		String content;
		long time;
		int i;
		long localChatMsgId;
		// For each reply the loop stores it locally, adds it to the broadcast list, and then
		// acknowledges it to the server with TYPE_DEL_MSG and the server ticket id. An empty
		// ticketMsgs list skips the loop and leaves datas empty.
		for (final TicketMessageModel entity : _pdu.ticketMsgs) {
			msgTime = entity.getTimeResponse();
			content = entity.getResponse();
			// 查看是否大于一分钟
			time = TicketMessageDao.queryChatAtLast();
			// A timestamp is shown only when the gap is strictly over one minute. A reply at
			// 1,000,120,000 ms against a last time of 1,000,000,000 ms gives 120,000 > 60,000, so
			// i = 1. A gap of exactly 60,000 ms gives i = 0.
			if (msgTime - time > 60000L) {
				i = 1;
			} else {
				i = 0;
			}
			//给反馈实体赋值
			msgEntity = new CommunicationModel();
			// Replies are stored as received plain text (content type 1, message type 0). They are
			// marked read and successful, and their server chat id is 0.
			msgEntity.setMsgContentType(1);
			msgEntity.setTime(msgTime);
			msgEntity.setName("");
			msgEntity.setNeedShowTime(i);
			msgEntity.setSuccess(1);
			msgEntity.setServerChatMsgId(0);
			msgEntity.setIsRead(1);
			msgEntity.setMsgType(0);
			msgEntity.setText(content);
			// The insert returns the local row id. It is copied back onto the model before the
			// model is added to the list, so receivers can address this row later.
			localChatMsgId = TicketMessageDao.insertTicketTxtMsg(msgEntity);
			msgEntity.setLocalChatMsgId(localChatMsgId);
			datas.add(msgEntity);

			// 向服务器回执该反馈消息
			LorsatoApp.getInstance().getRoot().getC2SCtrl()
					.doCommAction(C2S_CommAction.TYPE_DEL_MSG, entity.getTicketMsgId());
		}
		// 容错处理 如果服务器返回的反馈总数大于零 再发广播通知反馈界面
		if (_pdu.totalSize > 0) {
			// The broadcast depends only on the server's totalSize, not on how many entries the
			// loop processed.
			Intent intent = new Intent("action_feedback_rcv_reply_msg");
			// The list goes out as a single extra under the key msgEntityList, and receivers must
			// read it back under that same key.
			intent.putExtra("msgEntityList", datas);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * Description: 系统消息处理
	 * 
	 * @param _pdu
	 */
	public void s2c_commSystemMsg(S2C_CommSystemMsg _pdu) {
		// 系统消息类型
		int type = _pdu.type;
		// 系统消息所需的相应的时间
		long msgTime = _pdu.time;
		// 根据type去拼接需要相应的字符串
		ArrayList<String> content = _pdu.content;

		// The show-time decision is computed once per system message and shared by every branch
		// below, including the branches that write two rows.
		long time = TicketMessageDao.queryChatAtLast();
		int needShowTime = 0;
		// This is the same one-minute rule used for replies. needShowTime becomes 1 only when the
		// gap is greater than 60,000 ms; an equal or earlier time keeps 0.
		if (msgTime - time > 60000L) {
			needShowTime = 1;
		}
		// Each branch reads fixed positions of content. If a PDU holds fewer entries than a branch
		// reads, ArrayList.get throws IndexOutOfBoundsException. Numeric positions go through
		// parse methods that throw on non-numeric text. Unknown types reach default and are
		// ignored.
		switch (type) {
		case S2C_CommSystemMsg.TYPE_SYS_MSG:
			// A generic system message stores an empty text body and does not read content.
			handleResultMessage(msgTime, needShowTime, "");
			break;
		case S2C_CommSystemMsg.TYPE_PRODUCT_VERIFY_SUCCESS: {// 产品审核成功
			String productSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_product_verify_success);
			// content[0] fills the single placeholder of the product verification-success format.
			String productSucMsg = String.format(productSucFormat, content.get(0));
			handleResultMessage(msgTime, needShowTime, productSucMsg);
		}
			break;
		case S2C_CommSystemMsg.TYPE_PRODUCT_VERIFY_FAILED: {// 产品审核失败
			String productFailFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_product_verify_failed);
			// content[1] is the rejection reason. When it is empty, the generic reason resource is
			// substituted, so the second placeholder always receives some text. content[0] fills
			// the first placeholder.
			String productReason = content.get(1);
			if (Validator.isEmpty(productReason)) {
				productReason = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_verify_failed_reason);
			}
			String productFailMsg = String.format(productFailFormat, content.get(0), productReason);
			handleResultMessage(msgTime, needShowTime, productFailMsg);
		}
			break;
		case S2C_CommSystemMsg.TYPE_POST_COMPLAIN_SUCCESS: {
			// content[1] selects the wording: 0 uses the complained-post resource and 1 the
			// complained-comment resource. content[0] goes through getPostText to build the quoted
			// text.
			int complainType = Integer.parseInt(content.get(1));
			String postText = getPostText(content);
			String postComplainSucFormat = null;
			if (complainType == 0) {
				postComplainSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_post_complain_post_success);
			} else if (complainType == 1) {
				postComplainSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_post_complain_post_comment_success);
			}
			String postComplainSucMsg = String.format(postComplainSucFormat, postText);
			handleResultMessage(msgTime, needShowTime, postComplainSucMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_POST_COMPLAIN_FAILED: {
			// This branch uses the same payload layout as the complaint-success branch, but picks
			// the failure resources for types 0 and 1.
			int complainType = Integer.parseInt(content.get(1));
			String postTexts = getPostText(content);
			String postComplainFailedFormat = null;
			if (complainType == 0) {
				postComplainFailedFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_post_complain_post_failed);
			} else if (complainType == 1) {
				postComplainFailedFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_post_complain_post_comment_failed);
			}
			String postComplainFailedMsg = String.format(postComplainFailedFormat, postTexts);
			handleResultMessage(msgTime, needShowTime, postComplainFailedMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_ID_VERIFY_SUCCESS:
			// 设置为已认证，并发广播
			AccountService.saveAndNotifyIdCertifyStutas(1);
			String idSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_id_verify_success);
			handleResultMessage(msgTime, needShowTime, idSucFormat);
			break;
		// A failed certification only resets the stored status to 0 through AccountService. No
		// chat message is written or broadcast for it.
		case S2C_CommSystemMsg.TYPE_ID_VERIFY_FAILED:
			// 设置认证状态为0，并发广播
			AccountService.saveAndNotifyIdCertifyStutas(0);
			break;
		case S2C_CommSystemMsg.TYPE_APPLY_REFUND: {
			// The refund-application notice formats content[0], content[1] and content[2], in that
			// order, into three placeholders.
			String productApplyRefundFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_product_apply_refund);
			String productApplyMsg = String.format(productApplyRefundFormat, content.get(0), content.get(1),
					content.get(2));
			handleResultMessage(msgTime, needShowTime, productApplyMsg);
		}
			break;
		case S2C_CommSystemMsg.TYPE_COMMENT_VERIFY_SUCCESS:
			// This branch builds its own model instead of calling handleResultMessage, because the
			// notice may be stored as a text-plus-image row.
			String commentSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_comment_verify_success);

			String commentText;
			// A quote that Validator.isEmpty reports as empty is replaced with the empty string
			// before formatting. content[2] fills the second placeholder.
			if (Validator.isEmpty(content.get(0))) {
				commentText = "";
			} else {
				commentText = content.get(0);
			}
			String commentSucMsg = String.format(commentSucFormat, commentText, content.get(2));
			CommunicationModel msgEntity = new CommunicationModel();
			msgEntity.setTime(msgTime);
			msgEntity.setName("");
			msgEntity.setNeedShowTime(needShowTime);
			msgEntity.setSuccess(1);
			msgEntity.setServerChatMsgId(0);
			msgEntity.setIsRead(1);
			msgEntity.setText(commentSucMsg);

			// content[1] is a numeric image id. A positive value makes a text-plus-image row
			// (message type 2, content type 3) whose file path is the original product-comment
			// picture URI. Zero or a negative value stores a plain text row instead.
			if (Long.parseLong(content.get(1)) > 0) {
				msgEntity.setMsgType(2);
				msgEntity.setMsgContentType(3);
				String imgUri = Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_PRODUCT_COMMENT, Long.parseLong(content.get(1)));
				msgEntity.setFilePath(imgUri);
				// 插入反馈系统消息表
				TicketMessageDao.insertTicketTxtImgMsg(msgEntity);

			} else {
				msgEntity.setMsgType(0);
				msgEntity.setMsgContentType(1);
				// 插入反馈系统消息表
				TicketMessageDao.insertTicketTxtMsg(msgEntity);
			}

			// 发出广播
			Intent intent = new Intent("action_feedback_rcv_system_msg");
			// Receivers get the same model that was inserted, under the key msgEntity and the same
			// action that handleResultMessage uses.
			intent.putExtra("msgEntity", msgEntity);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			break;
		case S2C_CommSystemMsg.TYPE_PRODUCT_DELETE:
			String productDeleteFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_product_delete);
			// content[1] is the text shown in the notice and content[0] the product id. Local
			// product data is removed before the notice row is written.
			String productDeleteMsg = String.format(productDeleteFormat, content.get(1));
			deleteProduct(Long.parseLong(content.get(0)));
			handleResultMessage(msgTime, needShowTime, productDeleteMsg);
			break;
		// Both an account-id change and a blocked account force a logout. Neither writes a chat
		// message.
		case S2C_CommSystemMsg.TYPE_CHANGE_ACCOUNT_ID:
			// 强制退出
			AccountService.forceLogOut();
			break;
		case S2C_CommSystemMsg.TYPE_ACCOUNT_BLOCKED:
			// 强制退出
			AccountService.forceLogOut();
			break;
		// This branch is built like the comment-approved branch: content[0] is the quoted text,
		// content[1] is the image id that chooses an image row or a text row, and content[2] fills
		// the second placeholder.
		case S2C_CommSystemMsg.TYPE_COMMENT_DELETE: {
			String commentFailFormat;
			if (type == S2C_CommSystemMsg.TYPE_COMMENT_DELETE) {
				commentFailFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_comment_delete);
			} else {
				commentFailFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_comment_verify_failed);
			}
			String commentContent;
			if (Validator.isEmpty(content.get(0))) {
				commentContent = "";
			} else {
				commentContent = content.get(0);
			}
			String commentFailMsg = String.format(commentFailFormat, commentContent, content.get(2));
			CommunicationModel msgfailEntity = new CommunicationModel();
			msgfailEntity.setTime(msgTime);
			msgfailEntity.setName("");
			msgfailEntity.setNeedShowTime(needShowTime);
			msgfailEntity.setSuccess(1);
			msgfailEntity.setServerChatMsgId(0);
			msgfailEntity.setIsRead(1);
			msgfailEntity.setText(commentFailMsg);
			if (Long.parseLong(content.get(1)) > 0) {
				msgfailEntity.setMsgType(2);
				msgfailEntity.setMsgContentType(3);
				String imgUri = Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_PRODUCT_COMMENT, Long.parseLong(content.get(1)));
				msgfailEntity.setFilePath(imgUri);
				// 插入反馈系统消息表
				TicketMessageDao.insertTicketTxtImgMsg(msgfailEntity);
			} else {
				msgfailEntity.setMsgType(0);
				msgfailEntity.setMsgContentType(1);
				// 插入反馈系统消息表
				TicketMessageDao.insertTicketTxtMsg(msgfailEntity);
			}
			// 发出广播
			Intent intentfail = new Intent("action_feedback_rcv_system_msg");
			intentfail.putExtra("msgEntity", msgfailEntity);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intentfail);
		}
			break;
		// This branch and the group and related-product branches below each format content[0] and
		// content[1] into two placeholders. Each stores the result as plain text through
		// handleResultMessage.
		case S2C_CommSystemMsg.TYPE_PRODUCT_CANCEL_APPLY_GROUP: {
			String cancelApplyGroupFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_cancle_product_apply_group);
			String cancelApplyGroupMsg = String.format(cancelApplyGroupFormat, content.get(0), content.get(1));
			handleResultMessage(msgTime, needShowTime, cancelApplyGroupMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_DISCONNECT_GROUP: {
			String disconnectGroupFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_disconnect_product_group);
			String disconnectGroupMsg = String.format(disconnectGroupFormat, content.get(0), content.get(1));
			handleResultMessage(msgTime, needShowTime, disconnectGroupMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_ACCEPT_RELATED_PRODUCT: {
			String acceptRelatedProductFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_accept_relate_product);
			String acceptRelatedProductMsg = String.format(acceptRelatedProductFormat, content.get(0), content.get(1));
			handleResultMessage(msgTime, needShowTime, acceptRelatedProductMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_REJECT_RELATED_PRODUCT: {
			String rejectRelatedProductFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_reject_relate_product);
			String rejectRelatedProductMsg = String.format(rejectRelatedProductFormat, content.get(0), content.get(1));
			handleResultMessage(msgTime, needShowTime, rejectRelatedProductMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_DISCONNECT_RELATED_PRODUCT: {
			String disconnectRelatedProductFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_disconnect_relate_product);
			String disconnectRelatedProductMsg = String.format(disconnectRelatedProductFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, disconnectRelatedProductMsg);
			break;
		}
		// content[0] fills the single placeholder of the meeting verification-success text.
		case S2C_CommSystemMsg.TYPE_MEETING_VERIFY_SUCCESS: {
			String meetingSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_meeting_verify_success);
			String meetingSucMsg = String.format(meetingSucFormat, content.get(0));
			handleResultMessage(msgTime, needShowTime, meetingSucMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_VERIFY_FAILED: {
			String meetingFailFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_meeting_verify_failed);
			// As in the product failure branch, an empty content[1] falls back to the shared
			// generic reason resource before content[0] and the reason are formatted.
			String meetingReason = content.get(1);
			if (Validator.isEmpty(meetingReason)) {

				meetingReason = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_verify_failed_reason);
			}
			String meetingFailMsg = String.format(meetingFailFormat, content.get(0), meetingReason);
			handleResultMessage(msgTime, needShowTime, meetingFailMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_POST_BEEN_COMPLAINED: {
			// Points are reduced by 10 before the text is built, once for each such notice.
			// content[0] goes through getPostText, and content[1] and content[2] fill the
			// remaining placeholders.
			decreasementPoints();
			String post_text = getPostText(content);
			String postBeenComplainedFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_post_been_complained_and_deleted);
			String postBeenComplainedMsg = String.format(postBeenComplainedFormat, post_text, content.get(1),
					content.get(2));
			handleResultMessage(msgTime, needShowTime, postBeenComplainedMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_COMMENT_BEEN_COMPLAINED: {
			// This branch matches the post branch, including the 10-point deduction, but uses the
			// comment wording.
			decreasementPoints();
			String posttext = getPostText(content);
			String commentBeenComplainedFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_post_comment_been_complained_and_deleted);
			String commentBeenComplainedMsg = String.format(commentBeenComplainedFormat, posttext, content.get(1),
					content.get(2));
			handleResultMessage(msgTime, needShowTime, commentBeenComplainedMsg);
			break;
		}
		// The meeting group and related-meeting branches below follow the two-placeholder pattern
		// with content[0] and content[1].
		case S2C_CommSystemMsg.TYPE_MEETING_CANCEL_APPLY_GROUP: {
			String cancelMeetingApplyGroupFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_cancle_meeting_apply_group);
			String cancelMeetingApplyGroupMsg = String.format(cancelMeetingApplyGroupFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, cancelMeetingApplyGroupMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_DISCONNECT_GROUP: {
			String disconnectMeetingGroupFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_disconnect_meeting_group);
			String disconnectMeetingGroupMsg = String.format(disconnectMeetingGroupFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, disconnectMeetingGroupMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_ACCEPT_RELATED_MEETING: {
			String acceptMeetingRelatedProductFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_accept_relate_meeting);
			String acceptMeetingRelatedProductMsg = String.format(acceptMeetingRelatedProductFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, acceptMeetingRelatedProductMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_REJECT_RELATED_MEETING: {
			String rejectMeetingRelatedProductFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_reject_relate_meeting);
			String rejectMeetingRelatedProductMsg = String.format(rejectMeetingRelatedProductFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, rejectMeetingRelatedProductMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_DISCONNECT_RELATED_MEETING: {
			String disconnectRelatedMeetingFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_disconnect_relate_meeting);
			String disconnectRelatedMeetingMsg = String.format(disconnectRelatedMeetingFormat, content.get(0),
					content.get(1));
			handleResultMessage(msgTime, needShowTime, disconnectRelatedMeetingMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_CHAT_CLOSED_FOR_COMPLAINER: {
			// content[1] is the group id. The locally stored title is preferred; when it is empty,
			// the numeric id is shown instead, so group 42 with no title appears as "42".
			long groupId = Long.parseLong(content.get(1));
			String groupTitle = ChatGroupDao.getGroupTitleByGroupId(groupId);
			if (Validator.isEmpty(groupTitle)) {
				groupTitle = Long.toString(groupId);
			}
			String chatGroupComplainedFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_chat_group_close_for_complainer);
			String chatGroupComplainedMsg = String.format(chatGroupComplainedFormat, groupTitle);
			handleResultMessage(msgTime, needShowTime, chatGroupComplainedMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_CHAT_CLOSED_FOR_OWNER: {
			long group_id = Long.parseLong(content.get(1));
			String group_title = ChatGroupDao.getGroupTitleByGroupId(group_id);
			if (Validator.isEmpty(group_title)) {
				group_title = Long.toString(group_id);
			}
			// content[3] holds optional details. When it is empty, the no-details format is used
			// with two values (title, content[2]); otherwise the three-value format adds
			// content[3].
			if (Validator.isEmpty(content.get(3))) {
				String chatGroupComplainedOwnerFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_chat_group_close_for_owner_no_details);
				String chatGroupComplaineOwnerdMsg = String.format(chatGroupComplainedOwnerFormat, group_title,
						content.get(2));
				handleResultMessage(msgTime, needShowTime, chatGroupComplaineOwnerdMsg);
			} else {
				String chatGroupComplainedOwnerFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
						.getString(R.string.feedback_chat_group_close_for_owner);
				String chatGroupComplaineOwnerdMsg = String.format(chatGroupComplainedOwnerFormat, group_title,
						content.get(2), content.get(3));
				handleResultMessage(msgTime, needShowTime, chatGroupComplaineOwnerdMsg);
			}

			break;
		}
		case S2C_CommSystemMsg.TYPE_CHAT_CLOSED_DISAGREE: {
			// This branch uses the same title lookup and fallback to the numeric group id as the
			// complainer branch, with a single placeholder.
			long groupId1 = Long.parseLong(content.get(1));
			String groupTitle1 = ChatGroupDao.getGroupTitleByGroupId(groupId1);
			if (Validator.isEmpty(groupTitle1)) {
				groupTitle1 = Long.toString(groupId1);
			}
			String chatGroupComplainedDisagreeFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_chat_group_close_disagree);
			String chatGroupComplaineDisagreedMsg = String.format(chatGroupComplainedDisagreeFormat, groupTitle1);
			handleResultMessage(msgTime, needShowTime, chatGroupComplaineDisagreedMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_REFUND_SUCCESS: {
			// The meeting refund notice formats content[0] and content[1] into two placeholders.
			String meetingRefundFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_meeting_refund_success);
			String meetingRefundMsg = String.format(meetingRefundFormat, content.get(0), content.get(1));
			handleResultMessage(msgTime, needShowTime, meetingRefundMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_SYSTEM_RECHARGE: {
			// content[0] is parsed as a long and rendered by ManeyDisplayUtil.getManey before
			// formatting. content[1] fills the second placeholder.
			String rechargeMsg = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_system_recharge);
			String systemRechargeMsg = String.format(rechargeMsg,
					ManeyDisplayUtil.getManey(Long.parseLong(content.get(0))), content.get(1));
			handleResultMessage(msgTime, needShowTime, systemRechargeMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_SYSTEM_DEDUCT: {
			// This branch mirrors the recharge branch, using the deduct wording.
			String deductMsg = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_system_deduct);
			String systemDeductMsg = String.format(deductMsg,
					ManeyDisplayUtil.getManey(Long.parseLong(content.get(0))), content.get(1));
			handleResultMessage(msgTime, needShowTime, systemDeductMsg);
			break;
		}
		// The three registration notices share one payload layout.
		// handleCaptainMeetingResultMessage writes each of them as a card plus a text row.
		case S2C_CommSystemMsg.TYPE_MEETING_REGISTRATION:
		case S2C_CommSystemMsg.TYPE_MEETING_CHANGE_REGISTRATION:
		case S2C_CommSystemMsg.TYPE_MEETING_CANCEL_REGISTRATION: {
			handleCaptainMeetingResultMessage(msgTime, needShowTime, type, content);
			break;
		}
		case S2C_CommSystemMsg.TYPE_BECOME_MEETING_OPERATOR: {
			// content[0] fills the single placeholder. The operator removal branch below uses the
			// same layout.
			String becomeOperatorMsg = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.meeting_become_operator);
			String systemBecomeOperatorMsg = String.format(becomeOperatorMsg, content.get(0));
			handleResultMessage(msgTime, needShowTime, systemBecomeOperatorMsg);
			break;
		}
		case S2C_CommSystemMsg.TYPE_REMOVE_MEETING_OPERATOR: {
			String removeOperatorMsg = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.meeting_remove_operator);
			String systemRemoveOperatorMsg = String.format(removeOperatorMsg, content.get(0));
			handleResultMessage(msgTime, needShowTime, systemRemoveOperatorMsg);
			break;
		}
		// Meeting lucky-money notices share the meeting card layout and differ only in the text
		// row that follows the card.
		case S2C_CommSystemMsg.TYPE_MEETING_ADD_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_MEETING_GET_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_MEETING_REFUND_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_MEETING_CANCEL_REFER_LUCKY_MONEY: {
			handleMeetingResultMessage(msgTime, needShowTime, type, content);
			break;
		}
		// Product lucky-money notices share the product card layout, with a type-specific text
		// row.
		case S2C_CommSystemMsg.TYPE_PRODUCT_ADD_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_PRODUCT_GET_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_PRODUCT_REFUND_REFER_LUCKY_MONEY:
		case S2C_CommSystemMsg.TYPE_PRODUCT_CANCEL_REFER_LUCKY_MONEY: {
			handleProductMessageResult(msgTime, needShowTime, type, content);
			break;
		}
		// Comment rejection is grouped with the purchase notices. Its payload uses the product
		// card layout, with the comment fields at indexes 5 and 6.
		case S2C_CommSystemMsg.TYPE_COMMENT_VERIFY_FAILED:
		case S2C_CommSystemMsg.TYPE_PRODUCT_SHIPPED:
		case S2C_CommSystemMsg.TYPE_PRODUCT_REFUND_SUCCESS:
		case S2C_CommSystemMsg.TYPE_PRODUCT_FIRST_PURCHASE:
		case S2C_CommSystemMsg.TYPE_PRODUCT_CHANGE_QUANTITY: {
			handlePurchaseProduct(msgTime, needShowTime, type, content);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Description:扣除10个积分
	 */
	private void decreasementPoints() {
		// points is stored as text. Integer.parseInt throws NumberFormatException when the stored
		// value is not an integer. The result is not clamped, so a stored 35 becomes 25 and a
		// stored 5 becomes -5.
		String curentPoints = SettingsDao.getValueByName("points");
		SettingsDao.updateValue("points", Integer.toString((Integer
				.parseInt(curentPoints) - 10)));

	}

	/**
	 * getPostText: <br/>
	 * 用于公用部分引用内容的判空
	 */
	private String getPostText(ArrayList<String> _content) {
		String postText;
		// A literal "null" string is treated the same as an empty quote. In either case the
		// post_image resource is returned instead of content[0].
		if (Validator.isEmpty(_content.get(0))
				|| "null".equals(_content.get(0))) {
			postText = LorsatoApp.getInstance().getApplicationContext()
					.getResources().getString(R.string.post_image);
		} else {
			postText = _content.get(0);
		}
		return postText;
	}

	/**
	 * 删除产品及其相关数据
	 */
	private void deleteProduct(long productId) {
		// 删除项目 首先删除产品
		ProductDao.deleteProductByProductId(productId);
		// 删除成交
		DealDao.deleteDealByProductId(productId);
		// 删除产品内容
		ProductContentDao.deleteProductContentByProductId(productId);
		// Rows are deleted in this order: product, deals, content, then membership. The membership
		// row is removed only for the current account and only when the query finds one, so other
		// members' rows are left alone.
		if (null != ProductMemberDao.queryProductMemberByProductIdAndAccountId(
				productId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
			// 清除自己小组成员
			ProductMemberDao.deleteProductMemberByProductIdAndAccountId(
					productId, LorsatoApp.getInstance().getRoot().getMe().accountId);
		}
	}

	/**
	 * Description:处理通用系统消息的结果
	 * 
	 * @param _msgTime
	 *            消息返回时间
	 * @param _needShowTime
	 *            是否显示时间
	 * @param _Msg
	 *            需要显示的消息内容
	 */
	private void handleResultMessage(long _msgTime, int _needShowTime,
			String _Msg) {
		// 给返回消息实体赋值
		CommunicationModel msgEntity = new CommunicationModel();
		// Every generic notice is stored as received plain text: content type 1, message type 0,
		// already read, marked successful, with server chat id 0.
		msgEntity.setMsgContentType(1);
		msgEntity.setTime(_msgTime);
		msgEntity.setName("");
		msgEntity.setNeedShowTime(_needShowTime);
		msgEntity.setSuccess(1);
		msgEntity.setServerChatMsgId(0);
		msgEntity.setIsRead(1); // 设置为已读
		msgEntity.setMsgType(0);
		msgEntity.setText(_Msg);
		// 插入反馈系统消息表
		TicketMessageDao.insertTicketTxtMsg(msgEntity);

		// 发出广播
		Intent intent = new Intent("action_feedback_rcv_system_msg");
		// The insert runs before the broadcast, so a receiver that reloads from the table already
		// sees the row. The model travels under the key msgEntity.
		intent.putExtra("msgEntity", msgEntity);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 处理活动推荐红包通知-增加/转入/退还/取消
	 * 
	 * @param _msgTime
	 * @param _needShowTime
	 * @param _type
	 * @param _content
	 */
	private void handleMeetingResultMessage(long _msgTime, int _needShowTime,
			int _type, ArrayList<String> _content) {
		// Payload layout: [0] meeting id, [1] title image version, [2] title, [3] start time, [4]
		// address, [5] bonus as a float, [6] an integer amount passed to changeFen2Yuan, and [7]
		// an extra id read only for the add type. These parses run before anything is stored, so a
		// malformed number aborts the whole notice.
		long meetingId = Long.parseLong(_content.get(0));
		int titleImgVersion = Integer.parseInt(_content.get(1));
		String title = _content.get(2);
		String meetingStartTime = _content.get(3);
		String address = _content.get(4);
		float bonus = Float.parseFloat(_content.get(5));
		int awardLuckyMoney = Integer.parseInt(_content.get(6));
		// 给返回消息实体赋值
		CommunicationModel msgReferEntity = new CommunicationModel();
		// The card row uses content type 5 and message type 6. The start time goes into the text
		// field, the address into webContent, and operatorId carries the meeting id. The image URL
		// is built from the meeting id and image version.
		msgReferEntity.setMsgContentType(5);
		msgReferEntity.setTime(_msgTime);
		msgReferEntity.setName("");
		msgReferEntity.setNeedShowTime(_needShowTime);
		msgReferEntity.setSuccess(1);
		msgReferEntity.setServerChatMsgId(0);
		msgReferEntity.setIsRead(1); // 设置为已读
		msgReferEntity.setMsgType(6);
		msgReferEntity.setWebTitle(title);
		msgReferEntity.setWebImgUrl(AvatarUtil.getShareMeetingTitleImageUrl(
				meetingId, titleImgVersion));
		msgReferEntity.setText(meetingStartTime);
		msgReferEntity.setWebContent(address);
		msgReferEntity.setOperatorId(meetingId);
		msgReferEntity.setBonus(bonus);
		// 插入反馈系统消息表
		TicketMessageDao.insertReferMsg(msgReferEntity);
		// If the conversion throws, the stack trace is printed and yuan stays empty. The text row
		// is then still written, with a blank amount.
		String yuan = "";
		try {
			yuan = CommonService.changeFen2Yuan(awardLuckyMoney);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		String txtContent = "";
		// Callers pass only the four meeting lucky-money types, and each has a case here. Only the
		// add type reads content[7], formatting it after the amount.
		switch (_type) {
		case S2C_CommSystemMsg.TYPE_MEETING_ADD_REFER_LUCKY_MONEY: {
			long id = Long.parseLong(_content.get(7));
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.referral_bonus_has_been_add);
			txtContent = String.format(stringFormat, yuan, id);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_GET_REFER_LUCKY_MONEY: {
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.referral_bonus_has_been_transfer);
			txtContent = String.format(stringFormat, yuan);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_REFUND_REFER_LUCKY_MONEY: {
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.referral_bonus_has_been_refunded);
			txtContent = String.format(stringFormat, yuan);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_CANCEL_REFER_LUCKY_MONEY: {
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.referral_bonus_has_been_cancelled);
			txtContent = String.format(stringFormat, yuan);
			break;
		}

		}

		// A second, plain-text row follows the card. Both rows share time and needShowTime, and
		// the card is inserted first.
		CommunicationModel msgTxtEntity = new CommunicationModel();
		msgTxtEntity.setMsgContentType(1);
		msgTxtEntity.setTime(_msgTime);
		msgTxtEntity.setName("");
		msgTxtEntity.setNeedShowTime(_needShowTime);
		msgTxtEntity.setSuccess(1);
		msgTxtEntity.setServerChatMsgId(0);
		msgTxtEntity.setIsRead(1); // 设置为已读
		msgTxtEntity.setMsgType(0);
		msgTxtEntity.setText(txtContent);
		// 插入反馈系统消息表
		TicketMessageDao.insertTicketTxtMsg(msgTxtEntity);
		// 发出广播
		Intent intent = new Intent("action_feedback_rcv_reply_refer_lucky_money");
		// Both models travel on one broadcast under separate keys. The captain registration,
		// product lucky-money and purchase handlers also use this action name.
		intent.putExtra("msgTxtEntity",msgTxtEntity);
		intent.putExtra("msgReferEntity", msgReferEntity);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 处理活动通知-队长-新报名通知/改变报名/取消报名
	 * 
	 * @param _msgTime
	 * @param _needShowTime
	 * @param _type
	 * @param _content
	 */
	private void handleCaptainMeetingResultMessage(long _msgTime,
			int _needShowTime, int _type, ArrayList<String> _content) {
		// The first six positions match the meeting lucky-money payload. After them come [6], a
		// name, and [7], an integer count.
		long meetingId = Long.parseLong(_content.get(0));
		int titleImgVersion = Integer.parseInt(_content.get(1));
		String title = _content.get(2);
		String meetingStartTime = _content.get(3);
		String address = _content.get(4);
		float bonus = Float.parseFloat(_content.get(5));
		String name = _content.get(6);
		int count = Integer.parseInt(_content.get(7));
		// 给返回消息实体赋值
		CommunicationModel msgReferEntity = new CommunicationModel();
		msgReferEntity.setMsgContentType(5);
		msgReferEntity.setTime(_msgTime);
		msgReferEntity.setName("");
		msgReferEntity.setNeedShowTime(_needShowTime);
		msgReferEntity.setSuccess(1);
		msgReferEntity.setServerChatMsgId(0);
		msgReferEntity.setIsRead(1); // 设置为已读
		msgReferEntity.setMsgType(6);
		msgReferEntity.setWebTitle(title);
		msgReferEntity.setWebImgUrl(AvatarUtil.getShareMeetingTitleImageUrl(
				meetingId, titleImgVersion));
		msgReferEntity.setText(meetingStartTime);
		msgReferEntity.setWebContent(address);
		msgReferEntity.setOperatorId(meetingId);
		msgReferEntity.setBonus(bonus);
		// 插入反馈系统消息表
		TicketMessageDao.insertReferMsg(msgReferEntity);

		String txtContent = "";
		// Registration and change-of-registration format both name and count. Cancellation formats
		// only the name, so content[7] is parsed but not shown in that case.
		switch (_type) {
		case S2C_CommSystemMsg.TYPE_MEETING_REGISTRATION: {
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.feedback_system_meeting_registration);
			txtContent = String.format(stringFormat, name, count);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_CHANGE_REGISTRATION: {
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(
							R.string.feedback_system_meeting_change_registration);
			txtContent = String.format(stringFormat, name, count);
			break;
		}
		case S2C_CommSystemMsg.TYPE_MEETING_CANCEL_REGISTRATION: {
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(
							R.string.feedback_system_meeting_cancel_registration);
			txtContent = String.format(stringFormat, name);
			break;
		}

		}

		// The text row is stored after the card, with the same time and needShowTime values.
		CommunicationModel msgTxtEntity = new CommunicationModel();
		msgTxtEntity.setMsgContentType(1);
		msgTxtEntity.setTime(_msgTime);
		msgTxtEntity.setName("");
		msgTxtEntity.setNeedShowTime(_needShowTime);
		msgTxtEntity.setSuccess(1);
		msgTxtEntity.setServerChatMsgId(0);
		msgTxtEntity.setIsRead(1); // 设置为已读
		msgTxtEntity.setMsgType(0);
		msgTxtEntity.setText(txtContent);
		// 插入反馈系统消息表
		TicketMessageDao.insertTicketTxtMsg(msgTxtEntity);
		// 发出广播
		Intent intent = new Intent("action_feedback_rcv_reply_refer_lucky_money");
		// This handler uses the same action and extra keys as the lucky-money handlers, so one
		// receiver can handle all card-plus-text notices.
		intent.putExtra("msgTxtEntity",msgTxtEntity);
		intent.putExtra("msgReferEntity", msgReferEntity);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 处理产品推荐红包通知
	 * 
	 * @param _msgTime
	 * @param _needShowTime
	 * @param _type
	 * @param _content
	 */
	private void handleProductMessageResult(long _msgTime, int _needShowTime,
			int _type, ArrayList<String> _content) {
		// Product card payload: [0] product id, [1] title, [2] title image version, [3]
		// description, [4] bonus as a float, [5] an integer amount passed to changeFen2Yuan, and
		// [6] a type-specific value.
		long productId = Long.parseLong(_content.get(0));
		String title = _content.get(1);
		int titleImgVersion = Integer.parseInt(_content.get(2));
		String description = _content.get(3);
		float bonus = Float.parseFloat(_content.get(4));
		int awardLuckyMoney = Integer.parseInt(_content.get(5));
		// 给返回消息实体赋值
		CommunicationModel msgReferEntity = new CommunicationModel();
		// Product cards use content type 4 and message type 5, where meeting cards use 5 and 6.
		// Product cards leave the text field unset and keep the description in webContent.
		msgReferEntity.setMsgContentType(4);
		msgReferEntity.setTime(_msgTime);
		msgReferEntity.setName("");
		msgReferEntity.setNeedShowTime(_needShowTime);
		msgReferEntity.setSuccess(1);
		msgReferEntity.setServerChatMsgId(0);
		msgReferEntity.setIsRead(1); // 设置为已读
		msgReferEntity.setMsgType(5);
		msgReferEntity.setWebTitle(title);
		msgReferEntity.setWebImgUrl(AvatarUtil.getShareProductTitleImageUrl(
				productId, titleImgVersion));
		msgReferEntity.setWebContent(description);
		msgReferEntity.setOperatorId(productId);
		msgReferEntity.setBonus(bonus);
		// 插入反馈系统消息表
		TicketMessageDao.insertReferMsg(msgReferEntity);

		String yuan = "";
		try {
			// As in the meeting handler, a failed conversion leaves yuan empty, and the text row
			// is still written.
			yuan = CommonService.changeFen2Yuan(awardLuckyMoney);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		String txtContent = "";
		switch (_type) {
		case S2C_CommSystemMsg.TYPE_PRODUCT_ADD_REFER_LUCKY_MONEY: {
			long id = Long.parseLong(_content.get(6));
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.referral_bonus_has_been_add_product);
			txtContent = String.format(stringFormat, yuan, id);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_GET_REFER_LUCKY_MONEY: {
			// content[6] is optional here. When it is empty, the amount-only wording is used.
			// Otherwise it is parsed as an integer and placed before the amount, so "12" yields
			// format(stringFormat, 12, yuan).
			if (Validator.isEmpty(_content.get(6))) {
				String stringFormat = LorsatoApp
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.referral_bonus_has_been_transfer_product);
				txtContent = String.format(stringFormat, yuan);
			} else {
				int views = Integer.parseInt(_content.get(6));
				String stringFormat = LorsatoApp
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.referral_bonus_has_been_transfer_n_product);
				txtContent = String.format(stringFormat, views, yuan);
			}

			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_REFUND_REFER_LUCKY_MONEY: {
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(
							R.string.referral_bonus_has_been_refunded_product);
			txtContent = String.format(stringFormat, yuan);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_CANCEL_REFER_LUCKY_MONEY: {
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(
							R.string.referral_bonus_has_been_cancelled_product);
			txtContent = String.format(stringFormat, yuan);
			break;
		}
		}

		// A plain-text row with the formatted notice follows the product card.
		CommunicationModel msgTxtEntity = new CommunicationModel();
		msgTxtEntity.setMsgContentType(1);
		msgTxtEntity.setTime(_msgTime);
		msgTxtEntity.setName("");
		msgTxtEntity.setNeedShowTime(_needShowTime);
		msgTxtEntity.setSuccess(1);
		msgTxtEntity.setServerChatMsgId(0);
		msgTxtEntity.setIsRead(1); // 设置为已读
		msgTxtEntity.setMsgType(0);
		msgTxtEntity.setText(txtContent);
		// 插入反馈系统消息表
		TicketMessageDao.insertTicketTxtMsg(msgTxtEntity);
		// 发出广播
		Intent intent = new Intent("action_feedback_rcv_reply_refer_lucky_money");
		intent.putExtra("msgTxtEntity",msgTxtEntity);
		intent.putExtra("msgReferEntity", msgReferEntity);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * 处理购买产品通知 审核不通过/发货/退款成功/首次购买/更改购买数目
	 * @param _msgTime
	 * @param _needShowTime
	 * @param _type
	 * @param _content
	 */
	private void handlePurchaseProduct(long _msgTime, int _needShowTime,
			int _type, ArrayList<String> _content) {
		// The purchase card reads [0] to [4] in the same layout as the product lucky-money card,
		// with no amount at [5]. Positions [5] and onward depend on the type.
		long productId = Long.parseLong(_content.get(0));
		String productTitle = _content.get(1);
		int titleImgVersion = Integer.parseInt(_content.get(2));
		String description = _content.get(3);
		float bonus = Float.parseFloat(_content.get(4));
		// 给返回消息实体赋值
		CommunicationModel msgReferEntity = new CommunicationModel();
		// The purchase card uses the product card types, 4 for content and 5 for message.
		// operatorId carries the product id.
		msgReferEntity.setMsgContentType(4);
		msgReferEntity.setTime(_msgTime);
		msgReferEntity.setName("");
		msgReferEntity.setNeedShowTime(_needShowTime);
		msgReferEntity.setSuccess(1);
		msgReferEntity.setServerChatMsgId(0);
		msgReferEntity.setIsRead(1); // 设置为已读
		msgReferEntity.setMsgType(5);
		msgReferEntity.setWebTitle(productTitle);
		msgReferEntity.setWebImgUrl(AvatarUtil
				.getShareProductTitleImageUrl(productId, titleImgVersion));
		msgReferEntity.setWebContent(description);
		msgReferEntity.setOperatorId(productId);
		msgReferEntity.setBonus(bonus);
		// 插入反馈系统消息表
		TicketMessageDao.insertReferMsg(msgReferEntity);

		String txtContent = "";
		switch (_type) {
		// First purchase and quantity change both read [5] as the buyer's name and [6] as an
		// integer quantity.
		case S2C_CommSystemMsg.TYPE_PRODUCT_FIRST_PURCHASE: {
			String purchaseAccountName = _content.get(5);
			int numBoughtAfter = Integer.parseInt(_content.get(6));
			String stringFormat = LorsatoApp.getInstance()
					.getApplicationContext().getResources()
					.getString(R.string.feedback_system_product_first_purchase);
			txtContent = String.format(stringFormat, purchaseAccountName,
					numBoughtAfter);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_CHANGE_QUANTITY: {
			String purchase_AccountName = _content.get(5);
			int num_BoughtAfter = Integer.parseInt(_content.get(6));
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(
							R.string.feedback_system_product_change_quantity);
			txtContent = String.format(stringFormat, purchase_AccountName,
					num_BoughtAfter);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_SHIPPED: {
			// [5] is the tracking number, inserted as text.
			String trackingNum = _content.get(5);
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(R.string.feedback_product_shipped);
			txtContent = String.format(stringFormat,trackingNum);
			break;
		}
		case S2C_CommSystemMsg.TYPE_PRODUCT_REFUND_SUCCESS: {
			// [5] is parsed as a float and formatted directly. The format resource decides how
			// many decimals appear.
			float amount = Float.parseFloat(_content.get(5));
			String stringFormat = LorsatoApp
					.getInstance()
					.getApplicationContext()
					.getResources()
					.getString(R.string.feedback_product_refund_success);
			txtContent = String.format(stringFormat, amount);
			break;
		}
		case S2C_CommSystemMsg.TYPE_COMMENT_VERIFY_FAILED:{
			String commentSucFormat = LorsatoApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.feedback_comment_verify_failed);

			String commentText;
			// Comment rejection reads its quote from [5] and its second placeholder from [6]. A
			// quote that Validator.isEmpty reports as empty becomes the empty string.
			if (Validator.isEmpty(_content.get(5))) {
				commentText = "";
			} else {
				commentText = _content.get(5);
			}
			txtContent = String.format(commentSucFormat, commentText, _content.get(6));
			break;
		}
		}

		// The text row is built and stored after the purchase card, with the same time and
		// needShowTime values.
		CommunicationModel msgTxtEntity = new CommunicationModel();
		msgTxtEntity.setMsgContentType(1);
		msgTxtEntity.setTime(_msgTime);
		msgTxtEntity.setName("");
		msgTxtEntity.setNeedShowTime(_needShowTime);
		msgTxtEntity.setSuccess(1);
		msgTxtEntity.setServerChatMsgId(0);
		msgTxtEntity.setIsRead(1); // 设置为已读
		msgTxtEntity.setMsgType(0);
		msgTxtEntity.setText(txtContent);

		// 插入反馈系统消息表
		TicketMessageDao.insertTicketTxtMsg(msgTxtEntity);
		// 发出广播
		Intent intent = new Intent("action_feedback_rcv_reply_refer_lucky_money");
		// Both rows are announced together under msgTxtEntity and msgReferEntity, on the shared
		// card-plus-text action.
		intent.putExtra("msgTxtEntity",msgTxtEntity);
		intent.putExtra("msgReferEntity", msgReferEntity);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);

	}
}
