// Stand-in for the Renren Connect SDK client, which can't be had here: a sign-in with no UI
// that opens a new random session on every authorize call.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Holds the current Renren session (key and user id).
 */
public class Renren
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private String mSessionKey;
    private long mUid;

    public Renren(String apiKey, String secret, String appId, Context context) {
        // The keys would identify the app to the real service; a local sign-in needs none.
    }

    /**
     * Ends the current session: the key becomes null and the uid 0.
     */
    public void logout(Context context) {
        mSessionKey = null;
        mUid = 0;
    }

    /**
     * Opens a new session with a random key and a random positive uid, then reports it to the
     * listener's onComplete with "session_key" and "uid".
     */
    public void authorize(Activity activity, RenrenAuthListener listener) {
        mSessionKey = UUID.randomUUID().toString().replace("-", "");
        mUid = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
        Bundle values = new Bundle();
        values.putString("session_key", mSessionKey);
        values.putLong("uid", mUid);
        listener.onComplete(values);
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public long getCurrentUid() {
        return mUid;
    }
}
