/*
 * Builds or reuses a chat row for a private message that shares a group, and binds it from a
 * ChatPrivateMsgModel. A message type of 5 selects the left layout with the peer's avatar. Any
 * other value selects the right layout, which adds a sending spinner and a failure icon driven by
 * the message's success code. Listeners are attached once when a view is inflated, while
 * per-message data is written on every bind into tag objects on the avatar, the failure icon and
 * the bubble. The title and description come from JSON in the message text, and the picture comes
 * from the message's file path.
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
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SharedGroupHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SubViewPropertyHolder;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateSharedGroupMsg {
    private View convertView;

    public  PrivateSharedGroupMsg(Context context,View convertView,ChatPrivateMsgModel chatMsgEntity, LayoutInflater inflater,
                                  View.OnClickListener clickListener,View.OnClickListener avatarClickListener,
                                  View.OnLongClickListener longClickListener,View.OnClickListener sendFailClickListener,
                                  String toAvatarUri,String selfAvatarUri,int position){
        // Type 5 is the only value that takes the incoming branch, here, for the avatar choice and
        // for skipping send status below.
        int msgDirection=chatMsgEntity.getMsgType();
        SharedGroupHolder sharedGroupHolder;
        // A reused view must come from a message with the same direction, since the left holder
        // leaves sendingStatus and ivSendFail unset and the status switch below reads them for
        // outgoing messages.
        if(convertView==null){
            if(msgDirection==5){
                convertView = inflater
                        .inflate(R.layout.chat_private_item_msg_shared_group_left, null, false);

                sharedGroupHolder=new SharedGroupHolder();
                sharedGroupHolder.tvSendTime=(TextView)convertView.findViewById(R.id.tv_sendtime);
                sharedGroupHolder.tvDescription =(TextView)convertView.findViewById(R.id.tv_sharedDes);
                sharedGroupHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                sharedGroupHolder.ivSharedImg =(ImageView)convertView.findViewById(R.id.iv_sharedPicContent);
                sharedGroupHolder.tvSharedContent =(TextView)convertView.findViewById(R.id.tv_sharedContent);
                sharedGroupHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);

            }else{
                convertView = inflater
                        .inflate(R.layout.chat_private_item_msg_shared_group_right, null, false);

                sharedGroupHolder=new SharedGroupHolder();
                sharedGroupHolder.tvSendTime=(TextView)convertView.findViewById(R.id.tv_sendtime);
                sharedGroupHolder.tvDescription =(TextView)convertView.findViewById(R.id.tv_sharedDes);
                sharedGroupHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                sharedGroupHolder.ivSharedImg =(ImageView)convertView.findViewById(R.id.iv_sharedPicContent);
                sharedGroupHolder.tvSharedContent =(TextView)convertView.findViewById(R.id.tv_sharedContent);
                sharedGroupHolder.sendingStatus=(ProgressBar)convertView.findViewById(R.id.iv_sendingIndicator);
                sharedGroupHolder.ivSendFail=(ImageView)convertView.findViewById(R.id.iv_sendFailMsg);
                sharedGroupHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);

                // Only the right layout gets a failure icon, its click listener and a
                // SendFailImgViewHolder tag; the tag's model is filled only when a send has
                // failed.
                sharedGroupHolder.ivSendFail.setOnClickListener(sendFailClickListener);

                SendFailImgViewHolder sendFailImgViewHolder=new SendFailImgViewHolder();
                sharedGroupHolder.ivSendFail.setTag(sendFailImgViewHolder);


            }

            sharedGroupHolder.bubbleLayout.setOnLongClickListener(longClickListener);

            AvatarViewHolder avatarViewholder=new AvatarViewHolder();
            sharedGroupHolder.avatarView.setTag(avatarViewholder);

            // The bubble's SubViewPropertyHolder is created once per view and refilled at the end
            // of each bind, so its values describe the current message even on a recycled row.
            SubViewPropertyHolder subViewPropertyHolder=new SubViewPropertyHolder();
            sharedGroupHolder.bubbleLayout.setTag(subViewPropertyHolder);
            sharedGroupHolder.bubbleLayout.setOnClickListener(clickListener);
            sharedGroupHolder.avatarView.setOnClickListener(avatarClickListener);

            convertView.setTag(sharedGroupHolder);
        }else{
            // get holder back
            sharedGroupHolder = (SharedGroupHolder) convertView.getTag();
        }

	    /*
	     *
	     * check whether send time should be showed or not
	     *
	     */
        if (chatMsgEntity.getNeedShowTime() == 1) {

            sharedGroupHolder.tvSendTime.setVisibility(View.VISIBLE);
            sharedGroupHolder.tvSendTime.setText(Common.getChatLineTime(chatMsgEntity.getTime(),"HH:mm",false));
        } else {
            sharedGroupHolder.tvSendTime.setVisibility(View.GONE);
        }

        // Incoming rows show the peer avatar and leave send status alone; outgoing rows show the
        // own avatar and set the spinner and failure icon from getSuccess.
        if(msgDirection==5){
            ImageLoaderUtil.getInstance().displayImage(toAvatarUri, sharedGroupHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        }else{
            ImageLoaderUtil.getInstance().displayImage(selfAvatarUri, sharedGroupHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

		/*
		 * 0 - failed
		 * 1 - success
		 * 2 - sending
		 */
            switch(chatMsgEntity.getSuccess()){
                case 0://fail
                    sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
                    sharedGroupHolder.ivSendFail.setVisibility(View.VISIBLE);
                    SendFailImgViewHolder sendFailImgViewHolder=(SendFailImgViewHolder)sharedGroupHolder.ivSendFail.getTag();
                    // Stores on the failure icon's tag a WaitingMsgPrivateModel built from the
                    // shared-group type, the local message id, the recipient account and the raw
                    // JSON text, replacing any model an earlier message left there.
                    sendFailImgViewHolder.waitingMsgModel=new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, chatMsgEntity.getLocalChatMsgId(), chatMsgEntity.getToAccountId(), 0, chatMsgEntity.getText());

                    break;
                case 1://success
                    sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
                    sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                case 2://sending
                    sharedGroupHolder.sendingStatus.setVisibility(View.VISIBLE);
                    sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                // Unknown codes hide both the spinner and the failure icon, the same as success.
                default:
                    sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
                    sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
                    break;

            }

        }

        AvatarViewHolder avatarViewholder=((AvatarViewHolder)sharedGroupHolder.avatarView.getTag());
        avatarViewholder.accountId =chatMsgEntity.getFromAccountId();

        // The message text is expected to be a JSON object; a JSONException is printed and binding
        // continues with the image and tag steps after the try block.
        try {
            JSONObject jObj = new JSONObject(chatMsgEntity.getText());

            // isNull is true both for a missing key and for a JSON null, and both fall back to the
            // shared id in decimal, so an id of 42 shows as "42".
            if (!jObj.isNull("share_title")) {
                String shareTitle = jObj.getString("share_title");
                // An empty title shows a fixed resource string instead of a blank; a non-empty one
                // is inserted into a format resource, so a title of Hikers yields that template
                // with Hikers in its placeholder.
                if(Validator.isEmpty(shareTitle)){
                    shareTitle = context.getResources()
                            .getString(R.string.chat_shared_group_empty_title);
                }else{
                    shareTitle = String.format(context.getResources()
                                    .getString(R.string.chat_shared_group_not_empty_title),
                            shareTitle);
                }
                sharedGroupHolder.tvSharedContent.setText(shareTitle);
            }else{
                sharedGroupHolder.tvSharedContent.setText(Long.toString(chatMsgEntity.getSharedId()));
            }
            // If there is no description, the description text is cleared.
            if (!jObj.isNull("share_description")) {
                sharedGroupHolder.tvDescription.setText(jObj.getString("share_description"));
            }else{
                sharedGroupHolder.tvDescription.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        String shared_file_Path=chatMsgEntity.getFilePath();
        // An empty path shows the options' empty-uri image, not the previous row's picture.
        if(!TextUtils.isEmpty(shared_file_Path)){
            String uri= Common.getImageUrl(shared_file_Path);
            ImageLoaderUtil.getInstance().displayImage(uri, sharedGroupHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_GROUP));

        }else{
            ImageLoaderUtil.getInstance().displayImage(null, sharedGroupHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_GROUP));
        }

        // The bubble's tag gets the raw file path rather than the resolved image URL, along with
        // the list position, the shared-group content type and the local message id.
        SubViewPropertyHolder subHolder=(SubViewPropertyHolder)sharedGroupHolder.bubbleLayout.getTag();
        subHolder.uri =shared_file_Path;
        subHolder.position=position;
        subHolder.msgContentType= ChatGlobal.CHAT_TYPE_SHARED_GROUP;
        subHolder.localChatMsgId =chatMsgEntity.getLocalChatMsgId();
        this.convertView=convertView;
    }

    public View getConvertView(){
        return convertView;
    }
}
