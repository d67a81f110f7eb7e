/*
 * Receives WeChat pay callbacks. onCreate builds the helper with the pay API, has the SDK dispatch
 * the launching intent to onResp, and finishes. onResp reports success or failure to the current
 * activity when it implements IProductWXOrderQuery, and otherwise drops the result.
 */
package com.lorsato.w.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IProductWXOrderQuery;
import com.lorsato.w.wx.WeChat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付的回调页面: 把结果交给当前的支付页面(IProductWXOrderQuery)后关闭。
 * 支付成功时由支付页面再向服务器查询订单。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChat weChat = new WeChat(this);
        weChat.createPayWXAPI();
        weChat.getAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq _req) {
    }

    @Override
    public void onResp(BaseResp _resp) {
        Activity current = LorsatoApp.currentActivity;
        if (current instanceof IProductWXOrderQuery) {
            // Only ERR_OK is success; user cancel and every error go to onWXPayFailed.
            if (_resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ((IProductWXOrderQuery) current).onWXPaySuccess();
            } else {
                ((IProductWXOrderQuery) current).onWXPayFailed();
            }
        }
    }
}
