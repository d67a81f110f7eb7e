/*
 * Builds or rebinds one group-chat list row for a shared purchase. A new view is inflated as a
 * left or right layout by message type, its child views go into a SharedPurchaseHolder kept as the
 * root view's tag, and the supplied listeners are attached; a recycled view only has its holder
 * read back. Time, sender name, avatar, send status, formatted title, description and picture are
 * then filled from the ChatMsgModel. The tag objects on the avatar, bubble and failure icon are
 * updated so the shared listeners act on this row. The caller takes the finished row from
 * getConvertView.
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

public class GroupSharedPurchaseMsg {
    /**
     * Row view produced by the constructor; assigned only after all binding is done.
     */
    private View convertView;

    /**
     * Listeners are attached only to newly inflated views, so a recycled view keeps the ones it
     * was created with; _position reaches the listeners only through the bubble's tag.
     */
    public GroupSharedPurchaseMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener, String _selfAvatarUri, final int _position){
        int msgType = _entity.getMsgType();
        ChatGroupMsgViewAdapter.SharedPurchaseHolder sharedPurchaseHolder;
        // Without a recycled row, a view is inflated and its holder and tag objects are created
        // once; later binds only read these tags back and mutate them.
        if (_convertView == null) {
            // Type 3 gets the left layout, the only branch that finds tvUserName and sets the
            // avatar long-click listener; any other type gets the right layout, which has the
            // sending indicator and failure icon.
            if (msgType == 3) {// 收到的分享洽购
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_purchase_left, null, false);
                sharedPurchaseHolder = new ChatGroupMsgViewAdapter.SharedPurchaseHolder();
                sharedPurchaseHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                sharedPurchaseHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
                sharedPurchaseHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                sharedPurchaseHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                sharedPurchaseHolder.tvSharedContent = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                sharedPurchaseHolder.tvDescription = (TextView) _convertView.findViewById(R.id.tv_sharedDescription);
                sharedPurchaseHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                sharedPurchaseHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
            } else {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_purchase_right, null, false);
                sharedPurchaseHolder = new ChatGroupMsgViewAdapter.SharedPurchaseHolder();
                sharedPurchaseHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                sharedPurchaseHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                sharedPurchaseHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                sharedPurchaseHolder.tvSharedContent = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                sharedPurchaseHolder.tvDescription = (TextView) _convertView.findViewById(R.id.tv_sharedDescription);
                sharedPurchaseHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
                sharedPurchaseHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
                sharedPurchaseHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                // The failure icon's holder starts empty; its waitingMsgModel is filled below only
                // when the send status is 0, giving the click listener a message to resend.
                sharedPurchaseHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
                sharedPurchaseHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
            }
            sharedPurchaseHolder.bubbleLayout.setOnLongClickListener(_longClickListener);
            // One tag object per inflated view, reused on each bind, lets listeners shared by all
            // rows tell which row was tapped.
            sharedPurchaseHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
            sharedPurchaseHolder.bubbleLayout.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
            sharedPurchaseHolder.bubbleLayout.setOnClickListener(_clickListener);
            sharedPurchaseHolder.avatarView.setOnClickListener(_avatarClickListener);
            _convertView.setTag(sharedPurchaseHolder);
        } else {
            sharedPurchaseHolder = (ChatGroupMsgViewAdapter.SharedPurchaseHolder) _convertView.getTag();
        }
        // Only a flag of exactly 1 shows the time as hours and minutes; any other value hides it
        // with GONE.
        if (_entity.getNeedShowTime() == 1) {
            sharedPurchaseHolder.tvSendTime.setVisibility(View.VISIBLE);
            sharedPurchaseHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
        } else {
            sharedPurchaseHolder.tvSendTime.setVisibility(View.GONE);
        }

        if (msgType == 3) {
            sharedPurchaseHolder.tvUserName.setText(_entity.getName());
        }

        if (msgType == 3) { // 他人发送的洽购数据
            // With no avatar URI, one is derived from the account id and its stored avatar version
            // and written back onto the entity, so later binds of the same model skip the lookup.
            if (Validator.isEmpty(_entity.getAvatarUri())) {
                int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
                String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
                _entity.setAvatarUri(comAvatarUri);
            }

            ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), sharedPurchaseHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        } else {
            // Own messages show the caller's avatar URI, not the entity's.
            ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, sharedPurchaseHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

            // Send status: 0 shows the failure icon, 2 shows the progress bar, and 1 or any other
            // value hides both.
            switch (_entity.getSuccess()) {
            case 0:

                sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                sharedPurchaseHolder.ivSendFail.setVisibility(View.VISIBLE);
                // The retry payload carries the raw JSON text.
                WaitingMsgModel waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, _entity.getLocalChatMsgId(), _entity.getGroupId(), 0, _entity.getText());
                ((ChatGroupMsgViewAdapter.SendFailImgViewHolder) sharedPurchaseHolder.ivSendFail.getTag()).waitingMsgModel = waitingMsgModel;

                break;
            case 1:
                sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);

                break;
            case 2:
                sharedPurchaseHolder.sendingStatus.setVisibility(View.VISIBLE);
                sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
                break;
            default:
                sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
                break;
            }
        }

        ((ChatGroupMsgViewAdapter.AvatarViewHolder) sharedPurchaseHolder.avatarView.getTag()).accountId = _entity.getAccountId();
        try {
            // The message text is parsed as JSON; on a parse failure the exception is printed, the
            // text views keep whatever they held before, and binding continues with the picture.
            JSONObject obj = new JSONObject(_entity.getText());

            if (!obj.isNull("share_title")) {
                String shareTitle = obj.getString("share_title");
                // The title is inserted into the chat_shared_purchase format string and then
                // handed with the bonus value to ChatService.addImgToTxtView, which puts the
                // result in tvSharedContent.
                shareTitle = String.format(_context.getResources().getString(R.string.chat_shared_purchase), shareTitle);
                ChatService.addImgToTxtView(_context, sharedPurchaseHolder.tvSharedContent, _entity.getBonus(), shareTitle);
            } else {
                // Without a title, the shared id is shown as plain digits, for example a sharedId
                // of 42 shows "42".
                sharedPurchaseHolder.tvSharedContent.setText(Long.toString(_entity.getSharedId()));
            }

            // The description is optional. When "share_description" is absent or null,
            // tvDescription is cleared.
            if (!obj.isNull("share_description")) {
                sharedPurchaseHolder.tvDescription.setText(obj.getString("share_description"));
            } else {
                sharedPurchaseHolder.tvDescription.setText("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException _e) {
            _e.printStackTrace();
        }

        // The stored path is kept raw for the bubble's tag and converted to a URL only for
        // display.
        String sharedFilePath = _entity.getFilePath();
        // An empty path shows the options' empty-uri image, not the previous row's picture.
        if (!TextUtils.isEmpty(sharedFilePath)) {
            String uri = Common.getImageUrl(sharedFilePath);
            // Product-section display options are used here, where shared posts use the
            // post-default ones.
            ImageLoaderUtil.getInstance().displayImage(uri, sharedPurchaseHolder.ivSharedImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT));
        } else {
            ImageLoaderUtil.getInstance().displayImage(null, sharedPurchaseHolder.ivSharedImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT));
        }

        // The bubble's tag receives the raw file path, position, content type and local message id
        // for the bubble's click and long-click listeners.
        ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
        subHolder.uri = sharedFilePath;
        subHolder.position = _position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_PURCHASE;
        subHolder.localChatMsgId = _entity.getLocalChatMsgId();

        convertView = _convertView;

    }

    public View getConvertView() {
        return convertView;
    }
}
