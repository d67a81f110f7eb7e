// Stand-in for the WeChat SDK's BaseResp: the answer WeChat gives to a request, errCode 0 for done.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * The SDK also defines ERR_COMM, ERR_SENT_FAILED, ERR_AUTH_DENIED and ERR_UNSUPPORT, which are
     * absent here.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
