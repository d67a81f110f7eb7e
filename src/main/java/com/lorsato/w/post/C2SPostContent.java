package com.lorsato.w.post;

import com.lorsato.w.pdu.PDUDataBlock;

import java.util.ArrayList;

/**
 * 上传的post内容
 * <ul>
 * <li><b>localId</b> - 上传的metadata的localId</li>
 * <li><b>type</b> - 上传的metadata的type</li>
 * <li><b>content</b> - 上传的metadata的内容</li>
 * </ul>
 */
public class C2SPostContent {
	/**
	 * metadata的localId
	 */
	private long localId;

	/**
	 * metadata的type
	 */
	private int type;

	/**
	 * metadata的内容
	 */
	private byte[] content;

	/**
	 * 构造函数，初始化成员变量
	 * @param _localId
	 *            poster表里的本地Id
	 * @param _type
	 *            上传内容类型
	 * @param _content
	 *            上传内容
	 */
	public C2SPostContent (long _localId, int _type, byte[] _content) {
		// content is kept by reference, and getContent returns that same array, so later changes
		// to it show up in getASPDUDataBlock.
		this.localId = _localId;
		this.type = _type;
		this.content = _content;
	}

	/**
	 * @return 返回id
	 */
	public long getLocalId () {
		return localId;
	}

	/**
	 * @return 返回type
	 */
	public int getType () {
		return type;
	}

	/**
	 * @return 返回content
	 */
	public byte[] getContent () {
		return this.content;
	}

	/**
	 * 取得<code>PDUDataBlock</code>的类型的数据
	 *
	 * @return <code>PDUDataBlock</code>的类型的数据
	 */
	public ArrayList<PDUDataBlock> getASPDUDataBlock () {
		// Blocks are always added in this order: localId, type, content. The two numbers are sent
		// as decimal strings, so a localId of 42 becomes "42".
		ArrayList<PDUDataBlock> result = new ArrayList<PDUDataBlock>(0);
		result.add(new PDUDataBlock(Long.toString(this.localId)));
		result.add(new PDUDataBlock(Integer.toString(this.type)));
		result.add(new PDUDataBlock(this.content));
		return result;
	}
}
