// Stand-in for the Alipay secure-pay client library, which can't be had here: the message
// dialog helper.
package com.alipay.android;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Small UI helpers for the payment flow.
 */
public class BaseHelper
{
    /**
     * Shows an alert with the given title, message and icon, and a "确定" button.
     */
    public static void showDialog(Activity context, String title, String message, int iconId) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconId)
                .setPositiveButton("确定", null)
                .show();
    }
}
