// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect url and scope of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Keeps no argument, unlike the real AuthInfo, which stores them.
     */
    public AuthInfo(Context _context, String _appKey, String _redirectUrl, String _scope) {
    }
}
