package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 系统通告<br>
 * <li><b>type</b> - 消息类型 TYPE_COMM_SYSTEM_MESSAGE - 普通系统消息
 * 	                       TYPE_GROUP_INFO_MESSAGE - 群组信息变更消息
 *                         TYPE_COMPANY_ANNOUNCEMENTS - 公司通告消息
 *                         TYPE_COMPANY_SYSTEM_CHANGES - 公司此处变化消息
 *                         TYPE_UPDATE_WAITING_MESSAGE - 最新更新列表信息
 *                        TYPE_EARN_USE_APP_POINTS - 使用 App 获取积分
 *                        TYPE_EARN_SHARE_POINTS - Nav分享获取积分
 *                        TYPE_EARN_POST_ACTION_POINTS - 发表动态获取积分
 *                        TYPE_EARN_POST_BE_THUMBUP_POINTS - 】 分享被赞 积分
 *                        TYPE_EARN_POST_BE_DEC_THUMBUP_POINTS - 分享被踩 积分
 *</ul>
 * <li><b>contents</b> 内容，多个里面根据不同的type下
 * 1)TYPE_COMM_SYSTEM_MESSAGE，分别为：第一条有消息：消息详细信息
 * 			其他多条才有下面的数组，表示多条信息时，第二条：消息详细信息
 * 2)TYPE_GROUP_INFO_MESSAGE，分别为：第一个msg的内容：多个消息（NAME$;INFO$;ICON$,多个用^连接
 * 3)TYPE_COMPANY_ANNOUNCEMENTS，分别为：第一条是公司通告消息：多个消息（格式：MEET$LeaderMeet$20130625130000$上海公司$会议召开质检质检飞机交付$图片地址^;ME$LeaderMeet$20130625130000$上海公司$会议召开3$图片地址^;多个用^
 * 4)TYPE_COMPANY_SYSTEM_CHANGES，分别为：第一条是公司变化消息：多个消息格式：NAME$更改公司名称$;ON$关闭通知；UW$权限通知（多个权限中间用，隔开）PrivBase-IM$123$ReadWriteAndExcute$;PrivBase-IM$123$Read$需组织名格式：NAME$suogchange$;确实的变化用$$
 * 5)TYPE_UPDATE_WAITING_MESSAGE，LIST 消息：LS$12394,40;RE$13892,30;TA$14939,405
 * 6)TYPE_EARN_USE_APP_POINTS - 使用 App 获取积分，分别为：1:成功 0:失败
 * 7)TYPE_EARN_SHARE_POINTS - Nav分享获取积分，分别为：1:成功 0:失败
 * 8)TYPE_EARN_POST_ACTION_POINTS - 发表动态获取积分，分别为:ClientId为发表动态的Client.Id
 * 9)TYPE_EARN_POST_BE_THUMBUP_POINTS - 】 分享被赞 积分，分别为:ClientId为分享被赞的Client.Id$ThumbupCount为该分享的总赞数
 * 10)TYPE_EARN_POST_BE_DEC_THUMBUP_POINTS - 分享被踩 积分，分别为:ClientId为分享被踩的Client.Id$ThumbupCount为该分享的总被踩数
 * </ul>
 */
public class S2C_SystemNotification {

	/**
	 * 【使用 APP】
	 */
	public static final int TYPE_EARN_USE_APP_POINTS = 1;

	/**
	 * 【Nav 分享】
	 */
	public static final int TYPE_EARN_SHARE_POINTS = 2;

	/**
	 * 【发表动态】
	 */
	public static final int TYPE_EARN_POST_ACTION_POINTS = 3;

	/**
	 * 【 分享被赞】
	 */
	public static final int TYPE_EARN_POST_BE_THUMBUP_POINTS = 4;

	/**
	 * 分享被踩
	 */
	public static final int TYPE_EARN_POST_BE_DEC_THUMBUP_POINTS = 5;

	/**
	 * 日志输出
	 */
	private static Logger logger
			= Logger.getLogger(S2C_CommSystemMsg.class.getName());

	/**
	 * 消息类型
	 */
	public int type;

	/**
	 * 消息内容数组
	 */
	public String[] contents;

	/**
	 * 构造函数，解析从服务器收到的数据
	 * @param _pdu
	 *            Protocol Data Unit
	 */
	public S2C_SystemNotification(PDU _pdu) {
		// Only PDU type 5004 is accepted. Any other type leaves type at 0 and contents null.
		if (_pdu.getPduType() != PDU.S2C_SYSTEM_NOTIFICATION) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		} else if (_pdu.getPduData() == null
				|| _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			// Block 0 is the message type, such as TYPE_EARN_SHARE_POINTS. Every later block is a
			// content string whose meaning depends on this type.
			this.type = PDUUtil.getInt(_pdu.getPduData()[0]);
			// 因为第一个参数不是消息内容信息了，所以要把它去掉
			if( _pdu.getPduData().length > 1 ){
				// This skips block 0. For example, a PDU of four blocks gives three contents, and
				// contents[0] comes from block 1.
				PDUDataBlock[] array = new PDUDataBlock[_pdu.getPduData().length-1];
				System.arraycopy(_pdu.getPduData(), 1, array, 0, _pdu.getPduData().length-1);
				this.contents = PDUUtil.convert2Strings(array);
			}
		}
	}
}
