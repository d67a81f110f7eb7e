/*
 * Decodes a page of chat group messages from the server into ChatMsgModel entries for display.
 * Four header blocks come first: sync type, needed count, count in this PDU and server message id.
 * After them come equal-width records, and each record becomes a model whose message type depends
 * on its content type and on whether the sender is the current account. Entries are inserted at
 * the front, which reverses the received order. A second pass then compares each entry's time with
 * its predecessor's, or for the first entry with ChatDao.queryChatAtLast for the group, to set the
 * show-time flag.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.Me;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ShareUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Get group msg list
 * 
 */

public class S2C_ChatMsgList {
	private static Logger logger = Logger
			.getLogger(S2C_ChatGroupList.class.getName());
	public int syncType = 0;
	public int totalNeedSize = 0;
	public int totalSize = 0;
	public long serverMsgId = 0;
	/**
	 * Stays null when the PDU is rejected or totalSize is 0. Otherwise it holds the decoded
	 * messages in reverse of received order.
	 */
	public ArrayList<ChatMsgModel> chatGroupMsgs = null;
	
	public S2C_ChatMsgList(PDU pdu) {
		if (pdu.getPduType() != PDU.S2C_CHAT_MSG_LIST) {
			logger.severe("invalid PDU type: " + pdu.getPduType());
		} else if (pdu.getPduData() == null || pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			// The current account id decides, for every record, whether its message type is the
			// outgoing or the incoming variant.
			Me me = LorsatoApp.getInstance().getRoot().getMe();
			try {
				syncType = PDUUtil.getInt(pdu.getPduData()[0]);
				totalNeedSize = PDUUtil.getInt(pdu.getPduData()[1]);
				totalSize = PDUUtil.getInt(pdu.getPduData()[2]);
				serverMsgId = PDUUtil.getLong(pdu.getPduData()[3]);
				
				if (totalSize > 0) {
					//except first four, others are message data
					int listDataLen = pdu.getPduData().length - 4;
					// Record width is derived from the data. For example, 4 header blocks plus 3
					// records of 7 gives listDataLen 21 and stepLen 7. Only offsets 0 to 6 of each
					// record are read.
					int stepLen = listDataLen / totalSize;
					PDUDataBlock[] listData = new PDUDataBlock[listDataLen];
					System.arraycopy(pdu.getPduData(), 4, listData, 0, listDataLen);
					// Every case below adds at index 0, so the last received record ends up first.
					chatGroupMsgs = new ArrayList<ChatMsgModel>(0);
					for (int i = 0; i < totalSize; i++) {
						int index = i * stepLen;
						long id = PDUUtil.getLong(listData[index]);
						long accountId = PDUUtil.getLong(listData[index + 1]);
						long groupId = PDUUtil.getLong(listData[index + 2]);
						String nickname = PDUUtil.getString(listData[index + 3]);
						long msgTime = PDUUtil.getLong(listData[index + 4]);
						int type = PDUUtil.getInt(listData[index + 5]);
						String contentData = PDUUtil.getString(listData[index + 6]);

						ChatMsgModel msgEntity = new ChatMsgModel();
						msgEntity.setMsgContentType(type);
						msgEntity.setTime(msgTime);
						msgEntity.setName(nickname);
						msgEntity.setAccountId(accountId);
						msgEntity.setGroupId(groupId);
						// Every decoded record gets success flag 1 and read flag 0.
						msgEntity.setSuccess(1);
						msgEntity.setServerChatMsgId(id);
						msgEntity.setIsRead(0);
						// Scratch variables shared by the cases. Each case sets only the ones it
						// uses.
						JSONObject obj, contentObj;
						String imgUri, filePath, audioUri, audioFile, filepath, gifUri;
					    String[] imgSplits, parts;
						int duration, imgWidth, imgHeight, hislen;
						// A content type with no case here builds a model that is never added to
						// the list.
						switch (type) {
						case ChatGlobal.CHAT_TYPE_TXT: // text
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_TXT_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_TXT_MSG);
							}
							
							try {
								// Text content is JSON. A parse failure is printed, and the
								// message is still added with its text unset.
								obj = new JSONObject(contentData);
								if(!obj.isNull("chat_txt_msg_content")) {
									msgEntity.setText(obj.getString("chat_txt_msg_content"));
								}
								// The color_len value is stored in the model's duration field.
								if (!obj.isNull("color_len")) {
									msgEntity.setDuration(obj.getInt("color_len"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							chatGroupMsgs.add(0, msgEntity);
							break;

						case ChatGlobal.CHAT_TYPE_IMG: // picture, content is "height,width"
						{
						imgUri = Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_CHAT, id);
						// Content is "height,width", so "480,640" gives height 480 and width 640.
						// A missing comma or a non-number throws to the outer handler, which ends
						// decoding of all remaining records.
						imgSplits = contentData.split(",");
						imgHeight = Integer.valueOf(imgSplits[0]);
						imgWidth = Integer.valueOf(imgSplits[1]);
						
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_IMG_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_IMG_MSG);
						}

						msgEntity.setFilePath(imgUri);
						msgEntity.setPicHeight(imgHeight);
						msgEntity.setPicWidth(imgWidth);
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						}
						break;
						
						case ChatGlobal.CHAT_TYPE_AUDIO: // voice, content is the duration
						{
					    audioUri = Common.getAudioUri(CommonGlobal.AUDIO_TYPE_CHAT, id);
						// Content is the duration as a decimal string. A non-number throws to the
						// outer handler and stops the whole loop.
						duration= Integer.parseInt(contentData);
						filePath = AppCacheDirUtil.getChatAudioDirPath();
						// The local path is the audio cache directory plus the last segment of the
						// derived URI. For example, a URI split into a, b and c yields the
						// directory followed by c.
						String[] resultStr1 = audioUri.split("/");
						int len1 = resultStr1.length;
						String path1 = filePath + resultStr1[len1 - 1];
						audioFile = path1;

						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_AUDIO_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_AUDIO_MSG);
						}
						msgEntity.setFilePath(audioFile);
						msgEntity.setDuration(duration);
						msgEntity.setPlayed(0);
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						// The text field carries the remote audio URI, while filePath holds the
						// local cache path.
						msgEntity.setText(audioUri);
						chatGroupMsgs.add(0, msgEntity);
						}
						break;
						
						case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
						// Image URL, shared id and bonus go straight into the model. Only title
						// and description are rebuilt into a new JSON object stored as text. A
						// parse failure is printed, and the message is still added.
						try {
							obj = new JSONObject(contentData);
							if(!obj.isNull("share_image_url")) {
								msgEntity.setFilePath(obj.getString("share_image_url"));
							}
							if (!obj.isNull("share_id")) {
								msgEntity.setSharedId(obj.getLong("share_id"));
							}
							if (!obj.isNull("share_bonus")) {
								msgEntity.setBonus(obj.getLong("share_bonus"));
							}
							contentObj = new JSONObject();
							if(!obj.isNull("share_title")) {
								contentObj.put("share_title", obj.getString("share_title"));
							}
							if(!obj.isNull("share_description")) {
								contentObj.put("share_description", obj.getString("share_description"));
							}
							msgEntity.setText(contentObj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_PURCHASE_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_PURCHASE_MSG);
						}
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						case ChatGlobal.CHAT_TYPE_SHARED_POST:
						try {
							obj = new JSONObject(contentData);
							if(!obj.isNull("share_image_url")) {
								msgEntity.setFilePath(obj.getString("share_image_url"));
							}
							if (!obj.isNull("share_id")) {
								msgEntity.setSharedId(obj.getLong("share_id"));
							}
							if (!obj.isNull("share_bonus")) {
								msgEntity.setBonus(obj.getLong("share_bonus"));
							}
							// The post kind keeps the raw content JSON as its text, while the
							// other shared kinds keep a rebuilt subset.
							msgEntity.setText(contentData);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_POST_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_POST_MSG);
						}
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
						try {
							// Group shares read no bonus. Only title and description go into the
							// text JSON.
							obj = new JSONObject(contentData);
							if(!obj.isNull("share_image_url")) {
								msgEntity.setFilePath(obj.getString("share_image_url"));
							}
							if (!obj.isNull("share_id")) {
								msgEntity.setSharedId(obj.getLong("share_id"));
							}
							contentObj = new JSONObject();
							if(!obj.isNull("share_title")) {
								contentObj.put("share_title", obj.getString("share_title"));
							}
							if(!obj.isNull("share_description")) {
								contentObj.put("share_description", obj.getString("share_description"));
							}
							msgEntity.setText(contentObj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_GROUP_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_GROUP_MSG);
						}
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
						try {
							obj = new JSONObject(contentData);
							if(!obj.isNull("share_image_url")) {
								msgEntity.setFilePath(obj.getString("share_image_url"));
							}
							if (!obj.isNull("share_id")) {
								msgEntity.setSharedId(obj.getLong("share_id"));
							}
							if (!obj.isNull("share_bonus")) {
								msgEntity.setBonus(obj.getLong("share_bonus"));
							}
							// Meeting shares also copy start time and address into the text JSON,
							// after the title.
							contentObj = new JSONObject();
							if(!obj.isNull("share_title")) {
								contentObj.put("share_title", obj.getString("share_title"));
							}
							if (!obj.isNull("share_start_time")) {
								contentObj.put("share_start_time", obj.getLong("share_start_time"));
							}
							if (!obj.isNull("share_address")) {
								contentObj.put("share_address", obj.getString("share_address"));
							}
							if(!obj.isNull("share_description")) {
								contentObj.put("share_description", obj.getString("share_description"));
							}
							msgEntity.setText(contentObj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_MEETING_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_MEETING_MSG);
						}
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						case ChatGlobal.CHAT_TYPE_PARSE_LINK: // parsed link
						try {
							obj = new JSONObject(contentData);
							if(!obj.isNull("chat_parse_link_url")) {
								msgEntity.setText(obj.getString("chat_parse_link_url"));
							}
							if(!obj.isNull("chat_parse_link_title")) {
								msgEntity.setWebTitle(obj.getString("chat_parse_link_title"));
							}
							if(!obj.isNull("chat_parse_link_content")) {
								msgEntity.setWebContent(obj.getString("chat_parse_link_content"));
							}
							if (!obj.isNull("chat_parse_link_bonus")) {
								msgEntity.setBonus(obj.getLong("chat_parse_link_bonus"));
							}
							// The preview image URI comes from the message id, not from the
							// content.
							msgEntity.setWebImgUrl(Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_GROUP_PARSE_LINK_TITLE_IMG, id));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Link kind is chosen from the URL text, first match wins: two fixed host
						// substrings, then server URL patterns for meeting, post, product and
						// group, otherwise a plain link. For example, the server pattern followed
						// by "?pst=abc" selects the post link type.
						if(msgEntity.getText().contains("mp.weixin.qq.com")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG);
							}
						} else if(msgEntity.getText().contains("m.weibo.cn")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_WEIBO_LINK_MSG);
							}
						} else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_MEETING_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_MEETING_LINK_MSG);
							}
						} else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_POST_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_POST_LINK_MSG);
							}
						} else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*") || msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG);
							}
						} else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")) {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_GROUP_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_GROUP_LINK_MSG);
							}
						} else {
							if(accountId == me.accountId) {
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LINK_MSG);
							} else {
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_LINK_MSG);
							}
						}
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						// Lucky money content is stored unparsed as the text.
						case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LUCKY_MONEY_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_LUCKY_MONEY_MSG);
						}
						msgEntity.setText(contentData);
						chatGroupMsgs.add(0, msgEntity);
						break;
						
						case ChatGlobal.CHAT_TYPE_GIF: // gif
						{
						// The local gif path is the gif cache directory plus the last segment of
						// the derived URI, built the same way as the audio path.
						gifUri = Common.getOrignalPicUri(CommonGlobal.GIF_TYPE_CHAT, id);
						parts = gifUri.split("/");
						hislen = parts.length;
						filepath = AppCacheDirUtil.getChatGifDirPath() + parts[hislen - 1];
						if(accountId == me.accountId) {
							msgEntity.setMsgType(ChatGlobal.CHAT_OUT_GIF_MSG);
						} else {
							msgEntity.setMsgType(ChatGlobal.CHAT_IN_GIF_MSG);
						}
						msgEntity.setFilePath(filepath);
						msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
						chatGroupMsgs.add(0, msgEntity);
						}
						break;
						}
					}
				
					// Second pass over the reversed list. The first entry is compared with
					// ChatDao.queryChatAtLast for its group, and each later entry with the one
					// before it.
					for (int j = 0; j < chatGroupMsgs.size(); j++) {
						ChatMsgModel msgEntity = chatGroupMsgs.get(j);
						long time;
						if(j == 0) {
							time = ChatDao.queryChatAtLast(msgEntity.getGroupId());
						} else {
							time = chatGroupMsgs.get(j - 1).getTime();
						}
						// A gap over 60*1000 ms shows the time. For example, 61000 ms later shows
						// it and exactly 60000 does not.
						msgEntity.setNeedShowTime(((msgEntity.getTime() - time) > 60*1000 ? ChatGlobal.CHAT_NEED_SHOWTIME : ChatGlobal.CHAT_NOTNEED_SHOWTIME));
						// An equal time is bumped by 1 ms after the flag is set. The next entry
						// then compares against the bumped value, so no entry keeps its
						// predecessor's time.
						if(msgEntity.getTime() == time) {
							msgEntity.setTime(msgEntity.getTime() + 1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
