package com.telrifen.android.task;

/**
 * Told before and after a task runs; the calls come on the main thread.
 */
public interface TaskListener {
    String getName();

    /**
     * Receives the task, so one listener can serve several tasks.
     */
    void onPreExecute(GenericTask task);

    void onPostExecute(GenericTask task, TaskResult result);
}
