/*
 * Blocks a background thread for params[0] milliseconds and returns null; _code stays 0 unless the
 * sleep is interrupted, when code 2 and a resource message are reported.
 */
package com.pelrero.websales.app.ui.tasks;

import com.pelrero.websales.app.R;

/**
 *
 * Stub that waits for the given number of milliseconds
 *
 */
public class SynchronizeAsyncTask extends BaseAsyncTask<Integer, Integer, String>{

    public static final String TAG = SynchronizeAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Integer... params) {
        try {
            Thread.sleep(params[0]);
        } catch (Exception ex) {
           _code = 2;
           _message = getContext().getString(R.string.synchronization_interupted);
           _exception = ex;
        }
        return null;
    }
}
