package com.telrifen.android.http;

import com.alibaba.fastjson.JSONException;

/**
 * Rewrites a response body before it is read into a class.
 */
public interface JsonConverter {
    /**
     * Runs after the error_code check and before a top-level array is wrapped.
     */
    String convertJson(String str) throws JSONException;
}
