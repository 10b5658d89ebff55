/*
 * Converts between model objects and org.json trees. Writers turn null input into empty JSON.
 * Readers return null for a key that is missing or holds JSON null, and each element is built
 * through an IJsonCreator callback. toJson and fromJson use Gson instead, for reflection-based
 * conversion to and from strings.
 */
package com.pelrero.websales.app.core.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * A null source gives an empty object rather than null.
     */
    @NonNull
    public static <T extends IJsonSerializable> JSONObject getJson(T src) throws JSONException {
        return src == null ? new JSONObject() : src.getJson();
    }

    /**
     * A null or empty collection gives an empty array.
     */
    @NonNull
    public static <T> JSONArray getJson(Collection<T> set) throws JSONException {
        JSONArray jsonArr = new JSONArray();
        if (set != null && !set.isEmpty()) {
            for (T json : set) {
                // Elements that implement IJsonSerializable are stored as their own JSON. Other
                // values are stored as they are, such as strings or numbers.
                if (json instanceof IJsonSerializable) {
                    json = (T) ((IJsonSerializable) json).getJson();
                }
                jsonArr.put(json);
            }
        }
        return jsonArr;
    }

    /**
     * Returns null, not an empty list, when the key is missing or set to JSON null. A non-array
     * value, or an element that is not an object, throws JSONException. The result is an
     * ArrayList, which lets callers cast it.
     */
    @Nullable
    public static <T> List<T> getList(JSONObject json, String key, IJsonCreator<T> creator) throws JSONException {
        List<T> res;
        // Both checks are needed because has() is true for a key set to JSON null.
        if (json.has(key) && !json.isNull(key)) {
            JSONArray jsonArr = json.getJSONArray(key);
            int arrLen = jsonArr.length();
            res = new ArrayList<>(arrLen);
            for (int i = 0; i < arrLen; ++i) {
                res.add(creator.create(jsonArr.getJSONObject(i)));
            }
        }
        else {
            res = null;
        }
        return res;
    }

    /**
     * A missing key or JSON null gives null. Otherwise the nested object goes to the creator.
     */
    @Nullable
    public static <T> T getObject(JSONObject json, String key, IJsonCreator<T> creator) throws JSONException {
        return json.has(key) && !json.isNull(key) ? creator.create(json.getJSONObject(key)) : null;
    }

    /**
     * Works like getList, but each element is read as a string, so numeric entries come back as
     * text.
     */
    @Nullable
    public static List<String> getStringList(JSONObject json, String key) throws JSONException {
        List<String> res;
        if (json.has(key) && !json.isNull(key)) {
            JSONArray jsonArr = json.getJSONArray(key);
            int arrLen = jsonArr.length();
            res = new ArrayList<>(arrLen);
            for (int i = 0; i < arrLen; ++i) {
                res.add(jsonArr.getString(i));
            }
        }
        else {
            res = null;
        }
        return res;
    }

    /**
     * A new Gson instance is created on every call.
     */
    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Works like toJson in reverse, using reflection into classOfT.
     */
    public static<T> T fromJson(@Nullable String json, @NonNull Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }
}
