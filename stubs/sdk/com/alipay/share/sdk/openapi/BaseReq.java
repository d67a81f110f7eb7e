// Stand-in for the Alipay share SDK's BaseReq: the common type of the requests sent to Alipay.
package com.alipay.share.sdk.openapi;

public abstract class BaseReq {
}
