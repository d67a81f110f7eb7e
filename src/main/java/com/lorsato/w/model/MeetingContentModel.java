/*
 * Represents one piece of meeting content, which is either inline text or a file referenced by
 * path, with its dimensions kept as a "WxH" string. It goes out through getAsPDUDataBlock, which
 * packs id, type and payload into PDU data blocks. It comes in through json2bean, which builds a
 * list of models from a JSON array. The type byte decides both paths: only the text type carries
 * its content inline.
 */
package com.lorsato.w.model;

import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long meetingContentId;
	private long meetingId;
	private byte type;
	private String content; // text when type is 1, otherwise a file path
	/**
	 * This default holds only for the no-arg constructor. The six-argument constructor and
	 * json2bean both overwrite it, and json2bean requires the key to be present.
	 */
	private String imageSize = "0x0"; //"width x height"
	
	public MeetingContentModel() {
		
	}

	public  MeetingContentModel(long id, long meetingContentId, long meetingId, byte type, String content,String imageSize) {
		this.id = id;
		this.meetingContentId = meetingContentId;
		this.meetingId = meetingId;
		this.type = type;
		this.content = content;
		this.imageSize = imageSize;
	}
	
	/**
	 * Builds three blocks in a fixed order: the id field as decimal text, the type byte as decimal
	 * text, then the payload. A text type sends the content's UTF-8 bytes, and any other type
	 * reads the file named by content into bytes. The id sent is the id field, not
	 * meetingContentId. Content must be non-null here, whatever the type. For example, id 12 with
	 * type text and content "hi" yields blocks "12", the type digit, and the two bytes of "hi".
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		ArrayList<PDUDataBlock> datas = new ArrayList<PDUDataBlock>(0);
		datas.add(new PDUDataBlock(Long.toString(id)));
		datas.add(new PDUDataBlock(Byte.toString(type)));
		if (type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
			// Normal text content.
			try {
				// UTF-8 is a charset every Java platform must support, so the catch below is not
				// expected to run. If it did, the list would hold only the first two blocks.
				datas.add(new PDUDataBlock(content.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// With a file.
			datas.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(content))));
		}

		return datas;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(long meetingId) {
		this.meetingId = meetingId;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public long getMeetingContentId() {
		return meetingContentId;
	}

	public void setMeetingContentId(long meetingContentId) {
		this.meetingContentId = meetingContentId;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * Parses a JSON array of content objects. A null or empty string returns null, not an empty
	 * list. Every element must have "id", "meetingId", "type" and "imageSize", and a missing one
	 * throws JSONException. Any such error drops everything parsed so far and returns null.
	 */
	public static ArrayList<MeetingContentModel> json2bean(
			String meetingContentData) {
		ArrayList<MeetingContentModel> meetingContents = null;
		if(meetingContentData != null && !"".equals(meetingContentData)){
			meetingContents = new ArrayList<MeetingContentModel>(0);
			try {
				JSONArray jsonArray = new JSONArray(meetingContentData);
				long id;
				long meetingId;
				byte type;
				String content;
				String imageSize;
				MeetingContentModel contentModel;
				for(int i = 0;i < jsonArray.length();i ++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// The JSON "id" goes into meetingContentId through the setter below, and the
					// model's own id field stays 0.
					id = jsonObject.getLong("id");
					meetingId = jsonObject.getLong("meetingId");
					type = (byte)jsonObject.getInt("type");
					// Reset on each pass so a non-text element never inherits the previous
					// element's text. File-type entries therefore come back with null content and
					// need a path set before getAsPDUDataBlock can read them.
					content = null;
					if(type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT){
						// "strContent" is required only for the text type. For other types it is
						// not read at all, even if present.
						content = jsonObject.getString("strContent");
					}
					imageSize = jsonObject.getString("imageSize");
					contentModel = new MeetingContentModel();
					contentModel.setMeetingContentId(id);
					contentModel.setMeetingId(meetingId);
					contentModel.setType(type);
					contentModel.setContent(content);
					contentModel.setImageSize(imageSize);
					meetingContents.add(contentModel);
				}
			} catch (JSONException e) {
				meetingContents = null;
				e.printStackTrace();
			}
		}
		return meetingContents;
	}
	
	
}
