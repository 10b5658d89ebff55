/*
 * Parses one catalog category from JSON into a nomenclature item that always reports itself as a
 * folder, with an empty guid and no showcase flag. Besides the id and the name it keeps a code,
 * which getCode exposes.
 */
package com.pelrero.websales.app.core.views.catalog;

import com.pelrero.websales.app.core.views.INomenclature;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements INomenclature 
{
    private static final String JSON_ID = "id";

    private static final String JSON_CODE = "c";

    private static final String JSON_NAME = "n";

	private String _id;
	private String _code;
	private String _name;

	public Category(JSONObject json) throws JSONException
	{
		// All three keys are required; a missing one throws JSONException.
		_id = json.getString(JSON_ID);
		_code = json.getString(JSON_CODE);
		_name = json.getString(JSON_NAME);
	}

	@Override
	public String getId() {
		return _id;
	}

	public String getCode() {
		return _code;
	}

	@Override
	public String getName() {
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
