/*
 * Queues outgoing private chat messages so that only the message at the head of the list is in
 * flight at a time. addMsg appends a message and starts sending only when it becomes the sole
 * entry. The send callback, success or failure, calls deleteMsg, which removes that message and
 * starts the next head. Text-like types are sent as UTF-8 bytes directly. Image, audio and GIF
 * contents are first read from disk by ReadAndSendChatContentsTask, and parse-link messages are
 * packed into JSON by SendParseLinkTask, before sendMsgWithHandler hands the bytes to the C2S
 * controller on a background task. Every path ends with a database send-status update and a
 * timeout or not-timeout broadcast keyed by localChatMsgId.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天队列管理
 */
public class ChatMsgPrivateQueueManager {
	
	public static final String TAG = ChatMsgPrivateQueueManager.class.getName();
	
	/**
	 * Lazily created shared instance; the callbacks in sendMsgWithHandler go through it, not
	 * through whichever object started the send.
	 */
	private static ChatMsgPrivateQueueManager chatMsgPrivateQueueManager;
	/**
	 * Pending messages in send order; index 0 is the one currently being sent.
	 */
	private ArrayList<WaitingMsgPrivateModel> modelList;
	
	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static ChatMsgPrivateQueueManager getInstance() {
        if (chatMsgPrivateQueueManager == null) {
            chatMsgPrivateQueueManager = new ChatMsgPrivateQueueManager();
        }
        return chatMsgPrivateQueueManager;
    }
	
	public ChatMsgPrivateQueueManager(){
		if(modelList == null){
			modelList = new ArrayList<WaitingMsgPrivateModel>(0);
		}
	}
	
	/**
	 * Builds the status callback and then sends _contentBytes on a background AsyncTask, passing
	 * the local id, the current user's accountId as sender, the recipient and the message type.
	 */
	private void sendMsgWithHandler(final WaitingMsgPrivateModel _msgModel, final byte[] _contentBytes) {
		final IPDUStatusHandler handler = new IPDUStatusHandler(){

			@Override
			public void onDidSendSuccess() {
				// Removing the message first advances the queue, so the next head is started
				// before the status and broadcast for this one.
				ChatMsgPrivateQueueManager.getInstance().deleteMsg(_msgModel.getLocalMsgId());
				ChatPrivateDao.updateSendStatus(_msgModel.getLocalMsgId(), 1);
				
				Intent intent = new Intent("action_send_private_msg_not_timeout");
				intent.putExtra("localChatMsgId", _msgModel.getLocalMsgId());
				intent.putExtra("toAccountId", _msgModel.getToAccountId());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}

			@Override
			public void onDidSendFailed() {
				// A failed send still removes the message, so the queue keeps moving. Status 0
				// marks the row as unsent, and receivers get the timeout action.
				ChatMsgPrivateQueueManager.getInstance().deleteMsg(_msgModel.getLocalMsgId());
				ChatPrivateDao.updateSendStatus(_msgModel.getLocalMsgId(), 0);
				
				Intent intent = new Intent("action_send_private_msg_timeout");
				intent.putExtra("localChatMsgId", _msgModel.getLocalMsgId());
				intent.putExtra("toAccountId", _msgModel.getToAccountId());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
    		
    	};
    	
    	new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				LorsatoApp.getInstance().getRoot().getC2SCtrl().sendChatPrivateMsg(
					handler, 
					_msgModel.getLocalMsgId(), 
					LorsatoApp.getInstance().getRoot().getMe().accountId,
					_msgModel.getToAccountId(), 
					_msgModel.getMsgType(), 
					_contentBytes);
				return null;
			}
    		
			@Override
			protected void onPostExecute(Void result) {
			}
			
		}.execute();
	}
	
	/**
	 * Duplicates are detected by localMsgId; an id already queued is ignored.
	 */
	public void addMsg(WaitingMsgPrivateModel _msgModel){
		boolean hasFlag = false;
		Iterator<WaitingMsgPrivateModel> modelIterator = modelList.iterator();
		while (modelIterator.hasNext()) {
			WaitingMsgPrivateModel msgModel = modelIterator.next();
			if(_msgModel.getLocalMsgId() == msgModel.getLocalMsgId()){
				hasFlag = true;
				break;
			}
		}
		
		if(!hasFlag){
			modelList.add(_msgModel);
			// Only when the list was empty does this call start a send. Otherwise the message
			// waits until deleteMsg reaches it. An unlisted type in the switch starts no send.
			if(modelList.size() == 1){ // 发送第一条消息
				WaitingMsgPrivateModel msgModel = modelList.get(0);
				int msgType = msgModel.getMsgType();
				switch (msgType) {
				case ChatGlobal.CHAT_TYPE_TXT: // 文本
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_IMG: // 图像
					ReadAndSendChatContentsTask task = new ReadAndSendChatContentsTask();
					task.execute(msgModel);
					break;
				case ChatGlobal.CHAT_TYPE_AUDIO: // 语音
					ReadAndSendChatContentsTask task2 = new ReadAndSendChatContentsTask();
					task2.execute(msgModel);
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_POST:
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_PARSE_LINK: // 解析连接
					SendParseLinkTask linkTast = new SendParseLinkTask();
					linkTast.execute(msgModel);
					break;
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
					try {
						sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case ChatGlobal.CHAT_TYPE_GIF:
					ReadAndSendChatContentsTask task3 = new ReadAndSendChatContentsTask();
					task3.execute(msgModel);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Removes the message with this id and, if it was queued, sends whatever is now at the head.
	 */
	public void deleteMsg(long _localChatMsgId){
		boolean found = false;
		Iterator<WaitingMsgPrivateModel> modelIterator = modelList.iterator();
		while (modelIterator.hasNext()) {
			WaitingMsgPrivateModel msgModel = modelIterator.next();
			if(_localChatMsgId == msgModel.getLocalMsgId()){
				modelIterator.remove();
				found = true;
				break;
			}
		}
		
		// The found check keeps an unknown id from re-sending the head that is already in flight.
		if(found && modelList.size() > 0){ // 发送下一条消息
			WaitingMsgPrivateModel msgModel = modelList.get(0);
			int msgType = msgModel.getMsgType();
			switch (msgType) {
			case ChatGlobal.CHAT_TYPE_TXT: // 文本
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_IMG: // 图像
				ReadAndSendChatContentsTask task = new ReadAndSendChatContentsTask();
				task.execute(msgModel);
				break;
			case ChatGlobal.CHAT_TYPE_AUDIO: // 语音
				ReadAndSendChatContentsTask task2 = new ReadAndSendChatContentsTask();
				task2.execute(msgModel);
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_POST:
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_PARSE_LINK: // 解析连接
				SendParseLinkTask linkTast = new SendParseLinkTask();
				linkTast.execute(msgModel);
				break;
			case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
				try {
					sendMsgWithHandler(msgModel, msgModel.getContentStrOrUriStr().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_GIF:
				ReadAndSendChatContentsTask task3 = new ReadAndSendChatContentsTask();
				task3.execute(msgModel);
				break;
			}
		}
	}
	
	/**
	 * Marks every queued message as unsent (status 0) before dropping the whole queue, including
	 * the one in flight.
	 */
	public void clearList(){
		Iterator<WaitingMsgPrivateModel> modelIterator = modelList.iterator();
		while (modelIterator.hasNext()) {
			WaitingMsgPrivateModel msgModel = modelIterator.next();
			ChatPrivateDao.updateSendStatus(msgModel.getLocalMsgId(), 0);
		}
		modelList.clear();
	}
	
	/**
	 * Ids as decimal strings in queue order; an empty queue gives an empty array.
	 */
	public String[] getLocalMsgIds(){
		String[] localMsgIds = new String[modelList.size()];
		for (int i = 0; i < modelList.size(); i++) {
			localMsgIds[i] = Long.toString(modelList.get(i).getLocalMsgId());
		}
		return localMsgIds;
	}
	
	/**
	 * Builds the parse-link payload off the main thread. The fields carry the model's id,
	 * recipient and type from doInBackground to onPostExecute.
	 */
	private class SendParseLinkTask extends AsyncTask<WaitingMsgPrivateModel, Void, byte[]> {
		
		private long localChatMsgId = -1;
		private long toAccountId = -1;
		private int contentType;
		private String title;
		private String contentStrOrUriStr;
		private String imgUrl;
		private String content;
		private long bonus;
		
		@Override
		protected byte[] doInBackground(WaitingMsgPrivateModel... params) {
			byte[] result = null;
			
			localChatMsgId = params[0].getLocalMsgId();
			toAccountId = params[0].getToAccountId();
			contentType = params[0].getMsgType();
			title = params[0].getTitle();
			contentStrOrUriStr = params[0].getContentStrOrUriStr();
			imgUrl = params[0].getImgUrl();
			content = params[0].getWebContent();
			bonus = params[0].getBonus();
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("chat_parse_link_url", contentStrOrUriStr);
				jsonObj.put("chat_parse_link_title", title);
				jsonObj.put("chat_parse_link_content", content);
				jsonObj.put("chat_parse_link_bonus", bonus);
				
				// The preview image is attached only if ImageLoader's disk cache holds a file for
				// imgUrl; otherwise the JSON has no image key.
				File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
				if (file != null && file.exists()) {
					byte[] fileBytes = ByteArrayUtil.file2ByteForLinkPNG(file);
					if (fileBytes != null) {
						jsonObj.put("chat_parse_link_img", Base64.encodeToString(fileBytes, Base64.DEFAULT));
					}
				}
				
			} catch (JSONException e) {
				// A JSONException leaves whatever keys were put before it, and that partial object
				// is still sent.
				e.printStackTrace();
			}
			
			try {
				// toString() yields at least "{}", so result is null only when the UTF-8 encoding
				// fails.
				result = jsonObj.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			if(result != null && result.length > 0){
				
				// A fresh model holding only type, id and recipient is enough, since
				// sendMsgWithHandler reads just those fields and the getLocalMsgId used by
				// deleteMsg.
				WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(contentType, localChatMsgId, toAccountId, null);
				sendMsgWithHandler(msgModel, result);
				
			}
		}
	}
	
	/**
	 * Loads image, GIF or audio bytes for the head message in the background, then sends them or
	 * fails the message in onPostExecute.
	 */
	private class ReadAndSendChatContentsTask extends AsyncTask<WaitingMsgPrivateModel, Void, byte[]> {
		
		private long localChatMsgId = -1;
		private long toAccountId = -1;
    	private int contentType;

		@Override
		protected byte[] doInBackground(WaitingMsgPrivateModel... params) {
			byte[] result = null;
			
			localChatMsgId = params[0].getLocalMsgId();
			toAccountId = params[0].getToAccountId();
			contentType = params[0].getMsgType();
			
			String filePath = params[0].getContentStrOrUriStr();
			File file = null;
			if(!Validator.isEmpty(filePath) && filePath.contains("http://")){
				file = ImageLoader.getInstance().getDiskCache().get(filePath);
				filePath = file.getPath();
			}else{
				file = new File(filePath);
			}
			
			if(!file.exists()){
				// A missing file deletes the chat row from the database, and the null result then
				// fails the message in onPostExecute.
				ChatPrivateDao.deleteChatItemByLocalId(localChatMsgId);
			}else{
				try {
					if(contentType == ChatGlobal.CHAT_TYPE_IMG){ // 图像
						result = ChatService.getChatImgFormatBytes(filePath);
					}else if(contentType == ChatGlobal.CHAT_TYPE_GIF){
						FileInputStream fin = new FileInputStream(filePath);
				        // available() is taken as the file size, and the whole buffer is filled by
				        // a single read.
				        int fileLength = fin.available();
				        result = new byte[fileLength];
				        fin.read(result);
				        fin.close();
				        Thread.sleep(100);
					}else{ // 音频：时长头 + 文件内容
						// Audio payload is [length byte][duration as decimal text][file bytes].
						// For duration 15 this gives "15", two bytes, so the header is {2,'1','5'}
						// and the payload is 3 + fileLength bytes. An int's decimal text is at
						// most 11 characters, so the length fits in one byte.
						byte[] headerBytes = Integer.toString(params[0].getDuration()).getBytes("UTF-8");
				    	byte[] headerTotalBytes = new byte[headerBytes.length + 1];
				    	headerTotalBytes[0] = (byte) headerBytes.length;
				    	for(int i = 0; i < headerBytes.length; i++){
				    		headerTotalBytes[i + 1] = headerBytes[i];
				    	}
				    	
				    	FileInputStream fin = new FileInputStream(filePath);
				        int fileLength = fin.available();
				        byte[] buffer = new byte[fileLength];
				        fin.read(buffer);
				        fin.close();
				        byte[] fileBytes = new byte[headerTotalBytes.length + fileLength];
				        
				        System.arraycopy(headerTotalBytes, 0, fileBytes, 0, headerTotalBytes.length);
				        System.arraycopy(buffer, 0, fileBytes, headerTotalBytes.length, buffer.length);
				        Thread.sleep(100);
				        result = fileBytes;
					}
				} catch (Exception e) {
					// Any read error returns null; onPostExecute then drops the message from the queue.
					Log.e(TAG, e.getMessage());
					result = null;
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			// A null or empty result removes the message through deleteMsg, which starts the next
			// head. It then marks the row unsent, broadcasts the timeout action and shows a short
			// toast.
			if(result != null && result.length > 0){
				WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(contentType, localChatMsgId, toAccountId, null);
				sendMsgWithHandler(msgModel, result);
				
			}else{
				deleteMsg(localChatMsgId);
				ChatPrivateDao.updateSendStatus(localChatMsgId, 0);
				
				Intent intent = new Intent("action_send_private_msg_timeout");
				intent.putExtra("localChatMsgId", localChatMsgId);
				intent.putExtra("toAccountId", toAccountId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				
				Toast.makeText(LorsatoApp.getInstance().getApplicationContext(), "\u65e0\u6548\u56fe\u7247", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
