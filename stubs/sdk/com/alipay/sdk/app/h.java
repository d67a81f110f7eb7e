// Stand-in for an Alipay SDK runnable that H5AuthActivity runs once a result is set: does nothing.
package com.alipay.sdk.app;

public class h implements Runnable {

    public h(H5AuthActivity.H5WebViewClient _client) {
    }

    @Override
    public void run() {
    }
}
