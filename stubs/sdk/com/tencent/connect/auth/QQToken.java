// Stand-in for the QQ SDK's QQToken: the app id, access token and openid a signed-in QQ session holds.
package com.tencent.connect.auth;

public class QQToken {
    public String appId;
    public String accessToken;
    public String openId;
}
