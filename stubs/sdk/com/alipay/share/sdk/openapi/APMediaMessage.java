// Stand-in for the Alipay share SDK's APMediaMessage: a shared message's title, description, web page and thumbnail.
package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class APMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public APWebPageObject mediaObject;

    public void setThumbImage(Bitmap _bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
