/*
 * Builds image addresses for accounts, groups, products, meetings and posts by passing a type code
 * and an id to Common's original, thumbnail or share helper, then appending the version. Several
 * public methods are aliases of one another, so call sites can keep their own names.
 */
package com.lorsato.w.utils;

/**
 * 头像和标题图片的地址，按 Common 的服务器路径 image/<type>_<id>_<w>_<h> 构成，并带上版本号
 * （?v=版本），版本变了地址就变，缓存不会显示旧图。
 * 类型：6 账号头像，7 群组头像，5 商品标题图片，12 会议标题图片；帖子用其首张图片（类型 3）。
 */
public class AvatarUtil {

	/**
	 * Type codes handed to Common; each kind of object has its own code.
	 */
	private final static int TYPE_ACCOUNT_AVATAR = 6;
	private final static int TYPE_GROUP_AVATAR = 7;
	private final static int TYPE_PRODUCT_TITLE_IMAGE = 5;
	private final static int TYPE_MEETING_TITLE_IMAGE = 12;
	private final static int TYPE_POST_IMAGE = 3;

	private static String withVersion(String _uri, int _version) {
		// Example: version 3 turns "…/x" into "…/x?v=3"; a new version gives a new address, so a
		// cached copy of the old image is not reused.
		return _uri + "?v=" + _version;
	}

	public static String getAccountAvatarUrl(long _accountId, int _version) {
		return withVersion(Common.getOrignalPicUri(TYPE_ACCOUNT_AVATAR, _accountId), _version);
	}

	public static String getSmallSizeAccountAvatarUrl(long _accountId, int _version) {
		return withVersion(Common.getThumbnailPicUri(TYPE_ACCOUNT_AVATAR, _accountId), _version);
	}

	public static String getSmallSizePublisherHomeAvatarUrl(long _accountId, int _version) {
		// The same address as the small account avatar.
		return getSmallSizeAccountAvatarUrl(_accountId, _version);
	}

	public static String getGroupAvatarUrl(long _groupId, int _version) {
		return withVersion(Common.getOrignalPicUri(TYPE_GROUP_AVATAR, _groupId), _version);
	}

	public static String getSmallSizeGroupAvatarUrl(long _groupId, int _version) {
		return withVersion(Common.getThumbnailPicUri(TYPE_GROUP_AVATAR, _groupId), _version);
	}

	public static String getSmallSizeChatGroupAvatarUrl(long _groupId, int _version) {
		// The chat group and college group small avatars are both the small group avatar.
		return getSmallSizeGroupAvatarUrl(_groupId, _version);
	}

	public static String getSmallSizeCollegeGroupsAvatarUrl(long _groupId, int _version) {
		return getSmallSizeGroupAvatarUrl(_groupId, _version);
	}

	public static String getShareChatGroupAvatarUrl(long _groupId, int _version) {
		// The share variant comes from Common.getSharePicUri, next to the original and thumbnail
		// variants.
		return withVersion(Common.getSharePicUri(TYPE_GROUP_AVATAR, _groupId), _version);
	}

	public static String getProductTitleImageUrl(long _productId, int _version) {
		return withVersion(Common.getOrignalPicUri(TYPE_PRODUCT_TITLE_IMAGE, _productId), _version);
	}

	public static String getSmallSizeProductTitleImageUrl(long _productId, int _version) {
		return withVersion(Common.getThumbnailPicUri(TYPE_PRODUCT_TITLE_IMAGE, _productId), _version);
	}

	public static String getShareProductTitleImageUrl(long _productId, int _version) {
		return withVersion(Common.getSharePicUri(TYPE_PRODUCT_TITLE_IMAGE, _productId), _version);
	}

	public static String getMeetingTitleImageUrl(long _meetingId, int _version) {
		return withVersion(Common.getOrignalPicUri(TYPE_MEETING_TITLE_IMAGE, _meetingId), _version);
	}

	public static String getSmallSizeMeetingTitleImageUrl(long _meetingId, int _version) {
		return withVersion(Common.getThumbnailPicUri(TYPE_MEETING_TITLE_IMAGE, _meetingId), _version);
	}

	public static String getShareMeetingTitleImageUrl(long _meetingId, int _version) {
		return withVersion(Common.getSharePicUri(TYPE_MEETING_TITLE_IMAGE, _meetingId), _version);
	}

	/**
	 * 帖子的标题图片即其首张图片，_imageId 为该图片的 id
	 */
	public static String getPostTitleImageUrl(long _postId, int _imageId) {
		// Only _imageId goes into the address and no version is appended, so the address changes
		// only when the first image's id changes.
		return Common.getThumbnailPicUri(TYPE_POST_IMAGE, _imageId);
	}
}
