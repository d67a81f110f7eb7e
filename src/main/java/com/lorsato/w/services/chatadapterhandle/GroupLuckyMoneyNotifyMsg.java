/*
 * Builds or rebinds a lucky money notification row. The entity text is placed into the
 * someone_take_your_lucky_money format, the tail of the result is colored with lucky_money_red,
 * and a new tag holding the lucky money type and id is attached to the text view for its click
 * listener.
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
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.model.ChatMsgModel;

public class GroupLuckyMoneyNotifyMsg {
    private View convertView;

    public GroupLuckyMoneyNotifyMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener) {
        ChatGroupMsgViewAdapter.LuckyMoneyNotifyHolder luckyMoneyNotifyHolder;
        // A non-null _convertView is assumed to carry a LuckyMoneyNotifyHolder tag, and that tag
        // is cast without a check.
        if (_convertView == null) {
            _convertView = _mInflater.inflate( R.layout.chat_item_lucky_money_notificaion_bubble, null, false );
            luckyMoneyNotifyHolder = new ChatGroupMsgViewAdapter.LuckyMoneyNotifyHolder();
            luckyMoneyNotifyHolder.notificationContent = (TextView)_convertView.findViewById( R.id.tv_notification );
            luckyMoneyNotifyHolder.notificationContent.setOnClickListener( _clickListener );
            _convertView.setTag( luckyMoneyNotifyHolder );
        } else {
            luckyMoneyNotifyHolder = (ChatGroupMsgViewAdapter.LuckyMoneyNotifyHolder)_convertView.getTag();
        }
        String luckyMoneyFormat = _context.getResources().getString( R.string.someone_take_your_lucky_money );
        String systemMsg = String.format( luckyMoneyFormat, _entity.getText() );
        SpannableStringBuilder builder = new SpannableStringBuilder( systemMsg );
        ForegroundColorSpan redSpan = new ForegroundColorSpan( _context.getResources().getColor( R.color.lucky_money_red ) );
        // The red span covers the last N characters, where N is the length of the chat_lucky_money
        // string. For example, a 20-character message with a 4-character chat_lucky_money string
        // colors indices 16 to 20. This relies on the formatted text ending with that string and
        // being at least that long.
        builder.setSpan( redSpan, systemMsg.length() - _context.getResources().getString( R.string.chat_lucky_money ).length(), systemMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        luckyMoneyNotifyHolder.notificationContent.setText( builder );

        // A new holder is made on every bind. The type comes from getDuration and the id from
        // getSharedId.
        ChatGroupMsgViewAdapter.NotificationTxtSubViewHolder luckyMoneySubHolder = new ChatGroupMsgViewAdapter.NotificationTxtSubViewHolder();
        luckyMoneySubHolder.luckyMoneyType = _entity.getDuration();
        luckyMoneySubHolder.luckyMoneyId = _entity.getSharedId();
        luckyMoneyNotifyHolder.notificationContent.setTag( luckyMoneySubHolder );
        convertView = _convertView;
    }

    public View getConvertView() {
        return convertView;
    }
}
