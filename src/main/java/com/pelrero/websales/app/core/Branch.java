/*
 * Identifies a branch by id and name. It can be built from an auth response, stored JSON or a
 * Parcel, and it writes the same two fields back to JSON and to a Parcel.
 */
package com.pelrero.websales.app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.views.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch implements Parcelable, IJsonSerializable {

    private String _id;
    private static final String JSON_ID = "id";
    public String getId() {
        return  this._id;
    }

    private String _name;
    private static final String JSON_NAME = "name";
    public String getName(){
        return _name;
    }


    public Branch(String id, String name)
    {
        this._id = id;
        this._name = name;
    }

    public Branch(String id, String name, boolean showPersonalPrice)
    {
        this._id = id;
        this._name = name;

    }

    /**
     * Reads id then name, the same order writeToParcel writes them.
     */
    private Branch(Parcel in)
    {
        this._id = in.readString();
        this._name = in.readString();
    }

    public Branch(AuthResponse response) {
        this._id = response.getBranchId();
        this._name = response.getBranchName();
    }

    /**
     * Both keys are required because getString throws on a missing one; App's restore maps an
     * empty object to null before reaching here.
     */
    public Branch(JSONObject json) throws JSONException
    {
        this._id = json.getString(JSON_ID);
        this._name = json.getString(JSON_NAME);
    }

    @Override
    public String toString()
    {
        String str = "";
        try{
            str = getJson().toString();
        }
        catch(JSONException e){
        }
        return str;
    }

    @Override
    public JSONObject getJson() throws JSONException
    {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_NAME, _name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(_id);
        out.writeString(_name);
    }

    public static final Parcelable.Creator<Branch> CREATOR
            = new Parcelable.Creator<Branch>() {
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };


}
