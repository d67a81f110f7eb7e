/*
 * Holds the account features' shared text keys, action names, integer codes, limits and request
 * addresses as public static final fields, with no methods. String values serve as keys, action
 * names and parameter names, and int values serve as type codes, flags and bounds. LINE_SEPARATOR
 * alone is read at class initialisation. Every other field is a constant expression, so code that
 * uses one takes in its literal value and must be rebuilt when that value changes. The same small
 * numbers, such as 1 and 2, recur across many groups, so a code has meaning only next to the
 * constants it is compared with.
 */
package com.lorsato.w.global;

/**
 * There is no declared constructor, so Java supplies a public no-argument one; the class holds no
 * instance state, so an instance adds nothing over reading the fields statically.
 */
public class AccountGlobal
{

    /**
     * Read once from the JVM system property when the class is first initialised, so a later
     * change to that property is not seen here; the text differs by platform, a line feed on Linux
     * and carriage return plus line feed on Windows.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String COMMUNICATION_VIEW_TAG = "CommunicationViewActivity";
    /**
     * CODE holds the same text as WX_CODE_KEY, "code", so a lookup with either field reaches the
     * same key.
     */
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    /**
     * 编码格式
     */
    public static final String ENCODED_UTF_8 = "UTF-8";

    /**
     * 重新发送VerifyCode设置的时间
     */
    public static final int RESEND_NEED_TIME = 60;
    /**
     * Both flag pairs below use 1 for the positive case and 0 for the negative one, so a value
     * from one pair reads the same in the other.
     */
    public static final String ME_INFO_SEARCH_TYPE = "me_info_search_type";
    public static final int ME_INFO_MATCH = 1;
    public static final int ME_INFO_NOT_MATCH = 0;
    public static final int ME_INFO_EXIST = 1;
    public static final int ME_INFO_NOT_EXIST = 0;
    /**
     * The five location keys use capitalised text such as "DistrictName", unlike the lower-case
     * keys elsewhere; String.equals is case-sensitive, so a lookup must use this exact case.
     */
    public static final String DISTRICT_NAME = "DistrictName";
    public static final String CITY_NAME = "CityName";
    public static final String PROVINCE_NAME = "ProvinceName";
    public static final String CITY_ID = "CityID";
    public static final String PROVINCE_ID = "ProvinceID";


    /**
     * 密码长度
     */
    public static final int PASSWORD_MIN_LEN = 6;
    /**
     * With bounds of 6 and 12, a 6-character password sits on the lower bound and a 13-character
     * one is past the upper; whether a bound itself passes depends on the comparison where it is
     * read. PASSWORD_LENGTH further down holds the same 6 as a separate field.
     */
    public static final int PASSWORD_MAX_LEN = 12;
    public static final String CLOSE_LOGIN_ACTIVITY = "close_login_activity";

    public static final String PHONE_STATUS = "phone_status";

    /**
     * 注册
     */
    public static final int REGIST_EDIT_LENGTH = 8;
    /**
     * REGIST_NICK_NAME_LENGTH holds 12 like PASSWORD_MAX_LEN, but as its own field, so changing
     * one leaves the other unchanged.
     */
    public static final int REGIST_NICK_NAME_LENGTH = 12;



    /**
     * 头像操作
     */
    public static final int AVATAR_PICK = 1;
    /**
     * AVATAR_CUT shares the value 2 with SET_EMAIL, FOR_PAY and HANDED_PHOTO, so a single switch
     * mixing these groups cannot tell them apart by value.
     */
    public static final int AVATAR_CUT = 2;
    public static final String IMAGE_PATH = "image_path";

    /**
     * 验证邮箱 info更改
     */
    public static final int INFO_CHANGE = 1;
    public static final int SET_EMAIL = 2;

    /**
     * 用户个人信息修改
     */
    public static final int CHANGE_ID = 0x1;
    /**
     * These change codes are written in hexadecimal but are plain small ints: 0x1, 0x3, 0x4 and
     * 0x5 are 1, 3, 4 and 5, and no code in this group uses 2.
     */
    public static final int CHANGE_NAME = 0x3;
    public static final int CHANGE_SIGNATURE = 0x4;
    public static final int CHANGE_EMAIL = 0x5;

    /**
     * FOR alipay & 99bill
     */
    public static final int FOR_PAY = 2;

    /**
     * For 选择地址
     */
    public static final int SELECT_ADDRESS = 3;
    /**
     * Passed to String.split this text is a regular expression, and a comma has no special meaning
     * there, so "a,b,,c" splits into "a", "b", "" and "c".
     */
    public static final String SPLIT_MARK = ",";

    public static final int LATEST_VERSION = 0;
    /**
     * With a limit of 25, a result of 60 entries would fill pages of 25, 25 and 10.
     */
    public static final int CONTACT_ONLINE_SEARCH_PAGE_LIMIT_SIZE = 25;
    public static final int NEW_VERSION = 1;

    /**
     * login
     */
    public static final String VERIFY_CODE = "vertify_code";
    /**
     * Only the stored text travels as the key, so VERIFY_CODE's text "vertify_code" must be
     * matched with exactly that spelling, whatever the field is called.
     */
    public static final String WE_CHAT_ID = "wechatId";
    public static final String WEIBO_UID = "weibo_uid";
    public static final String QQ_TOKEN = "qq_token";

    /**
     * 隐藏step layout
     */
    public static final String HIDE_STEP_LAYOUT = "hide_step_layout";
    public static final int HIDE_STEP_LAYOUT_VALUE = 1;
    /**
     * FILE_NAME_HANDED, FILE_NAME_FRONT and FILE_NAME_BACK name the three identity photos, and
     * HANDED_PHOTO, FRONT_SIDED and BACK_SIDED number the same three 2, 3 and 4.
     */
    public static final String FILE_NAME_HANDED = "handed";
    public static final int HANDED_PHOTO = 2;

    public static final int WITHDRAW_NOT_FREE = 0;
    public static final int WITHDRAW_FREE = 1;
    public static final String ID_CARD_STRING = "id_card_string";
    public static final String FILE_NAME_FRONT = "front";
    public static final String FILE_NAME_BACK = "back";
    public static final String ADDRESS_SELECT_TYPE = "address_select_type";
    public static final int ADDRESS_CHANGE = 1;


    /**
     * 接口请求返回值
     */
    public static final int CHECK_DEFAULT_STATUS = 0;
    /**
     * PHONE_DEFAULT_STATUS holds the same 1 as PHONE_NOT_BIND, so the two cannot be told apart by
     * value.
     */
    public static final int PHONE_DEFAULT_STATUS = 1;
    public static final int REFRESH_BLACK_VIEW = 1;
    public static final int PASSWORD_LENGTH = 6;

    /**
     * wx code key
     */
    public static final String WX_CODE_KEY = "code";
    /**
     * Request parameter names for the WX token calls; GRANT_TYPE_VALUE, "authorization_code", is
     * the OAuth 2.0 grant type for trading an authorization code for an access token.
     */
    public static final String WX_APPID_KEY = "appid";
    public static final String WX_GRANT_TYPE_KEY = "grant_type";
    public static final String WX_SECRET_KEY = "secret";

    /**
     * WX 获取ACCESS TOKENS 需要KEY
     */
    public static final String GRANT_TYPE_VALUE = "authorization_code";

    /**
     * WX获取authentication ID

     */
    public static final String WX_AUTH = "wx_auth";
    /**
     * These are local key texts, separate from the parameter names above; WX_CODE's text is
     * "wx_code", not "code", so the two never match each other.
     */
    public static final String WX_CODE = "wx_code";
    public static final String WX_STATE = "wx_state";
    /**
     * WX获取openID
     */
    public static final String WX_OPEN_ID_KEY = "openid";
    /**
     * Field names for the open ID, refresh token and access token, in lower case with underscores,
     * since a key text must match exactly.
     */
    public static final String WX_REFRESH_TOKEN_KEY = "refresh_token";
    public static final String WX_ACCESS_TOKEN_KEY = "access_token";

    /**
     * WX验证access是否过期url
     */
    public static final String COMPARE_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/auth";
    /**
     * WX获取access token
     */
    public static final String GET_ACCESS_TOKE_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * WX刷新refresh tokens
     */
    public static final String GET_REFRESH_TOKE_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
    /**
     * WX获取用户
     */
    public static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Despite the URL in its name, this holds a field name, "headimgurl", not an address.
     */
    public static final String HTTP_WX_HEAD_IMG_URL = "headimgurl";

    /**
     * 区别手机号是否被注册
     */
    public static final int PHONE_NOT_BIND = 1;
    /**
     * Bound status uses 1 and 2 rather than 0 and 1, so a zero value equals neither constant.
     */
    public static final int PHONE_BIND = 2;
    /**
     * 设备标识符
     */
    public static final int DEVICE_NULL = 0x0;
    public static final int DEVICE_IOS = 0x1;
    /**
     * DEVICE_NULL is 0, the default Java gives an int field that is never assigned, so such a
     * field reads as DEVICE_NULL.
     */
    public static final int DEVICE_AND = 0x2;


    /**
     * 关闭app
     */
    public static final String CLOSE_MAIN_ACTIVTIY = "action_close_main_activtiy";
    /**
     * An action's text is not built from its field name: ACTION_ME_INFO_UPDATE_PASSWORD_SUCCESS
     * holds "me_update_password_success" and CLOSE_MAIN_ACTIVTIY holds
     * "action_close_main_activtiy", so matching needs the field or its exact text, not text
     * rebuilt from the name.
     */
    public static final String ACTION_ME_INFO_SEND_CODE_SUCCESS = "me_info_send_code_success";
    public static final String ACTION_ME_INFO_UPDATE_PASSWORD_SUCCESS = "me_update_password_success";
    public static final String ME_INFO_UPDATE_TYPE = "me_info_update_type";
    public static final String ME_INFO_SEND_RESULT = "me_info_send_result";
    public static final String ME_INFO_SEND_TYPE = "me_info_send_type";
    public static final String SEND_TYPE = "send_type";
    public static final String TYPE_OF_CHECK = "type_of_check";
    public static final String ACCOUNT_MERGE_WX_2_PHONE = "account_merge_wx_2_phone";
    public static final String ACCOUNT_PHONE_NUMBER = "phone_number";
    public static final String ACCOUNT_NEW_PHONE_NUMBER = "new_phone";
    public static final String ACCOUNT_SET_TPYE = "account_set_tpye";
    /**
     * Account setting types 0x8, 0x9 and 0xa are 8, 9 and 10; they are declared out of order but
     * stay distinct within their group.
     */
    public static final int TYPE_ACCOUNT_SET_PAYPASS = 0x9;
    public static final int TYPE_ACCOUNT_SET_PASSWORD = 0xa;
    public static final int TYPE_ACCOUNT_SET_PHONE = 0x8;
    public static final String ACTION_SYNC_REFERRAL_BONUS = "sync_referral_bonus";
    public static final String REFERRAL_BONUS_LIST = "referral_bonus_list";
    public static final String TRANSACTION_LOG_LIST = "transaction_log_list";
    public static final String ACCOUNT_IS_NEED_SET_PAYPASS = "account_is_need_set_paypass";
    /**
     * 重置密码
     */
    public static final String TYPE_OF_SET = "type_of_set_paypass";
    /**
     * Many actions come in success and failure pairs whose texts differ only in the last word, for
     * example "me_update_city_success" and "me_update_city_failed".
     */
    public static final String ACTION_ME_INFO_UPDATE_DISTURB_SUCCESS = "me_update_disturb_success";
    public static final String ACTION_ME_INFO_UPDATE_DISTURB_FAILED = "me_update_disturb_failed";
    public static final String ACTION_ME_INFO_UPDATE_CHAT_SOUND_SUCCESS = "me_update_chat_sound_success";
    public static final String ACTION_ME_INFO_UPDATE_CITY_SUCCESS = "me_update_city_success";
    public static final String ACTION_ME_INFO_UPDATE_CITY_FAILED = "me_update_city_failed";
    public static final String ACTION_ME_INFO_UPDATE_AVATAR_SUCCESS = "me_update_avatar_success";
    public static final String ACTION_ME_INFO_UPDATE_AVATAR_FAILED = "me_update_avatar_failed";
    public static final String ACTION_ME_INFO_UPDATE_CHAT_SOUND_FAILED = "me_update_chat_sound_failed";
    public static final String ACTION_ME_INFO_UPDATE_SIGNATURE_SUCCESS = "me_update_signature_success";
    public static final String ACTION_ME_INFO_UPDATE_SIGNATURE_FAILED = "me_update_signature_failed";
    public static final String ACTION_ME_INFO_UPDATE_SEX_SUCCESS = "me_update_sex_success";
    public static final String ACTION_ME_INFO_UPDATE_SEX_FAILED = "me_update_sex_failed";
    public static final String ACTION_ME_INFO_UPDATE_EMAIL_SUCCESS = "me_update_email_success";
    public static final String ACTION_ME_INFO_UPDATE_EMAIL_FAILED = "me_update_email_failed";
    public static final String ACTION_ME_INFO_UPDATE_ACCOUNT_MERGE_SUCCESS = "action_me_info_update_account_merge_success";
    public static final String ACTION_ME_INFO_UPDATE_ACCOUNT_MERGE_FAILED = "action_me_info_update_account_merge_failed";
    public static final String ACTION_ME_INFO_UPDATE_NAME_SUCCESS = "me_update_name_success";
    public static final String ACTION_ME_INFO_UPDATE_NAME_FAILED = "me_update_name_failed";
    public static final String ACTION_ME_INFO_UPDATE_PAY_PASSWORD_SUCCESS = "me_update_pay_password_success";
    public static final String ACTION_ME_INFO_UPDATE_PAY_PASSWORD_FAILED = "me_update_pay_password_failed";
    public static final String ACTION_ME_INFO_UPDATE_SET_NEW_PHONE_SUCCESS = "me_update_set_new_phone_success";
    public static final String ACTION_ME_INFO_UPDATE_NEW_PHONE_SUCCESS = "me_update_new_phone_success";
    public static final String ACTION_ME_INFO_UPDATE_PASSWORD_FAILED = "me_update_password_failed";
    public static final String ACTION_ME_INFO_UPDATE_SET_NEW_PHONE_FAILED = "me_update_set_new_phone_failed";
    public static final String ACTION_ME_INFO_UPDATE_NEW_PHONE_FAILED = "me_update_new_phone_failed";
    public static final String ACTION_ME_CHECK_PHONE_IS_EXIST = "action_me_check_phone_is_exist";
    public static final String ACTION_ME_CHECK_PAY_PASSWORD = "action_me_check_pay_password";
    public static final String ACTION_ME_COMPARE_PAY_PASSWORD = "action_me_compare_pay_password";
    public static final String ACTION_ME_INFO_GET_PAYPASS_SUCCESS = "me_info_get_paypass_success";
    public static final String ACTION_ME_INFO_SYNC_BACK_IMAGE_SUCCESS = "me_sync_back_image_success";
    public static final String ACTION_ME_INFO_SYNC_FRONT_IMAGE_SUCCESS = "me_sync_front_image_success";
    public static final String ACTION_ME_INFO_SYNC_HOLD_IMAGE_SUCCESS = "me_sync_hold_image_success";
    public static final String ACTION_ME_INFO_SYNC_CITIZEN_ID_SUCCESS = "me_sync_citizen_id_success";
    public static final String ACTION_ME_INFO_SYNC_CASH_SUCCESS = "me_info_sync_cash_success";
    public static final String ACTION_ME_INFO_SYNC_SUCCESS = "me_info_sync_me_info_success";
    public static final String ACTION_ME_SYNC_TRANSACTION_LOG_LIST = "me_sync_transaction_log_list";
    public static final String ACTION_ME_REFERRAL_BONUS_LIST = "me_referral_bonus_list";
    public static final String ACTION_ME_WITHDRAW_SUCCESS = "me_withdraw_success";
    public static final String ACTION_ME_SEND_EMAIL_CODE_SUCCESS = "action_me_send_email_code_success";
    public static final String ACTION_ME_CHECK_EMAIL_IS_EXIST = "action_me_check_email_is_exist";
    public static final String ACTION_ME_INFO_UPDATE_PHONE_PAY_LOGIN_PASSWORD_SUCCESS = "me_update_pay_login_password_success";
    public static final String ACTION_ME_INFO_UPDATE_PHONE_PAY_LOGIN_PASSWORD_FAILED = "me_update_pay_login_password_failed";
    public static final String ACTION_ME_CHECK_PHONE_BIND = "action_me_check_phone_bind";
    public static final String ACTION_ME_WITHDRAW_FAILED = "me_withdraw_failed";
    /**
     * Withdrawal bounds are 5 and 100000, with no unit stated; the minimum stays below the
     * maximum.
     */
    public static final int WITHDRAW_MIN_AMOUNT = 5;
    public static final int WITHDRAW_MAX_AMOUNT = 100000;
    public static final String ACTION_CASH = "action_cash";
    /**
     * With a recharge minimum of 100 and a withdrawal minimum of 5, an amount of 50 clears the
     * withdrawal minimum yet falls short of the recharge one.
     */
    public static final int RECHARGE_MIN_AMOUNT = 100;
    public static final int RECHARGE_MAX_AMOUNT = 200000;
    public static final String ME_VERIFY_NOTIFY = "me_verify_notify";
    public static final String ACTION_ME_GET_WX_PAY_SUCCESS = "me_get_wx_pay_success";
    public static final String ACTION_ME_GET_WX_PAY_ID_SUCCESS = "me_get_wx_pay_id_success";
    public static final String ACTION_ME_GET_WX_PAY_ID_FAILED = "me_get_wx_pay_id_failed";
    public static final String ACTION_ME_GET_PAY_KEY_SUCCESS = "me_get_pay_key_success";
    public static final String ACTION_ME_GET_PAY_KEY_FAILED = "me_get_pay_key_failed";
    public static final String ACTION_ME_DEPOSIT_NOT_ENOUGH = "me_deposit_not_enough";
    public static final String ACTION_ME_BALANCE_NOT_ENOUGH = "me_balance_not_enough";


    /**
     * 钱包操作ACTION
     */
    public static final String BALANCE_TRANSACTION = "balance_transaction";
    public static final String ME_ORDER_WX_PAY_RESULT = "me_wx_pay_result";

    /**
     * 镀金余额与红利余额转入转出
     */
    public static final int BALANCE_2_DEPOSIT = 1;
    /**
     * Transfer directions are 1 and 2; FOR_RECHARGE at 10 stays clear of both, so it never equals
     * either direction.
     */
    public static final int DEPOSIT_2_BALANCE = 2;
    public static final int FOR_RECHARGE = 10;
    /**
     * 添加地址
     */
    public static final String ADDRESS_MERGE = "address_merge";
    /**
     * Address input types are 1, 2, 4 and 5; this group has no 3, the value SELECT_ADDRESS uses.
     */
    public static final int ADD_RECEIVE_NAME = 1;
    public static final int ADD_RECEIVE_PHONE = 2;
    public static final String ADDRESS_INPUT_TYPE = "address_input_type";
    public static final int ADD_ADDRESS_DETAIL = 4;
    public static final String ADDRESS_DETAIL = "address_detail";
    public static final int ADD_ADDRESS_ZIP = 5;
    public static final String ADDRESS_ZIP_CODE = "address_zip_code";
    public static final String SEARCH_TYPE = "search_type";
    public static final String ADDRESS_INPUT_VALUE = "address_input_value";
    public static final String ADDRESS_INPUT_INFO = "address_input_info";
    public static final String ADDRESS_DETAIL_BLOCK = "address_detail_block";
    public static final String BALANCE = "balance";
    public static final String DEPOSIT = "deposit";
    public static final String CHANGE_PASSWORD_ACTIVITY_GET_PASSWORD = "change_password_activity_get_password";
    public static final String PAYPASS = "paypass";
    public static final String PAY_PASS_OPTIONAL_INPUT = "pay_optional_input";
    /**
     * Check types are 3 for phone, 4 for pay password and 6 for password; this group uses no 5.
     */
    public static final int CHANGE_PAYPASS_CHENCK = 4;
    public static final int CHANGE_PHONE_CHENCK = 3;
    public static final int CHANGE_PASSWORD_CHECK = 6;
    public static final String ME_ACTION_TYPE = "me_action_type";
    public static final String TYPE_ACCOUNT_MERGE_WX_2_PHONE = "type_account_merge_wx_2_phone";
    public static final int TYPE_PHONE_RELATED_WECHAT = 2;
    public static final int TYPE_PHONE_RELATED_QQ = 3;

    /**
     * DELAY_TIME and PERIOD_TIME below both hold 1000 as separate fields, so one can change
     * without the other.
     */
    public static final int DELAY_TIME = 1000;
    public static final String PASSWORD_OR_PAYPASS_CHANGE = "password_or_paypass_change";
    public static final int DELETE_ALL_CHAT_MESSAGE = 2;
    public static final int MAX_LEN_CONTROL = 1;
    /**
     * 通讯清除数据与聊天数据
     */
    public static final int CLEAN_UP_CACHE = 1;
    public static final int LOGOUT = 3;
    /**
     * 修改通行证密码
     */
    public static final int IS_FROM_CHANGE_PWD_ACTIVITIY = 1;
    /**
     * 0 is the first position of a Java array, list or string.
     */
    public static final int START_INDEX = 0;
    /**
     * This is the String "0", not the int 0, so under String.equals it matches only the text "0"
     * and never an int code.
     */
    public static final String DEFAULT_LOGIN_TYPE = "0";
    /**
     * Recharge channel codes 1, 2 and 3 are distinct; RECHARGE_99BILL shares 2 with FOR_PAY.
     */
    public static final int RECHARGE_WX = 1;
    public static final int RECHARGE_99BILL = 2;
    public static final int RECHARGE_ALIPAY = 3;
    public static final int PERIOD_TIME = 1000;
    public static final int FRONT_SIDED = 3;
    public static final int BACK_SIDED = 4;


}
