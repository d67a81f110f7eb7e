// Stand-in for the Weibo SDK's Oauth2AccessToken: the uid and access token read from a sign-in's answer bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid;
    private String token;

    public static Oauth2AccessToken parseAccessToken(Bundle _values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (_values != null) {
            // Skips expires_in and refresh_token, which the real parser also reads.
            accessToken.uid = _values.getString("uid");
            accessToken.token = _values.getString("access_token");
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }
}
