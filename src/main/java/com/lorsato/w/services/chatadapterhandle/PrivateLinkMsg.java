/*
 * Builds or recycles a chat list row for a shared-link message in a one-to-one chat and fills it
 * from a ChatPrivateMsgModel. The constructor does all the work. It picks a left (received) or
 * right (sent) layout by message type and caches the child views in a LinkURLHolder stored as the
 * row's tag. It then sets the time, avatar, send status, title, description and preview image.
 * Types come in pairs 15 apart, such as 7 and 22 or 14 and 29, which share a title format but sit
 * on opposite sides, and the caller reads the bound row back through getConvertView.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友聊天室消息列表：普通超链接消息处理类
 *
 */
public class PrivateLinkMsg {
    private View convertView;

    /**
     * Binds one link-message row into either a recycled view or a newly inflated one. A recycled
     * convertView is kept only when it carries a LinkURLHolder built for the same side as msgType;
     * any other view, such as the parsing placeholder, is replaced by a new one. A left-layout
     * holder has null sendingStatus and ivSendFail, and the right-side branch below uses both.
     */
    public PrivateLinkMsg(Context context, View convertView, ChatPrivateMsgModel entity, LayoutInflater inflater, View.OnClickListener clickListener,
                          View.OnClickListener avatarClickListener, View.OnLongClickListener longClickListener, View.OnClickListener sendFailClickListener,
                          String toAvatarUri, String selfAvatarUri, int position) {


        // msgType picks both the layout side and the title format: 7 to 12 and 14 are received,
        // and 22 to 27 and 29 are sent.
        int msgType = entity.getMsgType();
        ChatPrivateMsgViewAdapter.LinkURLHolder linkUrlHolder;
        //ViewHolder加载
        if (convertView == null || !(convertView.getTag() instanceof ChatPrivateMsgViewAdapter.LinkURLHolder)) {
            switch (msgType) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                    // Passing null as parent with attachToRoot false leaves attaching the row to
                    // the list that receives it.
                    convertView = inflater.inflate(R.layout.chat_private_item_msg_link_left, null, false);
                    linkUrlHolder = new ChatPrivateMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvContentView = (TextView) convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.tvTitleView = (TextView) convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                    convertView = inflater.inflate(R.layout.chat_private_item_msg_link_right, null, false);
                    linkUrlHolder = new ChatPrivateMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvContentView = (TextView) convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.tvTitleView = (TextView) convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
                    linkUrlHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
                    linkUrlHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);

                    // Only the sent layout has a send-fail icon; its tag holds the message to
                    // resend, which is filled in later when the status is 0.
                    linkUrlHolder.ivSendFail.setOnClickListener(sendFailClickListener);
                    linkUrlHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
                    break;
                // Any type outside the two lists falls back to the received layout, without status
                // views.
                default:
                    convertView = inflater.inflate(R.layout.chat_private_item_msg_link_left, null, false);
                    linkUrlHolder = new ChatPrivateMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvContentView = (TextView) convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.tvTitleView = (TextView) convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
                    break;

            }
            // Listeners and the empty property holders are attached once, at inflation; a recycled
            // row keeps them, and only the holder fields are rewritten below.
            linkUrlHolder.bubbleLayout.setOnLongClickListener(longClickListener);
            linkUrlHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
            linkUrlHolder.bubbleLayout.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());
            linkUrlHolder.bubbleLayout.setOnClickListener(clickListener);
            linkUrlHolder.avatarView.setOnClickListener(avatarClickListener);
            convertView.setTag(linkUrlHolder);
        } else {
            linkUrlHolder = (ChatPrivateMsgViewAdapter.LinkURLHolder) convertView.getTag();
        }

        //显示发送时间
        if (entity.getNeedShowTime() == 1) {
            linkUrlHolder.tvSendTime.setVisibility(View.VISIBLE);
            linkUrlHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm", false));
        } else {
            linkUrlHolder.tvSendTime.setVisibility(View.GONE);
        }

        //载入并显示图片
        switch (msgType) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                // Received rows show the other party's avatar, and the account id stored in the
                // avatar tag lets avatarClickListener know whose avatar was tapped.
                ImageLoaderUtil.getInstance().displayImage(toAvatarUri, linkUrlHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
                ((ChatPrivateMsgViewAdapter.AvatarViewHolder) linkUrlHolder.avatarView.getTag()).accountId = entity.getFromAccountId();
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
                //Load and display the image
                ImageLoaderUtil.getInstance().displayImage(selfAvatarUri, linkUrlHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
                switch (entity.getSuccess()) {
                    // 0 means the send failed: the fail icon appears, and its tag gets a
                    // WaitingMsgPrivateModel carrying the link text, title, image URL, description
                    // and bonus, so sendFailClickListener can resend the same link.
                    case 0:
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((ChatPrivateMsgViewAdapter.SendFailImgViewHolder) linkUrlHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, entity.getLocalChatMsgId(),
                                entity.getToAccountId(), entity.getText(), entity.getWebTitle(), entity.getWebImgUrl(), entity.getWebContent(), entity.getBonus());
                        break;
                    // 1 is delivered and 2 is still sending; any other value hides both
                    // indicators, like the delivered case.
                    case 1:
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    case 2:
                        linkUrlHolder.sendingStatus.setVisibility(View.VISIBLE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    default:
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                }
                ((ChatPrivateMsgViewAdapter.AvatarViewHolder) linkUrlHolder.avatarView.getTag()).accountId = entity.getFromAccountId();
                break;
        }

        //显示描述
        linkUrlHolder.tvContentView.setText(entity.getWebContent());
        //显示标题
        String title;
        // Each received/sent pair shares one string resource into which the web title is
        // formatted, so type 9 and type 24 both render with the plain link format.
        switch (msgType) {
            case 7:
            case 22:
                title = String.format(context.getResources().getString(R.string.chat_weixin_link), entity.getWebTitle());
                break;
            case 8:
            case 23:
                title = String.format(context.getResources().getString(R.string.chat_weibo_link), entity.getWebTitle());
                break;
            case 9:
            case 24:
                title = String.format(context.getResources().getString(R.string.chat_link), entity.getWebTitle());
                break;
            case 10:
            case 25:
                title = String.format(context.getResources().getString(R.string.chat_product_link), entity.getWebTitle());
                break;
            case 11:
            case 26:
                title = String.format(context.getResources().getString(R.string.chat_meeting_link), entity.getWebTitle());
                //显示模态会议的具体详情
                try {
                    // For meeting links the web content holds JSON. With both share_start_time and
                    // share_address present, the description becomes the formatted start time plus
                    // the address; otherwise it becomes share_description if present; otherwise
                    // the raw content set above stays.
                    JSONObject obj = new JSONObject(entity.getWebContent());
                    if (!obj.isNull("share_start_time") && !obj.isNull("share_address")) {
                        String linkString = String.format(context.getString(R.string.chat_group_share_meeting_content), DateFormatUtil.getDateTime(obj.getLong("share_start_time"), context.getString(R.string.meeting_share_date_format), context), obj.getString("share_address"));
                        linkUrlHolder.tvContentView.setText(linkString);
                    } else if (!obj.isNull("share_description")) {
                        linkUrlHolder.tvContentView.setText(obj.getString("share_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 12:
            case 27:
                // Post links use a fixed string and ignore the web title.
                title = context.getResources().getString(R.string.chat_post_link);
                break;
            case 14:
            case 29:
                title = String.format(context.getResources().getString(R.string.chat_group_link), entity.getWebTitle());
                break;
            default:
                // Unknown types get an empty title.
                title = "";
                break;
        }
        // The title and the message's bonus both go to ChatService.addImgToTxtView together with
        // the title view.
        ChatService.addImgToTxtView(context, linkUrlHolder.tvTitleView, entity.getBonus(), title);
        //用于设置长按和点击通用的信息
        ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
        subHolder.position = position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_PARSE_LINK;
        subHolder.localChatMsgId = entity.getLocalChatMsgId();
        //Load and display the image
        String linkFilePath = entity.getWebImgUrl();
        // The preview image comes from webImgUrl, with display options built around
        // MainGlobal.LINK_DEFAULT.
        ImageLoaderUtil.getInstance().displayImage(linkFilePath, linkUrlHolder.ivPageImg,
                ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.LINK_DEFAULT));

        // Stored so the caller can take back the row, which may be newly inflated, through
        // getConvertView.
        this.convertView = convertView;
    }

    /**
     * Returns the row the constructor bound, which is a newly inflated view whenever the passed
     * one was null or not tagged with a LinkURLHolder.
     */
    public View getConvertView() {
        return convertView;
    }
}
