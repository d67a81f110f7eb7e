/*
 * Builds or rebinds one list row for a group chat link message and returns it through
 * getConvertView. The constructor does all the work. It reuses the caller's recycled view when
 * that view is tagged with a link holder; otherwise it inflates a left or right layout chosen by
 * message type and caches the child views in a LinkURLHolder stored as the view's tag. It then
 * fills the time, the sender name or send state, the avatar, a type-specific title and content,
 * and the link image, and refreshes the tag objects that the click listeners read. Left types 7 to
 * 12 and 14 pair with right types 22 to 27 and 29; each right type is its left type plus 15, and
 * both types of a pair get the same title.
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
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupLinkMsg {
    /**
     * Row view produced by the constructor: either the reused _convertView or a newly inflated
     * one.
     */
    private View convertView;

    /**
     * A recycled _convertView is kept only when it carries a LinkURLHolder built for the same side
     * as msgType; any other view, such as the parsing placeholder, is replaced by a new one. Left
     * rows have no sendingStatus or ivSendFail, and right rows have no tvUserName, so a mismatched
     * view fails when those fields are used.
     */
    public GroupLinkMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener, String _selfAvatarUri, int _position) {
        // msgType drives every later choice: which layout is inflated, whether a name or a send
        // state is shown, and which title string is used. A type in neither list inflates the left
        // layout and ends with an empty title.
        int msgType = _entity.getMsgType();
        ChatGroupMsgViewAdapter.LinkURLHolder linkUrlHolder;
        if (_convertView == null || !(_convertView.getTag() instanceof ChatGroupMsgViewAdapter.LinkURLHolder)) {

            // The default branch does the same view lookups as the left case, but it attaches no
            // avatar long-click listener.
            switch (msgType) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                    _convertView = _mInflater.inflate(R.layout.chat_item_msg_link_left, null, false);
                    linkUrlHolder = new ChatGroupMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);     //only left
                    linkUrlHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvTitleView = (TextView) _convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.tvContentView = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                    // Among new views, only left rows of the listed types get the avatar
                    // long-click listener; right rows and default rows do not.
                    linkUrlHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                    _convertView = _mInflater.inflate(R.layout.chat_item_msg_link_right, null, false);
                    linkUrlHolder = new ChatGroupMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvContentView = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.tvTitleView = (TextView) _convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
                    linkUrlHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
                    linkUrlHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);

                    // The fail icon gets its SendFailImgViewHolder tag once, at inflation. Each
                    // bind only overwrites that holder's waitingMsgModel, so the click listener
                    // can read the message to resend from the clicked view.
                    linkUrlHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
                    linkUrlHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
                    break;
                default: {
                    _convertView = _mInflater.inflate(R.layout.chat_item_msg_link_left, null, false);

                    linkUrlHolder = new ChatGroupMsgViewAdapter.LinkURLHolder();
                    linkUrlHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                    linkUrlHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);     //only left
                    linkUrlHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                    linkUrlHolder.ivPageImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
                    linkUrlHolder.tvTitleView = (TextView) _convertView.findViewById(R.id.tv_linkTitle);
                    linkUrlHolder.tvContentView = (TextView) _convertView.findViewById(R.id.tv_sharedContent);
                    linkUrlHolder.bubbleLayout = (LinearLayout) _convertView.findViewById(R.id.bubbleLayout);
                    break;
                }
            }
            // Listeners and empty tag holders are attached once per inflated view and survive
            // recycling. The per-row data inside those tags is refreshed on every bind further
            // down.
            linkUrlHolder.bubbleLayout.setOnLongClickListener(_longClickListener);
            linkUrlHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
            linkUrlHolder.bubbleLayout.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
            linkUrlHolder.bubbleLayout.setOnClickListener(_clickListener);
            linkUrlHolder.avatarView.setOnClickListener(_avatarClickListener);
            _convertView.setTag(linkUrlHolder);
        } else {
            // A reused view keeps the holder, listeners and tag objects from its first inflation;
            // only the data set below changes.
            linkUrlHolder = (ChatGroupMsgViewAdapter.LinkURLHolder) _convertView.getTag();
        }

        // Time
        if (_entity.getNeedShowTime() == 1) {
            // Visibility is set in both branches because a recycled row may still be in the other
            // state.
            linkUrlHolder.tvSendTime.setVisibility(View.VISIBLE);
            linkUrlHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
        } else {
            linkUrlHolder.tvSendTime.setVisibility(View.GONE);
        }

        switch (msgType) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                // Only the left layout fills tvUserName, and this switch uses the same left list,
                // so the field is not null here.
                linkUrlHolder.tvUserName.setText(_entity.getName());
                break;
        }

        switch (msgType) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                // When the entity has no avatar URI, one is built from the account id and the
                // avatar version read through AccountDao. It is written back into the entity, so
                // later binds of the same message object skip the lookup.
                if (Validator.isEmpty(_entity.getAvatarUri())) {
                    // No avatar uri yet, re-generate one
                    int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
                    String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
                    _entity.setAvatarUri(comAvatarUri);
                }
                // Left rows show the sender's avatar. The account id is then written into the
                // avatar's tag so the avatar listeners see this row's sender, not the sender the
                // recycled view last showed.
                ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), linkUrlHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
                ((ChatGroupMsgViewAdapter.AvatarViewHolder) linkUrlHolder.avatarView.getTag()).accountId = _entity.getAccountId();
                break;

            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
                // Right rows show the local user's avatar from _selfAvatarUri instead of the
                // entity's avatar.
                ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, linkUrlHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
                // getSuccess selects the send state: 1 hides both indicators, 0 shows the fail
                // icon, 2 shows the progress bar, and any other value hides both. Every branch
                // sets both views because a recycled row may still show the previous message's
                // state.
                switch (_entity.getSuccess()) {
                    case 1:
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        break;

                    case 0:
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        // For state 0, the fail icon's tag receives a WaitingMsgModel holding the
                        // local id, group id, text, web title, image URL, content and bonus, so a
                        // tap on the icon carries everything needed to send the link again.
                        linkUrlHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((ChatGroupMsgViewAdapter.SendFailImgViewHolder) linkUrlHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, _entity.getLocalChatMsgId(), _entity.getGroupId(), _entity.getText(), _entity.getWebTitle(), _entity.getWebImgUrl(), _entity.getWebContent(), _entity.getBonus());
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


                ((ChatGroupMsgViewAdapter.AvatarViewHolder) linkUrlHolder.avatarView.getTag()).accountId = _entity.getAccountId();
                break;
        }

        // The title stays empty for types in neither list, and that empty string is still passed
        // on at the end.
        String title = "";
        // The raw web content is set before the switch so that it remains as the fallback when the
        // meeting branch cannot parse the content or finds none of the keys it wants.
        linkUrlHolder.tvContentView.setText(_entity.getWebContent());
        switch (msgType) {
            case 22:
            case 7: {
                // Example: type 22 and type 7 both format chat_weixin_link with the web title as
                // its argument.
                title = String.format(_context.getResources().getString(R.string.chat_weixin_link), _entity.getWebTitle());
                break;
            }
            case 23:
            case 8: {
                title = String.format(_context.getResources().getString(R.string.chat_weibo_link), _entity.getWebTitle());
                break;
            }
            case 24:
            case 9: {
                title = String.format(_context.getResources().getString(R.string.chat_link), _entity.getWebTitle());
                break;
            }
            case 25:
            case 10: {
                title = String.format(_context.getResources().getString(R.string.chat_product_link), _entity.getWebTitle());
                break;
            }
            case 26:
            case 11: {
                title = String.format(_context.getResources().getString(R.string.chat_meeting_link), _entity.getWebTitle());
                try {
                    // For meeting links, webContent is read as JSON. If share_start_time and
                    // share_address are both present, the content shows the start time, formatted
                    // with meeting_share_date_format, together with the address; otherwise it
                    // shows share_description when that key is present.
                    JSONObject obj = new JSONObject(_entity.getWebContent());
                    if (!obj.isNull("share_start_time") && !obj.isNull("share_address")) {
                        String linkString =
                                String.format(_context.getString(R.string.chat_group_share_meeting_content),
                                        DateFormatUtil.getDateTime(obj.getLong("share_start_time"),
                                                _context.getString(R.string.meeting_share_date_format), _context),
                                        obj.getString("share_address"));
                        linkUrlHolder.tvContentView.setText(linkString);
                    } else if (!obj.isNull("share_description")) {
                        linkUrlHolder.tvContentView.setText(obj.getString("share_description"));
                    }
                } catch (JSONException e) {
                    // If webContent is not JSON, the code lands here and the raw content set above
                    // stays in place; the title was already chosen before the parse.
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 27:
            case 12: {
                // Post links use a fixed string with no web title in it.
                title = _context.getResources().getString(R.string.chat_post_link);
                break;
            }
            case 29:
            case 14: {
                title = String.format(_context.getResources().getString(R.string.chat_group_link), _entity.getWebTitle());
                break;
            }
        }

        // The title is passed, together with the entity's bonus, to ChatService.addImgToTxtView
        // instead of being set directly on tvTitleView.
        ChatService.addImgToTxtView(_context, linkUrlHolder.tvTitleView, _entity.getBonus(), title);

        // The bubble's SubViewPropertyHolder is updated on every bind with the row position, the
        // content type and the local message id, so the bubble's click and long-click listeners
        // act on the message now shown.
        ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
        subHolder.position = _position;
        subHolder.msgContentType = ChatGlobal.CHAT_TYPE_PARSE_LINK;
        subHolder.localChatMsgId = _entity.getLocalChatMsgId();

        String linkFilePath = _entity.getWebImgUrl();
        // The link image goes through ImageLoaderUtil with display options built from
        // MainGlobal.LINK_DEFAULT.
        ImageLoaderUtil.getInstance().displayImage(linkFilePath, linkUrlHolder.ivPageImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.LINK_DEFAULT));
        // The row is published only after all binding is done.
        convertView = _convertView;
    }

    /**
     * Returns the row that the constructor bound, for the caller to hand back as the list item
     * view.
     */
    public View getConvertView() {
        return convertView;
    }
}
