/*
 * Holds the shared constants of the product, deal, comment and payment code as public static final
 * fields, with no methods, state or call order. The numeric fields form small code sets stored as
 * byte or int, most of them short runs of consecutive values. The String fields are fixed keys and
 * action names, matched by their text. Every field is a compile-time constant, so the Java
 * compiler copies each value into the classes that read it, and a changed value reaches them only
 * after they are recompiled. Several sets reuse the same numbers, so a value alone does not say
 * which set it came from.
 */
package com.lorsato.w.global;

public class ProductGlobal {
    /**
     * DEAL_PAST is 0, just below the four TYPE_ values 1 to 4 that follow, so all five are
     * distinct and can share one switch.
     */
    public static final byte DEAL_PAST = 0;
    public static final byte TYPE_PRODUCT = 1;
    public static final byte TYPE_PRICE = 2;
    public static final byte TYPE_SERVICE = 3;
    public static final byte TYPE_SALES_FEEDBACK = 4;
    /**
     * MY_ORDER equals TYPE_PRODUCT, both 1. A switch that lists both as case labels does not
     * compile, and a stored 1 cannot say which was meant.
     */
    public static final byte MY_ORDER = 1;

    /**
     * This set runs 0 to 3 and reuses the TYPE_ prefix of the set above. TYPE_JOINED and
     * TYPE_PRODUCT are both 1, and TYPE_COMMENT and TYPE_SERVICE are both 3, so mixing the two
     * sets in one field or switch loses which one was meant.
     */
    public static final byte TYPE_GENERAL = 0;
    public static final byte TYPE_JOINED = 1;
    public static final byte TYPE_NONJOINED = 2;
    public static final byte TYPE_COMMENT = 3;

    /**
     * Neutral is 0, so a byte field or array slot left at its Java default already reads as
     * TYPE_THUMB_NEUTRAL.
     */
    public static final byte TYPE_THUMB_NEUTRAL = 0;
    public static final byte TYPE_THUMB_UP = 1;
    public static final byte TYPE_THUMB_DOWN = 2;

    /**
     * No value in this set is 0, so a default-zero field matches none of the three. Compared with
     * an int, the byte -1 widens to -1 and still matches. Read as unsigned with & 0xFF, it becomes
     * 255 and no longer equals EVALUATE_ALL.
     */
    public static final byte EVALUATE_ALL = -1;
    public static final byte EVALUATE_GOOD = 1;
    public static final byte EVALUATE_BAD = 2;


    /**
     * The two content-type pairs hold the same numbers. CONTENT_TYPE_TXT and
     * PRODUCT_CONTENT_TYPE_TEXT are both 1, and both IMG constants are 2, so each pair compares
     * equal to the other.
     */
    public static final byte CONTENT_TYPE_TXT = 1;
    public static final byte CONTENT_TYPE_IMG = 2;
    public static final byte PRODUCT_CONTENT_TYPE_TEXT = 1;
    public static final byte PRODUCT_CONTENT_TYPE_IMG = 2;
    /**
     * The quantity bound is an int and the price bounds are floats. Both 1 and 1000000 are below 2
     * to the 24th (16777216), so they are exact as floats and comparisons at the bounds are exact.
     * Fractions such as 0.1 are not exact, so a price reached by arithmetic may land just beside a
     * bound it was meant to equal.
     */
    public final static int MAX_QUANTITY = 100000;
    public final static float MIN_PRICE = 1;
    public final static float MAX_PRICE = 1000000;
    /**
     * As an int, this 90 multiplied by 86400000 gives 7776000000. That is above the int maximum of
     * 2147483647 and overflows, so such a product needs a long operand.
     */
    public static final int MAX_DAYS = 90;

    /**
     * The my-deal codes run 1 to 6 with no 0, and NOT_MY_DEAL_STATUS_OTHER continues at 7. All
     * seven are distinct, and a default-zero field matches none of them.
     */
    public static final byte MY_DEAL_STATUS_ALL = 1;
    public static final byte MY_DEAL_STATUS_PREPARE = 2;
    public static final byte MY_DEAL_STATUS_OPEN = 3;
    public static final byte MY_DEAL_STATUS_PURCHASED = 4;
    public static final byte MY_DEAL_STATUS_LOCKED = 5;
    public static final byte MY_DEAL_STATUS_CLOSED = 6;

    public static final byte NOT_MY_DEAL_STATUS_OTHER = 7;

    // 评论状态  COMMENT_READ 表示已读
    public static final int COMMENT_UNREAD = 0;
    /**
     * Unread is 0, so an int field left at its default starts as COMMENT_UNREAD.
     */
    public static final int COMMENT_READ = 1;
    public static final int MAX_LEN_CONTROL = 1;
    public static final int PRODUCT_COMMENT_MAX_LEN = 1000;

    //切换货款状态
    public static final int SHIP_STATUS_NOT_APPLICABLE = 0;
    /**
     * Shipping states go up in single steps from SHIP_STATUS_NOT_APPLICABLE at 0 to 5. The six
     * values are distinct, and a default int field starts as not applicable.
     */
    public static final int SHIP_STATUS_SHIPPING = 1;
    public static final int SHIP_STATUS_SHIPPED = 2;
    public static final int SHIP_STATUS_ACCEPTED = 3;
    public static final int SHIP_STATUS_REJECTED = 4;
    public static final int SHIP_STATUS_REFUNDED = 5;

    /**
     * String keys are matched by their text, so their values must stay stable while the constant
     * names can change. Two keys with different names but equal text would collide.
     */
    public static final String DEAL_ID = "deal_id";
    public static final String IMAGE = "image";
    public static final String TEXT = "text";
    public static final String DEAL_STATUS = "deal_status";
    public static final String PAY_KEY = "pay_key";
    /**
     * This key's text is wx_prepay_id, not its name, so any code that spells the key as a literal
     * must use that text.
     */
    public static final String WX_PAY_REQ_MODEL = "wx_prepay_id";
    public static final String PRODUCT_ORDER_WX_PAY_RESULT = "wx_pay_result";
    public static final String DEAL_REMAIN_QUANTITY = "deal_remain_quantity";
    public static final String DEAL_REFUND_AMOUNT = "deal_refund_amount";
    public static final String DEAL_NEED_PAID_QUANTITY = "deal_need_paid_quantity";

    /**
     * Pay results are Strings, so compare them with equals. == compares references and can miss an
     * equal string built at run time. Success and plain failure are one character, and every
     * failure code below is five digits. A numeric code such as 10006 must become the string
     * "10006" before it can match.
     */
    public static final String PAY_RESULT_SUCCESS = "1";
    public static final String PAY_RESULT_FAILE = "2";
    public static final String PAY_RESULT_FAILE_ACCOUNT_NULL = "10006";
    public static final String PAY_RESULT_FAILE_CONTACT_WAY_WRONG = "10008";
    public static final String PAY_RESULT_FAILE_ACCOUNT_BANK_WRONG = "10024";
    public static final String PAY_RESULT_FAILE_PAY_TIME_OUT = "10038";
    public static final String PAY_RESULT_FAILE_BANK_ACCOUNT_WRONG = "10042";
    public static final String PAY_RESULT_FAILE_ID_WORONG = "10059";
    public static final String PAY_RESULT_FAILE_VERIFY_CODE_WRONG = "50001";
    public static final String PAY_RESULT_FAILE_SUM_INSUFFICIENT = "50009";

    public static final String PRODUCT_EDIT_OR_ADD = "product_edit_or_add";
    /**
     * PRODUCT_ADD is 1 and PRODUCT_EDIT is 2, leaving 0 free, so a default-zero int matches
     * neither.
     */
    public static final int PRODUCT_ADD = 1;
    public static final int PRODUCT_EDIT = 2;

    /**
     * These seven codes run 0 to 6 in single steps, so they can index a seven-slot array directly.
     * They reuse the same numbers as several sets above.
     */
    public static final int SUBMIT_PRODUCT = 0;
    public static final int TITLE = 1;
    public static final int SHIP_REGION = 2;
    public static final int REFUND_POLICY = 3;
    public static final int CATEGORY = 4;
    public static final int COVER_SELECT = 5;
    public static final int PRODUCT_PIC_SELECT = 6;

    //add membber or view members
    public static final int IS_PUBLIC = 1;
    /**
     * Not public is 0, so an int field left at its default starts as IS_NOT_PUBLIC.
     */
    public static final int IS_NOT_PUBLIC = 0;

    /**
     * PRODUCT_VIEW, PRODUCT_VIEW_MEMBER and PRODUCT_IS_VALID are all 1. One int cannot tell them
     * apart, and a switch cannot list two of them as cases.
     */
    public static final int PRODUCT_VIEW = 1;
    public static final int PRODUCT_VIEW_MEMBER = 1;
    public static final int PRODUCT_IS_VALID = 1;

    public static final String CATEGORY_ID = "category_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_LOCAL_ID = "product_local_id";
    public static final String COMMENT_LOCAL_ID = "comment_local_id";
    public static final String PRODUCT_CONTENT_IDS = "product_content_ids";
    public static final String PRODUCT_LOCAL_CONTENT_IDS = "product_local_content_ids";
    public static final String PRODUCT_REFFERE_ID = "product_reffere_id";
    public static final String ADD_PRODUCT_SUCCESS = "add_product_success";
    public static final String PRODUCT_GROUP_ID = "product_group_id";
    public static final String PRODUCT_GROUP_LIST = "product_group_list";
    public static final String PRODUCT_LIST = "product_list";
    public static final String PRODUCT_MODEL = "product_model";
    public static final String DEAL_LIST = "deal_list";

    public static final String DEAL_MSG2SELLER = "deal_msg2seller";
    public static final String DEAL_MEMBER_ID = "deal_member_id";
    public static final String DEAL_PRICE = "deal_price";

    /**
     * The text of PRODUCT_CAPTAIN_ID is deal_manager_id. Code that reads this key must use that
     * text, not one built from the constant name.
     */
    public static final String PRODUCT_CAPTAIN_ID = "deal_manager_id";
    public static final String DEAL_MEMBER_LIST = "deal_member_list";
    public static final String DEAL_QUANTITY_LIST = "deal_quantity_list";
    public static final String DEAL_MODEL =  "deal_model";
    public static final String DEAL_MEMBER_MODEL =  "deal_member_model";

    public static final String DEAL_SERIES =  "deal_series";
    public static final String DEAL_MEMBER_TYPE =  "deal_member_type";
    public static final String DEAL_QUANTITY =  "deal_quantity";
    public static final String DEAL_BONUS =  "deal_bonus";

    public static final String FROM_VIEW =  "from_view";
    public static final String COMMENT_ID = "comment_id";
    /**
     * These keys carry deal_ text while PRODUCT_TEXT carries product_text, so a value's prefix
     * does not follow its constant name's prefix.
     */
    public static final String  PRODUCT_CONTENT_LIST = "deal_content_list";
    public static final String  PRODUCT_CATEGORY_LIST = "deal_category_list";
    public static final String  PRODUCT_TEXT = "product_text";
    public static final String  PRODUCT_TITLE = "deal_title";

    public static final String  DEAL_CATEGORY_ID = "deal_category_id";
    public static final String  PRODUCT_MEMBER_FROM = "product_member_from";
    public static final String  PRODUCT_MEMBER_LIST = "product_member_list";
    public static final String  PRODUCT_MEMBER_MODEL = "product_member_model";
    public static final String  PRODUCT_MEMBER_SEARCH = "product_member_search";

    public static final String  PRODUCT_MINE_VIEW_STATUS = "mine_view_status";
    public static final String  PRODUCT_RELATED_STATUS = "product_related_status";
    public static final String  PRODUCT_MEMBER_ID = "product_member_id";
    /**
     * This value joins its words with both an underscore and a hyphen, and a literal matched
     * against it must copy that exactly.
     */
    public static final String  PRODUCT_COMMENT_TYPE = "product_comment-type";

    /**
     * The text here is product_gade, and it is this text, not the constant name, that any matching
     * literal must equal.
     */
    public static final String PRODUCT_GRADE = "product_gade";
    public static final String PRODUCT_MEMBER_OPINION = "product_member_opinion";

    /**
     * Action names come in success and failed pairs. Changing a value's text leaves any code that
     * spells the old text as a literal unmatched.
     */
    public static final String ACTION_MY_ORDER_QUERY_SUCCESS = "my_order_query_success";
    public static final String ACTION_MY_ORDER_QUERY_FAILED = "my_order_query_failed";

    public static final String ACTION_DEAL_WX_PAY_SUCCESS = "action_deal_wx_pay_success";
    public static final String ACTION_DEAL_GET_WX_PAY_SUCCESS = "action_deal_get_wx_pay_success";
    public static final String ACTION_DEAL_GET_WX_PREPAY_ID_SUCCESS = "action_deal_get_wx_prepay_id_success";
    public static final String ACTION_DEAL_GET_WX_PREPAY_ID_FAILED = "action_deal_get_wx_prepay_id_failed";

    public static final String ACTION_DEAL_QUERY_FAILED = "deal_query_failed";
    public static final String ACTION_MYDEAL_QUERY_FAILED = "mydeal_query_failed";
    public static final String ACTION_MYDEAL_QUERY_SUCCESS = "mydeal_query_success";
    public static final String ACTION_DEAL_PAST_QUERY_SUCCESS = "deal_past_query_success";
    public static final String ACTION_DEAL_QUERY_HOME_OPEN_SUCCESS = "deal_query_home_open_success";
    public static final String ACTION_DEAL_QUERY_HOME_CLOSED_SUCCESS = "deal_query_home_close_success";
    public static final String ACTION_DEAL_SYNC_SUCCESS = "deal_sync_success";
    public static final String ACTION_DEAL_SYNC_NULL = "deal_sync_null";
    public static final String ACTION_DEAL_PURCHASE_FAILED = "deal_purchase_failed";
    public static final String ACTION_DEAL_PURCHASE_SUCCESS = "deal_purchase_success";
    public static final String ACTION_DEAL_APPLY_REFUND_FAILED = "deal_apply_refund_failed";
    public static final String ACTION_DEAL_APPLY_REFUND_SUCCESS = "deal_apply_refund_success";
    public static final String ACTION_DEAL_CANCEL_ORDER_FAILED = "deal_cancel_order_failed";
    public static final String ACTION_DEAL_CANCEL_ORDER_SUCCESS = "deal_cancel_order_success";
    public static final String ACTION_JOIN_COMMENT_FAILED = "product_join_comment_failed";
    public static final String ACTION_JOIN_COMMENT_SUCCESS = "product_join_comment_success";
    public static final String ACTION_LEAVE_COMMENT_FAILED = "product_leave_comment_failed";
    public static final String ACTION_LEAVE_COMMENT_SUCCESS = "product_leave_comment_success";
    public static final String ACTION_PRODUCT_COMMENT_SYNC_FAILED = "product_comment_sync_failed";
    public static final String ACTION_PRODUCT_COMMENT_SYNC_SUCCESS = "product_comment_sync_success";
    public static final String ACTION_PRODUCT_ADD_FAILED = "product_add_failed";
    public static final String ACTION_PRODUCT_ADD_SUCCESS = "product_add_success";

    public static final String ACTION_PRODUCT_DELETE_FAILED = "product_delete_failed";
    public static final String ACTION_PRODUCT_DELETE_SUCCESS = "product_delete_success";
    public static final String ACTION_PRODUCT_MODIFY_FAILED = "product_modify_failed";
    public static final String ACTION_PRODUCT_MODIFY_SUCCESS = "product_modify_success";
    public static final String ACTION_PRODUCT_REVIEW_FAILED = "product_review_failed";
    public static final String ACTION_PRODUCT_REVIEW_SUCCESS = "product_review_success";
    public static final String ACTION_PRODUCT_DETAIL_FAILED = "product_detail_failed";
    public static final String ACTION_PRODUCT_DETAIL_SUCCESS = "product_detail_success";
    public static final String ACTION_PRODUCT_CANCEL_DEAL_FAILED = "product_cancel_deal_failed";
    public static final String ACTION_PRODUCT_CANCEL_DEAL_SUCCESS = "product_cancel_deal_success";

    public static final String ACTION_PRODUCT_MEMBER_ADD_FAILED = "product_member_add_failed";
    public static final String ACTION_PRODUCT_MEMBER_ADD_SUCCESS = "product_member_add_success";
    public static final String ACTION_PRODUCT_MEMBER_MODIFY_FAILED = "product_member_modify_failed";
    public static final String ACTION_PRODUCT_MEMBER_MODIFY_SUCCESS = "product_member_modify_success";
    public static final String ACTION_PRODUCT_MEMBER_DELETE_FAILED = "product_member_delete_failed";
    public static final String ACTION_PRODUCT_MEMBER_DELETE_SUCCESS = "product_member_delete_success";
    public static final String ACTION_DEAL_MEMBER_SYNC_SUCCESS = "deal_member_sync_success";
    public static final String ACTION_DEAL_MEMBER_SYNC_NULL = "deal_member_sync_null";
    public static final String ACTION_DEAL_MEMBER_MODIFY_FAILED = "deal_member_modify_failed";
    public static final String ACTION_DEAL_MEMBER_MODIFY_SUCCESS = "deal_member_modify_success";
    public static final String ACTION_DEAL_MEMBER_DELETE_SUCCESS = "deal_member_delete_success";
    public static final String ACTION_DEAL_PARTICIPATED_MEMBER_SUCCESS = "deal_participated_member_query_success";
    public static final String ACTION_DEAL_PARTICIPATED_MEMBER_FAILED = "deal_participated_member_query_failed";

    /**
     * These product-member actions carry deal_ text, so filtering actions by a product_ prefix
     * would skip them.
     */
    public static final String ACTION_PRODUCT_MEMBER_SEARCH_SUCCESS = "deal_member_search_success";
    public static final String ACTION_PRODUCT_MEMBER_SEARCH_FAILED = "deal_member_search_failed";
    public static final String ACTION_PRODUCT_MEMBER_LIST_SUCCESS = "deal_member_list_success";
    public static final String ACTION_PRODUCT_MEMBER_LIST_FAILED = "deal_member_list_failed";

    public static final String ACTION_PRODUCT_ALL_CATEGORY_SUCCESS = "deal_category_success";
    public static final String ACTION_PRODUCT_ALL_CATEGORY_FAILED = "deal_category_failed";
    public static final String ACTION_SEARCH_SUBMIT_PRODUCT_SUCCESS = "product_submit_search_success";
    public static final String ACTION_SEARCH_SUBMIT_PRODUCT_FAILED = "product_submit_search_failed";

    public static final String ACTION_PRODUCT_COMMENT_APPROVE_SUCCESS = "comment_approve_success";
    public static final String ACTION_PRODUCT_COMMENT_APPROVE_FAILED = "comment_approve_failed";
    public static final String ACTION_PRODUCT_COMMENT_REJECT_SUCCESS = "comment_reject_success";
    public static final String ACTION_PRODUCT_COMMENT_REJECT_FAILED = "comment_reject_failed";
    public static final String ACTION_PRODUCT_COMMENT_REPLY_SUCCESS = "comment_reply_success";
    public static final String ACTION_PRODUCT_COMMENT_REPLY_FAILED = "comment_reply_failed";
    public static final String ACTION_COMMENT_CLOSED_SUCCESS = "comment_closed_success";
    public static final String ACTION_COMMENT_CLOSED_FAILED = "comment_closed_failed";
    public static final String ACTION_PRODUCT_COMMENT_ADD_SUCCESS = "product_comment_add_success";
    public static final String ACTION_PRODUCT_COMMENT_ADD_FAILED = "product_comment_add_failed";
    public static final String ACTION_PRODUCT_COMMENT_MSG_SIZE = "comment_msg_size";
    public static final String ACTION_PRODUCT_COMMENT_MSG_DELETE = "comment_msg_delete";
    public static final String ACTION_COMMENT_NEW_DEAL = "comment_new_deal";
    public static final String ACTION_COMMENT_GIVE_UP = "comment_give_up";
    public static final String ACTION_COMMENT_PRODUCT_MODIFY = "comment_product_modify";
    /**
     * The ALL, GOOD and BAD size keys are separate strings from ACTION_PRODUCT_COMMENT_MSG_SIZE.
     * Nothing in this class links them to the EVALUATE_ numbers.
     */
    public static final String COMMENT_MSG_SIZE_ALL = "comment_msg_size_all";
    public static final String COMMENT_MSG_SIZE_GOOD = "comment_msg_size_good";
    public static final String COMMENT_MSG_SIZE_BAD = "comment_msg_size_bad";
    public static final String COMMENT_MSG_TYPE = "comment_msg_type";

    /**
     * The failed action's text starts with comment_, but the success action's text starts with
     * product_comment_, so the pair does not share one prefix.
     */
    public static final String ACTION_PRODUCT_COMMENT_WAIT2CHECK_FAILED = "comment_wait2check_failed";
    public static final String ACTION_PRODUCT_COMMENT_WAIT2CHECK_SUCCESS = "product_comment_wait2check_success";
    public static final String ACTION_PRODUCT_COMMENT_WAIT2CHECK_SIZE = "comment_wait2check_size";

    public static final String COMMENT_MODEL = "comment_model";

    public static final String ACTION_PRODUCT_APPLY_RELATE_GROUP_SUCCESS = "product_apply_related_group_success";
    public static final String ACTION_PRODUCT_APPLY_RELATE_GROUP_FAILED = "product_apply_related_group_failed";
    public static final String ACTION_PRODUCT_DELETE_RELATED_GROUP = "delete_product_related_group";

    public static final String ACTION_EDIT_REJECT_PRODUCT_SUCCESS = "edit_reject_product_success";
    public static final String ACTION_EDIT_REJECT_PRODUCT_FAILED = "edit_reject_product_failed";

    public static final String ACTION_PRODUCT_GIVE_UP_SUCCESS = "product_giveup_success";
    public static final String ACTION_PRODUCT_GIVE_UP_FAILED = "product_giveup_failed";

    public static final String ACTION_PRODUCT_MEMBER_IN_MY_BLOCK =  "product_member_on_your_block";
    public static final String ACTION_PRODUCT_MY_REFERRALS =  "product_my_referrals";

    public static final String ACTION_SEARCH_COMMENT_TIME_OUT =  "search_comment_out_time";
    public static final String ACTION_SEARCH_PRODUCT_TIME_OUT =  "search_product_out_time";

    public static final String ACTION_PRODUCT_GROUP_LIST_SUCCESS =  "product_group_list_success";
    public static final String ACTION_PRODUCT_GROUP_LIST_FAILED =  "product_group_list_failed";
    public static final String ACTION_PRODUCT_APPLY_RELATE_GROUP_DISCONNECT =  "product_apply_related_group_disconnect";
    /**
     * Both exist texts spell exsist, and receivers must match them exactly as written.
     */
    public static final String ACTION_PRODUCT_APPLY_RELATE_GROUP_NOT_EXISIT =  "product_apply_related_group_not_exsist";
    public static final String ACTION_PRODUCT_APPLY_RELATE_GROUP_EXISIT =  "product_apply_related_group_exsist";

    public static final String ACTION_PRODUCT_NEW_DEAL_SUCCESS =  "product_new_deal_success";
    public static final String ACTION_PRODUCT_NEW_DEAL_FAILED =  "product_new_deal_failed";

    public static final String COMMENT_MSG_LIST =  "comment_msg_list";

    /**
     * 11 and 12 here, and 10 for CLOSE_ACTIVITY_IS_NOT_VALID, lie above every small code set in
     * this class (those reach at most 7), so they do not equal any of those codes.
     */
    public static final int PRODUCT_DEFAULT = 11;
    public static final int PRODUCT_DEPOSIT_RECHAGRGE = 12;

    public static final int CLOSE_ACTIVITY_IS_NOT_VALID = 10;

    public static final String ACTION_PRODUCT_GET_PAY_KEY_SUCCESS = "product_get_pay_key_success";
    public static final String ACTION_PRODUCT_GET_PAY_KEY_FAILED = "product_get_pay_key_failed";

    public static final String ACTION_PRODUCT_CASH_NOT_ENOUGH = "product_cash_not_enough";
    public static final String ACTION_PRODUCT_IS_NOT_VALID = "product_is_not_valid";
    public static final String ACTION_PRODUCT_QUANTITY_NOT_ENOUGH = "product_quantity_not_enough";
    public static final String ACTION_PRODUCT_NOT_EXISIT =  "product_not_exisit";
    public static final String ACTION_PRODUCT_NEED_PAID_QUANTITY_ERROR =  "product_need_paid_quantity_error";
    public static final String ACTION_PRODUCT_TIME_OUT =  "product_time_out";
    public static final String ACTION_PRODUCT_SOLD_OUT =  "product_sold_out";
    public static final String ACTION_PRODUCT_DEAL_STATUS_NOT_OPEN =  "product_deal_status_not_open";

    /**
     * PRODUCT_COMMENT_PRIVATE and PRODUCT_COMMENT_MEMBER are both 2. A stored 2 cannot say which
     * was meant, and a switch cannot list both as case labels.
     */
    public static final int PRODUCT_COMMENT_PUBLIC = 1;
    public static final int PRODUCT_COMMENT_PRIVATE = 2;
    public static final int PRODUCT_COMMENT_MEMBER = 2;

    public static final String ACTION_CAPTAIN_HISTORY_QUERY_SUCCESS=   "captain_history_query_success";
    public static final String ACTION_CAPTAIN_HISTORY_QUERY_FAILED=   "captain_history_query_failed";
    public static final String ACTION_PRODUCT_ALIPAY_ORDER_INFO_FAILED =  "action_product_alipay_order_info_failed";
    public static final String ACTION_PRODUCT_ALIPAY_ORDER_INFO_SUCCESS = "action_product_alipay_order_info_success";

    public static final String ACTION_PRODUCT_CLOSE2FAILED_FAILED = "product_close2failed_failed";
    public static final String ACTION_PRODUCT_CLOSE2FAILED_SUCCESS = "product_close2failed_success";
    public static final String ACTION_PRODUCT_CLOSE2SUCCESS_FAILED = "product_close2success_failed";
    public static final String ACTION_PRODUCT_CLOSE2SUCCESS_SUCCESS = "product_close2success_success";
    public static final String ACTION_DEAL_RECOMMEND_RANKING_SUCCESS = "deal_recommend_ranking_query_success";
    public static final String ACTION_DEAL_RECOMMEND_RANKING_FAILED = "deal_recommend_ranking_query_failed";
    public static final String ACTION_DEAL_SEARCH_BY_KEY_SUCCESS = "deal_search_success";
    public static final String ACTION_DEAL_SEARCH_BY_KEY_FAILED = "deal_search_failed";

    /**
     * Waiting is 0, so an int field left at its default starts as PRODUCT_GROUP_STATUS_WAITING.
     */
    public static final int PRODUCT_GROUP_STATUS_WAITING = 0;
    public static final int PRODUCT_GROUP_STATUS_ON = 1;

    /**
     * The fragment positions are 0 and 1, but the home types for the same open and closed pair are
     * 1 and 2, so mapping between them adds or subtracts one. Open position 0 becomes type 1, and
     * closed position 1 becomes type 2. Passing position 1 where a type is expected reads as open,
     * and position 0 matches no type.
     */
    public static final int PRODUCT_HOME_OPEN_FRAGMENT = 0;
    public static final int PRODUCT_HOME_CLOSED_FRAGMENT = 1;

    public static final int PRODUCT_HOME_TYPE_OPEN = 1;
    public static final int PRODUCT_HOME_TYPE_CLOSED = 2;
}
