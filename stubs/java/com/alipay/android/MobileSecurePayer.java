// Stand-in for the Alipay secure-pay client library, which can't be had here: no payment is
// made; the answer (unpaid unless a test says otherwise) is posted back to the caller's handler.
package com.alipay.android;

import android.app.Activity;
import android.os.Handler;

/**
 * Hands an order to the secure-pay service and reports the answer later on a Handler.
 */
public class MobileSecurePayer
{
    private static volatile boolean sPaid = false;

    /**
     * For tests only: makes later pay calls answer paid (true) or cancelled (false, the default).
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Queues the answer for the order as message what on handler, with the answer text as obj,
     * and returns at once.
     *
     * @return a short status string
     */
    public String pay(String order, Handler handler, int what, Activity activity) {
        String answer;
        if (sPaid) {
            answer = "resultStatus={9000};memo={};result={" + order + "&success=\"true\"}";
        } else {
            answer = "resultStatus={6001};memo={操作已经取消。};result={}";
        }
        boolean queued = handler.sendMessage(handler.obtainMessage(what, answer));
        return queued ? "paying" : "failed";
    }
}
