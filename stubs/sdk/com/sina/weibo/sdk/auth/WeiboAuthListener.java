// Stand-in for the Weibo SDK's WeiboAuthListener: how a Weibo sign-in ends (token bundle, error or cancel).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle _values);

    void onWeiboException(WeiboException _e);

    void onCancel();
}
