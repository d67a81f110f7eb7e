// Stand-in for the Weibo SDK's SsoHandler: no Weibo client here, so sign-in reports cancel to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static Bundle testAnswer = null;

    public SsoHandler(Activity _activity, AuthInfo _authInfo) {
    }

    /**
     * For tests only: sign-in then completes with these values (uid, access_token); null: cancel.
     */
    public static void setTestAnswer(Bundle _values) {
        testAnswer = _values;
    }

    public void authorizeClientSso(WeiboAuthListener _listener) {
        // Answers before returning; the real handler opens the Weibo client and answers through
        // authorizeCallBack.
        if (testAnswer != null) {
            _listener.onComplete(testAnswer);
        } else {
            _listener.onCancel();
        }
    }

    /**
     * The sign-in is answered at once, so no activity result is pending.
     */
    public void authorizeCallBack(int _requestCode, int _resultCode, Intent _data) {
    }
}
