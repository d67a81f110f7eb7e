/*
 * Shares a web page through the WeChat SDK. One manager per application context owns a WeChat
 * helper whose API is created and registered once. Each share wraps the URL in a webpage object,
 * fills in the title and description, attaches a scaled thumbnail and picks the scene before
 * sending the request.
 */
package com.lorsato.w.wx;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 微信分享: 把网页分享给微信好友(0)或朋友圈(1)。结果由wxapi.WXEntryActivity交给IHandleWXShare。
 */
public class WxShareManager {
    private static WxShareManager instance;

    private Context context;
    private WeChat weChat;

    private WxShareManager(Context _context) {
        context = _context;
        weChat = new WeChat(_context);
        // The API must exist before registerApp and getAPI can be used, so the constructor creates
        // it first.
        weChat.createAuthWXAPI();
        weChat.registerApp();
    }

    /**
     * One manager per application.
     */
    public static synchronized WxShareManager getInstance(Context _context) {
        Context appContext = _context.getApplicationContext();
        // The comparison is with the stored application context, so a different one gets a new
        // manager and a new registration.
        if (instance == null || instance.context != appContext) {
            instance = new WxShareManager(appContext);
        }
        return instance;
    }

    /**
     * 分享网页, _shareType 0 好友, 1 朋友圈。返回请求是否已交给微信。
     */
    public boolean shareByWeixin(ShareContentWebpage _content, int _shareType, Bitmap _thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = _content.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = _content.title;
        msg.description = _content.content;
        // 缩略图缩小到150x150
        msg.setThumbImage(Bitmap.createScaledBitmap(_thumb, 150, 150, true));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Any value other than 1, including 0, goes to the chat session scene.
        req.scene = (_shareType == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return weChat.getAPI().sendReq(req);
    }

    /**
     * 分享的网页内容
     */
    public class ShareContentWebpage {
        private String title;
        private String content;
        private String url;
        private String pictureUrl;

        public ShareContentWebpage(String _title, String _content, String _url, String _pictureUrl) {
            title = _title;
            content = _content;
            url = _url;
            pictureUrl = _pictureUrl;
        }
    }
}
