/*
 * Lets the user supply a card code and hands it, with the document id and type, to
 * AttachBuyerAsyncTask through the shared task manager. A code can arrive from four sources: the
 * text field's Done action, the OK button, a hardware scanner reported by BarCodeDriver, or a
 * camera scan started with IntentIntegrator whose result returns in onActivityResult. Each source
 * ends in startAttachBuyer, which cuts a known prefix, swaps the form for the progress view and
 * starts the task. onTaskComplete restores the form and then either passes the returned document
 * to the listener, reports a closed document, or shows the error message.
 */
package com.pelrero.websales.app.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.BarCodeDriver;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.AttachBuyerAsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class DialogProzapassCodeInput extends BaseDialogFragment implements
		View.OnClickListener {

	public static final String TAG = DialogProzapassCodeInput.class
			.getSimpleName();

	private static final String ARG_DOC_ID = "id";
	private static final String ARG_DOC_TYPE = "type";
	
	/**
	 * Compared with the task's failure message; when equal, the dialog calls onDocumentWasClosed
	 * and closes instead of showing a toast.
	 */
	private static final String INVOICE_WAS_BE_SAVED = "INVOICE_WAS_BE_SAVED";

	/**
	 * The id and type identify the target document; both must be set or onCreate dismisses the
	 * dialog.
	 */
	private String _docId;
	private DocumentType _docType;

	private LinearLayout _content;
	private ProgressView _progress;
	private BarCodeDriver _barcodeDriver;
	private EditText _codeInput;

	/**
	 * May be null. Cancel and the closed-document case still dismiss without it, but a successful
	 * attach then leaves the dialog open.
	 */
	OnDialogResultListener _listener;

	public static DialogProzapassCodeInput newInstance(String docId,
			DocumentType type) {
		DialogProzapassCodeInput f = new DialogProzapassCodeInput();

		Bundle args = new Bundle();
		args.putString(ARG_DOC_ID, docId);
		// The type is stored as its integer code and rebuilt with DocumentType.get, the same form
		// that onSaveInstanceState writes.
		args.putInt(ARG_DOC_TYPE, type.getCode());
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			_docId = getArguments().getString(ARG_DOC_ID);
			_docType = DocumentType.get(getArguments().getInt(ARG_DOC_TYPE));
			// Arguments are read once and cleared, so the fields are kept in the saved state.
			getArguments().clear();
		}
		// The check is keyed on the type because onSaveInstanceState writes the id and type only
		// when the type is known; saved values then override anything read from the arguments.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(ARG_DOC_TYPE)) {
			_docId = savedInstanceState.getString(ARG_DOC_ID);
			_docType = DocumentType.get(savedInstanceState.getInt(ARG_DOC_TYPE));
		}
		// With no id or type there is nothing to attach to. The method still goes on to create the
		// barcode driver, so later callbacks find it non-null.
		if (TextUtils.isEmpty(_docId) || _docType == null)
			dismissAllowingStateLoss();

		// Codes read by a hardware scanner take the same path as typed ones.
		_barcodeDriver = new BarCodeDriver();
		_barcodeDriver.setOnBarcodeListener(new BarCodeDriver.OnBarcodeResult() {

			@Override
			public void onScannerResult(String result) {
				startAttachBuyer(result);

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_docType != null) {
			outState.putString(ARG_DOC_ID, _docId);
			outState.putInt(ARG_DOC_TYPE, _docType.getCode());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_prozapass_code_input, null);

		getDialog().setTitle(R.string.title_dialog_input_card_code);
		_content = (LinearLayout) v.findViewById(R.id.dialog_content);
		_progress = (ProgressView) v.findViewById(R.id.dialog_progress_bar);
		_codeInput = (EditText) v.findViewById(R.id.txt_code_input);
		_codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action submits. Returning false leaves the editor's default
				// handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					startAttachBuyer(v.getText().toString());
				return false;
			}
		});
		_codeInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the key-down event whenever the driver's
				// isScannerRunning reports true for that key, so those keys do not reach the text
				// field.
				return event.getAction() == KeyEvent.ACTION_DOWN
						&& _barcodeDriver.isScannerRunning(keyCode);
			}
		});

		ImageView startScanner = (ImageView) v
				.findViewById(R.id.start_scanner);
		Button btnCancel = (Button) v.findViewById(R.id.btnNo);
		Button btnOk = (Button) v.findViewById(R.id.btnYes);

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		// Inside the anonymous listener, this would be the listener itself, so the fragment is
		// captured here. IntentIntegrator then starts the scan from the fragment, and the result
		// comes back to this class's onActivityResult.
		final DialogProzapassCodeInput input = this;
		startScanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentIntegrator intentIntegrator = new IntentIntegrator(input,
						App.current().getPortraitOrientation());
				intentIntegrator.initiateScan();
			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		// A cancelled scan has null contents and is ignored. A non-null but empty result still
		// reaches startAttachBuyer and produces the empty-code toast.
		if (scanningResult != null && scanningResult.getContents() != null)
			startAttachBuyer(scanningResult.getContents());
	};

	@Override
	public void onTaskComplete(String sender, int code, String message,
			Object result) {
		super.onTaskComplete(sender, code, message, result);
		// A result can arrive after the fragment has lost its activity or view, and returning
		// early avoids touching those views.
		if (getActivity() == null || getView() == null)
			return;
		hideProgress();
		if (TextUtils.equals(sender, AttachBuyerAsyncTask.TAG)) {
			// code 0 is success. The dialog closes only if a listener is set; otherwise it stays
			// open.
			if (code == 0) {
				ViewDocumentResponse resp = (ViewDocumentResponse) result;
				if (_listener != null) {
					_listener.onPositiveResult(resp.getDocument());
					this.dismiss();
				}
			} else {
				// This failure message closes the dialog even without a listener. Any other
				// failure keeps the dialog open and shows the message as a toast, so the user can
				// try again.
				if (TextUtils.equals(message, INVOICE_WAS_BE_SAVED)) {
					if (_listener != null)
						_listener.onDocumentWasClosed();

					this.dismiss();
				} else
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
			}
		}
	}

	public void setOnDialogResultListener(OnDialogResultListener l) {
		_listener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Cancel notifies the listener, if one is set, and always closes the dialog.
		case R.id.btnNo:
			if (_listener != null)
				_listener.onNegativeResult();
			this.dismiss();
			break;

		case R.id.btnYes:
			startAttachBuyer(_codeInput.getText().toString());
			break;
		}
	}

	/**
	 * Empty input only shows a toast. Otherwise the task starts unless one with the same tag is
	 * already running, so repeated submits during a request are dropped without feedback.
	 */
	private void startAttachBuyer(String code) {
		if (TextUtils.isEmpty(code))
			Toast.makeText(getActivity(),
					getString(R.string.dialog_prozapass_empty),
					Toast.LENGTH_LONG).show();
		else {
			code = cutPrefix(code);
			if (!_taskManager.isTaskRunning(AttachBuyerAsyncTask.TAG)) {
				showProgress();
				_taskManager.execute(new AttachBuyerAsyncTask(), _docId,
						_docType.toString(), code);
			}
		}
	}

	// Strips the card code prefix, if any
	private String cutPrefix(String code) {
		// A code starting with the five-letter prefix loses 5 characters, and one starting with
		// either six-letter form loses 6. For example, the five-letter prefix followed by 0042
		// becomes 0042. Other codes pass through unchanged, and a code that is only a prefix
		// becomes empty and is still sent.
		if (code.startsWith("DNSIC"))
			code = code.substring(5);
		else if (code.startsWith("DNS-IC") || code.startsWith("DNS_IC"))
			code = code.substring(6);
		return code;
	}

	/**
	 * The progress view and the form share the dialog, and these two methods keep exactly one of
	 * them visible.
	 */
	private void showProgress() {
		_progress.setVisibility(View.VISIBLE);
		_content.setVisibility(View.GONE);
	}

	private void hideProgress() {
		_progress.setVisibility(View.GONE);
		_content.setVisibility(View.VISIBLE);
	}

	/**
	 * onPositiveResult receives the document from the task response, onDocumentWasClosed the
	 * special failure case, and onNegativeResult the cancel button.
	 */
	public interface OnDialogResultListener {
		public void onPositiveResult(InvoiceDocument result);

		public void onDocumentWasClosed();

		public void onNegativeResult();

	}
}
