/*
 * Holds one product review parsed from JSON: grade, pros, cons, free-text comment, author name and
 * city, and posting time. The constructor reads each value with throwing getters, so any missing
 * key makes it fail with JSONException. It also converts the insertStamp string to a Date through
 * DateUtils. ReviewsResponse builds one instance per element of its opinions array.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Opinion {
    private static final String JSON_GRADE = "grade";
    private static final String JSON_PLUS = "plus";
    private static final String JSON_MINUS = "minus";
    private static final String JSON_COMMENT = "comment";
    private static final String JSON_USER_NAME = "userName";
    private static final String JSON_USER_CITY = "userCity";
    private static final String JSON_DATE = "insertStamp";


    private int _grade;
    private String _plus;
    private String _minus;
    private String _comment;
    private String _userName;
    private String _userCity;
    private Date _date;

    public int getGrade() {
        return _grade;
    }

    public String getPlus() {
        return _plus;
    }

    public String getMinus() {
        return _minus;
    }

    public String getComment() {
        return _comment;
    }

    public String getUserName() {
        return _userName;
    }

    public String getUserCity() {
        return _userCity;
    }

    public Date getDate() {
        return _date;
    }

    /**
     * Fields are set only here and no setters exist, so an instance does not change after parsing.
     */
    public Opinion(JSONObject in) throws JSONException {
        _grade = in.getInt(JSON_GRADE);
        _plus = in.getString(JSON_PLUS);
        _minus = in.getString(JSON_MINUS);
        _comment = in.getString(JSON_COMMENT);
        _userName = in.getString(JSON_USER_NAME);
        _userCity = in.getString(JSON_USER_CITY);
        _date = DateUtils.getDate(in.getString(JSON_DATE));
    }
}
