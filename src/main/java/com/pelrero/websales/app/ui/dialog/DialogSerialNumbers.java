/*
 * Shows a document's serial numbers in a list, lets the user edit or scan them, and saves them
 * with SaveSerialNumbersAsyncTask. The list comes either from a response passed to newInstance or,
 * when none is given, from LoadSerialNumbersAsyncTask started in onCreateView. onShowProgress and
 * onTaskComplete switch between the progress, content, empty and error views. A row starts a
 * camera scan through onBeginScanning, and the scanned text comes back in onActivityResult to that
 * same row. A successful save dismisses the dialog and hands the response to the listener, while
 * load or save failures and cancelled tasks report a negative result.
 */
package com.pelrero.websales.app.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.SerialNumber;
import com.pelrero.websales.app.core.views.SerialNumbersResponse;
import com.pelrero.websales.app.ui.adapter.OnScanningListener;
import com.pelrero.websales.app.ui.adapter.SerialNumbersListAdapter;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.LoadSerialNumbersAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.SaveSerialNumbersAsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class DialogSerialNumbers extends BaseDialogFragment implements
		View.OnClickListener, OnScanningListener {

	public static final String TAG = DialogSerialNumbers.class.getSimpleName();

	// Arguments
	private static final String ARG_DOC_ID = "DocId";
	private static final String ARG_DOC_TYPE = "DocType";
	/**
	 * This key is optional; when the arguments carry a response, no load request is made.
	 */
	private static final String ARG_SERIAL_RESPONSE = "Response";

	// Fields
	private String _docId;
	private DocumentType _docType;
	private SerialNumbersResponse _response;
	private OnDialogResultListener _onDialogResultListener;
	/**
	 * Holds the row that asked for the current scan. Each onBeginScanning overwrites it, and it is
	 * read when the scan result returns.
	 */
	private SerialNumbersListAdapter.ViewHolder _scanningHolder;

	// Views
	private SerialNumbersListAdapter _adapter;
	private ErrorView _errorView;
	private ProgressView _progressView;
	private View _contentView;
	private ListView _numbersList;
	private View _serialNumbersEmpty;

	public static DialogSerialNumbers newInstance(String docId,
			DocumentType docType) {
		DialogSerialNumbers f = new DialogSerialNumbers();

		Bundle args = new Bundle();
		args.putString(ARG_DOC_ID, docId);
		args.putSerializable(ARG_DOC_TYPE, docType);

		f.setArguments(args);
		return f;
	}

	public static DialogSerialNumbers newInstance(String docId,
			DocumentType docType, SerialNumbersResponse resp) {
		DialogSerialNumbers f = new DialogSerialNumbers();

		Bundle args = new Bundle();
		args.putString(ARG_DOC_ID, docId);
		args.putSerializable(ARG_DOC_TYPE, docType);
		args.putParcelable(ARG_SERIAL_RESPONSE, resp);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			_docId = getArguments().getString(ARG_DOC_ID);
			_docType = (DocumentType) getArguments().getSerializable(
					ARG_DOC_TYPE);
			_response = getArguments().getParcelable(ARG_SERIAL_RESPONSE);
			getArguments().clear();
		}

		// A missing id or type closes the dialog, and onCreateView checks the same condition and
		// returns no view.
		if (TextUtils.isEmpty(_docId) || _docType == null)
			dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (TextUtils.isEmpty(_docId) || _docType == null)
			return v;
		getDialog().setTitle(R.string.dialog_serial_numbers_title);

		v = inflater.inflate(R.layout.dialog_serial_numbers, null);
		_errorView = (ErrorView) v.findViewById(R.id.dialog_serial_numbers_error);
		_progressView = (ProgressView) v.findViewById(R.id.dialog_serial_numbers_progress);
		_contentView = v.findViewById(R.id.dialog_serial_numbers_content);
		_numbersList = (ListView) v.findViewById(R.id.dialog_serial_numbers_list);
		_serialNumbersEmpty = v.findViewById(R.id.dialog_serial_numbers_empty);

		v.findViewById(R.id.dialog_serial_numbers_button_save).setOnClickListener(this);
		v.findViewById(R.id.dialog_serial_numbers_button_cancel).setOnClickListener(this);

		// With no response given, the list is loaded, with the third task argument passed as the
		// string false.
		if (_response == null) {
			_taskManager.execute(new LoadSerialNumbersAsyncTask(), _docId,
					_docType.toString(), Boolean.toString(false));
		} else if (_response.getSerials() == null
				|| _response.getSerials().size() == 0) {
			// A given response with no serials shows the empty view instead of the list.
			_serialNumbersEmpty.setVisibility(View.VISIBLE);
			_contentView.setVisibility(View.GONE);
		} else {
			_adapter = new SerialNumbersListAdapter(getActivity(),
					_response.getSerials());
			_adapter.setOnScanningListener(this);
			_numbersList.setAdapter(_adapter);
			// No load task runs on this path, so the view is switched here rather than through
			// onShowProgress.
			_contentView.setVisibility(View.VISIBLE);
			_progressView.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_serial_numbers_button_save) {
			// Save does nothing until a non-empty list is shown, because the adapter is created
			// only for one.
			if (_adapter == null || _response == null)
				return;
			// If every row passes the adapter's check, the save starts at once. Otherwise a
			// non-cancelable confirmation lets the user either save anyway or go back to editing.
			if (_adapter.isValidAll()) {
				_progressView.setText(getResources().getString(R.string.dialog_serial_numbers_progress_save));
				save(_response.getSerials());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.dialog_serial_validation_summary_warning_title)
						.setMessage(R.string.dialog_serial_validation_summary_warning_message)
						.setCancelable(false)
						.setPositiveButton(R.string.button_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										_progressView.setText(getResources().getString(R.string.dialog_serial_numbers_progress_save));
										save(_response.getSerials());
									}
								})
						.setNegativeButton(R.string.button_no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			// This runs after either branch, so the rows are redrawn on every save press that gets
			// past the null check.
			_adapter.notifyDataSetChanged();
		} else {
			// Any other click, that is, the cancel button, closes the dialog without calling the
			// listener.
			dismiss();
		}
	}

	@Override
	public void onShowProgress(String sender, boolean show) {
		super.onShowProgress(sender, show);
		if (getActivity() == null || getView() == null)
			return;

		// Task progress hides the content and shows the progress view, and the reverse happens
		// when progress ends.
		_contentView.setVisibility(show ? View.GONE : View.VISIBLE);
		_progressView.setVisibility(show ? View.VISIBLE : View.GONE);
	};

	@Override
	public void onTaskComplete(String sender, int code, String message,
			Object result) {
		super.onTaskComplete(sender, code, message, result);

		// Task results can arrive after the view is gone, and returning early avoids touching null
		// views.
		if (getActivity() == null || getView() == null)
			return;

		if (TextUtils.equals(sender, LoadSerialNumbersAsyncTask.TAG)) {
			if (code == 0) {
				// On success, the loaded result replaces any earlier response; a null response or
				// an empty list shows the empty view.
				_response = (SerialNumbersResponse) result;
				if (_response == null || _response.getSerials() == null
						|| _response.getSerials().size() == 0) {
					_serialNumbersEmpty.setVisibility(View.VISIBLE);
					_contentView.setVisibility(View.GONE);
				} else {
					_adapter = new SerialNumbersListAdapter(getActivity(),
							_response.getSerials());
					_adapter.setOnScanningListener(this);
					_numbersList.setAdapter(_adapter);
				}
			} else {
				// A failed load hides the list and shows the task's message, and the listener
				// hears a negative result while the dialog stays open; a failed save below does
				// the same.
				_contentView.setVisibility(View.GONE);
				_errorView.setText(message);
				_errorView.setVisibility(View.VISIBLE);

				negativeResult();
			}
		} else if (TextUtils.equals(sender, SaveSerialNumbersAsyncTask.TAG)) {

			if (code == 0) {
				Toast.makeText(getActivity(),
						R.string.dialog_serial_numbers_success,
						Toast.LENGTH_SHORT).show();
				// The dialog closes before the listener gets code 0 and the response whose serial
				// list was just saved.
				dismissAllowingStateLoss();
				positiveResult(code, message, _response);
			} else {
				_contentView.setVisibility(View.GONE);
				_errorView.setText(message);
				_errorView.setVisibility(View.VISIBLE);

				negativeResult();
			}
		}
	}

	@Override
	public void onTaskCancelled(String sender) {
		super.onTaskCancelled(sender);
		// A cancelled load or save also counts as a negative result.
		negativeResult();
	}

	@Override
	public void onBeginScanning(SerialNumbersListAdapter.ViewHolder holder) {
		_scanningHolder = holder;
		// The fragment starts the scan so the result returns to this class's onActivityResult,
		// where _scanningHolder picks the row.
		IntentIntegrator intentIntegrator = new IntentIntegrator(this, App
				.current().getPortraitOrientation());
		intentIntegrator.initiateScan();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (scanningResult != null && scanningResult.getContents() != null) {
			Ln.e("dialog scan", scanningResult.getContents());
			// Without an adapter there is no row to fill, so the scanned text is only logged.
			if (_adapter != null)
				_adapter.setScanningResult(_scanningHolder,
						scanningResult.getContents());
		}
	}

	public void setOnDialogResultListener(OnDialogResultListener l) {
		_onDialogResultListener = l;
	}

	private void negativeResult() {
		if (_onDialogResultListener != null)
			_onDialogResultListener.onNegativeResult();
	}

	private void positiveResult(int code, String message,
			SerialNumbersResponse response) {

		if (_onDialogResultListener != null)
			_onDialogResultListener.onPositiveResult(code, message, response);
	}

	/* -------------- HELPERS ----------- */

	private void save(List<SerialNumber> numbers) {
		// A save that is already running, or a null list, makes this call a no-op without
		// feedback.
		if (_taskManager.isTaskRunning(SaveSerialNumbersAsyncTask.TAG)
				|| numbers == null)
			return;
		// The task receives the serials as an array sized to the list.
		_taskManager.execute(new SaveSerialNumbersAsyncTask(), numbers
				.toArray(new SerialNumber[numbers.size()]));
	}

	/* --------- END ----------- */

	public interface OnDialogResultListener {
		/**
		 * The code passed here is always 0, since it is called only on a successful save, and the
		 * response carries the serial list that was saved.
		 */
		public void onPositiveResult(int code, String message,
				SerialNumbersResponse result);

		public void onNegativeResult();
	}
}
