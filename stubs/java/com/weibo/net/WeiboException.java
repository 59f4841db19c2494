// Stand-in for the Weibo SDK's exception type, which can't be had here: a plain checked
// exception with a message.
package com.weibo.net;

/**
 * An error answered by the Weibo server.
 */
public class WeiboException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
