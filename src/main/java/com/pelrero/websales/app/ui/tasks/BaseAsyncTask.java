package com.pelrero.websales.app.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.ui.AsyncTaskManager;

import java.lang.ref.WeakReference;

/**
 *
 * Base functionality for this application AsyncTask
 *
 * @param <TParams> in
 * @param <TProgress> progress data
 * @param <TResult> out
 */
public abstract class BaseAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult>{

    /**
     * The simple class name is the key passed to the manager, so progress and completion are
     * reported per task subclass rather than per instance.
     */
    private final String _className = getClass().getSimpleName(); // used to implement notify loading during place not abstract base class
    /**
     * Weak so a running task does not keep the manager alive. Every callback skips notifying once
     * it has been collected.
     */
    private WeakReference<AsyncTaskManager> _manager; // for notify about changes

    // data to pass to error callback
    protected int _code;
    protected String _message;
    protected Throwable _exception;

    /**
     * set manager for notification about operation
     * @param manager manager to notify
     */
    public void setTaskManager(AsyncTaskManager manager){
        _manager = new WeakReference<AsyncTaskManager>(manager);
    }

    /**
     * Runs on the UI thread before doInBackground(Params...).
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Ln.d(_className, "onPreExecute");
        // setTaskManager must be called before execute, because _manager is dereferenced here
        // without a null check.
        AsyncTaskManager manager = _manager.get();
        if(manager != null){
            manager.showProgress(_className, true);
        }
    }

    /**
     * Runs on the UI thread after publishProgress(Progress...) is invoked. The specified values are the values passed to publishProgress(Progress...).
     * @param values progress values
     */
    @Override
    protected void onProgressUpdate(TProgress... values) {
        super.onProgressUpdate(values);
        AsyncTaskManager manager = _manager.get();
        if(manager != null){
            manager.showProgress(_className, true);
        }
    }

    /**
     * Runs on the UI thread after doInBackground(Params...). The specified result is the value returned by doInBackground(Params...).
     * When the code is 2 the stored exception is passed instead of the result.
     * @param result task result
     */
    @Override
    protected void onPostExecute(TResult result) {
        super.onPostExecute(result);
        AsyncTaskManager manager = _manager.get();
        if(manager != null){
            manager.showProgress(_className, false);
            // Code 2 marks a caught failure, so the callback then receives the stored exception
            // instead of the result. Codes 0 and 1 pass the result, which may be null.
            manager.onTaskComplete(_className, _code, _message, _code == 2 ? _exception : result);
        }
    }

    /**
     * Invoked on the UI thread when the task is cancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Ln.d(_className, "onCancelled");
        AsyncTaskManager manager = _manager.get();
        if(manager != null){
            manager.showProgress(_className, false);
            manager.onTaskCancelled(_className);
        }
    }

    /**
     * Returns null once the manager has been collected.
     */
    protected Context getContext(){
       AsyncTaskManager manager = _manager.get();
       return manager != null ? manager.getContext() : null;
    }

}
