/*
 * Wraps the Weibo SDK for one Context: single sign-on login, fetching the logged-in user's
 * profile, and sharing messages. The app key comes from the app config at construction. Login and
 * profile calls use that key with the fixed scope and redirect URL, and the SSO handler created by
 * weiboLogin gets the activity result through authorizeCallBack. The share methods all go through
 * mWeiboShareAPI, which only registApp creates, so registApp must run before them.
 */
package com.lorsato.w.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.lorsato.w.Config;
import com.lorsato.w.LorsatoApp;

public class WeiBo {
	private final String SCOPE = "all";

	private Context context;
	private String weiboAppKey;

	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private String weiboUid;
	private Oauth2AccessToken mAccessToken;

	private final String REDIRECT_URL = "http://www.storefront.example";

	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * If the config has no Weibo entry the key stays null, and weiboLogin does nothing until
	 * setWeiboAppKey supplies a key.
	 */
	public WeiBo(Context _context) {
		this.context = _context;
		Config.ThirdApp weiboApp = LorsatoApp.getInstance().getConfig().getWeiBo();
		if (weiboApp != null) {
			this.weiboAppKey = weiboApp.getAppID();
		}
	}

	public String getWeiboAppKey() {
		return weiboAppKey;
	}

	public void setWeiboAppKey(String weiboAppKey) {
		this.weiboAppKey = weiboAppKey;
	}

	public String getWeiboUid() {
		return weiboUid;
	}

	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}

	public void weiboLogin(WeiboAuthListener _authListener) {
		if (weiboAppKey != null) {
			mAuthInfo = new AuthInfo(context, weiboAppKey, REDIRECT_URL, SCOPE);
			// The context is cast to Activity, so a WeiBo built from another kind of Context
			// throws ClassCastException here.
			mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
			mSsoHandler.authorizeClientSso(_authListener);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// mSsoHandler is null until weiboLogin has run with a key; until then results passed in
		// are ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 获取微博用户信息
	public void getWeiBoUser(Bundle values, RequestListener listener) {
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		// Only a valid token stores the uid and requests the profile. The uid string is parsed as
		// a long, so a non-numeric uid throws NumberFormatException.
		if (mAccessToken.isSessionValid()) {
			weiboUid = mAccessToken.getUid();

			UsersAPI usersAPI = new UsersAPI(context, weiboAppKey,
					mAccessToken);
			long uid = Long.parseLong(mAccessToken.getUid());
			usersAPI.show(uid, listener);
		}
	}

	// ---------------------分享-------------------

	// 微博注册
	public void registApp() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, weiboAppKey,
				true);
		mWeiboShareAPI.registerApp();
	}
	
	// 是否安装微博客户端
	public boolean isWeiBoAppInstall() {
		return mWeiboShareAPI.isWeiboAppInstalled();
	}
	
	// 是否支持新浪微博API
	public boolean isWeiboAppSupportAPI() {
		return mWeiboShareAPI.isWeiboAppSupportAPI();
	}

	// 处理分享回调
	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		mWeiboShareAPI.handleWeiboResponse(intent, response);
	}

	// 分享
	public void share2WeiBo(Activity _activity,
			WeiboMultiMessage _weiboMultiMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = _weiboMultiMessage;
		mWeiboShareAPI.sendRequest(_activity, request);
	}

}
