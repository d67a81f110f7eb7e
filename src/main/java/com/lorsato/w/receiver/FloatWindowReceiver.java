/*
 * Turns in-app broadcasts into a floating notification banner, unless the user is already on the
 * screen that would show that item. The broadcasts cover new group and private chat messages,
 * feedback replies, product and meeting comments, friend request events and group link
 * applications. onReceive shows nothing while PushDialogActivity is in front. Otherwise it
 * branches on the exact action string, builds a one-line text and hands it to
 * FloatNotificationView with a listener that opens the matching activity. getParseContentType
 * supplies the label for non-text chat messages, and getIntentFilter lists the same action strings
 * that onReceive compares, so the two lists must change together.
 */
package com.lorsato.w.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.PushDialogActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.chat.ChatRelatedMeetingActivity;
import com.lorsato.w.activity.chat.ChatRelatedProductActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.components.view.FloatNotificationView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Meant for dynamic registration with the filter from getIntentFilter. Every tap listener casts
 * the onReceive context to Activity to call overridePendingTransition, so the receiver has to be
 * registered from an Activity context.
 */
public class FloatWindowReceiver extends BroadcastReceiver {

    /**
     * The context given at construction. It is used only for string lookups in getParseContentType
     * and the comment branches; onReceive's own context builds everything else.
     */
    private Context mContext;

    public FloatWindowReceiver(Context _context) {
        this.mContext = _context;
    }

    /**
     * Each listener captures final locals because it runs later, when the banner is tapped, not
     * during onReceive.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 如果正处于警报提醒对话框，则不显示此浮动窗口
        if (!AppUtil.getRunningActivityName(LorsatoApp.getInstance().getApplicationContext())
                .equals(PushDialogActivity.class.getName())) {
            // Actions are matched by exact equals against literal strings, so any change to a
            // string here must also be made in getIntentFilter.
            String action = intent.getAction();
            if (action.equals("action_chat_rcv_chatmsg")) {
                // The message object is read from the serializable extra msgEntity; a missing
                // extra skips the group branch silently.
                final ChatMsgModel msgModel = (ChatMsgModel) intent.getSerializableExtra("msgEntity");
                if (msgModel != null) {
                    // The banner is suppressed only when the group chat screen is open and
                    // ChatGlobal.currentOperatorId equals this message's group id. A message for
                    // another group still shows while a group chat is open.
                    if (!(LorsatoApp.currentActivity instanceof ChatGroupViewActivity) || (msgModel.getGroupId() != ChatGlobal.currentOperatorId)) {
                        String msgContent = "";
                        // A value above zero marks a mention of that account; the default -1, and
                        // 0, take the normal path. The mention path never checks the group's
                        // silent flag, and its text always contains "@", so a mention is shown
                        // even when the group is muted.
                        long atAccountId = intent.getLongExtra("atAccountId", -1);
                        if (atAccountId > 0) {
                            // The nickname only measures the prefix to cut off; a null result
                            // means nothing is cut.
                            String myNickName = ChatGroupMemberDao.getNameByAccountIdAndGroupId(msgModel.getGroupId(), atAccountId);
                            // The text must start with the mention prefix, which is the nickname
                            // length plus two characters. For example, a 3-character nickname
                            // drops the first 5 characters. Text shorter than that prefix, or a
                            // missing nickname, leaves the text whole.
                            int len = myNickName == null ? 0 : myNickName.length() + 2;
                            // Guards substring against a prefix longer than the text. For example,
                            // a 4-character nickname gives len 6, and a 5-character text resets
                            // len to 0 and keeps the whole text.
                            if (len > msgModel.getText().length()) {
                                len = 0;
                            }

                            // Example: sender Ann, nickname Bob, text "@Bob hello". len is 3 + 2 =
                            // 5, so the banner reads Ann@, then the you string, a colon and hello.
                            msgContent = msgModel.getName() + "@" + context.getString(R.string.you) + ":" + msgModel.getText().substring(len);
                        } else {
                            // 检查消息免打扰设置，只有当小组消息免打扰未开启时才发送通知
                            if (LorsatoApp.getInstance().getRoot().getMe() != null && ChatGroupMemberDao.getSilentByAccountIdAndGroupId(msgModel.getGroupId(), LorsatoApp.getInstance().getRoot().getMe().accountId) == 0) {
                                // Reached only when the current account is known and its silent
                                // flag for this group is 0; otherwise msgContent stays empty. Text
                                // messages show the raw text. Other types show the
                                // getParseContentType label, which is empty for unlisted types, so
                                // the banner ends at the colon.
                                if (ChatGlobal.CHAT_TYPE_TXT == msgModel.getMsgContentType())
                                    msgContent = msgModel.getName() + ":" + msgModel.getText();
                                else
                                    msgContent = (msgModel.getName() + ":") + getParseContentType(msgModel.getMsgContentType());
                            }

                        }
                        // Empty content here means a muted group with no mention, so no banner is
                        // created.
                        if(!Validator.isEmpty(msgContent)){
                            FloatNotificationView.getInstance(context).showView(msgContent, new FloatNotificationView.OnFloatViewClickListener() {
                                @Override
                                public void onFloatViewClick() {
                                    // On tap, the group chat opens for this group, titled with the
                                    // name ChatGroupDao returns at tap time, with
                                    // back_to_from_page set to false.
                                    Intent intent = new Intent();
                                    intent.setClass(context, ChatGroupViewActivity.class);

                                    Bundle data = new Bundle();
                                    data.putString("name", ChatGroupDao.getGroupTitleByGroupId(msgModel.getGroupId()));
                                    data.putLong("group_id", msgModel.getGroupId());
                                    data.putBoolean("back_to_from_page", false);
                                    intent.putExtras(data);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            });

                        }

                    }
                }
            } else if (action.equals("action_chat_private_rcv_chatmsg")) { //私聊消息通知
                // Private messages use the same msgEntity extra key as group messages but cast it
                // to ChatPrivateMsgModel.
                final ChatPrivateMsgModel msgModel = (ChatPrivateMsgModel) intent.getSerializableExtra("msgEntity");
                if (msgModel != null) {
                    String msgContent = "";
                    // The banner is suppressed only when the private chat screen is open with this
                    // sender's account id as ChatGlobal.currentOperatorId. There is no silent
                    // check for private messages.
                    if (!(LorsatoApp.currentActivity instanceof ChatPrivateViewActivity) || (msgModel.getFromAccountId() != ChatGlobal.currentOperatorId)) {
                        // An unknown sender becomes an empty name, so the banner starts with a
                        // bare colon, for example ":hi".
                        String accountName=AccountDao.getAccountNameByAccountId( msgModel.getFromAccountId());
                        if(accountName==null){
                            accountName="";
                        }
                        if (ChatGlobal.CHAT_TYPE_TXT == msgModel.getMsgContentType())
                            msgContent = accountName+ ":" + msgModel.getText();
                        else
                            msgContent =accountName + ":" + getParseContentType(msgModel.getMsgContentType());
                        // The listener reopens the private chat with the sender. The click needs
                        // the same Activity context as the group branch.
                        FloatNotificationView.getInstance(context).showView(msgContent, new FloatNotificationView.OnFloatViewClickListener() {
                            @Override
                            public void onFloatViewClick() {
                                Intent intent = new Intent(context, ChatPrivateViewActivity.class);

                                Bundle data = new Bundle();
                                data.putLong("account_id", msgModel.getFromAccountId());
                                // The name is looked up again at tap time, without the
                                // empty-string fallback used for the banner.
                                data.putString("name", AccountDao.getAccountNameByAccountId(msgModel.getFromAccountId()));
                                data.putBoolean("back_to_from_page", false);
                                intent.putExtras(data);
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        });
                    }
                }
            } else if (action.equals("action_feedback_rcv_reply_msg")) {
                // Feedback replies are not shown while the communication screen is open.
                if (!(LorsatoApp.currentActivity instanceof CommunicationViewActivity)) {
                    // Only the last list element is examined. If its content type is not 1,
                    // nothing shows, even when earlier entries are type 1.
                    ArrayList<CommunicationModel> datas = (ArrayList<CommunicationModel>) intent.getSerializableExtra("msgEntityList");
                    if (datas != null && datas.size() > 0) {
                        final CommunicationModel model = datas.get(datas.size() - 1);
                        if (model.getMsgContentType() == 1) {
                            String msgContent = context.getString(R.string.chat_sysmsg_withoutbrackets) + ":" + model.getText();
                            FloatNotificationView.getInstance(context).showView(msgContent, new FloatNotificationView.OnFloatViewClickListener() {
                                @Override
                                public void onFloatViewClick() {
                                    Intent startChatIntent = new Intent(context, CommunicationViewActivity.class);
                                    context.startActivity(startChatIntent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            });
                        }
                    }
                }
            } else if (action.equals("action_feedback_rcv_system_msg")) {
                if (!(LorsatoApp.currentActivity instanceof CommunicationViewActivity)) {
                    final CommunicationModel model = (CommunicationModel) intent.getSerializableExtra("msgEntity");
                    // System messages show for content types 1 and 2, prefixed by the
                    // system-message label.
                    if (model.getMsgContentType() == 1 || model.getMsgContentType() == 2) {
                        String msgContent = context.getString(R.string.chat_sysmsg_withoutbrackets) + ":" + model.getText();
                        FloatNotificationView.getInstance(context).showView(msgContent, new FloatNotificationView.OnFloatViewClickListener() {
                            @Override
                            public void onFloatViewClick() {
                                Intent startChatIntent = new Intent(context, CommunicationViewActivity.class);
                                context.startActivity(startChatIntent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        });
                    }
                }
            } else if (action.equals("product_comment_sync_success")) { // 宝贝评论消息
                if (!(LorsatoApp.currentActivity instanceof ProductCommentActivity)) {
                    // The byte extra defaults to -1 when absent, and only type 1 goes on to build
                    // a banner.
                    byte type = intent.getByteExtra("comment_msg_type", (byte) -1);
                    if (type == 1) {
                        ArrayList<ProductCommentModel> commentModels = (ArrayList<ProductCommentModel>) intent.getSerializableExtra("comment_msg_list");
                        if (commentModels != null && commentModels.size() > 0) {
                            // Only the first comment in the list is shown; this branch uses the
                            // first entry, while the feedback branch uses the last.
                            final ProductCommentModel model = commentModels.get(0);
                            // Membership of the current account in this product decides the
                            // banner: no membership row, or a silent membership, shows nothing.
                            final ProductMemberModel productMemeberModel = ProductMemberDao.queryProductMemberByProductIdAndAccountId(model.getProductId(), LorsatoApp.getInstance().getRoot().getMe().accountId);
                            if (productMemeberModel != null) {
                                if (!productMemeberModel.isSilent()) {
                                    //不是免打扰的
                                    String content;
                                    // A comment with empty text is labelled with the image string
                                    // from the constructor context.
                                    if (!Validator.isEmpty(model.getTextContent())) {
                                        content = model.getTitle() + ":" + model.getTextContent();
                                    } else {
                                        content = model.getTitle() + ":" + mContext.getString(R.string.chat_img_withbrackets);
                                    }
                                    FloatNotificationView.getInstance(context).showView(content, new FloatNotificationView.OnFloatViewClickListener() {
                                        @Override
                                        public void onFloatViewClick() {
                                            // The tap opens the comment screen for this product,
                                            // passing the product id and the comment type 1.
                                            Intent startChatIntent = new Intent(context, ProductCommentActivity.class);
                                            startChatIntent.putExtra("product_id", model.getProductId());
                                            startChatIntent.putExtra("product_comment-type", 1);
                                            context.startActivity(startChatIntent);
                                            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("meeting_comment_sync_success")) {// 会议评论消息
                // Same flow as product comments: suppressed on the meeting comment screen, needs
                // type 1 and a non-silent meeting membership, and shows the first comment.
                if (!(LorsatoApp.currentActivity instanceof MeetingCommentActivity)) {
                    byte type = intent.getByteExtra("meeting_comment_msg_type", (byte) -1);
                    if (type == 1) {
                        ArrayList<MeetingCommentModel> commentModels = (ArrayList<MeetingCommentModel>) intent.getSerializableExtra("meeting_comment_msg_list");
                        if (commentModels != null && commentModels.size() > 0) {
                            final MeetingCommentModel model = commentModels.get(0);
                            // A missing membership row for the current account in this meeting
                            // ends the branch with no banner.
                            MeetingMemberModel meetingMemeberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(model.getMeetingId(), LorsatoApp.getInstance().getRoot().getMe().accountId);
                            if (meetingMemeberModel != null) {
                                if (!meetingMemeberModel.isSilent()) {
                                    //不是免打扰的
                                    String content;
                                    if (!Validator.isEmpty(model.getTextContent())) {
                                        content = model.getTitle() + ":" + model.getTextContent();
                                    } else {
                                        content = model.getTitle() + ":" + mContext.getString(R.string.chat_img_withbrackets);
                                    }
                                    FloatNotificationView.getInstance(context).showView(content, new FloatNotificationView.OnFloatViewClickListener() {
                                        @Override
                                        public void onFloatViewClick() {
                                            // The tap passes only meeting_id to the meeting
                                            // comment screen.
                                            Intent startChatIntent = new Intent(context, MeetingCommentActivity.class);
                                            startChatIntent.putExtra("meeting_id", model.getMeetingId());
                                            context.startActivity(startChatIntent);
                                            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_request")) {// 好友添加通知消息
                // There is no foreground check before showing. The banner appears even on the
                // request screen, and the check inside the click then makes the tap do nothing
                // there.
                final AccountModel account = (AccountModel) intent.getSerializableExtra("request_contact");
                String requestAddFriendMsg = intent.getStringExtra("requestAddFriendMsg");
                String requestFormat = context.getResources().getString(R.string.contact_account_friend_request);
                // The resource format receives the requester's name as its single argument.
                String requestMsg = String.format(requestFormat, account.getName());
                // 描述
                String content;
                // The optional request message is appended after a colon; an empty one leaves just
                // the formatted line.
                if (Validator.isEmpty(requestAddFriendMsg)) {
                    content = requestMsg;
                } else {
                    content = requestMsg + ":" + requestAddFriendMsg;
                }
                FloatNotificationView.getInstance(context).showView(content, new FloatNotificationView.OnFloatViewClickListener() {
                    @Override
                    public void onFloatViewClick() {
                        if (!(LorsatoApp.currentActivity instanceof ContactRequestActivity)) {
                            Intent startChatIntent = new Intent(context, ContactRequestActivity.class);
                            context.startActivity(startChatIntent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }
                });

            } else if (action.equals("com_lorsato_activity_FriendRequestActivity_add_request_accept")) {//好友添加请求通过消息
                // The accepted-request banner formats the accepted account's name into the
                // resource string.
                AccountModel account = (AccountModel) intent.getSerializableExtra("query_accountModel");
                String requestFormat = context.getResources().getString(R.string.contact_accept_friend_request);
                String requestMsg = String.format(requestFormat, account.getName());
                // A null listener gives a banner with no tap action.
                FloatNotificationView.getInstance(context).showView(requestMsg, null);
            } else if (action.equals("contact_notify_request_refused ")) {
                // The action compared here ends with a space, and it matches the filter entry
                // exactly because that entry has the same trailing space. The refusal text is
                // shown as delivered in the extra.
                String refuseMsg = intent.getStringExtra("contact_refused_member_request");
                FloatNotificationView.getInstance(context).showView(refuseMsg, null);
            } else if (action.equals("action_new_product_related_apply")) {// 关联宝贝申请通知
                if (!(LorsatoApp.currentActivity instanceof ChatRelatedProductActivity)) {
                    final String relatedMsg = intent.getStringExtra("groupRelatedProduct");
                    // group_id defaults to -1 when absent. The owner flag is worked out at receive
                    // time: the member record value 1 means owner, and any other value means not
                    // owner.
                    final long groupId = intent.getLongExtra("group_id", -1);
                    final boolean owner;
                    if (ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1) {
                        owner = true;
                    } else {
                        owner = false;
                    }
                    FloatNotificationView.getInstance(context).showView(relatedMsg, new FloatNotificationView.OnFloatViewClickListener() {
                        @Override
                        public void onFloatViewClick() {
                            // The tap opens the related-product screen with the group id and the
                            // owner flag captured above.
                            Intent startChatIntent = new Intent(context, ChatRelatedProductActivity.class);
                            startChatIntent.putExtra("group_id", groupId);
                            startChatIntent.putExtra("chat_group_is_owner", owner);
                            context.startActivity(startChatIntent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    });
                }
            } else if (action.equals("action_new_meeting_related_apply")) {// 关联会议申请通知
                // Mirrors the product application branch, using the related-meeting screen and the
                // groupRelatedMeeting extra.
                if (!(LorsatoApp.currentActivity instanceof ChatRelatedMeetingActivity)) {
                    final String relatedMsg = intent.getStringExtra("groupRelatedMeeting");
                    final long groupId = intent.getLongExtra("group_id", -1);
                    final boolean owner;
                    if (ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1) {
                        owner = true;
                    } else {
                        owner = false;
                    }
                    FloatNotificationView.getInstance(context).showView(relatedMsg, new FloatNotificationView.OnFloatViewClickListener() {
                        @Override
                        public void onFloatViewClick() {
                            Intent startChatIntent = new Intent(context, ChatRelatedMeetingActivity.class);
                            startChatIntent.putExtra("group_id", groupId);
                            startChatIntent.putExtra("chat_group_is_owner", owner);
                            context.startActivity(startChatIntent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    });
                }
            }
        }
    }

    /**
     * Maps a chat content type to a bracketed label through the constructor context. Image and GIF
     * share the image label, and any type not listed returns an empty string. Callers check for
     * the text type before calling.
     */
    private String getParseContentType(int msgContentType) {
        String msgContent = "";
        switch (msgContentType) {
            case ChatGlobal.CHAT_TYPE_IMG:
                msgContent = mContext.getString(R.string.chat_img_withbrackets);
                break;
            case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
                msgContent = mContext.getString(R.string.chat_luck_money_withbrackets);
                break;
            case ChatGlobal.CHAT_TYPE_AUDIO:
                msgContent = mContext.getString(R.string.chat_audio_withbrackets);
                break;
            case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                msgContent = mContext.getString(R.string.chat_share_group);
                break;
            case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                msgContent = mContext.getString(R.string.chat_share_meeting);
                break;
            case ChatGlobal.CHAT_TYPE_SHARED_POST:
                msgContent = mContext.getString(R.string.chat_share_post);
                break;
            case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                msgContent = mContext.getString(R.string.chat_share_product);
                break;
            case ChatGlobal.CHAT_TYPE_GIF:
                msgContent = mContext.getString(R.string.chat_img_withbrackets);
                break;
            default:
                break;
        }
        return msgContent;
    }

    /**
     * 前台页面注册本接收器时使用的广播：即 onReceive 处理的各个动作。
     */
    public static IntentFilter getIntentFilter() {
        // A new filter is built on every call, so each registration gets its own instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_chat_rcv_chatmsg");
        filter.addAction("action_chat_private_rcv_chatmsg");
        filter.addAction("action_feedback_rcv_reply_msg");
        filter.addAction("action_feedback_rcv_system_msg");
        filter.addAction("product_comment_sync_success");
        filter.addAction("meeting_comment_sync_success");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
        // The trailing space is part of the action and must match the string compared in
        // onReceive.
        filter.addAction("contact_notify_request_refused ");
        filter.addAction("action_new_product_related_apply");
        filter.addAction("action_new_meeting_related_apply");
        return filter;
    }

}
