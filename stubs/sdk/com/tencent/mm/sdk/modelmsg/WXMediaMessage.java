// Stand-in for the WeChat SDK's WXMediaMessage: a shared message's title, description, web page and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * The SDK types this as IMediaObject, which takes text, image, music and other objects; only a
     * web page fits here.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject _mediaObject) {
        mediaObject = _mediaObject;
    }

    public void setThumbImage(Bitmap _bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
