/*
 * Builds or recycles a chat row for a lucky-money message in a one-to-one chat. The constructor
 * inflates a received layout for type 13 or a sent layout for any other type, and keeps the child
 * views in a LuckyMoneyHolder tag. It then fills the time, avatar, send status and the description
 * taken from the JSON in the message text. The bubble's property holder tells the shared click and
 * long-click listeners which message was touched, and getConvertView returns the bound row.
 */
package com.lorsato.w.services.chatadapterhandle;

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
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友聊天室消息列表：幸运红包消息处理类
 *
 */
public class PrivateLuckyMoneyMsg {
    private View convertView;

    public PrivateLuckyMoneyMsg(View convertView, ChatPrivateMsgModel entity, LayoutInflater inflater, View.OnClickListener clickListener,
                                View.OnClickListener avatarClickListener, View.OnLongClickListener longClickListener, View.OnClickListener sendFailClickListener,
                                String toAvatarUri, String selfAvatarUri, int position) {


        int msgType = entity.getMsgType();
        ChatPrivateMsgViewAdapter.LuckyMoneyHolder luckyMoneyHolder;
        //ViewHolder加载和初始化
        if (convertView == null) {
            // Type 13 is the received side; every other type, not just sent ones, takes the right
            // layout with its sending indicator and fail icon.
            if (msgType == 13) {
                convertView = inflater.inflate(R.layout.chat_private_item_msg_lucky_money_left, null, false);
                luckyMoneyHolder = new ChatPrivateMsgViewAdapter.LuckyMoneyHolder();
                luckyMoneyHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                luckyMoneyHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                luckyMoneyHolder.tvDes = (TextView) convertView.findViewById(R.id.tv_description);
                luckyMoneyHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
            } else {
                convertView = inflater.inflate(R.layout.chat_private_item_msg_lucky_money_right, null, false);
                luckyMoneyHolder = new ChatPrivateMsgViewAdapter.LuckyMoneyHolder();
                luckyMoneyHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                luckyMoneyHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                luckyMoneyHolder.tvDes = (TextView) convertView.findViewById(R.id.tv_description);
                luckyMoneyHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
                luckyMoneyHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
                luckyMoneyHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);

                // The fail icon's tag starts empty and receives the resend model only when the
                // status is 0.
                luckyMoneyHolder.ivSendFail.setOnClickListener(sendFailClickListener);
                luckyMoneyHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
                // The long-click listener goes only on the sent bubble, so received bubbles answer
                // plain clicks only.
                luckyMoneyHolder.bubbleLayout.setOnLongClickListener(longClickListener);
            }
            // These tags and click listeners are set once per inflated row and survive recycling.
            luckyMoneyHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
            luckyMoneyHolder.bubbleLayout.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());
            luckyMoneyHolder.bubbleLayout.setOnClickListener(clickListener);
            luckyMoneyHolder.avatarView.setOnClickListener(avatarClickListener);
            convertView.setTag(luckyMoneyHolder);
        } else {
            luckyMoneyHolder = (ChatPrivateMsgViewAdapter.LuckyMoneyHolder) convertView.getTag();
        }

        //显示发送时间
        if (entity.getNeedShowTime() == 1) {
            luckyMoneyHolder.tvSendTime.setVisibility(View.VISIBLE);
            luckyMoneyHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm", false));
        } else {
            luckyMoneyHolder.tvSendTime.setVisibility(View.GONE);
        }

        //载入收的消息的头像
        if (msgType == 13) {
            ImageLoaderUtil.getInstance().displayImage(toAvatarUri, luckyMoneyHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        } else {
            //载入发的消息的头像
            ImageLoaderUtil.getForeverSaveInstance().displayImage(selfAvatarUri, luckyMoneyHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
            //消息发送状态
            switch (entity.getSuccess()) {
                // Status 0 shows the fail icon and stores a WaitingMsgPrivateModel holding just
                // the target account and the raw text for sendFailClickListener. 1 is delivered
                // and 2 is still sending; other values hide both indicators.
                case 0:
                    luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                    luckyMoneyHolder.ivSendFail.setVisibility(View.VISIBLE);
                    ((ChatPrivateMsgViewAdapter.SendFailImgViewHolder) luckyMoneyHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_LUCKY_MONEY, entity.getLocalChatMsgId(),
                            entity.getToAccountId(), entity.getText());
                    break;
                case 1:
                    luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                    luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                case 2:
                    luckyMoneyHolder.sendingStatus.setVisibility(View.VISIBLE);
                    luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                default:
                    luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                    luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                    break;
            }
        }
        ((ChatPrivateMsgViewAdapter.AvatarViewHolder) luckyMoneyHolder.avatarView.getTag()).accountId = entity.getFromAccountId();


        //载入并显示文字
        try {
            // The text is JSON. When lucky_money_des is missing or null, or parsing fails, tvDes
            // is left as it was and the error is only logged.
            JSONObject obj = new JSONObject(entity.getText());
            if (!obj.isNull("lucky_money_des")) {
                String desString = obj.getString("lucky_money_des");
                luckyMoneyHolder.tvDes.setText(desString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //用于设置长按和点击通用的信息
        ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
        subHolder.position = position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_LUCKY_MONEY;
        subHolder.localChatMsgId = entity.getLocalChatMsgId();

        this.convertView = convertView;
    }

    /**
     * Returns the row bound by the constructor, which is newly inflated when null was passed.
     */
    public View getConvertView() {
        return convertView;
    }
}
