/*
 * Holds a marketing action's type and short name, read from JSON or from an Android Parcel and
 * written back as JSON or to a Parcel. In a Parcel the type travels as its integer code, mapped
 * back through MarketingActionType.get. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order: the int code, then the string.
 */
package com.pelrero.websales.app.core.views.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.MarketingActionType;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMarketingActionView implements IJsonSerializable, Parcelable
{
    private static final String JSON_MARKETING_ACTION_TYPE = "type";

    private static final String JSON_MARKETING_ACTION_SHORT_NAME = "shortName";

	private MarketingActionType _type;

	private String _shortName;



	public SimpleMarketingActionView(JSONObject json) throws JSONException
	{
		_type = MarketingActionType.get(json.getInt(JSON_MARKETING_ACTION_TYPE));
		_shortName = json.getString(JSON_MARKETING_ACTION_SHORT_NAME);
	}

	public MarketingActionType getType() 
	{
		return _type;
	}
	
	public String getShortName() 
	{
		return _shortName;
	}

	@Override
	public JSONObject getJson() throws JSONException 
	{
		return	new JSONObject()
		.put(JSON_MARKETING_ACTION_TYPE, _type)
		.put(JSON_MARKETING_ACTION_SHORT_NAME, _shortName);
	}


	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Android uses this to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SimpleMarketingActionView> CREATOR
	= new Parcelable.Creator<SimpleMarketingActionView>() 
	{
		@Override
		public SimpleMarketingActionView createFromParcel(Parcel in) 
		{
			return new SimpleMarketingActionView(in);
		}

		@Override
		public SimpleMarketingActionView[] newArray(int size) 
		{
			return new SimpleMarketingActionView[size];
		}
	};

	public SimpleMarketingActionView(Parcel in) 
	{
		_type = MarketingActionType.get(in.readInt());
		_shortName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// The code is written before the name because the Parcel constructor reads the int first.
		out.writeInt(_type.getCode());
		out.writeString(_shortName);
	}
	
	@Override
	public String toString() 
	{
		// When getJson throws, the exception is discarded and the empty string is returned.
		String s = "";
		
		try
		{
			s = getJson().toString();
		} catch (JSONException e)
		{
		}
		
		return s;
	}
}
