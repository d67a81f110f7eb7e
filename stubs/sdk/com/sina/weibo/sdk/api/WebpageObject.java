// Stand-in for the Weibo SDK's WebpageObject: the link card of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    public void setThumbImage(Bitmap _bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
