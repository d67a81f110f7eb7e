// Stand-in for the QQ SDK's IUiListener: how a QQ sign-in, share or user-info call ends (done, error or cancel).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object _response);

    void onError(UiError _error);

    void onCancel();
}
