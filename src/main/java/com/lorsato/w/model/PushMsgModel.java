/*
 * Holds one push notification summary: the id of the acting account, title and summary text, the
 * time both as display text and as a number, the unread count, and whether the message is a group
 * or private message.
 */
package com.lorsato.w.model;

public class PushMsgModel {
	private long operatedId;// id不是消息id,而是操作者id
	private String title = "";
	private String summary = "";
	/**
	 * timeStr and time are set independently; neither is derived from the other.
	 */
	private String timeStr;
	private long time = 0;
	private int newMsgNum = 0;
	private boolean bGroupMsg = true;// true - 群消息推送,false- 私聊消息通知

	public PushMsgModel() {
	}

	/**
	 * The last argument sets bGroupMsg, where true means a group message.
	 */
	public PushMsgModel(long _operatedId, int _newMsgNum, String _title, String _summary, String _timeStr, long _time,
			boolean _model) {
		this.operatedId = _operatedId;
		this.newMsgNum = _newMsgNum;
		this.title = _title;
		this.summary = _summary;
		this.timeStr = _timeStr;
		this.time = _time;
		this.bGroupMsg = _model;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String _summary) {
		this.summary = _summary;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String _time) {
		this.timeStr = _time;
	}

	/**
	 * getOperatorId and setOperatorId read and write the operatedId field.
	 */
	public long getOperatorId() {
		return operatedId;
	}

	public void setOperatorId(long operatorId) {
		this.operatedId = operatorId;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isGroupMsg() {
		return bGroupMsg;
	}

	/**
	 * setGroupModel is the setter paired with isGroupMsg and writes the same bGroupMsg field.
	 */
	public void setGroupModel(boolean model) {
		this.bGroupMsg = model;
	}

}
