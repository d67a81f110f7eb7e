// Stand-in for the Weibo SDK's RequestListener: the JSON answer or the error of a Weibo open API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String _response);

    void onWeiboException(WeiboException _e);
}
