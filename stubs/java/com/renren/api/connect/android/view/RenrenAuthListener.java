// Stand-in for the Renren Connect SDK's authorization listener, which can't be had here: only
// the callbacks the login code implements.
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

/**
 * Receives the outcome of Renren.authorize.
 */
public interface RenrenAuthListener
{
    /** Authorization succeeded; values holds "session_key" and "uid". */
    void onComplete(Bundle values);

    /** Authorization failed. */
    void onRenrenAuthError(RenrenAuthError renrenAuthError);

    /** The user backed out of the login page. */
    void onCancelLogin();

    /** The user refused to authorize the app. */
    void onCancelAuth(Bundle values);
}
