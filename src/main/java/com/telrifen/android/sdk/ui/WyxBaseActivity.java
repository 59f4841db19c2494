package com.telrifen.android.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Base of the SDK screens: screen size and orientation, one shared toast and a progress dialog.
 */
public class WyxBaseActivity extends Activity {

    protected int orientation;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected Toast mToast;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate; a configuration change that does not recreate the activity leaves
        // these values stale.
        orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        // One toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候…");
    }

    /** Shows the shared toast; a null duration keeps the one it has. */
    public void showToast(String msg, Integer duration) {
        if (duration != null) {
            mToast.setDuration(duration);
        }
        mToast.setText(msg);
        mToast.show();
    }
}
