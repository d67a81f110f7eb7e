/*
 * Builds or reuses the list-row view for one group-chat text message and binds the message to it.
 * All of the work happens in the constructor, and the caller then reads the finished row from
 * getConvertView. Type 0 gets the left layout with a sender name; any other type gets the right
 * layout with sending and failure indicators. After the time, avatar and send state are set, the
 * body comes from raw UTF-8 bytes or from text. Text bodies may get a coloured prefix, gain
 * clickable links from the four pattern sets held in the fields, and may be queued for background
 * URL parsing.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupTxtMsg {

	/**
	 * Each link kind uses three fields: a pattern, a scheme prefix and a filter. Linkify builds
	 * each href by prepending the scheme to the filtered match, unless the match already starts
	 * with that scheme.
	 */
	private Pattern urlPattern = null;
	private String mentionsScheme = null;
	private MyTransformFilter myTransformFilter = null;

	private Pattern urlPatternForProduct = null;
	private String mentionsSchemeForProduct = null;
	private MyTransformFilter myTransformFilterForProduct = null;

	private Pattern urlPatternForMeeting = null;
	private String mentionsSchemeForMeeting = null;
	private MyTransformFilter myTransformFilterForMeeting = null;

	private Pattern urlPatternForPost = null;
	private String mentionsSchemeForPost = null;
	private MyTransformFilter myTransformFilterForPost = null;

	private View convertView;

	public GroupTxtMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener,
			View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener,
			View.OnClickListener _sendFailClickListener, String _selfAvatarUri, int _position) {

		urlPattern = Pattern.compile("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
		mentionsScheme = String.format("%s/?%s=", "com.lorsato.w://message_private_url", "uid");
		myTransformFilter = new MyTransformFilter();

		// The prefix comes from ShareUtil. Because the ref part uses *, an empty ref such as
		// "...product?ref=" still matches.
		urlPatternForProduct = Pattern.compile(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*", Pattern.CASE_INSENSITIVE);
		mentionsSchemeForProduct = String.format("%s/?%s=", "com.lorsato.w.forproduct://message_private_url", "uid");
		myTransformFilterForProduct = new MyTransformFilter();

		urlPatternForMeeting = Pattern.compile(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*", Pattern.CASE_INSENSITIVE);
		mentionsSchemeForMeeting = String.format("%s/?%s=", "com.lorsato.w.formeeting://message_private_url", "uid");
		myTransformFilterForMeeting = new MyTransformFilter();

		// Unlike product and meeting links, post links accept either id= or ref= after the query
		// mark.
		urlPatternForPost = Pattern.compile(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)", Pattern.CASE_INSENSITIVE);
		mentionsSchemeForPost = String.format("%s/?%s=", "com.lorsato.w.forpost://message_private_url", "uid");
		myTransformFilterForPost = new MyTransformFilter();

		// Type 0 means the left layout. Every other value uses the right layout, so the two sides
		// fill different holder fields.
		final int msgType = _entity.getMsgType();
		ChatGroupMsgViewAdapter.TxtViewHolder txtHolder;
		// A recycled view is kept only when it carries a TxtViewHolder, which the list recycles by
		// msgType; any other view, such as the parsing placeholder, is replaced by a new one. The
		// left layout has no send indicators, and the right layout has no user-name view.
		if (_convertView == null || !(_convertView.getTag() instanceof ChatGroupMsgViewAdapter.TxtViewHolder)) {
			if (msgType == 0) {
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_txt_left, null, false);

				txtHolder = new ChatGroupMsgViewAdapter.TxtViewHolder();

				txtHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				txtHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
				txtHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				txtHolder.tvContent = (TextView) _convertView.findViewById(R.id.tv_chatcontent);

				// Only avatars on the left layout react to a long click.
				txtHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
			} else {
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_txt_right, null, false);

				txtHolder = new ChatGroupMsgViewAdapter.TxtViewHolder();

				txtHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				txtHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				txtHolder.tvContent = (TextView) _convertView.findViewById(R.id.tv_chatcontent);
				txtHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
				txtHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
				txtHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				// An empty holder is attached once here. The send-state switch fills it on each
				// bind, and the fail-click listener reads it from the icon's tag.
				txtHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
			}

			// Tags on the avatar and the content view carry per-row data to the shared listeners.
			// They are created once per inflated view and overwritten on every bind.
			txtHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
			txtHolder.tvContent.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());

			txtHolder.tvContent.setOnClickListener(_clickListener);
			txtHolder.tvContent.setOnLongClickListener(_longClickListener);
			txtHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(txtHolder);
		} else {
			txtHolder = (ChatGroupMsgViewAdapter.TxtViewHolder) _convertView.getTag();
		}

		// 是否显示发送时间
		if (_entity.getNeedShowTime() == 1) {
			txtHolder.tvSendTime.setVisibility(View.VISIBLE);
			txtHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			txtHolder.tvSendTime.setVisibility(View.GONE);
		}

		// Only the left holder sets tvUserName, so this check keeps right rows from touching a
		// null view.
		if (msgType == 0) {
			txtHolder.tvUserName.setText(_entity.getName());
		}

		// 设置别人的头像
		if (msgType == 0) {
			// When the avatar URI is empty, a small-size URL is built from the account id and its
			// stored avatar version. It is written back into the entity so later binds skip the
			// lookup.
			if (Validator.isEmpty(_entity.getAvatarUri())) {
				// 取得accountCard里面的头像版本
				int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
				String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
				_entity.setAvatarUri(comAvatarUri);
			}
			ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), txtHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getForeverSaveInstance().displayImage(_selfAvatarUri, txtHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// A success value of 0 shows the fail icon and stores a text-type WaitingMsgModel.
			// That model holds the local id, the group id, 0 and the file path. A value of 2 shows
			// the spinner; 1 and any other value hide both indicators.
			switch (_entity.getSuccess()) {
			case 0:
				txtHolder.sendingStatus.setVisibility(View.GONE);
				txtHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatGroupMsgViewAdapter.SendFailImgViewHolder) txtHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_TXT, _entity.getLocalChatMsgId(),
						_entity.getGroupId(), 0, _entity.getFilePath());
				break;
			case 1:
				txtHolder.sendingStatus.setVisibility(View.GONE);
				txtHolder.ivSendFail.setVisibility(View.GONE);
				break;
			case 2:
				txtHolder.sendingStatus.setVisibility(View.VISIBLE);
				txtHolder.ivSendFail.setVisibility(View.GONE);
				break;
			default:
				txtHolder.sendingStatus.setVisibility(View.GONE);
				txtHolder.ivSendFail.setVisibility(View.GONE);
				break;
			}
		}

		((ChatGroupMsgViewAdapter.AvatarViewHolder) txtHolder.avatarView.getTag()).accountId = _entity.getAccountId();

		// Raw bytes take priority over text. This branch adds no colour, no links and no parsing
		// request, and it leaves the content tag's fields as they were.
		if (_entity.getMsgContent() != null) {
			try {
				// Every Java platform must support UTF-8, so the catch below is not expected to
				// run.
				String msgContentTxt = new String(_entity.getMsgContent(), "UTF-8");
				txtHolder.tvContent.setText(msgContentTxt);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (_entity.getText() != null) {

			// Here duration is the length of a prefix to colour, covering characters 0 up to
			// duration. For example, "@Ann hi" with duration 4 colours "@Ann". Duration must not
			// exceed the text length, or setSpan throws.
			if (_entity.getDuration() > 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder(_entity.getText());
				ForegroundColorSpan span = new ForegroundColorSpan(_context.getResources().getColor(R.color.acount_name));
				builder.setSpan(span, 0, _entity.getDuration(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtHolder.tvContent.setText(builder);
			} else {
				txtHolder.tvContent.setText(_entity.getText());
			}

			// These fields tell the shared click and long-click listeners which row and message
			// was touched.
			ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) txtHolder.tvContent.getTag();
			subHolder.position = _position;
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_TXT;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();

			// Links are added after setText because Linkify rewrites the text that is already in
			// the view.
			extractUrl2Link(txtHolder.tvContent);
			extractURL2LinkBubble(_entity);

		}

		// The caller reads the bound row back through getConvertView.
		this.convertView = _convertView;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * 处理chat中的URL成为链接
	 * 
	 * @param v
	 */
	private void extractUrl2Link(TextView v) {
		// Both mask calls come first because, per the Linkify docs, a non-zero mask call removes
		// existing URL spans. The pattern calls after them keep the spans already added.
		Linkify.addLinks(v, Linkify.MAP_ADDRESSES);
		Linkify.addLinks(v, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(v, urlPatternForProduct, mentionsSchemeForProduct, null, myTransformFilterForProduct);
		Linkify.addLinks(v, urlPatternForMeeting, mentionsSchemeForMeeting, null, myTransformFilterForMeeting);
		Linkify.addLinks(v, urlPatternForPost, mentionsSchemeForPost, null, myTransformFilterForPost);
		// The general pattern runs last, after the specific lorsato link patterns.
		Linkify.addLinks(v, urlPattern, mentionsScheme, null, myTransformFilter);
	}

	/**
	 * 微信/微博url解析
	 * 
	 * @param _entity
	 */
	private void extractURL2LinkBubble(ChatMsgModel _entity) {
		// matches() needs the whole text to be a single URL on one of two fixed http hosts. A
		// message with other words around the link is not queued.
		if (!Validator.isEmpty(_entity.getText())
				&& _entity.getText().matches("(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
			// The entity itself is handed to the pool.
			ChatParsingURLThreadPool.getInstance().addThread(_entity);
		}

	}

	/**
	 * 保持匹配到的URL不变
	 */
	class MyTransformFilter implements Linkify.TransformFilter {
		@Override
		public String transformUrl(Matcher match, String url) {
			return url;
		}
	}
}
