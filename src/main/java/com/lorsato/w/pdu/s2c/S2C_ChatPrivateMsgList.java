/*
 * Builds a list of ChatPrivateMsgModel entries from a private-message history PDU and marks which
 * ones should show a timestamp. After four header blocks (sync type, needed total, record count,
 * server message id), the body is split into equal slots, one per record. Each record's
 * content-type code picks a branch that sets the in or out message kind, file paths, sizes and
 * text, comparing the sender with the signed-in account from the app root. A second pass compares
 * each entry's time with the one before it, or with the last stored chat time for the first entry,
 * to set the show-time flag.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.Me;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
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

/******************************************************************************
 * ***************************************************************************
 ** 私聊消息列表
 ******************************************************************************
 */
public class S2C_ChatPrivateMsgList
{
	private static Logger logger = Logger.getLogger(S2C_ChatPrivateMsgList.class.getName());

    public int syncType = 0;
    public int totalNeedSize = 0;
    public int totalSize = 0;
    public long serverMsgId = 0;
    /**
     * Null unless totalSize is positive. When set, entries appear in reverse of their payload
     * order, because each one is inserted at index 0.
     */
    public ArrayList<ChatPrivateMsgModel> chatPrivateMsgs = null;
    
	public S2C_ChatPrivateMsgList(PDU pdu)
	{
		if(pdu.getPduType()!= PDU.S2C_CHAT_PRIVATE_MSG_LIST)
        {
            logger.severe("invalid PDU type: " + pdu.getPduType());
        }
        else if(pdu.getPduData()!=null
            && pdu.getPduData().length>=1)
        {
            // The signed-in account is read once; every branch below compares the sender id with
            // it to choose the outgoing or incoming message kind.
            Me me = LorsatoApp.getInstance().getRoot().getMe();
            int idx = -1;
            try {
                // syncType and totalNeedSize are only stored for callers; totalSize alone drives
                // the record loop.
                syncType = PDUUtil.getInt(pdu.getPduData()[++idx]);
                totalNeedSize = PDUUtil.getInt(pdu.getPduData()[++idx]);
                totalSize = PDUUtil.getInt(pdu.getPduData()[++idx]);
                serverMsgId = PDUUtil.getLong(pdu.getPduData()[++idx]);
                
                if(totalSize>0)
                {
	                int datalegth = pdu.getPduData().length - 4;
	                // Slot width per record, from integer division of the body length, so any
	                // remainder is dropped. With 16 blocks and totalSize 2, the body is 12 blocks
	                // and step is 6, so the second record reads listData[6] to listData[11]. Only
	                // the first six blocks of each slot are read, so a wider slot leaves its extra
	                // blocks unused.
	                int step = datalegth/totalSize;
	                PDUDataBlock[] listData = new PDUDataBlock[datalegth];
	                // Skips the four header blocks so the first record starts at listData[0].
	                System.arraycopy(pdu.getPduData(), 4, listData, 0,datalegth);
	                
	                chatPrivateMsgs = new ArrayList<ChatPrivateMsgModel>(0);
	                for(int i=0;i<totalSize;i++)
	                {
	                    //一定要注意下面一定严格遵守tcp协议type长度的规则来写代码
	                	long _id = PDUUtil.getLong(listData[i*step]);
	                    long _fromAccountId = PDUUtil.getLong(listData[i*step+1]);                              
	                    long _toAccountId = PDUUtil.getLong(listData[i*step+2]);
	                    long _time = PDUUtil.getLong(listData[i*step+3]);
	                    int _type = PDUUtil.getInt(listData[i*step+4]);
	                    String contentData = PDUUtil.getString(listData[i*step+5]);
	                    
	                    ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
						msgEntity.setMsgContentType(_type);
						msgEntity.setTime(_time);
						msgEntity.setFromAccountId(_fromAccountId);
						msgEntity.setToAccountId(_toAccountId);
						// Every entry starts with success 1 and read 0, whatever its type.
						msgEntity.setSuccess(1);
						msgEntity.setServerChatMsgId(_id);
						msgEntity.setIsRead(0);
	                    // Content types not handled below fall to default and are not added, so
	                    // the list can be shorter than totalSize.
	                    switch (_type) {
						case ChatGlobal.CHAT_TYPE_TXT:
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_TXT_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_TXT_MSG);
							msgEntity.setText(contentData);
							chatPrivateMsgs.add(0,msgEntity);
							break;
						case ChatGlobal.CHAT_TYPE_IMG:
							String origPicUrl = Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_CHAT_PRIVATE, _id);
							// The content is a height,width pair: "480,640" gives picHeight 480
							// and picWidth 640. A non-numeric part throws to the outer catch,
							// which stops parsing of all later records and skips the time pass.
							String[] picdata = contentData.split(",");
							int picHeight = Integer.valueOf(picdata[0]);
							int picWidth  = Integer.valueOf(picdata[1]);
							
							if(_fromAccountId == me.accountId)//发方
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_IMG_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_IMG_MSG);
							
							// For images, filePath holds the original picture URI built from the
							// message id.
							msgEntity.setFilePath(origPicUrl);
							msgEntity.setPicHeight(picHeight);
							msgEntity.setPicWidth(picWidth);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
						case ChatGlobal.CHAT_TYPE_AUDIO:
							String origVoiceUrl = Common.getAudioUri(CommonGlobal.AUDIO_TYPE_CHAT_PRIVATE, _id);
							// contentData holds the duration in seconds as a plain integer string.
							int seconds = Integer.parseInt(contentData);
							String filePath = AppCacheDirUtil.getChatAudioDirPath();
							String[] resultStr = origVoiceUrl.split("/");
							int len  = resultStr.length;
							// The local file name is the part of the download URL after its last
							// '/', appended to the chat audio cache directory.
							String path = filePath + resultStr[len-1];
							if(_fromAccountId == me.accountId)//发方
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_AUDIO_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_AUDIO_MSG);
							//录音下载到本地的文件名和地址
							msgEntity.setFilePath(path);
							msgEntity.setDuration(seconds);
							msgEntity.setPlayed(0);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							//录音文件的下载地址
							msgEntity.setText(origVoiceUrl);
							chatPrivateMsgs.add(0,msgEntity);
							break;
						case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
							try
							{
								// JSON errors are caught inside this case, so the message is still
								// added with whichever fields were set before the failure.
								JSONObject obj = new JSONObject(contentData);
								if(!obj.isNull("share_image_url"))
								{
									msgEntity.setFilePath(obj.getString("share_image_url"));

								}
								
								//share_id
								if(!obj.isNull("share_id"))
									msgEntity.setSharedId(obj.getLong("share_id"));
								//bonus
								if(!obj.isNull("share_bonus"))
									msgEntity.setBonus(obj.getLong("share_bonus"));
								
								JSONObject _obj = new JSONObject();
								if(!obj.isNull("share_title"))
									_obj.put("share_title", obj.getString("share_title"));
								if(!obj.isNull("share_description"))
									_obj.put("share_description",obj.getString("share_description"));
								// The text keeps only title and description, as a new JSON object;
								// image URL, share id and bonus go into their own fields.
								msgEntity.setText(_obj.toString());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							//判断是否是发自己的
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_PURCHASE_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_PURCHASE_MSG);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
							
						case ChatGlobal.CHAT_TYPE_SHARED_POST:
							try
							{
								JSONObject obj = new JSONObject(contentData);
								if(!obj.isNull("share_image_url"))
								{
									msgEntity.setFilePath(obj.getString("share_image_url"));
								}
								
								//share_id
								if(!obj.isNull("share_id"))
									msgEntity.setSharedId(obj.getLong("share_id"));
								//bonus
								if(!obj.isNull("share_bonus"))
									msgEntity.setBonus(obj.getLong("share_bonus"));
								
								// Unlike the purchase, group and meeting cases, the full original
								// JSON is kept as the text.
								msgEntity.setText(contentData);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							//判断是否是发自己的
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_POST_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_POST_MSG);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
							
						case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
							try
							{
								JSONObject obj = new JSONObject(contentData);
								if(!obj.isNull("share_image_url"))
								{
									msgEntity.setFilePath(obj.getString("share_image_url"));
								}
								
								//share_id
								if(!obj.isNull("share_id"))
									msgEntity.setSharedId(obj.getLong("share_id"));	
								
								// Group shares carry no bonus, and the text is rebuilt from title
								// and description only.
								JSONObject _obj = new JSONObject();
								if(!obj.isNull("share_title"))
									_obj.put("share_title", obj.getString("share_title"));
								if(!obj.isNull("share_description"))
									_obj.put("share_description",obj.getString("share_description"));
								msgEntity.setText(_obj.toString());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							//判断是否是发自己的
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_GROUP_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_GROUP_MSG);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
							
						case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
							try
							{
								JSONObject obj = new JSONObject(contentData);
								if(!obj.isNull("share_image_url"))
								{
									msgEntity.setFilePath(obj.getString("share_image_url"));
								}
								
								//share_id
								if(!obj.isNull("share_id"))
									msgEntity.setSharedId(obj.getLong("share_id"));
								//bonus
								if(!obj.isNull("share_bonus"))
									msgEntity.setBonus(obj.getLong("share_bonus"));
								
								// Meeting shares also copy the start time and address into the
								// rebuilt text JSON.
								JSONObject _obj = new JSONObject();
								if(!obj.isNull("share_title"))
									_obj.put("share_title", obj.getString("share_title"));
								if(!obj.isNull("share_start_time"))//活动开始时间
									_obj.put("share_start_time", obj.getLong("share_start_time"));
								if(!obj.isNull("share_address"))//活动地址
									_obj.put("share_address", obj.getString("share_address"));
								if(!obj.isNull("share_description"))
									_obj.put("share_description",obj.getString("share_description"));
								msgEntity.setText(_obj.toString());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							//判断是否是发自己的
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_SHARED_MEETING_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_SHARED_MEETING_MSG);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
							
						case ChatGlobal.CHAT_TYPE_PARSE_LINK:
							try
							{
								JSONObject obj = new JSONObject(contentData);
								if(!obj.isNull("chat_parse_link_url"))
									msgEntity.setText(obj.getString("chat_parse_link_url"));
								if(!obj.isNull("chat_parse_link_title"))
									msgEntity.setWebTitle(obj.getString("chat_parse_link_title"));
								if(!obj.isNull("chat_parse_link_content"))
									msgEntity.setWebContent(obj.getString("chat_parse_link_content"));
								//bonus
								if(!obj.isNull("chat_parse_link_bonus"))
									msgEntity.setBonus(obj.getLong("chat_parse_link_bonus"));
								
								// The preview image URL is derived from the message id, not read
								// from the JSON.
								msgEntity.setWebImgUrl(Common.getOrignalPicUri(CommonGlobal.IMG_TYPE_PRIVATE_PARSE_LINK_TITLE_IMG, _id));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							//判断如果链接是微信的
							if(msgEntity.getText().contains("mp.weixin.qq.com"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_WEIXIN_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_WEIXIN_LINK_MSG);
							}
							//判断是否是微博连接
							else if(msgEntity.getText().contains("m.weibo.cn"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_WEIBO_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_WEIBO_LINK_MSG);
							}
							else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")
									|| msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_MEETING_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_MEETING_LINK_MSG);
							}
							else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)") 
									|| msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_POST_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_POST_LINK_MSG);
							}
							else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")
									|| msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_PRODUCT_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_PRODUCT_LINK_MSG);
							}
							//判断是否是圈子连接
							else if(msgEntity.getText().matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*"))
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_GROUP_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_GROUP_LINK_MSG);
							}
							else 
							{
								//判断是否是发自己的
								if(_fromAccountId == me.accountId)
									msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LINK_MSG);
								else
									msgEntity.setMsgType(ChatGlobal.CHAT_IN_LINK_MSG);
							}
							// The link branches above are tried in order and the first match wins.
							// Two plain host-substring checks come first. Then come whole-string
							// regex matches on the server URL pattern for meeting, post, product
							// and group links, and anything else becomes a generic link. For
							// example, a text made of the server pattern plus "?grp=" and word
							// characters becomes a group link. Every link kind is then marked not
							// yet loaded.
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
						
						case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
							if(_fromAccountId == me.accountId)
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LUCKY_MONEY_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_LUCKY_MONEY_MSG);
							// Lucky-money content is stored as raw text, and unlike the media and
							// share cases no loaded-complete flag is set.
							msgEntity.setText(contentData);
							chatPrivateMsgs.add(0,msgEntity);
							break;	
							
						case ChatGlobal.CHAT_TYPE_GIF:
							String gifSavePath = Common.getOrignalPicUri(CommonGlobal.GIF_TYPE_PRIVATE_CHAT, _id);
							//gif下载到本地的文件名和地址
							String[] gifsplit = gifSavePath.split("/");
							String gifstrlength  = gifsplit[gifsplit.length-1];
							// As with audio, the local GIF path is the GIF cache directory plus
							// the segment after the last '/' of the URI built from the message id.
							String filepath = AppCacheDirUtil.getChatGifDirPath() + gifstrlength;
							if(_fromAccountId == me.accountId)//发方
								msgEntity.setMsgType(ChatGlobal.CHAT_OUT_GIF_MSG);
							else
								msgEntity.setMsgType(ChatGlobal.CHAT_IN_GIF_MSG);
							msgEntity.setFilePath(filepath);
							msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_NOTCOMPLETED);
							chatPrivateMsgs.add(0,msgEntity);
							break;
							
						default:
							break;
						}
	                    
	                }
	              //通过接收该消息之前最后一条的时间，跟接下来的每个消息的时间比较，如果相差> 1min则设置显示此条消息时间
	                for(int i=0;i<chatPrivateMsgs.size();i++)
	                {
	                	ChatPrivateMsgModel msgEntity = chatPrivateMsgs.get(i);
	                	long _time = 0;
	                	//如果i为0，查询在这之前聊天记录的最后一条时间
	                	if(i == 0)
	                	{
	                		// The first entry has no earlier entry in this batch, so it is
	                		// compared with the last stored chat time for its sender and receiver
	                		// pair.
	                		_time = ChatPrivateDao.queryChatAtLast(msgEntity.getFromAccountId(), msgEntity.getToAccountId());
	                	}
	                	//如果i>0，直接取前一条消息的时间
	                	else
	                	{
	                		ChatPrivateMsgModel firstChat = chatPrivateMsgs.get(i-1);
	                		// Later entries compare with the preceding list entry, including any 1
	                		// ms bump made to it in the previous iteration.
	                		_time = firstChat.getTime();
	                	}
	                	//比较如果相差大于一分钟则需要显示此条消息时间
	                	if((msgEntity.getTime()-_time) > 60*1000)
	                		msgEntity.setNeedShowTime(ChatGlobal.CHAT_NEED_SHOWTIME);
	        			else
	        				msgEntity.setNeedShowTime(ChatGlobal.CHAT_NOTNEED_SHOWTIME);
	                	//判断，如果与前一条消息时间一致，则+1毫秒
	                	if(msgEntity.getTime() == _time)
	                	{
	                		// The show-time flag is decided before this bump. Example: times
	                		// 1000000 then 1061000 differ by 61000 ms, which is over the 60000
	                		// limit, so the time is shown. A stored last time of 5000 and a first
	                		// entry at 5000 differ by 0, so no time is shown and the entry becomes
	                		// 5001.
	                		msgEntity.setTime(msgEntity.getTime()+1);
	                	}
	                }
				}
            }
            catch (Exception e) {
                // Any failure not caught inside a case ends parsing here. Entries built before it
                // stay in chatPrivateMsgs, and if it happens in the first loop the show-time pass
                // never runs.
                e.printStackTrace();
            }
            
		}
		else
		{
			logger.severe("no arguments or wrong number of arguments");
		}
	}
}
