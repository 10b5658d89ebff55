/*
 * Wraps the list of SerialNumber entries found under the data key of a response and makes that
 * list parcelable. Parsing goes through JsonUtils.getList with a creator that builds each
 * SerialNumber. Parceling writes the list with writeList and reads it back with readArrayList,
 * which uses SerialNumber's class loader to rebuild each element through its CREATOR.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumbersResponse implements Parcelable {

    private List<SerialNumber> _serials;

    public List<SerialNumber> getSerials() {
        return _serials;
    }

    public SerialNumbersResponse(JSONObject in) throws JSONException {
        _serials = JsonUtils.getList(in, "data", new IJsonCreator<SerialNumber>() {
            @Override
            public SerialNumber create(JSONObject in) throws JSONException {
                return new SerialNumber(in);
            }
        });
    }

    /**
     * After unparceling the list is an ArrayList, whatever List type parsing produced.
     */
    private SerialNumbersResponse(Parcel read) {
        this._serials = read.readArrayList(SerialNumber.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList writes each SerialNumber through its own writeToParcel, so the element layout
        // follows that class.
        parcel.writeList(_serials);
    }

    public static final Parcelable.Creator<SerialNumbersResponse> CREATOR = new Parcelable.Creator<SerialNumbersResponse>() {
        @Override
        public SerialNumbersResponse createFromParcel(Parcel source) {
            return new SerialNumbersResponse(source);
        }

        @Override
        public SerialNumbersResponse[] newArray(int size) {
            return new SerialNumbersResponse[size];
        }
    };
}
