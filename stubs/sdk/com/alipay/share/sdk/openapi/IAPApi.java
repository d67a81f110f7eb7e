// Stand-in for the Alipay share SDK's IAPApi: sends a share to Alipay and reads its answer.
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public interface IAPApi {
    boolean isZFBAppInstalled();

    boolean sendReq(BaseReq _req);

    boolean handleIntent(Intent _intent, IAPAPIEventHandler _handler);
}
