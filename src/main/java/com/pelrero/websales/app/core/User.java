/*
 * Holds a user's id, display name and token. A user is built directly, from an auth response, or
 * from a JSON object with keys id, name and token. It round-trips through a Parcel and back to the
 * same JSON shape via getJson. getShortName turns the full name into a surname-plus-initials form.
 */
package com.pelrero.websales.app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.views.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable, IJsonSerializable {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_TOKEN = "token";
    private static final String EMPTY = "";
    private static final String SPACE = " ";

    private String _id;
    private String _name;
    private String _token;

    public User(String aId, String aName, String aToken) {
        _id = aId;
        _name = aName;
        _token = aToken;
    }

    public User(AuthResponse aResponse) {
        _id = aResponse.getUserId();
        _name = aResponse.getUserName();
        _token = aResponse.getUserToken();
    }

    /**
     * getString throws JSONException when any of the three keys is missing.
     */
    public User(JSONObject aJson) throws JSONException {
        _id = aJson.getString(JSON_ID);
        _name = aJson.getString(JSON_NAME);
        _token = aJson.getString(JSON_TOKEN);
    }

    /**
     * Read order matches writeToParcel: id, name, token.
     */
    private User(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _token = in.readString();
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getToken() {
        return _token;
    }

    /**
     * Four, three, then two spaces are each replaced by one, so "Smith   John" (three spaces)
     * becomes "Smith John" before splitting. Two words give "Smith J.", and three or more give
     * "Smith J.H." from the first three. One word or an empty name returns the collapsed text
     * without trimming.
     */
    public String getShortName() {
        String retVal = TextUtils.isEmpty(_name) ? EMPTY : _name
                .replace("    ", SPACE).replace("   ", SPACE)
                .replace("  ", SPACE);
        String[] words = retVal.trim().split(SPACE);
        // Counts above three are treated as three, so further words are ignored.
        switch (words.length <= 3 ? words.length : 3) {
            case 2:
                retVal = String.format("%s %s.",
                        words[0], words[1].substring(0, 1));
                break;
            case 3:
                retVal = String.format("%s %s.%s.",
                        words[0], words[1].substring(0, 1), words[2].substring(0, 1));
                break;
        }
        return retVal;
    }

    @Override
    public String toString() {
        // Falls back to "" when building the JSON fails.
        String retVal = EMPTY;
        try {
            retVal = getJson().toString();
        } catch (JSONException ex) {
        }
        return retVal;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_NAME, _name)
                .put(JSON_TOKEN, _token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeString(_name);
        out.writeString(_token);
    }

    public static final Parcelable.Creator<User> CREATOR =
            new Parcelable.Creator<User>() {
                @Override
                public User createFromParcel(Parcel in) {
                    return new User(in);
                }

                @Override
                public User[] newArray(int size) {
                    return new User[size];
                }
            };

}
