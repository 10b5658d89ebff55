/*
 * Shows a dialog listing the service centers for one product. The product id comes in through the
 * fragment arguments, and a background task fetches the centers for it. The result replaces the
 * progress indicator with the list, an empty-state view or an error message. onCreate reads the
 * id. onCreateView then caches the views and starts the task, and onTaskComplete fills those
 * cached views. Without an id the dialog dismisses itself and onCreateView returns no view.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ServiceCentersView;
import com.pelrero.websales.app.ui.adapter.ServiceCentersAdapter;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.product_reserves.DialogProductReserves;
import com.pelrero.websales.app.ui.tasks.nomenclature.GetServiceCentersAsyncTask;

import java.util.List;

public class DialogServiceCenters extends BaseDialogFragment
{
	/**
	 * Tag
	 */
	public static final String TAG = DialogServiceCenters.class.getSimpleName();

	/**
	 * Identifiers
	 */
	private static final String ARG_PRODUCT_ID = "productId";

	/**
	 * Views
	 */
	private View _contentView;
	private ErrorView _errorView;
	private ProgressView _progressView;
	private ListView _serviceCentersList;
	private View _empty;

	/**
	 * Product identifier
	 */
	private String _productId;

	public DialogServiceCenters()
	{
	}

	/**
	 * Create instance with args
	 * @param productId Product identifier
	 * @return Instance of this class
	 */
	public static DialogServiceCenters newInstance(String productId)
	{
		// The id goes into the arguments Bundle rather than a constructor, because the system
		// re-creates fragments through the empty constructor.
		DialogServiceCenters dialog = new DialogServiceCenters();

		Bundle args = new Bundle();
		args.putString(ARG_PRODUCT_ID, productId);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			_productId = getArguments().getString(ARG_PRODUCT_ID);
			// Once cleared, the Bundle no longer holds the id, so _productId is the only copy.
			getArguments().clear();
		}

		if (_productId == null)
		{
			// Dismisses even if the host has already saved its state, where a plain dismiss would
			// throw.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = null;

		if (_productId != null)
		{
			getDialog().setTitle(getString(R.string.dialog_service_centers_title));
			v = inflater.inflate(R.layout.dialog_service_centers, null);

			_errorView = (ErrorView)v.findViewById(R.id.dialog_service_centers_error);
			_progressView = (ProgressView)v.findViewById(R.id.dialog_service_centers_progress);
			_contentView = v.findViewById(R.id.dialog_service_centers_content);
			_serviceCentersList = (ListView)v.findViewById(R.id.dialog_service_centers_list);
			_empty = v.findViewById(R.id.dialog_service_centers_empty);

			// The result comes back through onTaskComplete, which recognises it by
			// GetServiceCentersAsyncTask.TAG.
			_taskManager.execute(new GetServiceCentersAsyncTask(), _productId);
		}

		return v;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(String sender, int code, String message, Object data)
	{
		super.onTaskComplete(sender, code, message, data);
		// A result can arrive after the dialog is detached or its view destroyed, and then the
		// cached view fields must not be touched.
		if (getActivity() != null && getView() != null)
		{
			if (TextUtils.equals(sender, GetServiceCentersAsyncTask.TAG))
			{
				// The progress indicator gives way to the content area on both success and
				// failure.
				_progressView.setVisibility(View.GONE);
				_contentView.setVisibility(View.VISIBLE);

				// Code 0 is taken as success, with data cast to the list of centers.
				if (code == 0)
				{
					List<ServiceCentersView> response = (List<ServiceCentersView>)data;
					// With zero items the list stays hidden and only the empty view is shown.
					if (response.size() != 0)
					{
						ServiceCentersAdapter adapter = new ServiceCentersAdapter(getActivity(), response);
						_serviceCentersList.setAdapter(adapter);
						_serviceCentersList.setVisibility(View.VISIBLE);
					}
					else
					{
						_empty.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// A null or empty message falls back to the string resource text.
					_errorView.setText(TextUtils.isEmpty(message) ? getResources().getString(R.string.dialog_service_centers_not_find) : message);
					_errorView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
