/*
 * Holds the single key and value given at construction. getString returns the value's toString, or
 * null for any other key or a null value.
 */
package com.telrifen.android.task;

import java.util.HashMap;

/**
 * Named arguments handed to a task.
 */
public class TaskParams {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public TaskParams(String key, Object value) {
        params.put(key, value);
    }

    public String getString(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }
}
