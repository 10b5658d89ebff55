package com.pelrero.websales.app.core.views.catalog.filters;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderItem
{
	/**
	 * Slider point with an int id and a numeric value. Both keys are required.
	 */
	private static final String JSON_VALUE_ID = "value_id";
	private static final String JSON_VALUE = "value_numeric";

	private int _valueId;
	private float _value;

	public SliderItem(JSONObject json) throws JSONException
	{
		_valueId = json.getInt(JSON_VALUE_ID);
		// Read with getDouble, so a fractional value is kept when it is stored as float. For
		// example, 2.5 stays 2.5.
		_value = (float) json.getDouble(JSON_VALUE);
	}

	public int getValueId()
	{
		return _valueId;
	}

	public float getValue()
	{
		return _value;
	}

	public void setValue(float value)
	{
		_value = value;
	}
}
