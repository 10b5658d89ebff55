/*
 * Shows a dialog with policy text that is loaded in the background as HTML. onActivityCreated
 * starts the load task unless one with the same tag is already running. onShowProgress switches
 * between a progress indicator and the text, and blocks cancelling while loading. onTaskComplete
 * renders the HTML into the text view, or shows the error as a toast. The Close button dismisses
 * the dialog.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.PolicyLoadAsyncTask;

public class PolicyDialogFragment extends BaseDialogFragment
{
	/**
	 * Tag
	 */
	public static final String TAG = PolicyDialogFragment.class.getSimpleName();

	/**
	 * Views
	 */
	private ProgressView _progressView;
	private TextView _policyText;

	public PolicyDialogFragment()
	{

	}

	/**
	 * Create dialog's instance
	 * @return Instance of this class
	 */
	public static BaseDialogFragment newInstance()
	{
		return new PolicyDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		getDialog().setTitle(R.string.dialog_policy_title);

		View v = inflater.inflate(R.layout.dialog_policy, null);
		_policyText = (TextView)v.findViewById(R.id.dialog_policy_text);
		_progressView = (ProgressView)v.findViewById(R.id.dialog_policy_load_progress);
		v.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismissAllowingStateLoss();
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Stops a second load task from starting when onActivityCreated runs again while the first
		// is still running.
		if (!_taskManager.isTaskRunning(PolicyLoadAsyncTask.TAG))
		{
			_taskManager.execute(new PolicyLoadAsyncTask());
		}
	}

	@Override
	public void onShowProgress(String sender, boolean refresh)
	{
		super.onShowProgress(sender, refresh);
		if (getActivity() != null && getView() != null)
		{
			// While loading, the dialog cannot be cancelled by back or by an outside touch;
			// cancelling is allowed again once the text shows.
			if (refresh)
			{
				setCancelable(false);
				_progressView.setVisibility(View.VISIBLE);
				_policyText.setVisibility(View.GONE);
			}
			else
			{
				setCancelable(true);
				_progressView.setVisibility(View.GONE);
				_policyText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTaskComplete(String sender, int code, String message, Object data)
	{
		super.onTaskComplete(sender, code, message, data);
		if (getView() != null && getActivity() != null)
		{
			if (TextUtils.equals(sender, PolicyLoadAsyncTask.TAG))
			{
				if (code == 0)
				{
					// Html.fromHtml turns the markup into styled text, with data expected to be a
					// String.
					Spanned text = Html.fromHtml((String)data);
					_policyText.setText(text);
				}
				else
				{
					// The task's message is shown as is in a long toast.
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
