/*
 * Presents a share sheet for a ShareModel passed in the launching intent under "share_model". It
 * builds a link from the model's type and id and sends it to in-app chat, an in-app post, WeChat,
 * QQ, Weibo, Alipay or the clipboard. onCreate sets up each SDK wrapper, reads the model, binds
 * the views and registers a broadcast receiver. Clicks then go to one share method per target.
 * Most external targets first load the share image through the image loader, falling back to the
 * bundled default drawable. A progress dialog covers the wait and is dismissed by the SDK
 * callbacks, the receiver or a failed image load. Successful QQ, Weibo and WeChat results are
 * reported through the C2S controller's shareAction using the model's action type, id and
 * direction type.
 */
package com.lorsato.w.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatSelectGroupShareActivity;
import com.lorsato.w.activity.interfaces.IHandleWXShare;
import com.lorsato.w.alipay.AliPay;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.post.C2SPostContent;
import com.lorsato.app.qq.QQ;
import com.lorsato.w.sina.WeiBo;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.wx.WeChat;
import com.lorsato.w.wx.WxShareManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IHandleWXShare, IUiListener, IWeiboHandler.Response, IAPAPIEventHandler {
	private final String TAG = ShareActivity.class.getName();

	/**
	 * Created lazily by showProgressDialog and set back to null by stopProgressDialog. Each show
	 * after a stop therefore builds a fresh dialog, and a stop with nothing showing does nothing.
	 */
	private ProgressSpinnerDialog mProgressDialog;
	private ShareModel shareModel;
	private LinearLayout mLorsatoFriendsLayout;
	private LinearLayout mLorsatoPostLayout;
	private LinearLayout mWXFriendsLayout;
	private LinearLayout mWXMomentLayout;
	private LinearLayout mQQFriendsLayout;
	private LinearLayout mQQZoneLayout;
	private LinearLayout mWeiboLayout;
	private LinearLayout mCopyLinkLayout;
	private LinearLayout aliPayLayout;
	private ImageView mBackView;

	/**
	 * Built once in initView from the share type and id, and sent by every external target and by
	 * the clipboard copy. It stays null when the type matches none of the four known types.
	 */
	private String shareUrl;
	/**
	 * Title of the dialog in share2LorsatoPost: the type's share heading followed by the
	 * share2post string.
	 */
	private String share2PostTitle;

	private WeChat weChat;
	/**
	 * Holds the result of the last WxShareManager.shareByWeixin call. onWXShareHandle reports the
	 * share to the server only when this is true.
	 */
	private boolean weChatShareResult = false;
	private WxShareManager wxShare;
	private QQ qq;
	private WeiBo weiBo;
	private AliPay aliPay;

	/**
	 * Order matters here. getData must run before initView, which reads shareModel, and initView
	 * must run before setListener, which uses the layouts it looks up. The Weibo response is read
	 * from the launching intent only when the activity is being recreated; onNewIntent handles
	 * later deliveries.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_share_activity);
		weChat = new WeChat(this);
		weChat.createAuthWXAPI();
		qq = new QQ(this);
		weiBo = new WeiBo(this);
		weiBo.registApp();
		if (savedInstanceState != null) {
			weiBo.handleWeiboResponse(getIntent(), this);
		}

		aliPay = new AliPay(this);
		// AliPay reads the launching intent every time, with this activity as its
		// IAPAPIEventHandler, so onReq or onResp may fire from here.
		aliPay.handleIntent(getIntent(), this);

		getData();
		initView();
		addReceiver();
		setListener();
	}

	/**
	 * The launching intent must carry the model under "share_model"; initView uses it without a
	 * null check.
	 */
	private void getData() {
		shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
		wxShare = WxShareManager.getInstance(this);
	}

	/**
	 * Chooses the heading, link and post-dialog title from the share type. "group" and "post" hide
	 * the in-app post option, while "meeting" and "product" keep it.
	 */
	@Override
	protected void initView() {
		TextView mTitleTv = (TextView) findViewById(R.id.tv_title);
		TextView mBonusMsg = (TextView) findViewById(R.id.tv_share_bonus_message);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mLorsatoFriendsLayout = (LinearLayout) findViewById(R.id.ll_lorsato_friends);
		mLorsatoPostLayout = (LinearLayout) findViewById(R.id.ll_lorsato_post);
		mWXFriendsLayout = (LinearLayout) findViewById(R.id.ll_wechat_friends);
		mWXMomentLayout = (LinearLayout) findViewById(R.id.ll_wechat_moment);
		mQQFriendsLayout = (LinearLayout) findViewById(R.id.ll_qq_friends);
		mQQZoneLayout = (LinearLayout) findViewById(R.id.ll_qq_zone);
		mWeiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
		mCopyLinkLayout = (LinearLayout) findViewById(R.id.ll_copy_link);
		aliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay);
		LinearLayout mShareBonus = (LinearLayout) findViewById(R.id.ll_share_bonus);
		if ("group".equals(shareModel.getShareType())) {
			shareUrl = ShareUtil.getShareGroupUrl(shareModel.getShareId());
			mLorsatoPostLayout.setVisibility(View.INVISIBLE);
			mTitleTv.setText(getResources().getString(R.string.chat_shared_group));
			share2PostTitle = getString(R.string.chat_shared_group) + getString(R.string.share2post);
		} else if ("post".equals(shareModel.getShareType())) {
			mLorsatoPostLayout.setVisibility(View.INVISIBLE);
			shareUrl = ShareUtil.getSharePostUrl(shareModel.getShareId());
			mTitleTv.setText(getResources().getString(R.string.post_share_post));
			share2PostTitle = getString(R.string.post_share_post) + getString(R.string.share2post);
		} else if ("meeting".equals(shareModel.getShareType())) {
			shareUrl = ShareUtil.getShareMeetingUrl(shareModel.getShareId());
			mTitleTv.setText(getResources().getString(R.string.meeting_share_meeting));
			share2PostTitle = getString(R.string.meeting_share_meeting) + getString(R.string.share2post);
		} else if ("product".equals(shareModel.getShareType())) {
			mTitleTv.setText(getResources().getString(R.string.product_share_title));
			shareUrl = ShareUtil.getShareProductUrl(shareModel.getShareId());
			share2PostTitle = getString(R.string.product_share_title) + getString(R.string.share2post);
		}

		// The bonus panel appears only for a positive bonus. Its text is filled in only for
		// "product" and "meeting".
		if (shareModel.getShareBonus() > 0) {
			mShareBonus.setVisibility(View.VISIBLE);
			String shareType = shareModel.getShareType();
			switch (shareType) {
				case "product":
					String shareInfo = getResources().getString(R.string.product_referral_bonus_dialog_msg);
					// Each per-share amount is a quarter of the bonus times 100, rounded. A bonus
					// of 10 gives 10 / 4.0 * 100.0 = 250, which is passed twice; with getnBought()
					// of 3, the third argument is 3 * 250 = 750.
					String msg = String.format(shareInfo, ManeyDisplayUtil.getManey(Math.round(shareModel.getShareBonus() / 4.0 * 100.0)),
							ManeyDisplayUtil.getManey(Math.round(shareModel.getShareBonus() / 4.0 * 100.0)),
							ManeyDisplayUtil.getManey(shareModel.getnBought() * Math.round(shareModel.getShareBonus() / 4.0 * 100.0)));
					mBonusMsg.setText(msg);
					break;
				case "meeting":
					shareInfo = getResources().getString(R.string.meeting_referral_bonus_dialog_msg);
					msg = String.format(shareInfo, ManeyDisplayUtil.getManey(Math.round(shareModel.getShareBonus() / 4.0 * 100.0)),
							ManeyDisplayUtil.getManey(Math.round(shareModel.getShareBonus() / 4.0 * 100.0)),
							ManeyDisplayUtil.getManey(shareModel.getnBought() * Math.round(shareModel.getShareBonus() / 4.0 * 100.0)));
					mBonusMsg.setText(msg);
					break;
			}
		} else {
			mShareBonus.setVisibility(View.GONE);
		}
	}

	/**
	 * Every target, visible or not, uses this activity as its click listener, and onClick tells
	 * them apart by view id.
	 */
	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mLorsatoFriendsLayout.setOnClickListener(this);
		mLorsatoPostLayout.setOnClickListener(this);
		mWXFriendsLayout.setOnClickListener(this);
		mWXMomentLayout.setOnClickListener(this);
		mQQFriendsLayout.setOnClickListener(this);
		mQQZoneLayout.setOnClickListener(this);
		mWeiboLayout.setOnClickListener(this);
		mCopyLinkLayout.setOnClickListener(this);
		aliPayLayout.setOnClickListener(this);
	}

	/**
	 * After starting an internal, WeChat or QQ share, the model's direction type is set; a later
	 * success callback reads it when reporting shareAction. Each external target first checks that
	 * its app is installed and otherwise only shows a toast. Weibo and Alipay show the progress
	 * dialog here, while the other targets show it inside their own share methods.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.ll_lorsato_friends:
				share2LorsatoFriends();
				shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_INTERNAL);
				break;
			case R.id.ll_wechat_friends:
				if (weChat.isWXAppInstalled()) {
					share2WechatFriends();
					shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_EXTERNAL);
				} else {
					MyToastUtil.showToast(this, R.string.please_install_wechat, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.ll_wechat_moment:
				if (weChat.isWXAppInstalled()) {
					share2WechatMoment();
					shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_EXTERNAL);
				} else {
					MyToastUtil.showToast(this, R.string.please_install_wechat, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.ll_weibo:
				if (weiBo.isWeiBoAppInstall()) {
					// Weibo must also support the share API. Only then is the dialog shown, so the
					// unsupported case leaves no dialog to dismiss.
					if (weiBo.isWeiboAppSupportAPI()) {
						showProgressDialog();
						share2WeiBo();
					} else {
						Toast.makeText(this, getString(R.string.weibo_not_support_api), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.please_install_weibo), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_qq_friends:
				if (qq.isQQAppInstall(this)) {
					share2QQFriend();
					shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_EXTERNAL);
				} else {
					Toast.makeText(this, getString(R.string.please_install_qq), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_qq_zone:
				if (qq.isQQAppInstall(this)) {
					share2QQZone();
					shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_EXTERNAL);
				} else {
					Toast.makeText(this, getString(R.string.please_install_qq), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_ali_pay:
				if (aliPay.isAlipayAppInstall()) {
					showProgressDialog();
					shareZFB();
				} else {
					Toast.makeText(this, getString(R.string.please_install_alipay), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_copy_link:
				copyLink();
				break;
			case R.id.ll_lorsato_post:
				share2LorsatoPost();
				shareModel.setShareDirectionType(CommonGlobal.SHARE_TO_INTERNAL);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a message holding the title as text and a webpage object with the default drawable as
	 * its thumbnail. It then loads the share image asynchronously and attaches it. The message is
	 * sent only from the loader callback.
	 */
	private void share2WeiBo() {
		String title = getShareTitle(shareModel.getShareType());
		String desc = getShareDesc(shareModel.getShareType());
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = title;
		weiboMessage.textObject = textObject;
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = "";
		webpageObject.description = desc;
		webpageObject.actionUrl = shareUrl;
		webpageObject.defaultText = "";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_default);
		webpageObject.setThumbImage(bmp);
		weiboMessage.mediaObject = webpageObject;
		String webUrl = shareModel.getShareImageUrl();
		// Any drawable URI is replaced by one fixed drawable URI and written back into shareModel,
		// so later targets and the in-app post see the same value.
		if (webUrl.contains("drawable://")) {
			webUrl = "drawable://2130837582";
			shareModel.setShareImageUrl(webUrl);
		}
		ImageLoaderUtil.getInstance().loadImage(webUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed load is passed to onLoadingComplete with a null bitmap so the fallback
				// path runs.
				Log.i(TAG, "onLoadingFailed=" + failReason.toString());
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				Log.i(TAG, "onLoadingComplete bmp=" + bmp);
				if (null == bmp) {
					// Falls back to the bundled default image. Only if that also decodes to null
					// is the share dropped and the dialog dismissed.
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_default);
				}
				if (null == bmp) {
					stopProgressDialog();
				} else {
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(bmp);
					weiboMessage.imageObject = imageObject;
					// checkArgs validates the assembled message. If it fails, nothing is sent and
					// the dialog is dismissed here, because no Weibo response will arrive.
					if (weiboMessage.checkArgs()) {
						// The outcome is expected back through handleWeiboResponse in onNewIntent,
						// which receives this activity as its response handler.
						weiBo.share2WeiBo(ShareActivity.this, weiboMessage);
					} else {
						Log.i(TAG, "image is not valid!!");
						stopProgressDialog();
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});


	}

	/**
	 * Loads the share image, scales it to an 80 x 80 thumbnail and sends a webpage message through
	 * AliPay. The dialog is dismissed right after sending. The reply reaches only onResp, which
	 * shows a toast and reports nothing to the server.
	 */
	private void shareZFB() {
		final String title = getShareTitle(shareModel.getShareType());
		final String desc = getShareDesc(shareModel.getShareType());
		String webUrl = shareModel.getShareImageUrl();
		if (webUrl.contains("drawable://")) {
			webUrl = "drawable://2130837582";
			shareModel.setShareImageUrl(webUrl);
		}
		ImageLoaderUtil.getInstance().loadImage(webUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.i(TAG, "onLoadingFailed=" + failReason.toString());
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				Log.i(TAG, "onLoadingComplete bmp=" + bmp);
				if (null == bmp) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_default);
				}
				if (null == bmp) {
					stopProgressDialog();
				} else {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
					aliPay.sendWebPageMessage(shareUrl, title, desc, thumbBmp);
					stopProgressDialog();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * The dialog shown here is dismissed by onComplete, onError or onCancel, which the QQ SDK
	 * reaches through onActivityResult.
	 */
	private void share2QQZone() {
		showProgressDialog();
		// A drawable URI is replaced by a file written from the default image, so imageUrl carries
		// a file path. shareModel keeps the URI, which the other targets hand to the image loader.
		String imageUrl = shareModel.getShareImageUrl();
		if (imageUrl.contains("drawable://")) {
			File file = ByteArrayUtil.byte2File(ByteArrayUtil.drawable2Byte(ShareActivity.this, R.drawable.app_share_default), "lorsato_app");
			imageUrl = file.getAbsolutePath();
		}
		// The bundle keys are read by the QQ SDK wrapper. This variant passes imageUrl as a
		// one-element list, whereas share2QQFriend passes a single string.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String title = getShareTitle(shareModel.getShareType());
		String desc = getShareDesc(shareModel.getShareType());
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", shareUrl);
		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", getString(R.string.app_name) + qq.getQqAppID());

		qq.share2QQZone(params, this);
	}

	/**
	 * Uses the same image substitution and keys as share2QQZone, except that imageUrl is a single
	 * string and cflag is added.
	 */
	private void share2QQFriend() {
		showProgressDialog();
		String imageUrl = shareModel.getShareImageUrl();
		if (imageUrl.contains("drawable://")) {
			File file = ByteArrayUtil.byte2File(ByteArrayUtil.drawable2Byte(ShareActivity.this, R.drawable.app_share_default), "lorsato_app");
			imageUrl = file.getAbsolutePath();
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String title = getShareTitle(shareModel.getShareType());
		String desc = getShareDesc(shareModel.getShareType());
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", getString(R.string.app_name) + qq.getQqAppID());
		params.putInt("cflag", 2);

		qq.share2QQFriend(params, this);
	}

	/**
	 * Puts shareUrl on the clipboard as an unlabelled plain-text clip and confirms with a toast.
	 * No server share action is reported for this target.
	 */
	private void copyLink() {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(null, shareUrl);
		clipboardManager.setPrimaryClip(clipData);
		if (clipboardManager.hasPrimaryClip()) {
			clipboardManager.getPrimaryClip().getItemAt(0).getText();
		}
		Toast.makeText(this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void share2WechatMoment() {
		// The dialog stays up until WeChat calls back through onWXShareHandle or onWXShareCancel,
		// or until both bitmaps below turn out null.
		showProgressDialog();
		// The title is held in a StringBuffer so the anonymous listener can read it.
		StringBuffer sb = new StringBuffer();
		sb.append(getShareTitle(shareModel.getShareType()));
		final String desc = getShareDesc(shareModel.getShareType());
		String webUrl = shareModel.getShareImageUrl();
		if (webUrl.contains("drawable://")) {
			webUrl = "drawable://2130837582";
			shareModel.setShareImageUrl(webUrl);
		}
		ImageLoaderUtil.getInstance().loadImage(webUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				if (null == bmp) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_default);
				}
				if (null == bmp) {
					stopProgressDialog();
				} else {
					// Differs from share2WechatFriends only in passing 1 here instead of 0. The
					// loaded bitmap goes along as the image, while the content still carries
					// shareModel's image URL.
					weChatShareResult = wxShare.shareByWeixin(wxShare.new ShareContentWebpage(sb.toString(), desc, shareUrl, shareModel.getShareImageUrl()), 1, bmp);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * 分享到微信好友
	 */
	private void share2WechatFriends() {
		// Same flow as share2WechatMoment, passing 0 to shareByWeixin; its result is kept for
		// onWXShareHandle.
		showProgressDialog();
		final String title = getShareTitle(shareModel.getShareType());
		final String desc = getShareDesc(shareModel.getShareType());
		String webUrl = shareModel.getShareImageUrl();
		if (webUrl.contains("drawable://")) {
			webUrl = "drawable://2130837582";
			shareModel.setShareImageUrl(webUrl);
		}
		ImageLoaderUtil.getInstance().loadImage(webUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				if (null == bmp) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_default);
				}
				if (null == bmp) {
					stopProgressDialog();
				} else {
					weChatShareResult = wxShare.shareByWeixin(wxShare.new ShareContentWebpage(title, desc, shareUrl, shareModel.getShareImageUrl()), 0, bmp);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Opens the group picker in share mode and passes it the model; onClick marks the direction as
	 * internal after this returns.
	 */
	private void share2LorsatoFriends() {
		Intent intent = new Intent();
		intent.setClass(this, ChatSelectGroupShareActivity.class);
		intent.putExtra("mode", "mode_for_share");
		intent.putExtra("share_model",shareModel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Collects an optional comment in an editable dialog. The positive button checks connectivity
	 * first and, when offline, shows a network-error toast without posting.
	 */
	private void share2LorsatoPost() {
		final CommonDialog postDialog = new CommonDialog(this);
		postDialog.setTitle(share2PostTitle);
		postDialog.setEditable(true);
		postDialog.setHint(getString(R.string.say_something));
		postDialog.setPositiveButton(getString(R.string.product_share), new CommonDialog.OnClickCallback() {
			@Override
			public void onClick() {
				if (DeviceUtil.isNetConnected(ShareActivity.this)) {
					showProgressDialog();
					// The comment is trimmed and may be empty; it is still stored as a text
					// content item.
					String shareComment = postDialog.getContent().trim();
					addInnerShare(shareComment);
				} else {
					Toast.makeText(ShareActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		postDialog.setNegativeButton(getString(R.string.cancel), null);
		postDialog.show();
	}

	/**
	 * Writes the post and its two content items to the local database, keeping the returned local
	 * ids. It then hands them to the C2S controller's addPost.
	 */
	private void addInnerShare(String shareComment) {
		long actionTime = System.currentTimeMillis();
		Me me = LorsatoApp.getInstance(this).getRoot().getMe();
		// The post starts with 0 in both id slots and the current time. The author id, avatar
		// version and name come from Me.
		PostModel postModel = new PostModel(0L, me.accountId, me.accountInfo.getAvatarVersion(), 0L, actionTime, me.accountInfo.getName());
		long localPostId = PostDao.insertPost(postModel);
		// Maps the share type to the embed's numeric code. "meeting" gives 1, "product" gives 2,
		// and "post", "group" or any other value stays 0. The code is stored as a string, so a
		// meeting becomes "1".
		int shareType = 0;
		if ("meeting".equals(shareModel.getShareType())) {
			shareType = 1;
		} else if ("product".equals(shareModel.getShareType())) {
			shareType = 2;
		}
		JSONObject postData = new JSONObject();
		try {
			postData.put("shareTitle", shareModel.getShareTitle());
			postData.put("shareContent", shareModel.getShareDescription());
			postData.put("shareImageUrl", shareModel.getShareImageUrl());
			postData.put("shareId", shareModel.getShareId());
			postData.put("shareType", Integer.toString(shareType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<C2SPostContent> postDatas = new ArrayList<>();
		PostContentModel contentSharecomment = new PostContentModel();
		contentSharecomment.setType(PostGlobal.POST_CONTENT_TYPE_TEXT);
		contentSharecomment.setContent(shareComment);
		long localContentId = PostContentDao.insertPostContent(contentSharecomment);
		contentSharecomment.setContentId(localContentId);

		PostContentModel contentModel = new PostContentModel();
		contentModel.setType(PostGlobal.POST_CONTENT_TYPE_EMBED);
		contentModel.setContent(postData.toString());
		localContentId = PostContentDao.insertPostContent(contentModel);
		contentModel.setContentId(localContentId);

		// The comment item goes first and the embedded share second.
		postDatas.add(contentSharecomment.getPostContent());
		postDatas.add(contentModel.getPostContent());
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().addPost(localPostId, postDatas, 0);
	}

	/**
	 * Reuses the current dialog if one exists, so repeated calls do not stack dialogs.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.share_going));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Listens for post deletion and for post add success or failure. On TIRAMISU and later the
	 * receiver is registered with RECEIVER_NOT_EXPORTED; on older versions senders must instead
	 * hold the app's dynamic-receiver permission. onDestroy unregisters it.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_failed");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * A deletion matters here only if this activity is in front and the deleted post is the one
	 * being shared. If another activity is current, this screen closes instead. Every registered
	 * broadcast dismisses the progress dialog, whatever its action.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com_lorsato_fragment_MainTabFmPost_action_del_post")) {
				if (LorsatoApp.currentActivity == ShareActivity.this) {
					long deletePostId = intent.getLongExtra("delete_postId", 0L);
					if (deletePostId == shareModel.getShareId()) {
						showPostDeleteDialog();
					}
				} else {
					onBackPressed();
				}
			}
			if (action.equals("com_lorsato_activity_post_PostPreviewActivity_add_post_successed")) {
				MyToastUtil.showToast(ShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT);
			} else if (action.equals("com_lorsato_activity_post_PostPreviewActivity_add_post_failed")) {
				MyToastUtil.showToast(ShareActivity.this, R.string.share_failed, Toast.LENGTH_SHORT);
			}
			stopProgressDialog();
		}
	};

	/**
	 * Shows a non-cancelable notice whose OK button closes the screen.
	 */
	protected void showPostDeleteDialog() {
		CommonDialog deleteDialog = new CommonDialog(this);
		deleteDialog.setMessage(getString(R.string.post_have_deleted)).setCancel(false)
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						onBackPressed();
					}
				}).show();
	}

	/**
	 * Called when WeChat reports back. The share is reported to the server only if the earlier
	 * shareByWeixin call returned true.
	 */
	@Override
	public void onWXShareHandle() {
		stopProgressDialog();
		if (weChatShareResult)
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().shareAction(shareModel.getShareActionType(), shareModel.getShareId(), shareModel.getShareDirectionType());
	}

	/**
	 * Finishes with a right slide, matching the left slide used when opening the chat picker. The
	 * back icon and the deletion paths also end here.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Pairs with addReceiver in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * setIntent makes getIntent return the new intent. AliPay and Weibo each parse it for share
	 * results delivered back to this activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		aliPay.handleIntent(intent, this);
		weiBo.handleWeiboResponse(intent, this);
	}

	/**
	 * The title is cut to its first 30 characters and then formatted into the type's template; a
	 * 45-character title keeps characters 0 to 29. A "post" with an empty title uses the plain
	 * posts string, and a type outside the four cases returns null.
	 */
	private String getShareTitle(String shareType) {
		String shareTitle = shareModel.getShareTitle();
		if(!Validator.isEmpty(shareTitle)&&shareTitle.length()>30){
			shareTitle = shareTitle.substring(0, 30);
		}
		String s = null;
		switch (shareType) {
			case "meeting":
				s = String.format(getString(R.string.chat_group_share_meeting_title), shareTitle);
				break;
			case "post":
				s = Validator.isEmpty(shareTitle)?getString(R.string.posts):String.format(getString(R.string.chat_group_share_post), shareTitle);
				break;
			case "product":
				s = String.format(getString(R.string.chat_group_share_product), shareTitle);
				break;
			case "group":
				s = String.format(getString(R.string.chat_group_share_group), shareTitle);
				break;
		}
		return s;
	}

	/**
	 * Posts always get an empty description. Other types use the model's description, cut to 30
	 * characters like the title.
	 */
	private String getShareDesc(String shareType) {
		String shareDesc ="";
		if (shareType.equals("post")) {
			return shareDesc;
		} else {
			shareDesc = shareModel.getShareDescription();
			if(!Validator.isEmpty(shareDesc)&&shareDesc.length()>30){
				shareDesc = shareDesc.substring(0, 30);
			}
		}
		return shareDesc;
	}

	/**
	 * QQ SDK callbacks through IUiListener. All three dismiss the dialog, and only onComplete
	 * reports the share to the server.
	 */
	@Override
	public void onCancel() {
		stopProgressDialog();
	}

	@Override
	public void onComplete(Object response) {
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().shareAction(shareModel.getShareActionType(), shareModel.getShareId(), shareModel.getShareDirectionType());
		stopProgressDialog();
	}

	@Override
	public void onError(UiError error) {
		stopProgressDialog();
	}

	/**
	 * Tencent.onActivityResultData routes QQ results to this listener before the normal handling
	 * runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWXShareCancel() {
		stopProgressDialog();
	}

	/**
	 * Weibo result codes: 0 shows a success toast and reports shareAction, 1 shows a cancel toast,
	 * and 2 shows the failure string with the SDK message. Any other code only dismisses the
	 * dialog.
	 */
	@Override
	public void onResponse(BaseResponse response) {
		switch (response.errCode) {
			case 0:
				Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_LONG).show();
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().shareAction(shareModel.getShareActionType(), shareModel.getShareId(), shareModel.getShareDirectionType());
				break;
			case 1:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, getString(R.string.share_failed) + "Error Message: " + response.errMsg, Toast.LENGTH_LONG).show();
				break;
		}
		stopProgressDialog();
	}

	/**
	 * Incoming Alipay requests are ignored.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	/**
	 * Maps Alipay response codes to messages: 0 success, -2 cancel, -4 deny, -3 send failure, and
	 * anything else unknown. Only a toast is shown, and the dialog was already dismissed in
	 * shareZFB.
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		int result;
		switch (baseResp.errCode) {
			case 0:
				result = R.string.errcode_success;
				break;
			case -2:
				result = R.string.errcode_cancel;
				break;
			case -4:
				result = R.string.errcode_deny;
				break;
			case -3:
				result = R.string.errcode_send_fail;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

}
