/*
 * Mutable holder for one conversation in a share picker. The model flag decides whether operatorId
 * is read as a group id or a peer id, so the two must be set together. All fields default to 0,
 * null or false until set.
 */
package com.lorsato.w.model;

/**
 * 分享时可选的会话：群聊（model 为 true，operatorId 为群 id）或私聊（operatorId 为对方 id）。
 */
public class ChatSelectGroupShareModel {
	private long operatorId;
	private String title;
	private long time;
	private int avatarVersion;
	/** true 群聊，false 私聊 */
	private boolean model;

	public long getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(long _operatorId) {
		this.operatorId = _operatorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long _time) {
		this.time = _time;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int _avatarVersion) {
		this.avatarVersion = _avatarVersion;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean _model) {
		this.model = _model;
	}
}
