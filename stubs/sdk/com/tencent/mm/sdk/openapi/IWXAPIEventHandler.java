// Stand-in for the WeChat SDK's IWXAPIEventHandler: receives the requests and answers IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq _req);

    void onResp(BaseResp _resp);
}
