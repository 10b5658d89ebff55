/*
 * Starts background tasks, tracks each running one by its class's simple name, and relays
 * progress, completion and cancellation to one optional listener. Tasks receive this manager via
 * setTaskManager and report back through showProgress, onTaskComplete and onTaskCancelled. The
 * completion and cancellation calls drop the table entry before notifying the listener. The
 * context set from outside is used only to hand out the application context and to load the
 * connection error text.
 */
package com.pelrero.websales.app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class AsyncTaskManager {

    private OnAsyncTaskManagerListener _listener;

    /**
     * Keyed by simple class name, so starting a second task of the same class overwrites the
     * first's entry. After that, only the second task can be reached by cancelTask or
     * cancelAllTasks.
     */
    private Hashtable<String, BaseAsyncTask<?, ?, ?>> _tasks;

    private Context _context;

    public AsyncTaskManager() {
        _tasks = new Hashtable<String, BaseAsyncTask<?, ?, ?>>();
    }

    public void setContext(Context context) {
        this._context = context;
    }

    public void setOnAsyncTaskManagerListener(OnAsyncTaskManagerListener listener) {
        this._listener = listener;
    }

    @SafeVarargs
    public final <TParams, TProgress, TResult> void execute(BaseAsyncTask<TParams, TProgress, TResult> task,
            TParams... params) {
        String className = task.getClass().getSimpleName();
        Ln.d("AsyncTaskManager.execute", className);

        task.setTaskManager(this);
        // Runs on AsyncTask's default executor, unlike executeOnExecutor below, which uses the
        // thread pool so tasks can run side by side.
        task.execute(params);

        _tasks.put(className, task);
    }

    @SafeVarargs
    public final <TParams, TProgress, TResult> void executeOnExecutor(BaseAsyncTask<TParams, TProgress, TResult> task,
            TParams... params) {

        String className = task.getClass().getSimpleName();
        Ln.d("AsyncTaskManager.executeOnExecutor", className);

        task.setTaskManager(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        _tasks.put(className, task);
    }

    /**
     * True while an entry with this name exists, that is, from execute until a completion or
     * cancellation report with that name as sender.
     */
    public boolean isTaskRunning(String className) {
        Ln.d("AsyncTaskManager.isTaskRunning", className);
        return _tasks.containsKey(className);
    }

    private void removeTask(String className) {
        Ln.d("AsyncTaskManager.removeTask", className);
        if (_tasks.containsKey(className)) {
            _tasks.remove(className);
        }
    }

    public void showProgress(String sender, boolean refresh) {
        if (_listener != null)
            _listener.onShowProgress(sender, refresh);
    }

    public void onTaskComplete(String sender, int code, String message, Object data) {
        // Removing before notifying lets the listener restart the same task from its callback
        // without the new entry being removed.
        removeTask(sender);
        if (data instanceof IOException) {
            // An IOException result swaps the task's message for the localized connection error,
            // or for an empty string when no context is set.
            message = getString(R.string.error_connection);
        }
        if (_listener != null)
            _listener.onTaskComplete(sender, code, message, data);
    }

    public void onTaskCancelled(String sender) {
        removeTask(sender);
        if (_listener != null)
            _listener.onTaskCancelled(sender);
    }

    public void cancelAllTasks() {
        if (_tasks != null && !_tasks.isEmpty()) {
            for (Map.Entry<String, BaseAsyncTask<?, ?, ?>> task : _tasks.entrySet()) {
                // cancel(true) may interrupt the running thread. Entries stay in the table until
                // each task calls back onTaskCancelled or onTaskComplete.
                task.getValue().cancel(true);
                Ln.d("AsyncTaskManager.cancel", "cancel %s", task.getKey());
            }
        }
    }

    public void cancelTask(String className) {
        if (_tasks.containsKey(className)) {
            _tasks.get(className).cancel(true);
        }
    }

    public Context getContext() {
        // Hands out the application context rather than the one set, so holders don't keep a
        // screen alive; returns null when none was set.
        return _context != null ? _context.getApplicationContext() : null;
    }

    private String getString(int resId) {
        return _context != null ? _context.getString(resId) : "";
    }
}
