// Stand-in for the Alipay share SDK's IAPAPIEventHandler: receives the requests and answers IAPApi.handleIntent reads.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq _req);

    void onResp(BaseResp _resp);
}
