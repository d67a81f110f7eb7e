// Stand-in for the QQ SDK's Tencent: no QQ client here, so sign-in and share report cancel through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private static JSONObject testAnswer = null;

    private final QQToken token = new QQToken();

    private Tencent(String _appId) {
        token.appId = _appId;
    }

    public static Tencent createInstance(String _appId, Context _context) {
        return new Tencent(_appId);
    }

    /**
     * For tests only: login, share and user info then complete with this JSON (null: cancel).
     */
    public static void setTestAnswer(JSONObject _answer) {
        testAnswer = _answer;
    }

    /** Answers the listener as the stand-in's user does. */
    public static void answer(IUiListener _listener) {
        if (testAnswer != null) {
            _listener.onComplete(testAnswer);
        } else {
            _listener.onCancel();
        }
    }

    /**
     * The stand-in answers each call at once, so no activity result is pending.
     */
    public static boolean onActivityResultData(int _requestCode, int _resultCode, Intent _data, IUiListener _listener) {
        return false;
    }

    /**
     * Always true here, where the SDK checks for a QQ client that can do single sign-on.
     */
    public boolean isSupportSSOLogin(Activity _activity) {
        return true;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.accessToken) && !TextUtils.isEmpty(token.openId);
    }

    public void login(Activity _activity, String _scope, IUiListener _listener) {
        answer(_listener);
    }

    /**
     * _expiresIn is dropped, and isSessionValid never checks expiry as the SDK does.
     */
    public void setAccessToken(String _accessToken, String _expiresIn) {
        token.accessToken = _accessToken;
    }

    public void setOpenId(String _openId) {
        token.openId = _openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity _activity, Bundle _params, IUiListener _listener) {
        answer(_listener);
    }

    public void shareToQzone(Activity _activity, Bundle _params, IUiListener _listener) {
        answer(_listener);
    }
}
