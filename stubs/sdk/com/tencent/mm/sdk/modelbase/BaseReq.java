// Stand-in for the WeChat SDK's BaseReq: the common type of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, where the SDK's BaseReq carries transaction and openId and declares getType and
 * checkArgs.
 */
public abstract class BaseReq {
}
