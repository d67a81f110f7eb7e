/*
 * Stores a batch of private chat messages in the user database on a background thread, then
 * broadcasts an intent on the main thread. Inside one transaction, each message is inserted only
 * if its server message id is not already stored, and the insert method is picked by its content
 * type. Messages with a content type not listed in the switch are skipped. The broadcast depends
 * only on the list being non-empty, so it is also sent when no user database was available.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * handler for save or update private chat contents 
 *
 */
public class SyncPirvateChatContentsHandler {
	
	private ArrayList<ChatPrivateMsgModel> chatPrivateMsgs;
	private int syncType;
	private long serverMsgId;
	
	/**
	 * syncType and serverMsgId are not used for storage and are only forwarded as broadcast
	 * extras.
	 */
	public SyncPirvateChatContentsHandler(ArrayList<ChatPrivateMsgModel> _chatPrivateMsgs, int _syncType, long _serverMsgId){
		this.chatPrivateMsgs = _chatPrivateMsgs;
		this.syncType = _syncType;
		this.serverMsgId = _serverMsgId;
	}
	
	public void handle(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				if(null != LorsatoApp.getInstance().getRoot().getUserDB()){
					LorsatoApp.getInstance().getRoot().getUserDB().runTransaction(new SyncChatPrivateContentsTransactionHandler());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The from and to account ids come only from the first message in the batch.
				if(null != chatPrivateMsgs && chatPrivateMsgs.size() > 0){
					long fromAccountId = chatPrivateMsgs.get(0).getFromAccountId();
					long toAccountId = chatPrivateMsgs.get(0).getToAccountId();
					Intent intent = new Intent("action_chat_rcv_private_after_sync");
					intent.putExtra("syncType", syncType);
					// The constructor's serverMsgId is sent under the key localServerMsgId.
					intent.putExtra("localServerMsgId", serverMsgId);
					intent.putExtra("fromAccountId", fromAccountId);
					intent.putExtra("toAccountId", toAccountId);
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				}
			}
			
		}.execute();
	}
	
	class SyncChatPrivateContentsTransactionHandler implements ITransactionHandler{
		@Override
		public void run() {
			if(null != chatPrivateMsgs && chatPrivateMsgs.size() > 0){
				Iterator<ChatPrivateMsgModel> entityIterator = chatPrivateMsgs.iterator();
				while(entityIterator.hasNext()){
					ChatPrivateMsgModel entity = entityIterator.next();
					// Every branch checks isExistsChatItem on the server message id before
					// inserting, so replaying the same batch does not add duplicate rows.
					switch(entity.getMsgContentType()){
						case ChatGlobal.CHAT_TYPE_TXT:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertTxtMsg(entity);
							}
							break;
						case ChatGlobal.CHAT_TYPE_IMG:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertImgMsg(entity);
							}
							break;
						case ChatGlobal.CHAT_TYPE_AUDIO:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertAudioMsg(entity);
							}
							break;
						// All four shared-content types are stored through the same
						// insertSharedMsg call.
						case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
						case ChatGlobal.CHAT_TYPE_SHARED_POST:
						case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
						case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertSharedMsg(entity);
							}
							break;
						case ChatGlobal.CHAT_TYPE_PARSE_LINK:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertLinkParseMsg(entity);
							}
							break;
						case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertLuckyMoneyMsg(entity);
							}
							break;
						case ChatGlobal.CHAT_TYPE_GIF:
							if(!ChatPrivateDao.isExistsChatItem(entity.getServerChatMsgId())){
								ChatPrivateDao.insertGifMsg(entity);
							}
							break;
					}
				}
			}
		}
	}
}
