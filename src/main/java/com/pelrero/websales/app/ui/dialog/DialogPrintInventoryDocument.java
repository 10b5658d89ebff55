/*
 * Shows a printer choice for an inventory document, then saves the document to the server and
 * prints it. onCreateView starts the printer fetch; on success the spinner is filled and the saved
 * host selected. Print stores the chosen host in the shared PrintSettings and runs
 * SaveInventoryDocumentTask. After a successful save, onTaskComplete clears the local changed
 * flags in the database and chains PrintInventoryDocumentTask with the same settings. The print
 * result always closes the dialog, with a toast on failure.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.PrintSettings;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.views.Printer;
import com.pelrero.websales.app.core.views.PrintersResponse;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.GetPrintersAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.PrintInventoryDocumentTask;
import com.pelrero.websales.app.ui.tasks.document.SaveInventoryDocumentTask;

import java.util.List;

/**
 * Показывает диалоговое окно с кнопками для печати/закрытия ревизии
 */
public class DialogPrintInventoryDocument extends BaseDialogFragment
		implements View.OnClickListener
{
	/**
	 * Argument key used by newInstance and read in onCreate.
	 */
	private static final String ARG_DOCUMENT = "doc";

	private LinearLayout _progressWrapper;
	private LinearLayout _printContent;

	private ErrorView _errorView;
	private Spinner _spinner;

	private InventoryDocument _document;

	private PrintSettings _settings;

	public static final String TAG = DialogPrintInventoryDocument.class.getSimpleName();

	public static DialogPrintInventoryDocument newInstance(InventoryDocument document)
	{
		DialogPrintInventoryDocument dialog = new DialogPrintInventoryDocument();
		Bundle arrgs = new Bundle();
		arrgs.putParcelable(ARG_DOCUMENT, document);
		dialog.setArguments(arrgs);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assumes arguments exist, which holds for instances made through newInstance.
		_document = getArguments().getParcelable(ARG_DOCUMENT);
		if (_document == null)
		{
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_print_inventory_document, null);
		getDialog().setTitle(R.string.dialog_print_one_document_title);

		_spinner = (Spinner) view.findViewById(R.id.dialog_print_document_spinner);
		_progressWrapper = (LinearLayout) view.findViewById(R.id.dialog_print_document_progress_wrap);
		_errorView = (ErrorView) view.findViewById(R.id.dialog_print_document_error);
		Button btnPrint = (Button) view.findViewById(R.id.dialog_print_document_btnPrint);
		Button btnHide = (Button) view.findViewById(R.id.dialog_print_document_btnCancel);
		Button btnClose = (Button) view.findViewById(R.id.dialog_print_document_btnClose);

		_printContent = (LinearLayout) view.findViewById(R.id.dialog_print_document_content);

		btnClose.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
		btnHide.setOnClickListener(this);

		// The fetch starts at once; setProgressText hides the content and shows the progress area.
		loadPrinters();

		return view;
	}



	@Override
	public void onTaskComplete(String tag, int resultCode, String message, Object data)
	{
		super.onTaskComplete(tag, resultCode, message, data);
		if(getView() != null && getActivity() != null)
		{
			if(TextUtils.equals(tag, GetPrintersAsyncTask.TAG))
			{
				// The dialog is dismissed, so the message is also shown as a toast, which stays
				// visible after the dialog closes.
				if(resultCode != 0)
				{
					_printContent.setVisibility(View.GONE);
					_progressWrapper.setVisibility(View.GONE);
					_errorView.setText(message);
					_errorView.setVisibility(View.VISIBLE);
					dismissAllowingStateLoss();
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else
				{
					PrintersResponse response = (PrintersResponse)data;
					List<Printer> printers = response.getPrinters();
					if(printers != null && printers.size() != 0)
					{
						ArrayAdapter<Printer> printers_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, printers);
						printers_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						printers_adapter.notifyDataSetChanged();
						_spinner.setAdapter(printers_adapter);

						// The print content becomes visible only after a non-empty printer list
						// arrives.
						_printContent.setVisibility(View.VISIBLE);
						_progressWrapper.setVisibility(View.GONE);

						// Settings are loaded here and later hold the host chosen with Print.
						_settings = App.current().getPrintSettings();
						String printerHost = _settings.getString("host");

						//Установка выбранного принтра
						int printersLen = printers.size();
						// No break, so when several printers share the saved host the last one
						// stays selected.
						for(int i = 0; i < printersLen; i++)
						{
							if(TextUtils.equals(printers.get(i).getHost(), printerHost))
							{
								_spinner.setSelection(i);
							}
						}
					} // <- если принтеры пришли пустые
					else
					{
						_printContent.setVisibility(View.GONE);
						_progressWrapper.setVisibility(View.GONE);
						_errorView.setText(getString(R.string.dialog_print_document_printers_null));
						_errorView.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			if(TextUtils.equals(tag, PrintInventoryDocumentTask.TAG))
			{
				// The dialog closes whether printing worked or not; only failure shows a toast.
				dismissAllowingStateLoss();

				if(resultCode != 0)
				{
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}
			else if(TextUtils.equals(tag, SaveInventoryDocumentTask.TAG))
			{
				// Сохранение в БД после успешной отсылки документа на сервер, затем печать
				if(resultCode == 0)
				{
					// Runs only after the server accepted the document: the document's changed
					// flag and the changed lines are reset in the local database before printing
					// starts.
					Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery()
					{
						@Override
						public void execute(DatabaseHelper dbHelper)
						{
							_document.setWasChanged(dbHelper, false);
							TableInventoryLines.updateChangedLines(dbHelper);
						}
					});
					// Skips starting a second print when one is already running.
					if(!_taskManager.isTaskRunning(PrintInventoryDocumentTask.TAG))
					{
						setProgressText(R.string.dialog_print_document_print_wait);
						// Uses the settings kept by printDocument, so the host picked before
						// saving is the one printed to.
						_taskManager.execute(new PrintInventoryDocumentTask(_settings), _document);
					}
				}
				else
				{
					// After a failed save the dialog closes without printing and tells why.
					dismissAllowingStateLoss();
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void loadPrinters()
	{
		if(_taskManager.isTaskRunning(GetPrintersAsyncTask.TAG))
		{
			_taskManager.cancelTask(GetPrintersAsyncTask.TAG);
		}

		setProgressText(R.string.dialog_print_document_printers_load);
		// Загружаем список принтеров
		_taskManager.executeOnExecutor(new GetPrintersAsyncTask());
	}

	/**
	 * Each call also switches to the progress view and hides the content, so callers need not
	 * toggle visibility themselves.
	 */
	private void setProgressText(int resId)
	{
		ProgressView progress = (ProgressView) _progressWrapper.findViewById(R.id.dialog_print_document_progress);
		_progressWrapper.setVisibility(View.VISIBLE);
		_printContent.setVisibility(View.GONE);
		progress.setText(resId);
	}

	private void printDocument(PrintSettings printSettings)
	{
		// A save already in flight makes repeated Print taps do nothing.
		if (_taskManager.isTaskRunning(SaveInventoryDocumentTask.TAG)) {
			return;
		}
		// The settings are kept in the field so the print step, started after the save completes,
		// can use them.
		_settings = printSettings;
		setProgressText(R.string.sending_document_for_print);

		_taskManager.execute(new SaveInventoryDocumentTask(), _document);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_print_document_btnCancel:
		case R.id.dialog_print_document_btnClose:
			// Cancel and Close both just close the dialog.
			dismissAllowingStateLoss();
			break;
		case R.id.dialog_print_document_btnPrint:
			Printer selected_printer = (Printer) _spinner.getSelectedItem();
			// Only the host is written to the shared settings here; printDocument then starts the
			// save-then-print chain.
			_settings.setString("host", selected_printer.getHost());
			printDocument(_settings);
			break;
		}
	}
}
