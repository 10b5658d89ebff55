/*
 * Lets the user pick a network printer and the printed forms for a sale document, then prints
 * them. The document arrives as a parcelable argument. onCreateView shows only the checkboxes that
 * fit the document kind and starts the printer-list task. Results come back to onTaskComplete,
 * told apart by task tag. A printer list fills the spinner and restores the last host and checkbox
 * states from the shared PrintSettings; a print result either closes the dialog or shows the
 * error. Print writes the chosen host and flags back to PrintSettings, saves app state and starts
 * the print task, so a successful printer fetch must come first.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.PrintSettings;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.views.Printer;
import com.pelrero.websales.app.core.views.PrintersResponse;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.GetPrintersAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.PrintDocumentAsyncTask;

import java.util.List;

public class DialogPrintDocument extends BaseDialogFragment implements View.OnClickListener
{
	public static final String TAG = DialogPrintDocument.class.getSimpleName();

	/**
	 * Argument key under which newInstance stores the document; onCreate reads it once.
	 */
	private static final String ARG_DOCUMENT = "Document";

	private Spinner _spinner;
	private LinearLayout _contentView;
	private LinearLayout _progressView;
	private ErrorView _errorView;
	private CheckBox _chbxCashmemo, _chbxWarehouse, _chbxWarranty, _chbxPriceOffer, _chbxServiceOrder, _chbxPreOrder;

	private InvoiceDocument _document;
	private PrintSettings _settings;

	//Основной конструктор
	public static DialogPrintDocument newInstance(InvoiceDocument doc)
	{
		DialogPrintDocument ret = new DialogPrintDocument();
		Bundle args = new Bundle();
		args.putParcelable(ARG_DOCUMENT, doc);
		ret.setArguments(args);
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null)
		{
			_document = getArguments().getParcelable(ARG_DOCUMENT);
			// Because the arguments are cleared after the first read, a later onCreate on the same
			// fragment finds no document and dismisses itself through the check below.
			getArguments().clear();
		}

		// With no document there is nothing to print; dismissAllowingStateLoss also works after
		// state is saved, and onCreateView then returns a null view.
		if(_document == null)
		{
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		if(_document != null)
		{
			getDialog().setTitle(R.string.dialog_print_document_title);
			view = inflater.inflate(R.layout.dialog_print_document, null);
			_progressView = (LinearLayout)view.findViewById(R.id.dialog_print_document_progress_wrap);
			_contentView = (LinearLayout)view.findViewById(R.id.dialog_print_document_content);
			_errorView = (ErrorView)view.findViewById(R.id.dialog_print_document_error);

			_spinner = (Spinner)view.findViewById(R.id.dialog_print_document_spinner);

			_chbxCashmemo = (CheckBox)view.findViewById(R.id.dialog_print_document_cashmemo);
			_chbxWarehouse = (CheckBox)view.findViewById(R.id.dialog_print_document_warehouse);
			_chbxWarranty = (CheckBox)view.findViewById(R.id.dialog_print_document_warranty);
			_chbxPriceOffer = (CheckBox)view.findViewById(R.id.dialog_print_document_price_offer);
			_chbxServiceOrder = (CheckBox)view.findViewById(R.id.dialog_print_document_service_order);
			_chbxPreOrder = (CheckBox)view.findViewById(R.id.dialog_print_document_pre_order);

			// Basket shows only the price offer, a pre-order document only the pre-order form,
			// anything else cash memo, warehouse and warranty plus service order when it has
			// direct services; boxes not shown here keep the layout's visibility, and isValid
			// ignores hidden boxes.
			if(_document.isBasket())
			{
				_chbxPriceOffer.setVisibility(View.VISIBLE);
			}
			else
			{
			    // Если документ проведен как предварительный, то печата только ПЗ
                if (_document.hasPreOrder())
                {
                    _chbxPreOrder.setVisibility(View.VISIBLE);
                }
                else
                {
                    _chbxCashmemo.setVisibility(View.VISIBLE);
                    _chbxWarehouse.setVisibility(View.VISIBLE);
                    _chbxWarranty.setVisibility(View.VISIBLE);
                    _chbxServiceOrder.setVisibility(_document.hasDirectService() ? View.VISIBLE : View.GONE);
                }
			}

			view.findViewById(R.id.dialog_print_document_btnPrint).setOnClickListener(this);
			view.findViewById(R.id.dialog_print_document_btnClose).setOnClickListener(this);
			view.findViewById(R.id.dialog_print_document_btnCancel).setOnClickListener(this);

			// Checkbox states are restored only after this fetch succeeds, in onTaskComplete.
			getPrinters(); // Загружаем принтеры
		}

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.dialog_print_document_btnCancel:
			case R.id.dialog_print_document_btnClose:
				dismiss();
				break;
			case R.id.dialog_print_document_btnPrint:
				if(isValid())
				{
					// The cast holds because the spinner adapter is built from Printer items; the
					// keys written below are the ones read back in onTaskComplete, and hidden
					// boxes are saved too, so their last state carries over to other document
					// kinds.
					Printer selected_printer = (Printer)_spinner.getSelectedItem();
					_settings.setString("host", selected_printer.getHost());
					_settings.setBoolean("cashmemo", _chbxCashmemo.isChecked());
					_settings.setBoolean("warehousedoc", _chbxWarehouse.isChecked());
					_settings.setBoolean("warranty", _chbxWarranty.isChecked());
					_settings.setBoolean("priceOffer", _chbxPriceOffer.isChecked());
					_settings.setBoolean("serviceOrder", _chbxServiceOrder.isChecked());
					_settings.setBoolean("preorder", _chbxPreOrder.isChecked());
					// Settings are persisted before printing, so the choice is kept even if the
					// print task fails.
					App.current().save();
					printDocuments(_settings); // Печатаем
				}
				break;
		}
	}

	@Override
	public void onShowProgress(String tag, boolean show)
	{
		super.onShowProgress(tag, show);
		// Task callbacks can arrive after the view or activity is gone, in which case the view
		// fields are not touched.
		if(getActivity() != null && getView() != null)
		{
			if(show)
			{
				// While a task runs the dialog cannot be dismissed by back or an outside tap.
				setCancelable(false);
				_progressView.setVisibility(View.VISIBLE);
				_contentView.setVisibility(View.GONE);
			}
			else
			{
				setCancelable(true);
				_progressView.setVisibility(View.GONE);
				_contentView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTaskComplete(String tag, int resultCode, String message, Object data)
	{
		super.onTaskComplete(tag, resultCode, message, data);
		if(getView() != null && getActivity() != null)
		{
			if(TextUtils.equals(tag, GetPrintersAsyncTask.TAG))
			{
				// A nonzero resultCode means the fetch failed; the error text is set but the
				// dialog is dismissed straight away.
				if(resultCode != 0)
				{
					_contentView.setVisibility(View.GONE);
					_progressView.setVisibility(View.GONE);
					_errorView.setText(message);
					_errorView.setVisibility(View.VISIBLE);
					dismissAllowingStateLoss();
				}
				else
				{
					PrintersResponse response = (PrintersResponse)data;
					List<Printer> printers = response.getPrinters();
					if(printers != null && printers.size() != 0)
					{
						ArrayAdapter<Printer> printers_adapter = new ArrayAdapter<Printer>(getActivity(), android.R.layout.simple_spinner_dropdown_item, printers);
						printers_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						printers_adapter.notifyDataSetChanged();
						_spinner.setAdapter(printers_adapter);
						// _settings is first assigned here; the Print handler dereferences it.
						_settings = App.current().getPrintSettings();
						String printerHost = _settings.getString("host");
						int printersLen = printers.size();
						// The loop does not break, so with hosts [a, b, a] and saved host a the
						// selection ends on index 2.
						for(int i = 0; i < printersLen; i++)
						{
							if(TextUtils.equals(printers.get(i).getHost(), printerHost))
							{
								_spinner.setSelection(i);
							}
						}
						// Each flag defaults to true when nothing has been saved yet.
						_chbxCashmemo.setChecked(_settings.getBoolean("cashmemo", true));
						_chbxWarehouse.setChecked(_settings.getBoolean("warehousedoc", true));
						_chbxWarranty.setChecked(_settings.getBoolean("warranty", true));
						_chbxPriceOffer.setChecked(_settings.getBoolean("priceOffer", true));
						_chbxServiceOrder.setChecked(_settings.getBoolean("serviceOrder", true));
						_chbxPreOrder.setChecked(_settings.getBoolean("preorder", true));
					} // <- если принтеры пришли пустые
					else
					{
						// An empty or null list leaves the dialog open with only the error message
						// shown.
						_contentView.setVisibility(View.GONE);
						_progressView.setVisibility(View.GONE);
						_errorView.setText(getString(R.string.dialog_print_document_printers_null));
						_errorView.setVisibility(View.VISIBLE);
					}
				}
			} // GetPrintersAsyncTask
			else
			if(TextUtils.equals(tag, PrintDocumentAsyncTask.TAG))
			{
				// A failed print keeps the dialog open with the message; success closes it.
				if(resultCode != 0)
				{
					_contentView.setVisibility(View.GONE);
					_progressView.setVisibility(View.GONE);
					_errorView.setText(message);
					_errorView.setVisibility(View.VISIBLE);
				}
				else
				{
					dismissAllowingStateLoss();
				}
			} // PrintDocumentAsyncTask
		}
	}

	private void getPrinters()
	{
		// Cancelling a running fetch keeps only one printer request in flight when the view is
		// recreated.
		if(_taskManager.isTaskRunning(GetPrintersAsyncTask.TAG))
		{
			_taskManager.cancelTask(GetPrintersAsyncTask.TAG);
		}

		setProgressText(R.string.dialog_print_document_printers_load);
		// Загружаем список принтеров
		_taskManager.executeOnExecutor(new GetPrintersAsyncTask());
	}

	private void printDocuments(PrintSettings printSettings)
	{
		// Returns early only when a print task is already running and a visible box is checked;
		// otherwise a new print task is started.
		if(_taskManager.isTaskRunning(PrintDocumentAsyncTask.TAG)&&isValid())
		{
			return;
		}

		setProgressText(R.string.dialog_print_document_print_wait);

		_taskManager.executeOnExecutor(new PrintDocumentAsyncTask(printSettings, _document));
	}

	private void setProgressText(int resId)
	{
		ProgressView progress = (ProgressView)_progressView.findViewById(R.id.dialog_print_document_progress);
		progress.setText(resId);
	}

	/**
	 * True when at least one visible checkbox is checked; a basket with price offer unchecked
	 * gives false, so Print does nothing.
	 */
	private boolean isValid()
	{
		// Либо хотя бы один checkbox включен
        return _chbxCashmemo.getVisibility() == View.VISIBLE && _chbxCashmemo.isChecked()
                || _chbxWarehouse.getVisibility() == View.VISIBLE && _chbxWarehouse.isChecked()
                || _chbxWarranty.getVisibility() == View.VISIBLE && _chbxWarranty.isChecked()
                || _chbxPriceOffer.getVisibility() == View.VISIBLE && _chbxPriceOffer.isChecked()
                || _chbxServiceOrder.getVisibility() == View.VISIBLE && _chbxServiceOrder.isChecked()
                || _chbxPreOrder.getVisibility() == View.VISIBLE && _chbxPreOrder.isChecked();
    }
}
