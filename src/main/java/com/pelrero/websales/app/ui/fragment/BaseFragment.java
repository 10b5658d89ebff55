package com.pelrero.websales.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;

/**
 * Abstract class to work with interactions
 */
public abstract class BaseFragment extends Fragment implements IFragmentCallbacks, OnAsyncTaskManagerListener
{
	/**
	 * Event listener
	 */
	private IFragmentInteractionListener _listener;
	/**
	 * Created by the first showProgressDialog call and reused after that.
	 */
	private ProgressDialog _progressDialog;

	/**
	 * Task manager
	 */
	protected AsyncTaskManager _taskManager;

	public BaseFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The hosting activity must implement IFragmentInteractionListener. Otherwise attaching
		// fails with a ClassCastException that names the activity.
		try
		{
			//Set event listener
			_listener = (IFragmentInteractionListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IFragmentInteractionListener");
		}

		// A new task manager is made on each attach and bound to the activity. Task progress and
		// results come back through this fragment's listener methods.
		_taskManager = new AsyncTaskManager();
		_taskManager.setContext(activity);
		_taskManager.setOnAsyncTaskManagerListener(this);

		// The activity learns of this fragment on attach, before its view exists. The listener is
		// already set, so the call is delivered.
		interact(FragmentAction.SET_ACTIVE_FRAGMENT, this);
	}

	@Override
	public void onDestroyView()
	{
		// Running tasks are cancelled when the view is destroyed. The manager itself is kept until
		// onDetach.
		_taskManager.cancelAllTasks();

		hideProgressDialog();
		_progressDialog = null;

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		// After detach, interact() does nothing and _taskManager is null, so no task may be
		// started until the next attach.
		_listener = null;
		_taskManager = null;

		super.onDetach();
	}

	@Override
	public void refresh()
	{

	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	public void onShowProgress(String sender, boolean isShow)
	{
		// By default, progress from any task drives the activity's progress indicator.
		interact(isShow ? FragmentAction.SHOW_PROGRESS : FragmentAction.HIDE_PROGRESS);
	}

	@Override
	public void onTaskComplete(String sender, int code, String message, Object data)
	{
		// Code 3 asks the activity to show the obsolete-version dialog, and code 4 asks it to sign
		// out. All other codes are left to subclasses.
		switch (code)
		{
			case 3:
				interact(FragmentAction.SHOW_OLD_VERSION);
				break;
			case 4:
				interact(FragmentAction.SIGN_OUT);
				break;
		}
	}

	@Override
	public void onTaskCancelled(String sender)
	{

	}

	/**
	 * Get current action bar
	 * @return The current action bar in an action bar activity
	 */
	protected ActionBar getActionBar()
	{
		ActionBar bar = null;

		// Throws if the host is not an ActionBarActivity. The result can still be null when the
		// activity has no action bar.
		if (getActivity() instanceof ActionBarActivity) {
			bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		} else {
			throw new ClassCastException(getActivity().toString() + " must extend ActionBarActivity");
		}

		return bar;
	}

	/**
	 * Pass an interaction to the activity's event listener
	 * @param action Type of a interaction
	 * @param params Parameters of a interaction
	 */
	public void interact(FragmentAction action, Object... params)
	{
		// Dropped silently when no activity is attached.
		if (_listener != null)
		{
			_listener.onFragmentInteraction(action, params);
		}
	}

	/**
	 * Hide soft keyboard
	 */
	protected void hideSoftKeyboard()
	{
		if (getActivity() != null && getView() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	/*
	 * View operations
	 */

	/**
	 * Hide view with animation
	 * @param id View identifier
	 */
	protected void hide(int id)
	{
		hide(id, true);
	}

	/**
	 * Hide view with animation
	 * @param view Target view
	 */
	protected void hide(View view)
	{
		hide(view, true);
	}

	/**
	 * Hide view
	 * @param id View identifier
	 * @param animate Does it use animation
	 */
	protected void hide(int id, boolean animate)
	{
		if (getView() != null)
		{
			hide(getView().findViewById(id), animate);
		}
	}

	/**
	 * Hide view
	 * @param view Target view
	 * @param animate Does it user animation
	 */
	protected void hide(final View view, boolean animate)
	{
		if (view != null)
		{
			if (animate)
			{
				int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
				// Only alpha is animated. The view becomes GONE when the fade ends, so it keeps
				// its space while fading.
				view.animate().setDuration(animTime).alpha(0).setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						view.setVisibility(View.GONE);
					}
				});
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Show view with animation
	 * @param id View identifier
	 */
	protected void show(int id)
	{
		show(id, true);
	}

	/**
	 * Show view with animation
	 * @param view Target view
	 */
	protected void show(View view)
	{
		show(view, true);
	}

	/**
	 * Show view
	 * @param id View identifier
	 * @param animate Does it use animation
	 */
	protected void show(int id, boolean animate)
	{
		if (getView() != null)
		{
			show(getView().findViewById(id), animate);
		}
	}

	/**
	 * Show view
	 * @param view Target view
	 * @param animate Does it use animation
	 */
	protected void show(final View view, boolean animate)
	{
		if (view != null)
		{
			if (animate)
			{
				int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
				// The view is made VISIBLE before the fade starts, so a GONE view fades in.
				view.setVisibility(View.VISIBLE);
				view.animate().setDuration(animTime).alpha(1).setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						view.setVisibility(View.VISIBLE);
					}
				});
			}
			else
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Show instance to use progress dialog
	 * @param titleId Identifier of resource dialog title
	 * @param messageId Identifier of resource of a dialog message
	 */
	protected void showProgressDialog(int titleId, int messageId)
	{
		showProgressDialog(titleId, messageId, false);
	}

	/**
	 * Show instance to use progress dialog
	 * @param titleId Identifier of resource dialog title
	 * @param messageId Identifier of resource of a dialog message
	 * @param isCancelable Does it is cancelable
	 */
	protected void showProgressDialog(int titleId, int messageId, boolean isCancelable)
	{
		String title = getString(titleId);
		String message = getString(messageId);

		showProgressDialog(title, message, isCancelable);
	}

	/**
	 * Show instance to use progress dialog
	 * @param title Dialog title
	 * @param message Dialog message
	 */
	protected void showProgressDialog(CharSequence title, CharSequence message)
	{
		showProgressDialog(title, message, false);
	}

	/**
	 * Show instance to use progress dialog
	 * @param title Dialog title
	 * @param message Dialog message
	 * @param isCancelable Whether the dialog can be cancelled
	 */
	protected void showProgressDialog(CharSequence title, CharSequence message, boolean isCancelable)
	{
		// There is one dialog per fragment. Repeat calls only update the title, message and
		// cancelability of the dialog already shown.
		if (_progressDialog == null)
		{
			_progressDialog = new ProgressDialog(getActivity());
		}

		_progressDialog.setTitle(title);
		_progressDialog.setMessage(message);
		_progressDialog.setCancelable(isCancelable);

		if (!_progressDialog.isShowing())
		{
			_progressDialog.show();
		}
	}

	/**
	 * Hide progress dialog if it is showing
	 */
	protected void hideProgressDialog()
	{
		// Does nothing if no dialog was ever created or if it is already closed.
		if (_progressDialog != null && _progressDialog.isShowing())
		{
			_progressDialog.dismiss();
		}
	}

	/**
	 * Hide item
	 * @param item Menu item
	 */
	protected void hideMenuItem(MenuItem item)
	{
		if (item != null)
		{
			item.setVisible(false);
		}
	}

	/**
	 * Show item
	 * @param item Menu item
	 */
	protected void showMenuItem(MenuItem item)
	{
		if (item != null)
		{
			item.setVisible(true);
		}
	}
}
