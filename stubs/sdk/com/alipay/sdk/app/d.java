// Stand-in for an Alipay SDK runnable that H5AuthActivity names as its page-load timeout task: does nothing.
package com.alipay.sdk.app;

public class d implements Runnable {

    public d(H5AuthActivity _activity) {
    }

    @Override
    public void run() {
    }
}
