/*
 * Describes a service line: an id, a count and a product type stored as its integer code. It can
 * be created from a ProductType, parceled between components, and serialized to JSON through
 * IJsonSerializable.getJson.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSimple implements Parcelable, IJsonSerializable {

    private static final String JSON_ID = "id";
    private static final String JSON_COUNT = "count";
    private static final String JSON_TYPE = "type";

    private String  _id;
    private int     _count;
    private int     _type;

    /**
     * The type is kept as type.getCode(), so a null ProductType throws NullPointerException here.
     */
    public ServiceSimple(String id, ProductType type, int count){
        this._id = id;
        this._type = type.getCode();
        this._count = count;
    }

    /**
     * Reads id, count and type in the same order writeToParcel writes them.
     */
    protected ServiceSimple(Parcel in) {
        _id = in.readString();
        _count = in.readInt();
        _type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeInt(this._count);
        dest.writeInt(this._type);
    }

    public static final Creator<ServiceSimple> CREATOR = new Creator<ServiceSimple>() {
        @Override
        public ServiceSimple createFromParcel(Parcel in) {
            return new ServiceSimple(in);
        }

        @Override
        public ServiceSimple[] newArray(int size) {
            return new ServiceSimple[size];
        }
    };

    /**
     * Produces an object with keys id, count and type, for example
     * {"id":"A1","count":2,"type":<code>}. The type is the stored integer code, not the
     * ProductType.
     */
    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_COUNT, _count)
                .put(JSON_TYPE, _type);
    }
}
