package com.lorsato.w.activity.interfaces;

/**
 * 用于处理微信登入时其他界面的操作方式
 */
public interface IHandleWXAuthorizedLogin {
    /**
     * Only success carries data: the authorization code and the state.
     */
    void onAuthorizedSuccessed (String code, String state);
    void onAuthorizedCancel () ;
    void onAuthorizedFailed () ;
}
