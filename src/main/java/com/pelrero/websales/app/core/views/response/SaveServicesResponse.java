/*
 * Extends the base reply parsing so that a successful save (code 0) also yields an invoice
 * document. The document is built from the "doc" object nested under "data".
 */
package com.pelrero.websales.app.core.views.response;

import com.pelrero.websales.app.core.sale.InvoiceDocument;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveServicesResponse extends Response {

    private static final String JSON_DOCUMENT = "doc";

    private InvoiceDocument _document;

    public SaveServicesResponse(String jsonResponse) throws JSONException {
        super(jsonResponse);

        // On any nonzero code the document stays null, so callers should check getCode before
        // getDocument. A code-0 reply without "data" or "doc" throws JSONException.
        if (_code == 0) {
            JSONObject jsonDocument = _data.getJSONObject("data").getJSONObject(JSON_DOCUMENT);
            _document = new InvoiceDocument(jsonDocument);
        }
    }

    public InvoiceDocument getDocument() {
        return _document;
    }
}
