/*
 * Holds the shared string keys, action names, numeric codes, page sizes and date patterns of the
 * post (topic) module as public static final constants, so that the code that stores or sends a
 * value and the code that reads it back use the same literal. The class has no state and no
 * methods. Every field is a compile-time constant that Java copies into each class that references
 * it, so a changed value reaches those classes only after they are recompiled too. Numeric codes
 * are grouped by prefix and their values repeat across groups (0, 1 and 2 appear in several), so a
 * code means something only within the group it came from.
 */
package com.lorsato.w.global;

/**
 * 文件描述：话题模块的全局变量
 */

public class PostGlobal {

    /**
     * These short keys name single fields of a post entry; as string keys they match only on the
     * exact characters, case included, so imageBig and contentId must keep their camelCase.
     */
    public static final String ID = "id";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String IMAGEBIG = "imageBig";
    public static final String CONTENT_ID = "contentId";
    public static final String POST_CONTENTS_LOCALDATA = "local_post_data";
    public static final String POST_ENTITY = "post_entity";
    public static final String POST_CONTENT_ENTITIES = "post_content_entities";
    public static final String POST_COMMENT_ENTITIES = "post_comment_entities";
    /**
     * The existing trailing comments are the only hint of meaning for keys like these; the value
     * strings themselves carry no structure beyond being unique names.
     */
    public static final String POST_CONTENT = "post_content";//完整的post文字内容
    public static final String POST_FORWARD_STATE = "post_forward_state";//该帖为转发帖时设置
    public static final String POST_FORWARD_DEL_STATE = "post_forward_del_state";//该帖为已删除的转发帖时设置
    public static final String POST_FORWARD_DEL_ACTION_ACCOUNT_ID = "post_forward_del_action_id";
    public static final String POST_FORWARD_DEL_ACTION_TIME = "post_forward_del_action_time";
    public static final String POST_TYPE_DELETE = "post_type_delete";
    public static final String POST_HOME_TYPE = "post_home_type";

    /**
     * Equal to POST_RELATED_MODEL_SIZE below, but the two are separate constants, so changing one
     * size leaves the other at 20.
     */
    public static final int MEMBER_POSTRELATED_MODEL_SIZE = 20;
    /**
     * In the usual Java date-pattern letters, uppercase MM is the month, lowercase mm the minutes
     * and HH a 24-hour clock, so this gives month-day plus time with no year; swapping the case of
     * M would print minutes where the month should be.
     */
    public static final String HOME_POST_DATE_PATTERN = "MM-dd HH:mm";
    /**
     * Same layout as the home pattern but with a two-digit year (yy) in front;
     * POST_POLL_DATE_PATTERN further down uses yyyy for four digits.
     */
    public static final String DATE_PATTERN = "yy-MM-dd HH:mm";
    public static final String POST_ACTION_ADD_POST = "add_post";
    public static final String POST_ACTION_ADD_COMMENT = "add_comment";
    public static final String POST_ACTION_NEW_POST = "new_post";
    public static final String POST_ACTION_NEW_COMMENT = "new_comment";
    public static final int POST_NOTIFICATION_LIST_LIMIT = 20;
    /**
     * The three query modes are the ints 0, 1 and 2, so a mode value only has to be compared
     * against these three constants.
     */
    public static final int NOTIFYCATION_FIRST = 0;//第一次查询通知
    public static final int NOTIFYCATION_PULLUP = 1;
    public static final int NOTIFYCATION_PULLDOWN = 2;
    public static final String POST_STATUS_SYNC_STATUS = "com_lorsato_pdu_s2c_S2C_PostStatus_sync_status";
    public static final String POST_STATUS_SYNC_STATUS_LIST = "com_lorsato_pdu_s2c_S2C_PostStatus_sync_status_list";
    public static final String POST_STATUS_SYNC_POLL_STATUS = "post_status_sync_poll_status";

    //Broadcast actions
    public static final String ACTION_REFREASH_POST_TIME_OUT = "action_refreash_post_time_out";
    /**
     * The broadcast action names are plain lowercase strings rather than package-qualified ones,
     * so two actions are told apart only by their full text.
     */
    public static final String ACTION_REFREASH_POST_NOTIFICATION_TIME_OUT = "action_refreash_post_notification_time_out";
    public static final String ACTION_POST_EMBED_PRODUCT = "action_post_embed_product";
    public static final String ACTION_POST_EMBED_PRODUCT_URL = "action_post_embed_product_url";
    public static final String ACTION_POST_EMBED_MEETING_URL = "action_post_embed_meeting_url";
    public static final String ACTION_POST_EMBED_POST_URL = "action_post_embed_post_url";
    public static final String ACTION_POST_EMBED_MEETING = "action_post_embed_meeting";
    public static final String ACTION_POST_POPULAR_LIST = "action_post_popular_list";
    public static final String ACTION_POST_POLL_ANSWER_DETAIL_LIST = "action_post_poll_answer_detail_list";
    public static final String ACTION_SEARCH_TARGET_POST = "action_search_target_post";

    //post limit and count
    public static final int POST_LIST_LIMIT = 20;
    public static final int POST_IMAGE_COUNT_LIMIT = 100;
    /**
     * The per-add image cap of 9 and the overall cap of 100 are separate numbers; nothing in this
     * class keeps one below the other if either is edited.
     */
    public static final int POST_ADD_IMAGE_ONE_COUNT_LIMIT = 9;
    public static final int POST_DETAIL_LIMIT = 20;
    public static final int POST_COMMENT_LIMIT = 20;
    public static final int IMAGE_DEFAULT_COUNT_LIMIT = 0;
    /**
     * A long 0 stands for an absent parent id, so a real parent id has to be non-zero for the two
     * cases to stay distinguishable.
     */
    public static final long DEFAULT_POST_PARENT_ID = 0L;//空数据
    /**
     * These result codes are ints 9, 10 and 12; each must stay distinct from the others so a
     * receiver can tell which outcome it got.
     */
    public static final int TYPE_ADD_POST_SUCCESS_REFRESH = 9;
    public static final int TYPE_ADD_COMMENT_SUCCESS_REFRESH = 10;
    public static final int TYPE_ADD_POST_COMMENT_SUCCESS_CLOSE_VIEW = 12;
    public static final int POST_RELATED_MODEL_SIZE = 20;

    public static final String SEARCH_RESULT_DATA = "search_result_data";
    public static final String SEARCH_RESULT_COUNT = "search_result_count";

    //添加话题Activity显示添加图片个数
    public static final String POST_ADDED_IMAGE_SIZE = "post_added_image_size";
    public static final String POST_SHARE_CONTEND_ID = "post_share_content_id";
    public static final String POST_PARENT_ID = "post_parent_Id";
    public static final String POST_DEL_COMMENT_RESULT = "com_lorsato_fragment_MainTabFmPost_del_comment_result";
    public static final String POST_DETAIL_SYNC_POST_COMMENT_LIST = "com_lorsato_activity_post_PostViewActivity_sync_comment_list";
    public static final String POST_LIST_SYNC_NOTIFICATION_LIST = "com_lorsato_activity_post_PostNotificationActivity_sync_notification_list";

    public static final String POST_LIST_SYNC_POST_LIST = "com_lorsato_fragment_MainTabFmPost_sync_post_list";
    public static final String POST_ACTION_DEL_COMMENT = "com_lorsato_activity_post_PostViewActivity_action_del_comment";
    public static final String POST_ACTION_DEL_COMMENTID = "action_delete_commentId";
    public static final String POST_NOTIFY_DEL_COMMENT = "com_lorsato_fragment_MainTabFmPost_del_comment";
    public static final String POST_NOTIFY_DEL_COMMENTID = "notify_delete_commentId";
    /**
     * Time-range selectors are bytes, 0 for everything and 1 for the recent window, so they fit a
     * single-byte field without a cast.
     */
    public static final byte ALL = 0;//表示获取全部
    public static final byte PAST2WEEKS = 1;//表示获取近两周内

    //popular list
    public static final String POST_ID = "postId";
    public static final int POST_POPULAR_PAGE_SIZE = 20;
    public static final int POST_POPULAR_SEARCH_PAGE_LIMIT_SIZE = 20;

    public static final String POST_NOTIFY_DEL_POST_RESULT = "com_lorsato_fragment_MainTabFmPost_del_post_result";
    public static final String POST_ACTION_DEL_POST = "com_lorsato_fragment_MainTabFmPost_action_del_post";
    public static final String POST_NOTIFY_DEL_POST = "com_lorsato_fragment_MainTabFmPost_del_post";


    public static final String POST_NOTIFY_DEL_POST_RELATED_FORWARD = "post_notify_del_post_related_forward";

    public static final String POST_ACTION_DEL_FORWARD = "com_lorsato_fragment_MainTabFmPost_action_del_forward";
    public static final String POST_NOTIFY_DEL_FORWARD = "post_del_forward";


    public static final String POST_ACTION_DEL_POSTID = "delete_postId";
    public static final String POST_NOTIFY_DEL_POSTID = "notify_delete_postId";


    public static final String POST_NOTIFY_NOTIFYCATION_NEW = "com_lorsato_fragment_MainTabFmPost_notifycation_new";

    //Post Poll
    public static final int POST_CONTENT_TYPE_TEXT = 1;
    public static final int POST_CONTENT_TYPE_IMG = 2;
    public static final int POST_CONTENT_TYPE_EMBED = 3;
    public static final int POST_CONTENT_TYPE_POLL = 4;
    /**
     * Poll choice modes are 1 for single and 2 for multiple, again with no value at 0.
     */
    public static final int POST_POLL_CHOICE_TYPE_IS_SINGLE = 1;
    public static final int POST_POLL_CHOICE_TYPE_IS_MULTIPLE = 2;
    public static final String POST_CONTENT_TYPE = "contentType";
    public static final String POST_POLL_CONTENT_IDS = "post_poll_content_ids";
    public static final String POST_POLL_STATE = "post_poll_state";
    public static final String POST_POLL_QUESTIONS = "post_poll_questions";
    public static final String POST_POLL_ANSWER_CONTENT = "post_poll_answer_content";
    public static final String POST_POLL_ANSWER_ORDER = "post_poll_answer_order";
    public static final int POLL_ANSWER_DETAIL_LIST_LIMIT = 20;
    public static final String POST_NOTIFY_POLL = "post_notify_poll";
    public static final String POST_POLL_DATE_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String POST_POLL_QUESTION_CONTENT = "post_poll_question_content";

    public static final String POST_COMMENT_NOT_EXIST = "com_lorsato_Post_comment_not_exist";//评论不存在

    /**
     * Opinion codes run 0 to 3, where 0 means no opinion, 1 up, 2 down and 3 forward.
     */
    public static final int POST_TYPE_OPINION_NULL = 0;
    public static final int POST_TYPE_OPINION_UP = 1;
    public static final int POST_TYPE_OPINION_DOWN = 2;
    public static final int POST_TYPE_OPINION_FORWARD = 3;

    //Post action
    public static final String POST_ACTION_ADD_POST_OR_COMMENT = "add_post_or_add_comment";
    public static final String POST_VIEW_POST_DETAIL = "com_lorsato_activity_post_PostViewActivity_get_post_detail";
    public static final String POST_VIEW_COMMENT_DETAIL = "com_lorsato_activity_post_PostViewActivity_get_comment_detail";
    public static final String POST_NOTIFY_POST_NOT_EXIST = "post_notidy_post_not_exist";
    public static final String POST_NOTIFY_PRODUCT_NOT_EXIST = "post_notidy_product_not_exist";
    public static final String POST_NOTIFY_MEETING_NOT_EXIST = "post_notidy_meeting_not_exist";
    public static final String POST_NOTIFY_PRODUCT_REVIEW_OR_REJECTED = "post_notidy_product_review_or_rejected";
    public static final String POST_NOTIFY_MEETING_REVIEW_OR_REJECTED = "post_notidy_meeting_review_or_rejected";
    public static final String POST_NOTIFY_ADD_FAILED = "com_lorsato_activity_post_PostPreviewActivity_add_post_failed";
    public static final String POST_NOTIFY_ADD_SUCCESSED = "com_lorsato_activity_post_PostPreviewActivity_add_post_successed";
    public static final String POST_NOTIFY_ADD_COMMENT_SUCCESSED = "com_lorsato_activity_post_PostPreviewActivity_add_comment_successed";
    public static final String POST_NOTIFY_ADD_COMPLAIN_SUCCESSED = "com_lorsato_activity_post_PostPreviewActivity_add_complain_successed";
    public static final String POST_NOTIFY_ADD_COMPLAIN_FAILED = "com_lorsato_activity_post_PostPreviewActivity_add_omplain_failed";
    public static final String POST_NOTIFY_ADD_THUMB_UP = "post_add_thumb_up";
    public static final String POST_NOTIFY_ADD_THUMB_DOWN = "post_add_thumb_down";
    public static final String POST_CHANGE_THUMB_UP_OR_DOWN = "post_change_thumb_up_or_down";
    public static final String POST_NOTIFY_DEL_THUMB_UP = "post_del_thumb_up";
    public static final String POST_NOTIFY_DEL_THUMB_DOWN = "post_del_thumb_down";
    public static final String POST_ACTION_ADD_COMMENT_PARENTPOSTID = "parent_id";
    public static final String POST_ACTION_ADD_COMMENT_PARENTPOST_ACCOUNTID = "parent_account_id";
    /**
     * A fixed int of 10 tied to a post being complained about.
     */
    public static final int POST_BE_COMPLAINED_SUB_POINTS = 10;
    public static final int POST_ACTION_BLOCK = 1;
    public static final String POST_ACTION_HAVE_BE_DELETE_POST = "post_action_have_be_delete_post";
    /**
     * Action kinds run from 0 (post) through 6 (share a product to a post), one value each, while
     * POST_ACTION_BLOCK above reuses 1 in a different group.
     */
    public static final int POST_ACTION_TYPE_POST = 0;
    public static final int POST_ACTION_TYPE_COMMENT = 1;
    public static final int POST_ACTION_TYPE_THUMB_UP = 2;
    public static final int POST_ACTION_TYPE_THUMB_DOWN = 3;
    public static final int POST_ACTION_TYPE_FORWARD = 4;
    public static final int POST_ACTION_TYPE_SHARE_MEETING_2_POST = 5;
    public static final int POST_ACTION_TYPE_SHARE_PRODUCT_2_POST = 6;
    public static final String POST_NOTIFY_FORWARD = "post_forward";
    /**
     * The two detail views are the bytes 1 and 2, so a view code fits in a byte next to the other
     * byte selectors.
     */
    public static final byte POST_DETAIL_POST_VIEW = 1;
    public static final byte POST_DETAIL_COMMENT_VIEW = 2;
    /**
     * These two ints (0 and 1) take the same values as NOTIFYCATION_NOT_READ and NOTIFYCATION_READ
     * below, so a bare 0 or 1 can't show which group it belongs to.
     */
    public static final int POST_POST_BLOCK = 0;
    public static final int POST_NOTIFICATION = 1;
    public static final String POST_ALL_IMG_ID = "post_all_img_id";
    public static final String POST_SHARE_BONUS = "post_share_bonus";
    /**
     * Read state is 0 for unread and 1 for read, so a default-initialised int field starts out as
     * unread.
     */
    public static final int NOTIFYCATION_NOT_READ = 0;
    public static final int NOTIFYCATION_READ = 1;
}
