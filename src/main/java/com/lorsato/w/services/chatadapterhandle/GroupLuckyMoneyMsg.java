/*
 * Builds or rebinds one group chat row for a lucky money message and exposes it through
 * getConvertView. Type 13 is drawn as a left row with the sender's name and avatar. Every other
 * type is drawn as a right row with the local user's avatar and a send-state indicator. Child
 * views are cached once in a LuckyMoneyHolder tag. Each bind then fills the time and avatar, sets
 * a description and type label parsed from the message text as JSON, and refreshes the tag objects
 * that the click listeners read.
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
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupLuckyMoneyMsg {
    /**
     * Row view produced by the constructor: either the reused _convertView or a newly inflated
     * one.
     */
    private View convertView;

    public GroupLuckyMoneyMsg(Context _context,
        View _convertView,
        ChatMsgModel _entity,
        LayoutInflater _mInflater,
        View.OnClickListener _clickListener,
        View.OnClickListener _avatarClickListener,
        View.OnLongClickListener _avatarLongClickListener,
        View.OnLongClickListener _longClickListener,
        View.OnClickListener _sendFailClickListener,
        String _selfAvatarUri,
        int _position) {
        // Only the value 13 is tested, so every other type, whatever its value, takes the
        // right-side path.
        int msgType = _entity.getMsgType();
        ChatGroupMsgViewAdapter.LuckyMoneyHolder luckyMoneyHolder;

        // Any non-null _convertView is reused and its tag is cast to LuckyMoneyHolder. Callers
        // must therefore pass only views built here for the same side, because a left view has no
        // sendingStatus or ivSendFail and a right view has no tvUserName.
        if (_convertView == null) {
            if (msgType == 13) {
                _convertView = _mInflater.inflate( R.layout.chat_item_msg_lucky_money_left,
                        null, false );
                luckyMoneyHolder = new ChatGroupMsgViewAdapter.LuckyMoneyHolder();
                luckyMoneyHolder.tvSendTime = (TextView)_convertView.findViewById( R.id.tv_sendtime );
                luckyMoneyHolder.tvUserName = (TextView)_convertView.findViewById( R.id.tv_username );     //only left
                luckyMoneyHolder.avatarView = (CircleImageView)_convertView.findViewById( R.id.iv_userhead );
                luckyMoneyHolder.tvDes = (TextView)_convertView.findViewById( R.id.tv_description );
                luckyMoneyHolder.tvType = (TextView)_convertView.findViewById( R.id.tv_type );
                luckyMoneyHolder.bubbleLayout = (LinearLayout)_convertView.findViewById( R.id.bubbleLayout );
                // The left row gets the avatar long-click listener, while the right row gets the
                // bubble long-click listener below; neither row gets both.
                luckyMoneyHolder.avatarView.setOnLongClickListener( _avatarLongClickListener );
            } else {
                _convertView = _mInflater.inflate( R.layout.chat_item_msg_lucky_money_right,
                        null, false );
                luckyMoneyHolder = new ChatGroupMsgViewAdapter.LuckyMoneyHolder();
                luckyMoneyHolder.tvSendTime = (TextView)_convertView.findViewById( R.id.tv_sendtime );
                luckyMoneyHolder.avatarView = (CircleImageView)_convertView.findViewById( R.id.iv_userhead );
                luckyMoneyHolder.tvDes = (TextView)_convertView.findViewById( R.id.tv_description );
                luckyMoneyHolder.sendingStatus = (ProgressBar)_convertView.findViewById( R.id.iv_sendingIndicator );
                luckyMoneyHolder.ivSendFail = (ImageView)_convertView.findViewById( R.id.iv_sendFailMsg );
                luckyMoneyHolder.tvType = (TextView)_convertView.findViewById( R.id.tv_type );
                luckyMoneyHolder.bubbleLayout = (LinearLayout)_convertView.findViewById( R.id.bubbleLayout );

                // The fail icon's SendFailImgViewHolder tag is created once; binds only replace
                // its waitingMsgModel.
                luckyMoneyHolder.ivSendFail.setOnClickListener( _sendFailClickListener );
                luckyMoneyHolder.ivSendFail.setTag( new ChatGroupMsgViewAdapter.SendFailImgViewHolder() );
                luckyMoneyHolder.bubbleLayout.setOnLongClickListener( _longClickListener );
            }

            // Tags and click listeners shared by both sides are attached once per inflated view
            // and are kept through recycling.
            luckyMoneyHolder.avatarView.setTag( new ChatGroupMsgViewAdapter.AvatarViewHolder() );
            luckyMoneyHolder.bubbleLayout.setTag( new ChatGroupMsgViewAdapter.SubViewPropertyHolder() );
            luckyMoneyHolder.bubbleLayout.setOnClickListener( _clickListener );
            luckyMoneyHolder.avatarView.setOnClickListener( _avatarClickListener );
            _convertView.setTag( luckyMoneyHolder );
        } else {
            luckyMoneyHolder = (ChatGroupMsgViewAdapter.LuckyMoneyHolder)_convertView.getTag();
        }

        // Time
        if (_entity.getNeedShowTime() == 1) {
            // Visibility is set in both branches because a recycled row may still be in the other
            // state.
            luckyMoneyHolder.tvSendTime.setVisibility( View.VISIBLE );
            luckyMoneyHolder.tvSendTime.setText( Common.getChatLineTime( _entity.getTime(), "HH:mm", false ) );
        } else {
            luckyMoneyHolder.tvSendTime.setVisibility( View.GONE );
        }

        if (msgType == 13) {
            // Only the left holder has tvUserName, so the name is set only for type 13.
            luckyMoneyHolder.tvUserName.setText( _entity.getName() );
        }

        if (msgType == 13) {
            // A missing avatar URI is built from the account id and the stored avatar version,
            // then saved back into the entity for later binds.
            if (Validator.isEmpty( _entity.getAvatarUri() )) {
                // No avatar uri yet, re-generate one
                int avatarVersion = AccountDao.getAvatarVersion( _entity.getAccountId() );
                String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl( _entity.getAccountId(), avatarVersion );
                _entity.setAvatarUri( comAvatarUri );
            }
            ImageLoaderUtil.getInstance().displayImage( _entity.getAvatarUri(), luckyMoneyHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView() );
        } else {
            // Right rows always show the local user's avatar.
            ImageLoaderUtil.getInstance().displayImage( _selfAvatarUri, luckyMoneyHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView() );
            // The send state is handled as in the link row: 1 means sent, 0 means failed, 2 means
            // sending, and any other value hides both indicators. Both views are set in every
            // branch.
            switch (_entity.getSuccess()) {
                case 1:
                    luckyMoneyHolder.sendingStatus.setVisibility( View.GONE );
                    luckyMoneyHolder.ivSendFail.setVisibility( View.GONE );
                    break;

                case 0:
                    luckyMoneyHolder.sendingStatus.setVisibility( View.GONE );
                    // The resend model takes the local id, the group id and the raw message text,
                    // which is the same JSON read below.
                    luckyMoneyHolder.ivSendFail.setVisibility( View.VISIBLE );
                    ((ChatGroupMsgViewAdapter.SendFailImgViewHolder)luckyMoneyHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel( ChatGlobal.CHAT_TYPE_LUCKY_MONEY, _entity.getLocalChatMsgId(), _entity.getGroupId(), _entity.getText() );
                    break;

                case 2:
                    luckyMoneyHolder.sendingStatus.setVisibility( View.VISIBLE );
                    luckyMoneyHolder.ivSendFail.setVisibility( View.GONE );
                    break;

                default:
                    luckyMoneyHolder.sendingStatus.setVisibility( View.GONE );
                    luckyMoneyHolder.ivSendFail.setVisibility( View.GONE );
                    break;
            }
        }

        ((ChatGroupMsgViewAdapter.AvatarViewHolder)luckyMoneyHolder.avatarView.getTag()).accountId = _entity.getAccountId();
        // The message text is parsed as JSON. lucky_money_des fills the description, and a
        // lucky_money_type of 0 picks the lucky_red_envelopes label while any other number picks
        // ordinary_red_envelopes. Keys that are missing or null leave those views' current text
        // unchanged.
        try {
            JSONObject obj = new JSONObject( _entity.getText() );
            if (!obj.isNull( "lucky_money_des" )) {
                String desString = obj.getString( "lucky_money_des" );
                luckyMoneyHolder.tvDes.setText( desString );
            }
            if (!obj.isNull( "lucky_money_type" )) {
                if (obj.getInt( "lucky_money_type" ) == 0) {
                    luckyMoneyHolder.tvType.setText( _context.getString( R.string.lucky_red_envelopes ) );
                } else {
                    luckyMoneyHolder.tvType.setText( _context.getString( R.string.ordinary_red_envelopes ) );
                }
            }
        } catch (JSONException e) {
            // If the text is not JSON, the description and type views keep their current text; the
            // time, avatar and send state were already set above.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The bubble tag is refreshed with position, content type and local id on every bind, so
        // the bubble's click listener acts on this message.
        ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder)luckyMoneyHolder.bubbleLayout.getTag();
        subHolder.position = _position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_LUCKY_MONEY;
        subHolder.localChatMsgId = _entity.getLocalChatMsgId();
        convertView = _convertView;
    }

    /**
     * Returns the row that the constructor bound.
     */
    public View getConvertView() {
        return convertView;
    }
}
