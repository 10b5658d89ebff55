/*
 * Base for dialog preferences that run background work through one AsyncTaskManager, with the
 * preference itself as the listener for progress, completion and cancellation. Subclasses override
 * only the no-op callbacks they need, and dismissing the dialog cancels all tasks.
 */
package com.pelrero.websales.app.ui.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;

public abstract class BaseDialogPreference extends DialogPreference
		implements OnAsyncTaskManagerListener {

	protected AsyncTaskManager _taskManager = new AsyncTaskManager();

	public BaseDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		_taskManager.setContext(context);
		_taskManager.setOnAsyncTaskManagerListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Tasks are cancelled first, because once the field is cleared they can no longer be
		// reached.
		_taskManager.cancelAllTasks();
		_taskManager = null;
	}

	@Override
	public void onShowProgress(String sender, boolean refresh) {/* empty body */}

	@Override
	public void onTaskComplete(String sender, int code, String message,
			Object data) {/* empty body */}

	@Override
	public void onTaskCancelled(String sender) {/* empty body */}
}
