/*
 * Collects the app's shared compile-time constants: string keys for stored or passed entries,
 * numeric codes for actions, results, sources and media types, length and page-size limits, and
 * time spans. Nothing runs here; other code reads these static final fields. Primitive and String
 * fields set from constant expressions are inlined into the classes that use them, so changing a
 * value takes effect only after those classes are recompiled. Families share a name prefix, and
 * different families reuse the same numbers (IMG_TYPE_CHAT and AUDIO_TYPE_CHAT are both 1), so a
 * code means something only within its own family.
 */
package com.lorsato.w.global;

/**
 * Every member is public static final, so the class holds no state and callers reach the fields
 * through the class name.
 */
public class CommonGlobal {

    /**
     * These are key names, not stored values: the code that writes an entry and the code that
     * reads it must use the same constant, because a differently spelled key is a different entry.
     */
    public static final String NAME = "name", VERSION = "version", RESULT = "result",
            ACCOUNT = "account", ACCOUNT_LIST = "account_list", PASSWORD = "password", SEX = "sex",CURRENT_IMG = "current_img";
    /**
     * Sex codes start at 1, so neither of them equals INT_DEFAULT_VALUES (0).
     */
    public static final int SEX_MALE = 1, SEX_FEMALE = 2;
    public static final String ACCOUNT_ACTION = "action";
    public static final String HTTP_KEY = "key";
    public static final String  LOCAL_PICFILE_PROTOCOL = "file://";
    public static final String REMOTE_PICFILE_PROTOCOL = "http://";
    public static final String PICTRUE_DRAWABLE = "drawable://";
    /**
     * Key under which a selection limit travels; the limits available are the IMAGE_SIZE_* values
     * below (20, 9, 6, 5 and 1).
     */
    public static final String IMAGE_SELECT_SIZE = "image_select_size";
    public static final int IMAGE_SIZE_TWENTY  = 20;
    public static final int IMAGE_SIZE_NINE = 9;
    public static final int IMAGE_SIZE_SIX = 6;
    public static final int IMAGE_SIZE_FIVE = 5;
    public static final int IMAGE_SIZE_ONE = 1;
    /**
     * Has the same value as IMAGE_SIZE_ONE, so the default limit allows a single image.
     */
    public static final int IMAGE_DEFAULT_COUNT_LIMIT = 1;
    /**
     * The float and long defaults are -1, but the int default is 0, so an int still at its default
     * can't be told apart from a real 0 or from FALSE.
     */
    public static final float FLOAT_DEFAULT_VALUES = -1f;
    public static final long LONG_DEFAULT_VALUES = -1;
    public static final int INT_DEFAULT_VALUES = 0;
    /**
     * Integer flags; TYPE_TRUE and TYPE_FALSE further down are the String forms "1" and "0" and
     * must be compared with equals, not with these ints.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String ACTIVITY_TITLE = "activity_title";
    /**
     * Declared as byte; Java accepts an int literal in a byte constant without a cast only when it
     * fits in -128..127, which holds for every value here.
     */
    public static final byte ACTIVITY_TYPE_MAIN = 0,
            ACTIVITY_TYPE_CHAT = 1,
            ACTIVITY_TYPE_PRODUCT_COMMENT = 2,
            ACTIVITY_TYPE_SYSTEM_MSG = 3,
            ACTIVITY_TYPE_PRIVATE_CHAT = 4,
            ACTIVITY_TYPE_MEETING_COMMENT = 5,
            ACTIVITY_TYPE_RELATED_PRODUCT = 6;

    /**
     * Login source codes run from 0 to 4 with no gaps, so a value outside 0..4 matches no source.
     */
    public static final byte LOGIN_SOURCE_NORMAL = 0,
            LOGIN_SOURCE_WECHAT = 1,
            LOGIN_SOURCE_QQ = 2,
            LOGIN_SOURCE_ID = 3,
            LOGIN_SOURCE_WEIBO = 4;
    /**
     * Result codes run from -1 to 10; success is 0 here, while TYPE_SUCCESS is 1, so the two
     * success codes can't be used in place of each other.
     */
    public static final int RESULT_TYPE_ILLEGAL = -1,
            RESULT_TYPE_SUCCESS = 0,
            RESULT_TYPE_PWD_WRONG = 1,
            RESULT_TYPE_ACCOUNT_NULL = 2,
            RESULT_TYPE_ACCOUNT_EXIST = 3,
            RESULT_TYPE_REGIST_SUCCESS = 4,
            RESULT_TYPE_REGIST_FAILE = 5,
            RESULT_TYPE_LOGOUT_SUCCESS = 6,
            RESULT_TYPE_SEND_VEIRFY_CODE_FAILED = 7,
            RESULT_TYPE_ACCOUNT_ISBLOCKED =8,
            RESULT_TYPE_LOGIN_PWD_EQUAL_PAY_PWD= 9,
            RESULT_TYPE_VEIRFY_CODE_WROND = 10;

    public static final String ACCOUNT_ID = "account_id",
            PHONE = "phone",
            VERIFY_CODE = "verifyCode",
            CONTACT_LIST = "contact_list",
            ACCOUNT_MODEL = "account_model",
            EMAIL_ADDRESS = "email_address",
            EMAIL_ADDRESS_RESULT = "email_address_result";
    public static final String FRIEND_LEADER_FANS_LIST_VIEW = "friend_leader_list_view";
    /**
     * In this pair success is 1 and failure 0, the reverse of RESULT_TYPE_SUCCESS being 0.
     */
    public static final int TYPE_SUCCESS = 1, TYPE_FAILED = 0;
    public static final String TYPE_TRUE = "1", TYPE_FALSE = "0";

    /**
     * ACTION_REQUEST_VERSION and ACTION_LOGIN_BY_PHONE are both 2, so a value of 2 fits either
     * name, and one switch can't list both as case labels because Java rejects duplicate constant
     * labels.
     */
    public static final int ACTION_LOGOUT = 0,
            ACTION_LOGIN_BY_ACCOUNT = 1,
            ACTION_LOGIN_BY_PHONE = 2,
            ACTION_REGISTER_USE_PHOHE = 3,
            ACTION_SEND_REGISTER_VERTIFY_CODE = 4,
            ACTION_GET_PWD_BY_VERIFY_CODE = 5,
            ACTION_GET_AND_ADD_WECHAT_ID = 6,
            ACTION_SEND_GET_PWD_VERIFY_CODE = 7,
            ACTION_CHECK_PHONE_IS_REGISTER = 8,
            ACTION_GET_AND_ADD_QQ_ID = 9,
            ACTION_GET_AND_ADD_WEIBO_ID = 10,
            ACTION_REQUEST_VERSION = 2,
            ACTION_RESET_LOGIN_PASSWORD= 11;

    /**
     * Message codes 0 and 1 for the outcome of loading WeChat user info.
     */
    public static final int MSG_TYPE_LOAD_WX_USER_INFO_FAILED = 0,
            MSG_TYPE_WX_USER_INFO = 1;

    /**
     * Audio, GIF and image codes form separate families; audio uses 1 to 3 and GIF uses 22 and 23,
     * which lie above every image code.
     */
    public static final int AUDIO_TYPE_CHAT = 1,
            AUDIO_TYPE_COMMENT = 2,
            AUDIO_TYPE_CHAT_PRIVATE = 3;
    public static final int GIF_TYPE_CHAT = 22,
            GIF_TYPE_PRIVATE_CHAT = 23;
    /**
     * Image codes are not contiguous: 8, 14 and 17 to 20 are not assigned, so code must not treat
     * this family as a dense 1..n range.
     */
    public static final int IMG_TYPE_CHAT = 1,
            IMG_TYPE_PRODUCT_COMMENT = 2,
            IMG_TYPE_MEETING_COMMENT = 13,
            IMG_TYPE_POST = 3,
            IMG_TYPE_PRODUCT_CONTENT_IMG = 4,
            IMG_TYPE_PRODUCT_TITLE_IMG = 5,
            IMG_TYPE_ACCOUNT = 6,
            IMG_TYPE_GROUP_AVATAR = 7,
            IMG_TYPE_GROUP_PARSE_LINK_TITLE_IMG = 16,
            IMG_TYPE_PRIVATE_PARSE_LINK_TITLE_IMG = 15,
            IMG_TYPE_MEETING_CONTENT = 11,
            IMG_TYPE_MEETING_TITLE_IMG = 12,
            IMG_TYPE_POST_CONTENT_URL_TITLE = 21,
            IMG_TYPE_TICKET_MESSAGE = 9,
            IMG_TYPE_CHAT_PRIVATE = 10;
    public static final String MULTIPLE_CHOISE_IMAGES = "images";
    public static final String IMAGE_URL = "image_url";
    public static final String FORWARD_MODEL = "forward_model";

    public static final int START_SEARCH = 0;

    //Edit with Delete
    public final static int EDITWITHDEL_TYPE_ACTION_CANCEL = 0;
    public final static int EDITWITHDEL_TYPE_ACTION_SEARCH = 1;

    /**
     * Share keys; SHARE_TYPE holds one of the SHARE_TYPE_* strings on the next line, and
     * SHARE_TO_* tells internal (0) from external (1) targets.
     */
    public static final String SHARE_MODEL = "share_model", SHARE_ID = "share_id", SHARE_TITLE = "share_title",
            SHARE_TYPE = "share_type", SHARE_IMAGE_URL = "share_image_url", SHARE_DESCRIPTION = "share_description",
    SHARE_START_TIME = "share_start_time", SHARE_ADDRESS = "share_address", SHARE_BONUS = "share_bonus";
    public static final String SHARE_TYPE_URL = "url", SHARE_TYPE_MEETING = "meeting", SHARE_TYPE_PRODUCT = "product",SHARE_TYPE_POST="post",SHARE_TYPE_GROUP="group";
    public static final int SHARE_TO_INTERNAL = 0, SHARE_TO_EXTERNAL = 1;

    /**
     * Key for the avatar version; ORIGINAL_AVATAR_VERSION (1) is the first version number.
     */
    public static final String AVATAR_VERSION = "avatar_version";
    public static final int ACCOUNT_DEFAULT_ADDRESS = 1;
    public static final String ADDRESS_LIST = "address_list", ADDRESS_ID = "address_id";
    /**
     * Action strings in success/failed pairs for each address operation (query, add, modify,
     * delete), so a listener has to handle both strings of a pair to see every outcome.
     */
    public static final String ACTION_ADDRESS_LIST_QUERY_SUCCESS = "address_list_query_success",
            ACTION_ADDRESS_LIST_QUERY_FAILED = "address_list_query_failed",
            ACTION_ADDRESS_ADD_SUCCESS = "address_add_success",
            ACTION_ADDRESS_ADD_FAILED = "address_add_failed",
            ACTION_ADDRESS_MODIFY_SUCCESS = "address_modify_success",
            ACTION_ADDRESS_MODIFY_FAILED = "address_modify_failed",
            ACTION_ADDRESS_DELETE_SUCCESS = "address_delete_success",
            ACTION_ADDRESS_DELETE_FAILED = "address_delete_failed";
    public static final String GROUP_ID = "group_id", IS_MEMBER = "isMember", PAY_PASSWORD = "payPass";

    /**
     * Remark limit of 90 characters, the same as ADDRESS_DETAIL_CHARACTER_MAX_LEN.
     */
    public static final int REMARK_CHARACTER_MAX_LEN = 90;
    //Home portion time for refresh
    public static final String UPDATE_TIME_HOME = "update_time_home",
            UPDATE_TIME_POST = "update_time_post",
            UPDATE_TIME_MEMBER_POST = "update_time_member_post",
            UPDATE_TIME_PRODUCT_HOME_OPEN = "update_time_product_home_open",
            UPDATE_TIME_PRODUCT_HOME_CLOSED = "update_time_product_home_closed",
            UPDATE_TIME_POPULAR_POST_HOME_PAST = "update_time_popular_post_home_past",
            UPDATE_TIME_POPULAR_POST_HOME_ALL = "update_time_popular_post_home_all",
            UPDATE_TIME_PUBLISHER_HOME = "update_time_publisher_home",
            UPDATE_TIME_COLLEGEGROUP_HOME= "update_time_college_group_home",
            UPDATE_TIME_CHAT_POPULAR_HOME = "update_time_chat_popular_home",
            UPDATE_TIME_MEETING_HOME_CURRENT= "update_time_meeting_home_current",
            UPDATE_TIME_MEETING_HOME_UPCOMING= "update_time_meeting_home_upcoming",
            UPDATE_TIME_MEETING_HOME_PAST= "update_time_meeting_home_past",
            UPDATE_TIME_MEETING_SEARCH= "update_time_meeting_search",
            UPDATE_TIME_MEETING_MINE= "update_time_meeting_mine",
            UPDATE_TIME_MEETING_VIEW= "update_time_meeting_view",
            UPDATE_TIME_PRODUCT_VIEW = "update_time_product_view",
            UPDATE_TIME_CHAT_GROUP_SEARCH = "update_time_group_search",
            UPDATE_TIME_CHAT_GROUP_FILTER_RESULT = "update_time_group_filter_result",
            UPDATE_TIME_CHAT_GROUP_VIEW = "update_time_group_view",
            UPDATE_TIME_PUBLISHER_SEARCH="update_time_publisher_search",
            UPDATE_TIME_CHAT_COLLEGE_GROUP_SEARCH="update_time_college_group_search",
            UPDATE_TIME_NOTIFICATION_POST="update_time_notification_post",
            UPDATE_TIME_MY_PRODUCT="update_time_my_product",
            UPDATE_TIME_CONTACT_FANS="update_time_contact_fans";

    //Home section data broadcasts
    public static final String ACTION_HOME_MEETING_DATA = "action_home_meeting_data",
            ACTION_HOME_PRODUCT_DATA = "action_home_product_data",
            ACTION_HOME_POST_DATA = "action_home_post_data",
            ACTION_HOME_PUBLISHER_DATA = "action_home_publisher_data",
            ACTION_HOME_PUBLIC_GROUP_DATA = "action_home_public_group_data",
            ACTION_HOME_PUBLIC_COLLEGE_GROUP_DATA = "action_home_public_college_group_data",
            ACTION_HOME_LOAD_TIME_OUT = "action_home_load_out_time";

    /**
     * Keys for push connection settings: the websocket address, the account id and the password.
     */
    public static final String UPDATE_PUSH_SERVER_WS_URL = "update_push_server_ws_url",
            UPDATE_PUSH_ACCOUNT_ID="update_push_account_id",
            UPDATE_PUSH_PWD = "update_push_pwd";

    /**
     * Source codes from 0 to 10 with no gaps; FROM_DEFAULT (0) is the value when no source is set.
     */
    public static final int FROM_DEFAULT = 0,
            FROM_MEETING = 1,
            FROM_PRODUCT = 2,
            FROM_POST = 3,
            FROM_MEETING_URL = 4,
            FROM_PRODUCT_URL = 5,
            FROM_POST_URL = 6,
            FROM_WEICHAT_URL = 7,
            FROM_WEIBO_URL = 8,
            FROM_WEB_URL=9,
            FROM_POST_POLL=10;
    public static final String INVALID_TITLE= "invalidTitle",
            FROM_WHICH = "activityFromWhere",
            MEMBER_FROM_WHERE="memberFromWhere",
            TITLE_MEMBER_FROM_WHERE="titleMemberFromWhere";
    public static final String UPDATE_START_SKIP = "update_start_skip";

    /**
     * Lucky-money keys; LUCKY_MONEY_TYPE pairs with LUCKY_MONEY_FOR_GROUP (1) or
     * LUCKY_MONEY_FOR_PRIVATE (2).
     */
    public static final String LUCKY_MONEY_ID = "lucky_money_id",
            LUCKY_MONEY_GROUP_ID = "lucky_money_group_id",
            LUCKY_MONEY_ACCOUNT_ID = "lucky_money_account_id",
            LUCKY_MONEY_DES = "lucky_money_des",
            LUCKY_MONEY_AMOUNT = "lucky_money_amount",
            LUCKY_MONEY_PARTS = "lucky_money_parts",
            LUCKY_MONEY_TYPE = "lucky_money_type";

    /**
     * Three families share this byte declaration and reuse numbers: 1 is LUCKY_MONEY_FOR_GROUP,
     * POST_VIP_STATUS_YES and ACCOUNT_ID_VERFIY_STATUS_YES.
     */
    public static final byte LUCKY_MONEY_FOR_GROUP = 1,
            LUCKY_MONEY_FOR_PRIVATE = 2,
            POST_VIP_STATUS_YES = 1,
            POST_VIP_STATUS_NO = 0,
            ACCOUNT_ID_VERFIY_STATUS_YES = 1,
            ACCOUNT_ID_VERFIY_STATUS_NO = 0;

    /**
     * A String, so it must be compared with equals against "1", not with an int.
     */
    public static final String SKIP_VIEW_ID = "1";
    public static final String CHAT_GROUP_INFO = "chat_groupinfo";
    public static final String NICK_NAME = "nick_name";
    public static final String CHAT_GROUP_PUBLIC_LIST = "chat_group_public";
    public static final String CHAT_GROUP_OFFICIAL_LIST = "chat_group_official";
    /**
     * These keys look like a class path but are plain strings; renaming or moving a class does not
     * change them.
     */
    public static final String CHAT_SELECT_PUBLIC = "com_lorsato_activity_chat_SelectChatPublicGroupActivity_public";
    public static final String CHAT_SELECT_PUBLIC_GROUPS = "select_public_chat_groups";
    public static final String CHAT_SELECT_OFFICIAL = "com_lorsato_activity_chat_SelectChatPublicGroupActivity_official";

    public static final int CHAT_SORT_GROUP_LIST = 1;

    /**
     * MEETING_MEMBER and COMPLAIN_COMMENT are both 1, and COMPLAIN_POST is 0; they belong to
     * different families even though they share one declaration.
     */
    public static final int MEETING_MEMBER = 1,
            PRODUCT_MEMBER= 2,
            COMPLAIN_POST = 0, COMPLAIN_COMMENT = 1,
            GROUP_MEMBER=3;
    /**
     * The products are computed in int and then widened to long: ONE_HOUR = 3,600,000, TWO_HOUR =
     * 7,200,000, ONE_DAY = 86,400,000 ms. All of these fit below the int limit of 2,147,483,647,
     * but a span of 25 days or more written the same way would overflow unless one factor were
     * made long.
     */
    public static final long ONE_HOUR = 1000 * 60 * 60,
            TWO_HOUR = ONE_HOUR * 2,ONE_DAY= 1000 * 60 * 60 * 24;

    /**
     * Equals TAKE_PIC (1); the two belong to different families.
     */
    public static final int LOAD_IMAGE_COMPLETE = 1;

    //请求拍照
    public static final int TAKE_PIC = 1;
    /**
     * 10, so it differs from TAKE_PIC (1) when both are used as codes in the same place.
     */
    public static final int MY_CITY_SELECTION = 10;
    //Phone Sound
    public static final int ME_CHAT_SOUND_BOTH_OFF=0,
            ME_CHAT_SOUND_BELL_ONLY=1,
            ME_CHAT_SOUND_VIBR=10,
            ME_CHAT_SOUND_BOTH_ON=11;

    /**
     * MODE is the key, and its value is one of the three MODE_FOR_* strings.
     */
    public static final String MODE="mode",
            MODE_FOR_PRIVATE_CHAT="mode_for_private_chat",
            MODE_FOR_GROUP_CHAT = "mode_for_group_chat",
    MODE_FOR_SHARE="mode_for_share";
    /**
     * Preference keys; the preference file names are LORSATO_SP and LORSATO_APP below.
     */
    public final static String SP_KEY_IS_FIRST_START_APP = "is_first_start_app";
    public final static String SP_KEY_IS_OBSERVER_CONTACT= "is_observer_contact";

    public static final String LORSATO_SP = "lorsato_sp";

    public static final String CURRENT_LANGUAGE = "current_language";

    // preference:lorsato_app
    public static final String LORSATO_APP = "lorsato_app";
    public static final String HOME_SECTION_SIZE = "home_section_size";

    /**
     * Character limits for input fields; the search, nick name and city limits are all 12.
     */
    public static final int SEARCH_CITY_MAX_LEN= 12;
    public static final int SEARCH_CONTENT_CHARACTER_MAX_LEN= 12;
    public static final int NICK_NAME_CHARACTER_MAX_LEN = 12;
    public static final int SIGNATURE_CHARACTER_LEN = 30;
    public static final int GROUP_NAME_CHARACTER_MAX_LEN = 30;
    /**
     * Group descriptions allow 900 characters, 30 times the 30 allowed for group names.
     */
    public static final int GROUP_DESCRIPTION_CHARACTER_MAX_LEN = 900;
    public static final int EMAIL_CHARACTER_MAX_LEN = 50;
    public static final int URL_CHARACTER_MAX_LEN = 100;
    public static final int ZIP_CODE_CHARACTER_MAX_LEN= 8;
    public static final int RECEIVE_NAME_CHARACTER_MAX_LEN = 40;
    public static final int RECEIVE_PHONE_CHARACTER_MAX_LEN = 20;
    public static final int ADDRESS_DETAIL_CHARACTER_MAX_LEN = 90;

    public static final int PRODUCT_TITLE_MAX_LEN= 30;
    public static final int POST_COMPLAIN_CHARACTER_MAX_LEN= 1000;
    public static final int  CHAT_GROUP_COMPLAIN_MAX_LEN= 1000;

    /**
     * Deal text limits: ship region 200, refund policy 400, message to seller 150.
     */
    public static final int DEAL_SHIP_REGION_MAX_LEN= 200;
    public static final int DEAL_REFUND_POLICY_MAX_LEN= 400;
    public static final int DEAL_MESSAGE2SELLER_MAX_LEN= 150;
    public static final int POST_POLL_QUESTION_CHARACTER_MAX_LEN= 900;

    public static final String FILE_lOGIN_TIME = "login_time";
    public static final String FILE_NAME_AVATAR = "avatar";
    public static final int ORIGINAL_AVATAR_VERSION = 1;
    /**
     * Lucky-money caps: random group (20,000) is twice the per-person group cap (10,000), and
     * private (200,000) is ten times random group; at most 100 parts and 50 description
     * characters.
     */
    public static final int LUCKY_MONEY_MAX_MONEY_FOR_GROUP_EACH = 10000;
    public static final int LUCKY_MONEY_MAX_MONEY_FOR_GROUP_RANDOM = 20000;
    public static final int LUCKY_MONEY_MAX_MONEY_FOR_PRIVATE = 200000;
    public static final int LUCKY_MONEY_MAX_NUM = 100;
    public static final int LUCKY_MONEY_DES_MAX_LEN = 50;
    /**
     * 1000 ms, one second, for turning seconds into milliseconds.
     */
    public static final int THOUSAND_MILLISECONDS = 1000;
    /**
     * Page sizes for list loading: comments 15, products 10, meetings, product members and product
     * contacts 20.
     */
    public static final int COMMENT_LIST_SIZE= 15;
    public static final int PRODUCT_LIST_SIZE= 10;
    public static final int MEETING_LIST_SIZE= 20;
    public static final int PRODUCT_MEMBERS_LIST_SIZE= 20;
    public static final int PRODUCT_CONTACT_SIZE= 20;
    //meeting
    public static final int MEETING_NAME_CHARACTER_MAX_LEN= 30;
    /**
     * Meeting field limits; address allows 180, phone 20 (the same as
     * RECEIVE_PHONE_CHARACTER_MAX_LEN), and company and job 30 each.
     */
    public static final int MEETING_EXTRA_CHARACTER_MAX_LEN= 200;
    public static final int MEETING_ADDRESS_MAX_LEN= 180;
    public static final int MEETING_COMPANY_CHARACTER_MAX_LEN= 30;
    public static final int MEETING_JOB_CHARACTER_MAX_LEN= 30;
    public static final int MEETING_PHONE_CHARACTER_MAX_LEN= 20;

    //android network status change event broadcast
    public static final String ACTION_NET_STATUS_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    //signature permission (declared in the manifest) that runtime receivers require below Android 13, where RECEIVER_NOT_EXPORTED does not exist
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.lorsato.w.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

}
