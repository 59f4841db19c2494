package com.telrifen.android.task;

/**
 * The outcome of a task: a result code, the object read on success, or an error text.
 */
public class TaskResult {

    public static final int FAILED = 0;
    public static final int OK = 1;

    /**
     * Starts as FAILED; only a successful read sets it to OK.
     */
    public int resultCode = FAILED;
    public String errorMsg;
    public Object resultObject;
}
