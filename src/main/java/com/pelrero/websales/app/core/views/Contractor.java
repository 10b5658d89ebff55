/*
 * Counterparty record with id, code, name, INN, KPP and branch name, read from a JSON object or
 * rebuilt from a Parcel. The JSON constructor fills all six strings, while writeToParcel and the
 * private Parcel constructor handle them in one fixed order. CREATOR is the entry point Android
 * uses to reach that private constructor. Every field except the id can be replaced through a
 * setter after loading, and the replaced value is what gets parcelled.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Contractor implements Parcelable {
    private static final String JSON_ID = "id";
    private static final String JSON_CODE = "code";
    private static final String JSON_NAME = "name";
    private static final String JSON_INN = "inn";
    private static final String JSON_KPP = "kpp";
    private static final String JSON_BRANCH_NAME = "branch";

    private String _id;
    private String _code;
    private String _name;
    private String _inn;
    private String _kpp;
    private String _branchName;

    /**
     * All six keys are required; getString throws JSONException on the first one that is missing.
     */
    public Contractor(JSONObject jsonContractor) throws JSONException {
        _id = jsonContractor.getString(JSON_ID);
        _code = jsonContractor.getString(JSON_CODE);
        _name = jsonContractor.getString(JSON_NAME);
        _inn = jsonContractor.getString(JSON_INN);
        _kpp = jsonContractor.getString(JSON_KPP);
        _branchName = jsonContractor.getString(JSON_BRANCH_NAME);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; swapping any two lines
     * would shift every later field.
     */
    private Contractor(Parcel in) {
        _id = in.readString();
        _code = in.readString();
        _name = in.readString();
        _inn = in.readString();
        _kpp = in.readString();
        _branchName = in.readString();
    }

    /**
     * The id has no setter, so it stays as loaded.
     */
    public String getId() {
        return _id;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        _code = code;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getINN() {
        return _inn;
    }

    public void setINN(String inn) {
        this._inn = inn;
    }

    public String getKPP() {
        return _kpp;
    }

    public void setKPP(String kpp) {
        this._kpp = kpp;
    }

    public String getBranchName() {
        return _branchName;
    }

    public void setBranchName(String branchName) {
        this._branchName = branchName;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_code);
        dest.writeString(_name);
        dest.writeString(_inn);
        dest.writeString(_kpp);
        dest.writeString(_branchName);
    }

    public static final Parcelable.Creator<Contractor> CREATOR = new Parcelable.Creator<Contractor>() {
        public Contractor createFromParcel(Parcel in) {
            return new Contractor(in);
        }

        public Contractor[] newArray(int size) {
            return new Contractor[size];
        }
    };
}
