/*
 * Turns one server-pushed group chat message into a stored chat row, then tells the rest of the
 * app about it. It first makes sure a local group record exists, asking the server for group
 * details at most once per group. Next it fills one shared message model with the fields for the
 * content type and hands it to the matching ChatDao insert. Only a successful insert leads to the
 * broadcast and to any vibration or sound.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.pdu.IChatMsgPduHandler;
import com.lorsato.w.pdu.s2c.S2C_ChatMsg;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.SoundPoolUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for one incoming group message; each instance wraps a single pdu, and all the work
 * happens in run().
 */
public class HandleGroupMsg implements IChatMsgPduHandler {

	private S2C_ChatMsg pdu;
	/**
	 * One model object is shared by every handler instance and is cleared with resetData() at the
	 * start of each run, so no field carries over from the previous message.
	 */
	private static ChatMsgModel msgGroupEntity = new ChatMsgModel();
	
	/**
	 * Group ids already sent in a sync request during this process; entries are only ever added
	 * here, so each group is requested at most once.
	 */
	public static List<Long> alreadySyncGroup = new ArrayList<Long>(0);
	
	public HandleGroupMsg(S2C_ChatMsg pdu) {
		
		this.pdu = pdu;
	}

	@Override
	public void run() {
		
		long id = pdu.id;
		long accountId = pdu.accountId;
		long groupId = pdu.groupId;
		int type = pdu.type;
		String contentData = pdu.contentData;
		long msgTime = pdu.time;
		String nickName = pdu.nickname;
		List<String> atAccountIdList = new ArrayList<String>(0);
		// Stays -1 when the type matches no case, so an unknown type is neither stored nor
		// broadcast.
		long insertResult = -1;
		// 是否显示消息时间：本条消息的时间与群聊里最后一条消息的时间的间隔是否大于一分钟
		long time = ChatDao.queryChatAtLast(groupId);
		// Example: last stored time 1,000,000 and msgTime 1,061,000 gives a gap of 61,000 ms, so
		// needShowTime is 1. On an exact tie, msgTime is then raised by 1 ms so the new row never
		// shares the last message's timestamp.
		int needShowTime = (msgTime - time) > 60000L ? 1 : 0;
		// 如果本条消息时间和群聊里最后一条消息时间相同，则时间+1
		msgTime = (msgTime == time) ? (msgTime + 1) : msgTime;
		long myAccountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		
		// 判断群聊是否存在，不存在则从服务器端同步群聊信息
		if(!ChatGroupDao.isExistedOfChatGroup(groupId)) {
			// 先设置一个新的群聊到数据库
			ChatGroupModel model = new ChatGroupModel(groupId, "", "", 0, false, false, 0, false, 0, "", "", "");
			// The blank placeholder row is written first, so the later group and member lookups in
			// this run find a group record.
			ChatGroupDao.insertGroupFromServer(model);
			
			// 只保存发送者和自己的成员信息
			ChatGroupMemberDao.queryAndSave(groupId, accountId);
			// Member rows for both the sender and the local user are saved here, before the
			// nickname fallback below reads the sender's name from them.
			ChatGroupMemberDao.queryAndSave(groupId, myAccountId);
			
			// 同一群聊不去重复从服务器上同步群聊的信息
			boolean needSyncFlag = true;
			// Linear scan over alreadySyncGroup; a match means a sync for this group was already
			// sent.
			Iterator<Long> iterator = alreadySyncGroup.iterator();
			while(iterator.hasNext()) {
				if(groupId == iterator.next()) {
					needSyncFlag = false;
					break;
				}
			}
			
			if(needSyncFlag) {
				// 发送群聊同步指令
				LorsatoApp.getInstance().getRoot().getC2SCtrl().chatSyncGroupList(new Long[]{groupId});
				
				// The id is recorded right after the request, so later messages for the same group
				// skip the sync even if its details have not arrived yet.
				alreadySyncGroup.add(groupId);
			}
		}
		
		// When the pdu carries no nickname, the name stored for the sender in this group is used
		// instead.
		if(Validator.isEmpty(nickName)) {
			nickName = ChatGroupMemberDao.getNameByAccountIdAndGroupId(groupId, accountId);
		}
		
		// 群聊
		msgGroupEntity.resetData();
		msgGroupEntity.setMsgContentType(type);
		msgGroupEntity.setTime(msgTime);
		msgGroupEntity.setName(nickName);
		msgGroupEntity.setAccountId(accountId);
		msgGroupEntity.setGroupId(groupId);
		msgGroupEntity.setNeedShowTime(needShowTime);
		msgGroupEntity.setSuccess(1);
		msgGroupEntity.setServerChatMsgId(id);
		msgGroupEntity.setIsRead(1);
		msgGroupEntity.setNeedServerDataFlag(1);
		
		// Each case sets a numeric message type and the fields it needs, then picks its own
		// ChatDao insert method.
		switch (type) {
			case ChatGlobal.CHAT_TYPE_TXT:
				msgGroupEntity.setMsgType(0);
				try {
					// If contentData is not valid JSON, the exception is only logged and the text
					// message is still inserted with whatever fields were set before the failure.
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("chat_txt_msg_content")) {
						msgGroupEntity.setText(obj.getString("chat_txt_msg_content"));
					}
					// 将源数据存入到filePath
					msgGroupEntity.setFilePath(contentData);
					// Mentioned ids are kept as strings, so the later check compares against the
					// local account id turned into a string.
					if(!obj.isNull("at_account_id_list")) {
						JSONArray array = obj.getJSONArray("at_account_id_list");
						for (int i = 0; i < array.length(); i++) {
							atAccountIdList.add(array.getString(i));
						}
					}
					// The color_len value is stored in the duration field of the model.
					if(!obj.isNull("color_len")) {
						msgGroupEntity.setDuration(obj.getInt("color_len"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				insertResult = ChatDao.insertTxtMsg(msgGroupEntity);
				break;
			case ChatGlobal.CHAT_TYPE_IMG: {
				String imgUri = Common.getOrignalPicUri(1, id);
				int imgHeight = 0;
				int imgWidth = 0;
				// contentData is read as "height,width"; "480,640" gives height 480 and width 640.
				// If the width part fails to parse, the height already read stays and the width
				// stays 0.
				if(contentData != null) {
					String[] imgResolution = contentData.split(",");
					if(imgResolution.length >= 2) {
						try {
							imgHeight = Integer.valueOf(imgResolution[0]);
							imgWidth = Integer.valueOf(imgResolution[1]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				msgGroupEntity.setMsgType(1);
				msgGroupEntity.setFilePath(imgUri);
				msgGroupEntity.setPicHeight(imgHeight);
				msgGroupEntity.setPicWidth(imgWidth);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertImgMsg(msgGroupEntity);
				break;
			}
			case ChatGlobal.CHAT_TYPE_AUDIO: {
				// Example: if the audio URI ends in "/abc", the local path is the chat audio cache
				// directory followed by "abc". The remote URI itself is kept in the text field.
				String audioUri = Common.getAudioUri(1, id);
				int duration = 0;
				try {
					// A missing or non-numeric duration is logged and left at 0.
					duration = Integer.parseInt(contentData);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String filePath = AppCacheDirUtil.getChatAudioDirPath();
				String[] resultStr = audioUri.split("/");
				int len = resultStr.length;
				String path = filePath + resultStr[len - 1];
				msgGroupEntity.setMsgType(2);
				msgGroupEntity.setFilePath(path);
				msgGroupEntity.setDuration(duration);
				msgGroupEntity.setLoadedComplete(0);
				msgGroupEntity.setPlayed(1);
				msgGroupEntity.setText(audioUri);
				insertResult = ChatDao.insertAudioMsg(msgGroupEntity);
				break;
			}
			case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
				try {
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("share_image_url")) {
						msgGroupEntity.setFilePath(obj.getString("share_image_url"));
					}
					if(!obj.isNull("share_id")) {
						msgGroupEntity.setSharedId(obj.getLong("share_id"));
					}
					if(!obj.isNull("share_bonus")) {
						msgGroupEntity.setBonus(obj.getLong("share_bonus"));
					}
					// Only the title and description are copied into a new, smaller JSON object
					// that becomes the message text. Any other keys in contentData are dropped.
					JSONObject contentObj = new JSONObject();
					if(!obj.isNull("share_title")) {
						contentObj.put("share_title", obj.getString("share_title"));
					}
					if(!obj.isNull("share_description")) {
						contentObj.put("share_description", obj.getString("share_description"));
					}
					msgGroupEntity.setText(contentObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				msgGroupEntity.setMsgType(3);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertSharedMsg(msgGroupEntity);
				break;
			// Unlike the purchase, group and meeting shares, a shared post keeps the whole raw
			// contentData as its text.
			case ChatGlobal.CHAT_TYPE_SHARED_POST:
				try {
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("share_image_url")) {
						msgGroupEntity.setFilePath(obj.getString("share_image_url"));
					}
					if(!obj.isNull("share_id")) {
						msgGroupEntity.setSharedId(obj.getLong("share_id"));
					}
					if(!obj.isNull("share_bonus")) {
						msgGroupEntity.setBonus(obj.getLong("share_bonus"));
					}
					msgGroupEntity.setText(contentData);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				msgGroupEntity.setMsgType(4);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertSharedMsg(msgGroupEntity);
				break;
			// A group share reads no bonus, so the bonus stays at the value left by resetData.
			case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
				try {
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("share_image_url")) {
						msgGroupEntity.setFilePath(obj.getString("share_image_url"));
					}
					if(!obj.isNull("share_id")) {
						msgGroupEntity.setSharedId(obj.getLong("share_id"));
					}
					JSONObject contentObj = new JSONObject();
					if(!obj.isNull("share_title")) {
						contentObj.put("share_title", obj.getString("share_title"));
					}
					if(!obj.isNull("share_description")) {
						contentObj.put("share_description", obj.getString("share_description"));
					}
					msgGroupEntity.setText(contentObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				msgGroupEntity.setMsgType(5);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertSharedMsg(msgGroupEntity);
				break;
			// The meeting text object also keeps the start time as a long and the address.
			case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
				try {
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("share_image_url")) {
						msgGroupEntity.setFilePath(obj.getString("share_image_url"));
					}
					if(!obj.isNull("share_id")) {
						msgGroupEntity.setSharedId(obj.getLong("share_id"));
					}
					if(!obj.isNull("share_bonus")) {
						msgGroupEntity.setBonus(obj.getLong("share_bonus"));
					}
					JSONObject contentObj = new JSONObject();
					if(!obj.isNull("share_title")) {
						contentObj.put("share_title", obj.getString("share_title"));
					}
					if(!obj.isNull("share_start_time")) {
						contentObj.put("share_start_time", obj.getLong("share_start_time"));
					}
					if(!obj.isNull("share_address")) {
						contentObj.put("share_address", obj.getString("share_address"));
					}
					if(!obj.isNull("share_description")) {
						contentObj.put("share_description", obj.getString("share_description"));
					}
					msgGroupEntity.setText(contentObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				msgGroupEntity.setMsgType(6);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertSharedMsg(msgGroupEntity);
				break;
			// The URL goes into the text field, and the link type is then chosen from that text by
			// the pattern chain below.
			case ChatGlobal.CHAT_TYPE_PARSE_LINK:
				try {
					JSONObject obj = new JSONObject(contentData);
					if(!obj.isNull("chat_parse_link_url")) {
						msgGroupEntity.setText(obj.getString("chat_parse_link_url"));
					}
					if(!obj.isNull("chat_parse_link_title")) {
						msgGroupEntity.setWebTitle(obj.getString("chat_parse_link_title"));
					}
					if(!obj.isNull("chat_parse_link_content")) {
						msgGroupEntity.setWebContent(obj.getString("chat_parse_link_content"));
					}
					if(!obj.isNull("chat_parse_link_bonus")) {
						msgGroupEntity.setBonus(obj.getLong("chat_parse_link_bonus"));
					}
					// The preview image URI is built from the server message id.
					msgGroupEntity.setWebImgUrl(Common.getOrignalPicUri(16, id));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The checks run in order and the first match wins: two fixed host substrings,
				// then the server's meeting, post, product and group URL forms. Any other link
				// falls through to the default type.
				if(msgGroupEntity.getText().contains("mp.weixin.qq.com")) {
					msgGroupEntity.setMsgType(7);
				} else if(msgGroupEntity.getText().contains("m.weibo.cn")) {
					msgGroupEntity.setMsgType(8);
				} else if(msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")
						|| msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
					msgGroupEntity.setMsgType(11);
				} else if(msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")
						|| msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
					msgGroupEntity.setMsgType(12);
				} else if(msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")
						|| msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
					msgGroupEntity.setMsgType(10);
				} else if(msgGroupEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")) {
					msgGroupEntity.setMsgType(14);
				} else {
					msgGroupEntity.setMsgType(9);
				}
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertLinkParseMsg(msgGroupEntity);
				break;
			// The raw contentData is stored unchanged as the text.
			case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
				msgGroupEntity.setMsgType(13);
				msgGroupEntity.setText(contentData);
				insertResult = ChatDao.insertLuckyMoney(msgGroupEntity);
				break;
			case ChatGlobal.CHAT_TYPE_GIF: {
				String gifUri = Common.getOrignalPicUri(22, id);
				// As with audio, the local file name is the last "/"-separated segment of the
				// remote URI, placed in the gif cache directory.
				String[] gifUriParts = gifUri.split("/");
				int gifUriPartsLen = gifUriParts.length;
				String filepath = AppCacheDirUtil.getChatGifDirPath() + gifUriParts[gifUriPartsLen - 1];
				msgGroupEntity.setMsgType(35);
				msgGroupEntity.setFilePath(filepath);
				msgGroupEntity.setLoadedComplete(0);
				insertResult = ChatDao.insertGifMsg(msgGroupEntity);
				break;
			}
		}
		
		// A failed insert or an unhandled type ends processing here, with no broadcast and no
		// alert.
		if(insertResult == -1) {
			return;
		} else {
			// Receivers get the filled model and the server message id.
			Intent intent = new Intent("action_chat_rcv_chatmsg");
			intent.putExtra("msgEntity", msgGroupEntity);
			intent.putExtra("id", id);
			// 通知群聊窗口，如果是@群聊的人，发出Intent
			if((ChatGlobal.CHAT_TYPE_TXT == type) && atAccountIdList.contains(Long.toString(myAccountId))) {
				intent.putExtra("atAccountId", myAccountId);
			}
			// The broadcast is sent whether the app is in the foreground or not. Only the
			// vibration and sound below depend on the foreground check.
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			
			// 判断程序是否在前台运行，如果在后台则不震动
			if(LorsatoApp.getInstance().isOnForeground()) {
				// 判断是否是自己屏蔽的群聊
				if(0 == ChatGroupMemberDao.getSilentByAccountIdAndGroupId(groupId, myAccountId)) {
					// 震动提醒，需要判断设置中“新消息是否震动”是否选中
					if(CheckSoundStutasUtil.isSelectVibrate()) {
						VibratorUtil.vibrate(LorsatoApp.getInstance().getApplicationContext(), 500L);
					}
					// 铃声提醒，需要判断设置中“新消息是否有声音”是否选中
					if(CheckSoundStutasUtil.isSelectSound()) {
						// The sound is skipped only when the group chat screen is the running
						// activity and it is showing this same group. Vibration has no such check.
						if(!(AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext()).equals(ChatGroupViewActivity.class.getName())
								&& (groupId == ChatGlobal.currentOperatorId))) {
							SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
						}
					}
				} else {
					// 如果是被@的消息
					if(atAccountIdList.contains(Long.toString(myAccountId))) {
						// 震动提醒，需要判断设置中“新消息是否震动”是否选中
						if(CheckSoundStutasUtil.isSelectVibrate()) {
							// Same two settings checks and the same open-screen test as in the
							// unmuted branch.
							VibratorUtil.vibrate(LorsatoApp.getInstance().getApplicationContext(), 500L);
						}
						// 铃声提醒，需要判断设置中“新消息是否有声音”是否选中
						if(CheckSoundStutasUtil.isSelectSound()) {
							if(!(AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext()).equals(ChatGroupViewActivity.class.getName())
									&& (groupId == ChatGlobal.currentOperatorId))) {
								SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
							}
						}
					}
				}
			}
		}
	}

}
