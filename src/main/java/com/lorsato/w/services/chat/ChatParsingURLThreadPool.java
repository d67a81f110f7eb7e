/*
 * Turns chat messages whose text is a link into link-preview messages, doing the page fetch and
 * image load on a single-thread executor. Arbitrary links go through addThread, which queues a
 * ConUrlTask that downloads the page with Jsoup, picks a title, some text and a first image, then
 * asks ImageLoader for that image. Share links recognised by ParseShareUrlUtil are first parked by
 * an add method; the matching delete method, given an id, fills the parked messages from local
 * DAOs and queues a ConTaskForProOrMeetingOrPost, which only loads the image. In either task, a
 * loaded image on a message from the current account replaces the stored row with a link-parse
 * row, broadcasts an update intent and queues the message for sending; a failed load or fetch
 * falls back to a plain text message instead. The shared instance owns the pending lists and the
 * msg-id lists that stop addThread from queuing the same message twice.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.Validator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 聊天界面的解析网页标题和网页正文内容，使用单例的单线程线程池处理，保证不会同时开很多线程。
 */
public class ChatParsingURLThreadPool {
	/**
	 * Shared instance created on the first getInstance call. The constructor is public, so any
	 * instance built directly gets its own executor and lists.
	 */
	private static ChatParsingURLThreadPool instance = null;
	/**
	 * Single-thread executor, so submitted tasks run one at a time in the order they were queued.
	 */
	private ExecutorService threadPool = null;
	
	/**
	 * Server msg ids of group messages already handed to a ConUrlTask. An id leaves this list when
	 * that message's parse finishes, so addThread can queue it again later.
	 */
	private List<Long> groupMsgIds  = new ArrayList<Long>(0);
	/**
	 * Same role as groupMsgIds, for private-chat messages.
	 */
	private List<Long> privateMsgIds  = new ArrayList<Long>(0);
	/**
	 * Display options passed to every ImageLoader.loadImage call made by both task types.
	 */
	private DisplayImageOptions options;
	/**
	 * Private-chat messages holding a meeting share link, kept until deleteMeeting gets that
	 * meeting's id.
	 */
	private List<ChatPrivateMsgModel> meetingPrivateParsingModels = new ArrayList<ChatPrivateMsgModel>(0);
	/**
	 * Group-chat messages holding a meeting share link, kept until deleteMeeting gets that
	 * meeting's id.
	 */
	private List<ChatMsgModel> meetingParsingModels = new ArrayList<ChatMsgModel>(0);
	
	/**
	 * Private-chat product share-link messages waiting for deleteProduct.
	 */
	private List<ChatPrivateMsgModel> productPrivateParsingModels = new ArrayList<ChatPrivateMsgModel>(0);
	/**
	 * Group-chat product share-link messages waiting for deleteProduct.
	 */
	private List<ChatMsgModel> productParsingModels = new ArrayList<ChatMsgModel>(0);
	
	/**
	 * Private-chat post share-link messages waiting for deletePost.
	 */
	private List<ChatPrivateMsgModel> postPrivateParsingModels = new ArrayList<ChatPrivateMsgModel>(0);
	/**
	 * Group-chat post share-link messages waiting for deletePost.
	 */
	private List<ChatMsgModel> postParsingModels = new ArrayList<ChatMsgModel>(0);
	
	/**
	 * Private-chat group share-link messages waiting for deleteChatGroup.
	 */
	private List<ChatPrivateMsgModel> groupPrivateParsingModels = new ArrayList<ChatPrivateMsgModel>(0);
	/**
	 * Group-chat group share-link messages waiting for deleteChatGroup.
	 */
	private List<ChatMsgModel> groupParsingModels = new ArrayList<ChatMsgModel>(0);
	
	public ChatParsingURLThreadPool(){
		// The options are built once here and reused by every task, so changing them affects both
		// the link preview path and the share-link path.
		options = ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded();
		
		// The field starts as null, so an executor is created for every new instance.
		if(threadPool == null){
			//创建一个单线程的线程池
			threadPool = Executors.newSingleThreadExecutor();
		}
	}
	
	/**
	 * Lazily builds the shared instance on first use; every later call returns that same object
	 * and its lists.
	 */
	public static ChatParsingURLThreadPool getInstance(){
		if(instance == null){
			instance = new ChatParsingURLThreadPool();
		}
		return instance;
	}
	
	/**
	 * Parks a private message until deleteMeeting is called for its meeting. The duplicate check
	 * uses == on the text, so it compares String references: two messages with equal but
	 * separately built texts are both added.
	 */
	public void addMeeting(ChatPrivateMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatPrivateMsgModel> item = meetingPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			// Reference comparison of the two texts, not String.equals.
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			meetingPrivateParsingModels.add(_entity);
		}
	}
	
	/**
	 * Group-chat counterpart of the private addMeeting, with the same reference-based duplicate
	 * check.
	 */
	public void addMeeting(ChatMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatMsgModel> item = meetingParsingModels.iterator();
		while (item.hasNext()) {
			ChatMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			meetingParsingModels.add(_entity);
		}
	}
	
	/**
	 * 用活动信息填充等待中的活动分享链接消息，交给线程池处理并从等待列表中移除。
	 */
	public void deleteMeeting(long _meetingId){
		// Walks the private list first and the group list second. Each message whose link parses
		// to this meeting id is filled from MeetingDao, submitted to the executor and then dropped
		// from the list.
		Iterator<ChatPrivateMsgModel> item = meetingPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			Uri uri = Uri.parse(temp.getText());
			// The first element of the parsed id array is taken as the meeting id and compared
			// with the argument.
			Long[] ids = ParseShareUrlUtil.parseMeetingShareUrl(uri);
			long meetingId = ids[0];
			if(meetingId == _meetingId){
				// The first entry is used as the preview title and the second as the title image
				// version, which is parsed as a decimal int further down.
				String[] datas = MeetingDao.getMeetingTitleAndTitleImgVersionByMeetingId(_meetingId);
				String webTitle = datas[0];
				MeetingModel meeting = MeetingDao.queryMeetingByMeetingId(_meetingId);
				// The preview content is a small JSON object with share_start_time and
				// share_address, taken from the stored meeting. A JSONException is only printed,
				// so the object may be missing those keys.
				JSONObject msg_data_json = new JSONObject();
				try {
					msg_data_json.put("share_start_time", meeting.getTimeStart());
					msg_data_json.put("share_address",meeting.getAddress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String webContent = msg_data_json.toString();
				// A non-numeric version string throws NumberFormatException here, before any field
				// of the message is changed.
				int titleImgVersion = Integer.parseInt(datas[1]);
				temp.setWebTitle(webTitle);
				temp.setWebContent(webContent);
				temp.setWebImgUrl(AvatarUtil.getSmallSizeMeetingTitleImageUrl(_meetingId, titleImgVersion));
				// The meeting bonus double is turned into text with Double.toString, for example
				// 12.5 becomes "12.5", before it goes through CommonService.changeYuan2Fen.
				temp.setBonus(CommonService.changeYuan2Fen(Double.toString(meeting.getBonus())));
				// The task reads the fields just set, so they must be filled before submission;
				// the image URL set above becomes the task's firstImgUrl.
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				// Removal goes through the iterator, so the walk can continue without a
				// ConcurrentModificationException, and a message is processed at most once.
				item.remove();
			}
		}
		
		// Same fill-and-submit steps as the private list above, applied to parked group-chat
		// messages.
		Iterator<ChatMsgModel> item_out = meetingParsingModels.iterator();
		while (item_out.hasNext()) {
			ChatMsgModel temp = item_out.next();
			long meetingId = ParseShareUrlUtil.parseMeetingShareUrl(Uri.parse(temp.getText()))[0];
			if(meetingId == _meetingId){
				String[] datas = MeetingDao.getMeetingTitleAndTitleImgVersionByMeetingId(_meetingId);
				String webTitle = datas[0];
				MeetingModel meeting = MeetingDao.queryMeetingByMeetingId(_meetingId);
				JSONObject msg_data_json = new JSONObject();
				try {
					msg_data_json.put("share_start_time", meeting.getTimeStart());
					msg_data_json.put("share_address",meeting.getAddress());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String webContent = msg_data_json.toString();
				int titleImgVersion = Integer.parseInt(datas[1]);
				temp.setWebTitle(webTitle);
				temp.setWebContent(webContent);
				temp.setWebImgUrl(AvatarUtil.getSmallSizeMeetingTitleImageUrl(_meetingId, titleImgVersion));
				temp.setBonus(CommonService.changeYuan2Fen(Double.toString(meeting.getBonus())));
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item_out.remove();
			}
		}
	}
	
	/**
	 * Parks a private message until deleteChatGroup is called for its group, skipping it when a
	 * parked entry has the identical text reference.
	 */
	public void addChatGroup(ChatPrivateMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatPrivateMsgModel> item = groupPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			groupPrivateParsingModels.add(_entity);
		}
	}
	
	/**
	 * Group-chat counterpart of the private addChatGroup.
	 */
	public void addChatGroup(ChatMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatMsgModel> item = groupParsingModels.iterator();
		while (item.hasNext()) {
			ChatMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			groupParsingModels.add(_entity);
		}
	}
	
	/**
	 * 用群聊信息填充等待中的群聊分享链接消息，交给线程池处理并从等待列表中移除。
	 */
	public void deleteChatGroup(long _chatGroupId){
		// For each parked message whose group share link resolves to this id, the group's title,
		// description and avatar URL become the preview. The message is then submitted and removed
		// from the list.
		Iterator<ChatPrivateMsgModel> item = groupPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			Uri uri = Uri.parse(temp.getText());
			Long[] ids = ParseShareUrlUtil.parseChatGroupShareUrl(uri);
			long groupId = ids[0];
			if(groupId == _chatGroupId){
				// The group record is loaded by the id parsed from the link, which equals the
				// argument at this point.
				ChatGroupModel group = ChatGroupDao.queryChatSettingsModelByGroupId(groupId);
				temp.setWebTitle(group.getTitle());
				temp.setWebContent(group.getDescription());
				// The avatar URL is built from the group id and its stored avatar version.
				temp.setWebImgUrl(AvatarUtil.getSmallSizeChatGroupAvatarUrl(_chatGroupId, group.getAvatarVersion()));
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item.remove();
			}
		}
		
		// Group-chat list, handled exactly like the private list above.
		Iterator<ChatMsgModel> item_out = groupParsingModels.iterator();
		while (item_out.hasNext()) {
			ChatMsgModel temp = item_out.next();
			Uri uri = Uri.parse(temp.getText());
			Long[] ids = ParseShareUrlUtil.parseChatGroupShareUrl(uri);
			long groupId = ids[0];
			if(groupId == _chatGroupId){
				ChatGroupModel group = ChatGroupDao.queryChatSettingsModelByGroupId(groupId);
				temp.setWebTitle(group.getTitle());
				temp.setWebContent(group.getDescription());
				temp.setWebImgUrl(AvatarUtil.getSmallSizeChatGroupAvatarUrl(_chatGroupId, group.getAvatarVersion()));
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item_out.remove();
			}
		}
	}
	
	/**
	 * Parks a private message until deleteProduct is called for its product, with the same
	 * reference-based duplicate check as the other add methods.
	 */
	public void addProduct(ChatPrivateMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatPrivateMsgModel> item = productPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			productPrivateParsingModels.add(_entity);
		}
	}
	
	/**
	 * Group-chat counterpart of the private addProduct.
	 */
	public void addProduct(ChatMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatMsgModel> item = productParsingModels.iterator();
		while (item.hasNext()) {
			ChatMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			productParsingModels.add(_entity);
		}
	}
	
	/**
	 * 用项目信息填充等待中的项目分享链接消息，交给线程池处理并从等待列表中移除。
	 */
	public void deleteProduct(long _productId){
		// For each parked product share link matching this id, the title and image version come
		// from ProductDao, the text from ProductContentDao and the bonus from the product's deal.
		// The message is then submitted and removed.
		Iterator<ChatPrivateMsgModel> item = productPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			Uri uri = Uri.parse(temp.getText());
			Long[] ids = ParseShareUrlUtil.parseProductShareUrl(uri);
			long productId = ids[0];
			if(productId == _productId){
				String[] datas = ProductDao.getProductTitleAndTitleImgVersionByProductId(_productId);
				String webTitle = datas[0];
				// The stored text content of the product becomes the preview body.
				String webContent = ProductContentDao.getTxtContent(_productId);
				int titleImgVersion = Integer.parseInt(datas[1]);
				temp.setWebTitle(webTitle);
				temp.setWebContent(webContent);
				temp.setWebImgUrl(AvatarUtil.getSmallSizeProductTitleImageUrl(_productId, titleImgVersion));
				// The bonus is read from the deal record found by product id, then converted like
				// the meeting bonus.
				Double bonus = DealDao.queryDealByProductId(_productId).getBonus();
				temp.setBonus(CommonService.changeYuan2Fen(Double.toString(Double.valueOf(bonus))));
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item.remove();
			}
		}
		
		// Group-chat list, filled the same way as the private list.
		Iterator<ChatMsgModel> item_out = productParsingModels.iterator();
		while (item_out.hasNext()) {
			ChatMsgModel temp = item_out.next();
			long productId = ParseShareUrlUtil.parseProductShareUrl(Uri.parse(temp.getText()))[0];
			if(productId == _productId){
				String[] datas = ProductDao.getProductTitleAndTitleImgVersionByProductId(_productId);
				String webTitle = datas[0];
				String webContent = ProductContentDao.getTxtContent(_productId);
				int titleImgVersion = Integer.parseInt(datas[1]);
				temp.setWebTitle(webTitle);
				temp.setWebContent(webContent);
				temp.setWebImgUrl(AvatarUtil.getSmallSizeProductTitleImageUrl(_productId, titleImgVersion));
				Double bonus = DealDao.queryDealByProductId(_productId).getBonus();
				temp.setBonus(CommonService.changeYuan2Fen(Double.toString(Double.valueOf(bonus))));
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item_out.remove();
			}
		}
	}
	
	/**
	 * Parks a private message until deletePost is called for its post.
	 */
	public void addPost(ChatPrivateMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatPrivateMsgModel> item = postPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			postPrivateParsingModels.add(_entity);
		}
	}
	
	/**
	 * Group-chat counterpart of the private addPost.
	 */
	public void addPost(ChatMsgModel _entity){
		boolean flag  = false;
		Iterator<ChatMsgModel> item = postParsingModels.iterator();
		while (item.hasNext()) {
			ChatMsgModel temp = item.next();
			if(temp.getText() == _entity.getText()){
				flag = true;
				break;
			}
		}
		if(!flag){
			postParsingModels.add(_entity);
		}
	}
	
	/**
	 * 用帖子信息填充等待中的帖子分享链接消息，交给线程池处理并从等待列表中移除。
	 */
	public void deletePost(long _postId){
		// Post share links take one of two routes. A summary row from PostDao is used when it has
		// text or image ids; otherwise the preview is built from the post's content rows.
		Iterator<ChatPrivateMsgModel> item = postPrivateParsingModels.iterator();
		while (item.hasNext()) {
			ChatPrivateMsgModel temp = item.next();
			Uri uri = Uri.parse(temp.getText());
			Long[] ids = ParseShareUrlUtil.parsePostShareUrl(uri);
			long postId = ids[0];
			if(postId == _postId){
				// The first entry holds the text, the second the underscore-joined image content
				// ids and the third the bonus as a decimal string.
				String[] datas = PostDao.queryPostTextAndImgByPostIdAndParentId(_postId);
				// The summary route is taken only when the row exists and at least one of its text
				// or image entries is non-empty.
				if (datas != null && (!Validator.isEmpty(datas[1])||!Validator.isEmpty(datas[0]))) {
					String webContent = datas[0];
					// A null text leaves any earlier web content on the message untouched.
					if (webContent != null) {
						temp.setWebContent(webContent);
					}
					// With no image ids the drawable placeholder URI is used as the preview image.
					if (Validator.isEmpty(datas[1])) {
						temp.setWebImgUrl("drawable://2130837590");
					} else {
						// Only the first id is used. For example "15_16" gives 15, which becomes a
						// thumbnail URI from Common.getThumbnailPicUri(3, 15).
						String[] imgIds = datas[1].split("_");
						if (imgIds != null && imgIds.length > 0) {
							long contentId = Long.parseLong(imgIds[0]);
							// An id of 0 also falls back to the placeholder image.
							if (contentId == 0) {
								temp.setWebImgUrl("drawable://2130837590");
							} else {
								String imgUrl = Common.getThumbnailPicUri(
										3, contentId);
								temp.setWebImgUrl(imgUrl);// 只进行第一张图片进行web解析
							}
						}
					}
					// An empty bonus string gives a bonus of 0; otherwise the string is parsed as
					// a long.
					if (Validator.isEmpty(datas[2])) {
						temp.setBonus(0);
					} else {
						temp.setBonus(Long.parseLong(datas[2]));
					}
				} else {
					// Content rows are read in order. The first type 2 row gives the image and the
					// first type 1 row gives the text. A type 3 row seen before any image sets the
					// default image, which a post without pictures also keeps. The walk stops once
					// both are set, and this path sets no bonus.
					temp.setWebImgUrl("drawable://2130837590");
					// Content rows for the post. When the list is null or empty, the placeholder
					// image set above stays and no text is set.
					ArrayList<PostContentModel> mContentModels = PostContentDao
							.queryPostContentList(_postId);
					if (mContentModels != null && mContentModels.size() > 0) {
						boolean isInitImg = false;
						boolean isInitTxt = false;
						for (PostContentModel postContentModel : mContentModels) {
							if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG) {
								if (!isInitImg) {
									String imgUrl = Common.getImageUrl(
											3,
											postContentModel.getContentId());
									temp.setWebImgUrl(imgUrl);// 只进行第一张图片进行web解析
									isInitImg = true;
								}
							} else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_TEXT) {
								if (!isInitTxt) {
									temp.setWebContent(postContentModel
											.getContent());
									isInitTxt = true;
								}
							} else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_EMBED) {
								if (!isInitImg) {
									temp.setWebImgUrl("drawable://2130837590");
									isInitImg = true;
								}
							}
							if (isInitImg && isInitTxt) {
								break;
							}
						}
					}
				}
				// Both routes end here, so the message is always submitted and removed once its id
				// matches.
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item.remove();
			}
		}
		// Group-chat list, built by the same two routes as the private list above.
		Iterator<ChatMsgModel> item_out = postParsingModels.iterator();
		while (item_out.hasNext()) {
			ChatMsgModel temp = item_out.next();
			long postId = ParseShareUrlUtil.parsePostShareUrl(Uri.parse(temp.getText()))[0];
			if(postId == _postId){
				// Same summary row layout as above: text, underscore-joined image ids, bonus.
				String[] datas = PostDao.queryPostTextAndImgByPostIdAndParentId(_postId);
				if (datas != null && (!Validator.isEmpty(datas[1])||!Validator.isEmpty(datas[0]))) {
					String webContent = datas[0];
					if (webContent != null) {
						temp.setWebContent(webContent);
					}
					if (Validator.isEmpty(datas[1])) {
						temp.setWebImgUrl("drawable://2130837590");
					} else {
						String[] imgIds = datas[1].split("_");
						if (imgIds != null && imgIds.length > 0) {
							// The first image id before "_" picks the thumbnail, and 0 means the
							// placeholder.
							long contentId = Long.parseLong(imgIds[0]);
							if (contentId == 0) {
								temp.setWebImgUrl("drawable://2130837590");
							} else {
								String imgUrl = Common.getThumbnailPicUri(
										3, contentId);
								temp.setWebImgUrl(imgUrl);// 只进行第一张图片进行web解析
							}
						}
					}
					if (Validator.isEmpty(datas[2])) {
						temp.setBonus(0);
					} else {
						temp.setBonus(Long.parseLong(datas[2]));
					}
				} else {
					// Fallback route: the placeholder image first, then the first image row and
					// first text row, stopping once both are set.
					temp.setWebImgUrl("drawable://2130837590");
					ArrayList<PostContentModel> mContentModels = PostContentDao
							.queryPostContentList(_postId);
					if (mContentModels != null && mContentModels.size() > 0) {
						boolean isInitImg = false;
						boolean isInitTxt = false;
						for (PostContentModel postContentModel : mContentModels) {
							if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG) {
								if (!isInitImg) {
									String imgUrl = Common.getImageUrl(
											3,
											postContentModel.getContentId());
									temp.setWebImgUrl(imgUrl);// 只进行第一张图片进行web解析
									isInitImg = true;
								}
							} else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_TEXT) {
								if (!isInitTxt) {
									temp.setWebContent(postContentModel
											.getContent());
									isInitTxt = true;
								}
							} else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_EMBED) {
								if (!isInitImg) {
									temp.setWebImgUrl("drawable://2130837590");
									isInitImg = true;
								}
							}
							if (isInitImg && isInitTxt) {
								break;
							}
						}
					}
				}
				if (threadPool != null) {
					threadPool.execute(new ConTaskForProOrMeetingOrPost(temp));
				}
				item_out.remove();
			}
		}
	}
	
	/**
	 * Queues a link parse for a private message unless its server msg id is already in flight. The
	 * id is recorded only after the task is submitted, so a second call with the same id is
	 * ignored until the parse finishes and frees it.
	 */
	public void addThread(ChatPrivateMsgModel _entity){
		if(!privateMsgIds.contains(_entity.getServerChatMsgId())){
			if (threadPool != null) {
				threadPool.execute(new ConUrlTask(_entity));
				privateMsgIds.add(_entity.getServerChatMsgId());
			}
		}
	}
	
	/**
	 * Group-chat counterpart of the private addThread, tracked in groupMsgIds.
	 */
	public void addThread(ChatMsgModel _entity){
		if(!groupMsgIds.contains(_entity.getServerChatMsgId())){
			if (threadPool != null) {
				threadPool.execute(new ConUrlTask(_entity));
				groupMsgIds.add(_entity.getServerChatMsgId());
			}
		}
	}

	/**
	 * Task for share-link messages whose title, content, image URL and bonus were already filled
	 * by a delete method. It only loads the image; the listener then stores and sends the link
	 * message, or reverts it to text when the load fails.
	 */
	class ConTaskForProOrMeetingOrPost implements Runnable{
		
		/**
		 * Exactly one of the two models is set, chosen by the constructor, and isGroupChat records
		 * which one.
		 */
		private ChatMsgModel groupMsgModel = null;
		private ChatPrivateMsgModel privateMsgModel = null;
		
		private String url = "";
		private String firstImgUrl = "";
	
		private boolean isGroupChat = false;
		
		public ConTaskForProOrMeetingOrPost(ChatMsgModel _entity){
			this.groupMsgModel = _entity;
			isGroupChat = true;
			// The message text is the share link; the listener matches it against the server URL
			// patterns to pick the message type.
			this.url = _entity.getText();
			// Either a real image URL or the drawable placeholder, as set by the delete method.
			this.firstImgUrl = _entity.getWebImgUrl();
		}
		
		public ConTaskForProOrMeetingOrPost(ChatPrivateMsgModel _entity){
			this.privateMsgModel = _entity;
			isGroupChat = false;
			this.url = _entity.getText();
			this.firstImgUrl = _entity.getWebImgUrl();
		}
		
		@Override
		public void run() {
			// Lowers the executor thread's priority so the work competes less with the UI.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			// Requests the image at a 100 by 100 target size. The result is not kept; the listener
			// only uses the success or failure of the load.
			ImageLoader.getInstance().loadImage(firstImgUrl, new ImageSize(100, 100), options,
					new ImgloadListener());
		}
		
		/**
		 * Only the completion and failure callbacks add behaviour; the cancelled and started
		 * overrides just call the base class.
		 */
		class ImgloadListener extends SimpleImageLoadingListener{

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Messages from any other account are left as they are; only the current account's
				// own messages are rewritten and queued.
				if (isGroupChat) {
					if (groupMsgModel.getAccountId() == LorsatoApp
							.getInstance(LorsatoApp.currentActivity).getRoot()
							.getMe().accountId) {// 检测是否为登陆者本人发送的消息
						Intent updateUIActivity = new Intent(
								"chat_group_update_link");
						// String.matches needs the whole URL to match. For example, the server
						// pattern followed by "product?ref=ab12" sets type 25. A URL matching none
						// of the four groups keeps its previous type.
						if (url.matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
							groupMsgModel
									.setMsgType(26);
						} else if (url
								.matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
							groupMsgModel
									.setMsgType(27);
						} else if (url
								.matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
							groupMsgModel
									.setMsgType(25);
						} else if(url.matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")){
							groupMsgModel
							.setMsgType(29);
						}
						// The content type is switched to the link-parse kind whichever branch
						// picked the message type.
						groupMsgModel
								.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSE_LINK);
						long currentTime = Common.getTimeMilliSeconds();
						long prevTime = ChatDao.queryChatAtLast(groupMsgModel
								.getGroupId());
						// The message's original time is compared with the time of the group's
						// last stored chat before it is overwritten below. For example 1,000,000
						// against 900,000 gives a gap of 100,000 ms, which is over 60,000, so the
						// time is shown.
						int isShowTime = (groupMsgModel.getTime() - prevTime) > 60000 ? 1
								: 0;
						groupMsgModel.setNeedShowTime(isShowTime);
						groupMsgModel.setTime(currentTime);
						groupMsgModel.setSuccess(2);
						// The row stored under this server msg id is deleted before the link-parse
						// row is inserted, so the chat holds one copy; the new local id is set on
						// the model before it is broadcast and queued.
						ChatDao.deleteChatItemByGroupIdAndMsgServerId(
								groupMsgModel.getGroupId(),
								groupMsgModel.getServerChatMsgId());
						long localMsgId = ChatDao.insertLinkParseMsg(groupMsgModel);
						groupMsgModel.setLocalChatMsgId(localMsgId);
						// Receivers of "chat_group_update_link" get the updated model under the
						// key msgEntity.
						updateUIActivity.putExtra("msgEntity", groupMsgModel);
						LorsatoApp
								.getInstance()
								.getApplicationContext()
								.sendBroadcast(
										updateUIActivity);
						// The send-queue entry carries the new local id, the group id, the link,
						// the preview fields and the bonus.
						WaitingMsgModel msgModel = new WaitingMsgModel(
								ChatGlobal.CHAT_TYPE_PARSE_LINK, localMsgId,
								groupMsgModel.getGroupId(),
								groupMsgModel.getText(),
								groupMsgModel.getWebTitle(),
								groupMsgModel.getWebImgUrl(),
								groupMsgModel.getWebContent(),
								groupMsgModel.getBonus());
						ChatMsgQueueManager.getInstance().addMsg(msgModel);
					}
				}else{
					// Private messages are checked by sender account id against the current
					// account.
					if(privateMsgModel.getFromAccountId() == LorsatoApp
							.getInstance(LorsatoApp.currentActivity).getRoot()
							.getMe().accountId){
						Intent updateUIActivity = new Intent(
								"chat_private_update_link");
						if (url.matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")) {
							privateMsgModel
							.setMsgType(26);
						} else if (url
								.matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")) {
							privateMsgModel
							.setMsgType(27);
						} else if (url
								.matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*")
								|| url.matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")) {
							privateMsgModel
							.setMsgType(25);
						} else if(url.matches(ShareUtil.getServerUrlPattern() + "\\?grp=[\\w]*")){
							privateMsgModel
							.setMsgType(29);
						}
						privateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSE_LINK);
						long currentTime = Common.getTimeMilliSeconds();
						// The last chat time is looked up for this sender and receiver pair, and
						// the same 60,000 ms rule as the group branch decides whether the time is
						// shown.
						long prevTime = ChatPrivateDao.queryChatAtLast(privateMsgModel.getFromAccountId(),privateMsgModel.getToAccountId());
						int isShowTime = ((privateMsgModel.getTime() - prevTime) > 60000L) ? 1
								: 0;
						privateMsgModel.setNeedShowTime(isShowTime);
						privateMsgModel.setTime(currentTime);
						privateMsgModel
								.setSuccess(2);
						// The row is replaced in the same delete-then-insert order as the group
						// branch.
						ChatPrivateDao.deleteChatItemByMsgServerId(
								privateMsgModel.getFromAccountId(),
								privateMsgModel.getToAccountId(),
								privateMsgModel.getServerChatMsgId());
						long localMsgId = ChatPrivateDao.insertLinkParseMsg(privateMsgModel);
						privateMsgModel.setLocalChatMsgId(localMsgId);
						updateUIActivity.putExtra("msgEntity",
								privateMsgModel);
						LorsatoApp
								.getInstance()
								.getApplicationContext()
								.sendBroadcast(
										updateUIActivity);
						// The private send-queue entry is addressed to the receiver account id.
						WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(
								ChatGlobal.CHAT_TYPE_PARSE_LINK, localMsgId,
								privateMsgModel.getToAccountId(),
								privateMsgModel.getText(),
								privateMsgModel.getWebTitle(),
								privateMsgModel.getWebImgUrl(),
								privateMsgModel.getWebContent(),
								privateMsgModel.getBonus());
						ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
					}
				}
			}

			/**
			 * A failed image load turns the link message back into a plain text message.
			 */
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				parseOrloadImgFailed();
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
			
		}
		
		/**
		 * Text fallback. The server msg id is released first for any sender, so addThread can
		 * retry the message later. Only when the current account sent it is the row replaced by a
		 * type 15 text message, broadcast and queued.
		 */
		private void parseOrloadImgFailed(){
			if (isGroupChat) {
				groupMsgIds.remove(groupMsgModel.getServerChatMsgId());
				if (groupMsgModel.getAccountId() == LorsatoApp
						.getInstance(LorsatoApp.currentActivity).getRoot()
						.getMe().accountId) {// 检测是否为登陆者本人发送的消息
					Intent updateUIActivity = new Intent(
							"chat_group_update_txt");
					groupMsgModel.setMsgType(15);
					groupMsgModel
							.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
					long currentTime = Common.getTimeMilliSeconds();
					long prevTime = ChatDao.queryChatAtLast(groupMsgModel
							.getGroupId());
					// The original message time is compared with the last chat time and must be
					// more than 60,000 ms later for the time to be shown.
					int isShowTime = (groupMsgModel.getTime() - prevTime) > 60000 ? 1
							: 0;
					groupMsgModel.setNeedShowTime(isShowTime);
					groupMsgModel.setTime(currentTime);
					groupMsgModel.setSuccess(2);
					// Group text payload, for example
					// {"chat_txt_msg_content":"<link>","at_account_id_list":[],"color_len":<duration>},
					// with an always-empty account id list.
					JSONObject msg_data_json = new JSONObject();
					try {
						JSONArray accountIds = new JSONArray();
						msg_data_json.put("chat_txt_msg_content",
								groupMsgModel.getText());
						msg_data_json.put("at_account_id_list", accountIds);
						msg_data_json.put("color_len",
								groupMsgModel.getDuration());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String txt_json_data = msg_data_json.toString();
					groupMsgModel.setFilePath(txt_json_data);// 新交互文本消息，文本以json串形式存放到文件路径里面；
					// The old row is deleted before the text row is inserted, so the message is
					// not shown twice.
					ChatDao.deleteChatItemByGroupIdAndMsgServerId(
							groupMsgModel.getGroupId(),
							groupMsgModel.getServerChatMsgId());
					long localMsgId = ChatDao.insertTxtMsg(groupMsgModel);
					groupMsgModel.setLocalChatMsgId(localMsgId);
					updateUIActivity.putExtra("msgEntity", groupMsgModel);
					LorsatoApp
							.getInstance()
							.getApplicationContext()
							.sendBroadcast(
									updateUIActivity);
					// The group queue entry carries the JSON payload as its content, not the raw
					// link.
					WaitingMsgModel msgModel = new WaitingMsgModel(
							ChatGlobal.CHAT_TYPE_TXT, localMsgId,
							groupMsgModel.getGroupId(),
							txt_json_data);
					ChatMsgQueueManager.getInstance().addMsg(msgModel);
				}
			}else{
				// The private fallback releases the id the same way, builds no JSON payload and
				// queues the raw text.
				privateMsgIds.remove(privateMsgModel.getServerChatMsgId());
				if(privateMsgModel.getFromAccountId() == LorsatoApp
						.getInstance(LorsatoApp.currentActivity).getRoot()
						.getMe().accountId){
					Intent updateUIActivity = new Intent(
							"chat_private_update_txt");
					privateMsgModel.setMsgType(15);
					privateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
					long currentTime = Common.getTimeMilliSeconds();
					long prevTime = ChatPrivateDao.queryChatAtLast(privateMsgModel.getFromAccountId(), privateMsgModel.getToAccountId());
					int isShowTime = (privateMsgModel.getTime() - prevTime) > 60000L ? 1
							: 0;
					privateMsgModel.setNeedShowTime(isShowTime);
					privateMsgModel.setTime(currentTime);
					privateMsgModel.setSuccess(2);
					// The row for this sender, receiver and server msg id is deleted before the
					// text row is inserted.
					ChatPrivateDao.deleteChatItemByMsgServerId(privateMsgModel.getFromAccountId(), privateMsgModel.getToAccountId(),privateMsgModel.getServerChatMsgId());
					long localMsgId = ChatPrivateDao.insertTxtMsg(privateMsgModel);
					privateMsgModel.setLocalChatMsgId(localMsgId);
					updateUIActivity.putExtra("msgEntity", privateMsgModel);
					LorsatoApp
							.getInstance()
							.getApplicationContext()
							.sendBroadcast(
									updateUIActivity);
					// The private text queue entry is addressed to the receiver and carries the
					// plain link text.
					WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(
							ChatGlobal.CHAT_TYPE_TXT, localMsgId,
							privateMsgModel.getToAccountId(),
							privateMsgModel.getText());
					ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
				}
			}
		}
		
	}
	
	/**
	 * Task for arbitrary links. run fetches and parses the page into contentTitle, contentTxt and
	 * firstImgUrl; the listener reads those fields once the image loads, or the text fallback runs
	 * when the fetch or load fails.
	 */
	class ConUrlTask implements Runnable{
		
		private ChatMsgModel groupMsgModel = null;
		private ChatPrivateMsgModel privateMsgModel = null;
		private String url = "";
		private String contentTitle = "";
		private String contentTxt = "";
		/**
		 * Starts unset and is assigned only by the image scans in parseUrl.
		 */
		private String firstImgUrl;
		private boolean isGroupChat = false;
		
		public ConUrlTask(ChatMsgModel _entity){
			this.groupMsgModel = _entity;
			isGroupChat = true;
			this.url = _entity.getText();
		}
		
		public ConUrlTask(ChatPrivateMsgModel _entity){
			this.privateMsgModel = _entity;
			isGroupChat = false;
			this.url = _entity.getText();
		}
		
		@Override
		public void run() {
			// Runs at background thread priority, as the share-link task does.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			// Every branch calls the same parseUrl; the host only matters later, when the listener
			// picks the message type.
			if(url.contains("mp.weixin.qq.com")){
				//解析的是微信链接
				parseUrl();
			}else if(url.contains("m.weibo.cn")){
				//解析的是微博链接
				parseUrl();
			}else{
				parseUrl();
			}
		}
		
		private void parseUrl(){
			try {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				// Fetches and parses the page with a 10,000 ms timeout. A malformed URL, a timeout
				// or any other IOException jumps to the catch block and the text fallback.
				Document doc = Jsoup.parse(new URL(url), 10000);
	
				// 获取标题 title
				Elements titles = doc.getElementsByTag("title");
				// Takes the own text of the first title element that is not empty; if every title
				// is empty, the last one's empty text remains.
				if (titles != null && titles.size() > 0) {
					int size = titles.size();
					for (int i = 0; i < size; i++) {
						Element title = titles.get(i);
						if (title != null) {
							contentTitle = title.ownText();
							if (!Validator.isEmpty(contentTitle)) {
								break;
							}
						}
					}
				}
				// The element with id js_content, when present, supplies the whole body text,
				// including text inside its children.
				Element js_content = doc.getElementById("js_content");
				if (js_content != null) {
					contentTxt = js_content.text();
				}
				// Without that text, p, span and label elements are scanned in that order, keeping
				// the first non-empty own text. ownText skips child elements, so <p><b>x</b></p>
				// yields an empty string.
				if (Validator.isEmpty(contentTxt)){
					String[] tags = {"p", "span", "label"};
					for (int i = 0; i < tags.length; i++) {
						Elements paragrphes = doc.select(tags[i]);
						for (Element p : paragrphes) {
							contentTxt = p.ownText();
							if (!Validator.isEmpty(contentTxt)) {
								break;
							}
						} 
						if (!Validator.isEmpty(contentTxt)) {
							break;
						}
					}
				}
				
				// A page with no usable title uses the body text as its title too.
				if (Validator.isEmpty(contentTitle) && !Validator.isEmpty(contentTxt)) {
					contentTitle = contentTxt;
				}
				
				// First pass: only images carrying a non-empty data-s attribute are considered,
				// and their data-src value is taken.
				Elements imgs = doc.select("img");
				for (Element img : imgs) {
					if (Validator.isEmpty(img.attr("data-s"))){
						continue;
					}
					firstImgUrl = img.attr("data-src");
					if (!Validator.isEmpty(firstImgUrl)){
						break;
					}
				}
				// Second pass, used when the first found nothing: the src of the first image that
				// has one.
				if (Validator.isEmpty(firstImgUrl)) {
					for (Element img : imgs) {
						if (!Validator.isEmpty(img.attr("src"))) {
							firstImgUrl = img.attr("src");
							if (!Validator.isEmpty(firstImgUrl)) {
								break;
							}
						}
					}
				}
				if (Validator.isEmpty(firstImgUrl)) {
					firstImgUrl = "drawable://2130837590";//链接无图片时使用默认图片
				} else if (firstImgUrl.startsWith("//")){
					firstImgUrl = "http:"+firstImgUrl;
				}
				// Any remaining value without an http or https scheme, such as "/img/a.png", is
				// replaced by the placeholder; the placeholder itself passes through unchanged.
				if (!firstImgUrl.startsWith("http://") && !firstImgUrl.startsWith("https://")) {
					firstImgUrl = "drawable://2130837590";
				}
				// Loads the chosen image with no target size; the listener takes over from here.
				ImageLoader.getInstance().loadImage(firstImgUrl, options,
						new ImgloadListener());
			} catch (IOException e1) {
				//异常后删除此链接消息，并更新UI发送文本消息
				parseOrloadImgFailed();
				// The fallback has already run by the time the trace is printed.
				e1.printStackTrace();
			}
		}

		/**
		 * Only the completion and failure callbacks act; the others just call the base class.
		 */
		class ImgloadListener extends SimpleImageLoadingListener {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				
				// Only messages sent by the current account are turned into link messages and
				// queued.
				if(isGroupChat){
					if (groupMsgModel.getAccountId() == LorsatoApp
							.getInstance(LorsatoApp.currentActivity).getRoot()
							.getMe().accountId) {// 检测是否为登陆者本人发送的消息
						Intent updateUIActivity = new Intent(
								"chat_group_update_link");
						// The server msg id is released inside the sender check, so addThread can
						// queue this message again.
						groupMsgIds.remove(groupMsgModel.getServerChatMsgId());
						// The host picks the type: mp.weixin.qq.com sets 22, m.weibo.cn sets 23
						// and any other link sets 24.
						if (url.contains("mp.weixin.qq.com")) {
							groupMsgModel.setMsgType(22);
						} else if (url.contains("m.weibo.cn")) {
							//解析的是微博链接
							groupMsgModel.setMsgType(23);
						} else {
							groupMsgModel.setMsgType(24);
						}
						// The preview fields come from parseUrl, so a title or body that was not
						// found is stored as an empty string.
						groupMsgModel.setWebTitle(contentTitle);
						groupMsgModel.setWebImgUrl(firstImgUrl);
						groupMsgModel.setWebContent(contentTxt);
						groupMsgModel
								.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSE_LINK);
						long currentTime = Common.getTimeMilliSeconds();
						long prevTime = ChatDao.queryChatAtLast(groupMsgModel
								.getGroupId());
						// Same 60,000 ms rule as the other paths, using the original message time
						// before it is overwritten.
						int isShowTime = (groupMsgModel.getTime() - prevTime) > 60000 ? 1
								: 0;
						groupMsgModel.setNeedShowTime(isShowTime);
						groupMsgModel.setTime(currentTime);
						groupMsgModel.setSuccess(2);
						// The existing row is deleted before the link-parse row is inserted and
						// its local id is saved on the model.
						ChatDao.deleteChatItemByGroupIdAndMsgServerId(
								groupMsgModel.getGroupId(),
								groupMsgModel.getServerChatMsgId());
						long localMsgId = ChatDao.insertLinkParseMsg(groupMsgModel);
						groupMsgModel.setLocalChatMsgId(localMsgId);
						updateUIActivity.putExtra("msgEntity", groupMsgModel);
						LorsatoApp
								.getInstance()
								.getApplicationContext()
								.sendBroadcast(
										updateUIActivity);
						// Unlike the share-link task, this queue entry has no bonus.
						WaitingMsgModel msgModel = new WaitingMsgModel(
								ChatGlobal.CHAT_TYPE_PARSE_LINK, localMsgId,
								groupMsgModel.getGroupId(),
								groupMsgModel.getText(),
								groupMsgModel.getWebTitle(),
								groupMsgModel.getWebImgUrl(),
								groupMsgModel.getWebContent());
						ChatMsgQueueManager.getInstance().addMsg(msgModel);
					}
				}else{
					// Sender check for private messages, done before the id is released.
					if(privateMsgModel.getFromAccountId() == LorsatoApp
							.getInstance(LorsatoApp.currentActivity).getRoot()
							.getMe().accountId){
						privateMsgIds.remove(privateMsgModel.getServerChatMsgId());
						Intent updateUIActivity = new Intent(
								"chat_private_update_link");
						// Same host-based type choice as the group branch.
						if (url.contains("mp.weixin.qq.com")) {
							//解析是微信链接
							privateMsgModel.setMsgType(22);
						} else if(url.contains("m.weibo.cn")){
							//解析微博链接
							privateMsgModel.setMsgType(23);
						}else {
							privateMsgModel.setMsgType(24);
						}
						privateMsgModel.setWebTitle(contentTitle);
						privateMsgModel.setWebImgUrl(firstImgUrl);
						privateMsgModel.setWebContent(contentTxt);
						privateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_PARSE_LINK);
						long currentTime = Common.getTimeMilliSeconds();
						// Last chat time for the sender and receiver pair, compared with the
						// original message time.
						long prevTime = ChatPrivateDao.queryChatAtLast(privateMsgModel.getFromAccountId(),privateMsgModel.getToAccountId());
						int isShowTime = ((privateMsgModel.getTime() - prevTime) > 60000L) ? 1
								: 0;
						privateMsgModel.setNeedShowTime(isShowTime);
						privateMsgModel.setTime(currentTime);
						privateMsgModel
								.setSuccess(2);
						// The old private row is replaced by the link-parse row in the same
						// delete-then-insert order.
						ChatPrivateDao.deleteChatItemByMsgServerId(
								privateMsgModel.getFromAccountId(),
								privateMsgModel.getToAccountId(),
								privateMsgModel.getServerChatMsgId());
						long localMsgId = ChatPrivateDao.insertLinkParseMsg(privateMsgModel);
						privateMsgModel.setLocalChatMsgId(localMsgId);
						updateUIActivity.putExtra("msgEntity",
								privateMsgModel);
						LorsatoApp
								.getInstance()
								.getApplicationContext()
								.sendBroadcast(
										updateUIActivity);
						// The private queue entry is addressed to the receiver account and carries
						// no bonus.
						WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(
								ChatGlobal.CHAT_TYPE_PARSE_LINK, localMsgId,
								privateMsgModel.getToAccountId(),
								privateMsgModel.getText(),
								privateMsgModel.getWebTitle(),
								privateMsgModel.getWebImgUrl(),
								privateMsgModel.getWebContent());
						ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
					}
				}
			}

			/**
			 * A failed image load leads to the same text fallback as a failed fetch.
			 */
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				parseOrloadImgFailed();
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		}
		
		/**
		 * Text fallback shared by fetch and image failures. It frees the msg id for any sender,
		 * then, for the current account's own messages only, replaces the row with a type 15 text
		 * message, broadcasts it and queues it.
		 */
		private void parseOrloadImgFailed(){
			if (isGroupChat) {
				groupMsgIds.remove(groupMsgModel.getServerChatMsgId());
				if (groupMsgModel.getAccountId() == LorsatoApp
						.getInstance(LorsatoApp.currentActivity).getRoot()
						.getMe().accountId) {// 检测是否为登陆者本人发送的消息
					Intent updateUIActivity = new Intent(
							"chat_group_update_txt");
					groupMsgModel.setMsgType(15);
					groupMsgModel
							.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
					long currentTime = Common.getTimeMilliSeconds();
					long prevTime = ChatDao.queryChatAtLast(groupMsgModel
							.getGroupId());
					int isShowTime = (groupMsgModel.getTime() - prevTime) > 60000 ? 1
							: 0;
					groupMsgModel.setNeedShowTime(isShowTime);
					groupMsgModel.setTime(currentTime);
					groupMsgModel.setSuccess(2);
					// Group text payload: the link as chat_txt_msg_content, an empty
					// at_account_id_list and the message duration as color_len.
					JSONObject msg_data_json = new JSONObject();
					try {
						JSONArray accountIds = new JSONArray();
						msg_data_json.put("chat_txt_msg_content",
								groupMsgModel.getText());
						msg_data_json.put("at_account_id_list", accountIds);
						msg_data_json.put("color_len",
								groupMsgModel.getDuration());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String txt_json_data = msg_data_json.toString();
					groupMsgModel.setFilePath(txt_json_data);// 新交互文本消息，文本以json串形式存放到文件路径里面；
					// The row is deleted before the text row is inserted, so only one copy stays.
					ChatDao.deleteChatItemByGroupIdAndMsgServerId(
							groupMsgModel.getGroupId(),
							groupMsgModel.getServerChatMsgId());
					long localMsgId = ChatDao.insertTxtMsg(groupMsgModel);
					groupMsgModel.setLocalChatMsgId(localMsgId);
					updateUIActivity.putExtra("msgEntity", groupMsgModel);
					LorsatoApp
							.getInstance()
							.getApplicationContext()
							.sendBroadcast(
									updateUIActivity);
					// The group queue entry carries the JSON payload as its content.
					WaitingMsgModel msgModel = new WaitingMsgModel(
							ChatGlobal.CHAT_TYPE_TXT, localMsgId,
							groupMsgModel.getGroupId(),
							txt_json_data);
					ChatMsgQueueManager.getInstance().addMsg(msgModel);
				}
			}else{
				// Private messages free their id the same way but queue the plain link text with
				// no JSON payload.
				privateMsgIds.remove(privateMsgModel.getServerChatMsgId());
				if(privateMsgModel.getFromAccountId() == LorsatoApp
						.getInstance(LorsatoApp.currentActivity).getRoot()
						.getMe().accountId){
					Intent updateUIActivity = new Intent(
							"chat_private_update_txt");
					privateMsgModel.setMsgType(15);
					privateMsgModel.setMsgContentType(ChatGlobal.CHAT_TYPE_TXT);
					long currentTime = Common.getTimeMilliSeconds();
					long prevTime = ChatPrivateDao.queryChatAtLast(privateMsgModel.getFromAccountId(), privateMsgModel.getToAccountId());
					int isShowTime = (privateMsgModel.getTime() - prevTime) > 60000L ? 1
							: 0;
					privateMsgModel.setNeedShowTime(isShowTime);
					privateMsgModel.setTime(currentTime);
					privateMsgModel.setSuccess(2);
					// The row for this sender, receiver and server msg id is removed before the
					// text row is inserted.
					ChatPrivateDao.deleteChatItemByMsgServerId(privateMsgModel.getFromAccountId(), privateMsgModel.getToAccountId(),privateMsgModel.getServerChatMsgId());
					long localMsgId = ChatPrivateDao.insertTxtMsg(privateMsgModel);
					privateMsgModel.setLocalChatMsgId(localMsgId);
					updateUIActivity.putExtra("msgEntity", privateMsgModel);
					LorsatoApp
							.getInstance()
							.getApplicationContext()
							.sendBroadcast(
									updateUIActivity);
					// The private text queue entry is addressed to the receiver account.
					WaitingMsgPrivateModel msgModel = new WaitingMsgPrivateModel(
							ChatGlobal.CHAT_TYPE_TXT, localMsgId,
							privateMsgModel.getToAccountId(),
							privateMsgModel.getText());
					ChatMsgPrivateQueueManager.getInstance().addMsg(msgModel);
				}
			}
		}
	}
}
