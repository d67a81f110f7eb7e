/*
 * Stores and reads one-to-one chat messages in the chat_private table of the user database reached
 * through LorsatoApp's root object. A conversation is matched by a paired OR clause, so rows from
 * A to B and from B to A are handled together. The readers turn result rows, which arrive as maps,
 * into ChatPrivateMsgModel, ChatsModel or share-list models, copying extra columns according to
 * the message type. The writers insert one message kind each and update send status, load state,
 * read flags, play flags or server ids. isRead = 1 marks a message as counted among new ones, and
 * updateReadStatusToRead sets it back to 0. Every method catches any exception, prints its stack
 * trace and falls back to its default result.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ChatSelectGroupShareModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.utils.MapDataUtil;
import com.lorsato.w.utils.StringUtils;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人聊天记录
 */

public class ChatPrivateDao {
	/**
	 * 获取个人聊天最近15条信息
	 */
	public static ArrayList<ChatPrivateMsgModel> queryChats(long _toAccountId, int _offset) {
		// Loads one page of up to 15 messages between the getMe() account and _toAccountId, newest
		// first. _offset is counted in rows, so offset 0 gives the newest 15 and offset 15 gives
		// rows 16 to 30. The result is null when the query returns no rows or fails. It can hold
		// fewer than 15 entries, because rows of unknown type and zero-length audio are left out.
		ArrayList<ChatPrivateMsgModel> mDataArrays = null;
		try {
			// The same account pair is bound twice, as (from, to) and then (to, from), so messages
			// sent in both directions fall into one ordered page.
			final String rawQuerySql = "SELECT * FROM chat_private" +
					" WHERE (fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)" +
					" ORDER BY time DESC LIMIT ? OFFSET ?;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{
							Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Integer.toString(15),
							Integer.toString(_offset)
					});
			// The list is created only once a row exists, so an empty page reaches the caller as
			// null rather than as an empty list.
			if (result != null && result.length > 0) {
				mDataArrays = new ArrayList<>(0);
				for (Object aResult : result) {
					final Map<?, ?> dataObj = (Map<?, ?>) aResult;
					final ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
					// The columns shared by every message kind are copied first. The type value
					// then decides which extra columns the switch reads.
					final int contentType = MapDataUtil.getInt(dataObj.get("type"));
					msgEntity.setMsgContentType(contentType);
					msgEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
					msgEntity.setToAccountId(MapDataUtil.getLong(dataObj.get("toAccountId")));
					msgEntity.setFromAccountId(MapDataUtil.getLong(dataObj.get("fromAccountId")));
					msgEntity.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
					msgEntity.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
					msgEntity.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
					msgEntity.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
					msgEntity.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
					msgEntity.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
					msgEntity.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
					// A type value with no matching case adds nothing, so that row's entity is
					// built and then dropped.
					switch (contentType) {
						case 1://文字
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 2://图片
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setPicWidth(MapDataUtil.getInt(dataObj.get("imgWidth")));
							msgEntity.setPicHeight(MapDataUtil.getInt(dataObj.get("imgHeight")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						case 3://音频
							msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
							//时长为0的语音直接删除
							if (msgEntity.getDuration() == 0) {
								// The row is removed from the table as well as left out of the
								// page. Every later row therefore moves up one place for the next
								// OFFSET-based call.
								ChatPrivateDao.deleteChatItemByLocalId(msgEntity.getLocalChatMsgId());
							} else {
								mDataArrays.add(msgEntity);
							}
							break;
						case 4://商品
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						case 5://帖子
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						// Group shares read sharedId, uri, content and loaded but no bonus, unlike
						// types 4, 5, 7 and 8.
						case 6://群
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						case 7://会议
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong((dataObj.get("bonus"))));
							mDataArrays.add(msgEntity);
							break;
						case 8://链接
							msgEntity.setWebTitle(MapDataUtil.getString(dataObj.get("webTitle")));
							msgEntity.setWebImgUrl(MapDataUtil.getString(dataObj.get("webImgUrl")));
							msgEntity.setWebContent(MapDataUtil.getString(dataObj.get("webContent")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						case 9://红包
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 10://gif
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						// Type 30 is read exactly like plain text: only content is copied.
						case 30:
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 31://提示
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						// Type 33 rows come from insertLuckyMoneyNotification, which stores the
						// lucky money id in sharedId, so it is copied back here with the text.
						case 33://红包提示
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							mDataArrays.add(msgEntity);
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	//按新消息数获取聊天记录
	public static ArrayList<ChatPrivateMsgModel> queryJumpChats(
			long _toAccountId, int _offset, int _newMsgCount) {
		// Builds entities in the same way as queryChats, and also deletes zero-duration audio.
		// Only the page size differs: it comes from _newMsgCount instead of the fixed 15.
		ArrayList<ChatPrivateMsgModel> mDataArrays = null;
		try {
			final String rawQuerySql = "SELECT * FROM chat_private" +
					" WHERE (fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)" +
					" ORDER BY time DESC LIMIT ? OFFSET ?;";
			// The LIMIT argument is _newMsgCount - 15. With 40 new messages it reads 25 rows from
			// _offset. With exactly 15 it reads none and returns null. With 10 it binds -5, which
			// SQLite treats as no upper bound.
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{
							Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Long.toString(
									LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Integer.toString(_newMsgCount - 15),
							Integer.toString(_offset)
					});
			// The list stays null when no rows come back, as it does in queryChats.
			if (result != null && result.length > 0) {
				mDataArrays = new ArrayList<>();
				for (Object aResult : result) {
					final Map<?, ?> dataObj = (Map<?, ?>) aResult;
					final ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
					final int contentType = MapDataUtil.getInt(dataObj.get("type"));
					msgEntity.setMsgContentType(contentType);
					msgEntity.setTime(MapDataUtil.getLong(dataObj.get("time")));
					msgEntity.setToAccountId(MapDataUtil.getLong(dataObj.get("toAccountId")));
					msgEntity.setFromAccountId(MapDataUtil.getLong(dataObj.get("fromAccountId")));
					msgEntity.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
					msgEntity.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
					msgEntity.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
					msgEntity.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
					msgEntity.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
					msgEntity.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
					msgEntity.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
					switch (contentType) {
						case 1://文字
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 2://图片
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setPicWidth(MapDataUtil.getInt(dataObj.get("imgWidth")));
							msgEntity.setPicHeight(MapDataUtil.getInt(dataObj.get("imgHeight")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						case 3://音频
							msgEntity.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
							//时长为0的语音直接删除
							if (msgEntity.getDuration() == 0) {
								// Deleting during the read changes the table under any later
								// OFFSET query on this conversation.
								ChatPrivateDao.deleteChatItemByLocalId(
										msgEntity.getLocalChatMsgId());
							} else {
								mDataArrays.add(msgEntity);
							}
							break;
						case 4://商品
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						case 5://帖子
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						case 6://群
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						case 7://会议
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong((dataObj.get("bonus"))));
							mDataArrays.add(msgEntity);
							break;
						case 8://链接
							msgEntity.setWebTitle(MapDataUtil.getString(dataObj.get("webTitle")));
							msgEntity.setWebImgUrl(MapDataUtil.getString(dataObj.get("webImgUrl")));
							msgEntity.setWebContent(MapDataUtil.getString(dataObj.get("webContent")));
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							msgEntity.setBonus(MapDataUtil.getLong(dataObj.get("bonus")));
							mDataArrays.add(msgEntity);
							break;
						case 9://红包
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 10://gif
							msgEntity.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
							msgEntity.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
							mDataArrays.add(msgEntity);
							break;
						case 30:
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 31://提示
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							mDataArrays.add(msgEntity);
							break;
						case 33://红包提示
							msgEntity.setText(MapDataUtil.getString(dataObj.get("content")));
							msgEntity.setSharedId(MapDataUtil.getInt(dataObj.get("sharedId")));
							mDataArrays.add(msgEntity);
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	/**
	 * 获取私聊会话列表
	 */
	public static ArrayList<ChatsModel> queryChatsForChatList() {
		// Builds one ChatsModel per conversation pair for the chat list. Each entry carries the
		// other party's id, its unread count, the latest message time and a one-line summary. The
		// result is null when the table is empty or the query fails.
		ArrayList<ChatsModel> mDataArrays = null;
		try {
			// The inner SELECT puts the smaller id in fromAccountId and the larger in toAccountId,
			// so rows 7→3 and 3→7 both become (3, 7) and group into one row. newMsgNum counts the
			// group's rows whose isRead is 1.
			final String rawQuerySql =
					"SELECT fromAccountId, " +
							"toAccountId, " +
							"time, " +
							"type, " +
							"layoutType, " +
							"content, " +
							"SUM(CASE WHEN cp.isRead = 1 THEN 1 ELSE 0 END) AS newMsgNum " +
							"FROM (SELECT isRead, " +
							"time, " +
							"type, " +
							"layoutType, " +
							"content, " +
							"CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.fromAccountId ELSE chat_private.toAccountId END AS fromAccountId, " +
							"CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.toAccountId ELSE chat_private.fromAccountId END AS toAccountId " +
							"FROM chat_private " +
							"ORDER BY time ASC) AS cp " +
							"GROUP BY fromAccountId, toAccountId" +
							";";
			// There are no placeholders, so no selection arguments are passed.
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
			if (result != null && result.length > 0) {
				mDataArrays = new ArrayList<>(0);
				for (Object aResult : result) {
					Map<?, ?> dataObj = (Map<?, ?>) aResult;
					final ChatsModel chatEntity = new ChatsModel();
					// Because of the normalisation, accountIdA is always the larger id of the pair
					// and accountIdB the smaller.
					final long accountIdA = MapDataUtil.getLong(dataObj.get("toAccountId"));
					final long accountIdB = MapDataUtil.getLong(dataObj.get("fromAccountId"));
					// The count must be taken before dataObj is replaced by the latest-row lookup
					// below, which has no newMsgNum column.
					int newMsgNum = MapDataUtil.getInt(dataObj.get("newMsgNum"));
					// SQLite gives the other columns of a grouped row from any row of the group
					// (its earliest with newer SQLite): the summary comes from the latest row.
					dataObj = (Map<?, ?>) LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
							"SELECT * FROM chat_private WHERE (fromAccountId=? AND toAccountId=?) OR (fromAccountId=? AND toAccountId=?) ORDER BY time DESC LIMIT 1;",
							new String[]{Long.toString(accountIdA), Long.toString(accountIdB), Long.toString(accountIdB), Long.toString(accountIdA)})[0];
					// time, type, content and layoutType now all come from the newest row of the
					// pair, which is fetched by time DESC LIMIT 1.
					final long time = MapDataUtil.getLong(dataObj.get("time"));
					final int type = MapDataUtil.getInt(dataObj.get("type"));
					String txtContent = "";
					// The operator is the party that is not getMe(). With me = 3 and pair (3, 7),
					// A = 7 differs from 3, so 7 is chosen. With me = 7, A equals me, so B = 3 is
					// chosen.
					if (accountIdA != LorsatoApp.getInstance().getRoot().getMe().accountId) {
						chatEntity.setOperatorId(accountIdA);
					} else {
						chatEntity.setOperatorId(accountIdB);
					}
					chatEntity.setNewMsgNum(newMsgNum);
					chatEntity.setGroupModel(false);
					chatEntity.setTime(time);
					// When AccountDao has no record, the avatar version stays 1. When the name is
					// missing or empty, no title is set, so ChatsModel keeps whatever its default
					// title is.
					int avatarVersion = 1;
					String accountName = null;
					final AccountModel accountModel =
							AccountDao.queryAccountById(chatEntity.getOperatorId());
					if (accountModel != null) {
						avatarVersion = accountModel.getAvatarVersion();
						accountName = accountModel.getName();
					}
					chatEntity.setAvatarVersion(avatarVersion);
					if (!Validator.isEmpty(accountName)) {
						chatEntity.setTitle(accountName);
					}
					// Text-like types 1 and 30 show the stored content. The other known types show
					// a localized label from string resources. Any other type leaves the summary
					// as the empty string.
					switch (type) {
						case 1://文字
						case 30:
							txtContent = MapDataUtil.getString(dataObj.get("content"));
							break;
						case 2://图片
						case 10:
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_img_withbrackets);
							break;
						case 3://音频
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_audio_withbrackets);
							break;
						case 4://商品
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_product);
							break;
						case 5://帖子
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_post);
							break;
						case 6://群
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_group);
							break;
						case 7://会议
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_meeting);
							break;
						case 8://链接
							// Link summaries depend on layoutType. Each label covers two
							// layoutType values, for example 8 and 23 share one and 7 and 22 share
							// another. A layoutType outside these pairs leaves the summary empty.
							final int layoutType = MapDataUtil.getInt(dataObj.get("layoutType"));
							switch (layoutType) {
								case 8:
								case 23:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_weibo_link_withbrackets);
									break;
								case 7:
								case 22:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_weixin_link_withbrackets);
									break;
								case 11:
								case 26:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_meeting_link_withbrackets);
									break;
								case 10:
								case 25:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_product_link_withbrackets);
									break;
								case 14:
								case 29:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_group_link_withbrackets);
									break;
								case 12:
								case 27:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_post_link_withbrackets);
									break;
								case 9:
								case 24:
									txtContent = LorsatoApp.getInstance().getString(R.string.chat_link_withbrackets);
									break;
							}
							break;
						// Prompt rows of type 31 and lucky-money prompts of type 33 share one
						// system-message label.
						case 31://提示
						case 33:
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_sysmsg_withbrackets);
							break;
						case 9://红包
							txtContent = LorsatoApp.getInstance().getString(R.string.chat_luck_money_withbrackets);
							break;
					}
					chatEntity.setSummary(txtContent);
					mDataArrays.add(chatEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	/**
	 * 获取分享用的私聊列表
	 */
	public static ArrayList<ChatSelectGroupShareModel> queryChatsForShare() {
		// Builds one share-list entry per conversation pair, using the same smaller/larger id
		// normalisation as queryChatsForChatList. It does not count unread messages or look up the
		// latest row. The time is taken from the grouped row as SQLite returns it.
		ArrayList<ChatSelectGroupShareModel> mDataArrays = null;
		try {
			final String rawQuerySql =
					"SELECT fromAccountId, " +
					"toAccountId, " +
					"time " +
					"FROM(SELECT time, " +
							"CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.fromAccountId ELSE chat_private.toAccountId END AS fromAccountId, " +
							"CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.toAccountId ELSE chat_private.fromAccountId END AS toAccountId " +
					"FROM chat_private " +
					"ORDER BY time ASC) AS cp " +
					"GROUP BY fromAccountId, toAccountId" +
					";";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql, null);
			if (result != null && result.length > 0) {
				mDataArrays = new ArrayList<>(0);
				for (Object aResult : result) {
					final ChatSelectGroupShareModel chatEntity = new ChatSelectGroupShareModel();
					final Map<?, ?> dataObj = (Map<?, ?>) aResult;
					// accountIdA is the larger id of the normalised pair. The operator is
					// whichever of the two ids is not getMe(), chosen as in the chat list.
					final long accountIdA = MapDataUtil.getLong(dataObj.get("toAccountId"));
					final long accountIdB = MapDataUtil.getLong(dataObj.get("fromAccountId"));
					final long time = MapDataUtil.getLong(dataObj.get("time"));
					if (accountIdA != LorsatoApp.getInstance().getRoot().getMe().accountId) {
						chatEntity.setOperatorId(accountIdA);
					} else {
						chatEntity.setOperatorId(accountIdB);
					}
					//判断是否是群聊
					chatEntity.setModel(false);
					//设置标题
					chatEntity.setTitle(AccountDao.getAccountNameByAccountId(
							chatEntity.getOperatorId()));
					//设置消息时间
					chatEntity.setTime(time);
					// The avatar version defaults to 1 when the account lookup finds nothing. The
					// title above comes from a separate AccountDao call on the same id.
					int avatarVersion = 1;
					final AccountModel accountModel = AccountDao.queryAccountById(chatEntity.getOperatorId());
					if (accountModel != null) {
						avatarVersion = accountModel.getAvatarVersion();
					}
					chatEntity.setAvatarVersion(avatarVersion);
					mDataArrays.add(chatEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	/**
	 * 获取个人列表
	 */
	public static ArrayList<SelectChatGroupModel> queryChatsForSharedList() {
		// Lists every conversation pair once, for picking a share target. The inner query orders
		// by serverChatMsgId, and only the two id columns are used.
		ArrayList<SelectChatGroupModel> mDataArrays = null;
		try {
			final String rawQuerySql =
					"SELECT fromAccountId, " +
							"toAccountId " +
							"FROM (SELECT CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.fromAccountId ELSE chat_private.toAccountId END AS fromAccountId, " +
							"CASE WHEN chat_private.fromAccountId < chat_private.toAccountId THEN chat_private.toAccountId ELSE chat_private.fromAccountId END AS toAccountId " +
							"FROM chat_private " +
							"ORDER BY serverChatMsgId ASC) AS cp " +
							"GROUP BY fromAccountId, toAccountId" +
							";";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql, null);
			if (result != null && result.length > 0) {
				mDataArrays = new ArrayList<>(0);
				for (Object aResult : result) {
					final SelectChatGroupModel chatEntity = new SelectChatGroupModel();
					final long accountIdA = MapDataUtil.getLong(((Map<?, ?>) aResult).get("toAccountId"));
					final long accountIdB = MapDataUtil.getLong(((Map<?, ?>) aResult).get("fromAccountId"));
					// The other party is chosen in the same way as in the other list builders: the
					// larger id unless that id is getMe().
					if (accountIdA != LorsatoApp.getInstance().getRoot().getMe().accountId) {
						chatEntity.setOperatorId(accountIdA);
					} else {
						chatEntity.setOperatorId(accountIdB);
					}
					int avatarVersion = 1;
					final AccountModel accountModel = AccountDao.queryAccountById(
							chatEntity.getOperatorId());
					if (accountModel != null) {
						avatarVersion = accountModel.getAvatarVersion();
					}
					chatEntity.setAvatarVersion(avatarVersion);
					// The group name is filled with the account name only when AccountDao found
					// the account. Otherwise it stays unset while the avatar version falls back to
					// 1.
					if (accountModel != null) {
						chatEntity.setGroupName(accountModel.getName());
					}
					chatEntity.setModel(false);
					mDataArrays.add(chatEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	/**
	 * 取下一条未播放音频
	 */
	public static ChatPrivateMsgModel queryNextUnplayedAudioByCurrent(
			ChatPrivateMsgModel _entity, long _toAccountId) {
		// Finds the next audio after _entity in this conversation. It takes the earliest row whose
		// time is strictly greater than _entity.getTime(), whose layoutType is 2 and whose
		// isPlayed is 1. Only _entity's time is used. The result is null when no such row exists
		// or the query fails.
		try {
			final String rawQuerySql = "SELECT * FROM chat_private" +
					" WHERE ((fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?))" +
					" AND time > ?" +
					" AND layoutType = ?" +
					" AND isPlayed = ?" +
					" ORDER BY time ASC LIMIT 1;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{
							Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId),
							Long.toString(_toAccountId),
							Long.toString(_entity.getTime()),
							Integer.toString(2),
							Integer.toString(1)
					});
			// LIMIT 1 means a successful match always arrives as exactly one row.
			if (result != null && result.length == 1) {
				final ChatPrivateMsgModel model = new ChatPrivateMsgModel();
				final Map<?, ?> dataObj = (Map<?, ?>) result[0];
				final int contentType = MapDataUtil.getInt(dataObj.get("type"));
				model.setMsgContentType(contentType);
				model.setTime(MapDataUtil.getLong(dataObj.get("time")));
				model.setToAccountId(MapDataUtil.getLong(dataObj.get("toAccountId")));
				model.setFromAccountId(MapDataUtil.getLong(dataObj.get("fromAccountId")));
				model.setMsgType(MapDataUtil.getInt(dataObj.get("layoutType")));
				model.setNeedShowTime(MapDataUtil.getInt(dataObj.get("isTimeLine")));
				model.setSuccess(MapDataUtil.getInt(dataObj.get("status")));
				model.setServerChatMsgId(MapDataUtil.getLong(dataObj.get("serverChatMsgId")));
				model.setLocalChatMsgId(MapDataUtil.getLong(dataObj.get("id")));
				model.setIsRead(MapDataUtil.getInt(dataObj.get("isRead")));
				model.setNeedServerDataFlag(MapDataUtil.getInt(dataObj.get("needDataFlag")));
				// The audio columns are mapped as in queryChats case 3, but here a zero duration
				// does not cause a delete.
				model.setDuration(MapDataUtil.getInt(dataObj.get("duration")));
				model.setFilePath(MapDataUtil.getString(dataObj.get("uri")));
				model.setLoadedComplete(MapDataUtil.getInt(dataObj.get("loaded")));
				model.setPlayed(MapDataUtil.getInt(dataObj.get("isPlayed")));
				return model;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//文字
	public static long insertTxtMsg(ChatPrivateMsgModel _msgEntity) {
		// Inserts a text row with the common columns plus content. It returns the new row id from
		// insert, or -1 if anything throws. insertParsingMsg and insertLuckyMoneyMsg write this
		// same set of columns.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("content", _msgEntity.getText());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//图片
	public static long insertImgMsg(ChatPrivateMsgModel _msgEntity) {
		// Writes uri, loaded and the image size, which queryChats case 2 reads back into file
		// path, load flag and picture width and height.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("loaded", _msgEntity.getLoadedComplete());
			contentValues.put("imgHeight", _msgEntity.getPicHeight());
			contentValues.put("imgWidth", _msgEntity.getPicWidth());
			contentValues.put("uri", _msgEntity.getFilePath());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//gif
	public static long insertGifMsg(ChatPrivateMsgModel _msgEntity) {
		// Writes the same columns as insertImgMsg. queryChats case 10 reads back only uri and
		// loaded, not the stored width and height.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("loaded", _msgEntity.getLoadedComplete());
			contentValues.put("imgHeight", _msgEntity.getPicHeight());
			contentValues.put("imgWidth", _msgEntity.getPicWidth());
			contentValues.put("uri", _msgEntity.getFilePath());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//音频
	public static long insertAudioMsg(ChatPrivateMsgModel _msgEntity) {
		// duration and isPlayed are the columns that queryChats uses to drop zero-length audio and
		// that queryNextUnplayedAudioByCurrent uses to find the next audio to play.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("loaded", _msgEntity.getLoadedComplete());
			contentValues.put("uri", _msgEntity.getFilePath());
			contentValues.put("duration", _msgEntity.getDuration());
			contentValues.put("isPlayed", _msgEntity.getPlayed());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//分享
	public static long insertSharedMsg(ChatPrivateMsgModel _msgEntity) {
		// Writes the columns that queryChats reads for shared content of types 4 to 7: uri,
		// loaded, sharedId, content and bonus. It returns the row id or -1.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("loaded", _msgEntity.getLoadedComplete());
			contentValues.put("uri", _msgEntity.getFilePath());
			// The read paths take sharedId back with getInt.
			contentValues.put("sharedId", _msgEntity.getSharedId());
			contentValues.put("content", _msgEntity.getText());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			// bonus is read back for types 4, 5 and 7, not for group shares of type 6.
			contentValues.put("bonus", _msgEntity.getBonus());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//URL
	public static long insertLinkParseMsg(ChatPrivateMsgModel _msgEntity) {
		// Stores the parsed link fields webTitle, webImgUrl and webContent alongside the text.
		// queryChats case 8 copies all three back.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("content", _msgEntity.getText());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("webTitle", _msgEntity.getWebTitle());
			contentValues.put("webImgUrl", _msgEntity.getWebImgUrl());
			contentValues.put("webContent", _msgEntity.getWebContent());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			contentValues.put("bonus", _msgEntity.getBonus());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//文本解析
	public static long insertParsingMsg(ChatPrivateMsgModel _msgEntity) {
		// Writes the same column set as insertTxtMsg.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("content", _msgEntity.getText());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//红包
	public static long insertLuckyMoneyMsg(ChatPrivateMsgModel _msgEntity) {
		// Writes the same column set as insertTxtMsg. The chat list summary for type 9 ignores
		// content and shows a fixed label.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _msgEntity.getFromAccountId());
			contentValues.put("toAccountId", _msgEntity.getToAccountId());
			contentValues.put("time", _msgEntity.getTime());
			contentValues.put("type", _msgEntity.getMsgContentType());
			contentValues.put("content", _msgEntity.getText());
			contentValues.put("layoutType", _msgEntity.getMsgType());
			contentValues.put("isTimeLine", _msgEntity.getNeedShowTime());
			contentValues.put("serverChatMsgId", _msgEntity.getServerChatMsgId());
			contentValues.put("status", _msgEntity.getSuccess());
			contentValues.put("isRead", _msgEntity.getIsRead());
			contentValues.put("needDataFlag", _msgEntity.getNeedServerDataFlag());
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//更新已经下载过的音频的信息
	public static void updateAudioMsg(int _duration, long _time) {
		// Rows are matched by time, not by id, so every row with exactly that time value receives
		// the new duration, loaded = 1 and status = 2.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("duration", _duration);
			contentValues.put("loaded", 1);
			contentValues.put("status", 2);
			final String whereClause = "time=?";
			final String[] whereArgs = {String.valueOf(_time)};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据uri更新加载状态
	public static void updateCompleteStatus(String _uri, int _picLoadedComplete) {
		// Every row sharing the uri gets the new loaded value. String.valueOf turns a null uri
		// into the text "null", so a null argument matches only rows whose uri is that text.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("loaded", _picLoadedComplete);
			final String whereClause = "uri=?";
			final String[] whereArgs = {String.valueOf(_uri)};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据时间删除音频消息
	public static void deleteAudioMsg(long _time) {
		// The delete is keyed on time alone, so any row of any type with an equal time value is
		// removed, not only audio rows.
		try {
			final String sql = "DELETE FROM chat_private WHERE time=?;";
			final String[] whereArgs = {Long.toString(_time)};
			LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据uri来更新图片信息
	public static void updateImgMsg(String _uri, int _picLoadedComplete) {
		// Sets loaded on every row with the given uri, like updateCompleteStatus, but binds _uri
		// as given instead of passing it through String.valueOf.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("loaded", _picLoadedComplete);
			final String whereClause = "uri=?";
			final String[] whereArgs = {_uri};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//删除所有聊天记录
	public static boolean deleteAllChatPrivateMsg() {
		// Returns true only when at least one row was removed. An empty table, or a failure, gives
		// false.
		boolean deleted = false;
		try {
			final String whereClause = "";
			final String[] whereArgs = {};
			if (LorsatoApp.getInstance().getRoot().getUserDB().delete(
					"chat_private", whereClause, whereArgs) > 0) {
				deleted = true;
			} else {
				deleted = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleted;
	}

	//更新单条消息发送状态
	public static void updateSendStatus(long _localChatMsgId, int _success) {
		// Targets one row through its local id, the value insert returned and queryChats exposes
		// as localChatMsgId.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("status", _success);
			final String whereClause = "id=?";
			final String[] whereArgs = {Long.toString(_localChatMsgId)};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//将状态为2且不在排除列表中的消息标记为发送失败(0)
	public static void updateSendingStatusToFail(
			long _fromAccountId, long _toAccountId, String[] _exceptLocalIds) {
		// Within this conversation, rows still in the SENDING status whose local id is not listed
		// become SEND_FAIL. The exclusion list is built into the clause text from _exceptLocalIds
		// and a comma, while the pair and the status are bound through whereArgs.
		try {
			final String sqlStr = "id NOT IN(" + StringUtils.join(_exceptLocalIds, ",") + ")";
			final ContentValues contentValues = new ContentValues();
			contentValues.put("status", ChatGlobal.CHAT_STATUS_SEND_FAIL);
			final String whereClause = "((fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)) " +
					"AND status=? AND " + sqlStr;
			final String[] whereArgs = {
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Integer.toString(ChatGlobal.CHAT_STATUS_SENDING)};
			LorsatoApp.getInstance().getRoot().getUserDB().update("chat_private",
					contentValues,
					whereClause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新消息唯一服务器id
	public static void updateMsgIdAndTime(
			long _localChatMsgId, long _serverChatMsgId, long _time) {
		// Replaces a row's server id and time together. The row then takes a new place in
		// time-ordered pages, and it counts for getTheLastRecMsgServerId once its server id is
		// above 0.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("serverChatMsgId", _serverChatMsgId);
			contentValues.put("time", _time);
			final String whereClause = "id=?";
			final String[] whereArgs = {Long.toString(_localChatMsgId)};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//将两人之间的所有消息设为已读
	public static void updateReadStatusToRead(long _fromAccountId, long _toAccountId) {
		// Setting isRead to 0 removes the pair's messages, in both directions, from
		// getNewMsgNumByFromToAccountId, getTotalNewMsgNum and the chat list's newMsgNum.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("isRead", 0);
			final String whereClause = "(fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)";
			final String[] whereArgs = {
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId)};
			LorsatoApp.getInstance().getRoot().getUserDB().update("chat_private",
					contentValues,
					whereClause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新语音消息播放状态
	public static void updatePlayed(String _uri, int _played) {
		// Updates every row with the given uri. Changing isPlayed moves those rows in or out of
		// queryNextUnplayedAudioByCurrent's isPlayed = 1 filter.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("isPlayed", _played);
			final String whereClause = "uri=?";
			final String[] whereArgs = {_uri};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新服务器数据同步标识符
	public static void updateNeedDataFromServerFlag(long _serverChatMsgId, int _flagValue) {
		// All rows carrying that server id get the flag, which queryChats copies into
		// needServerDataFlag.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("needDataFlag", _flagValue);
			final String whereClause = "serverChatMsgId=?";
			final String[] whereArgs = {Long.toString(_serverChatMsgId)};
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//查询最近时间
	public static long queryChatAtLast(long _fromAccountId, long _toAccountId) {
		// Ordering by id DESC picks the most recently inserted row of the pair, not the one with
		// the largest time. The result is -1 when the pair has no rows.
		long time = -1;
		try {
			final String rawQuerySql = "SELECT time FROM chat_private" +
					" WHERE (fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)" +
					" ORDER BY id DESC LIMIT 1;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{Long.toString(_fromAccountId),
							Long.toString(_toAccountId),
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId)});
			if (result != null && result.length > 0) {
				final Map<?, ?> dataObj = (Map<?, ?>) result[0];
				time = MapDataUtil.getLong(dataObj.get("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	//查询某个用户最后一条收到的消息的服务器id
	public static long getTheLastRecMsgServerId(long _fromAccountId, long _toAccountId) {
		// The serverChatMsgId > 0 filter skips the negative ids written by insertNotification,
		// insertLuckyMoneyNotification and updateRestractNotification, as well as rows still
		// holding 0. The result is -1 when nothing qualifies.
		long serverChatMsgId = -1;
		try {
			final String rawQuerySql = "SELECT serverChatMsgId FROM chat_private"
					+ " WHERE ((fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?))"
					+ " AND serverChatMsgId > 0"
					+ " ORDER BY serverChatMsgId DESC LIMIT 1;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId),
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId)
					});
			if (result != null && result.length > 0) {
				serverChatMsgId = MapDataUtil.getLong(
						((Map<?, ?>) result[0]).get("serverChatMsgId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverChatMsgId;
	}

	//查询A对B的聊天记录中最后一条消息
	public static Map<String, Object> queryTheLastMsg(long _fromAccountId, long _toAccountId) {
		// Picks the last inserted row of the pair by id and returns a map with the keys name (the
		// sender's name), time and txtContent. The map is null when there is no row or when
		// parsing fails.
		Map<String, Object> objData = null;
		try {
			final String rawQuerySql = "SELECT * FROM chat_private"
					+ " WHERE (fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?)"
					+ " ORDER BY id DESC LIMIT 1;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql,
					new String[]{
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId),
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId)
					});
			if (result != null && result.length > 0) {
				// type and time are parsed from toString, so a missing column throws here, and the
				// catch turns that into a null result.
				final int contentType = Integer.parseInt(((Map<?, ?>) result[0]).get("type").toString());
				final long time = Long.parseLong(((Map<?, ?>) result[0]).get("time").toString());
				String txtContent = "";
				// Only types 1 to 6 and 10 get a summary. Every other type, including 30, 31 and
				// 33, leaves txtContent empty.
				switch (contentType) {
					case 1://文字
						txtContent = MapDataUtil.getString(((Map<?, ?>) result[0]).get("content"));
						break;
					case 2://图片
					case 10:
						txtContent = LorsatoApp.getInstance().getString(R.string.chat_img_withbrackets);
						break;
					case 3://音频
						txtContent = LorsatoApp.getInstance().getString(R.string.chat_audio_withbrackets);
						break;
					case 4://商品
						txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_product);
						break;
					case 5://帖子
						txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_post);
						break;
					case 6://群
						txtContent = LorsatoApp.getInstance().getString(R.string.chat_share_group);
						break;
				}
				final String name = AccountDao.getAccountNameByAccountId(
						MapDataUtil.getLong(
								((Map<?, ?>) result[0]).get("fromAccountId")));
				objData = new HashMap<>();
				objData.put("name", name);
				objData.put("time", time);
				objData.put("txtContent", txtContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objData;
	}

	//判断私聊记录中是否存在某条聊天记录
	public static boolean isExistsChatItem(long _serverChatMsgId) {
		// exists starts as true, and only an empty or null result sets it to false. An exception
		// returns false directly.
		boolean exists = true;
		try {
			final String rawQuerySql = "SELECT * FROM chat_private WHERE serverChatMsgId = ?;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql, new String[]{Long.toString(_serverChatMsgId)});
			if (result != null && result.length > 0) {
				//存在这条记录
			} else {
				exists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return exists;
	}

	/**
	 * Counts the pair's rows with isRead = 1 in both directions. The long from queryCount is
	 * turned into text and parsed as an int, so a count beyond the int range throws, is caught,
	 * and leaves 0.
	 */
	public static int getNewMsgNumByFromToAccountId(long _fromAccountId, long _toAccountId) {
		int newMsgNum = 0;
		try {
			final String selection = "((fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?)) AND isRead=?";
			newMsgNum = Integer.parseInt(Long.toString(LorsatoApp.getInstance()
					.getRoot().getUserDB().queryCount("chat_private",
					selection,
					new String[]{
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId),
							Long.toString(_fromAccountId),
							Long.toString(_toAccountId),
							Integer.toString(1)
					})));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newMsgNum;
	}

	//查询消息时间(根据本地消息id)
	public static long getTimeByLocalMsgId(long _localMsgId) {
		// The first element is taken without a length check. A missing row therefore throws and
		// ends in the -1 default.
		long time = -1;
		try {
			final String rawQuerySql = "SELECT time FROM chat_private WHERE id=?;";
			time = MapDataUtil.getLong(((Map<?, ?>) LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql,
					new String[]{Long.toString(_localMsgId)})[0]).get("time"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Same count as getNewMsgNumByFromToAccountId but over every conversation in the table, with
	 * the same fallback to 0.
	 */
	public static int getTotalNewMsgNum() {
		int newMsgNum = 0;
		try {
			final String selection = "isRead=?";
			newMsgNum = Integer.parseInt(Long.toString(LorsatoApp.getInstance()
					.getRoot().getUserDB().queryCount("chat_private", selection,
							new String[]{Integer.toString(1)})));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newMsgNum;
	}

	//根据用户id清除聊天消息
	public static void deleteMsgsByAccount(long _fromAccountId, long _toAccountId) {
		// Removes the whole conversation, in both directions, in one delete.
		try {
			final String whereClause = "(fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?)";
			final String[] whereArgs = {
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().delete(
					"chat_private", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//删除具体的某条聊天
	public static void deleteChatItemByLocalId(long _localMsgId) {
		// queryChats and queryJumpChats call this while reading, to drop audio rows whose duration
		// is 0.
		try {
			final String whereClause = "id=?";
			final String[] whereArgs = {
					Long.toString(_localMsgId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().delete(
					"chat_private", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据服务器id删除本地数据库消息记录
	public static void deleteChatItemByMsgServerId(
			long _fromAccountId, long _toAccountId, long _msgServerId) {
		// The pair condition restricts the delete to this conversation even if another pair holds
		// a row with the same server id.
		try {
			final String whereClause = "((fromAccountId = ? AND toAccountId = ?)" +
					" OR (toAccountId = ? AND fromAccountId = ?)) AND serverChatMsgId=?";
			final String[] whereArgs = {
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Long.toString(_fromAccountId),
					Long.toString(_toAccountId),
					Long.toString(_msgServerId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().delete(
					"chat_private", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据uri来判断是否已经下载过该资源
	public static boolean getLoadedByUri(String _uri) {
		// Only the first row with this uri is checked. loaded = 1 gives true. Any other value, no
		// matching row, or an error gives false.
		boolean loaded = false;
		try {
			final String rawQuerySql = "SELECT loaded FROM chat_private WHERE uri=?;";
			final Object[] result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(
					rawQuerySql, new String[]{_uri});
			if (result != null && result.length > 0) {
				final Map<?, ?> dataObj = (Map<?, ?>) result[0];
				if (MapDataUtil.getInt(dataObj.get("loaded")) == 1) {
					loaded = true;
				} else {
					loaded = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loaded;
	}

	//插入通知的公告
	public static long insertNotification(
			long _fromAccountId, long _toAccountId, String _textStr, long _time) {
		// Adds a prompt row of type 31 with layoutType 31, isRead = 0 and status 1, so it never
		// adds to unread counts. It returns the new row id, or -1 if anything throws.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _fromAccountId);
			contentValues.put("toAccountId", _toAccountId);
			contentValues.put("time", _time);
			contentValues.put("type", 31);
			contentValues.put("loaded", 1);
			contentValues.put("uri", 0);
			contentValues.put("duration", 0);
			contentValues.put("content", _textStr);
			contentValues.put("isPlayed", 0);
			contentValues.put("layoutType", 31);
			contentValues.put("isTimeLine", 0);
			// The server id is the negated time, for example time 5000 gives -5000. This keeps it
			// out of getTheLastRecMsgServerId, which only looks at ids above 0.
			contentValues.put("serverChatMsgId", -_time);
			contentValues.put("status", 1);
			contentValues.put("isRead", 0);
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//插入红包通知
	public static long insertLuckyMoneyNotification(
			long _fromAccountId,
			long _toAccountId,
			String _textStr,
			long _time, long _luckyMoneyId, int _luckyMoneyType) {
		// Adds a type 33 prompt like insertNotification. The lucky money id goes into sharedId,
		// which queryChats case 33 reads back.
		long result = -1;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _fromAccountId);
			contentValues.put("toAccountId", _toAccountId);
			contentValues.put("time", _time);
			contentValues.put("type", 33);
			contentValues.put("loaded", 1);
			contentValues.put("uri", 0);
			contentValues.put("duration", 0);
			contentValues.put("content", _textStr);
			contentValues.put("isPlayed", 0);
			contentValues.put("layoutType", 33);
			contentValues.put("isTimeLine", 0);
			contentValues.put("serverChatMsgId", -_time);
			contentValues.put("status", 1);
			contentValues.put("isRead", 0);
			contentValues.put("sharedId", _luckyMoneyId);
			contentValues.put("duration", _luckyMoneyType);
			result = LorsatoApp.getInstance().getRoot().getUserDB().insert(
					"chat_private", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//查询消息时间(根据唯一服务器id)
	public static long getTimeByServerMsgId(long _serverMsgId) {
		// Looks up by server id and, like getTimeByLocalMsgId, falls back to -1 when no row
		// matches.
		long time = -1;
		try {
			final String rawQuerySql = "SELECT time FROM chat_private WHERE serverChatMsgId=?;";
			time = MapDataUtil.getLong(((Map<?, ?>) LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql,
					new String[]{Long.toString(_serverMsgId)})[0]).get("time"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 清除6个月之前以及保留1万条消息
	 */
	public static void deleteChats6MouthAgoOr10000Items(long _accountIdA, long _accountIdB) {
		// Trims one conversation. It deletes its rows whose time, read as milliseconds and divided
		// by 1000 into Unix seconds, is older than six months, together with any rows outside the
		// newest 10000 by time.
		try {
			final String whereClause = " ((fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?)) ";
			// The pair clause appears twice, in the DELETE and in the subquery, hence eight bound
			// arguments. For example, a pair with 10005 recent rows loses its 5 oldest.
			final String sql = "DELETE FROM chat_private WHERE"
					+ whereClause
					+ "AND ( datetime(time / 1000, 'unixepoch') < datetime('now', '-6 month') "
					+ "OR id NOT IN (SELECT id FROM chat_private where"
					+ whereClause
					+ "ORDER BY time DESC LIMIT 10000)) ";
			final String[] whereArgs = {
					Long.toString(_accountIdA),
					Long.toString(_accountIdB),
					Long.toString(_accountIdA),
					Long.toString(_accountIdB),
					Long.toString(_accountIdA),
					Long.toString(_accountIdB),
					Long.toString(_accountIdA),
					Long.toString(_accountIdB)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//消息撤回
	public static boolean updateRestractNotification(
			long _serverChatMsgId, long _fromAccountId, long _toAccountId, String _textStr, long _time) {
		// Rewrites the row with the given server id in place as a type 31 prompt, keeping its time
		// column. Its server id becomes -_time, so a second call with the original id matches
		// nothing and returns false. It returns true when at least one row changed.
		boolean updated = false;
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("fromAccountId", _fromAccountId);
			contentValues.put("toAccountId", _toAccountId);
			contentValues.put("type", 31);
			contentValues.put("loaded", 1);
			contentValues.put("uri", 0);
			contentValues.put("duration", 0);
			contentValues.put("content", _textStr);
			contentValues.put("isPlayed", 0);
			contentValues.put("layoutType", 31);
			contentValues.put("isTimeLine", 0);
			contentValues.put("serverChatMsgId", -_time);
			contentValues.put("status", 1);
			contentValues.put("isRead", 0);
			final String whereClause = "serverChatMsgId=?";
			final String[] whereArgs = {String.valueOf(_serverChatMsgId)};
			if (LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, whereClause, whereArgs) > 0) {
				updated = true;
			} else {
				updated = false;
			}
		} catch (Exception e) {
			updated = false;
			e.printStackTrace();
		}
		return updated;
	}

	//替换发送方账号id
	public static boolean updateFromAccountId(long _newAccountId, long _oldAccountId) {
		// Moves every row sent by _oldAccountId to _newAccountId, across all conversations. It
		// returns false when no row changed or when the update fails.
		boolean updated = false;
		try {
			final ContentValues values = new ContentValues();
			values.put("fromAccountId", _newAccountId);
			final String whereClause = "fromAccountId=?";
			final String[] whereArgs = {String.valueOf(_oldAccountId)};
			if (LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", values, whereClause, whereArgs) > 0) {
				updated = true;
			} else {
				updated = false;
			}
		} catch (Exception e) {
			updated = false;
			e.printStackTrace();
		}
		return updated;
	}

	//替换接收方账号id
	public static boolean updateToAccountId(long _newAccountId, long _oldAccountId) {
		// Does the same as updateFromAccountId for the receiving side. Both calls are needed to
		// move both directions of a conversation.
		boolean updated = false;
		try {
			final ContentValues values = new ContentValues();
			values.put("toAccountId", _newAccountId);
			final String whereClause = "toAccountId=?";
			final String[] whereArgs = {String.valueOf(_oldAccountId)};
			if (LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", values, whereClause, whereArgs) > 0) {
				updated = true;
			} else {
				updated = false;
			}
		} catch (Exception e) {
			updated = false;
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Deletes every message exchanged between _newAccountId and _oldAccountId. It must run before
	 * updateFromAccountId and updateToAccountId, because afterwards those rows would read
	 * new-to-new and this filter would no longer match them.
	 */
	public static void delDuplicateChatPrivateMsg(long _newAccountId, long _oldAccountId) {
		try {
			final String sql = "DELETE FROM chat_private"
					+ " WHERE ((fromAccountId = ? AND toAccountId = ?)"
					+ " OR (toAccountId = ? AND fromAccountId = ?));";
			final String[] whereArgs = {
					Long.toString(_newAccountId),
					Long.toString(_oldAccountId),
					Long.toString(_newAccountId),
					Long.toString(_oldAccountId)
			};
			LorsatoApp.getInstance().getRoot().getUserDB().execSQL(sql, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新所有条目的加载状态
	public static void updateAllItemCompleteStatus(int _complete) {
		// Sets the same loaded value on every row of the table, which changes what getLoadedByUri
		// reports for every uri.
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("loaded", _complete);
			LorsatoApp.getInstance().getRoot().getUserDB().update(
					"chat_private", contentValues, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
