// Stand-in for an Alipay SDK download listener that H5AuthActivity names: downloads from the page are ignored.
package com.alipay.sdk.app;

import android.webkit.DownloadListener;

public class b implements DownloadListener {

    public b(H5AuthActivity _activity) {
    }

    @Override
    public void onDownloadStart(String _url, String _userAgent, String _contentDisposition, String _mimetype, long _contentLength) {
    }
}
