// Stand-in for an Alipay SDK utility that H5AuthActivity names: no Alipay client is found, only http(s) pages load, no user-agent suffix.
package com.alipay.sdk.util;

import android.content.Context;

public class i {

    /** A client app's signature. */
    public static class a {
        public byte[] a;
    }

    /** No Alipay client on this device: always null. */
    public static a a(Context _context, String _packageName) {
        return null;
    }

    /** A digest that matches no expected one. */
    public static String a(byte[] _signature) {
        return "";
    }

    public static boolean b(String _url) {
        return _url != null && (_url.startsWith("http://") || _url.startsWith("https://"));
    }

    public static String c(Context _context) {
        return "";
    }
}
