// Stand-in for an Alipay SDK result-code enum that H5AuthActivity names: the resultStatus codes and memos of an answer.
package com.alipay.sdk.app;

public enum q {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "处理失败"),
    NETWORK_ERROR(6002, "网络连接出错");

    private final int code;
    private final String memo;

    q(int _code, String _memo) {
        code = _code;
        memo = _memo;
    }

    public int a() {
        return code;
    }

    public String b() {
        return memo;
    }

    /** The value with this code; FAILED for an unknown code. */
    public static q a(int _code) {
        for (q value : values()) {
            if (value.code == _code) {
                return value;
            }
        }
        return FAILED;
    }
}
