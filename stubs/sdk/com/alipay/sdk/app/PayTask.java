/*
 * Stand-in for the Alipay SDK's PayTask, a billing stand-in: it reaches no payment service and no
 * money moves. pay answers unpaid, as the user cancelling (resultStatus={6001}), unless a test has
 * called setNextResultStatus: that status is used for the next answer only, and a paid answer
 * ("9000") carries the order info it was given, with &success="true", as its result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus;

    /**
     * The activity is ignored; the real PayTask shows its payment screen with it.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next answer, e.g. "9000" for paid. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String resultStatus = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return resultStatus;
    }

    /** Answers resultStatus={..};memo={..};result={..} for the order info. */
    public String pay(String orderInfo) {
        // Answers at once; the real SDK blocks until the user leaves the payment screen.
        String resultStatus = takeResultStatus();
        String memo = "6001".equals(resultStatus) ? "cancelled by the user" : "";
        String result = "9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
