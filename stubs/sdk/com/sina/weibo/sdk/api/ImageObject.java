// Stand-in for the Weibo SDK's ImageObject: the picture of a Weibo share, as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap _bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
