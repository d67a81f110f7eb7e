// Stand-in for the Alipay share SDK's SendMessageToZFB: the share request that carries one message.
package com.alipay.share.sdk.openapi;

public final class SendMessageToZFB {

    public static class Req extends BaseReq {
        public APMediaMessage message;
    }
}
