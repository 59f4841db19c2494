package com.telrifen.android.task;

/**
 * A listener that does nothing, for subclasses to override what they need.
 */
public abstract class TaskAdapter implements TaskListener {

    /**
     * getName is still left for each subclass to implement.
     */
    public void onPreExecute(GenericTask task) {
    }

    public void onPostExecute(GenericTask task, TaskResult result) {
    }
}
