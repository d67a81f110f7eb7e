/*
 * Serializable record of one queued message addressed to a single account rather than a group,
 * laid out like the group variant: type code, local id, target account id, content, and optional
 * duration, title, image URL, web content and bonus. The four overloaded constructors fill growing
 * subsets of the fields. Anything left unset keeps its initial value, empty strings for the text
 * fields and 0 for the numbers. Getters and setters expose each field without checks.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class WaitingMsgPrivateModel implements Serializable {

  /**
   * Fixed at 1 so Java serialization keeps reading instances saved before compatible field
   * changes; an incompatible change needs a new value.
   */
  private static final long serialVersionUID = 1L;

  private long toAccountId;
  private int msgType;
  private long localMsgId;
  private String contentStrOrUriStr = "";
  private int duration;
  private String title = "";
  private String imgUrl = "";
  private String webContent = "";
  private long bonus;

  public WaitingMsgPrivateModel(int _msgType, long _localMsgId, long _toAccountId, int _duration,
      String _contentStrOrUriStr) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.toAccountId = _toAccountId;
    this.duration = _duration;
    this.contentStrOrUriStr = _contentStrOrUriStr;
  }

  /**
   * Leaves duration at 0 and title, imgUrl and webContent as "", so an instance built here carries
   * none of the extra fields.
   */
  public WaitingMsgPrivateModel(int _msgType, long _localMsgId, long _toAccountId, String _contentStrOrUriStr) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.toAccountId = _toAccountId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
  }
  
  /**
   * Copies the three extra strings as passed, so null arguments replace the empty defaults;
   * duration and bonus stay 0.
   */
  public WaitingMsgPrivateModel(int _msgType, long _localMsgId, long _toAccountId, String _contentStrOrUriStr, 
      String _title, String _imgUrl, String _webContent) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.toAccountId = _toAccountId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
    this.title = _title;
    this.imgUrl = _imgUrl;
    this.webContent = _webContent;
  }
  
  /**
   * The only constructor that sets bonus; every other one leaves it at 0, and none of the four
   * sets duration together with the web fields.
   */
  public WaitingMsgPrivateModel(int _msgType, long _localMsgId, long _toAccountId, String _contentStrOrUriStr,
      String _title, String _imgUrl, String _webContent, long _bonus) {
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.toAccountId = _toAccountId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
    this.title = _title;
    this.imgUrl = _imgUrl;
    this.webContent = _webContent;
    this.bonus = _bonus;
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

  public long getToAccountId() {
    return toAccountId;
  }

  public void setToAccountId(long toAccountId) {
    this.toAccountId = toAccountId;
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
