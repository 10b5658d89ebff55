/*
 * Holds one stock movement record read from JSON. The author, date, document and document id are
 * strings, while incoming, outgoing, type and amount are ints. All fields are set once in the
 * constructor and exposed only through getters.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductMovementView {
    private static final String JSON_INN = "inn";
    private static final String JSON_OUT = "out";
    private static final String JSON_TYPE = "type";
    /**
     * The amount is stored under the JSON key "sum", not "amount".
     */
    private static final String JSON_AMOUNT = "sum";
    private static final String JSON_AUTHOR = "auth";
    private static final String JSON_DATE = "date";
    private static final String JSON_DOC = "doc";
    private static final String JSON_DOC_ID = "docId";
    private String _author;
    private String _date;
    private String _docId;
    private String _doc;
    private int _inn;
    private int _out;
    private int _type;
    private int _amount;

    public String getAuthor() {
        return _author;
    }

    public String getDate() {
        return _date;
    }

    public String getDocId() {
        return _docId;
    }

    public String getDoc() {
        return _doc;
    }

    public int getInn() {
        return _inn;
    }

    public int getOut() {
        return _out;
    }

    public int getType() {
        return _type;
    }

    public int getAmount() {
        return _amount;
    }

    /**
     * Every key is required: getString and getInt throw JSONException when a key is absent, and
     * getInt also throws when its value cannot be read as a number, so one bad record fails the
     * whole object.
     */
    public ProductMovementView(JSONObject data) throws JSONException {
        _author = data.getString(JSON_AUTHOR);
        _date = data.getString(JSON_DATE);
        _docId = data.getString(JSON_DOC_ID);
        _doc = data.getString(JSON_DOC);
        _inn = data.getInt(JSON_INN);
        _out = data.getInt(JSON_OUT);
        _type = data.getInt(JSON_TYPE);
        _amount = data.getInt(JSON_AMOUNT);
    }
}
