// Stand-in for the Weibo SDK's dialog listener, which can't be had here: only the callbacks the
// login and dialog code implement.
package com.weibo.net;

import android.os.Bundle;

/**
 * Receives the outcome of a Weibo authorization dialog.
 */
public interface WeiboDialogListener
{
    /** The dialog finished; values holds what the redirect carried. */
    void onComplete(Bundle values);

    /** The dialog page failed to load. */
    void onError(DialogError e);

    /** The user closed the dialog. */
    void onCancel();

    /** The server answered with an error. */
    void onWeiboException(WeiboException e);
}
