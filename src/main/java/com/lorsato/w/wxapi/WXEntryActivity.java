/*
 * Receives WeChat SDK callbacks for login and share. onCreate builds a WeChat helper with the auth
 * API, has the SDK read the intent that launched it and dispatch to onResp, and then finishes at
 * once. onResp splits on the response type. An auth response goes to a login handler as success
 * with code and state, as cancel, or as failure. Any other response is treated as a share result.
 * If the current activity lacks the matching interface, the response is dropped.
 */
package com.lorsato.w.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IHandleWXAuthorizedLogin;
import com.lorsato.w.activity.interfaces.IHandleWXShare;
import com.lorsato.w.wx.WeChat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录和分享的回调页面: 把结果交给当前页面(IHandleWXAuthorizedLogin或IHandleWXShare)后关闭。
 * 本页不是BaseActivity, 所以LorsatoApp.currentActivity仍是发起请求的页面。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChat weChat = new WeChat(this);
        weChat.createAuthWXAPI();
        weChat.getAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq _req) {
    }

    @Override
    public void onResp(BaseResp _resp) {
        Activity current = LorsatoApp.currentActivity;
        if (_resp instanceof SendAuth.Resp) {
            if (current instanceof IHandleWXAuthorizedLogin) {
                IHandleWXAuthorizedLogin login = (IHandleWXAuthorizedLogin) current;
                SendAuth.Resp authResp = (SendAuth.Resp) _resp;
                if (_resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    login.onAuthorizedSuccessed(authResp.code, authResp.state);
                } else if (_resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    login.onAuthorizedCancel();
                } else {
                    login.onAuthorizedFailed();
                }
            }
        } else if (current instanceof IHandleWXShare) {
            // Only ERR_OK counts as shared; user cancel and every error code go to
            // onWXShareCancel.
            if (_resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ((IHandleWXShare) current).onWXShareHandle();
            } else {
                ((IHandleWXShare) current).onWXShareCancel();
            }
        }
    }
}
