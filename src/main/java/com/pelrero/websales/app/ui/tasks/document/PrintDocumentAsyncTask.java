/*
 * Collects the print forms that fit this document and whose settings are on, then sends them to
 * the printer one at a time, stopping at the first answer with a non-zero code. The kind of
 * document picks the forms. A basket gets only the price offer, and a document with a pre-order
 * gets only the pre-order form. Any other document gets the cash memo, warehouse and warranty
 * forms, plus the service order when it has a direct service. print stores each answer in the
 * shared _code and _message, and the loop reads _code after every call.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.PrintSettings;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the chosen forms of an invoice or basket on the printer in the settings, one print
 * request per form. Takes no params. A form is printed when its setting is on and it applies to
 * the document, by the same rule that shows its box in the print dialog.
 */
public class PrintDocumentAsyncTask extends BaseAsyncTask<Void, Integer, String> {
    public static final String TAG = PrintDocumentAsyncTask.class.getSimpleName();

    /**
     * Supplies the printer host and the on/off flag of each form, read through the form's own key.
     */
    private PrintSettings _settings;
    private InvoiceDocument _document;

    public PrintDocumentAsyncTask(PrintSettings settings, InvoiceDocument document) {
        _settings = settings;
        _document = document;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            List<String> forms = new ArrayList<>();
            // The basket test comes first, so a basket that also has a pre-order prints only the
            // price offer.
            if (_document.isBasket()) {
                addForm(forms, PrintSettings.PRINT_PRICE_OFFER);
            } else if (_document.hasPreOrder()) {
                addForm(forms, PrintSettings.PRINT_PRE_ORDER);
            } else {
                // The order of these calls is the print order, and the form names are sent to the
                // server unchanged.
                addForm(forms, PrintSettings.PRINT_CASHMEMO);
                addForm(forms, PrintSettings.PRINT_WAREHOUSE);
                addForm(forms, PrintSettings.PRINT_WARRANTY);
                if (_document.hasDirectService()) {
                    addForm(forms, PrintSettings.PRINT_SERVICE_ORDER);
                }
            }

            // With every setting off the list is empty, so no request is sent and the task ends
            // with code 0.
            _code = 0;
            for (String form : forms) {
                print(form);
                // Forms after a failed one are skipped, and the failing form's code and message
                // are what the caller sees.
                if (_code != 0) {
                    break;
                }
            }
        } catch (Exception ex) {
            // An exception also stops the loop, so any remaining forms are not printed.
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }

    private void addForm(List<String> forms, String form) {
        if (_settings.getBoolean(form)) {
            forms.add(form);
        }
    }

    private void print(String form) throws Exception {
        // The printer host setting is read on every call and used as host[:port] in front of the
        // fixed path /print.
        URL printServer = new URL("http://" + _settings.getString(PrintSettings.PRINTER_HOST) + "/print");
        String url = App.getServerName() + "/public/mobile/print.ashx?form=" + form
                + "&docId=" + _document.getDocId() + "&docType=" + _document.getDocType().getCode();

        String data = ServerQuery.printDocument(printServer, url, App.current().getUser().getToken());
        JSONObject answer = new JSONObject(data);

        // A reply without "code" or "message" throws here and ends up as code 2.
        _code = answer.getInt("code");
        _message = answer.getString("message");
    }
}
