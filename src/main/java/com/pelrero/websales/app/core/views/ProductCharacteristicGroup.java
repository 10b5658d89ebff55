/*
 * Holds a named group of product characteristics, built either from a JSON object or from a Parcel
 * when passed between Android components. The JSON constructor reads the name and hands list
 * parsing to JsonUtils.getList, with a creator that builds each ProductCharacteristic.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, name
 * then list.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCharacteristicGroup implements Parcelable {
    private static final String JSON_NAME = "n";
    private static final String JSON_CHARACTERISTICS = "cs";
    private String _name;
    private List<ProductCharacteristic> _characteristics;

    /**
     * Throws JSONException when the name key "n" is absent, since getString is used rather than an
     * optional read.
     */
    public ProductCharacteristicGroup(JSONObject json) throws JSONException {
        _name = json.getString(JSON_NAME);
        _characteristics = JsonUtils.getList(json, JSON_CHARACTERISTICS, new IJsonCreator<ProductCharacteristic>() {
            @Override
            public ProductCharacteristic create(JSONObject json) throws JSONException {
                return new ProductCharacteristic(json);
            }
        });
    }

    private ProductCharacteristicGroup(Parcel in) {
        _name = in.readString();
        // Reads back the list that writeToParcel wrote with writeList; the ProductCharacteristic
        // class loader lets the Parcel rebuild the list elements.
        _characteristics = in.readArrayList(ProductCharacteristic.class.getClassLoader());
    }

    public String getName() {
        return _name;
    }

    public List<ProductCharacteristic> getCharacteristics() {
        return _characteristics;
    }

    public static final Creator<ProductCharacteristicGroup> CREATOR = new Creator<ProductCharacteristicGroup>() {
        @Override
        public ProductCharacteristicGroup createFromParcel(Parcel in) {
            return new ProductCharacteristicGroup(in);
        }

        @Override
        public ProductCharacteristicGroup[] newArray(int size) {
            return new ProductCharacteristicGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeList(_characteristics);
    }
}
