/*
 * Keeps an in-memory queue of outgoing chat messages and sends them one at a time, oldest first.
 * addMsg appends a message and starts a send only when it becomes the sole entry. The send
 * callback removes the message through deleteMsg, and that call sends the new head. Text-like and
 * lucky-money content is encoded as UTF-8 at once; image, audio and GIF content is read from a
 * file by ReadAndSendChatContentsTask, and link messages are built as JSON by SendParseLinkTask,
 * and both then pass their bytes to sendMsgWithHandler. Outcomes are written to ChatDao as status
 * 1 or 0 and broadcast with the group id and local message id.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.WaitingMsgModel;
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

public class ChatMsgQueueManager 
{
	public final static String TAG = ChatMsgQueueManager.class.getName();
	
	// 等待发送的消息集合
	private ArrayList<WaitingMsgModel> modelList;
	
	// 聊天消息发送队列管理器
	private static ChatMsgQueueManager chatMsgQueueManager;

	/**
	 * The send callbacks reach the queue through this accessor rather than through the instance
	 * that started the send, so queued messages are expected to live in this shared instance.
	 */
	public static ChatMsgQueueManager getInstance()
	{
		if (chatMsgQueueManager == null)
		{
			chatMsgQueueManager = new ChatMsgQueueManager();
		}
		return chatMsgQueueManager;
	}
	
	public ChatMsgQueueManager()
	{
		if (modelList == null)
		{
			modelList = new ArrayList<WaitingMsgModel>(0);
		}
	}
	
	/**
	 * 带Handler列表发送
	 * @param _contentBytes 内容
	 * @param _msgModel 该消息模型
	 */
	private void sendMsgWithHandler(final WaitingMsgModel _msgModel, byte[] _contentBytes)
	{
		// A final alias lets the anonymous AsyncTask capture the bytes; it refers to the same
		// array and does not copy it.
		final byte[] _contentBytesCopy = _contentBytes;
		
		// 发送结束后从队列删除该消息，并更新其发送状态
		IPDUStatusHandler handler = new IPDUStatusHandler()
		{
			// Removing first means deleteMsg starts the next queued message before this one's
			// status 1 is written and broadcast.
			@Override
			public void onDidSendSuccess()
			{
				// 先删除该消息
				ChatMsgQueueManager.getInstance().deleteMsg(_msgModel.getLocalMsgId());
				// 修改对应消息在数据库的发送状态
				ChatDao.updateSendStatus(_msgModel.getLocalMsgId(), 1);
				
				// Listeners get both the group id and the local message id, so they can find the
				// exact message whose state changed.
				Intent intent = new Intent("action_send_msg_not_timeout");
				intent.putExtra("serverGroupId", _msgModel.getGroupId());
				intent.putExtra("localChatMsgId", _msgModel.getLocalMsgId());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
			
			// Failure takes the same steps as success, with status 0 and the timeout action, so
			// one failed message does not hold back the ones queued behind it.
			@Override
			public void onDidSendFailed()
			{
				// 先删除该消息
				ChatMsgQueueManager.getInstance().deleteMsg(_msgModel.getLocalMsgId());
				// 修改对应消息在数据库的发送状态
				ChatDao.updateSendStatus(_msgModel.getLocalMsgId(), 0);
				
				// 广播此消息的发送状态
				Intent intent = new Intent("action_send_msg_timeout");
				intent.putExtra("serverGroupId", _msgModel.getGroupId());
				intent.putExtra("localChatMsgId", _msgModel.getLocalMsgId());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		};
		
		// The network call runs off the main thread. Completion is reported only through the
		// handler, so onPostExecute has nothing to do.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// The arguments are the handler, the local id, -1L, the group id, the message type
				// and the encoded content, in that order.
				LorsatoApp.getInstance().getRoot().getC2SCtrl().sendChatMsg(
						handler, 
						_msgModel.getLocalMsgId(),  // local chat id
						-1L,
						_msgModel.getGroupId(),     // group id
						_msgModel.getMsgType(),     // msg type
						_contentBytesCopy      		// msg content
						);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
			}
		}.execute();
	}
	
	/**
	 * 添加某条消息（按队列先后顺序添加）
	 * @param _msgModel 该消息模型
	 */
	public void addMsg(WaitingMsgModel _msgModel)
	{
		// 判断该消息是否已经存在于列表中
		boolean hasFlag = false;
		// Messages are matched by local id, so adding an id that is already queued, including the
		// one in flight, has no effect.
		Iterator<WaitingMsgModel> modelIterator = modelList.iterator();
		while (modelIterator.hasNext())
		{
			WaitingMsgModel msgModel = modelIterator.next();
			if (_msgModel.getLocalMsgId() == msgModel.getLocalMsgId())
			{
				// 在列表中有该消息
				hasFlag = true;
				break;
			}
		}
		
		// 如果列表中不存在该消息
		if (!hasFlag)
		{
			// A send starts only when the list has just gone from empty to one entry; otherwise a
			// send is already running. Example: A is sending and B is added, so the size is 2 and
			// nothing starts; when A completes, deleteMsg(A) makes B the head and sends it.
			modelList.add(_msgModel);
			// 如果添加该消息后队列的长度为1，就发送该消息
			if (modelList.size() == 1)
			{
				WaitingMsgModel msgModel = modelList.get(0);
				byte[] buffer = null;		
				// This dispatch is repeated in deleteMsg, so a new message type has to be handled
				// in both places.
				switch (msgModel.getMsgType()) 
				{
				case ChatGlobal.CHAT_TYPE_TXT:
				case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
				case ChatGlobal.CHAT_TYPE_SHARED_POST:
				case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
				case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
					try {
						// UTF-8 is a charset that every Java platform must support, so this catch
						// does not run in practice.
						buffer = msgModel.getContentStrOrUriStr().getBytes("UTF-8");
						sendMsgWithHandler(msgModel, buffer);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					break;
					
				// File-backed content is read on a background thread, and the task hands the bytes
				// to sendMsgWithHandler from onPostExecute.
				case ChatGlobal.CHAT_TYPE_IMG:
				case ChatGlobal.CHAT_TYPE_AUDIO:
				case ChatGlobal.CHAT_TYPE_GIF:
					//读取文件，异步方式完成
					ReadAndSendChatContentsTask task=new ReadAndSendChatContentsTask();
					task.execute(msgModel);
					break;
				// Link messages carry several fields, so the task assembles them into one JSON
				// payload before sending.
				case ChatGlobal.CHAT_TYPE_PARSE_LINK:
					//读取文件，异步方式完成
					SendParseLinkTask linkTast = new SendParseLinkTask();
					linkTast.execute(msgModel);
					break;
				// Lucky-money content is sent as its UTF-8 string, the same as text.
				case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
					try{
						buffer = msgModel.getContentStrOrUriStr().getBytes("UTF-8");
						sendMsgWithHandler(msgModel, buffer);
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
			 		break;
				}			
			}	
		}
	}
	
	/**
	 * 删除某条消息
	 * @param _localChatMsgId 本地消息ID
	 */
	public void deleteMsg(long _localChatMsgId)
	{
		// Only removing an id that was actually queued moves the queue forward; a duplicate or
		// late callback for an id already gone starts nothing.
		boolean found = false;
		Iterator<WaitingMsgModel> modelIterator = modelList.iterator();
		while (modelIterator.hasNext())
		{
			WaitingMsgModel msgModel = modelIterator.next();
			if (_localChatMsgId == msgModel.getLocalMsgId())
			{
				// Removal goes through the iterator so the list is not changed behind the loop.
				modelIterator.remove();
				found = true;
				break;
			}
		}
		
		// 另外，发送remove之后的队列首元素的消息
		if (found && modelList.size() > 0)
		{
			// Whatever is at the head after the removal is sent, so calling this is what advances
			// the queue. An empty list, or an id that was not queued, stops here.
			WaitingMsgModel msgModel = modelList.get(0);
			byte[] buffer = null;
			switch (msgModel.getMsgType())
			{
			case ChatGlobal.CHAT_TYPE_TXT:
			case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
			case ChatGlobal.CHAT_TYPE_SHARED_POST:
			case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
			case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
				try {
					buffer = msgModel.getContentStrOrUriStr().getBytes("UTF-8");
					sendMsgWithHandler(msgModel, buffer);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				break;
			case ChatGlobal.CHAT_TYPE_IMG:
			case ChatGlobal.CHAT_TYPE_AUDIO:
			case ChatGlobal.CHAT_TYPE_GIF:
				//读取文件，异步方式完成
				ReadAndSendChatContentsTask task=new ReadAndSendChatContentsTask();
				task.execute(msgModel);
				break;
			case ChatGlobal.CHAT_TYPE_PARSE_LINK:
				//读取文件，异步方式完成
				SendParseLinkTask linkTast = new SendParseLinkTask();
				linkTast.execute(msgModel);
				break;
			case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
				try{
					buffer = msgModel.getContentStrOrUriStr().getBytes("UTF-8");
					sendMsgWithHandler(msgModel, buffer);
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
		 		break;
			}
		}
	}
	
	/**
	 * 清空列表，并将其中的消息标记为发送失败
	 */
	public void clearList()
	{
		// 清空之前先遍历，根据集合中的消息更新其在数据库的发送状态为失败
		Iterator<WaitingMsgModel> modelIterator = modelList.iterator();
		// Every queued message, including one still in flight, is stored as failed (status 0), and
		// no broadcast is sent. A later callback for the in-flight one no longer finds it and
		// starts nothing.
		while (modelIterator.hasNext())
		{
			WaitingMsgModel msgModel = modelIterator.next();
			// Status 0 is the same value the failure callbacks write.
			ChatDao.updateSendStatus(msgModel.getLocalMsgId(), 0);
		}
		modelList.clear();
	}
	
	/**
	 * 获取聊天消息中的本地消息ID，组成数组
	 */
	public String[] getLocalMsgIds()
	{
		// Ids are decimal strings in queue order, head first; an empty queue gives an empty array.
		String[] localMsgIds = new String[modelList.size()];
		for (int i = 0; i < modelList.size(); i++)
		{
			localMsgIds[i] = Long.toString(modelList.get(i).getLocalMsgId());
		}
		return localMsgIds;
	}
	
   /**
    * 读取聊天文件内容并发送
    */
   private class ReadAndSendChatContentsTask extends AsyncTask<WaitingMsgModel, Void, byte[]>
   {   	
   	//当前任务的消息ID
   	private long localChatMsgId = -1;
   	//当前任务的目标群组ID
   	private long toGroupId = -1;
   	//消息类型
   	private int contentType;
   	
   	/**
   	 * Type, id and group are copied into fields because onPostExecute rebuilds the model from
   	 * them.
   	 */
   	@Override
   	protected byte[] doInBackground(WaitingMsgModel... params) 
   	{ 		
   		byte[] buffer = null;
   		localChatMsgId=params[0].getLocalMsgId();
   		toGroupId=params[0].getGroupId();
   		contentType=params[0].getMsgType();
   		
   		String filePath=params[0].getContentStrOrUriStr();
   		File file=null;
   		if(!Validator.isEmpty(filePath) && filePath.contains("http://"))
   		{
   			   file=ImageLoader.getInstance().getDiskCache().get(filePath);
   			   filePath=file.getPath();
   		}else
   			file = new File(filePath);
   		   	
   		//防止图片文件被删除，需要判断文件是否存在
   		if(!file.exists())
   		{
   			//file文件不存在，清除文件数据库
   			ChatDao.deleteChatItemByLocalId(localChatMsgId);
   			// The chat row is deleted, and the null result makes onPostExecute remove the message
   			// from the queue, write status 0 and broadcast a timeout.
   			return buffer;
   		}
   		
   		try {  				    			
   			// Images are encoded by ChatService.getChatImgFormatBytes, GIFs are sent as raw file
   			// bytes, and any other type reaching here (audio) gets a duration header.
   			if(contentType==ChatGlobal.CHAT_TYPE_IMG)
   			{
   				buffer=ChatService.getChatImgFormatBytes(filePath);
   			}
   			else if(contentType == ChatGlobal.CHAT_TYPE_GIF){
   				//普通文件读取
				FileInputStream fin = new FileInputStream(filePath);
				int length = fin.available();    		   			
				buffer = new byte[length];
				fin.read(buffer);
				fin.close();    				
			}
   			else
   			{
   				//先拼接语音头		
				byte[] headBuffer = Integer.toString(params[0].getDuration()).getBytes("UTF-8");
				// The header is one length byte followed by the ASCII digits of the duration. For
				// example, a duration of 15 gives the digits "15", so the header is [2, '1', '5']
				// and the audio bytes follow.
				byte[] bodyBuffer = new byte[headBuffer.length+1];
				bodyBuffer[0]=(byte)headBuffer.length;
				for(int i=0;i<headBuffer.length;i++)
				{
					bodyBuffer[i+1]=headBuffer[i];
				}    			
				
				//语音文件读取
				FileInputStream fin = new FileInputStream(filePath);		
				int length = fin.available();    		   			
				byte[] buffer1 = new byte[length];
				fin.read(buffer1);
				fin.close();
				// The result is the header followed by the whole file, so its size is the header
				// length plus the file length.
				buffer=new byte[bodyBuffer.length+length];				
				System.arraycopy(bodyBuffer, 0, buffer, 0, bodyBuffer.length);
				System.arraycopy(buffer1, 0, buffer, bodyBuffer.length, buffer1.length);
				
				Thread.sleep(100);
   			}
 
   		} catch (Exception e) {
   			// A read error returns null; onPostExecute then drops the message from the queue.
   			Log.e(ChatMsgQueueManager.TAG, e.getMessage());
   			buffer=null;
   		}    					 			
   		return buffer;
   	}   	

   	@Override
   	protected void onPostExecute(byte[] result) 
   	{
   		//发送通过协议传送过去
   		if(result!=null && result.length>0)
   		{
   			// Content is null because the bytes are already read; sendMsgWithHandler uses only the
   			// type, local id and group id from the model.
   			WaitingMsgModel msgModel = new WaitingMsgModel(contentType, localChatMsgId, toGroupId, null);
			sendMsgWithHandler(msgModel, result);
   		}
   		else
   		{
   			// deleteMsg runs before the status write, so the next message starts here just as it
   			// does in the send callbacks.
   			ChatMsgQueueManager.this.deleteMsg(localChatMsgId);
   			ChatDao.updateSendStatus(localChatMsgId, 0);
   			
   			// 广播此消息的发送状态
			Intent intent = new Intent("action_send_msg_timeout");
			intent.putExtra("serverGroupId", toGroupId);
			intent.putExtra("localChatMsgId", localChatMsgId);
			LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
   			
   			 
   			// This runs on the main thread in onPostExecute, where a Toast can be shown; the same
   			// text is used for every file-backed type.
   			Toast.makeText(LorsatoApp.getInstance().getApplicationContext(),"无效图片",Toast.LENGTH_SHORT).show();
   		}    		
   	}
   }
   
   /**
    * 处理分享链接消息
    */
   private class SendParseLinkTask extends AsyncTask<WaitingMsgModel, Void, byte[]>
   {   	
   	//当前任务的消息ID
   	private long localChatMsgId = -1;
   	//当前任务的目标群组ID
   	private long toGroupId = -1;
   	//消息类型
   	private int contentType;
   	
   	private String contentStrOrUriStr;
   	private String imgUrl;
   	private String title;
   	private long bonus;
   	private String content;

   	/**
   	 * Collects the link fields and, when the image is in ImageLoader's disk cache, adds that image
   	 * as Base64 from ByteArrayUtil.file2ByteForLinkPNG.
   	 */
   	@Override
   	protected byte[] doInBackground(WaitingMsgModel... params) 
   	{ 		
   		byte[] buffer = null;
   		localChatMsgId = params[0].getLocalMsgId();
   		toGroupId = params[0].getGroupId();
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
 			
			// The image is optional: if it is not cached or has no bytes, the chat_parse_link_img
			// key is simply absent.
			File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
			if(file != null && file.exists()){
				byte[] imgBuffer = ByteArrayUtil.file2ByteForLinkPNG(file);
				if(imgBuffer != null){
					jsonObj.put("chat_parse_link_img", Base64.encodeToString(imgBuffer, Base64.DEFAULT));
				}
			}
		} catch (JSONException e1) {
			// If a JSONException occurs, the keys already put stay in the object and the rest are
			// left out.
			e1.printStackTrace();
		}
   		try {
   			buffer =jsonObj.toString().getBytes("UTF-8");
   		}  catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
   		}    					 			
   		return buffer;
   	}   	

   	@Override
   	protected void onPostExecute(byte[] result) 
   	{
   		//发送通过协议传送过去
   		WaitingMsgModel msgModel = new WaitingMsgModel(contentType, localChatMsgId, toGroupId, null);
		// Unlike the file task, this one checks nothing and passes its result straight to
		// sendMsgWithHandler.
		sendMsgWithHandler(msgModel, result);
   	}
   }
    
}
