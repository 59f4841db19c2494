// Stand-in for the Alipay secure-pay client library, which can't be had here: checks whether
// the secure-pay app is installed.
package com.alipay.android;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Looks for the secure-pay app on the device.
 */
public class MobileSecurePayHelper
{
    /** Package name of the secure-pay app. */
    public static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

    private final Activity mActivity;

    public MobileSecurePayHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reports whether the secure-pay app is installed, as the activity's PackageManager sees it.
     */
    public boolean detectMobile_sp() {
        try {
            mActivity.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
