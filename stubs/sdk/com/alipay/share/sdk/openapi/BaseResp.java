// Stand-in for the Alipay share SDK's BaseResp: Alipay's answer to a share (errCode 0 done, -2 cancelled, -3 failed, -4 denied).
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
}
