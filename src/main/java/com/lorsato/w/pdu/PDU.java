/*
 * Defines the integer type codes that tag each message, grouped by feature, and a message object
 * that carries a version, an id, a type code and an array of PDUDataBlock payload entries.
 * Constructors either take all four values as given, or fill the version from VERSION and the id
 * from a counter shared by all instances. String payloads become UTF-8 data blocks on the way in
 * through covert2PDUDataBlock, and turn back into strings through getPduDataOfString. The id
 * counter is only read and changed under the PDU.class lock, so getOutPduId and setOutPduId can
 * run from different threads.
 */
package com.lorsato.w.pdu;

import java.io.Serializable;

public class PDU implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized PDUs readable across builds that keep this value;
	 * changing it makes Java deserialization of older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5297328693553539438L;

	/**
	 *
	 * 通用定义
	 *
	 */
	public static final int VERSION = 67;
	/**
	 * In this file every C2S_ code lies between 1000 and 1722 and every S2C_ code between 5000 and
	 * 9701, but the sections share and interleave these ranges, so a new code has to be checked
	 * against all sections, not only its own.
	 */
	public static final int C2S_KEEP_ALIVE = 1000; // 连接保持
	public static final int C2S_FG_STATUS = 1002; // 前后台状态
	public static final int C2S_SHARE_ACTION = 1004; // 通用分享
	public static final int S2C_ANOTHER_LOGIN = 5000; // 在别地方登录
	public static final int S2C_PDU_ACK = 5002; // 服务器应答
	public static final int S2C_CHECK_ALL_NEW_MSGS = 5003; // 查询并合并所有最近更新的消息
	public static final int S2C_SYSTEM_NOTIFICATION = 5004; // 系统通知
	public static final int S2C_PUSH_SERVER_URL = 5005; // PUSH SERVER地址



	/**
	 * 群组相关的PDU定义
	 * 
	 */
	public static final int C2S_CHAT_MSG = 1050;
	public static final int C2S_CHAT_CREATE_GROUP = 1051; // 创建一个群
	public static final int C2S_CHAT_SYNC_GROUP_LIST = 1052; // 同步群列表
	public static final int C2S_CHAT_ACTION = 1053; // 通用群动作
	public static final int C2S_CHAT_SYNC_MSG_LIST = 1054; // 同步历史消息
	public static final int C2S_CHAT_OFFICIAL_GROUP_LIST = 1056; // 同步官方群列表
	public static final int C2S_CHAT_CHECK_NEW_MSGS = 1057; // 检查并合并最近一个月内有新消息的群
	public static final int C2S_CHAT_POPULAR_GROUP_LIST = 1058;  //主页群 专用 POPULAR_GROUP
	public static final int C2S_CHAT_GROUP_COMPLAIN = 1059; //群聊举报
	public static final int C2S_CHAT_GROUP_CATEGORY = 1060; //查询群category
	public static final int C2S_CHAT_GROUP_SET_LOCATION_CATEGROY = 1061; //设置群上层category
	public static final int C2S_SEARCH_CONTENT_FOR_CHAT = 1062;

	/**
	 * S2B_CHAT_MSG is the only S2B_ code here and opens the 5200 block that the chat group replies
	 * use.
	 */
	public static final int S2B_CHAT_MSG = 5200;
	public static final int S2C_CHAT_GROUP_LSIT = 5201;
	public static final int S2C_CHAT_NOTIFY = 5202;
	public static final int S2C_CHAT_ACTION = 5203;
	public static final int S2C_CHAT_MSG_LIST = 5204;
	public static final int S2C_CHAT_GROUP_PUBLIC_LIST = 5205;
	public static final int S2C_CHAT_POPULAR_GROUP_LIST = 5209;
	public static final int S2C_CHAT_GROUP_OFFICIAL_LIST_NEW = 5210;
	public static final int S2C_CHAT_GROUP_CATEGORY = 5212; //返回所有category
	public static final int S2C_CHAT_SET_LOCATION_CATEGORY = 5213; //设置group 上层category
	public static final int S2C_CHAT_GROUP_COMPLAIN = 5214; //群聊举报
	public static final int S2C_CHAT_POPULAR_COLLEGE_GROUP_LIST = 5215;
	public static final int S2C_SEARCH_CONTENT_FOR_CHAT = 5216;
	public static final int S2C_SEARCH_GROUP_BY_ID = 5217;

	/**
	 * Private chat replies use a 9000 block of their own, while the matching C2S_ private chat
	 * codes sit at 1510 to 1513.
	 */
	public static final int S2C_CHAT_PRIVATE_MSG = 9000;
	public static final int S2C_CHAT_PRIVATE_MSG_LIST = 9001; //直接响应 sysnc list
	public static final int S2C_CHAT_PRIVATE_NOTIFY = 9002;
	public static final int S2C_CHAT_PRIVATE_ACTION = 9003;

	public static final int C2S_CHAT_PRIVATE_MSG = 1510;
	public static final int C2S_CHAT_PRIVATE_SYNC_MSG_LIST = 1511; //同步私聊消息列表
	public static final int C2S_CHAT_PRIVATE_ACTION = 1512; //同步 unread 状态
	public static final int C2S_PRIVATE_CHAT_CHECK_NEW_MSGS = 1513; //同步 chatgroup 状态，同步unread 信息

	/**
	 * Declared among the chat codes, but 1165 falls inside the product range of 1150 to 1184.
	 */
	public static final int C2S_PURCHASE_PROUDCT = 1165;
	/**
	 *
	 * 会议相关PDU定义
	 *
	 */
	public static final int C2S_MEETING_ADD = 1700; // 创建会议
	public static final int C2S_MEETING_ACTION = 1701;
	public static final int C2S_MEETING_SEARCH = 1702;
	public static final int C2S_MEETING_MEMBER_MODIFY = 1703;
	public static final int C2S_MEETING_MEMBER_LIST = 1704;
	public static final int C2S_MEETING_GROUP_ACTION = 1705;
	public static final int C2S_MEETING_COMMENT_MSG_ADD = 1706;
	public static final int C2S_MEETING_COMMENT_MSG_SYNC = 1707;
	public static final int C2S_MEETING_RECOMMEND = 1708;
	public static final int C2S_MEETING_GET_PAY_KEY = 1709;
	public static final int C2S_MEETING_EDIT = 1710; // 修改会议
	public static final int C2S_MY_MEETINGS = 1711;
	public static final int C2S_HOST_HISTORY = 1712;
	public static final int C2S_MEETING_REGIST_FREE = 1713;
	public static final int C2S_MEETING_PURCHASE = 1714;
	public static final int C2S_MEETING_WX_PREPAY_ID = 1715;
	public static final int C2S_MEETING_WX_ORDER_QUERY = 1716;
	public static final int C2S_MEETING_CANCEL_REGIST = 1717;
	public static final int C2S_MEETING_CHECK_IN = 1718;
	public static final int C2S_MEETING_OPERATORS = 1719;
	public static final int C2S_MEETING_MEMBER_SEARCH = 1720;
	public static final int C2S_MEETING_ALIPAY_ORDER_INFO = 1721;
	public static final int C2S_MEETING_MY_REFERRALS = 1722;

	public static final int S2C_MEETING_NOTIFY = 5500;
	public static final int S2C_MEETING_SEARCH_BY_ID = 5501;
	public static final int S2C_MEETING_SEARCH = 5502;
	public static final int S2C_MEETING_COMMENT_SYSTEM_MSG = 5503;
	public static final int S2C_MEETING_MINE = 5504;
	public static final int S2C_MEETING_COMMENT_MSG = 5505;
	public static final int S2C_MEETING_MEMBER_LIST = 5506;
	public static final int S2C_MEETING_RECOMMEND = 5507;
	public static final int S2C_MEETING_PAY_KEY = 5508;
	public static final int S2C_MEETING_MY_MEETINGS = 5509;
	public static final int S2C_HOST_HISTORY = 5510;
	public static final int S2C_MEETING_RELATED_CHAT_GROUPS = 5511;
	public static final int S2C_MEETING_SEARCH_IN_SUBMIT = 5512;
	public static final int S2C_MEETING_REGIST_FREE = 5513;
	public static final int S2C_MEETING_PURCHASE = 5514;
	public static final int S2C_MEETING_WX_PREPAY_ID = 5515;
	public static final int S2C_MEETING_WX_ORDER_QUERY = 5516;
	public static final int S2C_MEETING_ALL_REGIST_MEMBER = 5517;
	public static final int S2C_MEETING_OPERATORS = 5518;
	public static final int S2C_MEETING_MEMBER_SEARCH = 5519;
	public static final int S2C_MEETING_ALIPAY_ORDER_INFO = 5520;
	public static final int S2C_MEETING_MY_REFERRALS = 5521;
	/**
	 * Listed with the meeting codes, but 5211 lies in the chat-group block of 5200 to 5217, not in
	 * the meeting block of 5500 to 5521.
	 */
	public static final int S2C_MEETING_GROUP_RELATE_ACTION = 5211;

	/**
	 * These three product comment codes (5309 to 5311) sit in the product 5300 block even though
	 * they are declared in the meeting section.
	 */
	public static final int S2C_PRODUCT_COMMENT_MSG_SIZE = 5310;
	public static final int S2C_PRODUCT_COMMENT_WAIT2CHECK_SIZE = 5311;
	public static final int S2C_PRODUCT_COMMENT_MSG_WAIT2CHECK = 5309;

	/**
	 *
	 * 团购相关PDU定义
	 *
	 */
	public static final int C2S_MY_PRODUCT = 1150;
	public static final int C2S_PRODUCT_ADD = 1151;
	public static final int C2S_PRODUCT_ACTION = 1152;
	public static final int C2S_PRODUCT_MODIFY = 1153;
	public static final int C2S_PRODUCT_SEARCH = 1154;
	public static final int C2S_PRODUCT_MEMBER_MODIFY = 1156;
	public static final int C2S_PRODUCT_MEMBER_LIST = 1157;
	public static final int C2S_PRODUCT_PARTICIPATED = 1161;
	public static final int C2S_PRODUCT_RECOMMEND = 1162;
	public static final int C2S_PRODUCT_NEW_DEAL = 1163;
	public static final int C2S_MY_ORDER = 1164;
	public static final int C2S_CAPTAIN_HISTORY_NEW = 1167;
	public static final int C2S_PRODUCT_COMMENT_MSG_ADD = 1171;
	public static final int C2S_PRODUCT_COMMENT_ACTION = 1172;
	public static final int C2S_PRODUCT_COMMENT_SYNC = 1173;
	public static final int C2S_PRODUCT_GET_PAY_KEY = 1174;
	public static final int C2S_PRODUCT_GROUP_ACTION = 1180;
	public static final int C2S_PRODUCT_WX_PREPAY_ID = 1181;
	public static final int C2S_PRODUCT_WX_ORDER_QUERY = 1182;
	public static final int C2S_PRODUCT_ALIPAY_ORDER_INFO = 1183;
	public static final int C2S_PRODUCT_MY_REFERRALS = 1184;

	public static final int S2C_PRODUCT_COMMENT_MSG = 5300;
	public static final int S2C_PRODUCT_MINE = 5301;
	public static final int S2C_PRODUCT_SEARCH_BY_ID = 5302;
	public static final int S2C_PRODUCT_SEARCH = 5303;
	public static final int S2C_PRODUCT_NOTIFY = 5304;
	public static final int S2C_PRODUCT_MEMBER_LIST = 5305;
	public static final int S2C_PRODUCT_PARTICIPATED = 5307;
	public static final int S2C_PRODUCT_RECOMMEND = 5308;
	public static final int S2C_PRODUCT_COMMENT_OPINION_SYNC = 5312;
	public static final int S2C_PRODUCT_PAY_KEY = 5313;
	public static final int S2C_PRODUCT_MY_ORDER = 5318;
	public static final int S2C_PRODUCT_COMMENT_SYSTEM_MSG = 5320;
	public static final int S2C_PRODUCT_RELATED_CHAT_GROUPS = 5321;
	public static final int S2C_PRODUCT_SEARCH_IN_SUBMIT = 5322;
	public static final int S2C_CAPTAIN_HISTORY_NEW = 5323;
	public static final int S2C_CATEGORY = 5350;
	public static final int S2C_PRODUCT_WX_PREPAY_ID = 5351;
	public static final int S2C_PRODUCT_WX_ORDER_QUERY = 5352;
	public static final int S2C_PRODUCT_ALIPAY_ORDER_INFO = 5353;
	public static final int S2C_PRODUCT_MY_REFERRALS = 5354;
	/**
	 * Like S2C_MEETING_GROUP_RELATE_ACTION, 5208 lies in the chat-group 5200 block rather than in
	 * the product 5300 block.
	 */
	public static final int S2C_PRODUCT_GROUP_RELATE_ACTION = 5208;

	public static final int S2C_MY_PRODUCT_COMMENT_LIST = 5400;
	public static final int S2C_MY_MEETING_COMMENT_LIST = 5401;


	/**
	 *
	 * 联系人相关PDU定义
	 *
	 */

	public static final int C2S_CONTACTS_ACTION = 1010;// 修改联系人的状态
	public static final int C2S_CONTACTS_SYNC = 1011; // 获取联系人列表
	public static final int C2S_CONTACTS_SEARCH = 1012; // 搜索联系人
	public static final int C2S_CONTACTS_QUERY_FANS = 1013; // 查看关注自己的联系人
	public static final int C2S_CONTACTS_BLOCK_ACTION = 1014; // 黑名单相关操作
	public static final int C2S_CONTACTS_REQUEST_FRIEND = 1015; // 添加好友操作
	public static final int C2S_CONTACTS_QUERY_ACCOUNT = 1016;
	public static final int C2S_CONTACTS_SPECIAL_ACCOUNT = 1017; // 特殊关注
	public static final int C2S_PUBLISHER_LIST = 1018; // 获取发布人列表
	public static final int C2S_PHONE_CONTACTS_QUERY_ACCOUNTS = 1019; // 查看通讯录中的联系人

	public static final int S2C_CONTACTS_ACTION = 6010;// 修改联系人的状态
	public static final int S2C_CONTACTS_LIST = 6011;// 获取联系人列表
	public static final int S2C_CONTACTS_REQUEST_FRIEND = 6012; // 邀请新朋友
	public static final int S2C_CONTACTS_NOTIFY = 6013; // 新朋友加入
	public static final int S2C_CONTACTS_QUERY_ACCOUNT = 6014; // 获取粉丝列表或者关注列表
	public static final int S2C_PUBLISHER_LIST = 6015; // 获取发布人列表
	public static final int S2C_PHONE_CONTACTS_QUERY_ACCOUNTS = 6016; // 查询自己通讯录中的联系人

	public static final int S2C_RESULT = 6000;// 操作结果

	/**
	 *
	 * ME（我）相关PDU定义
	 *
	 */
	public static final int C2S_ME_INFO_UPDATE = 1100; // 更新用户信息
	public static final int C2S_ME_ADDRESS_ACTION = 1102; // 地址相关操作
	public static final int C2S_ME_ACTION = 1108;
	public static final int C2S_ME_SYNC_TRANSACTION_LOG = 1109; // 同步交易记录
	public static final int C2S_ME_MONEY_ACTION = 1110;
	public static final int C2S_ME_WX_ORDER_QUERY = 1111;
	public static final int C2S_ME_REFERRAL_BONUS_LIST = 1112;


	public static final int S2C_ME_SYNC_TRANSACTION_LOG = 5109;
	public static final int S2C_ME_INFO_UPDATE = 5108; // 更新了用户信息
	public static final int S2C_ME_NOTIFY = 5105;
	public static final int S2C_ME_ACTION = 5106;
	public static final int S2C_ME_ADDRESS_LIST = 5100;// 地址列表
	public static final int S2C_ME_INFO = 5103; // 自己的信息



    /**
     * The recharge replies 5110 to 5114 continue directly after the ME reply codes 5100 to 5109.
     */
    public static final int S2C_RECHARGE_WX_PREPAY_ID = 5110;
    public static final int S2C_RECHARGE_ALIPAY_INFO = 5114;
	public static final int S2C_RECHARGE_WX_ORDER_QUERY = 5111;
    public static final int S2C_RECHARGE_PAY_KEY = 5112;
	public static final int S2C_ME_REFERRAL_BONUS_LIST =  5113;

	public static final int C2S_LUCKY_MONEY_ACTION = 1630;
	public static final int S2C_LUCKY_MONEY_NOTIFY = 9700;
	public static final int S2C_LUCKY_MONEY_ACTION = 9701;

	/**
	 *
	 * DEAL （交易）相关PDU定义
	 *
	 */
	public static final int C2S_DEAL_CATEGORY_QUERY = 1170;
	public static final int C2S_DEAL_CANCEL_ORDER = 1176;
	public static final int C2S_DEAL_APPLY_REFUND = 1177;
	public static final int C2S_DEAL_SYNC = 1179; // 同步数据
	public static final int C2S_DEAL_PAST_LIST = 1160; // 获取交易列表
	public static final int C2S_DEAL_MEMBER_MODIFY = 1159; // 更改成员状态
	public static final int S2C_DEAL_SYNC = 5317;
	public static final int S2C_DEAL_PAST = 5306;
	public static final int S2C_DEAL_PURCHASE_SUCCESS = 5315;
    /**
     *
     * 帖子相关PDU定义
     *
     */

	public static final int C2S_POST_ADD = 1300; // C_ADD
	public static final int C2S_POST_SYNC_NOTIFICATION = 1301;
	public static final int C2S_POST_SYNC_STATUS = 1302;
	public static final int C2S_POST_SYNC_LIST = 1303;
	public static final int C2S_POST_ACTION = 1304; // C_ACTION
	public static final int C2S_POST_DETAIL = 1305;
	public static final int C2S_POST_SYNC_COMMENT = 1306;
	public static final int C2S_POST_ADD_COMMENT = 1307; // C_COMMENT_ADD
	public static final int C2S_POST_COMPLAIN = 1308; // 帖子举报
	public static final int C2S_POST_POPULAR = 1309;
	public static final int C2S_POST_SEARCH = 1310; // 搜索帖子
	public static final int C2S_POST_SEARCH_FOR_EMBED = 1311; //搜索帖子匹配的内链接内容
	public static final int C2S_POST_POLL_SYNC_ACCOUNT_LIST = 1313; //poll账号列表
	public static final int C2S_POST_SYNC_POLL_STATUS = 1314; //poll投票

    public static final int C2S_POST_UPDATE_REFERAL = 1312; // 领取推荐人利益
	/**
	 * Declared with the post codes, but 9501 belongs to the same 9500 to 9505 numeric block as the
	 * S2C_HOME_ codes further down.
	 */
	public static final int S2C_HOME_POST_DATA = 9501; // 发现广场
	public static final int S2C_POST_NOTIFY = 7000;
	public static final int S2C_POST_NOTIFICATION_LIST = 7001;
	public static final int S2C_POST_STATUS = 7002;
	public static final int S2C_POST_LIST = 7003;
	public static final int S2C_POST_DETAIL = 7004;
	public static final int S2C_POST_COMMENT_LIST = 7005;
	public static final int S2C_POST_ACTION = 7006;
	public static final int S2C_POST_POPULAR_LIST = 7007;
	public static final int S2C_POST_SEARCH_EMBED_DETAILS = 7008;
	public static final int S2C_POST_POLL_ACCOUNT_LIST = 7009;
	public static final int S2C_POST_SYNC_POLL_STATUS = 7010;

	/**
	 *
	 * 评论活动相关PDU
	 *
	 */
	   public static final int C2S_COMM_ACTION =        1401; // 发表评论
	    public static final int C2S_COMM_MSG =           1402; // 评论消息列表
	    public static final int C2S_COMM_SYNC =          1400; // 评论列表

	   public static final int S2C_COMM_REPLY_MSG =  8000; // 评论消息列表
	    public static final int S2C_COMM_NOTIFY =     8001; // 评论
	    public static final int S2C_COMM_SYSTEM_MSG = 8002; // 评论

	//首页
	public static final int C2S_HOME_ACTION =        1600;


	/**
	 * 1660 stands apart from the C2S_COMM_ codes 1400 to 1402, so the two comment families cannot
	 * be told apart by range.
	 */
	public static final int C2S_COMMENT_LIST_SYNC =   1660;



	public static final int S2C_HOME_MEETING_DATA  = 9500;
	public static final int S2C_HOME_PUBLISHER_DATA = 9502;

	public static final int S2C_HOME_PUBLISH_GROUP_DATA = 9503;
	public static final int S2C_HOME_PRODUCT_DATA = 9504;
	public static final int S2C_HOME_PUBLISH_COLLEGE_GROUP_DATA = 9505;


	/**
	 * A class-wide id counter starting at 1; only getOutPduId and setOutPduId touch it. As a
	 * static field it is not part of a serialized PDU.
	 */
	private static int outPDUId = 1;
	/**
	 * Every constructor that does not take a version uses VERSION (67); the four-argument
	 * constructors replace it with the caller's value.
	 */
	private int pduVer = VERSION;
	/**
	 * Only the no-argument constructor leaves -1 in place, until setPduID is called; every other
	 * constructor sets an id.
	 */
	private int pduID = -1;
	/**
	 * 0 matches none of the type codes above, so a PDU built with no arguments has no defined type
	 * until setPduType is called.
	 */
	private int pduType = 0;
	/**
	 * Stays null after the no-argument constructor; the String[] constructors always store a
	 * non-null array, and getPduDataOfString treats null as an empty payload.
	 */
	private PDUDataBlock[] pduData = null;

	/**
	 * This class only stores and returns this flag; nothing here reads it.
	 */
	private boolean bWritedDisk = false;

	/**
	 * Leaves every field at its default and does not draw from the id counter.
	 */
	public PDU() {

	}

	/**
	 * Takes the id exactly as given and leaves the shared counter untouched; the array is stored
	 * by reference, so later changes the caller makes to it show up in this PDU.
	 */
	public PDU(int _ver, int _id, int _type, PDUDataBlock[] _data) {
		pduVer = _ver;
		pduID = _id;
		pduType = _type;
		pduData = _data;
	}

	/**
	 * Same as the four-argument block constructor, but the strings pass through
	 * covert2PDUDataBlock, so a null or zero-length array becomes an empty payload rather than
	 * null.
	 */
	public PDU(int _ver, int _id, int _type, String[] _data) {
		pduVer = _ver;
		pduID = _id;
		pduType = _type;
		pduData = covert2PDUDataBlock(_data);
	}

	/**
	 * Draws its id from the shared counter: with the counter at 5, this PDU gets id 5 and the
	 * counter moves to 6.
	 */
	public PDU(int _type, PDUDataBlock[] _data) {
		pduVer = VERSION;
		pduID = getOutPduId();
		pduType = _type;
		pduData = _data;
	}

	/**
	 * As with the other String[] constructor, a null data array gives a zero-length payload, never
	 * null.
	 */
	public PDU(int _type, String[] _data) {
		pduVer = VERSION;
		pduID = getOutPduId();
		pduType = _type;
		pduData = covert2PDUDataBlock(_data);
		getOutPduId();
	}

	/**
	 * 获取下一个可用的pduId
	 */
	public synchronized int getOutPduId() {
		// The synchronized modifier on this instance method locks only this object, so the
		// increment across instances depends on this PDU.class lock, which is the same lock the
		// static synchronized setOutPduId holds. Post-increment returns the current value and then
		// advances it: a counter at 1 returns 1 and is left at 2. After Integer.MAX_VALUE, Java
		// int arithmetic wraps the counter to Integer.MIN_VALUE.
		synchronized (PDU.class) {
			return (outPDUId++);
		}
	}

	/**
	 * Overwrites the counter under the PDU.class lock, so the next getOutPduId returns exactly
	 * _pduId; no range check is made, so moving it back lets ids that were already handed out be
	 * returned again.
	 */
	public static synchronized void setOutPduId(int _pduId) {
		outPDUId = _pduId;
	}

	public int getPduVer() {
		return pduVer;
	}

	public void setPduVer(int _pduVer) {
		pduVer = _pduVer;
	}

	public int getPduID() {
		return pduID;
	}

	public void setPduID(int _id) {
		pduID = _id;
	}

	public int getPduType() {
		return pduType;
	}

	public void setPduType(int _type) {
		pduType = _type;
	}

	/**
	 * Returns the internal array itself, so writing into the result changes this PDU's payload.
	 */
	public PDUDataBlock[] getPduData() {
		return pduData;
	}

	/**
	 * Stores the caller's array by reference, and null is accepted; getPduDataOfString then
	 * returns an empty array.
	 */
	public void setPduData(PDUDataBlock[] _data) {
		pduData = _data;
	}

	public boolean isWritedDisk() {
		return bWritedDisk;
	}

	public void setWritedDisk(boolean _b) {
		this.bWritedDisk = _b;
	}

	/**
	 * Null or zero-length input gives a zero-length array, never null; otherwise each string
	 * becomes one UTF-8 block in the same order, so {"a", "b"} yields two blocks holding the bytes
	 * of "a" and "b".
	 */
	private PDUDataBlock[] covert2PDUDataBlock(String[] _data) {
		PDUDataBlock[] blockDatas = new PDUDataBlock[0];
		if ((_data != null) && (_data.length > 0)) {
			blockDatas = new PDUDataBlock[_data.length];
			for (int i = 0; i < _data.length; i++) {
				blockDatas[i] = new PDUDataBlock(_data[i]);
			}
		}
		return blockDatas;
	}

	/**
	 * The inverse of covert2PDUDataBlock: a null or empty payload gives a zero-length array. An
	 * entry can come back as null when its block's getValueOfString returns null, as it does for
	 * bytes that Validator.isEmpty reports empty.
	 */
	public String[] getPduDataOfString() {
		String[] data = new String[0];
		if ((pduData != null) && (pduData.length > 0)) {
			data = new String[pduData.length];
			for (int i = 0; i < pduData.length; i++) {
				// Every element of pduData must be non-null here; a null entry, which the
				// PDUDataBlock[] constructors and setPduData allow, throws NullPointerException.
				data[i] = pduData[i].getValueOfString();
			}
		}
		return data;
	}

}
