// Stand-in for the Renren Connect SDK's authorization error, which can't be had here.
package com.renren.api.connect.android.exception;

/**
 * An authorization failure reported to a RenrenAuthListener.
 */
public class RenrenAuthError extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RenrenAuthError(String message) {
        super(message);
    }
}
