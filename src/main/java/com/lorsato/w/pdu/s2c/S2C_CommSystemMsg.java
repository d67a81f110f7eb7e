/*
 * Decodes a system-message PDU into a numeric message type, a time value and a list of string
 * content blocks. The TYPE_ constants name the codes the first block may carry, but the
 * constructor stores whatever int arrives without comparing it to them. After the type and
 * block-count checks, block 0 is read as an int, block 1 as a long and every later block as a
 * string, in wire order.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_CommSystemMsg {
	/**
	 * Codes run from 0 to 53 without gaps. The trailing notes describe the expected text for each
	 * code; nothing in this class parses or checks it.
	 */
	public static final int TYPE_SYS_MSG = 0;
	public static final int TYPE_PRODUCT_VERIFY_SUCCESS = 1;//格式：商品名称
	public static final int TYPE_PRODUCT_VERIFY_FAILED = 2;//格式：商品名称
	public static final int TYPE_POST_COMPLAIN_SUCCESS = 3;//格式：统一显示为：帖子投诉结果通知
	public static final int TYPE_POST_COMPLAIN_FAILED = 4;//格式：统一显示为：帖子投诉结果通知
	public static final int TYPE_ID_VERIFY_SUCCESS = 5;//格式：身份证信息审核通过
	public static final int TYPE_ID_VERIFY_FAILED = 6;//格式：身份证信息审核失败
	public static final int TYPE_APPLY_REFUND = 7;//格式：有用户申请订单号xxx的退款
	public static final int TYPE_COMMENT_VERIFY_SUCCESS = 8;//格式：XX用户获得拼购机会
	public static final int TYPE_COMMENT_VERIFY_FAILED = 9;//格式：“XX点评审核未通过。”
	
	public static final int TYPE_PRODUCT_DELETE = 10;//格式：商品名称
	public static final int TYPE_PRODUCT_SHIPPED = 11;//格式：商品名称
	public static final int TYPE_CHANGE_ACCOUNT_ID = 12;//格式：ID变更，您待销售的商品被锁定，今后可使用新ID登录并销售。
	public static final int TYPE_ACCOUNT_BLOCKED = 13;//格式：您的账号被限制销售，请24小时后登陆卖家中心提交申述。
	
	public static final int TYPE_PRODUCT_REFUND_SUCCESS = 14;//格式：XX用户获得拼购机会
	public static final int TYPE_COMMENT_DELETE = 15;//格式：独家布尔奶酪，5闪超清大屏...
	public static final int TYPE_PRODUCT_CANCEL_APPLY_GROUP = 16;//格式：特价儿童红烧牛肉面
	public static final int TYPE_PRODUCT_DISCONNECT_GROUP = 17;//格式：特价儿童红烧牛肉面
	public static final int TYPE_ACCEPT_RELATED_PRODUCT = 18;//格式：ID: XX 的卖家接洽了
	public static final int TYPE_REJECT_RELATED_PRODUCT = 19;//格式：ID: XX 的卖家回绝了
	public static final int TYPE_DISCONNECT_RELATED_PRODUCT = 20;//格式：XX草莓
	
	public static final int TYPE_MEETING_VERIFY_SUCCESS = 21;//格式：商品名称少女文胸（已经过认证）
	public static final int TYPE_MEETING_VERIFY_FAILED = 22;//格式：商品名称手动首饰
	public static final int TYPE_ACCOUNT_UNBLOCKED = 23;//格式：身份证信息审核通过
	public static final int TYPE_POST_BEEN_COMPLAINED = 24;//格式：帖子被管理员发出警告，注意遵守社区规则
	public static final int TYPE_COMMENT_BEEN_COMPLAINED = 25;//格式：说说被管理员发出警告，注意遵守社区规则
	public static final int TYPE_CHAT_COMPLAIN_SUCCESS = 26;//格式：我的余额（元）
	public static final int TYPE_CHAT_COMPLAIN_FAILED = 27;//格式：我的余额（元）
	public static final int TYPE_MEETING_CANCEL_APPLY_GROUP = 28;//格式：感谢XX
	public static final int TYPE_MEETING_DISCONNECT_GROUP = 29;//格式：感谢XX
	public static final int TYPE_ACCEPT_RELATED_MEETING = 30;//格式：ID: XX 的卖家接洽了
	public static final int TYPE_REJECT_RELATED_MEETING = 31;//格式：ID: XX 的卖家回绝了
	public static final int TYPE_DISCONNECT_RELATED_MEETING = 32;//格式：ID: XX 的卖家取消了
	public static final int TYPE_CHAT_CLOSED_FOR_COMPLAINER = 33;//格式：我的余额（元）
	public static final int TYPE_CHAT_CLOSED_FOR_OWNER = 34;//格式：我的余额（元）
	public static final int TYPE_CHAT_CLOSED_DISAGREE = 35;//格式：我的余额（元）
	
	public static final int TYPE_MEETING_REFUND_SUCCESS = 36;//格式：这个拼局我已经下车了，等待退款。
	public static final int TYPE_SYSTEM_RECHARGE = 37;//格式：名称（类型）还是子描述信息。
	public static final int TYPE_SYSTEM_DEDUCT = 38;//格式：系统扣费（元）
	public static final int TYPE_MEETING_REGISTRATION = 39;//格式：这个拼局说说的店主已接受了您的拼局报名申请，接下来请到在线报名中去确认报名并支付。
	public static final int TYPE_MEETING_CHANGE_REGISTRATION = 40;//格式：价格变动金额或成员的名称
	public static final int TYPE_MEETING_CANCEL_REGISTRATION = 41;//格式：XX草莓
	public static final int TYPE_BECOME_MEETING_OPERATOR = 42;//格式：这个拼局说说的店主已把你设为拼局操作员。
	public static final int TYPE_REMOVE_MEETING_OPERATOR = 43;//格式：这个拼局说说的店主已撤消你的拼局操作员身份。
	public static final int TYPE_PRODUCT_FIRST_PURCHASE = 44;//格式：XX已经下车了
	public static final int TYPE_PRODUCT_CHANGE_QUANTITY = 45;//格式：震惊！你夫人逛了皇帝的新装…
	public static final int TYPE_MEETING_ADD_REFER_LUCKY_MONEY = 46;//格式：和12个朋友一起拼购了
	public static final int TYPE_MEETING_GET_REFER_LUCKY_MONEY = 47;//格式：恭喜你获得XXXX红包
	public static final int TYPE_MEETING_REFUND_REFER_LUCKY_MONEY = 48;//格式：独家布尔奶酪，5闪超清大屏..
	public static final int TYPE_MEETING_CANCEL_REFER_LUCKY_MONEY = 49;//格式：手动首饰
	public static final int TYPE_PRODUCT_ADD_REFER_LUCKY_MONEY = 50;//格式：不用找了你获得了xx红包
	public static final int TYPE_PRODUCT_GET_REFER_LUCKY_MONEY = 51;//格式：抹吻冰淇淋好几个神舞XX
	public static final int TYPE_PRODUCT_REFUND_REFER_LUCKY_MONEY = 52;//格式：震惊！你夫人逛了皇帝的新装…
	public static final int TYPE_PRODUCT_CANCEL_REFER_LUCKY_MONEY = 53;//格式：XX
	
	/**
	 * Shared by all instances and used only by the two early-return checks.
	 */
	private static Logger logger = Logger.getLogger(S2C_CommSystemMsg.class.getName());
	/**
	 * Raw int from block 0; any value, including one outside 0..53, is kept.
	 */
	public int type;
	/**
	 * Read as a long from block 1; its unit is not interpreted here.
	 */
	public long time;
	public ArrayList<String> content;//formated msg(>=0): msgCount(1, or some other count)+Wid+
											//pid+price+quantity+remark+time+photoUrl
	
	public S2C_CommSystemMsg (PDU _pdu) {
		// A PDU of another type is logged and ignored, leaving type 0, time 0 and content null.
		if (_pdu.getPduType() != PDU.S2C_COMM_SYSTEM_MSG) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		
		// The minimum here is two blocks, matching the two fixed fields read before the loop, so a
		// PDU carrying only a type is rejected.
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 2) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		// An exception midway keeps the fields and content entries already set, and prints the
		// trace instead of throwing.
		try {
			type = PDUUtil.getInt(_pdu.getPduData()[0]);
			time = PDUUtil.getLong(_pdu.getPduData()[1]);
			
			// The list is created only once the checks pass, so after an early return content is
			// null rather than empty. With exactly two blocks it ends as an empty list.
			content = new ArrayList<>(0);
			// Each block from index 2 appends one string, so four blocks yield two entries in wire
			// order.
			for (int i = 2; i < _pdu.getPduData().length; i++) {
				content.add(PDUUtil.getString(_pdu.getPduData()[i]));
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}
}
