/*
 * Stores one incoming private chat message from a server packet in the local database and then
 * tells the rest of the app about it. run() reads the packet fields, decides whether a time stamp
 * should be shown, and adds the sender as a contact when the account is unknown. It then fills one
 * shared message entity according to the content type and inserts it with the matching
 * ChatPrivateDao call. Only when that insert returns something other than -1 does it broadcast the
 * entity inside the app package and, while the app is in the foreground, vibrate or play a sound.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.pdu.IChatMsgPduHandler;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateMsg;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.SoundPoolUtil;
import com.lorsato.w.utils.VibratorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlePrivateMsg implements IChatMsgPduHandler {
	private S2C_ChatPrivateMsg pdu;
	/**
	 * Static, so every handler instance reuses this one entity. run() calls resetData() on it
	 * before any setter, and this same object is then put into the broadcast intent.
	 */
	private static ChatPrivateMsgModel msgPrivateEntity = new ChatPrivateMsgModel();

	public HandlePrivateMsg(S2C_ChatPrivateMsg _pdu) {
		this.pdu = _pdu;
	}

	@Override
	public void run() {
		long id = pdu.id;
		long fromAccountId = pdu.fromAccountId;
		long toAccountId = pdu.toAccountId;
		int type = pdu.type;
		String contentData = pdu.contentData;
		long msgTime = pdu.time;

		// Stays -1 when the content type matches no case, which skips the broadcast and the alerts
		// at the end.
		long insertResult = -1;
		boolean needShowTime = false;
		String accountName = pdu.accountName;

		// Value returned for the last chat between these two accounts, compared below with the new
		// message time in milliseconds.
		long time = ChatPrivateDao.queryChatAtLast(fromAccountId, toAccountId);
		// show the time stamp when more than a minute passed since the last message
		if (msgTime - time > 60000L) {
			// Example: a last time of 1,000,000 and a new time of 1,070,000 give 70,000 > 60,000,
			// so the time is shown. A new time of 1,050,000 gives 50,000, so it is not.
			needShowTime = true;
		}
		// keep message times distinct
		if (msgTime == time) {
			// Example: if both are 1,000,000, the new message is stored at 1,000,001.
			msgTime += 1L;
		}

		// insert contact if the account is not known yet
		if (!AccountDao.isAccountExistedById(fromAccountId)) {
			// Uses the sender id and the name carried in the packet; the other constructor values
			// are fixed.
			AccountModel accountmodel = new AccountModel(fromAccountId, 0, 2, "", accountName, 0);
			AccountDao.insertContact(accountmodel);
		}

		// insert into local DB
		msgPrivateEntity.resetData();
		// These fields are set for every content type; the switch below adds the type-specific
		// fields and picks the insert call.
		msgPrivateEntity.setMsgContentType(type);
		msgPrivateEntity.setTime(msgTime);
		msgPrivateEntity.setFromAccountId(fromAccountId);
		msgPrivateEntity.setToAccountId(toAccountId);
		msgPrivateEntity.setNeedShowTime(needShowTime ? 1 : 0);
		msgPrivateEntity.setSuccess(1);
		msgPrivateEntity.setServerChatMsgId(id);
		msgPrivateEntity.setIsRead(1);
		msgPrivateEntity.setNeedServerDataFlag(1);

		switch (type) {
		case ChatGlobal.CHAT_TYPE_TXT:
			msgPrivateEntity.setMsgType(0);
			msgPrivateEntity.setText(contentData);
			insertResult = ChatPrivateDao.insertTxtMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_IMG:
			// The stored path is the remote picture URI built from the message id. contentData
			// carries the size as "height,width", so "480,640" gives height 480 and width 640. A
			// string without a comma, or with non-numbers, throws out of run() because this method
			// does not catch it.
			String imgUri = Common.getOrignalPicUri(10, id);
			String[] imgResolution = contentData.split(",");
			int imgHeight = Integer.valueOf(imgResolution[0]);
			int imgWidth = Integer.valueOf(imgResolution[1]);
			msgPrivateEntity.setMsgType(1);
			msgPrivateEntity.setFilePath(imgUri);
			msgPrivateEntity.setPicHeight(imgHeight);
			msgPrivateEntity.setPicWidth(imgWidth);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertImgMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_AUDIO:
			// The local path is the chat audio cache directory plus the last segment of the remote
			// URI; a URI ending in "/a1.amr" adds "a1.amr". The remote URI is kept as the text,
			// and contentData is parsed as the duration.
			String audioUri = Common.getAudioUri(3, id);
			int duration = Integer.parseInt(contentData);
			String filePath = AppCacheDirUtil.getChatAudioDirPath();
			String[] resultStr = audioUri.split("/");
			filePath += resultStr[resultStr.length - 1];
			msgPrivateEntity.setMsgType(2);
			msgPrivateEntity.setFilePath(filePath);
			msgPrivateEntity.setDuration(duration);
			msgPrivateEntity.setLoadedComplete(0);
			msgPrivateEntity.setPlayed(1);
			msgPrivateEntity.setText(audioUri);
			insertResult = ChatPrivateDao.insertAudioMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
			try {
				// contentData is a JSON object, and each key is read only when it is present and
				// non-null. If parsing fails partway, the fields already set stay, and the message
				// is still stored as a shared message.
				JSONObject obj = new JSONObject(contentData);
				if (!obj.isNull("share_image_url")) {
					msgPrivateEntity.setFilePath(obj.getString("share_image_url"));
				}
				if (!obj.isNull("share_id")) {
					msgPrivateEntity.setSharedId(obj.getLong("share_id"));
				}
				if (!obj.isNull("share_bonus")) {
					msgPrivateEntity.setBonus(obj.getLong("share_bonus"));
				}
				// Only title and description are repacked into a new JSON string, which becomes
				// the message text.
				JSONObject contentObj = new JSONObject();
				if (!obj.isNull("share_title")) {
					contentObj.put("share_title", obj.getString("share_title"));
				}
				if (!obj.isNull("share_description")) {
					contentObj.put("share_description", obj.getString("share_description"));
				}
				msgPrivateEntity.setText(contentObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			msgPrivateEntity.setMsgType(3);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertSharedMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_SHARED_POST:
			try {
				JSONObject obj = new JSONObject(contentData);
				if (!obj.isNull("share_image_url")) {
					msgPrivateEntity.setFilePath(obj.getString("share_image_url"));
				}
				if (!obj.isNull("share_id")) {
					msgPrivateEntity.setSharedId(obj.getLong("share_id"));
				}
				if (!obj.isNull("share_bonus")) {
					msgPrivateEntity.setBonus(obj.getLong("share_bonus"));
				}
				// Unlike the other shared cases, the text keeps the whole received JSON.
				msgPrivateEntity.setText(contentData);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			msgPrivateEntity.setMsgType(4);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertSharedMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
			try {
				// No bonus is read for this type.
				JSONObject obj = new JSONObject(contentData);
				if (!obj.isNull("share_image_url")) {
					msgPrivateEntity.setFilePath(obj.getString("share_image_url"));
				}
				if (!obj.isNull("share_id")) {
					msgPrivateEntity.setSharedId(obj.getLong("share_id"));
				}
				JSONObject contentObj = new JSONObject();
				if (!obj.isNull("share_title")) {
					contentObj.put("share_title", obj.getString("share_title"));
				}
				if (!obj.isNull("share_description")) {
					contentObj.put("share_description", obj.getString("share_description"));
				}
				msgPrivateEntity.setText(contentObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			msgPrivateEntity.setMsgType(5);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertSharedMsg(msgPrivateEntity);
			break;
		case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
			try {
				JSONObject obj = new JSONObject(contentData);
				if (!obj.isNull("share_image_url")) {
					msgPrivateEntity.setFilePath(obj.getString("share_image_url"));
				}
				if (!obj.isNull("share_id")) {
					msgPrivateEntity.setSharedId(obj.getLong("share_id"));
				}
				if (!obj.isNull("share_bonus")) {
					msgPrivateEntity.setBonus(obj.getLong("share_bonus"));
				}
				// Besides title and description, the start time and address are also carried into
				// the text JSON.
				JSONObject contentObj = new JSONObject();
				if (!obj.isNull("share_title")) {
					contentObj.put("share_title", obj.getString("share_title"));
				}
				if (!obj.isNull("share_start_time")) {
					contentObj.put("share_start_time", obj.getLong("share_start_time"));
				}
				if (!obj.isNull("share_address")) {
					contentObj.put("share_address", obj.getString("share_address"));
				}
				if (!obj.isNull("share_description")) {
					contentObj.put("share_description", obj.getString("share_description"));
				}
				msgPrivateEntity.setText(contentObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			msgPrivateEntity.setMsgType(6);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertSharedMsg(msgPrivateEntity);
			break;

		case ChatGlobal.CHAT_TYPE_PARSE_LINK:
			try {
				// The link URL becomes the text, and the title and content go to their own fields.
				// The preview image URI is built from the message id, not read from the JSON.
				JSONObject obj = new JSONObject(contentData);
				if (!obj.isNull("chat_parse_link_url")) {
					msgPrivateEntity.setText(obj.getString("chat_parse_link_url"));
				}
				if (!obj.isNull("chat_parse_link_title")) {
					msgPrivateEntity.setWebTitle(obj.getString("chat_parse_link_title"));
				}
				if (!obj.isNull("chat_parse_link_content")) {
					msgPrivateEntity.setWebContent(obj.getString("chat_parse_link_content"));
				}
				if (!obj.isNull("chat_parse_link_bonus")) {
					msgPrivateEntity.setBonus(obj.getLong("chat_parse_link_bonus"));
				}
				msgPrivateEntity.setWebImgUrl(Common.getOrignalPicUri(15, id));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// pick the message type from the kind of link
			if (msgPrivateEntity.getText().contains("mp.weixin.qq.com")) {
				// These plain substring checks run before the server patterns, so a URL containing
				// either host string anywhere is classified by it first.
				msgPrivateEntity.setMsgType(7);
			} else if (msgPrivateEntity.getText().contains("m.weibo.cn")) {
				msgPrivateEntity.setMsgType(8);
			} else {
				// matches() needs the whole string to match, so a link with anything after the
				// listed parameter falls through to type 9. Only links on the configured server
				// match these patterns.
				if (msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")
						|| msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
					// Example: a server link ending in "meeting?ref=ab12" or "?mtn=x_1" lands
					// here.
					msgPrivateEntity.setMsgType(11);
				} else if (msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")
						|| msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
					msgPrivateEntity.setMsgType(12);
				} else if (msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")
						|| msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
					msgPrivateEntity.setMsgType(10);
				} else if (msgPrivateEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")) {
					msgPrivateEntity.setMsgType(14);
				} else {
					msgPrivateEntity.setMsgType(9);
				}
			}
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertLinkParseMsg(msgPrivateEntity);
			break;

		// handle lucky money
		case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
			// contentData is stored as the text unchanged.
			msgPrivateEntity.setMsgType(13);
			msgPrivateEntity.setText(contentData);
			insertResult = ChatPrivateDao.insertLuckyMoneyMsg(msgPrivateEntity);
			break;
		// handle gif

		case ChatGlobal.CHAT_TYPE_GIF:
			// Named the same way as audio: the GIF cache directory plus the last segment of the
			// remote URI built from the id. Only the local path is stored.
			String gifUri = Common.getOrignalPicUri(23, id);
			String[] gifUriParts = gifUri.split("/");
			String filepath = AppCacheDirUtil.getChatGifDirPath() + gifUriParts[gifUriParts.length - 1];
			msgPrivateEntity.setMsgType(35);
			msgPrivateEntity.setFilePath(filepath);
			msgPrivateEntity.setLoadedComplete(0);
			insertResult = ChatPrivateDao.insertGifMsg(msgPrivateEntity);
			break;
		default:
			break;
		}

		if (insertResult != -1) {
			// send broadcast
			Intent intent = new Intent("action_chat_private_rcv_chatmsg");
			// Receivers get the entity and the server message id; setPackage limits delivery to
			// receivers in this app's package.
			intent.putExtra("msgEntity", msgPrivateEntity);
			intent.putExtra("id", id);
			intent.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);

			// if is on foreground, check vibrate/sound global variable
			if (LorsatoApp.getInstance().isOnForeground()) {
				if (CheckSoundStutasUtil.isSelectVibrate()) {
					// Vibrates for 500 ms when that setting check returns true.
					VibratorUtil.vibrate(LorsatoApp.getInstance().getApplicationContext(), (long) 500);
				}
				// The sound is skipped only when the running activity is the private chat view and
				// ChatGlobal.currentOperatorId equals the sender id.
				if (CheckSoundStutasUtil.isSelectSound()
						&& !(AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext()).equals(
						ChatPrivateViewActivity.class.getName()) && fromAccountId == ChatGlobal.currentOperatorId)) {
					SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
				}
			}
		}
	}

}
