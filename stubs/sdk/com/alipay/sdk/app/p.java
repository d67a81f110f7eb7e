// Stand-in for an Alipay SDK result holder that H5AuthActivity names: the last answer, as resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

public class p {
    public static String a = null;

    /** The answer of a user who cancels. */
    public static String a() {
        return a(6001, "用户取消", "");
    }

    public static String a(int _status, String _memo, String _result) {
        return "resultStatus={" + _status + "};memo={" + _memo + "};result={" + _result + "}";
    }

    /** The answer of a failure. */
    public static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }
}
