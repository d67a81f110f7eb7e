/*
 * Holds one serializable communication message. It carries account and operator ids, a sender
 * name, a time, and text or byte content with its content type. It also carries picture size, load
 * and time-display flags, delivery and read state, local and server ids, a float bonus, a server
 * status and link-preview fields. One constructor builds a text message and another builds a
 * link-preview message; the no-argument one leaves every field at its default. Setters fill the
 * rest without checks.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class CommunicationModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private long accountId;
	private long operatorId;
	private String name;
	private long time;
	/**
	 * text and filePath have no initializer here, unlike in ChatMsgModel, so they start null and a
	 * reader may see null for messages built by the no-argument or link-preview constructor.
	 */
	private String text;
	private byte[] msgContent;
	private int msgContentType;
	private String filePath;
	
	private int picWidth;
	private int picHeight;
	
	private int loadedComplete = 0;
	private int needShowTime = 0;
	private int msgType;
	private int success;
	private int isRead = 1;
	
	/**
	 * Both ids start at -1 and no constructor assigns them, so they stay -1 until the setters are
	 * called.
	 */
	private long localChatMsgId = -1;
	private long serverChatMsgId = -1;
	/**
	 * Kept as a float, while the chat models hold bonus as a long; copying into a ChatMsgModel
	 * needs an explicit cast that drops the fraction, so 2.75f becomes 2.
	 */
	private float bonus = 0.0f;
	private int serverStatus = 0;
	
	private String webTitle;
	private String webContent;
	private String webImgUrl;
	
	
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

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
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
	public long getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(long _operatorId) {
		operatorId = _operatorId;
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

	public int getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}

	public float getBonus() {
		return bonus;
	}

	public void setBonus(float bonus) {
		this.bonus = bonus;
	}

	public CommunicationModel(){
		
	}
	
	/**
	 * Builds a text message; file path, content bytes, picture size and web fields are left at
	 * their defaults of null or 0.
	 */
	public CommunicationModel(int _msgContentType, String _name, long _time, String _text,int _msgType){
		msgContentType = _msgContentType;
		name = _name;
		time = _time;
		text = _text;
		msgType = _msgType;
	}
	
	/**
	 * Builds a link-preview message from a title, content and image URL; text is not assigned and
	 * stays null.
	 */
	public CommunicationModel(int _msgContentType, String _name, long _time, int _msgType,String _webTitle, String _webContent, String _webImgUrl ){
		msgContentType = _msgContentType;
		name = _name;
		time = _time;
		msgType = _msgType;
		webTitle = _webTitle;
		webContent = _webContent;
		webImgUrl = _webImgUrl;
	}
}
