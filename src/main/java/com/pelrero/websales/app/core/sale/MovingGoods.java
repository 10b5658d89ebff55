/*
 * Describes a goods movement document with its id, type and per-product reserves, built from
 * server JSON or from a Parcel. InvoiceDocument keeps one and, in hasLiteReserves, subtracts these
 * reserve counts from its lines' lite reserves by matching product ids. The Parcel constructor
 * reads the id, the type code and the reserve list in the order writeToParcel writes them.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovingGoods implements Parcelable {
    private String _docId;
    private DocumentType _docType;
    private List<MovingGoodsReserves> _reserves;

    private static final String JSON_DOC_ID = "id";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_MOVING_GOODS_RESERVES = "reserves";

    public MovingGoods(JSONObject json) throws JSONException {
        _docId = json.getString(JSON_DOC_ID);
        // The type arrives as an integer code mapped through DocumentType.get.
        _docType = DocumentType.get(json.getInt(JSON_DOC_TYPE));
        _reserves = JsonUtils.getList(json, JSON_MOVING_GOODS_RESERVES, new IJsonCreator<MovingGoodsReserves>() {
            @Override
            public MovingGoodsReserves create(JSONObject json) throws JSONException {
                return new MovingGoodsReserves(json);
            }
        });
    }

    public String getDocId() {
        return _docId;
    }

    public DocumentType getDocType() {
        return _docType;
    }

    public List<MovingGoodsReserves> getReserves() {
        return _reserves;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MovingGoods(Parcel in) {
        _docId = in.readString();
        _docType = DocumentType.get(in.readInt());
        // A failure while reading the list is swallowed and leaves _reserves null.
        try {
            _reserves = in.readArrayList(MovingGoodsReserves.class.getClassLoader());
        } catch (Throwable ignored) {}
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // _docType must be non-null, because its code is written.
        dest.writeString(_docId);
        dest.writeInt(_docType.getCode());
        dest.writeList(_reserves);
    }

    public static final Creator<MovingGoods> CREATOR = new Creator<MovingGoods>() {
        @Override
        public MovingGoods createFromParcel(Parcel in) {
            return new MovingGoods(in);
        }

        @Override
        public MovingGoods[] newArray(int size) {
            return new MovingGoods[size];
        }
    };
}
