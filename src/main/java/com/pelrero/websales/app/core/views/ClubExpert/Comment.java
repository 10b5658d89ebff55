/*
 * Holds one comment read from a JSON object, exposing each field through a read-only getter. The
 * constructor copies nine values by fixed keys and turns the insertStamp string into a Date
 * through DateUtils. getSite converts the numeric source-site code into a display label.
 * RootComment extends this class and runs the same constructor before attaching its replies.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private static final String JSON_ID = "id";
    private static final String JSON_PARENT_ID = "parentId";
    private static final String JSON_SOURCE_SITE = "sourceSite";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_USER_NAME = "userName";
    private static final String JSON_USER_CITY = "userCity";
    private static final String JSON_CONTENT = "content";
    private static final String JSON_DATE = "insertStamp";
    private static final String JSON_IS_DELETED = "isDeleted";

    private int _id;
    private int _parentId;
    /**
     * Numeric source-site code; getSite maps the values 1 to 4 to labels.
     */
    private int _sourceSite;
    private int _userId;
    private String _userName;
    private String _userCity;
    private String _content;
    private Date _date;
    private boolean _isDeleted;

    public int getId() {
        return _id;
    }

    public int getParentId() {
        return _parentId;
    }

    public int getSourceSite() {
        return _sourceSite;
    }

    public int getUserId() {
        return _userId;
    }

    public String getUserName() {
        return _userName;
    }

    public String getUserCity() {
        return _userCity;
    }

    public String getContent() {
        return _content;
    }

    public Date getDate() {
        return _date;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * Picks a fixed label by switching on the source-site code. A code outside 1..4 matches no
     * case and leaves the initial empty string, so 0 or 5 both return "".
     */
    public String getSite()
    {
        String result = "";
        switch (_sourceSite)
        {
            case 1:
                result = "Технопоинт";
                break;
            case 2:
                result = "Яндекс";
                break;
            case 3:
                result = "ДНС";
                break;
            case 4:
                result = "Клуб Экспертов";
                break;
        }
        return result;
    }

    /**
     * Every key is read with a throwing getter, so a missing or wrongly typed field aborts
     * construction with JSONException. RootComment passes its reply map through this constructor
     * via super.
     */
    public Comment(JSONObject in, JSONObject comments) throws JSONException {
        _id = in.getInt(JSON_ID);
        _parentId = in.getInt(JSON_PARENT_ID);
        _sourceSite = in.getInt(JSON_SOURCE_SITE);
        _userId = in.getInt(JSON_USER_ID);
        _userName = in.getString(JSON_USER_NAME);
        _userCity = in.getString(JSON_USER_CITY);
        _content = in.getString(JSON_CONTENT);
        _date = DateUtils.getDate(in.getString(JSON_DATE));
        _isDeleted = in.getBoolean(JSON_IS_DELETED);
    }

}
