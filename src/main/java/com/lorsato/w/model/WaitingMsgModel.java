/*
 * Serializable record of one queued message addressed to a group: a type code, a local id, the
 * group id and content, plus optional duration, title, image URL, web content and bonus. The four
 * overloaded constructors fill growing subsets of these fields. Any field a constructor does not
 * set keeps its initial value, empty strings for the text fields and 0 for the numbers, so the
 * constructor a caller picks decides which getters return real data. No method validates or
 * converts a value.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class WaitingMsgModel implements Serializable {

  /**
   * Fixed at 1 so Java serialization keeps accepting stored or transmitted instances after
   * compatible field changes; an incompatible change needs a new value.
   */
  private static final long serialVersionUID = 1L;

  private long groupId;
  private int msgType;
  private long localMsgId;
  private String contentStrOrUriStr = "";
  private int duration;
  private String title = "";
  private String imgUrl = "";
  private String webContent = "";
  private long bonus;

  public WaitingMsgModel(int _msgType, long _localMsgId, long _groupId, int _duration, String _contentStrOrUriStr) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.groupId = _groupId;
    this.duration = _duration;
    this.contentStrOrUriStr = _contentStrOrUriStr;
  }

  /**
   * Leaves duration at 0 and title, imgUrl and webContent as ""; for example new
   * WaitingMsgModel(1, 5L, 9L, "hi") reads back getDuration() 0 and getTitle() "".
   */
  public WaitingMsgModel(int _msgType, long _localMsgId, long _groupId, String _contentStrOrUriStr) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.groupId = _groupId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
  }
  
  /**
   * Sets the three extra strings exactly as passed, so a null argument replaces the empty default;
   * duration and bonus stay 0.
   */
  public WaitingMsgModel(int _msgType, long _localMsgId, long _groupId, String _contentStrOrUriStr, 
      String _title, String _imgUrl, String _webContent) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.groupId = _groupId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
    this.title = _title; 
    this.imgUrl = _imgUrl;
    this.webContent = _webContent;
  }
  
  /**
   * The only constructor that sets bonus; the other three leave it at 0, and none of the four sets
   * duration together with the web fields.
   */
  public WaitingMsgModel(int _msgType, long _localMsgId, long _groupId, String _contentStrOrUriStr, 
      String _title, String _imgUrl, String _webContent, long _bonus) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.groupId = _groupId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
    this.title = _title; 
    this.imgUrl = _imgUrl;
    this.webContent = _webContent;
    this.bonus = _bonus; 
  }

  public long getGroupId() {
    return groupId;
  }

  public void setGroupId(long groupId) {
    this.groupId = groupId;
  }

  public int getMsgType() {
    return msgType;
  }

  public void setMsgType(int msgType) {
    this.msgType = msgType;
  }

  public long getLocalMsgId() {
    return localMsgId;
  }

  public void setLocalMsgId(long localMsgId) {
    this.localMsgId = localMsgId;
  }

  public String getContentStrOrUriStr() {
    return contentStrOrUriStr;
  }

  public void setContentStrOrUriStr(String contentStrOrUriStr) {
    this.contentStrOrUriStr = contentStrOrUriStr;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public String getWebContent() {
    return webContent;
  }

  public void setWebContent(String webContent) {
    this.webContent = webContent;
  }

  public long getBonus() {
    return bonus;
  }

  public void setBonus(long bonus) {
    this.bonus = bonus;
  }


}
