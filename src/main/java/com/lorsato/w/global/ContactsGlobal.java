/*
 * Gathers the contact, friend-request, fan, block and search codes as public static final fields
 * with no methods and no state, so other classes read the same values by name. The int fields hold
 * status and type codes, and the String fields hold fixed text used as keys or names. All of them
 * are compile-time constants, so their values are copied into each class that references them, and
 * a changed value only takes effect in those classes once they are recompiled.
 */
package com.lorsato.w.global;

/**
 * Has only the implicit public constructor and no instance members, so an instance offers nothing
 * beyond the static fields.
 */
public class ContactsGlobal {
    /**
     * Page size for fan lists; with 10 per page, 25 fans fill pages of 10, 10 and 5, three pages
     * in all.
     */
    public static final int FANS_PAGE_LIMIT_SIZE = 10;                     //获取Fans列表页码 - pageSize

    /**
     * Plain lowercase text; String equals is case-sensitive, so the exact spelling here is what
     * has to match.
     */
    public static final String FANS_TOTAL = "fans_total";                  //Fans总数
    public static final String GET_FANS = "get_fans";                      //获取Fans列表
    public static final String REQUEST_CONTACT = "request_contact";        //好友请求
    public static final String CONTACT_POST_VIP = "contact_post_or_popular";
    public static final String CONTACT_REFUSED_MEMBER_REQUEST = "contact_refused_member_request";

    public static final String CONTACTINFO = "contactinfo";
    public static final String CONTACT_REFRESH_MEMBER_INFO = "contact_refresh_member_info";


    /**
     * Key text "relation_type"; the CONTACT_TYPE_* codes below are the relation codes this class
     * defines.
     */
    public static final String RELATION_TYPE = "relation_type";            //好友关系 relation_type
    public static final String CONTACT_BLOCKS = "contact_block";

    /**
     * Negative, so it differs both from the member value 1 and from 0, the default of an unset int
     * field.
     */
    public static final int PHONE_CONTACT_NOT_LORSATO_USER = -1;              //通讯录用户是否是会员 - 否
    public static final int PHONE_CONTACT_TO_MEMBER_VIEW = 1;               //通讯录用户是否是会员 - 是(跳转到会员展示页面)
    /**
     * Shares the value 1 with PHONE_CONTACT_TO_MEMBER_VIEW; the two are told apart only by which
     * value a caller compares with.
     */
    public static final int PHONE_CONTACT_HAS_INVITED = 1;                  //通讯录用户是否已邀请过


    //好友关系类型 0:陌生人 1:好友关系
    public static final int CONTACT_TYPE_STRANGER = 0;                     // 陌生人
    /**
     * Relation codes cover 0 to 7, with 10 further down; no constant in this group takes 8 or 9.
     */
    public static final int CONTACT_TYPE_FRIEND = 1;                       // 好友
    public static final int CONTACT_TYPE_LEADER = 2;                       // 推荐人
    public static final int CONTACT_TYPE_FANS = 3;                         // 粉丝
    public static final int CONTACT_TYPE_FOLLOW_EACH = 4;                  // 双方互相关注
    public static final int CONTACT_TYPE_BLOCK = 5;                        // 加入好友黑名单
    public static final int CONTACT_TYPE_QUICK_SEARCH_FRIEND_OR_LEADER = 6;     // 搜索发送消息成员 加了单独列表区
    public static final int CONTACT_TYPE_CHANGE_ID_REFRESH_MEMBER = 7;          // 帐号ID变更刷新本地会员信息
    /**
     * Uses the same value, 6, as CONTACT_TYPE_QUICK_SEARCH_FRIEND_OR_LEADER, so an int equal to 6
     * matches both names.
     */
    public static final int CONTACT_TYPE_SEARCH_MEMBER = 6;                     // 搜索会员
    public static final int CONTACT_TYPE_REMOVE_ACCOUNT_FROM_SESSION = 10;      // 从session列表清除一个账号

    //关注状态
    public static final int ADD_FLLOW = 1;                                 // 添加关注
    /**
     * Numeric form of the follow state; String.valueOf(ADD_FLLOW) gives "1" and
     * String.valueOf(CANCEL_FLLOW) gives "0", the same text as CONTACT_ACTION_CHANGE_FOLLOW_ON and
     * CONTACT_ACTION_CHANGE_FOLLOW_OFF.
     */
    public static final int CANCEL_FLLOW = 0;                              // 取消关注


    //通知本地数据库更新
    public static final String CONTACT_NOTIFY_LOCAL_REQUEST_UPDATE = "com_lorsato_fragment_ContactFriendFragment_request_update";       // 发送给ContactFriendFragment
    /**
     * These names join a path, a class name and an event with underscores; keeping that pattern
     * keeps each text distinct from the others in this class.
     */
    public static final String CONTACT_NOTIFY_LOCAL_REMARK_UPDATE = "com_lorsato_fragment_ContactFragment_remark_update";       // 数据表更新
    public static final String CONTACT_NOTIFY_LOCAL_DATA_UPDATE = "com_lorsato_fragment_ContactFragment_data_update";       // 数据表更新

    //消息返回类型
    public static final String CONTACT_NOTIFY_RECEIVE_FRIEND_REQUEST_ACCEPT = "com_lorsato_activity_FriendRequestActivity_add_request_accept";       // 接受好友请求的回复
    /**
     * The reply names here share the same FriendRequestActivity prefix and differ only in their
     * final words, so a typo in that last part yields a separate name that matches none of these.
     */
    public static final String CONTACT_NOTIFY_RECEIVE_REJECT_FRIENDS = "com_lorsato_activity_FriendRequestActivity_reject_friend";       // 拒绝好友请求的回复
    public static final String CONTACT_NOTIFY_RECEIVE_FRIEND_ADD_SUCCESS = "com_lorsato_activity_FriendRequestActivity_add_success";       // 添加好友成功
    public static final String CONTACT_NOTIFY_RECEIVE_FRIEND_ACCEPTER_BLOCKED = "com_lorsato_activity_FriendRequestActivity_accepter_blocked";       // 接收方为block
    public static final String CONTACT_NOTIFY_RECEIVE_BLOCK_ADD_SUCCESS = "com_lorsato_activity_FriendRequestActivity_block_add_success"; // 拉入黑名单成功
    public static final String CONTACT_NOTIFY_RECEIVE_BLOCK_DEL_SUCCESS = "com_lorsato_activity_FriendRequestActivity_block_del_success"; // 移出黑名单成功
    public static final String CONTACT_NOTIFY_RECEIVE_BLOCK_DEL_FAIL = "com_lorsato_activity_FriendRequestActivity_block_del_fail"; // 移出block失败
    /**
     * BLOCKED_* names describe being blocked by the other side, while the BLOCK_* names above
     * describe blocking someone; only the extra "ed" in the text separates them.
     */
    public static final String CONTACT_NOTIFY_RECEIVE_BLOCKED_ADD_SUCCESS = "com_lorsato_activity_FriendRequestActivity_blocked_add_success"; // 你被对方拉黑了
    public static final String CONTACT_NOTIFY_RECEIVE_BLOCKED_DEL_SUCCESS = "com_lorsato_activity_FriendRequestActivity_blocked_del_success"; // 你被对方移出黑名单了
    public static final String CONTACT_NOTIFY_UPDATE_FANS_NUM_VIEW = "com_lorsato_fragment_ContactFriendFragment_COUNT_request"; // 更新FansNum view
    public static final String CONTACT_NOTIFY_REMARK_SUCCESS = "com_lorsato_activity_ContactDetailInfoActivity_remark_success"; // 备注成功
    public static final String CONTACT_NOTIFY_REMARK_FAIL = "com_lorsato_activity_ContactDetailInfoActivity_remark_fail"; // 备注失败
    public static final String CONTACT_NOTIFY_RECEIVE_REQUEST_SEEN = "com_lorsato_fragment_ContactFriendFragment_request_have_seen"; // 将新好友请求全部变成已读
    public static final String CONTACT_NOTIFY_RECEIVE_REQUEST = "com_lorsato_fragment_ContactFriendFragment_request"; // 收到好友请求
    public static final String CONTACT_NOTIFY_RECEIVE_REQUESE_STATUS = "contact_notify_receive_requese_status"; // 是否收到好友请求状态

    public static final String CONTACT_NOTIFY_REQUEST_REFUSED = "contact_notify_request_refused ";
    public static final String CONTACT_NOTIFY_TARGET_ACCOUNT_NULL = "contact_notify_target_account_null";
    public static final String CONTACT_NOTIFY_ADD_FRIEND_SEND = "ContactStrangeActivity_addfriend_send";
    public static final String CONTACT_NOTIFY_ADD_FRIEND_SEND_FAIL = "ContactStrangeActivity_addfriend_send_fail";

    //通讯录搜索相关
    public static final String CONTACT_SEARCH_TAG = "contacts_search_tag";                     //搜索TAG
    public static final String CONTACT_SEARCH_FRIENDS_TAG = "contacts_search_friends_tag";     //搜索好友TAG
    public static final String CONTACT_SEARCH_LEADERS_TAG = "contacts_search_leaders_tag";     //搜索leader TAG

    /**
     * Tag codes run from 0 to 2 with no gaps, one each for friends, leaders and fans, so they can
     * index a three-element array directly.
     */
    public static final int TAG_FRIEND = 0;                                 //通讯录通知更新 好友TAG
    public static final int TAG_LEADER = 1;                                 //通讯录通知更新 Leader TAG
    public static final int TAG_FANS = 2;                                   //通讯录通知更新 Fans TAG
    public static final String CONTACT_SEARCH_INFO = "com_lorsato_activity_ContactSearchActivity_search"; //搜索Info
    public static final String SEARCH_RESULT_DATA = "result_data";          //搜索结果列表数据
    public static final String SEARCH_RESULT_COUNT = "result_count";        //搜索结果列表数量

    public static final int CONTACT_TYPE_REQUEST_NORMAL = 0;
    // 好友请求相关
    public static final int CONTACT_TYPE_REQUEST_FRIEND = 1;                       //好友请求
    /**
     * Same value, 1, as CONTACT_TYPE_REQUEST_FRIEND; sent and unsent are the 1 and 0 of a
     * two-state flag.
     */
    public static final int CONTACT_TYPE_REQUEST_FRIEND_SENT = 1;                  // 好友请求 - 已发送
    public static final int CONTACT_TYPE_REQUEST_FRIEND_UNSENT = 0;                 // 好友请求 - 未发送
    public static final int OBERVER_REGISTED = 1;                                 // 观察者 - 已注册
    /**
     * Unregistered is 0, the default of a new int field, so an observer flag that was never set
     * reads as unregistered.
     */
    public static final int OBERVER_UNREGIST = 0;                                 // 观察者 - 未注册

    //消息类型
    public static final int MSG_TYPE_UPDATE_REQUEST = 1;              //更新请求消息
    public static final int MSG_TYPE_UPDATE_FRIEND_LIST = 2;          //更新好友列表
    public static final int MSG_TYPE_UPDATE_LEADER_LIST = 3;          //更新推荐人列表
    /**
     * Shares the value 3 with MSG_TYPE_UPDATE_LEADER_LIST, so a message type of 3 matches both
     * constants.
     */
    public static final int MSG_TYPE_REQUEST_FRIEND_REFUSED = 3;      //拒绝加为好友

    // Action  -- Request Contact info
    public static final String CONTACT_LIST_POST_VIP = "com_lorsato_pdu_s2c_S2C_ContactsList_popular_or_vip_post"; //获取PostList
    /**
     * These list names carry a pdu_s2c segment, unlike the fragment and activity names, which
     * keeps them distinct from those texts.
     */
    public static final String CONTACT_LIST_BLOCKS = "com_lorsato_pdu_s2c_S2C_ContactsList_blocks"; //获取ContactBlocks
    public static final String CONTACT_LIST = "contact_list";             //通讯录列表
    public static final String ACTION_SEARCH_PUBLISHER_TIME_OUT = "action_search_publisher_time_out";       //搜索发布者超时
    public static final String ACTION_PUBLISHER_LIST_DATA = "action_publisher_list_data";                   //发布者列表数据
    public static final String ACTION_PUBLISHER_SEARCH_DATA = "action_publisher_search_data";               //发布者搜索数据
    /* Contact List action */
    public static final String CONTACT_ACTION_GET_FRIENDS = "com_lorsato_fragment_ContactFriendFragment_getfriends_data";       // 接收好友列表
    public static final String CONTACT_ACTION_GET_LEADERS = "com_lorsato_fragment_ContactLeaderFragment_getleaders_data";       // 接收推荐人列表
    public static final String CONTACT_ACTION_GET_FANS = "com_lorsato_fragment_ContactFansFragment_getfans_data";       // 接收粉丝列表
    public static final String CONTACT_ACTION_DELETE_FRIEND = "com_lorsato_activity_ContactDetailInfoActivity_delete_friend";       // 删除好友
    public static final String CONTACT_ACTION_DELETE_LEADER = "com_lorsato_activity_ContactLeaderFragment_delete_leader";       // 删除推荐人
    public static final String CONTACT_ACTION_DELETE_FANS = "com_lorsato_activity_ContactFansFragment_delete_fans";       // 删除粉丝
    public static final String CONTACT_ACTION_CHANGE_FOLLOW_ON = "1";       // on follow
    public static final String CONTACT_ACTION_CHANGE_FOLLOW_OFF = "0";       // cancel follow
    public static final String CONTACT_ACTION_CHANGE_ADD_FOLLOW = "com_lorsato_activity_ContactDetailInfoActivity_change_add_follow";       // 修改关注状态add follow
    public static final String CONTACT_ACTION_CHANGE_DEL_FOLLOW = "com_lorsato_activity_ContactDetailInfoActivity_change_del_follow";       // 修改关注状态delete follow 取消关注
    public static final String CONTACT_ACTION_CHANGE_ACCOUNT_ID = "com_lorsato_activity_contact_action_change_account_id"; //修改id
    public static  final String CONTACT_ACTION_QUERY_ACCOUNT_SUCCESS = "com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success";                       //账号查询成功
    /**
     * The success and failure names differ only in their final word.
     */
    public static  final String CONTACT_ACTION_QUERY_ACCOUNT_FAILED = "com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_failed";                       //账号查询失败
    /* Request */
    public static final String CONTACT_FRIEND_REQUEST_STATUS = "com_lorsato_fragment_ContactFriendFragment_request_friend_request_stutas";       // 好友请求
    /* Device ContactPhone Group */

    public static final String CONTACT_ACTION_PHONECONTACTS_QUERY_ACCOUNTS = "com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts";   //通讯录查询账号
    public static final String CONTACT_ACTION_LOCAL_ACCOUNT_DB_UPDATE = "com_lorsato_account_db_update"; // account db change

    /**
     * Equals the query name plus the suffix "_timeout", so the two texts differ only by that
     * suffix.
     */
    public static final String CONTACT_ACTION_PHONECONTACTS_QUERY_ACCOUNTS_TIMEOUT = "com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts_timeout";   //通讯录查询账号超时 TIME_OUT

    /* 添加好友请求 */
    public static final String TARGET_ACCOUNT_ID = "target_account_id";       //accountId
    public static final String CONTACT_REMARK = "contact_remark_str";       //好友备注
    public static final String CONTACT_ENTITY_SIZE = "contact_entity_size";

    public static final String HOST_BLOCK_ID = "host_block_id";       //host_block_id

    /* 移动端与服务器交互需要确认操作 */
    public static final int TYPE_HANDLE_ACCEPT = 1;  // 好友接受
    /**
     * Handle codes run from 1 to 3 with no 0, so a zero value is neither accept, reject nor block.
     */
    public static final int TYPE_HANDLE_REJECT = 2;  // 好友拒绝
    public static final int TYPE_HANDLE_BLOCK = 3;  // 好友拉黑

    public static final String NEW_ACCOUNT_ID = "new_account_id";
    public static final String OLD_ACCOUNT_ID = "old_account_id";
    public static final String NEW_ACCOUNT_NICK_NAME = "new_account_nick_name";
    public static final String BLOCK_ID = "block_id";            //拉黑id
    public static final String ADD_ID = "add_id";                //好友id
    public static final String REMOVE_ID = "remove_id";          //好友id
    public static final String ACCEPT_ID = "accept_id";          //好友id
    /**
     * Upper-case text, unlike the other keys here; because String equals is case-sensitive,
     * "accept_id_result" would not match it.
     */
    public static final String ACCEPT_ID_RESULT = "ACCEPT_ID_RESULT";           //好友id
    public static final String REJECT_ID = "reject_id";          //好友id
    public static final String TYPE_HANDLE = "type_handle";
    /**
     * Account change kind: merge is 0 and ID change is 1, so an unset int field reads as a merge.
     */
    public static final int TYPE_ACCOUNT_MERGE = 0;  // 账号合并
    public static final int TYPE_CHANGE_ACCOUNT_ID = 1;  // 修改账号

    //修改备注是从哪个界面进入的
    public static final String TYPE_OF_CONTACT_VIEW = "TYPE_OF_CONTACT_VIEW";


    public static final String DEL_ACCOUNTID = "del_accountId";
    public static final String QUERY_ACCOUNTID = "query_accountId";
    public static final String QUERY_ACCOUNTMODEL = "query_accountModel";
    public static final String TAG_PHONE_CONTACT = "PhoneContactActivity";



}
