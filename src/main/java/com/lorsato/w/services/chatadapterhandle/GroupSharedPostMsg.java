/*
 * Builds or rebinds one group-chat list row for a shared post. The constructor either inflates a
 * left or right layout by message type, collects its child views into a SharedPostHolder stored as
 * the root view's tag and attaches the given listeners, or takes that holder back from a recycled
 * view. It then fills the time, name, avatar, send status, title, shared text and picture from the
 * ChatMsgModel. It also writes per-row data into the tag objects that the shared click listeners
 * read. The caller takes the finished row from getConvertView.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.text.TextUtils;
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
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSharedPostMsg {
    /**
     * Row view produced by the constructor; assigned only after all binding is done.
     */
    private View convertView;

    /**
     * Listeners are attached only when a view is inflated, so a recycled view keeps the ones it
     * was created with; _position and the local message id reach the listeners only through the
     * bubble's tag.
     */
    public GroupSharedPostMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener, String  _selfAvatarUri, final int _position) {
        int msgType = _entity.getMsgType();
        ChatGroupMsgViewAdapter.SharedPostHolder sharedPostHolder;
        // Without a recycled row, a view is inflated and its holder and tag objects are created
        // once; later binds only read these tags back and mutate them.
        if (_convertView == null) {
            // Type 4 gets the left layout, the only branch that finds tvUserName and sets the
            // avatar long-click listener; any other type gets the right layout, which has the
            // sending indicator and failure icon instead.
            if (msgType == 4) {// 收到的分享帖子
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_post_left, null, false);
                sharedPostHolder = new ChatGroupMsgViewAdapter.SharedPostHolder();
                sharedPostHolder.tvTitle = (TextView) _convertView.findViewById(R.id.tv_title);
                sharedPostHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                sharedPostHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
                sharedPostHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                sharedPostHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                sharedPostHolder.tvSharedContent = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                sharedPostHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                sharedPostHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
            }
            else {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_post_right, null, false);
                sharedPostHolder = new ChatGroupMsgViewAdapter.SharedPostHolder();
                sharedPostHolder.tvTitle = (TextView) _convertView.findViewById(R.id.tv_title);
                sharedPostHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                sharedPostHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                sharedPostHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                sharedPostHolder.tvSharedContent = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                sharedPostHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
                sharedPostHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
                sharedPostHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                // The failure icon's holder starts empty; its waitingMsgModel is filled below only
                // when the send status is 0, giving the click listener a message to resend.
                sharedPostHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
                sharedPostHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
            }
            sharedPostHolder.bubbleLayout.setOnLongClickListener(_longClickListener);
            // One tag object per inflated view, reused on each bind, lets listeners shared by all
            // rows tell which row was tapped from the view's tag.
            sharedPostHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
            sharedPostHolder.bubbleLayout.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
            sharedPostHolder.bubbleLayout.setOnClickListener(_clickListener);
            sharedPostHolder.avatarView.setOnClickListener(_avatarClickListener);
            _convertView.setTag(sharedPostHolder);
        }
        else {
            sharedPostHolder = (ChatGroupMsgViewAdapter.SharedPostHolder) _convertView.getTag();
        }

        // Only a flag of exactly 1 shows the time as hours and minutes; any other value hides the
        // view with GONE so it takes no space.
        if (_entity.getNeedShowTime() == 1) {
            sharedPostHolder.tvSendTime.setVisibility(View.VISIBLE);
            sharedPostHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
        } else {
            sharedPostHolder.tvSendTime.setVisibility(View.GONE);
        }

        if (msgType == 4) {
            sharedPostHolder.tvUserName.setText(_entity.getName());
        }

        if (msgType == 4) { // 收到的分享帖子
            // With no avatar URI on the message, one is derived from the account id and its stored
            // avatar version and written back onto the entity, so later binds of the same model
            // skip the lookup.
            if (Validator.isEmpty(_entity.getAvatarUri())) {
                int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
                String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
                _entity.setAvatarUri(comAvatarUri);
            }

            ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), sharedPostHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        } else {
            // Own messages show the caller's avatar URI, not the entity's.
            ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, sharedPostHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

            // Send status: 0 shows the failure icon, 2 shows the progress bar, and 1 or any other
            // value hides both.
            switch (_entity.getSuccess()) {
            case 0:

                sharedPostHolder.sendingStatus.setVisibility(View.GONE);
                sharedPostHolder.ivSendFail.setVisibility(View.VISIBLE);
                // Builds a retry payload from the raw message text.
                WaitingMsgModel waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_POST, _entity.getLocalChatMsgId(), _entity.getGroupId(), 0, _entity.getText());
                ((ChatGroupMsgViewAdapter.SendFailImgViewHolder) sharedPostHolder.ivSendFail.getTag()).waitingMsgModel = waitingMsgModel;

                break;
            case 1:
                sharedPostHolder.sendingStatus.setVisibility(View.GONE);
                sharedPostHolder.ivSendFail.setVisibility(View.GONE);

                break;
            case 2:
                sharedPostHolder.sendingStatus.setVisibility(View.VISIBLE);
                sharedPostHolder.ivSendFail.setVisibility(View.GONE);
                break;
            default:
                sharedPostHolder.sendingStatus.setVisibility(View.GONE);
                sharedPostHolder.ivSendFail.setVisibility(View.GONE);
                break;
            }
        }

        ((ChatGroupMsgViewAdapter.AvatarViewHolder) sharedPostHolder.avatarView.getTag()).accountId = _entity.getAccountId();
        try {
            // Only "share_title" is read from the message's JSON text; a parse failure is printed
            // and the rest of the row is still bound.
            JSONObject obj = new JSONObject(_entity.getText());

            if (!obj.isNull("share_title")) {
                String shareTitle = obj.getString("share_title");
                sharedPostHolder.tvSharedContent.setText(shareTitle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException _e) {
            _e.printStackTrace();
        }

        // The title view always gets the fixed shared-post string together with the message's
        // bonus value.
        ChatService.addImgToTxtView(_context, sharedPostHolder.tvTitle, _entity.getBonus(), _context.getString(R.string.chat_shared_post));

        // 加载分享的图片
        String shared_filePath = _entity.getFilePath();

        // An empty path shows the options' empty-uri image, not the previous row's picture.
        if (!TextUtils.isEmpty(shared_filePath)) {
            // A non-empty stored path is turned into a loadable URL before display.
            String uri = Common.getImageUrl(shared_filePath);
            ImageLoaderUtil.getInstance().displayImage(uri, sharedPostHolder.ivSharedImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
        } else {
            ImageLoaderUtil.getInstance().displayImage(null, sharedPostHolder.ivSharedImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
        }

        // The bubble's tag receives the raw file path rather than the URL, plus position, content
        // type and local message id, for the bubble's click and long-click listeners.
        ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
        subHolder.uri = shared_filePath;
        subHolder.position = _position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_POST;
        subHolder.localChatMsgId = _entity.getLocalChatMsgId();

        convertView = _convertView;

    }

    public View getConvertView() {
        return convertView;
    }

}
