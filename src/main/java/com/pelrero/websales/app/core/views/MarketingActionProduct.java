/*
 * Product entry of a marketing action: id, category id, code, name and an integer amount, read
 * from JSON or a Parcel. MarketingAction reads and writes these entries inline inside its own
 * Parcel by calling the public Parcel constructor and writeToParcel directly.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingActionProduct implements Parcelable {
    private static final String JSON_ID = "id";
    private static final String JSON_CATEGOTY_ID = "categoryId";
    private static final String JSON_CODE = "code";
    private static final String JSON_NAME = "name";
    private static final String JSON_AMOUNT = "amount";

    private String _id;
    /**
     * The category id has no getter; it is only parsed and parcelled.
     */
    private String _categoryId;
    private String _code;
    private String _name;
    private int _amount;

    public String getId() {
        return _id;
    }
    public int getAmount() {return _amount;}
    public String getCode() {return _code;}
    public String getName() {return _name;}

    /**
     * All five keys are required; getString and getInt throw JSONException on a missing key.
     */
    public MarketingActionProduct(JSONObject jsonMAProduct) throws JSONException {
        _id = jsonMAProduct.getString(JSON_ID);
        _categoryId = jsonMAProduct.getString(JSON_CATEGOTY_ID);
        _code = jsonMAProduct.getString(JSON_CODE);
        _name = jsonMAProduct.getString(JSON_NAME);
        _amount = jsonMAProduct.getInt(JSON_AMOUNT);
    }

    /**
     * Public so that MarketingAction can read inline entries; the read order must match
     * writeToParcel.
     */
    public MarketingActionProduct(Parcel in) {
        _id = in.readString();
        _categoryId = in.readString();
        _code = in.readString();
        _name = in.readString();
        _amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five values in the same order in which the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_categoryId);
        dest.writeString(_code);
        dest.writeString(_name);
        dest.writeInt(_amount);
    }

    /**
     * Used when an entry is parcelled on its own rather than inside a MarketingAction.
     */
    public static final Parcelable.Creator<MarketingActionProduct> CREATOR = new Parcelable.Creator<MarketingActionProduct>() {
        public MarketingActionProduct createFromParcel(Parcel in) {
            return new MarketingActionProduct(in);
        }

        public MarketingActionProduct[] newArray(int size) {
            return new MarketingActionProduct[size];
        }
    };
}
