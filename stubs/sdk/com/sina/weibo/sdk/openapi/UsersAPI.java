// Stand-in for the Weibo SDK's UsersAPI: there is no Weibo service, so reading a user reports an error (or a test's answer).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    private static String testAnswer = null;

    public UsersAPI(Context _context, String _appKey, Oauth2AccessToken _accessToken) {
    }

    /**
     * For tests only: show then completes with this user JSON; null: an error.
     */
    public static void setTestAnswer(String _userJson) {
        testAnswer = _userJson;
    }

    public void show(long _uid, RequestListener _listener) {
        // Calls back before show returns; the real call answers later from a network request.
        if (testAnswer != null) {
            _listener.onComplete(testAnswer);
        } else {
            _listener.onWeiboException(new WeiboException("no Weibo service"));
        }
    }
}
