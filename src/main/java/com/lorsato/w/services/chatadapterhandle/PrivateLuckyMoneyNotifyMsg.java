/*
 * Renders the notice that someone has taken the user's lucky money. The winner's name from the
 * message text is formatted into a string resource, and the tail of the sentence is colored red.
 * The notice view carries a fresh NotificationTxtSubViewHolder with the packet type and id for
 * clickListener to read.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.model.ChatPrivateMsgModel;

/**
 * 好友聊天室消息列表：幸运红包提醒处理类
 *
 */
public class PrivateLuckyMoneyNotifyMsg {
    private View convertView;

    public PrivateLuckyMoneyNotifyMsg(Context context, View convertView, ChatPrivateMsgModel entity, LayoutInflater inflater, View.OnClickListener clickListener) {
        ChatPrivateMsgViewAdapter.LuckyMoneyNotifyHolder luckyMoneyNotifyHolder;
        //ViewHolder加载
        if (convertView == null) {
            // The click listener is set once at inflation, and recycled rows keep it.
            convertView = inflater.inflate(R.layout.chat_item_lucky_money_notificaion_bubble, null, false);
            luckyMoneyNotifyHolder = new ChatPrivateMsgViewAdapter.LuckyMoneyNotifyHolder();
            luckyMoneyNotifyHolder.notificationContent = (TextView) convertView.findViewById(R.id.tv_notification);
            luckyMoneyNotifyHolder.notificationContent.setOnClickListener(clickListener);
            convertView.setTag(luckyMoneyNotifyHolder);
        } else {
            luckyMoneyNotifyHolder = (ChatPrivateMsgViewAdapter.LuckyMoneyNotifyHolder) convertView.getTag();
        }
        //显示文字
        String winnerName = entity.getText();
        String luckyMoneyFormat = context.getResources().getString(R.string.someone_take_your_lucky_money);
        String systemMsg = String.format(luckyMoneyFormat, winnerName);
        SpannableStringBuilder builder = new SpannableStringBuilder(systemMsg);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.lucky_money_red));
        // The red span covers the last N characters, N being the length of the chat_lucky_money
        // string, so the formatted notice must end with that word; for example, a 20-character
        // notice and a 4-character word color characters 16 to 20.
        builder.setSpan(redSpan, systemMsg.length() - context.getResources().getString(R.string.chat_lucky_money).length(),
                systemMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        luckyMoneyNotifyHolder.notificationContent.setText(builder);
        // A new sub-holder is made on every bind, so a recycled view never carries the previous
        // row's packet data; getDuration supplies the packet type and getSharedId supplies its id.
        ChatPrivateMsgViewAdapter.NotificationTxtSubViewHolder luckyMoneySubHolder = new ChatPrivateMsgViewAdapter.NotificationTxtSubViewHolder();
        luckyMoneySubHolder.luckyMoneyType = entity.getDuration();
        luckyMoneySubHolder.luckyMoneyId = entity.getSharedId();
        luckyMoneyNotifyHolder.notificationContent.setTag(luckyMoneySubHolder);


        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }
}
