/*
 * Base for this package's dialogs: it binds the hosting activity as the interaction listener and
 * gives each dialog an AsyncTaskManager whose callbacks arrive in the empty
 * OnAsyncTaskManagerListener methods, which subclasses override for their own tasks. onAttach must
 * run before any task starts, since it gives the manager its context and listener. onDismiss
 * cancels the manager's tasks and drops it.
 */
package com.pelrero.websales.app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentInteractionListener;

public abstract class BaseDialogFragment extends DialogFragment implements OnAsyncTaskManagerListener {
        private IFragmentInteractionListener _listener;

        /**
         * Created with the fragment but only wired up in onAttach, and set to null in onDismiss.
         */
        protected AsyncTaskManager _taskManager = new AsyncTaskManager();

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                try {
                        // The cast fails at attach time, with a message naming the activity,
                        // rather than later when interact is called.
                        _listener = (IFragmentInteractionListener) activity;
                } catch (ClassCastException e) {
                        throw new ClassCastException(activity.toString() + " must implement IFragmentInteractionListener");
                }
                _taskManager.setContext(getActivity());
                _taskManager.setOnAsyncTaskManagerListener(this);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                // The null check lets onDismiss run more than once without touching a manager that
                // was already released.
                if (_taskManager != null) {
                        _taskManager.cancelAllTasks();
                        _taskManager = null;
                }
        }

        @Override public void onShowProgress(String sender, boolean refresh) {}

        @Override public void onTaskComplete(String sender, int code, String message, Object data) {}

        @Override public void onTaskCancelled(String sender) {}

        /**
         * The add is committed with state loss allowed, so showing the dialog does not throw when
         * the activity has already saved its state.
         */
        public void showAllowingStateLoss(FragmentManager manager, String tag) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
        }

        protected void interact(FragmentAction action, Object... params) {
                if (_listener != null)
                        _listener.onFragmentInteraction(action, params);
        }

        protected void hideSoftKeyboard() {
                // Returns early when the fragment is detached or has no view, since both the input
                // service and the window token come from them.
                if (getActivity() == null || getView() == null) return;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
}
