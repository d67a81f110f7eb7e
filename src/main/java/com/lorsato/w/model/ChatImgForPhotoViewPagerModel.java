/*
 * Serializable holder of one image URI string with full-screen and GIF flags, set by the single
 * constructor and changeable through setters.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class ChatImgForPhotoViewPagerModel implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    private String uriStr;
    private boolean needFullScreen = false;
    private boolean isGif = false;
    
    /**
     * Assigns all three fields, so the false initializers above are always overwritten.
     */
    public ChatImgForPhotoViewPagerModel(String _uriStr, boolean _needFullScreen, boolean _isGif)
    {
        this.uriStr = _uriStr;
        this.needFullScreen = _needFullScreen;
        this.isGif = _isGif;
    }

    public String getUriStr()
    {
        return uriStr;
    }

    public void setUriStr(String uriStr)
    {
        this.uriStr = uriStr;
    }

    public boolean isNeedFullScreen()
    {
        return needFullScreen;
    }

    public void setNeedFullScreen(boolean needFullScreen)
    {
        this.needFullScreen = needFullScreen;
    }

    public boolean isGif()
    {
        return isGif;
    }

    public void setGif(boolean _isGif)
    {
        this.isGif = _isGif;
    }
}
