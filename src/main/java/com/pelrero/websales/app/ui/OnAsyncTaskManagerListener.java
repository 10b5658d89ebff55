/*
 * Callbacks a task manager forwards to its owner, each keyed by a sender name: progress,
 * completion with a code, message and result, and cancellation.
 */
package com.pelrero.websales.app.ui;

public interface OnAsyncTaskManagerListener {

    void onTaskComplete(String sender, int code, String message, Object data);

    void onTaskCancelled(String sender);

    void onShowProgress(String sender, boolean refresh);

}
