/*
 * Holds one extra property of a sale line, read from the short JSON keys "ln", "pln", "tp" and
 * "value". It also travels through a Parcel. The type code goes through
 * AdditionalPropertyType.get, so an unrecognized code becomes UNKNOWN rather than failing.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalProperty implements Parcelable {
    private static final String JSON_LINE = "ln";
    private static final String JSON_PRODUCT_LINE = "pln";
    private static final String JSON_TYPE = "tp";
    private static final String JSON_VALUE_NUMERIC = "value";

    private int _line;
    private int _productLine;
    private AdditionalPropertyType _type;
    private double _valueNumeric;

    /**
     * All four keys are required. getDouble also accepts a numeric string and throws JSONException
     * if the value cannot be read as a number.
     */
    public AdditionalProperty(JSONObject json) throws JSONException {
        _line = json.getInt(JSON_LINE);
        _productLine = json.getInt(JSON_PRODUCT_LINE);
        _type = AdditionalPropertyType.get(json.getInt(JSON_TYPE));
        _valueNumeric = json.getDouble(JSON_VALUE_NUMERIC);
    }

    /**
     * The order must match writeToParcel: line, product line, type, value. The type comes back
     * through Java serialization, which returns the same enum constant.
     */
    private AdditionalProperty(Parcel in) {
        _line = in.readInt();
        _productLine = in.readInt();
        _type = (AdditionalPropertyType) in.readSerializable();
        _valueNumeric = in.readDouble();
    }

    public int getLine() {
        return _line;
    }

    public int getProductLine() {
        return _productLine;
    }

    public AdditionalPropertyType getType() {
        return _type;
    }

    public double getValueNumeric() {
        return _valueNumeric;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The enum is written as a Serializable, not as its code. readSerializable in the Parcel
     * constructor relies on this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_line);
        dest.writeInt(_productLine);
        dest.writeSerializable(_type);
        dest.writeDouble(_valueNumeric);
    }

    public static final Creator<AdditionalProperty> CREATOR = new Creator<AdditionalProperty>() {
        @Override
        public AdditionalProperty createFromParcel(Parcel in) {
            return new AdditionalProperty(in);
        }

        @Override
        public AdditionalProperty[] newArray(int size) {
            return new AdditionalProperty[size];
        }
    };
}
