package com.telrifen.android.http;

/**
 * A request that could not be made or was answered with an HTTP error status.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    /**
     * Keeps the IOException of a failed request as its cause.
     */
    public HttpException(Exception cause) {
        super(cause);
    }
}
