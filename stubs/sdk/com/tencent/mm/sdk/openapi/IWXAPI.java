// Stand-in for the WeChat SDK's IWXAPI: registers the app, sends requests to WeChat and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only part of the SDK interface exists here: openWXApp, sendResp, unregisterApp and
 * getWXAppSupportAPI, among others, are absent.
 */
public interface IWXAPI {
    boolean registerApp(String _appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq _req);

    boolean handleIntent(Intent _intent, IWXAPIEventHandler _handler);
}
