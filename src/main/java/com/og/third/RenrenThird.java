/*
 * Signs a user in through the Renren SDK and reports the user id and session key to native code.
 * addLoginView creates the client once, then logs out any previous session so that authorization
 * always starts fresh, and then authorizes. Only onComplete acts; the error and cancel callbacks
 * do nothing.
 */
package com.og.third;

import android.app.Activity;
import android.os.Bundle;

import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;

public class RenrenThird extends ThirdAbstract
{
    private Renren mRenRen;
    private Activity mActivity;
    private static RenrenThird mInstance = null;
    
    public RenrenThird(Activity activity) {
        super(activity);
        mActivity = activity;
    }
    
    public static RenrenThird getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new RenrenThird(activity);
        }
        return mInstance;
    }
    
    public static native void onRenRenLogin(long userId, String sessionKey);
    
    @Override
    public void addLoginView(String strAppId, String strApiKey,
                             String strSecretKey) {
        // The client is built only on first use, so keys passed on later calls are ignored; the
        // constructor takes the api key, then the secret, then the app id.
        if (mRenRen == null) {
            mRenRen = new Renren(strApiKey, strSecretKey, strAppId, mActivity);
        }
        mRenRen.logout(mActivity);
        RenrenAuthListener listener = new RenrenAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                String sessionKey = mRenRen.getSessionKey();
                // A null or one-character key counts as no login, and nothing is reported.
                if (null != sessionKey && sessionKey.length() > 1) {
                    onRenRenLogin(mRenRen.getCurrentUid(), sessionKey);
                }
            }
            
            @Override
            public void onRenrenAuthError(RenrenAuthError renrenAuthError) {}
            
            @Override
            public void onCancelLogin() {}
            
            @Override
            public void onCancelAuth(Bundle values) {}
            
        };
        mRenRen.authorize(mActivity, listener);
        
    }
}
