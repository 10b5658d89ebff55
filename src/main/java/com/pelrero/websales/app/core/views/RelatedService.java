/*
 * Describes a service linked to a product: id, type code, name, price, reserve count and its count
 * inside a composite service. It is filled from JSON or from a Parcel, and writeToParcel writes
 * the fields in the order the Parcel constructor reads them: id, type, name, price, reserve count,
 * composite count. The type is stored as a raw int and becomes a ProductType only when getType is
 * called.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedService implements Parcelable {

    private String _id;
    private int _type;
    private String _name;
    private float _price;
    private int _reserveCount;
    private int _inCompositeServiceCount;

    private static final String JSON_ID = "id";
    private static final String JSON_TYPE = "type";
    private static final String JSON_NAME = "name";
    private static final String JSON_PRICE = "price";
    private static final String JSON_RESERVE_COUNT = "count";
    private static final String JSON_IN_COMPOSITE_SERVICE_COUNT = "countInGroup";

    public RelatedService(JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _type = json.getInt(JSON_TYPE);
        _name = json.getString(JSON_NAME);
        // The JSON double is narrowed to float, which keeps about seven significant digits; a
        // price of 1234567.89 is stored as 1234567.875.
        _price = (float) json.getDouble(JSON_PRICE);
        _reserveCount = json.getInt(JSON_RESERVE_COUNT);
        _inCompositeServiceCount = json.getInt(JSON_IN_COMPOSITE_SERVICE_COUNT);
    }

    protected RelatedService(Parcel in) {
        _id = in.readString();
        _type = in.readInt();
        _name = in.readString();
        _price = in.readFloat();
        _reserveCount = in.readInt();
        _inCompositeServiceCount = in.readInt();
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public float getPrice() {
        return _price;
    }

    public int getReserveCount() {
        return _reserveCount;
    }

    /**
     * Converts through ProductType.get on every call, so both the Parcel and the JSON carry only
     * the int code.
     */
    public ProductType getType() {
        return ProductType.get(_type);
    }

    public int getInCompositeServiceCount() {
        return _inCompositeServiceCount;
    }

    public static final Creator<RelatedService> CREATOR = new Creator<RelatedService>() {
        @Override
        public RelatedService createFromParcel(Parcel in) {
            return new RelatedService(in);
        }

        @Override
        public RelatedService[] newArray(int size) {
            return new RelatedService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(_type);
        dest.writeString(_name);
        dest.writeFloat(_price);
        dest.writeInt(_reserveCount);
        dest.writeInt(_inCompositeServiceCount);
    }
}
