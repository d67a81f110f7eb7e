// Stand-in for an Alipay SDK runnable that H5AuthActivity runs on a certificate error: the page load is cancelled.
package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;

public class e implements Runnable {
    private final SslErrorHandler handler;

    public e(H5AuthActivity.H5WebViewClient _client, SslErrorHandler _handler) {
        handler = _handler;
    }

    @Override
    public void run() {
        handler.cancel();
    }
}
