// Stand-in for the Weibo SDK's IWeiboHandler: Response receives the answer handleWeiboResponse reads.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse _response);
    }
}
