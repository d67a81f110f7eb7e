/*
 * Binds one right-aligned group chat row whose text may hold links. The constructor either
 * inflates the row or reuses a recycled one, then fills in the time, the caller-supplied avatar
 * and the message text. The finished view is returned by getConvertView. Text taken from getText
 * goes through extractUrl2Link, which runs Linkify's map and email detection and then four regex
 * patterns, each linking its matches under its own custom scheme. The pattern, scheme and filter
 * fields are assigned first because extractUrl2Link reads them during the same constructor call.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupParsingMsg {

	private View convertView ;

	public GroupParsingMsg(View _convertView, ChatMsgModel _entity,  LayoutInflater _mInflater,View.OnClickListener _avatarClickListener,String _selfAvatarUri ) {
		
		urlPattern = Pattern.compile("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",Pattern.CASE_INSENSITIVE);
		mentionsScheme = String.format("%s/?%s=","com.lorsato.w://message_private_url", "uid");
		myTransformFilter = new MyTransformFilter();
		
		// share product
		urlPatternForProduct = Pattern.compile(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*",Pattern.CASE_INSENSITIVE);
		mentionsSchemeForProduct = String.format("%s/?%s=","com.lorsato.w.forproduct://message_private_url", "uid");
		myTransformFilterForProduct = new MyTransformFilter();
		
		urlPatternForMeeting = Pattern.compile(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*",Pattern.CASE_INSENSITIVE);
		mentionsSchemeForMeeting = String.format("%s/?%s=","com.lorsato.w.formeeting://message_private_url", "uid");
		myTransformFilterForMeeting = new MyTransformFilter();
		
		// share post
		urlPatternForPost = Pattern.compile(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)",Pattern.CASE_INSENSITIVE);
		// The post pattern accepts either an id= or a ref= query, each followed by letters and
		// digits only.
		mentionsSchemeForPost = String.format("%s/?%s=","com.lorsato.w.forpost://message_private_url", "uid");
		myTransformFilterForPost = new MyTransformFilter();
		
		ChatGroupMsgViewAdapter.ParseHolder parseHolder ;
		// Only the right-hand layout is ever inflated here, so a recycled view must already carry
		// a ParseHolder tag, which the else branch casts.
		if(_convertView == null){
			_convertView = _mInflater.inflate(R.layout.chat_group_msg_item_parse_right, null, false);
			
			parseHolder = new ChatGroupMsgViewAdapter.ParseHolder();

			parseHolder.tvSendTime = (TextView)_convertView.findViewById(R.id.tv_sendtime); 
			parseHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead) ;
			parseHolder.tvContent = (TextView) _convertView.findViewById(R.id.tv_chatcontent); 
			// This per-view holder keeps the account id, which is refreshed on every bind below,
			// whether the view is new or recycled.
			parseHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
			parseHolder.avatarView.setOnClickListener(_avatarClickListener);
			_convertView.setTag(parseHolder);
		}else{
			parseHolder = (ChatGroupMsgViewAdapter.ParseHolder)_convertView.getTag();
		}
		
		// set send time
		if(_entity.getNeedShowTime() == 1){
			parseHolder.tvSendTime.setVisibility(View.VISIBLE) ;
			parseHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			parseHolder.tvSendTime.setVisibility(View.GONE);
		}
		
		// set userhead
		ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, parseHolder.avatarView);
		
		//set userid
		((ChatGroupMsgViewAdapter.AvatarViewHolder) parseHolder.avatarView.getTag()).accountId = _entity.getAccountId();
		
		// set text - byte[]
		if (_entity.getMsgContent() != null) {
			// Raw bytes take priority over getText and are shown as plain text, so links are added
			// only on the getText path. UTF-8 is a charset every Java platform must support.
			try {
				String msgContentTxt = new String(_entity.getMsgContent(),"UTF-8");
				parseHolder.tvContent.setText(msgContentTxt);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (_entity.getText() != null) {
			parseHolder.tvContent.setText(_entity.getText());
			//add generic urls and mail addresses as links
			extractUrl2Link(parseHolder.tvContent);
		}
		
		this.convertView = _convertView ;
		
	}

	public View getConvertView(){
		return this.convertView ;
	}

	// 正则匹配获取的url转化为可点击的超链接
	private Pattern urlPattern ;
	private String mentionsScheme;
	private MyTransformFilter myTransformFilter ;
	private Pattern urlPatternForProduct;
	private String mentionsSchemeForProduct ;
	private MyTransformFilter myTransformFilterForProduct ;
	private Pattern urlPatternForMeeting;
	private String mentionsSchemeForMeeting ;
	private MyTransformFilter myTransformFilterForMeeting ;
	private Pattern urlPatternForPost;
	private String mentionsSchemeForPost ;
	private MyTransformFilter myTransformFilterForPost ;
	/**
	 * 从文本中解析出Url链接
	 * @param view
	 */
	private void extractUrl2Link(TextView view) {
		// Must run after setText, because Linkify reads and rewrites the TextView's current text.
		Linkify.addLinks(view, Linkify.MAP_ADDRESSES);

        Linkify.addLinks(view, Linkify.EMAIL_ADDRESSES);

		// The product, meeting and post patterns all begin with the same server URL prefix from
		// ShareUtil, and each links its matches under its own scheme.
		Linkify.addLinks(view, urlPatternForProduct, mentionsSchemeForProduct, null, myTransformFilterForProduct);
		Linkify.addLinks(view, urlPatternForMeeting, mentionsSchemeForMeeting, null, myTransformFilterForMeeting);
		Linkify.addLinks(view, urlPatternForPost, mentionsSchemeForPost, null, myTransformFilterForPost);
		Linkify.addLinks(view, urlPattern, mentionsScheme, null, myTransformFilter);
	}

	/**
	 * Returns each matched URL unchanged, so the link becomes the scheme prefix followed by the
	 * matched text.
	 */
	class MyTransformFilter implements Linkify.TransformFilter {
		// keeps the matched url unchanged
		@Override
		public String transformUrl(Matcher match, String url) {
			return url;
		}
	}

}
