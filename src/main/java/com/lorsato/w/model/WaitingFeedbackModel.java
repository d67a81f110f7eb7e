/*
 * Mutable holder pairing a message type code and a local message id with a content string; the
 * single constructor sets every field and nothing is checked.
 */
package com.lorsato.w.model;

public class WaitingFeedbackModel {
  
  private int msgType;
  private long localMsgId;
  /**
   * The empty-string initializer is always replaced by the constructor, so this holds null if the
   * caller passes null.
   */
  private String contentStrOrUriStr = "";

  public WaitingFeedbackModel(int _msgType, long _localMsgId, String _contentStrOrUriStr){
    this.msgType = _msgType;
    this.localMsgId = _localMsgId;
    this.contentStrOrUriStr = _contentStrOrUriStr;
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

  
}
