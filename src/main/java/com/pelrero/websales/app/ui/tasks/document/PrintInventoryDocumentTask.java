/*
 * Sends one print request for an inventory document, using the fixed form name "inventory" and the
 * document's id and type code. Only params[0] is read. The server's code and message become the
 * outcome, and any exception gives code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.PrintSettings;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

import java.net.URL;

/**
 * Prints the inventory document params[0] on the printer in the settings.
 */
public class PrintInventoryDocumentTask extends BaseAsyncTask<InventoryDocument, Integer, String> {
    public static final String TAG = PrintInventoryDocumentTask.class.getSimpleName();

    /**
     * Read only for the printer host.
     */
    private PrintSettings _settings;

    public PrintInventoryDocumentTask(PrintSettings settings) {
        _settings = settings;
    }

    @Override
    protected String doInBackground(InventoryDocument... params) {
        try {
            // The URL is built on each run, so a printer host changed in the settings takes effect
            // on the next print.
            URL printServer = new URL("http://" + _settings.getString(PrintSettings.PRINTER_HOST) + "/print");
            String url = App.getServerName() + "/public/mobile/print.ashx?form=inventory"
                    + "&docId=" + params[0].getDocId() + "&docType=" + params[0].getDocType().getCode();

            // The request goes to the printer URL. It carries the document URL on the app's server
            // and the signed-in user's token.
            String data = ServerQuery.printDocument(printServer, url, App.current().getUser().getToken());
            JSONObject answer = new JSONObject(data);

            _code = answer.getInt("code");
            _message = answer.getString("message");
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }
}
