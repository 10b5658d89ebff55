/*
 * Summarises the current sale document: its id, type, item count, amount and date, plus the
 * product ids and line guids it contains. It can be built from a server BasketResponse, from an
 * InvoiceDocument's lines, from stored JSON, or from a Parcel. It writes back to JSON or a Parcel,
 * and its membership checks answer whether a product id or guid is already present.
 */
package com.pelrero.websales.app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.BasketResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Basket implements Parcelable, IJsonSerializable {

    private String   _docId;
    private static final String JSON_DOC_ID = "doc_id";

    private DocumentType _docType;
    private static final String JSON_DOC_TYPE = "doc_type";

    private int      _count;
    private static final String JSON_COUNT = "count";

    private float    _amount;
    private static final String JSON_AMOUNT = "amount";

    private Date     _date;
    private static final String JSON_DATE = "date";

    private List<String> _products;
    private static final String JSON_PRODUCTS = "products";

    private List<String> _guids;
    private static final String JSON_GUIDS = "guids";


    public String getDocId(){ return _docId; }
    public DocumentType getDocType() { return _docType; }
    public int getCount() { return _count; }
    public float getAmount() { return _amount; }
    public Date getDate() { return _date; }

    /**
     * A linear scan with TextUtils.equals, so a null productId matches a null entry; a null or
     * empty list gives false.
     */
    public boolean isContainsProduct(String productId) {
        if (_products != null && _products.size() != 0) {
            for (String p : _products) {
                if (TextUtils.equals(p, productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isContainsMarkDownProduct(String guid) {
        if (_guids != null && _guids.size() != 0) {
            for (String p : _guids) {
                if (TextUtils.equals(p, guid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Basket(BasketResponse doc)
    {
        this._docId = doc.getDocId();
        this._docType = DocumentType.get(doc.getDocType());
        this._count = doc.getCount();
        this._amount = doc.getAmount();
        this._date = doc.getDate();
        // Null lists from the response are replaced with empty ones, so the membership checks
        // always have a list to scan.
        this._products = doc.getProducts()==null ? new ArrayList<String>() : doc.getProducts();
        this._guids = doc.getGuids() == null ? new ArrayList<String>() : doc.getGuids();
    }

    /**
     * Stores the lists as given, by reference and possibly null; the membership checks tolerate
     * null.
     */
    public Basket( String docId, DocumentType docType, int count, float amount, Date date, List<String> products, List<String> guids)
    {
        this._docId = docId;
        this._docType = docType;
        this._count  = count;
        this._amount = amount;
        this._date   = date;
        this._products   = products;
        this._guids = guids;
    }

    /**
     * Every key is required, and a missing or ill-typed one throws JSONException, which
     * newInstance(JSONObject) turns into null.
     */
    public Basket(JSONObject json) throws JSONException
    {
        this._docId =  json.getString(JSON_DOC_ID);
        this._docType = DocumentType.get(json.getInt(JSON_DOC_TYPE));
        this._count =  json.getInt(JSON_COUNT);
        this._amount =  (float) json.getDouble(JSON_AMOUNT);
        // The date is stored as epoch milliseconds and converted back through
        // DateUtils.getUTCDate.
        this._date =  DateUtils.getUTCDate(json.getLong(JSON_DATE));
        this._products = JsonUtils.getStringList(json, JSON_PRODUCTS);
        this._guids = JsonUtils.getStringList(json, JSON_GUIDS);

    }
    public Basket(InvoiceDocument doc)
    {
        this._docId = doc.getDocId();
        this._docType = doc.getDocType();
        this._count = doc.getCount();
        this._amount = doc.getAmount();
        this._date = doc.getDate();

        // Adds one product id and one guid per invoice line, in line order, so the two lists stay
        // the same length.
        this._products = new ArrayList<String>(doc.getLines().size());
        this._guids = new ArrayList<String>(doc.getLines().size());
        for (ProductLine line : doc.getLines())
        {
            this._products.add(line.getProductId());
            if (doc.getLines().size() > 0)
                this._guids.add(line.getGuid());
        }
    }

    public static Basket newInstance(BasketResponse  doc){
        return  doc == null ? null : new Basket(doc);
    }

    public static Basket newInstance(InvoiceDocument  doc){
        return  doc == null ? null : new Basket(doc);
    }

    /**
     * Returns null instead of throwing when the JSON is incomplete, so App's restore ends up with
     * no basket.
     */
    public static Basket newInstance(JSONObject json) {
        Basket basket = null;
        try {
            basket = new Basket(json);
        } catch (JSONException e) {
        }
        return basket;
    }

    @Override
    public String toString()
    {
        String str = "";
        try{
            str = getJson().toString();
        }
        catch(JSONException e){
        }
        return str;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // getTime is called on the date, so a basket must have a non-null date to be serialised.
        return new JSONObject()
                .put(JSON_DOC_ID, _docId)
                .put(JSON_DOC_TYPE, _docType)
                .put(JSON_COUNT, _count)
                .put(JSON_AMOUNT, _amount)
                .put(JSON_DATE, _date.getTime())
                .put(JSON_PRODUCTS, JsonUtils.getJson(_products))
                .put(JSON_GUIDS, JsonUtils.getJson(_guids));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The lists are filled into
     * fresh ArrayLists, so a restored basket always has non-null lists.
     */
    private Basket(Parcel in)
    {
        _docId = in.readString();
        _docType = (DocumentType)in.readSerializable();

        _count = in.readInt();
        // written with writeDouble
        _amount = (float) in.readDouble();
        _date = DateUtils.getUTCDate(in.readLong());
        this._products = new ArrayList<String>();
        this._guids = new ArrayList<String>();
        in.readList(this._products, String.class.getClassLoader());
        in.readList(this._guids, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(_docId);
        out.writeSerializable(_docType);
        out.writeInt(_count);
        // The float amount widens to a double here and is narrowed back to a float on read.
        out.writeDouble(_amount);
        out.writeLong(_date.getTime());
        out.writeList(_products);
        out.writeList(_guids);
    }

    public static final Parcelable.Creator<Basket> CREATOR = new Parcelable.Creator<Basket>(){
        @Override
        public Basket createFromParcel(Parcel in) {
            return new Basket(in);
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }
    };
}
