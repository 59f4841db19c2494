// Stand-in for the Weibo SDK's dialog error, which can't be had here: a page-load failure with
// its error code and URL.
package com.weibo.net;

/**
 * A failure while loading an authorization dialog page.
 */
public class DialogError extends Throwable
{
    private static final long serialVersionUID = 1L;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message + " (" + errorCode + ", " + failingUrl + ")");
    }
}
