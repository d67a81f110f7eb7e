/*
 * Wraps the Alipay share SDK. The constructor builds one IAPApi from the Alipay app ID in the app
 * config, and every other method passes requests and incoming intents through that same instance.
 * sendWebPageMessage packs a URL, title, description and thumbnail into a web-page message and
 * sends it.
 */
package com.lorsato.w.alipay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.lorsato.w.Config;
import com.lorsato.w.LorsatoApp;

/**
 * 支付宝分享: 把网页分享到支付宝, 并把支付宝的回调交给IAPAPIEventHandler。
 */
public class AliPay {
    private IAPApi api;

    public AliPay(Context _context) {
        // If the config has no Alipay entry, this initial value is the ID handed to the factory.
        String aliPayAppID = "";
        Config.ThirdApp aliPayApp = LorsatoApp.getInstance().getConfig().getAliPay();
        if (aliPayApp != null) {
            aliPayAppID = aliPayApp.getAppID();
        }
        api = APAPIFactory.createZFBApi(_context, aliPayAppID, false);
    }

    /**
     * 处理支付宝回调, 不是支付宝回调的intent不处理
     */
    public void handleIntent(Intent _intent, IAPAPIEventHandler _handler) {
        // Results reach the caller through the handler passed here.
        api.handleIntent(_intent, _handler);
    }

    public boolean isAlipayAppInstall() {
        return api.isZFBAppInstalled();
    }

    /**
     * 分享网页
     */
    public void sendWebPageMessage(String _url, String _title, String _desc, Bitmap _thumb) {
        APWebPageObject webPageObject = new APWebPageObject();
        webPageObject.webpageUrl = _url;
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = webPageObject;
        mediaMessage.title = _title;
        mediaMessage.description = _desc;
        // The bitmap is attached as given; no scaling happens in this method.
        mediaMessage.setThumbImage(_thumb);

        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMessage;
        api.sendReq(req);
    }
}
