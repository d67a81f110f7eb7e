/*
 * Builds or reuses a chat row for a private text message and fills it from a ChatPrivateMsgModel.
 * The constructor compiles four link patterns, then inflates the right-aligned layout when no view
 * is given, or takes the ParseHolder back from a reused view's tag. Each pattern is paired with a
 * custom-scheme prefix and a pass-through transform filter. It then sets the send time, the own
 * avatar and the sender account id. Last, it shows either the UTF-8 decoded byte content or the
 * plain text, and only the plain text goes through extractUrl2Link. The finished row is kept and
 * returned by getConvertView.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.AvatarViewHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.ParseHolder;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateParsingMsg {
    private Pattern urlPattern=null;
    private String mentionsScheme=null;
    private MyTransformFilter myTransformFilter=null;

    private Pattern urlPatternForProduct=null;
    private String mentionsSchemeForProduct=null;
    private MyTransformFilter myTransformFilterForProduct=null;

    private Pattern urlPatternForMeeting=null;
    private String mentionsSchemeForMeeting=null;
    private MyTransformFilter myTransformFilterForMeeting=null;

    private Pattern urlPatternForPost=null;
    private String mentionsSchemeForPost=null;
    private MyTransformFilter myTransformFilterForPost=null;
    private View convertView;

    class MyTransformFilter implements Linkify.TransformFilter{
        @Override
        public String transformUrl(Matcher match, String url) {
            return url;
        }
    }

    public PrivateParsingMsg(View convertView, ChatPrivateMsgModel chatMsgEntity, LayoutInflater inflater,
                             View.OnClickListener avatarClickListener, String selfAvatarUri) {

        urlPattern=Pattern.compile("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",Pattern.CASE_INSENSITIVE);
        mentionsScheme=String.format("%s/?%s=","com.lorsato.w://message_private_url","uid");
        myTransformFilter=new MyTransformFilter();

        // Matches only links on the configured server. The ref value may be empty.
        urlPatternForProduct=Pattern.compile(ShareUtil.getServerUrlPattern() + "product\\?ref="+"[0-9a-zA-Z]*",Pattern.CASE_INSENSITIVE);
        mentionsSchemeForProduct=String.format("%s/?%s=","com.lorsato.w.forproduct://message_private_url","uid");
        myTransformFilterForProduct=new MyTransformFilter();

        urlPatternForMeeting=Pattern.compile(ShareUtil.getServerUrlPattern() + "meeting\\?ref="+"[0-9a-zA-Z]*",Pattern.CASE_INSENSITIVE);
        mentionsSchemeForMeeting=String.format("%s/?%s=","com.lorsato.w.formeeting://message_private_url","uid");
        myTransformFilterForMeeting=new MyTransformFilter();

        // Accepts either post?id= or post?ref= followed by letters and digits, matched
        // case-insensitively after the server prefix.
        urlPatternForPost=Pattern.compile(ShareUtil.getServerUrlPattern() + "post\\?(id="+"[0-9a-zA-Z]*|ref="+"[0-9a-zA-Z]*)",Pattern.CASE_INSENSITIVE);
        mentionsSchemeForPost=String.format("%s/?%s=","com.lorsato.w.forpost://message_private_url","uid");
        myTransformFilterForPost=new MyTransformFilter();

        ParseHolder parseHolder;
        // A reused view must have been built here, since its tag is cast to ParseHolder; a null
        // view always gets the right-aligned layout, the only one this class inflates.
        if(convertView==null){

            convertView = inflater
                    .inflate(R.layout.chat_private_msg_item_parse_right, null, false);

            parseHolder=new ParseHolder();
            parseHolder.tvSendTime=(TextView)convertView.findViewById(R.id.tv_sendtime);
            parseHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
            parseHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

            AvatarViewHolder avatarViewholder=new AvatarViewHolder();
            // The AvatarViewHolder tag is created once per inflated view, and its accountId is
            // overwritten on every bind, so a recycled row carries the current sender.
            parseHolder.avatarView.setTag(avatarViewholder);
            parseHolder.avatarView.setOnClickListener(avatarClickListener);

            convertView.setTag(parseHolder);
        }else{
            // get holder back
            parseHolder = (ParseHolder) convertView.getTag();
        }

	    /*
	     * check whether send time should be showed or not
	     */
        if (chatMsgEntity.getNeedShowTime() == 1) {

            parseHolder.tvSendTime.setVisibility(View.VISIBLE);
            parseHolder.tvSendTime.setText(Common.getChatLineTime(chatMsgEntity.getTime(),"HH:mm",false));
        } else {
            parseHolder.tvSendTime.setVisibility(View.GONE);
        }

        ImageLoaderUtil.getInstance().displayImage(selfAvatarUri, parseHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        AvatarViewHolder avatarViewholder=((AvatarViewHolder)parseHolder.avatarView.getTag());
        avatarViewholder.accountId =chatMsgEntity.getFromAccountId();

	    /*
	     *  text message or parsing message
	     */
        if(chatMsgEntity.getMsgContent()!=null){
            // Byte content wins over text and is shown as decoded UTF-8 with no link detection;
            // text is used only when no bytes are present.
            String contentTxt;
            try {
                contentTxt= new String( chatMsgEntity.getMsgContent(),"UTF-8");
                parseHolder.tvContent.setText(contentTxt);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(chatMsgEntity.getText()!=null){
            parseHolder.tvContent.setText(chatMsgEntity.getText());
            extractUrl2Link(parseHolder.tvContent);
        }

        this.convertView=convertView;
    }

    public View getConvertView(){
        return convertView;
    }
    /**
     * The mask-based calls run before the pattern calls because the mask form of Linkify.addLinks
     * removes URL spans already on the text. The product, meeting and post patterns then run ahead
     * of the generic URL pattern, each adding spans with its own scheme prefix.
     */
    private void extractUrl2Link(TextView view) {
        Linkify.addLinks(view, Linkify.MAP_ADDRESSES);
        Linkify.addLinks(view, Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(view, urlPatternForProduct, mentionsSchemeForProduct, null, myTransformFilterForProduct);
        Linkify.addLinks(view, urlPatternForMeeting, mentionsSchemeForMeeting, null, myTransformFilterForMeeting);
        Linkify.addLinks(view, urlPatternForPost, mentionsSchemeForPost, null, myTransformFilterForPost);
        Linkify.addLinks(view, urlPattern, mentionsScheme, null, myTransformFilter);
    }
}
