// Stand-in for the Alipay share SDK's APWebPageObject: the link a shared web page message opens.
package com.alipay.share.sdk.openapi;

public class APWebPageObject {
    public String webpageUrl;
}
