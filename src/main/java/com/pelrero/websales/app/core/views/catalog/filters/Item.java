/*
 * A selectable filter option with an integer id and a title, built from JSON or directly.
 * compareTo orders items by title only and throws ClassCastException when given something other
 * than an Item.
 */
package com.pelrero.websales.app.core.views.catalog.filters;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Comparable
{
	private static final String JSON_ID = "id";
	private static final String JSON_TITLE = "title";

	private int _id;
	private String _title;

	public Item(int id, String title)
	{
		_id = id;
		_title = title;
	}

	public Item(JSONObject json) throws JSONException
	{
		_id = json.getInt(JSON_ID);
		_title = json.getString(JSON_TITLE);
	}

	public int getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}

	@Override
	public int compareTo(Object another)
	{
		return	_title.compareTo(((Item)another).getTitle());
	}
}
