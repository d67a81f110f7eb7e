// Stand-in for the Alipay SDK's PayTask: there is no payment service, so every payment answers as cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answerStatus = "6001";

    public PayTask(Activity _activity) {
    }

    /**
     * For tests only: the resultStatus the next payments answer with (9000 paid).
     */
    public static void setTestResultStatus(String _resultStatus) {
        answerStatus = _resultStatus;
    }

    /**
     * The answer has the form resultStatus={..};memo={..};result={..}.
     */
    public String pay(String _orderInfo, boolean _showPayLoading) {
        // Ignores the order; the real PayTask runs an Alipay payment.
        return "resultStatus={" + answerStatus + "};memo={};result={}";
    }
}
