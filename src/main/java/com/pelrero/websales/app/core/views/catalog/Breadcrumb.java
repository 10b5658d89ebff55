/*
 * Parses one breadcrumb entry of a catalog response into a nomenclature item that always reports
 * itself as a folder, with an empty guid and no showcase flag; only the id and the name come from
 * the JSON.
 */
package com.pelrero.websales.app.core.views.catalog;

import com.pelrero.websales.app.core.views.INomenclature;

import org.json.JSONException;
import org.json.JSONObject;

public class Breadcrumb implements INomenclature
{

	private static final String JSON_ID = "id";

	private static final String JSON_NAME = "n";

	private String _id;
	private String _name;

	/**
	 * Both keys are required; a missing one throws JSONException.
	 */
	public Breadcrumb(JSONObject json) throws JSONException
	{
		_id = json.getString(JSON_ID);
		_name = json.getString(JSON_NAME);
	}

	@Override
	public String getId()
	{
		return _id;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public boolean isFolder()
	{
		return true;
	}

	@Override
	public String getGuid() {
		return "";
	}
	
	@Override
	public boolean getOnShowcase() {
		return false;
	}
}
