/*
 * Marked-down catalogue item with code, price, stock counts, showcase flag, serial number,
 * markdown cause and characteristic id. It can be built from JSON, turned back into JSON with the
 * same eleven keys, and sent through a Parcel. The JSON constructor, getJson, the Parcel
 * constructor and writeToParcel all handle the fields in one shared order. Remains and reserve are
 * the only values with setters, so they are the only ones that change after construction.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDownProduct implements INomenclature, Parcelable, IJsonSerializable, IProduct {
    private static final String JSON_ID = "id";
    private static final String JSON_GUID = "guid";
    private static final String JSON_CODE = "code";
    private static final String JSON_NAME = "name";
    private static final String JSON_ON_SHOWCASE = "osc";
    private static final String JSON_PRICE = "price";
    private static final String JSON_REMAINS_COUNT = "remains";
    private static final String JSON_RESERVE_COUNT = "reserve";
    private static final String JSON_SERIAL_NUMBER = "sn";
    private static final String JSON_CAUSE_MARK_DOWN = "cm";
    private static final String JSON_CHARACTERISTIC_ID = "characteristicId";

    private String _id;
    private String _code;
    private String _guid;
    private String _name;
    /**
     * Stored as a float, so the JSON double is narrowed, e.g. 1234567.89 becomes 1234567.875.
     */
    private float _price;
    private boolean _onShowcase;
    private int _remainsCnt;
    private int _reserveCnt;
    private String _serialNumber;
    private String _causeMarkDown;
    private String _characteristicId;

    /**
     * Leaves every string null, the counts and price at 0, and the showcase flag false.
     */
    public MarkDownProduct() {
    }

    /**
     * All eleven keys are required; a key that is missing or of the wrong type throws
     * JSONException.
     */
    public MarkDownProduct(JSONObject jsonMarkProduct) throws JSONException {
        _id = jsonMarkProduct.getString(JSON_ID);
        _code = jsonMarkProduct.getString(JSON_CODE);
        _name = jsonMarkProduct.getString(JSON_NAME);
        _price = (float) jsonMarkProduct.getDouble(JSON_PRICE);
        _guid = jsonMarkProduct.getString(JSON_GUID);
        _remainsCnt = jsonMarkProduct.getInt(JSON_REMAINS_COUNT);
        _reserveCnt = jsonMarkProduct.getInt(JSON_RESERVE_COUNT);
        _onShowcase = jsonMarkProduct.getBoolean(JSON_ON_SHOWCASE);
        _causeMarkDown = jsonMarkProduct.getString(JSON_CAUSE_MARK_DOWN);
        _serialNumber = jsonMarkProduct.getString(JSON_SERIAL_NUMBER);
        _characteristicId = jsonMarkProduct.getString(JSON_CHARACTERISTIC_ID);
    }

    public MarkDownProduct(Parcel in) {
        _id = in.readString();
        _code = in.readString();
        _name = in.readString();
        _price = in.readFloat();
        _guid = in.readString();
        _remainsCnt = in.readInt();
        _reserveCnt = in.readInt();
        // The boolean travels as an int: 1 means true, and any other value means false.
        _onShowcase = (in.readInt() == 1);
        _causeMarkDown = in.readString();
        _serialNumber = in.readString();
        _characteristicId = in.readString();
    }

    /**
     * Uses the same keys as the JSON constructor, so output with no null fields can be parsed back
     * into a matching product. A null string field drops its key from the object, and a NaN or
     * infinite price makes put throw JSONException.
     */
    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_CODE, _code)
                .put(JSON_NAME, _name)
                .put(JSON_PRICE, _price)
                .put(JSON_GUID, _guid)
                .put(JSON_REMAINS_COUNT, _remainsCnt)
                .put(JSON_RESERVE_COUNT, _reserveCnt)
                .put(JSON_ON_SHOWCASE, _onShowcase)
                .put(JSON_CAUSE_MARK_DOWN, _causeMarkDown)
                .put(JSON_SERIAL_NUMBER, _serialNumber)
                .put(JSON_CHARACTERISTIC_ID, _characteristicId);
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getGuid() {
        return _guid;
    }

    public String getCode() {
        return _code;
    }

    public float getPrice() {
        return _price;
    }

    @Override
    public boolean getOnShowcase() {
        return _onShowcase;
    }

    @Override
    public String getName() {
        return _name;
    }

    /**
     * Always false, so a marked-down item is never reported as a folder.
     */
    @Override
    public boolean isFolder() {
        return false;
    }

    public int getRemains() {
        return _remainsCnt;
    }

    public int getReserve() {
        return _reserveCnt;
    }

    /**
     * Updates the stock count that later getJson and writeToParcel calls carry.
     */
    @Override
    public void setRemains(int remains) {
        _remainsCnt = remains;
    }

    @Override
    public void setReserve(int reserve) {
        _reserveCnt = reserve;
    }

    public String getSerialNumber() {
        return _serialNumber;
    }

    public String getCauseMarkDown() {
        return _causeMarkDown;
    }

    public String getCharacteristicId() {
        return _characteristicId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field for field.
        dest.writeString(_id);
        dest.writeString(_code);
        dest.writeString(_name);
        dest.writeFloat(_price);
        dest.writeString(_guid);
        dest.writeInt(_remainsCnt);
        dest.writeInt(_reserveCnt);
        dest.writeInt(_onShowcase ? 1 : 0);
        dest.writeString(_causeMarkDown);
        dest.writeString(_serialNumber);
        dest.writeString(_characteristicId);
    }

    /**
     * Returns the JSON text, or an empty string when getJson throws, e.g. for a NaN price.
     */
    @Override
    public String toString() {
        String retVal = "";
        try {
            retVal = getJson().toString();
        } catch (JSONException ignore) {
        }

        return retVal;
    }

    /**
     * Android rebuilds instances through this creator, which calls the Parcel constructor.
     */
    public static final Parcelable.Creator<MarkDownProduct> CREATOR = new Parcelable.Creator<MarkDownProduct>() {
        public MarkDownProduct createFromParcel(Parcel in) {
            return new MarkDownProduct(in);
        }

        public MarkDownProduct[] newArray(int size) {
            return new MarkDownProduct[size];
        }
    };
}
