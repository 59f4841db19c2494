/*
 * Subclasses put their work in _doInBackground, which AsyncTask runs off the main thread. A
 * listener set before execute hears onPreExecute and onPostExecute. cancelTask cancels only a task
 * that is still running, interrupting its thread. A cancelled task does not reach onPostExecute,
 * so its listener is not told the outcome.
 */
package com.telrifen.android.task;

import android.os.AsyncTask;

/**
 * Runs {@link #_doInBackground} off the main thread and tells its listener before and after.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

    private TaskListener listener;

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    protected abstract TaskResult _doInBackground(TaskParams... params);

    @Override
    protected TaskResult doInBackground(TaskParams... params) {
        return _doInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute(this);
        }
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (listener != null) {
            listener.onPostExecute(this, result);
        }
    }

    public static void cancelTask(GenericTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
