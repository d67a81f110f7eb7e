// Stand-in for the WeChat SDK's SendMessageToWX: the share request (message, scene) and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    /**
     * The SDK also defines WXSceneFavorite; only the friend and moments scenes exist here.
     */
    public static class Req extends BaseReq {
        /** 分享给好友 */
        public static final int WXSceneSession = 0;
        /** 分享到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
