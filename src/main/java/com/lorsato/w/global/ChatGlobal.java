/*
 * Holds the chat module's shared constants and a little shared state, with no methods. It groups
 * action strings, string keys, numeric codes for message types, list layouts, send and read
 * states, and lucky-money results. Several numeric families reuse the same small integers, so a
 * code only has meaning within the family it came from. The non-final statics are process-wide
 * values that any class can reassign or mutate: the two sync flags, the operator id, the typing
 * period and the two sync maps.
 */
package com.lorsato.w.global;

import android.support.v4.util.LongSparseArray;

/**
 * Every member is static, so the class is used without an instance.
 */
public class ChatGlobal {
    public static final String CHAT_PRIVATE_VIEW_TAG = "ChatPrivateViewActivity";
    public static final String CHAT_GROUP_VIEW_TAG   = "ChatGroupViewActivity";
    /**
     * This value is a prefix of the value of the _LIST action on the next line. Match these
     * actions by full string equality, because a startsWith test on the first would also match the
     * second.
     */
    public static final String ACTION_CHAT_RCV_CHATMSG      = "action_chat_rcv_chatmsg";
    public static final String ACTION_CHAT_RCV_CHATMSG_LIST = "action_chat_rcv_chatmsg_list";
    //进入聊天页面同步私信消息
    public static final String ACTION_CHAT_RCV_PRIVATE_SYNC = "action_chat_rcv_private_after_sync";
    /**
     * These three timeout actions differ only in their middle words, so each search or filter path
     * needs its own exact string.
     */
    public static final String ACTION_FILTER_CHAT_GROUP_TIME_OUT = "action_filter_chat_group_time_out";
    public static final String ACTION_SEARCH_CHAT_GROUP_TIME_OUT = "action_search_chat_group_time_out";
    public static final String ACTION_SEARCH_COLLEGE_CHAT_GROUP_TIME_OUT = "action_search_college_chat_group_time_out";
    //请求返回成功/失败
    public static final String ACTION_SEND_MSG_SUCCESSED        = "action_send_msg_successed";
    /**
     * The private-message send results are separate strings from the group ones above and below,
     * so a listener for one kind does not receive the other.
     */
    public static final String ACTION_SEND_PRIVATE_MSG_SUCCESSED= "action_send_private_msg_successed";
    public static final String ACTION_RETRACT_PRIVATE_MSG_SUCCESSED = "action_retract_private_msg_successed";
    public static final String ACTION_RETRACT_PRIVATE_MSG_FAILED    = "action_retract_private_msg_failed";
    public static final String ACTION_RETRACT_MSG_SUCCESSED     = "action_retract_msg_successed";
    public static final String ACTION_RETRACT_MSG_FAILED        = "action_retract_msg_failed";
    public static final String ACTION_CHANGE_AVATAR_SUCCESSED   = "action_change_avatar_successed";
    public static final String ACTION_CHANGE_AVATAR_FAILED      = "action_change_avatar_failed";
    public static final String ACTION_CHANGE_NICKNAME_SUCCESSED = "action_change_nickname_successed";
    public static final String ACTION_CHANGE_NICKNAME_FAILED    = "action_change_nickname_failed";
    public static final String ACTION_CHANGE_TITLE_SUCCESSED    = "action_change_title_successed";
    public static final String ACTION_CHANGE_TITLE_FAILED       = "action_change_title_failed";
    public static final String ACTION_CHANGE_DESCRIPTION_SUCCESSED  = "action_change_description_successed";
    public static final String ACTION_CHANGE_DESCRIPTION_FAILED     = "action_change_description_failed";
    /**
     * ACTION_CHANGE_BLOCK_SUCCESSED and the delete-message variant on the next line are distinct
     * values, so a receiver must register both to see either outcome.
     */
    public static final String ACTION_CHANGE_BLOCK_SUCCESSED    = "action_change_block_successed";
    public static final String ACTION_CHANGE_BLOCK_DELETE_MSG_SUCCESSED = "action_change_block_del_msg_successed";
    public static final String ACTION_ADD_CHAT_GROUP_SUCCESSED  = "action_add_chat_group_successed";
    public static final String ACTION_ADD_CHAT_GROUP_FAILED     = "action_add_chat_group_failed";
    public static final String ACTION_LEAVEED_GROUP             = "action_leaveed_group";
    public static final String ACTION_EXPELED_GROUP             = "action_expeled_group";
    public static final String ACTION_EXPELED_GROUP_DELETE_MSG  = "action_expeled_group_delete_msg";
    public static final String ACTION_SEND_MSG_FAILED           = "action_send_msg_failed";
    public static final String ACTION_SEND_PRIVATE_MSG_FAILED   = "action_send_private_msg_failed";
    /**
     * The value spells "synch" while the name says SYNC, so anything that matches on the string
     * must use the value exactly as written.
     */
    public static final String ACTION_SYNC_GROUP_LIST           = "action_synch_group_list";
    public static final String ACTION_UPDATE_GROUP              = "action_update_group";
    public static final String ACTION_POPULAR_GROUP_FILTER_LIST = "action_popular_group_filter_list";
    public static final String ACTION_POPULAR_LIST_DATA         = "action_popular_list_data";
    public static final String ACTION_COLLEGE_POPULAR_LIST_DATA = "action_college_popular_list_data";
    public static final String ACTION_POPULAR_GROUP_SEARCH_LIST = "action_popular_group_search_data";
    public static final String ACTION_POPULAR_COLLEGE_GROUP_SEARCH_LIST = "action_popular_college_group_search_data";
    public static final String ACTION_SEND_MSG_NOT_TIMEOUT      = "action_send_msg_not_timeout";
    public static final String ACTION_SEND_MSG_TIMEOUT          = "action_send_msg_timeout";
    public static final String ACTION_SEND_PRIVATE_MSG_NOT_TIMEOUT = "action_send_private_msg_not_timeout";
    public static final String ACTION_SEND_PRIVATE_MSG_TIMEOUT = "action_send_private_msg_timeout";
    public static final String ACTION_MEMBER_JOIN_GROUP         = "action_member_join_group";
    public static final String ACTION_REACHED_MAX_MEMBER        = "action_reached_max_member";
    public static final String ACTION_TYPE_EXPELED_MEMEBER      = "action_type_expeled_memeber";
    public static final String ACTION_TYPE_SHARE_GROUP_JOIN     = "action_type_share_group_join";
    public static final String ACTION_SYNC_TIMEOUT              = "action_sync_timeout";
    public static final String ACTION_SYNC_NOT_TIMEOUT          = "action_sync_not_timeout";
    public static final String ACTION_SYNC_PRIVATE_TIMEOUT      = "action_sync_private_timeout";
    public static final String ACTION_SYNC_PRIVATE_NOT_TIMEOUT  = "action_sync_private_not_timeout";
    public static final String ACTION_CHAT_PRIVATE_RCV_CHATMSG  = "action_chat_private_rcv_chatmsg";
    /**
     * These four update actions have no "action_" prefix, unlike their neighbours, so no prefix
     * test on "action_" picks out every action in this class.
     */
    public static final String ACTION_CHAT_PRIVATE_UPDATE_TXT   = "chat_private_update_txt";
    public static final String ACTION_CHAT_PRIVATE_UPDATE_LINK  = "chat_private_update_link";
    public static final String ACTION_CHAT_GROUP_UPDATE_TXT     = "chat_group_update_txt";
    public static final String ACTION_CHAT_GROUP_UPDATE_LINK    = "chat_group_update_link";
    /**
     * These values ("action_type_change_block_success"/"_failed") differ from
     * ACTION_CHANGE_BLOCK_SUCCESSED above, so the two block-change families cannot stand in for
     * each other.
     */
    public static final String ACTION_TYPE_CHANGE_BLOCK_SUCCESSED = "action_type_change_block_success";
    public static final String ACTION_TYPE_CHANGE_BLOCK_FAILED  = "action_type_change_block_failed";
    public static final String ACTION_TYPE_NEW_MESSAGE_NUM      = "action_type_new_message_num";
    public static final String ACTION_TYPE_NEW_MESSAGE_NOT_NUM  = "action_type_new_message_not_num";
    /**
     * The values starting "action_action_" form their own family. ACTION_CHANGE_CHAT_GROUP_AVATAR
     * belongs to it by value even though its name lacks the doubled prefix.
     */
    public static final String ACTION_ACTION_CHANGE_NIKENAME    = "action_action_change_nickName";
    public static final String ACTION_ACTION_CHANGE_DESCRIPTION = "action_action_change_description";
    public static final String ACTION_ACTION_CHANGE_TITLE       = "action_action_change_title";
    public static final String ACTION_ACTION_CHANGE_OFFICIAL    = "action_action_change_afficial";
    public static final String ACTION_ACTION_CHANGE_PUBLIC      = "action_action_change_public";
    public static final String ACTION_CHANGE_CHAT_GROUP_AVATAR = "action_action_change_avatar";
    public static final String ACTION_ACTION_RETRACT_MSG        = "action_action_retract_msg";
    public static final String ACTION_ACTION_RETRACT_PRIVATE_MSG        = "action_action_retract_private_msg";
    public static final String ACTION_ACTION_TYPING_PRIVATE_MSG         = "action_action_typing_private_msg";
    public static final String ACTION_SYNC_COMMENT_LIST_TIMEOUT = "action_sync_comment_list_timeout";
    public static final String ACTION_MY_PRODUCT_COMMENT_LIST = "action_my_product_comment_list";
    public static final String ACTION_MY_MEETING_COMMENT_LIST = "action_my_meeting_comment_list";
    public static final String ACTION_RELATED_PRODUCT_LIST_SUCCESS = "action_related_product_list_success";
    public static final String ACTION_RELATED_PRODUCT_LIST_FAILED = "action_related_product_list_failed";
    public static final String ACTION_RELATED_MEETING_LIST_SUCCESS = "action_related_meeting_list_success";
    public static final String ACTION_RELATED_MEETING_LIST_FAILED = "action_related_meeting_list_failed";
    public static final String ACTION_ACCEPT_RELATED_PRODUCT_SUCCESS = "action_accept_related_product_success";
    public static final String ACTION_ACCEPT_RELATED_PRODUCT_FAILED = "action_accept_related_product_failed";
    public static final String ACTION_ACCEPT_RELATED_MEETING_SUCCESS = "action_accept_related_meeting_success";
    public static final String ACTION_ACCEPT_RELATED_MEETING_FAILED = "action_accept_related_meeting_failed";
    public static final String ACTION_NEW_PRODUCT_RELATED_APPLY = "action_new_product_related_apply";
    public static final String ACTION_NEW_MEETING_RELATED_APPLY = "action_new_meeting_related_apply";
    public static final String ACTION_RELATED_MEETING_NOT_EXISIT = "action_related_meeting_not_exisit";
    public static final String ACTION_RELATED_PRODUCT_NOT_EXISIT = "action_related_product_not_exisit";
    public static final String ACTION_CHAT_GROUP_ALL_CATEGORY_SUCCESS = "chat_group_category_success";
    public static final String ACTION_CHAT_GROUP_ALL_CATEGORY_FAILED = "chat_group_category_failed";
    public static final String ACTION_CHAT_GROUP_ALREADY_MEMEBER = "chat_group_already_member";
    public static final String ACTION_INVITE_SELF_JOIN_GROUP = "action_invite_self_join_group";
    public static final String ACTION_OFFICIAL_GROUP_LIST = "action_official_group_list";
    public static final String ACTION_CHAT_GROUP_AVATAR_DISPLAY = "action_chat_group_avatar_display";
    public static final String ACTION_CHAT_GROUP_CHANGE_LOCATION = "chat_group_change_location";
    public static final String ACTION_CHAT_GROUP_CHANGE_CATEGORY = "chat_group_change_category";
    //群主和管理员设置变更群状态
    public static final String ACTION_CHAT_GROUP_CHANGE_CLOSED = "chat_group_change_closed";
    public static final String ACTION_CHAT_GROUP_CHANGE_CLOSED_SUCCESS = "chat_group_change_closed_sucess";
    public static final String ACTION_CHAT_GROUP_CHANGE_CLOSED_FAILED = "chat_group_change_closed_failed";
    public static final String ACTION_SET_LEADER_SUCCESS = "action_set_leader_success";
    public static final String ACTION_SET_LEADER_FAILED = "action_set_leader_failed";
    public static final String ACTION_CHANGE_LEADER = "action_change_leader";
    public static final String ACTION_CHANGE_OFFICAL_SUCCESSED = "action_change_offical_successed";
    public static final String ACTION_CHANGE_OFFICAL_FAILED = "action_change_offical_failed";
    public static final String ACTION_CHANGE_PUBLIC_SUCCESSED = "action_change_public_successed";
    public static final String ACTION_CHANGE_SILENT_FAILED = "action_change_silent_failed";
    public static final String ACTION_CHANGE_SILENT_SUCCESSED = "action_change_silent_successed";
    public static final String ACTION_CHANGE_PUBLIC_FAILED = "action_change_public_failed";
    /**
     * These two booleans are not final, so an assignment anywhere changes what every reader sees.
     * Only their initial values, true and false, make the names match.
     */
    public static boolean NEED_SYNC_CHAT_MSG = true;
    public static boolean NOT_NEED_SYNC_CHAT_MSG = false;

    /**
     * AVATAR_PICK and AVATAR_CUT are 1 and 2. RESQUEST_CODE_PICS further down is also 1, so these
     * cannot tell the two flows apart if they share one code path.
     */
    public static final int AVATAR_PICK = 1;
    public static final int AVATAR_CUT = 2;
    /**
     * Declared as float so that arithmetic with them stays in floating point and does not truncate
     * as int division would.
     */
    public static final float MAX_IMG_SIZE = 200F;
    public static final float BORDER_WIDTH = 28F;
    public static final float BORDER_HEIGHT = 24F;
    public static final float MAXSIZE_IMG_WIDTH = 1000F;
    public static final float MAXSIZE_IMG_HEIGHT = 1000F;
    //需要聊天记录数据的本地化
    public static final int NEED_DATA_FROM_SERVER = 1;
    //没有聊天记录数据或者已经下载到本地的
    public static final int NOT_NEED_DATA_FROM_SERVER = 0;
    //校园tab全部子类标签
    public static final byte COLLEGE_CATEGORY_ID = 40;
    //本地还没有聊天记录信息
    public static final byte NO_LOCAL_CHATS_SERVERMSGID = -1;
    /**
     * Seven consecutive codes, 0 through 6, with CHAT_MENU_ALL taking 0.
     */
    public static final byte CHAT_MENU_ALL = 0;
    public static final byte CHAT_MENU_ONE = 1;
    public static final byte CHAT_MENU_TWO = 2;
    public static final byte CHAT_MENU_THREE = 3;
    public static final byte CHAT_MENU_FOUR = 4;
    public static final byte CHAT_MENU_FIVE = 5;
    public static final byte CHAT_MENU_SIX = 6;
    //扫描标签类型
    public static final String SCAN_TYPE = "scan_type";
    //标签扫描ID
    public static final String PARAM_UID = "uid";
    /**
     * Two scan codes, 1 and 2, placed beside the SCAN_TYPE and PARAM_UID keys.
     */
    public static final byte SCAN_FOR_MEMBER_VIEW = 1;
    public static final byte SCAN_FOR_MEETING_CHECK_IN = 2;
    /**
     * Message-type codes start at 1, so CHAT_TYPE_TXT is 1 while the layout code CHAT_IN_TXT_MSG
     * below is 0. The two numberings are separate and must not be mixed.
     */
    public static final int CHAT_TYPE_TXT = 1;
    public static final int CHAT_TYPE_IMG = 2;
    public static final int CHAT_TYPE_AUDIO = 3;
    public static final int CHAT_TYPE_SHARED_PURCHASE = 4;
    public static final int CHAT_TYPE_SHARED_POST = 5;
    public static final int CHAT_TYPE_SHARED_GROUP = 6;
    public static final int CHAT_TYPE_SHARED_MEETING = 7;
    public static final int CHAT_TYPE_PARSE_LINK = 8;

    /**
     * Lucky money takes 9, and the GIF type further down takes 10, so message types 1 through 10
     * are all used.
     */
    public static final int CHAT_TYPE_LUCKY_MONEY = 9;

    //消息是否为正在解析网页地址
    public static final int CHAT_TYPE_PARSING = 30;

    //消息为表情类型缩小版
    public static final int CHAT_TYPE_GIF = 10;

    public static final String LUCKY_MONEY_DES = "lucky_money_des";
    /**
     * The lucky-money kind uses 0 and 1, while the take-result codes on the following lines start
     * at 1. A result code of 1 is not the same as kind 1.
     */
    public static final int LUCKY_MONEY_LUCK = 0;
    public static final int LUCKY_MONEY_ORDINARY = 1;
    public static final byte LUCKY_MONEY_TAKE_SUC = 1;
    public static final byte LUCKY_MONEY_TAKEN_ALL = 2;
    public static final byte LUCKY_MONEY_EXPIRED = 3;


    /**
     * 31 and 32 continue after CHAT_TYPE_PARSING at 30. With CHAT_TYPE_LUCKY_MONEY_NOTIFY at 33
     * and the GIF layouts at 34 and 35, every integer from 30 to 35 is taken by some chat
     * constant.
     */
    public static final int CHAT_TYPE_NOTIFICATION = 31;

    public static final int CHAT_TYPE_FOLLOWING_NEW_MSG = 32;
    /**
     * This sequence starts at 2, and 2 and 3 are also used by other families in this class, so a
     * code read alone says nothing about which family it belongs to.
     */
    public static final int FOR_CHAT_SETTINGS = 2;
    public static final int FOR_CHAT_AT = 3;
    public static final int FOR_CHAT_AT_SYMBOL = 4;
    public static final int FOR_LUCKY_MONEY = 5;

    //发送类型(是转发还是发送)
    public static final String SEND_SHARED_TYPE = "send_shared_type";
    /**
     * Values for the SEND_SHARED_TYPE key: 1 means shared and 2 means forwarded.
     */
    public static final int SEND_SHARED_VALUE = 1;
    public static final int SEND_FORWOAD_VALUE = 2;

    /**
     * CHAT_PRIVATE is 1 and CHAT_GROUP is 2. Code that branches on them has no case for 0.
     */
    public static final int CHAT_PRIVATE = 1;
    public static final int CHAT_GROUP = 2;
    /**
     * COMMENT_PRODUCT is 1 and COMMENT_MEETING is 2, while MEETING_COMMENT and PRODUCT_COMMENT
     * below use the reverse order. Converting between the two families must swap values, not copy
     * them.
     */
    public static final byte COMMENT_PRODUCT = 1;
    public static final byte COMMENT_MEETING = 2;
    public static final String HAD_NEW_COMMENT_MSG = "had_mew_comment_msg";
    public static final int MEETING_COMMENT = 1;
    public static final int PRODUCT_COMMENT = 2;
    /**
     * 1 marks the audio as not yet played and 0 as played, so a check for "unplayed" tests for 1.
     */
    public static final int CHAT_AUDIO_NOT_PLAYED = 1;
    public static final int CHAT_AUDIO_PLAYED = 0;
    //分享到chat界面显示的聊天信息最大的个数
    public static final int CHAT_POPULAR_PAGE_SIZE = 20;
    //聊天布局标志
    public static final int CHAT_LAYOUT_NUM = 36;
    /**
     * Incoming layout codes run from 0 to 14. Each outgoing counterpart sits 15 higher, except the
     * GIF pair.
     */
    public static final int CHAT_IN_TXT_MSG = 0;
    public static final int CHAT_IN_IMG_MSG = 1;
    public static final int CHAT_IN_AUDIO_MSG = 2;
    public static final int CHAT_IN_SHARED_PURCHASE_MSG = 3;
    public static final int CHAT_IN_SHARED_POST_MSG = 4;
    public static final int CHAT_IN_SHARED_GROUP_MSG = 5;
    public static final int CHAT_IN_SHARED_MEETING_MSG = 6;
    public static final int CHAT_IN_WEIXIN_LINK_MSG = 7;
    public static final int CHAT_IN_WEIBO_LINK_MSG = 8;
    public static final int CHAT_IN_LINK_MSG = 9;
    public static final int CHAT_IN_PRODUCT_LINK_MSG = 10;
    public static final int CHAT_IN_MEETING_LINK_MSG = 11;
    public static final int CHAT_IN_POST_LINK_MSG = 12;

    /**
     * The lucky-money pair is 13 and 28, which keeps the +15 offset between incoming and outgoing.
     */
    public static final int CHAT_IN_LUCKY_MONEY_MSG = 13;
    public static final int CHAT_OUT_LUCKY_MONEY_MSG = 28;

    /**
     * The group-link pair is 14 and 29, which also keeps the +15 offset.
     */
    public static final int CHAT_IN_GROUP_LINK_MSG = 14;
    public static final int CHAT_OUT_GROUP_LINK_MSG = 29;

    public static final String CHAT_AUDIO_PLAYING_STATUS = "chat_audio_playing_status";
    public static final String CHAT_AUDIO_DURATION = "chat_audio_duration";
    /**
     * Key names for the parsed-link fields: URL, title, content, image and bonus each have their
     * own key.
     */
    public static final String CHAT_PARSE_LINK_URL = "chat_parse_link_url";
    public static final String CHAT_PARSE_LINK_TITLE = "chat_parse_link_title";
    public static final String CHAT_PARSE_LINK_CONTENT = "chat_parse_link_content";
    public static final String CHAT_PARSE_LINK_IMG = "chat_parse_link_img";
    public static final String CHAT_PARSE_LINK_BONUS = "chat_parse_link_bonus";
    public static final String CHAT_TXT_MSG_CONTENT = "chat_txt_msg_content";
    /**
     * TYPE_SUCCESS is 1 and TYPE_FAILED is 0, so a zero default reads as failure.
     */
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAILED = 0;
    /**
     * Outgoing codes are the incoming ones plus 15. For example, CHAT_IN_TXT_MSG 0 + 15 gives
     * CHAT_OUT_TXT_MSG 15, and CHAT_IN_POST_LINK_MSG 12 + 15 gives CHAT_OUT_POST_LINK_MSG 27.
     */
    public static final int CHAT_OUT_TXT_MSG = 15;
    public static final int CHAT_OUT_IMG_MSG = 16;
    public static final int CHAT_OUT_AUDIO_MSG = 17;
    public static final int CHAT_OUT_SHARED_PURCHASE_MSG = 18;
    public static final int CHAT_OUT_SHARED_POST_MSG = 19;
    public static final int CHAT_OUT_SHARED_GROUP_MSG = 20;
    public static final int CHAT_OUT_SHARED_MEETING_MSG = 21;
    public static final int CHAT_OUT_WEIXIN_LINK_MSG = 22;
    public static final int CHAT_OUT_WEIBO_LINK_MSG = 23;
    public static final int CHAT_OUT_LINK_MSG = 24;
    public static final int CHAT_OUT_PRODUCT_LINK_MSG = 25;
    public static final int CHAT_OUT_MEETING_LINK_MSG = 26;
    public static final int CHAT_OUT_POST_LINK_MSG = 27;
    /**
     * The GIF pair does not follow the +15 rule. Incoming is 35 and outgoing is 34, so deriving
     * one from the other needs a special case.
     */
    public static final int CHAT_IN_GIF_MSG = 35;
    public static final int CHAT_OUT_GIF_MSG = 34;
    /**
     * 33 falls between the GIF codes and the message types 30 to 32 and collides with no layout
     * code in this class.
     */
    public static final int CHAT_TYPE_LUCKY_MONEY_NOTIFY = 33;
    /**
     * Like the audio flags, 1 marks the pending state (not read) and 0 marks the done state.
     */
    public static final int CHAT_MSG_NOT_READ = 1;
    public static final int CHAT_MSG_READ = 0;
    /**
     * Loading completion uses 1 for complete and 0 for not complete, and the show-time flag on the
     * next pair follows the same 1/0 pattern.
     */
    public static final int CHAT_MSG_LOADED_COMPLETED = 1;
    public static final int CHAT_MSG_LOADED_NOTCOMPLETED = 0;
    public static final int CHAT_NEED_SHOWTIME = 1;
    public static final int CHAT_NOTNEED_SHOWTIME = 0;

    /**
     * Send status has three values: 0 failed, 1 sent and 2 still sending. A plain true/false check
     * cannot represent the sending state.
     */
    public static final int CHAT_STATUS_SEND_FAIL = 0;
    public static final int CHAT_STATUS_SEND_SUCCESS = 1;
    public static final int CHAT_STATUS_SENDING = 2;

    public static final String GROUP_IDS = "group_ids";
    public static final String POPULAR_GROUP_LIST = "popular_group_list";
    public static final String BACK_TO_PREVIOUS_ACTIVITY = "back_to_from_page";

    /**
     * The four URIs share the "message_private_url" part and differ only in their scheme, so the
     * scheme alone distinguishes mention, post, product and meeting links.
     */
    public static final String MENTIONS_SCHEMA = "com.lorsato.w://message_private_url";
    public static final String POST_SCHEMA = "com.lorsato.w.forpost://message_private_url";
    public static final String PRODUCT_SCHEMA = "com.lorsato.w.forproduct://message_private_url";
    public static final String MEETING_SCHEMA = "com.lorsato.w.formeeting://message_private_url";

    /**
     * These change codes (6 and 7) sit with CHANGE_TIMEZONE through CHANGE_DESCRIPTION further
     * down, which use 1, 3, 4 and 5.
     */
    public static final int UPDATE_AVATARVERSION = 6;
    public static final int CHANGE_OWNER = 7;
    public static final int IS_GROUP_OWNER = 1;
    //聊天群中 成员查看模式
    public static final String MEMBER_VIEW_TYPE = "member_view_type";
    /**
     * Member display mode is either 1 (account name) or 2 (nickname), stored under the
     * MEMBER_VIEW_TYPE key.
     */
    public static final byte MEMBER_VIEW_TYPE_ACCOUNT_NAME = 1;
    public static final byte MEMBER_VIEW_TYPE_NICK_NAME = 2;
    public static final String AT_ACCOUNTID_LIST = "at_account_id_list";
    //色子 色彩长度
    public static final String COLOR_LEN = "color_len";
    /**
     * 30 and 31 here equal CHAT_TYPE_PARSING and CHAT_TYPE_NOTIFICATION, so a value of 30 or 31 is
     * ambiguous without knowing which family it came from.
     */
    public static final int SELECTED_CHATGROUP_LOCATION = 30;
    public static final int SELECTED_CHATGROUP_CATEGORY = 31;
    public static final String CHAT_GROUP_LOCATION = "chat_group_location";
    public static final String SERVER_GROUP_ID = "serverGroupId";
    /**
     * 0 means the member is not blocked and 1 means blocked.
     */
    public static final int GROUP_MEMBER_NOT_BLOCK = 0;
    public static final int GROUP_MEMBER_IS_BLOCK = 1;
    public static final String CHAT_GROUP_CATEGORY = "chat_group_category";
    public static final String CHAT_GROUP_CATEGORY_LIST = "chat_group_category_list";
    public static final String CHAT_GROUP_CATEGORY_LEVEL1NAME = "chat_group_category_level1_name";
    public static final String CHAT_GROUP_CATEGORY_LEVEL1ID = "chat_group_category_level1_id";
    public static final String CHAT_GROUP_IS_OWNER = "chat_group_is_owner";
    public static final String CHAT_GROUP_COMPLEX = "chat_group_complex";
    public static final int STATUS_AREA = 11;
    public static final String DEFAULT_DISTURB_ZONE = "中国";
    //用户接受到消息当前的时间戳的基础上加一分钟
    public static final int NEW_TIME_STAMP = 60 * 1000;
    /**
     * The default window runs from 22:00 to 08:00, so it crosses midnight and the start is later
     * than the end. Any in-window test must handle that wraparound.
     */
    public static final String DEFAULT_DISTURB_START_TIME = "22:00";
    public static final String DEFAULT_DISTURB_END_TIME = "08:00";
    /**
     * The first four comma-separated fields repeat the default start and end times above as hour
     * and minute pairs, 22,00 and 08,00. Two zone fields follow them.
     */
    public static final String DEFAULT_DISTURB_SETTINGS = "22,00,08,00,PRC,+8";
    public static final String LUCKY_MONEY_SUM = "lucky_money_sum";
    public static final String LUCKY_MONEY_TYPE = "lucky_money_type";
    public static final String LUCKY_MONEY_PARTS = "lucky_money_parts";

    /**
     * Each lucky-money outcome has a group key and a private key, so callers pick the key by chat
     * kind.
     */
    public static final String LUCKY_MONEY_TAKE_SUC_FOR_GROUP = "lucky_money_take_suc_for_group";
    public static final String LUCKY_MONEY_TAKE_SUC_FOR_PRIVATE = "lucky_money_take_suc_for_private";
    public static final String LUCKY_MONEY_TAKE_YOURS_FOR_GROUP = "lucky_money_take_yours_for_group";
    public static final String LUCKY_MONEY_TAKE_YOURS_FOR_PRIVATE = "lucky_money_take_yours_for_private";
    public static final String LUCKY_MONEY_ALL_TAKEN_FOR_GROUP = "lucky_money_all_taken_for_group";
    public static final String LUCKY_MONEY_ALL_TAKEN_FOR_PRIVATE = "lucky_money_all_taken_for_private";
    public static final String LUCKY_MONEY_ALREADY_TAKEN_FOR_GROUP = "lucky_money_already_taken_for_group";
    public static final String LUCKY_MONEY_ALREADY_TAKEN_FOR_PRIVATE = "lucky_money_already_taken_for_private";
    public static final String LUCKY_MONEY_EXPERIED_FOR_GROUP = "lucky_money_experied_for_group";
    public static final String LUCKY_MONEY_EXPERIED_FOR_PRIVATE = "lucky_money_experied_for_private";
    public static final String LUCKY_MONEY_SEND_SUC_FORGROUP = "lucky_money_send_suc_forgroup";
    public static final String LUCKY_MONEY_SEND_SUC_FORPRIVATE = "lucky_money_send_suc_forprivate";
    public static final String LUCKY_MONEY_REFUND = "lucky_money_refund";

    public static final String LUCKY_MONEY_PAY_PASS_NO_MATCH = "lucky_money_pay_pass_no_match";

    //红包结果
    public static final String LUCKY_MONEY_RESULT = "lucky_money_result";

    /**
     * Download result keys are split by media (GIF or audio), outcome and chat kind.
     */
    public static final String DOWNLOAD_GIF_SUCCESS_FOR_GROUP_CHAT = "download_gif_success_for_group_chat";
    public static final String DOWNLOAD_GIF_FIALED_FOR_GROUP_CHAT = "download_gif_failed_for_group_chat";
    public static final String DOWNLOAD_AUDIO_SUCCESS_FOR_GROUP_CHAT = "download_audio_success_for_group_chat";
    public static final String DOWNLOAD_AUDIO_FIALED_FOR_GROUP_CHAT = "download_audio_failed_for_group_chat";

    public static final String DOWNLOAD_GIF_SUCCESS_FOR_PRIVATE_CHAT = "download_gif_success_for_private_chat";
    public static final String DOWNLOAD_GIF_FIALED_FOR_PRIVATE_CHAT = "download_gif_failed_for_private_chat";

    public static final String DOWNLOAD_AUDIO_SUCCESS_FOR_PRIVATE_CHAT = "download_audio_success_for_private_chat";
    public static final String DOWNLOAD_AUDIO_FIALED_FOR_PRIVATE_CHAT = "download_audio_failed_for_private_chat";
    /**
     * Keys for microphone failure, volume and minimum duration during audio recording.
     */
    public static final String CHAT_AUDIO_GET_MIC_FAILED = "chat_audio_get_mic_failed";
    public static final String CHAT_AUDIO_MIC_VOLUME_VALUE = "chat_audio_mic_volume_value";
    public static final String CHAT_AUDIO_MIC_MIN_DURATION = "chat_audio_mic_min_duration";
    //会话页面是否正在下载GIF
    public static final boolean DOWN_LOADING = true;
    /**
     * DOWN_LOADING is true and DOWN_LOADED is false, so one boolean holds the GIF download state.
     */
    public static final boolean DOWN_LOADED = false;
    public final static int MAX_IMG_WIDTH_FOR_FULL_SCREEN = 560;
    /**
     * A mutable static that starts at 0 and is shared process-wide, so any class that sets it
     * changes the value for every reader.
     */
    public static long currentOperatorId = 0;
    /**
     * Group-creation purpose codes are 0 for chat, 1 for share and 2 for forward, passed under the
     * CREATE_CHATGROUP_TYPE key.
     */
    public static final int CREATE_CHATGROUP_FOR_CHAT = 0;
    public static final int CREATE_CHATGROUP_FOR_SHARE = 1;
    public static final int CREATE_CHATGROUP_FOR_FORWARD = 2;
    public static final String CREATE_CHATGROUP_TYPE = "create_chatgroup_type";
    public static final int CHANGE_TIMEZONE = 1;
    public static final int CHANGE_GROUP_NAME = 3;
    public static final int CHANGE_NICK_NAME = 4;
    public static final int CHANGE_DESCRIPTION = 5;
    public static final int MSG_TYPE_RESET_GROUP_AVATAR = 1;
    public static final String CHAT_GROUP_LEADER_ID = "chat_group_leader_id";
    public static final String CHAT_GROUP_SEARCH_TYPE = "chat_group_search_type";
    /**
     * MIN (15) equals PAGE_SIZE further down. Any range check built on this pair relies on MAX
     * (300) staying above MIN.
     */
    public static final int JUMP_NEW_MSG_COUNT_MAX = 300;
    public static final int JUMP_NEW_MSG_COUNT_MIN = 15;
    /**
     * 是否弹出新消息后的动画提示
     */
    public static final int JUMP_NEW_MSG = 1;
    /**
     * The group list size of 20 matches CHAT_POPULAR_PAGE_SIZE, while PAGE_SIZE is 15.
     */
    public static final int CHAT_GROUP_LIST_SIZE = 20;
    public static final int PAGE_SIZE = 15;
    /**
     * This equals AVATAR_PICK (1), so the two request codes cannot be told apart by value.
     */
    public static final int RESQUEST_CODE_PICS = 1;
    /**
     * Not final, so the period of 5000 can be changed at runtime for every reader.
     */
    public static int TYPING_CHAT_PRIVATE_MSG_PULSE_PERIOD = 5000;
    /**
     * Two process-wide maps from a long id to Boolean, one for private chats and one for group
     * chats. LongSparseArray.get returns null for an absent key, so a missing entry differs from
     * an explicit false.
     */
    public static LongSparseArray<Boolean> chatSyncMapForPrivate = new LongSparseArray<>();
    public static LongSparseArray<Boolean> chatSyncMapForGroup = new LongSparseArray<>();

}
