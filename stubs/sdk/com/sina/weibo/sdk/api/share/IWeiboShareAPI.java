// Stand-in for the Weibo SDK's IWeiboShareAPI: registers the app, sends a share to Weibo and reads its answer.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity _activity, SendMultiMessageToWeiboRequest _request);

    boolean handleWeiboResponse(Intent _intent, IWeiboHandler.Response _response);
}
