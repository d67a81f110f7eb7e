// Stand-in for an Alipay SDK statistics class that H5AuthActivity names: records and sends nothing.
package com.alipay.sdk.app.statistic;

public class a {

    public static void a(String _type, String _name, String _detail) {
    }
}
