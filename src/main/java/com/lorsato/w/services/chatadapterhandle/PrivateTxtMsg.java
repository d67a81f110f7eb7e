/*
 * Builds or reuses the list row for one private text chat message and fills it from a
 * ChatPrivateMsgModel. The constructor does all the work: it picks the left layout for received
 * messages and the right one otherwise, caches the subviews in a TxtViewHolder tag, then binds the
 * time, avatar, send state and text, and the caller takes the row from getConvertView. Tags on the
 * avatar, content and fail icon carry per-row data for the listeners passed in, so they are
 * rewritten on every bind of a recycled view. Plain text goes through extractUrl2Link, which turns
 * addresses, emails and URLs into spans whose targets use the app's own schemes.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.AvatarViewHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SendFailImgViewHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.SubViewPropertyHolder;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter.TxtViewHolder;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateTxtMsg {
	private View convertView;
	/**
	 * Each pattern, scheme prefix and filter form one set per kind of link and are passed together
	 * to Linkify; every constructor call builds all four sets again.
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

	/**
	 * A recycled _convertView is kept only when it carries the TxtViewHolder tag set here; any other
	 * view, such as the parsing placeholder, is replaced by a new one. A kept view is of this
	 * message's layout side, as the list recycles rows by msgType; the right-side code uses
	 * sendingStatus and ivSendFail, which only that layout fills.
	 */
	public PrivateTxtMsg(View _convertView, ChatPrivateMsgModel _entity,
						 LayoutInflater _mInflater, OnClickListener _clickListener, OnClickListener _AvatarClickListener,
						 OnLongClickListener _longClickListener, OnClickListener _sendFailClickListener, String _toAvatarUri, String _selfAvatarUri, int _position) {
		urlPattern = Pattern.compile("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
		mentionsScheme = String.format("%s/?%s=", "com.lorsato.w://message_private_url",
				"uid");
		myTransformFilter = new MyTransformFilter();

		// The ShareUtil prefix is used as regex text, not quoted, and {0,} allows an empty value,
		// so "product?ref=" with nothing after it still matches.
		urlPatternForProduct = Pattern
				.compile(
						ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]{0,}",
				Pattern.CASE_INSENSITIVE);
		mentionsSchemeForProduct = String.format(
				"%s/?%s=",
				"com.lorsato.w.forproduct://message_private_url",
				"uid");
		myTransformFilterForProduct = new MyTransformFilter();
		urlPatternForMeeting = Pattern
				.compile(
						ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]{0,}",
				Pattern.CASE_INSENSITIVE);
		mentionsSchemeForMeeting = String.format(
				"%s/?%s=",
				"com.lorsato.w.formeeting://message_private_url",
				"uid");
		myTransformFilterForMeeting = new MyTransformFilter();
		// Post links match with either an id= or a ref= parameter, each allowing zero or more
		// letters and digits.
		urlPatternForPost = Pattern
				.compile(
						ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]{0,}|ref=[0-9a-zA-Z]{0,})",
				Pattern.CASE_INSENSITIVE);
		mentionsSchemeForPost = String.format("%s/?%s=",
				"com.lorsato.w.forpost://message_private_url",
				"uid");
		myTransformFilterForPost = new MyTransformFilter();
		int itemViewType = _entity.getMsgType();
		TxtViewHolder holder = null;
		// A view without a TxtViewHolder tag can't provide cached subviews, so a new row is
		// inflated instead of casting its tag.
		if (_convertView == null || !(_convertView.getTag() instanceof TxtViewHolder)) {
			// 0: message received from the other account
			if (itemViewType == 0) {
				// The row is inflated with no parent and attachToRoot false, so the list attaches
				// it when the row is returned.
				_convertView = _mInflater.inflate(
						R.layout.chat_private_item_msg_txt_left, null, false);
				holder = new TxtViewHolder();
				holder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);
				holder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				holder.tvContent = (TextView) _convertView
						.findViewById(R.id.tv_chatcontent);
			} else {
				_convertView = _mInflater.inflate(
						R.layout.chat_private_item_msg_txt_right, null, false);
				holder = new TxtViewHolder();
				holder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);
				holder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				holder.tvContent = (TextView) _convertView
						.findViewById(R.id.tv_chatcontent);
				holder.sendingStatus = (ProgressBar) _convertView
						.findViewById(R.id.iv_sendingIndicator);
				holder.ivSendFail = (ImageView) _convertView
						.findViewById(R.id.iv_sendFailMsg);
				// The listener and an empty tag are set once per inflated view; the tag's contents
				// are filled on each bind that reaches the failed state.
				holder.ivSendFail.setOnClickListener(_sendFailClickListener);
				SendFailImgViewHolder tag = new SendFailImgViewHolder();
				holder.ivSendFail.setTag(tag);
			}
			// These holders are created only here, so the casts of the avatar and content tags
			// further down rely on the view having come through this branch.
			AvatarViewHolder avatarViewHolder = new AvatarViewHolder();
			holder.avatarView.setTag(avatarViewHolder);
			SubViewPropertyHolder subHolder = new SubViewPropertyHolder();
			holder.tvContent.setTag(subHolder);
			holder.tvContent.setOnClickListener(_clickListener);
			holder.tvContent.setOnLongClickListener(_longClickListener);
			holder.avatarView.setOnClickListener(_AvatarClickListener);
			// Setting this tag is what lets the check above accept the view as reusable on a later
			// bind.
			_convertView.setTag(holder);
		} else {
			holder = (TxtViewHolder) _convertView.getTag();
		}
		if (_entity.getNeedShowTime() == 1) {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(),
					"HH:mm", false));
		} else {
			// GONE is needed even for a new row, because a recycled row may still show the time
			// from its previous message.
			holder.tvSendTime.setVisibility(View.GONE);
		}
		if (itemViewType == 0) {
			ImageLoaderUtil.getInstance().displayImage(_toAvatarUri,
					holder.avatarView,
					ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			// The row's own avatar is loaded through a separate loader instance from
			// getForeverSaveInstance, with the same circular display options.
			ImageLoaderUtil.getForeverSaveInstance().displayImage(
					_selfAvatarUri, holder.avatarView,
					ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// send state: 0 failed, 1 sent, 2 sending
			switch (_entity.getSuccess()) {
				case 0:
					holder.sendingStatus.setVisibility(View.GONE);
					holder.ivSendFail.setVisibility(View.VISIBLE);
					// The failed message's type, local id, recipient and text are written to the
					// icon's tag, replacing whatever an earlier message left on this recycled row.
					SendFailImgViewHolder sendTag = (SendFailImgViewHolder) holder.ivSendFail
							.getTag();
					sendTag.waitingMsgModel = new WaitingMsgPrivateModel(
							ChatGlobal.CHAT_TYPE_TXT,
							_entity.getLocalChatMsgId(),
							_entity.getToAccountId(), _entity.getText());
					break;
				case 1:
					holder.sendingStatus.setVisibility(View.GONE);
					holder.ivSendFail.setVisibility(View.GONE);
					break;
				case 2:
					holder.sendingStatus.setVisibility(View.VISIBLE);
					holder.ivSendFail.setVisibility(View.GONE);
					break;
				// Any value other than 0, 1 or 2 hides both indicators, the same as a sent
				// message.
				default:
					holder.sendingStatus.setVisibility(View.GONE);
					holder.ivSendFail.setVisibility(View.GONE);
					break;
			}
		}

		AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder.avatarView
				.getTag();
		// The account id is rewritten on every bind so that an avatar click on a recycled row
		// reads this message's sender.
		avatarViewHolder.accountId = _entity.getFromAccountId();

		if (_entity.getMsgContent() != null) {
			String msgContentTxt;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch below does not
				// run for this name.
				msgContentTxt = new String(_entity.getMsgContent(), "UTF-8");
				holder.tvContent.setText(msgContentTxt);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if (_entity.getText() != null) {
			// The position, content type and local id are stored in the content view's tag for its
			// click and long-click listeners; linking runs after setText because Linkify works on
			// the text the view already holds.
			holder.tvContent.setText(_entity.getText());
			SubViewPropertyHolder subHolder = (SubViewPropertyHolder) holder.tvContent
					.getTag();
			subHolder.position = _position;
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_TXT;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();
			extractUrl2Link(holder.tvContent);
		}
		// getConvertView returns this row once the constructor has finished.
		this.convertView = _convertView;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * The mask calls clear any URL spans already present, so they have to run before the pattern
	 * calls. The generic pattern also matches lorsato-china addresses, so such text gets spans from
	 * both.
	 */
	private void extractUrl2Link(TextView v) {
		Linkify.addLinks(v, Linkify.MAP_ADDRESSES);
		Linkify.addLinks(v, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(v, urlPatternForProduct, mentionsSchemeForProduct,
				null, myTransformFilterForProduct);
		Linkify.addLinks(v, urlPatternForMeeting, mentionsSchemeForMeeting,
				null, myTransformFilterForMeeting);
		Linkify.addLinks(v, urlPatternForPost, mentionsSchemeForPost, null,
				myTransformFilterForPost);
		Linkify.addLinks(v, urlPattern, mentionsScheme,	null, myTransformFilter);
	}

	/**
	 * The matched text is returned unchanged, so each link target is the scheme prefix followed by
	 * exactly the text that matched; all four instances behave the same way.
	 */
	class MyTransformFilter implements Linkify.TransformFilter {

		@Override
		public String transformUrl(Matcher match, String url) {
			return url;
		}
	}
}
