package com.lorsato.w.model;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID of 1. A field added later reads as its Java default
 * from older serialized data, and changing a field's type makes reading older data throw.
 */
public class ChatMsgModel implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	private long accountId;
	private long groupId;
	private String name;
	private long time;
	/**
	 * text and filePath start as empty strings rather than null, and resetData restores that. The
	 * setters still accept null.
	 */
	private String text = "";
	private byte[] msgContent;
	private int msgContentType;
	private String filePath = "";
	private int duration = 0;
	private boolean playingStatus = false;	
	private int played = 0;
	
	private int picWidth = 0;
	private int picHeight = 0;
	private long sharedId = 0;
	
	private int loadedComplete = 0;
	private int needShowTime = 0;
	private int msgType;
	private int success;
	/**
	 * isRead starts at 1 and resetData returns it to 1, unlike most int fields here, which go back
	 * to 0.
	 */
	private int isRead = 1;
	
	/**
	 * Both message ids start at -1 and resetData sets them back to -1, so 0 is not their unset
	 * value.
	 */
	private long localChatMsgId = -1;
	private long serverChatMsgId = -1;
	private int needServerDataFlag = 0;
	
	private String avatarUri;
	private String webImgUrl;
	private String webTitle;
	private String webContent;
	
	private boolean downloading = false;

	private boolean imgNeedFullScreen = false;
	
	private long bonus = 0 ;
	
	
	public long getBonus() {
		return bonus;
	}

	public void setBonus(long bonus) {
		this.bonus = bonus;
	}

	public String getWebImgUrl() {
		return webImgUrl;
	}

	public void setWebImgUrl(String webImgUrl) {
		this.webImgUrl = webImgUrl;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}
	//控制是否完成加载 
	public int getLoadedComplete() {
		return loadedComplete;
	}
	public void setLoadedComplete(int _loadedComplete) {
		loadedComplete = _loadedComplete;
	}
	
	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long _accountId) {
		accountId = _accountId;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long _groupId) {
		groupId = _groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String _name) {
		name = _name;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long _time) {
		time = _time;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String _text) {
		text = _text;
	}
	public int getMsgContentType() {
		return msgContentType;
	}
	public void setMsgContentType(int _msgContentType) {
		msgContentType = _msgContentType;
	}
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int _duration) {
		duration = _duration;
	}
	
	public boolean getPlayingStatus() {
		return playingStatus;
	}
	public void setPlayingStatus(boolean _setPlayingStatus) {
		playingStatus = _setPlayingStatus;
	}
	
	public byte[] getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(byte[] _msgContent) {
		msgContent = _msgContent;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String _filePath) {
		filePath = _filePath;
	}
	
	public void setPicHeight(int _picHeight){
		picHeight = _picHeight;
	}
	
	public int getPicHeight(){
		return picHeight;
	}
	
	public void setPicWidth(int _picWidth){
		picWidth = _picWidth;
	}

	public int getPicWidth(){
		return picWidth;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int _msgType) {
		msgType = _msgType;
	}
	
	public void setNeedShowTime(int _needShowTime){
		needShowTime = _needShowTime;
	}
	
	public int getNeedShowTime(){
		return needShowTime;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public long getLocalChatMsgId() {
		return localChatMsgId;
	}

	public void setLocalChatMsgId(long localChatMsgId) {
		this.localChatMsgId = localChatMsgId;
	}

	public long getServerChatMsgId() {
		return serverChatMsgId;
	}

	public void setServerChatMsgId(long serverChatMsgId) {
		this.serverChatMsgId = serverChatMsgId;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public long getSharedId() {
		return sharedId;
	}

	public void setSharedId(long sharedId) {
		this.sharedId = sharedId;
	}

	public int getNeedServerDataFlag() {
		return needServerDataFlag;
	}

	public void setNeedServerDataFlag(int needServerDataFlag) {
		this.needServerDataFlag = needServerDataFlag;
	}

	public String getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}

	public int getPlayed() {
		return played;
	}

	public void setPlayed(int played) {
		this.played = played;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isImgNeedFullScreen() {
		return imgNeedFullScreen;
	}

	public void setImgNeedFullScreen(boolean imgNeedFullScreen) {
		this.imgNeedFullScreen = imgNeedFullScreen;
	}

	public ChatMsgModel(){
		
	}
	
	/**
	 * Copies every field this class shares with the private model. accountId, groupId, name and
	 * avatarUri are not set and keep 0 or null, and the source's fromAccountId and toAccountId are
	 * not carried over. msgContent is the same array, not a copy, so writes to it show in both
	 * objects.
	 */
	public ChatMsgModel(ChatPrivateMsgModel _model){
		time = _model.getTime();
		text = _model.getText();
		msgContent = _model.getMsgContent();
		msgContentType = _model.getMsgContentType();
		filePath = _model.getFilePath();
		duration = _model.getDuration();

		playingStatus = _model.getPlayingStatus();
		played = _model.getPlayed();
		
		picWidth = _model.getPicWidth();
		picHeight = _model.getPicHeight();
		sharedId = _model.getSharedId();
		
		loadedComplete = _model.getLoadedComplete();
		
		needShowTime = _model.getNeedShowTime();
		isRead = _model.getIsRead();
		msgType = _model.getMsgType();
		success = _model.getSuccess();
		
		localChatMsgId = _model.getLocalChatMsgId();
		serverChatMsgId = _model.getServerChatMsgId();
		needServerDataFlag = _model.getNeedServerDataFlag();
		
		webImgUrl = _model.getWebImgUrl();
		webTitle = _model.getWebTitle();
		webContent = _model.getWebContent();
		
		downloading = _model.isDownloading();
		imgNeedFullScreen = _model.isImgNeedFullScreen();
		
		bonus = _model.getBonus();
	}
	
	/**
	 * A copy of every field (strings and msgContent shared), for a worker thread to change while
	 * this model stays in a chat screen's list, which the screen replaces on the main thread.
	 */
	public ChatMsgModel copy() {
		try {
			return (ChatMsgModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns every field to a blank state for reuse. msgContentType becomes -1 although a new
	 * instance starts at 0, and msgType and success become 0. ChatPrivateMsgModel.resetData uses
	 * other values for these three.
	 */
	public void resetData()
	{
		name = null;
		time = 0;
		text = "";
		msgContent = null;
		msgContentType = -1;
		filePath = "";
		
		duration = 0;
		playingStatus = false;		
		
		picWidth = 0;
		picHeight = 0;
		sharedId = 0;

		accountId = 0;
		groupId = 0;

		loadedComplete = 0;
		needShowTime = 0;

		isRead = 1;
		msgType = 0;
		success = 0;

		localChatMsgId = -1;
		serverChatMsgId = -1;
		needServerDataFlag = 0;		

		avatarUri = null;

		webImgUrl = null;
		webTitle = null;
		webContent = null;
		
		played = 0;
	
		downloading = false;
		imgNeedFullScreen = false;
		
		bonus = 0 ;
	}
}
