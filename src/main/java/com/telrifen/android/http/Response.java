/*
 * Holds a raw body and turns it into a TaskResult for a given class with fastjson. asTaskResult
 * starts from FAILED and returns early on an empty body or on an object carrying the error code
 * key. Otherwise the optional converter rewrites the text, and the parsed object becomes
 * resultObject with OK. A JSONException from any of these steps, the converter included, leaves
 * FAILED with its message.
 */
package com.telrifen.android.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.task.TaskResult;

/**
 * A server's answer. A body that is a JSON array fills the "data" field of the class it is read
 * into.
 */
public class Response {

    public static final String NO_DATA = "无响应数据";

    private final String body;

    public Response(String body) {
        this.body = body;
    }

    public String asString() {
        return body;
    }

    public TaskResult asTaskResult(Class<?> clazz) {
        return asTaskResult(clazz, null);
    }

    public TaskResult asTaskResult(Class<?> clazz, JsonConverter converter) {
        TaskResult result = new TaskResult();
        result.resultCode = TaskResult.FAILED;
        // A body of only whitespace counts as empty and gets the NO_DATA text.
        if (body == null || body.trim().length() == 0) {
            result.errorMsg = NO_DATA;
            return result;
        }
        try {
            String json = body.trim();
            if (json.startsWith("{")) {
                JSONObject object = JSON.parseObject(json);
                if (object.containsKey(WyxConfig.ERRORCODE)) {
                    // The text comes from the "error" key, not the code key, so it is null when
                    // the server sends only the code.
                    result.errorMsg = object.getString("error");
                    return result;
                }
            }
            if (converter != null) {
                json = converter.convertJson(json);
            }
            if (json.startsWith("[")) {
                json = "{\"data\":" + json + "}";
            }
            result.resultObject = JSON.parseObject(json, clazz);
            result.resultCode = TaskResult.OK;
        } catch (JSONException e) {
            result.errorMsg = e.getMessage();
        }
        return result;
    }
}
