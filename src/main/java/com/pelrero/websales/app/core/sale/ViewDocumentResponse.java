/*
 * Holds the InvoiceDocument parsed from the "doc" object of a response; the class does not extend
 * Response.
 */
package com.pelrero.websales.app.core.sale;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDocumentResponse {

  private InvoiceDocument _document = null;

  public InvoiceDocument getDocument() {
    return _document;
  }

  public void setDocument(InvoiceDocument document) {
    _document = document;
  }

  private static final String
      JSON_DOCUMENT = "doc";

  public ViewDocumentResponse(JSONObject value) throws JSONException {
    // getJSONObject throws JSONException when "doc" is missing or not an object.
    _document = new InvoiceDocument(value.getJSONObject(JSON_DOCUMENT));
  }
}
