/*
 * Defines the meeting feature's shared constants and nothing else, with no methods and no mutable
 * state. The strings fall into identifier values, most of them in success and failed pairs, and
 * key strings such as meeting_id or meeting_price. The numbers are int and byte codes, limits,
 * request codes, form-field indices, and payment result codes stored as strings. Every field is a
 * static final constant set from a literal, so code that reads them depends only on these values.
 * Several values are deliberately or incidentally equal, so callers comparing by value cannot tell
 * such names apart.
 */
package com.lorsato.w.global;

/**
 * Each field is a compile-time constant, so the Java compiler copies its value into every class
 * that uses it. Changing a value here does not reach those classes until they are recompiled too.
 */
public class MeetingGlobal {
    public static final String MEETING_ORDER_WX_PAY_RESULT = "meeting_wx_pay_result";

    public static final String ACTION_MEETING_WX_PAY_SUCCESS = "action_meeting_wx_pay_success";

    /**
     * In most success/failed pairs the two values differ only in the final word, for example
     * my_meeting_query_success and my_meeting_query_failed. Code that matches by exact string must
     * check both members of a pair to see either outcome.
     */
    public static final String ACTION_MY_MEETING_QUERY_SUCCESS = "my_meeting_query_success";

    public static final String ACTION_MEETING_GROUP_LIST_SUCCESS = "meeting_group_list_success";

    public static final String ACTION_MEETING_GROUP_LIST_FAILED = "meeting_group_list_failed";

    public static final String ACTION_MY_MEETING_QUERY_FAILED = "my_meeting_query_failed";

    /**
     * 0x20 is 32 in decimal, the same int as VK_SPACE further down. Once stored as a plain int, a
     * cancel status and that key code hold an identical number.
     */
    public static final int MEETING_STATUS_CANCEL = 0x20;

    public static final String ACTION_MEETING_ADD_OPERATOR = "action_meeting_add_operator";

    public static final String ACTION_MEETING_DELETE_OPERATOR = "action_meeting_delete_operator";

    public static final String ACTION_MEETING_OPERATORS = "action_meeting_operators";

    public static final String ACTION_MEETING_CITY_CHANGE = "action_meeting_city_change";

    public static final String ACTION_MEETING_ALIPAY_ORDER_INFO_FAILED = "action_meeting_alipay_order_info_failed";

    public static final String ACTION_MEETING_ALIPAY_ORDER_INFO_SUCCESS = "action_meeting_alipay_order_info_success";

    public static final String ACTION_MEETING_GET_PAY_KEY_SUCCESS = "meeting_get_pay_key_success";

    public static final String ACTION_MEETING_GET_PAY_KEY_FAILED = "meeting_get_pay_key_failed";

    public static final String ACTION_MEETING_GET_WX_PAY_SUCCESS = "action_meeting_get_wx_pay_success";

    public static final String ACTION_MEETING_GET_WX_PREPAY_ID_SUCCESS = "action_meeting_get_wx_prepay_id_success";

    public static final String ACTION_MEETING_GET_WX_PREPAY_ID_FAILED = "action_meeting_get_wx_prepay_id_failed";

    public static final String ACTION_MEETING_ALREADY_CHECK_IN = "action_meeting_already_check_in";

    public static final String ACTION_MEETING_CHECK_IN = "action_meeting_check_in";

    public static final String ACTION_MEETING_MEMBER_SEARCH = "action_meeting_member_search";

    /*买的数量和预计人数不符合*/
    public static final String ACTION_MEETING_NUM_BOUGHT_ERROR = "action_meeting_num_bought_error";

    public static final String ACTION_SEARCH_SUBMIT_MEETING_SUCCESS = "search_submit_meeting_success";

    public static final String ACTION_SEARCH_SUBMIT_MEETING_FIALED = "search_submit_meeting_failed";

    public static final String MEETING_LIST = "meeting_list";

    /**
     * The value 1 is shared by MEETING_VIEW, MAX_LEN_CONTROL, PURCHASE, MEETING_IS_VALID,
     * REQUESTCODE_TITLE, FORM_FIELD_MUST_INPUT, FORM_TYPE_PHONE and COMMENT_READ. A stored 1
     * therefore only means something together with the field it came from.
     */
    public static final int MEETING_VIEW = 1;

    public static final String ADD_MEETING_SUCCESS = "add_meeting_success";

    public static final String MEETING_NEED_PAID_QUANTITY = "meeting_need_paid_quantity";

    /**
     * This is an int limit of 10, unlike MEETING_MAX_COMPANIONS, which is the string
     * meeting_max_companions. The two names differ by one letter but have different types and
     * roles.
     */
    public static final int MEETING_MAX_COMPANION = 10;

    public static final String MEETING_TITLE = "meeting_title";

    public static final String ACTION_MEETING_TIME_OUT = "meeting_time_out";

    public static final String ACTION_MEETING_COMMENT_MSG_SIZE = "comment_msg_size";

    public static final String ACTION_SEARCH_MEETING_COMMENT_TIME_OUT = "search_meeting_comment_out_time";

    public static final String ACTION_SEARCH_MEETING_TIME_OUT = "search_meeting_out_time";

    public static final int MAX_LEN_CONTROL = 1;

    public static final String ACTION_MEETING_IS_NOT_VALID = "meeting_is_not_valid";

    public static final String ACTION_MEETING_NOT_EXISIT = "meeting_not_exisit";

    public static final String ACTION_MEETING_SOLD_OUT = "meeting_sold_out";

    public static final String ACTION_MEETING_ACCOUNT_CASH_NOT_ENOUGH = "meeting_account_cash_not_enough";

    public static final String ACTION_MEETING_EDIT_MAX_COMPANIONS_FAILD = "meeting_edit_max_cpmpanions_faild";

    public static final String ACTION_MEETING_EDIT_MAX_PARTICIPANTS_FAILD = "meeting_edit_max_participants_faild";

    public static final String COMMENT_MSG_LIST = "meeting_comment_msg_list";

    /**
     * This is a float, so it widens when multiplied by a double price. 0.98f is stored as roughly
     * 0.98000001907, so a price of 100.0 gives about 98.0000019, not exactly 98. Rounding to cents
     * is needed before showing or comparing such a result.
     */
    public static final float MEETING_EARNING_RATE = 0.98f;

    /**
     * Together with MEETING_MIN_PRICE of 1.00, this gives the price bounds as doubles. Whether a
     * bound itself counts as allowed depends on the comparison the caller uses, since these fields
     * fix only the two numbers.
     */
    public static final double MEETING_MAX_PRICE = 1000000.00;

    public static final double MEETING_MIN_PRICE = 1.00;

    public static final int PURCHASE = 1;

    /**
     * MAX_QUANTITY is 1000, far below MEETING_MAX_PARTICIPANT of 1000000000. A quantity and a
     * participant cap are bounded separately.
     */
    public static final int MAX_QUANTITY = 1000;

    /**
     * The value lacks the action_ prefix that ACTION_MEETING_ALL_REGIST_MEMBER carries
     * (action_meeting_all_regist_member). The two strings are distinct despite the shared stem.
     */
    public static final String MEETING_ALL_REGIST_MEMBER = "meeting_all_regist_member";

    public static final int MEETING_DEFAULT = 10;

    public static final String ACTION_EDIT_REJECT_MEETING_FAILED = "edit_reject_meeting_failed";

    public static final String ACTION_EDIT_REJECT_MEETING_SUCCESS = "edit_reject_meeting_success";

    public static final String ACTION_MEETING_SEARCH_BY_KEY_FAILED = "meeting_search_failed";

    public static final String ACTION_MEETING_SEARCH_BY_KEY_SUCCESS = "meeting_search_success";

    public static final String MEETING_GROUP_LIST = "meeting_group_list";

    public static final String MEETING_GROUP_ID = "meeting_group_id";

    public static final String MEETING_MODEL = "meeting_model";

    public static final String MEETING_TEXT = "meeting_text";

    public static final String MEETING_ID = "meeting_id";

    /**
     * The same string, meeting_purchase_success, is also the value of
     * ACTION_DEAL_PURCHASE_SUCCESS. The two names are interchangeable wherever strings are
     * compared.
     */
    public static final String ACTION_MEETING_PURCHASE_SUCCESS = "meeting_purchase_success";

    /**
     * Shares its value meeting_purchase_failed with ACTION_DEAL_PURCHASE_FAILED.
     */
    public static final String ACTION_MEETING_PURCHASE_FAILED = "meeting_purchase_failed";

    public static final String ACTION_MEETING_COMMENT_ADD_SUCCESS = "meeting_comment_add_success";

    public static final String ACTION_MEETING_COMMENT_ADD_FAILED = "meeting_comment_add_failed";

    public static final String ACTION_JOIN_COMMENT_SUCCESS = "meeting_join_comment_success";

    public static final String ACTION_JOIN_COMMENT_FAILED = "meeting_join_comment_failed";

    public static final String ACTION_LEAVE_COMMENT_SUCCESS = "meeting_leave_comment_success";

    public static final String ACTION_LEAVE_COMMENT_FAILED = "meeting_leave_comment_failed";

    public static final String ACTION_MEETING_MEMBER_LIST_SUCCESS = "meeting_member_list_success";

    public static final String ACTION_MEETING_MEMBER_LIST_FAILED = "meeting_member_list_failed";

    public static final String ACTION_MEETING_DETAIL_SUCCESS = "meeting_detail_success";

    public static final String MEETING_FORM_TYPE = "meeting_form_type";

    public static final String MEETING_IS_DUPLICATE = "meeting_is_duplicate";

    public static final String ACTION_MEETING_REGIST_FREE_SUCCESS = "meeting_regist_free_success";

    public static final String ACTION_MEETING_REGIST_FREE_FAILED = "meeting_regist_free_failed";

    /**
     * Because this equals ACTION_MEETING_PURCHASE_SUCCESS as a constant, both names refer to one
     * interned String, so even == returns true. Both cannot appear as case labels in the same
     * switch, because Java rejects duplicate case values.
     */
    public static final String ACTION_DEAL_PURCHASE_SUCCESS = "meeting_purchase_success";

    public static final String ACTION_DEAL_PURCHASE_FAILED = "meeting_purchase_failed";

    public static final String ACTION_MEETING_COMMENT_SYNC_SUCCESS = "meeting_comment_sync_success";

    public static final String ACTION_MEETING_COMMENT_SYNC_FAILED = "meeting_comment_sync_failed";

    public static final String ACTION_DEAL_CANCEL_ORDER_SUCCESS = "meeting_cancel_order_success";

    public static final String ACTION_DEAL_MEMBER_SYNC_SUCCESS = "meeting_member_sync_success";

    public static final String ACTION_DEAL_MEMBER_SYNC_NULL = "meeting_member_sync_null";

    public static final String ACTION_DEAL_SYNC_SUCCESS = "meeting_sync_success";

    public static final String ACTION_DEAL_SYNC_NULL = "meeting_sync_null";

    public static final String ACTION_MEETING_CANCEL_REGIST_SUCCESS = "meeting_cancel_regist_success";

    public static final String ACTION_MEETING_CANCEL_REGIST_FAILED = "meeting_cancel_regist_failed";

    public static final String ACTION_MEETING_MODIFY_SUCCESS = "meeting_modify_success";

    public static final String ACTION_MEETING_MODIFY_FAILED = "meeting_modify_failed";

    public static final String ACTION_MEETING_CANCEL_SUCCESS = "meeting_cancel_success";

    public static final String ACTION_MEETING_CANCEL_FAILED = "meeting_cancel_failed";

    /**
     * This value begins with captain_ rather than the meeting_ prefix its neighbours use. A match
     * on a meeting_ prefix would not catch it.
     */
    public static final String ACTION_HOST_HISTORY_QUERY_SUCCESS = "captain_host_query_success";

    public static final String ACTION_HOST_HISTORY_QUERY_FAILED = "captain_host_query_failed";

    public static final String ACTION_MEETING_REVIEW_SUCCESS = "meeting_review_success";

    public static final String ACTION_MEETING_REVIEW_FAILED = "meeting_review_failed";

    public static final String ACTION_MEETING_DELETE_SUCCESS = "meeting_delete_success";

    public static final String ACTION_MEETING_DELETE_FAILED = "meeting_delete_failed";

    public static final String ACTION_MEETING_RECOMMEND_SUCCESS = "meeting_recommend_query_success";

    public static final String ACTION_MEETING_RECOMMEND_FAILED = "meeting_recommend_query_failed";

    public static final String ACTION_MEETING_SEARCH_LIST_QUERY = "meeting_search_list_query";

    public static final String ACTION_MEETING_HOME_FUTURE_LIST_QUERY = "meeting_home_future_list_query";

    public static final String ACTION_MEETING_HOME_CURRENT_LIST_QUERY = "meeting_home_current_list_query";

    public static final String ACTION_MEETING_HOME_PAST_LIST_QUERY = "meeting_home_past_list_query";

    public static final String ACTION_MEETING_DELETE_RELATED_GROUP = "meeting_delete_related_group";

    public static final String ACTION_MEETING_MEMBER_MODIFY_FAILED = "meeting_member_modify_failed";

    public static final String ACTION_MEETING_MEMBER_MODIFY_SUCCESS = "meeting_member_modify_success";

    public static final String ACTION_MEETING_MEMBER_SEARCH_SUCCESS = "meeting_member_search_success";

    public static final String ACTION_MEETING_MEMBER_SEARCH_FAILED = "meeting_member_search_failed";

    public static final String ACTION_COMMENT_SYSTEM_MSG_CANCEL_REFUND = "comment_cancel_refund";

    public static final String ACTION_COMMENT_SYSTEM_MSG_CANCEL_FREE = "comment_cancel_free";

    public static final String ACTION_COMMENT_SYSTEM_MSG_MEETING_MODIFY = "comment_meeting_modify";

    public static final String ACTION_COMMENT_SYSTEM_MSG_CLOSED_FAILED = "comment_closed_failed";

    public static final String ACTION_COMMENT_SYSTEM_MSG_CLOSED_SUCCESS = "comment_closed_success";

    public static final String ACTION_MEETING_APPLY_RELATE_GROUP_SUCCESS = "meeting_apply_related_group_success";

    public static final String ACTION_MEETING_APPLY_RELATE_GROUP_FAILED = "meeting_apply_related_group_failed";

    public static final String ACTION_MEETING_APPLY_RELATE_GROUP_EXISIT = "meeting_apply_related_group_exsist";

    public static final String ACTION_MEETING_APPLY_RELATE_GROUP_DISCONNECT = "meeting_apply_related_group_disconnect";

    public static final String ACTION_MEETING_APPLY_RELATE_GROUP_NOT_EXISIT = "meeting_apply_related_group_not_exsist";

    public static final String ACTION_DEAL_APPLY_REFUND_SUCCESS = "meeting_apply_refund_success";

    public static final String ACTION_DEAL_APPLY_REFUND_FAILED = "meeting_apply_refund_failed";

    public static final String ACTION_DEAL_CANCEL_ORDER_FAILED = "meeting_cancel_order_failed";

    /**
     * The value starts with product_, not meeting_, so it sits outside the naming pattern of the
     * surrounding meeting identifiers.
     */
    public static final String ACTION_MEETING_MEMBER_IN_MY_BLOCK = "product_member_on_your_block";

    public static final String ACTION_MEETING_QUANTITY_NOT_ENOUGH = "meeting_quantity_not_enough";

    public static final String ACTION_MEETING_ADD_SUCCESS = "meeting_add_success";

    public static final String ACTION_MEETING_ADD_FAILED = "meeting_add_failed";

    /**
     * 1000000000 fits in an int, whose maximum is 2147483647, and so does twice that value. Three
     * times it, 3000000000, overflows an int and wraps to a negative number, so sums or products
     * with it need long arithmetic.
     */
    public static final int MEETING_MAX_PARTICIPANT = 1000000000;

    public static final String ACTION_MEETING_GIVE_UP_SUCCESS = "meeting_giveup_success";

    public static final String ACTION_MEETING_GIVE_UP_FAILED = "meeting_giveup_failed";

    /**
     * 32 is the code of the space character in ASCII and Unicode. It is also numerically equal to
     * MEETING_STATUS_CANCEL (0x20).
     */
    public static final int VK_SPACE = 32;

    public static final String ACTION_MEETING_DETAIL_FAILED = "meeting_detail_failed";

    public static final String ACTION_MEETING_ALL_REGIST_MEMBER = "action_meeting_all_regist_member";

    public static final String ACTION_MEETING_MY_REFERRALS = "meeting_my_referrals";

    public static final String ACTION_MEETING_MINE_LIST_QUERY = "meeting_mine_list_query";

    public static final String FROM_VIEW = "from_view";

    public static final String MEETING_MINE_TYPE = "meeting_mine_type";

    public static final String MEETING_MEMBER_TYPE = "meeting_member_type";

    public static final String MEETING_MEMBER_MODEL = "meeting_member_model";

    public static final String MEETING_MYSELF_MEMBER = "meeting_myself_member";

    public static final String MEETING_PARENT_MEMBER = "meeting_parent_member";

    public static final String MEETING_MEMBER_LIST = "meeting_member_list";

    public static final String MEETING_CHILD_MEMBERS = "meeting_child_members";

    public static final String MEETING_FORM_STR = "meeting_form_str";

    public static final String MEETING_REFFERED_ID = "meeting_reffere_id";

    public static final String MEETING_HOST_ID = "meeting_host_id";

    public static final String MEETING_FORM_EXTRA1 = "meeting_form_extra1";

    public static final String MEETING_FORM_EXTRA2 = "meeting_form_extra2";

    public static final String MEETING_FORM_CONFIRM = "meeting_form_confirm";

    public static final String MEETING_FORM_DATA = "meeting_form_data";

    public static final String MEETING_OPERATORS = "meeting_operators";

    public static final String MEETING_MAX_PARTICIPANTS = "meeting_max_participants";

    public static final String MEETING_MAX_COMPANIONS = "meeting_max_companions";

    public static final String MEETING_MEMBER_ID = "meeting_member_id";

    /**
     * MEETING_IS_VALID is 1 and CLOSE_MEETING_NOT_VALID is 11. These are separate int codes, not a
     * flag pair, and only the exact numbers are fixed here.
     */
    public static final int MEETING_IS_VALID = 1;

    public static final int CLOSE_MEETING_NOT_VALID = 11;

    public static final String MEETING_RELATED_STATUS = "meeting_related_status";

    public static final String PAY_KEY = "pay_key";

    public static final String MEETING_TIME_ATTEND = "meeting_time_attend";

    public static final String MEETING_PRICE = "meeting_price";

    public static final String MEETING_QUANTITY = "meeting_quantity";

    public static final String MEETING_NUM_BOUGHT_LIST = "meeting_num_bought_list";

    public static final String MEETING_CONTENT_LIST = "meeting_content_list";

    /**
     * Payment results are Strings, not ints. They must be compared with equals, and a numeric
     * response value has to be converted to text before matching against these codes.
     */
    public static final String PAY_RESULT_SUCCESS = "1";

    public static final String PAY_RESULT_FAILE_VERIFY_CODE_WRONG = "50001";

    public static final String PAY_RESULT_FAILE_ACCOUNT_NULL = "10006";

    public static final String PAY_RESULT_FAILE_CONTACT_WAY_WRONG = "10008";

    public static final String PAY_RESULT_FAILE_PAY_TIME_OUT = "10038";

    public static final String PAY_RESULT_FAILE_BANK_ACCOUNT_WRONG = "10042";

    public static final String PAY_RESULT_FAILE_ID_WORONG = "10059";

    public static final String PAY_RESULT_FAILE_ACCOUNT_BANK_WRONG = "10024";

    public static final String PAY_RESULT_FAILE_SUM_INSUFFICIENT = "50009";

    /**
     * PAY_RESULT_FAILE is 2, next to PAY_RESULT_SUCCESS of 1. The five-digit codes around them are
     * separate failure strings, and each matches only by exact text.
     */
    public static final String PAY_RESULT_FAILE = "2";

    /**
     * TYPE_FUTURE, TYPE_PAST and TYPE_INSESSION number the states 1, 2 and 3. The MEETING_FUTURE,
     * MEETING_INSESSION and MEETING_PAST bytes below number them 0, 1 and 2 in a different order.
     * TYPE_FUTURE therefore equals MEETING_INSESSION, so a byte must be read against the scheme it
     * was produced with.
     */
    public static final byte TYPE_FUTURE = 1;

    public static final int COMMENT_UNREAD = 0;

    public static final int COMMENT_READ = 1;

    public static final String COMMENT_IS_SHOW_DELETE = "comment_is_show_delete";

    public static final byte TYPE_PAST = 2;

    public static final byte TYPE_INSESSION = 3;

    /**
     * The seven REQUESTCODE values are all distinct and cover 1 through 7 (title 1, address 2, up
     * to submit 7). Adding another code means picking a number outside that set to keep them
     * distinguishable.
     */
    public static final int REQUESTCODE_ADDRESS = 2;

    public static final int REQUESTCODE_TITLE = 1;

    public static final int REQUESTCODE_REFUND_POLICY = 3;

    public static final int REQUESTCODE_COVER_SELECT = 4;

    public static final int REQUESTCODE_PIC_SELECT = 5;

    public static final int REQUESTCODE_APPLICATION_FORM = 6;

    public static final int REQUESTCODE_SUBMIT_MEETING = 7;

    /**
     * This is the zero-based byte scheme: future 0, in session 1, past 2. MEETING_DETAIL of 3 is
     * an int, not a fourth member of it.
     */
    public static final byte MEETING_FUTURE = 0;

    public static final byte MEETING_INSESSION = 1;

    public static final byte MEETING_PAST = 2;

    public static final int MEETING_DETAIL = 3;

    public static final String COMMENT_IMG_URL = "comment_img_url";

    public static final String COMMENT_MSG_TYPE = "meeting_comment_msg_type";

    /**
     * Comment content types are the strings text and image. Meeting content types below use the
     * bytes 1 and 2 instead, so the two kinds of content are told apart by different value types.
     */
    public static final String COMMENT_CONTENT_TYPE_TEXT = "text";

    public static final String COMMENT_CONTENT_TYPE_IMAGE = "image";

    public static final String COMMENT_MODEL = "comment_model";

    public static final byte MEETING_CONTENT_TYPE_TEXT = 1;

    public static final byte MEETING_CONTENT_TYPE_IMG = 2;

    public static final String COMMENT_ID = "comment_id";

    public static final String COMMENT_IMG_PATH = "comment_img_path";

    /**
     * A comment is capped at 1000 for its length limit and 9 for added images. Both are plain ints
     * with no unit beyond what the caller applies.
     */
    public static final int MEETING_COMMENT_MAX_LEN = 1000;

    public static final int MEETING_COMMENT_ADD_IMG_LIMIT = 9;

    public static final int MEETING_GROUP_STATUS_WAITING = 0;

    public static final int MEETING_GROUP_STATUS_ON = 1;

    public static final int INPUT_FORM_CONTENT = 2;

    /**
     * Seven characters, the same count as FORM_FIELD_NUM_IN_DB and as the FORM_TYPE indices 0
     * through 6.
     */
    public static final String MEETING_FORM_NULL = "0000000";

    /**
     * The empty-string concatenation is folded at compile time, so the value is just (EEEE). If
     * given to SimpleDateFormat, EEEE prints the full weekday name, and the parentheses, not being
     * pattern letters, come out literally, for example (Monday) in an English locale.
     */
    public static final String MEETING_WEEK_FORMAT = "" + "(EEEE)";//周的格式

    /**
     * The three requirement levels are 0 for no input, 1 for must input and 2 for optional. Any
     * other number falls outside these constants.
     */
    public static final int FORM_FIELD_MUST_INPUT = 1;

    public static final int FORM_FIELD_OPTIONAL_INPUT = 2;

    public static final int FORM_FIELD_NO_INPUT = 0;

    /**
     * FORM_TYPE values run contiguously from 0 (name) to 6 (the second extra field). This lets
     * them serve as zero-based positions in an array of length FORM_FIELD_NUM_IN_DB.
     */
    public static final int FORM_TYPE_NAME = 0;

    public static final int FORM_TYPE_PHONE = 1;

    public static final int FORM_TYPE_EMAIL = 2;

    public static final int FORM_TYPE_COMPANY = 3;

    public static final int FORM_TYPE_JOB = 4;

    public static final int FORM_TYPE_EXTRA1 = 5;

    public static final int FORM_TYPE_EXTRA2 = 6;

    /**
     * A loop of i from 0 while i < 7 visits each FORM_TYPE index exactly once. A new field type
     * needs this count raised to stay in step.
     */
    public static final int FORM_FIELD_NUM_IN_DB = 7;

    /**
     * Key string form_content_arr, distinct from the meeting_form_* keys above, which all carry
     * the meeting_ prefix.
     */
    public static final String FORM_CONTENT_ARR = "form_content_arr";
}
