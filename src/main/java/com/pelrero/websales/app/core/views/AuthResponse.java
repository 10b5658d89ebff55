/*
 * Parses the login reply into user, branch and city identity plus the session token, with an
 * optional active basket. Every string is read in the constructor, and the object has no setters
 * after that.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse {

    private static final String JSON_USER_ID = "uid";
    private static final String JSON_USER_NAME = "un";
    private static final String JSON_USER_TOKEN = "tk";
    private static final String JSON_BRANCH_ID = "bid";
    private static final String JSON_BRANCH_NAME = "bn";
    private static final String JSON_CITY_ID = "cid";
    private static final String JSON_CITY_NAME = "cn";
    private static final String JSON_ACTIVE_BASKET = "bsk";

    private String _userId;
    private String _userName;
    private String _userToken;
    private String _branchId;
    private String _branchName;
    private String _cityId;
    private String _cityName;
    private BasketResponse _basket = null;

    /**
     * Each of the seven string keys is required. getString throws JSONException if any of them is
     * missing, and nothing is kept from a partial parse.
     */
    public AuthResponse(JSONObject json) throws JSONException {
        _userId = json.getString(JSON_USER_ID);
        _userName = json.getString(JSON_USER_NAME);
        _branchId = json.getString(JSON_BRANCH_ID);
        _branchName = json.getString(JSON_BRANCH_NAME);
        _cityId = json.getString(JSON_CITY_ID);
        _cityName = json.getString(JSON_CITY_NAME);
        _userToken = json.getString(JSON_USER_TOKEN);
        // The basket is optional: a missing or null "bsk" leaves it null, otherwise it is parsed
        // through BasketResponse.
        _basket = JsonUtils.getObject(json, JSON_ACTIVE_BASKET, new IJsonCreator<BasketResponse>() {
            @Override
            public BasketResponse create(JSONObject in) throws JSONException {
                return new BasketResponse(in);
            }
        });
    }

    public String getUserId() {
        return _userId;
    }

    public String getUserName() {
        return _userName;
    }

    /**
     * Returns the token string exactly as it was received.
     */
    public String getUserToken() {
        return _userToken;
    }

    public String getBranchId() {
        return _branchId;
    }

    public String getBranchName() {
        return _branchName;
    }

    public String getCityId() {
        return _cityId;
    }

    public String getCityName() {
        return _cityName;
    }

    /**
     * Returns null when the reply carried no active basket.
     */
    public BasketResponse getBasket() {
        return _basket;
    }
}
