/*
 * Stores a batch of synced group chat messages locally and then tells the app the batch is ready.
 * handle() starts an AsyncTask whose background step runs the inner transaction handler on the
 * user database; it skips the write if there is no database. The post-execute step then broadcasts
 * the first message's group id, the sync type and the server message id given to the constructor.
 * Inside the transaction, each message is inserted only if no stored row already has its server
 * message id.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncGroupChatContentsHandler {
	private ArrayList<ChatMsgModel> chatGroupMsgs;
	private int syncType;
	private long serverMsgId;

	public SyncGroupChatContentsHandler(ArrayList<ChatMsgModel> _chatGroupMsgs, int _syncType, long _serverMsgId) {
		this.chatGroupMsgs = _chatGroupMsgs;
		this.syncType = _syncType;
		this.serverMsgId = _serverMsgId;
	}

	public void handle() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (LorsatoApp.getInstance().getRoot().getUserDB() != null) {
					LorsatoApp.getInstance().getRoot().getUserDB().runTransaction(new SyncChatGroupContentsTransactionHandler());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The broadcast goes out whenever the list is non-empty, even if no database was
				// available for the write. A null or empty list sends nothing.
				if (chatGroupMsgs != null && chatGroupMsgs.size() > 0) {
					Intent intent = new Intent("action_chat_rcv_chatmsg_list");
					// Only the first message's group id is sent for the whole batch.
					intent.putExtra("serverGroupId", chatGroupMsgs.get(0).getGroupId());
					intent.putExtra("syncType", syncType);
					intent.putExtra("localServerMsgId", serverMsgId);
					intent.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				}
			}
		}.execute();
	}

	/**
	 * Non-static inner class, so it can read the outer handler's message list; an instance is
	 * handed to runTransaction.
	 */
	class SyncChatGroupContentsTransactionHandler implements ITransactionHandler {
		@Override
		public void run() {

			if (chatGroupMsgs != null && chatGroupMsgs.size() > 0) {

				Iterator<ChatMsgModel> entityIterator = chatGroupMsgs.iterator();
				while (entityIterator.hasNext()) {
					ChatMsgModel entity = entityIterator.next();

					// insert each message only once, keyed by its server id
					switch (entity.getMsgContentType()) {
					case ChatGlobal.CHAT_TYPE_TXT:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertTxtMsg(entity);
						}
						break;

					case ChatGlobal.CHAT_TYPE_IMG:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertImgMsg(entity);
						}
						break;

					case ChatGlobal.CHAT_TYPE_AUDIO:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertAudioMsg(entity);
						}
						break;
					case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
					case ChatGlobal.CHAT_TYPE_SHARED_POST:
					case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
					case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertSharedMsg(entity);
						}
						break;
					case ChatGlobal.CHAT_TYPE_GIF:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertGifMsg(entity);
						}
						break;
					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertLuckyMoney(entity);
						}
						break;
					case ChatGlobal.CHAT_TYPE_PARSE_LINK:
						if (!ChatDao.isExistsChatItem(entity.getServerChatMsgId())) {
							ChatDao.insertLinkParseMsg(entity);
						}
						break;
					// Content types not listed are skipped without being stored.
					default:
						break;
					}
				}

			}
		}
	}

}
