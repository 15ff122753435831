package com.brasanix.discuz.base.task;

/**
 * Told when a request task starts and what it answered.
 */
public interface BaseRequestCallback<T> {

    /**
     * Called on the main thread before the request runs.
     */
    void onPreExecute();

    /**
     * Called on the main thread with the task's answer.
     */
    void onPostExecute(T result);
}
