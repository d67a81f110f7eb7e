/*
 * Holds one meeting comment in two ways: as read back, through the full constructor, or as being
 * composed, through the empty constructor and setters. getAsPDUDataBlock turns a comment into the
 * ordered data blocks used to post it. That method reads meetingId, accountId, time, textContent
 * and the local image paths, but only the full constructor sets textContent and image, so a
 * comment built with the empty constructor sends empty text and no images.
 */
package com.lorsato.w.model;

import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议评论消息，对应 meeting_comment 表。
 */
public class MeetingCommentModel implements Serializable {
	private long commentId;
	private long meetingId;
	private long accountId;
	private long time;
	private String textContent;
	/** 服务器上的图片 id，没有图片时为 "0" */
	private String imageId;
	/** 待发送图片的本地路径 */
	private ArrayList<String> image;
	/** -1 未设置 */
	private int isRead = -1;
	/** 系统消息 */
	private boolean systemMsg = false;
	/** 列表中是否显示时间：1 显示 */
	private int needShowTime;
	/** 会议标题 */
	private String title;

	/**
	 * Leaves every field at its initial value: isRead -1, systemMsg false, and the text and image
	 * list null.
	 */
	public MeetingCommentModel() {
	}

	public MeetingCommentModel(long _commentId, long _meetingId, long _accountId, long _time, String _textContent,
			String _imageId, ArrayList<String> _image, int _isRead) {
		this.commentId = _commentId;
		this.meetingId = _meetingId;
		this.accountId = _accountId;
		this.time = _time;
		this.textContent = _textContent;
		this.imageId = _imageId;
		this.image = _image;
		this.isRead = _isRead;
	}

	/**
	 * 发表评论的参数：meetingId, accountId, time, 文字(无则为空), 图片数, 每张图片的文件内容
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		// The initial capacity of 0 only sizes the list, which grows as blocks are added; the
		// order of the adds below fixes the order of the blocks.
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);
		data.add(new PDUDataBlock(Long.toString(meetingId)));
		data.add(new PDUDataBlock(Long.toString(accountId)));
		data.add(new PDUDataBlock(Long.toString(time)));
		// A null text is sent as an empty block, so the number of blocks stays the same with or
		// without text.
		data.add(new PDUDataBlock(textContent == null ? "" : textContent));
		// A null image list counts as zero images. For example, two paths give a count block of
		// "2" followed by two file blocks, 7 blocks in all.
		int count = image == null ? 0 : image.size();
		data.add(new PDUDataBlock(Integer.toString(count)));
		for (int i = 0; i < count; i++) {
			// Each file is read whole into memory, in path order. What a missing or unreadable
			// file produces is decided by ByteArrayUtil.file2Byte.
			data.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(image.get(i)))));
		}
		return data;
	}

	public long getCommentId() {
		return commentId;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long _meetingId) {
		this.meetingId = _meetingId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long _time) {
		this.time = _time;
	}

	public String getTextContent() {
		return textContent;
	}

	public String getImageId() {
		return imageId;
	}

	public ArrayList<String> getImage() {
		return image;
	}

	public int getIsRead() {
		return isRead;
	}

	public boolean isSystemMsg() {
		return systemMsg;
	}

	public void setSystemMsg(boolean _systemMsg) {
		this.systemMsg = _systemMsg;
	}

	public int getNeedShowTime() {
		return needShowTime;
	}

	public void setNeedShowTime(int _needShowTime) {
		this.needShowTime = _needShowTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}
}
