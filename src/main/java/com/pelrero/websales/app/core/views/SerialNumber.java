/*
 * Models a serial-number entry tied to a document and a product line. It is loaded from JSON and
 * passed between Android components as a Parcelable. The JSON constructor maps fixed keys to
 * fields and converts the numeric document type through DocumentType.get. The Parcel constructor
 * and writeToParcel move the same eight fields in one fixed order. setSn is the only mutator, so
 * the serial string is the one value a caller can change after loading.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.DocumentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Серийный номер
 */
public class SerialNumber implements Parcelable {

    private static final String JSON_DOC_ID = "docId";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_PRODUCT_ID = "nomenclatureId";
    private static final String JSON_PRODUCT_NAME = "name";
    private static final String JSON_GUID = "guid";
    private static final String JSON_SN = "sn";
    private static final String JSON_VALIDATION_TYPE = "type";
    private static final String JSON_READONLY = "readonly";

    private String _docId;
    private DocumentType _docType;
    private String _productId;
    private String _productName;
    private String _guid;
    private String _sn;
    /**
     * Raw numeric validation code copied from the type key; this class does not interpret it.
     */
    private int _validationType;
    private boolean _isReadonly;

    public String getDocId() {
        return _docId;
    }

    public DocumentType getDocType() {
        return _docType;
    }

    public String getProductId() {
        return _productId;
    }

    public String getProductName() {
        return _productName;
    }

    public String getGuid() {
        return _guid;
    }

    public String getSn() {
        return _sn;
    }

    public void setSn(String sn) {
        this._sn = sn;
    }

    public int getValidationType() {
        return _validationType;
    }

    public boolean isReadonly() {
        return _isReadonly;
    }

    public SerialNumber(JSONObject in) throws JSONException {
        this._docId = in.getString(JSON_DOC_ID);
        // The JSON carries the document type as an int, which DocumentType.get turns into the
        // stored DocumentType.
        this._docType = DocumentType.get(in.getInt(JSON_DOC_TYPE));
        this._productId = in.getString(JSON_PRODUCT_ID);
        this._productName = in.getString(JSON_PRODUCT_NAME);
        this._guid = in.getString(JSON_GUID);
        this._sn = in.getString(JSON_SN);
        this._validationType = in.getInt(JSON_VALIDATION_TYPE);
        this._isReadonly = in.getBoolean(JSON_READONLY);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Swapping two readString
     * calls would silently exchange values such as the product id and name.
     */
    private SerialNumber(Parcel read) {
        this._docId = read.readString();
        // The document type travels as a Serializable object rather than as its numeric code,
        // matching writeSerializable below.
        this._docType = (DocumentType) read.readSerializable();
        this._productId = read.readString();
        this._productName = read.readString();
        this._guid = read.readString();
        this._sn = read.readString();
        this._validationType = read.readInt();
        // The flag is written as 1 or 0 and decoded by comparing with 1.
        this._isReadonly = (read.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this._docId);
        parcel.writeSerializable(this._docType);
        parcel.writeString(this._productId);
        parcel.writeString(this._productName);
        parcel.writeString(this._guid);
        parcel.writeString(this._sn);
        parcel.writeInt(this._validationType);
        parcel.writeInt(this._isReadonly ? 1 : 0);
    }

    /**
     * Android looks up this static field to recreate instances from a Parcel, as the Parcelable
     * contract requires.
     */
    public static final Parcelable.Creator<SerialNumber> CREATOR = new Parcelable.Creator<SerialNumber>() {
        @Override
        public SerialNumber createFromParcel(Parcel source) {
            return new SerialNumber(source);
        }

        @Override
        public SerialNumber[] newArray(int size) {
            return new SerialNumber[size];
        }
    };
}
