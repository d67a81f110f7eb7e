/*
 * Upserts a batch of group chat messages into local storage as one ITransactionHandler job. run()
 * walks the list in order and asks the ChatDao singleton whether each message's server message id
 * is already stored. If it is, that row is updated in place with the whole model; if not, an
 * insert method chosen by the content type adds it. The class keeps only the list handed to its
 * constructor and does all reads and writes through ChatDao.
 */
package com.lorsato.w.services.chat;

import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.model.ChatMsgModel;

import java.util.ArrayList;

public class SyncGroupChatContentsUtil implements ITransactionHandler {

    /**
     * The messages to sync, held by reference exactly as passed in; run() only iterates it and
     * never adds or removes entries.
     */
    private ArrayList<ChatMsgModel> data;

    /**
     * The list is not copied, so anything the caller adds to it before run() is called will also
     * be synced.
     */
    public SyncGroupChatContentsUtil(ArrayList<ChatMsgModel> _data) {
        data = _data;
    }

    @Override
    public void run() {
        // Each message gets its own existence check just before its write, and the lookup and the
        // update both key on getServerChatMsgId. A message already stored is therefore overwritten
        // rather than added a second time.
        for (ChatMsgModel entity : data) {
            // The content type only chooses the insert method, since every type shares the same
            // update path. Types other than 1 to 10 are skipped and never stored.
            switch (entity.getMsgContentType()) {
                case 1:
                    // Text messages (type 1) that are not yet stored go through insertTxtMsg.
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertTxtMsg(entity);
                    // Every case ends with break. Without this one, a new text message would be
                    // inserted and then fall into case 2, where a second check and a second write
                    // would follow for the same message.
                    break;
                // Image messages (type 2) use insertImgMsg when new.
                case 2:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertImgMsg(entity);
                    break;
                // Audio messages (type 3) use insertAudioMsg when new.
                case 3:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertAudioMsg(entity);
                    break;
                // Types 4, 5, 6 and 7 all go through insertSharedMsg.
                case 4:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertSharedMsg(entity);
                    break;
                case 5:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertSharedMsg(entity);
                    break;
                // Case 6 has no body of its own and falls through to case 7, so both types run the
                // same check and the same insert.
                case 6:
                case 7:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertSharedMsg(entity);
                    break;
                // Type 8 is inserted with insertLinkParseMsg, type 9 with insertLuckyMoney and
                // type 10 with insertGifMsg when no stored row has the server id.
                case 8:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertLinkParseMsg(entity);
                    break;
                case 9:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertLuckyMoney(entity);
                    break;
                case 10:
                    if (ChatDao.getInstance().isExistsChatItem(entity.getServerChatMsgId()))
                        ChatDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatDao.getInstance().insertGifMsg(entity);
                    break;
            }
        }
    }
}
