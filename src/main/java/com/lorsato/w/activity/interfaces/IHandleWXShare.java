/*
 * Two callbacks for WeChat sharing, one for handling a share and one for a cancel.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 用于处理微信分享的接口
 */
public interface IHandleWXShare {
    void onWXShareHandle();
    void onWXShareCancel () ;
}
