/*
 * Wraps the Tencent QQ SDK for login, sharing to QQ friends or QQ Zone, and fetching the user
 * profile. The constructor reads the AppID and secret from the app config and creates the Tencent
 * instance only when an AppID is present; every later call goes through that instance. The JSON
 * from a login callback should go to setQQTokenAndOpenId before getUserInfo, so that the token the
 * profile request uses holds the access token and OpenID.
 */
package com.lorsato.app.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.lorsato.w.Config;
import com.lorsato.w.LorsatoApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qq工具类
 */
public class QQ {
    /** QQ AppID */
    private String qqAppID = "";
    /** QQ AppSecret */
    private String qqAppSecret = "";
    /** QQ OpenID */
    private String qqOpenID = "";
    /** QQ AccessToken */
    private String qqAccessToken = "";
    /** 操作上下文 */
    private Context context;
    /** qq操作接口 */
    private Tencent tencent;

    /**
     * 构造方法
     */
    public QQ(Context context) {
        this.context = context;
        Config.ThirdApp thirdApp =
                LorsatoApp.getInstance().getConfig().getQQ();
        if (thirdApp != null) {
            qqAppID = thirdApp.getAppID();
            qqAppSecret = thirdApp.getAppSecret();
            if (qqAppID != null) {
                tencent = Tencent.createInstance(qqAppID, this.context);
            }
        }
    }

    public String getQqAppID() {
        return qqAppID;
    }

    /**
     * Like the other setters, this changes only the local field; the Tencent instance keeps
     * whatever token and OpenID setQQTokenAndOpenId gave it.
     */
    public void setQqAppID(String qqAppID) {
        this.qqAppID = qqAppID;
    }

    public String getQqAppSecret() {
        return qqAppSecret;
    }

    public void setQqAppSecret(String qqAppSecret) {
        this.qqAppSecret = qqAppSecret;
    }

    public String getQqOpenID() {
        return qqOpenID;
    }

    public void setQqOpenID(String qqOpenID) {
        this.qqOpenID = qqOpenID;
    }

    public String getQqAccessToken() {
        return qqAccessToken;
    }

    public void setQqAccessToken(String qqAccessToken) {
        this.qqAccessToken = qqAccessToken;
    }

    /**
     * qq 登录
     *
     * @param listener
     */
    public void qqLogin(IUiListener listener) {
        // Login starts only when no valid session exists; otherwise nothing happens and the
        // listener is never called. The context must be an Activity or the cast throws.
        if (tencent != null && !tencent.isSessionValid()) {
            tencent.login((Activity) this.context, "all", listener);
        }
    }

    /**
     * 储存qqOpenID 和 qqAccessToken
     *
     * @param object
     * @return
     */
    public boolean setQQTokenAndOpenId(JSONObject object) {
        // Each getString throws JSONException for a missing key, which is caught and yields false;
        // fields read before the failing key keep their new values.
        try {
            qqAccessToken = object.getString("access_token");
            String expires = object.getString("expires_in");
            qqOpenID = object.getString("openid");

            // All three values must be non-empty; otherwise the fields hold the new values but
            // Tencent is not updated and false is returned.
            if (!TextUtils.isEmpty(qqAccessToken) &&
                    !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(qqOpenID)) {
                tencent.setAccessToken(qqAccessToken, expires);
                tencent.setOpenId(qqOpenID);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 分享到QQ好友
     *
     * @param params
     */
    public void share2QQFriend(Bundle params, IUiListener listener) {
        // Needs an Activity context and a Tencent instance, so the config must have supplied an
        // AppID.
        tencent.shareToQQ((Activity) context, params, listener);
    }

    /**
     * 分享到QQ空间
     *
     * @param params
     */
    public void share2QQZone(Bundle params, IUiListener listener) {
        tencent.shareToQzone((Activity) context, params, listener);
    }

    /**
     * 取得qq用户资料
     */
    public void getUserInfo(IUiListener listener) {
        // Builds the request from Tencent's current token, so the result depends on an earlier
        // setQQTokenAndOpenId.
        UserInfo info = new UserInfo(context, tencent.getQQToken());
        info.getUserInfo(listener);
    }

    /**
     * 判断是否支持QQ客户端登录
     *
     * @return true - 支持；false - 不支持
     */
    public boolean isQQAppInstall(Activity activity) {
        return tencent.isSupportSSOLogin(activity);
    }
}
