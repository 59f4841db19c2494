/*
 * Starts a new thread for each request. That thread fetches through the shared HttpClient and
 * passes the body to onComplete, or the HttpException to onFail. Both listener calls run on the
 * thread started here.
 */
package com.telrifen.android.sdk.util;

import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.sdk.Wyx;

/**
 * Runs a request off the main thread and reports the body or the failure on that thread.
 */
public class WyxAsyncRunner {

    public static interface ResponseListener {
        public void onComplete(String response);

        public void onFail(Exception e);
    }

    public static void request(final String url, final String params, final String method,
            final ResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpClient client = Wyx.getInstance().getHttpClient();
                try {
                    // Only the exact text "GET" sends a GET; any other method, "get" included, is
                    // sent as a POST.
                    String body = "GET".equals(method) ? client.get(url, params).asString()
                            : client.post(url, params).asString();
                    listener.onComplete(body);
                } catch (HttpException e) {
                    listener.onFail(e);
                }
            }
        }.start();
    }
}
