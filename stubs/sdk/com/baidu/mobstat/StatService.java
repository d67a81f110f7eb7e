// Stand-in for the Baidu Mobile Statistics SDK's StatService: analytics calls that record and send nothing.
package com.baidu.mobstat;

public class StatService {

    public static void setAppKey(String _appKey) {
    }

    public static void setLogSenderDelayed(int _seconds) {
    }
}
