/*
 * Holds one piece of post content: a local id, a content id, a post id, a type code, the content
 * text or an image file path, and a large-image URI. Constructors fill different subsets of these
 * fields. getPostContent turns the content into a C2SPostContent that carries the content id, the
 * type and a byte array. The bytes are the UTF-8 text, or for type 2 the bytes read from the file
 * named by content. getLocalId and setLocalId are the accessors for id.
 */
package com.lorsato.w.model;

import com.lorsato.w.post.C2SPostContent;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PostContentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * 点赞用
	 */
	private long contentId = 0;
	/**
	 * 用于统计
	 */
	private long postId;
	/**
	 * IMAGE = 1, THUMBNAIL = 2,TEXT = 3, VOICE = 4,VIDEO = 5,SHAREPOST = 6,
	 */
	private int type;
	/**
	 * 内容；type为2时为图片文件路径
	 */
	private String content;
	/**
	 * 图片的大图URI
	 */
	private String imageBig;

	/**
	 * Leaves contentId at 0, type at 0 and every string null.
	 */
	public PostContentModel() {
		super();
	}

	/**
	 * Sets only the local id and the content id; postId, type and the strings keep their defaults.
	 */
	public PostContentModel(long _localId, long _contentId) {
		super();
		this.id = _localId;
		this.contentId = _contentId;
	}
	/**
	 * 点赞构造 (contentId, postId, type,content)
	 * 
	 * @param _contentId
	 * @param _postId
	 * @param _type
	 * @param _content
	 */
	public PostContentModel(long _contentId, long _postId, int _type, String _content) {
		this.contentId = _contentId;
		this.postId = _postId;
		this.type = _type;
		this.content = _content;
	}
	/**
	 * 加载 JSON (id，contentId, postId, type,content,bigUri)
	 * 
	 * @param _localId
	 *            ,_contentId,_postId,_type,_content,_imageBig
	 */
	public PostContentModel(long _localId, long _contentId, long _postId, int _type, String _content, String _imageBig) {
		super();
		this.id = _localId;
		this.contentId = _contentId;
		this.postId = _postId;
		this.type = _type;
		this.content = _content;
		this.imageBig = _imageBig;
	}
	/**
	 * 提交 JSON 用  
	 * @return
	 */
	public C2SPostContent getPostContent() {
		// Stays null if the encoding step throws, so a null return means the UTF-8 conversion
		// failed.
		C2SPostContent c2SPostContent = null;
		try {
			// content must be non-null, since it is encoded before the type is checked. For type 2
			// these bytes are encoded and then discarded.
			byte[] contentByte = content.getBytes("UTF-8");  
			// 图片从file转byte[]
			if (type == 2 ) {
				// For type 2, content is treated as a file path, and the file's bytes are sent
				// instead of the path text.
				contentByte = ByteArrayUtil.file2Byte(new File(String.valueOf(this.content)));
			}
			
			// Only contentId, type and the bytes are passed on; postId, the local id and imageBig
			// stay behind.
			c2SPostContent = new C2SPostContent(this.contentId, this.type, contentByte);
				

		} catch (UnsupportedEncodingException e) {  
		    // Only an encoding failure is caught here; the caller then receives null.
		    e.printStackTrace();  
		} 
		return c2SPostContent;
	}
	
	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageBig() {
		return imageBig;
	}

	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}

	/**
	 * Returns the id field, which the constructors fill from their _localId argument.
	 */
	public long getLocalId() {
		return id;
	}

	public void setLocalId(long localId) {
		this.id = localId;
	}

	@Override
	public String toString() {
		return "PostContentEntity [id=" + id + ", contentId=" + contentId + ", postId=" + postId + ", type=" + type + ", content=" + content + ", imageBig=" + imageBig + "]";
	}

}
