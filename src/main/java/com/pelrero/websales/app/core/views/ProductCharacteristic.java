/*
 * Name-value pair describing a product, built from the JSON keys "n" and "v" (both required) and
 * passed between Android components as a Parcelable.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCharacteristic implements Parcelable
{
    /**
     * Rebuilds instances through the private Parcel constructor, which only code inside this
     * class, such as this creator, can call.
     */
    public static final Parcelable.Creator<ProductCharacteristic> CREATOR = new Parcelable.Creator<ProductCharacteristic>() {
        public ProductCharacteristic createFromParcel(Parcel pc) {
            return new ProductCharacteristic(pc);
        }
        public ProductCharacteristic[] newArray(int size) {
            return new ProductCharacteristic[size];
        }
    };

    private String _name;
    private String _value;

    private static final String JSON_NAME = "n";
    private static final String JSON_VALUE = "v";

    public ProductCharacteristic(JSONObject jsonCharacteristic)  throws JSONException
    {
        _name = jsonCharacteristic.getString(JSON_NAME);
        _value = jsonCharacteristic.getString(JSON_VALUE);
    }

    /**
     * Reads the name and then the value, the same order writeToParcel writes them; swapping the
     * order on either side swaps the two fields.
     */
    private ProductCharacteristic(Parcel pc) {
        _name = pc.readString();
        _value = pc.readString();
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_name);
        out.writeString(_value);
    }
}
