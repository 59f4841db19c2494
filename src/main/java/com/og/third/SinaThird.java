/*
 * Signs a user in through the shared Wyx SDK object and forwards the user id and session key to
 * native code once authorization completes; errors and cancellation are ignored.
 */
package com.og.third;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.telrifen.android.sdk.Wyx;

/**
 * 
 * com.og.third
 * SinaThird.java 文件描述： 微游戏接口实现类
 */
public class SinaThird extends ThirdAbstract
{
    private Activity mActivity;
    private static SinaThird mInstance = null;
    
    public SinaThird(Activity activity) {
        super(activity);
        mActivity = activity;
    }
    
    public static SinaThird getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new SinaThird(activity);
        }
        return mInstance;
    }
    
    public static native void onSinaLogin(String userId, String sessionKey);
    
    @Override
    public void addLoginView(String appKey, String redirectUrl, String appSecret) {
        final Wyx wyx = Wyx.getInstance();
        wyx.init(mActivity,
                appKey,
                appSecret,
                redirectUrl);
        // Clearing the stored key makes every call go through authorization again rather than
        // reuse an earlier session.
        wyx.clearSessionKey();
        
        wyx.authorize(mActivity, new WeiboDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                String sessionKey = wyx.getSessionKey();
                onSinaLogin(wyx.getUserId(), sessionKey);
            }
            
            @Override
            public void onError(DialogError error) {}
            
            @Override
            public void onCancel() {}
            
            @Override
            public void onWeiboException(WeiboException exception) {}
        });
    }
}
