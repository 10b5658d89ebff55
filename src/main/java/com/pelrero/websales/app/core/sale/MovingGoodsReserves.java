/*
 * Holds one reserved product of a goods movement: its product id, amount, count and lite reserve,
 * read from JSON or from a Parcel. InvoiceDocument matches getId against the product ids of its
 * lines and subtracts getCount from their lite reserves.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MovingGoodsReserves implements Parcelable {
    private String _id;
    private float _amount;
    private int _count;
    private int _liteReserve;

    private static final String JSON_NOMENCLATURE_ID = "id";
    private static final String JSON_COUNT = "count";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_LITE_RESERVE = "liteReserve";

    /**
     * All four keys are required; a missing one throws JSONException. The amount is read as a
     * double and narrowed to float.
     */
    public MovingGoodsReserves(JSONObject json) throws JSONException {
        _id = json.getString(JSON_NOMENCLATURE_ID);
        _amount = (float) json.getDouble(JSON_AMOUNT);
        _count = json.getInt(JSON_COUNT);
        _liteReserve = json.getInt(JSON_LITE_RESERVE);
    }

    public String getId() {
        return _id;
    }

    public int getCount() {
        return _count;
    }

    public float getAmount() {
        return _amount;
    }

    public int getLiteReserve() {
        return _liteReserve;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id, amount, count and lite reserve in the order writeToParcel writes them, which
     * is not the order of the JSON reads; the two Parcel methods must stay aligned.
     */
    public MovingGoodsReserves(Parcel in) {
        _id = in.readString();
        _amount = in.readFloat();
        _count = in.readInt();
        _liteReserve = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeFloat(_amount);
        dest.writeInt(_count);
        dest.writeInt(_liteReserve);
    }

    public static final Creator<MovingGoodsReserves> CREATOR = new Creator<MovingGoodsReserves>() {
        @Override
        public MovingGoodsReserves createFromParcel(Parcel in) {
            return new MovingGoodsReserves(in);
        }

        @Override
        public MovingGoodsReserves[] newArray(int size) {
            return new MovingGoodsReserves[size];
        }
    };
}
