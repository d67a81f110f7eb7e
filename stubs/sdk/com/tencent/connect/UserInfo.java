// Stand-in for the QQ SDK's UserInfo: there is no QQ service, so fetching the profile reports cancel (or a test's answer).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

    public UserInfo(Context _context, QQToken _token) {
    }

    public void getUserInfo(IUiListener _listener) {
        Tencent.answer(_listener);
    }
}
