// Stand-in for the WeChat SDK's WXWebpageObject: the link a shared web page message opens.
package com.tencent.mm.sdk.modelmsg;

/**
 * Unlike the SDK's class, it implements no IMediaObject and has no checkArgs.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
