/*
 * Holds one reserve document entry read from JSON: document id, type, number and info, author, a
 * name, counterparty, payment status, counts and a date. The constructor reads every key with
 * getString or getInt, so any missing key throws JSONException. It also converts codes and text to
 * richer types: the document type through DocumentType.get, the payment status through
 * ConditionOfPayment.get and the date through DateUtils.parse. Values are fixed after construction
 * and only read through getters.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.sale.ConditionOfPayment;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveView {
    private static final String JSON_DOC_ID = "docId";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_DOC_NUMBER = "docNumber";
    private static final String JSON_DOC_INFO = "docInfo";
    private static final String JSON_AUTHOR = "author";
    private static final String JSON_NAME = "name";
    private static final String JSON_CONTRAGENT = "contragent";
    private static final String JSON_PAYMENT_STATUS = "paymentStatus";
    private static final String JSON_COUNT = "count";
    private static final String JSON_LITE_RESERVE = "liteReserve";
    private static final String JSON_DATE = "date";
    private String _docId;
    private DocumentType _docType;
    private String _docNumber;
    private String _docInfo;
    private String _author;
    /**
     * Filled from the JSON key "name"; there is no separate full-name key.
     */
    private String _fullName;
    private String _contragent;
    private ConditionOfPayment _paymentStatus;
    /**
     * The count and lite reserve are read from "count" and "liteReserve" as plain ints, with no
     * range check.
     */
    private int _count;
    private int _liteReserve;
    private Date _date;

    public String getDocId() {
        return _docId;
    }

    public DocumentType getDocType() {
        return _docType;
    }

    public String getDocNumber() {
        return _docNumber;
    }

    public String getDocInfo() {
        return _docInfo;
    }

    public String getAuthor() {
        return _author;
    }

    /**
     * Get full name.
     */
    public String getFullname() {
        return _fullName;
    }

    public String getContragent() {
        return _contragent;
    }

    public ConditionOfPayment getPaymentStatus() {
        return _paymentStatus;
    }

    public int getCount() {
        return _count;
    }

    public int getLiteReserve() {
        return _liteReserve;
    }

    public Date getDate() {
        return _date;
    }

    public ReserveView(JSONObject data) throws JSONException {
        _docId = data.getString(JSON_DOC_ID);
        // The int code from "docType" is looked up once here, so getDocType returns the converted
        // value rather than the raw code.
        _docType = DocumentType.get(data.getInt(JSON_DOC_TYPE));
        _docNumber = data.getString(JSON_DOC_NUMBER);
        _docInfo = data.getString(JSON_DOC_INFO);
        _author = data.getString(JSON_AUTHOR);
        _fullName = data.getString(JSON_NAME);
        _contragent = data.getString(JSON_CONTRAGENT);
        _paymentStatus = ConditionOfPayment.get(data.getInt(JSON_PAYMENT_STATUS));
        _count = data.getInt(JSON_COUNT);
        _liteReserve = data.getInt(JSON_LITE_RESERVE);
        // The date arrives as a string and is parsed here, so the accepted format is whatever
        // DateUtils.parse handles.
        _date = DateUtils.parse(data.getString(JSON_DATE));
    }
}
