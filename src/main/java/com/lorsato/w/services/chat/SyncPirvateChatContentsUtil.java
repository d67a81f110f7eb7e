/*
 * Upserts a batch of private chat messages into local storage as one ITransactionHandler job.
 * run() returns at once for a null or empty list. Otherwise it handles the messages in order: for
 * each one it asks the ChatPrivateDao singleton whether the server message id is already stored,
 * updates that row if so, and otherwise inserts it with the method chosen by the content type. The
 * class keeps only the list handed to its constructor.
 */
package com.lorsato.w.services.chat;

import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.model.ChatPrivateMsgModel;

import java.util.ArrayList;

public class SyncPirvateChatContentsUtil implements ITransactionHandler {

    /**
     * The private messages to sync, kept by reference as passed in; run() only reads it.
     */
    private ArrayList<ChatPrivateMsgModel> data;

    /**
     * The list is not copied, so later changes the caller makes to it before run() are also
     * synced.
     */
    public SyncPirvateChatContentsUtil(ArrayList<ChatPrivateMsgModel> _data) {
        data = _data;
    }

    @Override
    public void run() {
        // A null list would throw on iteration, so null and empty both return without touching
        // ChatPrivateDao.
        if (data == null || data.size() <= 0)
            return;
        // The switch only picks the insert method. Every handled type shares the same existence
        // check and the same update call keyed by server message id. Types outside 1 to 10 match
        // no case and are skipped without being stored.
        for (ChatPrivateMsgModel entity : data)
            switch (entity.getMsgContentType()) {
                case 1:
                    // Text messages (type 1) that are not stored yet go through insertTxtMsg.
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertTxtMsg(entity);
                    // Each case ends with break. Without it, a newly inserted message would fall
                    // into the next case and be checked and written again.
                    break;
                // Image messages (type 2) use insertImgMsg when new.
                case 2:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertImgMsg(entity);
                    break;
                // Audio messages (type 3) use insertAudioMsg when new.
                case 3:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertAudioMsg(entity);
                    break;
                // Types 4, 5, 6 and 7 share insertSharedMsg.
                case 4:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertSharedMsg(entity);
                    break;
                case 5:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertSharedMsg(entity);
                    break;
                // Case 6 has no body and falls through to case 7, so both follow one path.
                case 6:
                case 7:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertSharedMsg(entity);
                    break;
                // Type 8 uses insertLinkParseMsg when new.
                case 8:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertLinkParseMsg(entity);
                    break;
                // Type 9 new rows go through insertLuckyMoneyMsg.
                case 9:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertLuckyMoneyMsg(entity);
                    break;
                // Type 10 new rows go through insertGifMsg.
                case 10:
                    if (ChatPrivateDao.getInstance()
                            .isExistsChatItem(entity.getServerChatMsgId()))
                        ChatPrivateDao.getInstance()
                                .updateChatItemByServerChatMsgId(entity.getServerChatMsgId(),
                                        entity);
                    else
                        ChatPrivateDao.getInstance().insertGifMsg(entity);
                    break;
            }
    }

}
