// Stand-in for the Weibo SDK's WeiboMultiMessage: the text, picture and link card of one Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    /**
     * True when the message holds something to share and a set picture has data.
     */
    public boolean checkArgs() {
        if (imageObject != null && imageObject.imageData == null) {
            return false;
        }
        return textObject != null || imageObject != null || mediaObject != null;
    }
}
