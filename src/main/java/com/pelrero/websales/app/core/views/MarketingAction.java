/*
 * Marketing campaign with its name, type, start and stop dates, federal flag, link and a list of
 * participating products. The JSON constructor reads the scalar fields and starts with an empty
 * product list, which setMAProducts fills later. The Parcel path also carries the products,
 * writing a count and then each product inline. Dates travel through the Parcel as strings made by
 * DateUtils.toDateString and are read back with DateUtils.parse.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingAction implements Parcelable {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_TYPE_ID = "typeId";
    private static final String JSON_TYPE_NAME = "typeName";
    private static final String JSON_DATE_START = "start";
    private static final String JSON_DATE_STOP = "stop";
    private static final String JSON_FEDERAL_ACTION = "federal";
    private static final String JSON_LINK = "link";

    private String _id;
    private String _name;
    /**
     * The type id has no getter, but it is still read from JSON and carried through the Parcel.
     */
    private String _typeId;
    private String _typeName;
    private Date _dateStart;
    private Date _dateStop;
    private boolean _federalAction;
    private String _link;
    private ArrayList<MarketingActionProduct> _maProducts;

    public String getId() {
        return _id;
    }
    public String getName() {
        return _name;
    }
    public String getTypeName() {
        return _typeName;
    }
    public Date getDateStart() {
        return _dateStart;
    }
    public Date getDateStop() {
        return _dateStop;
    }
    public boolean isFederalAction() {
        return _federalAction;
    }
    public String getLink() {
        return _link;
    }
    public ArrayList<MarketingActionProduct> getMAProducts() {
        return _maProducts;
    }
    /**
     * Keeps the caller's list itself; it must not be null when writeToParcel runs, because size()
     * is called on it.
     */
    public void setMAProducts(ArrayList<MarketingActionProduct> lstMAProducts) {
        _maProducts = lstMAProducts;
    }

    public MarketingAction(JSONObject jsonMarketingAction) throws JSONException {
        _id = jsonMarketingAction.getString(JSON_ID);
        _name = jsonMarketingAction.getString(JSON_NAME);
        _typeId = jsonMarketingAction.getString(JSON_TYPE_ID);
        _typeName = jsonMarketingAction.getString(JSON_TYPE_NAME);
        _dateStart = DateUtils.parse(jsonMarketingAction.getString(JSON_DATE_START));
        _dateStop = DateUtils.parse(jsonMarketingAction.getString(JSON_DATE_STOP));
        _federalAction = jsonMarketingAction.getBoolean(JSON_FEDERAL_ACTION);
        _link = jsonMarketingAction.getString(JSON_LINK);

        // Starts empty rather than null, so writeToParcel works before setMAProducts is called.
        _maProducts = new ArrayList<MarketingActionProduct>(0);
    }

    public MarketingAction(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _typeId = in.readString();
        _typeName = in.readString();
        _dateStart = DateUtils.parse(in.readString());
        _dateStop = DateUtils.parse(in.readString());
        // The federal flag is stored as 1 or 0.
        _federalAction = (in.readInt() == 1);
        _link = in.readString();

        // The count prefix says how many product records follow; e.g. 2 means two inline blocks of
        // four strings and one int, each read by the MarketingActionProduct Parcel constructor.
        int count = in.readInt();
        _maProducts = new ArrayList<MarketingActionProduct>(count);
        for (int index = 0; index < count; ++index) {
            _maProducts.add(new MarketingActionProduct(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_typeId);
        dest.writeString(_typeName);
        dest.writeString(DateUtils.toDateString(_dateStart));
        dest.writeString(DateUtils.toDateString(_dateStop));
        dest.writeInt(_federalAction ? 1 : 0);
        dest.writeString(_link);
        // Products are written inline without a class name, which is why the reader calls the
        // MarketingActionProduct constructor directly instead of readParcelable.
        dest.writeInt(_maProducts.size());
        for (int index = 0; index < _maProducts.size(); ++index) {
            _maProducts.get(index).writeToParcel(dest, 0);
        }
    }

    public static final Parcelable.Creator<MarketingAction> CREATOR = new Parcelable.Creator<MarketingAction>() {
        public MarketingAction createFromParcel(Parcel in) {
            return new MarketingAction(in);
        }

        public MarketingAction[] newArray(int size) {
            return new MarketingAction[size];
        }
    };
}
