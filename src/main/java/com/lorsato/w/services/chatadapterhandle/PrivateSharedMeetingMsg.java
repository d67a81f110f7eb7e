/*
 * Builds or reuses a chat row for a private message that shares a meeting, and binds it from a
 * ChatPrivateMsgModel. A message type of 6 selects the left layout with the peer's avatar. Any
 * other value selects the right layout with a sending spinner and a failure icon set from the
 * message's success code. Listeners are attached once at inflation, and per-message data is
 * rewritten into tag objects on the avatar, failure icon and bubble on every bind. The message
 * text is read as JSON: the title, with the bonus value, goes through ChatService.addImgToTxtView,
 * and the description is built from the start time and address or taken as given.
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
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.AvatarViewHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SendFailImgViewHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SharedMeetingHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SubViewPropertyHolder;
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

public class PrivateSharedMeetingMsg {
    private View convertView;
    public PrivateSharedMeetingMsg(Context context,View convertView,ChatPrivateMsgModel chatMsgEntity,LayoutInflater inflater,
                                   View.OnClickListener clickListener,View.OnClickListener avatarClickListener,
                                   View.OnLongClickListener longClickListener,View.OnClickListener sendFailClickListener,
                                   String toAvatarUri,String selfAvatarUri,int position){

        // Type 6 alone marks an incoming meeting share; every other value takes the outgoing
        // branch, here and in the avatar and status handling below.
        int msgDirection=chatMsgEntity.getMsgType();
        SharedMeetingHolder sharedMeetingHolder;
        // A reused view must come from a message with the same direction, since the left holder
        // leaves sendingStatus and ivSendFail unset while outgoing binds read them.
        if(convertView==null){
            if(msgDirection==6){
                convertView = inflater
                        .inflate(R.layout.chat_private_item_msg_shared_meeting_left, null, false);
                sharedMeetingHolder=new SharedMeetingHolder();
                sharedMeetingHolder.tvSendTime=(TextView)convertView.findViewById(R.id.tv_sendtime);
                sharedMeetingHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                sharedMeetingHolder.ivSharedImg =(ImageView)convertView.findViewById(R.id.iv_sharedPicContent);
                sharedMeetingHolder.tvSharedContent =(TextView)convertView.findViewById(R.id.tv_sharedContent);
                sharedMeetingHolder.tvDescription =(TextView)convertView.findViewById(R.id.tv_sharedDescription);
                sharedMeetingHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
            }else{
                convertView = inflater
                        .inflate(R.layout.chat_private_item_msg_shared_meeting_right, null, false);
                sharedMeetingHolder=new SharedMeetingHolder();
                sharedMeetingHolder.tvSendTime=(TextView)convertView.findViewById(R.id.tv_sendtime);
                sharedMeetingHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                sharedMeetingHolder.ivSharedImg =(ImageView)convertView.findViewById(R.id.iv_sharedPicContent);
                sharedMeetingHolder.tvSharedContent =(TextView)convertView.findViewById(R.id.tv_sharedContent);
                sharedMeetingHolder.tvDescription =(TextView)convertView.findViewById(R.id.tv_sharedDescription);
                sharedMeetingHolder.sendingStatus=(ProgressBar)convertView.findViewById(R.id.iv_sendingIndicator);
                sharedMeetingHolder.ivSendFail=(ImageView)convertView.findViewById(R.id.iv_sendFailMsg);
                sharedMeetingHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);

                // Only the outgoing layout has a failure icon, so only it gets the click listener
                // and a SendFailImgViewHolder tag, which is filled when a send has failed.
                sharedMeetingHolder.ivSendFail.setOnClickListener(sendFailClickListener);
                SendFailImgViewHolder sendFailImgViewHolder=new SendFailImgViewHolder();
                sharedMeetingHolder.ivSendFail.setTag(sendFailImgViewHolder);
            }

            sharedMeetingHolder.bubbleLayout.setOnLongClickListener(longClickListener);

            AvatarViewHolder avatarViewholder=new AvatarViewHolder();
            sharedMeetingHolder.avatarView.setTag(avatarViewholder);

            // Created once per inflated view and refilled at the end of every bind, so a recycled
            // row's bubble tag always matches the message now shown.
            SubViewPropertyHolder subViewPropertyHolder=new SubViewPropertyHolder();
            sharedMeetingHolder.bubbleLayout.setTag(subViewPropertyHolder);
            sharedMeetingHolder.bubbleLayout.setOnClickListener(clickListener);
            sharedMeetingHolder.avatarView.setOnClickListener(avatarClickListener);

            convertView.setTag(sharedMeetingHolder);
        }else{
            sharedMeetingHolder = (SharedMeetingHolder) convertView.getTag();
        }

	    /*
	     *
	     * check whether send time should be showed or not
	     *
	     */
        if (chatMsgEntity.getNeedShowTime() == 1) {

            sharedMeetingHolder.tvSendTime.setVisibility(View.VISIBLE);
            sharedMeetingHolder.tvSendTime.setText(Common.getChatLineTime(chatMsgEntity.getTime(),"HH:mm",false));
        } else {
            sharedMeetingHolder.tvSendTime.setVisibility(View.GONE);
        }

        // Incoming rows show the peer avatar and skip send status; outgoing rows show the own
        // avatar and pick spinner and failure-icon visibility from getSuccess.
        if(msgDirection==6){
            ImageLoaderUtil.getInstance().displayImage(toAvatarUri, sharedMeetingHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        }else{
            ImageLoaderUtil.getInstance().displayImage(selfAvatarUri, sharedMeetingHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

            switch(chatMsgEntity.getSuccess()){
                case 0://fail
                    sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                    sharedMeetingHolder.ivSendFail.setVisibility(View.VISIBLE);
                    SendFailImgViewHolder sendFailImgViewHolder=((SendFailImgViewHolder)sharedMeetingHolder.ivSendFail.getTag());
                    // Replaces the failure icon's tag model with one built from the shared-meeting
                    // type, local message id, recipient account and raw JSON text of this message.
                    sendFailImgViewHolder.waitingMsgModel =new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, chatMsgEntity.getLocalChatMsgId(), chatMsgEntity.getToAccountId(), 0, chatMsgEntity.getText());
                    break;
                case 1://success
                    sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                    sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                case 2://sending
                    sharedMeetingHolder.sendingStatus.setVisibility(View.VISIBLE);
                    sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                // Any code other than 0, 1 or 2 hides both indicators, as for success.
                default:
                    sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                    sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                    break;

            }

        }

        AvatarViewHolder avatarViewholder=((AvatarViewHolder)sharedMeetingHolder.avatarView.getTag());
        avatarViewholder.accountId =chatMsgEntity.getFromAccountId();

        try {
            // The text must be a JSON object; on a JSONException the stack trace is printed and
            // the image and tag steps after the block still run.
            JSONObject jObj = new JSONObject(chatMsgEntity.getText());

            if (!jObj.isNull("share_title")) {
                String shareTitle = jObj.getString("share_title");
                // The title is inserted into the chat_shared_meeting format resource and then
                // passed, with the message's bonus value, to ChatService.addImgToTxtView instead
                // of being set on the view directly.
                shareTitle = String.format(context.getResources().getString(
                        R.string.chat_shared_meeting), shareTitle);
                ChatService.addImgToTxtView(context, sharedMeetingHolder.tvSharedContent, chatMsgEntity.getBonus(), shareTitle);
            }else{
                // A missing or null title falls back to the shared id in decimal, so an id of 42
                // shows as "42".
                sharedMeetingHolder.tvSharedContent.setText(Long.toString(chatMsgEntity.getSharedId()));
            }
            // The date-and-address line is used only when both keys are present. Otherwise the
            // plain description is used, and with neither key the description is cleared.
            if (!jObj.isNull("share_start_time") && !jObj.isNull("share_address")) {
                // getLong also accepts a numeric string and throws JSONException for anything
                // else. The number is formatted by DateFormatUtil.getDateTime with the
                // meeting_share_date_format pattern, and the date and address fill the two
                // placeholders of chat_group_share_meeting_content.
                long meetingDate = jObj.getLong("share_start_time");
                String meetingAddress = jObj.getString("share_address");
                String shareString = String.format(context.getString(R.string.chat_group_share_meeting_content),
                        DateFormatUtil.getDateTime(meetingDate,context.getString(R.string.meeting_share_date_format),context), meetingAddress);
                sharedMeetingHolder.tvDescription.setText(shareString);
            } else if (!jObj.isNull("share_description")) {
                sharedMeetingHolder.tvDescription.setText(jObj.getString("share_description"));
            }else{
                sharedMeetingHolder.tvDescription.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        String sharedMeetingFilePath=chatMsgEntity.getFilePath();
        // An empty path shows the options' empty-uri image, not the previous row's picture.
        if(!TextUtils.isEmpty(sharedMeetingFilePath)){
            String uri= Common.getImageUrl(sharedMeetingFilePath);
            ImageLoaderUtil.getInstance().displayImage(uri, sharedMeetingHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_MEETING));
        }else{
            ImageLoaderUtil.getInstance().displayImage(null, sharedMeetingHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_MEETING));
        }

        // The bubble's tag gets the raw file path rather than the resolved image URL, together
        // with the list position, the shared-meeting content type and the local message id.
        SubViewPropertyHolder subHolder=(SubViewPropertyHolder)sharedMeetingHolder.bubbleLayout.getTag();
        subHolder.uri =sharedMeetingFilePath;
        subHolder.position=position;
        subHolder.msgContentType= ChatGlobal.CHAT_TYPE_SHARED_MEETING;
        subHolder.localChatMsgId =chatMsgEntity.getLocalChatMsgId();

        this.convertView=convertView;
    }
    public View getConvertView(){
        return convertView;
    }

}
