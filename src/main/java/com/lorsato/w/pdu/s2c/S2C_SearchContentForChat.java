package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 聊天随拍回复
 * <ul>
 * <li><b>type</b> - 聊天内容类型</li>
 * 	<ul>
 * 	<li>0:文字</li>
 * 	<li>1:图片</li>
 * 	<li>2:SystemCenter图文</li>
 * 	<li>3:随拍信息</li>
 * 	<li>4:名片</li>
 * 	<li>5:评语</li>
 * 	<li>6:Webuy图文</li>
 * 	<li>7:声音附件</li>
 * 	</ul>
 * <li><b>content</b> - 聊天的具体内容</li>
 * <li><b>title</b> - 如果type为2，那么为其标题，不为2时为NULL</li>
 * </ul>
 */
public class S2C_SearchContentForChat {

	/**
	 * 日志输出
	 */
	private static Logger logger = Logger.getLogger(S2C_SearchContentForChat.class.getName());

	/**
	 * 聊天内容类型
	 */
	public int type;

	/**
	 * 聊天内容的标题
	 */
	public String title;

	/**
	 * 聊天的具体内容
	 */
	public String content;

	/**
	 * 构造函数，解析从服务器收到的数据
	 * @param _pdu
	 *            Protocol Data Unit
	 */
	public S2C_SearchContentForChat (PDU _pdu) {
		// Only PDU type 5216 is parsed. On a type or count mismatch the fields keep their defaults
		// of 0, null and null.
		if (_pdu.getPduType() != PDU.S2C_SEARCH_CONTENT_FOR_CHAT) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		} else if (
				_pdu.getPduData() == null
				|| _pdu.getPduData().length != 7) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			// Seven blocks are required, but only the first three are read. If parsing throws,
			// fields set before the failure keep their values.
			try {
				// type is read as a byte and widened to int.
				this.type = PDUUtil.getByte(_pdu.getPduData()[0]);
				this.title = PDUUtil.getString(_pdu.getPduData()[1]);
				this.content = PDUUtil.getString(_pdu.getPduData()[2]);
			} catch (Exception _e) {
				_e.printStackTrace();
			}
		}
	}
}
