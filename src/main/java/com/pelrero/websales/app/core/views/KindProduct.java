/*
 * Immutable product kind with an id and a display name, read from JSON or a Parcel; its string
 * form is just the name.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class KindProduct implements Parcelable {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";

    /**
     * Final fields: each constructor assigns them once, and nothing changes them afterwards.
     */
    private final String _id;
    private final String _name;

    public KindProduct(JSONObject jsonKind) throws JSONException {
        _id = jsonKind.getString(JSON_ID);
        _name = jsonKind.getString(JSON_NAME);
    }

    /**
     * Reads the id and then the name, the order in which writeToParcel writes them.
     */
    private KindProduct(Parcel in) {
        _id = in.readString();
        _name = in.readString();
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns only the name, e.g. a kind with id "7" and name "Tools" prints as "Tools".
     */
    @Override
    public String toString() {
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
    }

    public static final Parcelable.Creator<KindProduct> CREATOR = new Parcelable.Creator<KindProduct>() {
        public KindProduct createFromParcel(Parcel in) {
            return new KindProduct(in);
        }

        public KindProduct[] newArray(int size) {
            return new KindProduct[size];
        }
    };
}
