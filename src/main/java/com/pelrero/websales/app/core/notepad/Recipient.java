/*
 * Reads one message recipient from JSON. All seven keys are required, and the integer type is
 * converted through EntryType.get.
 */
package com.pelrero.websales.app.core.notepad;

import org.json.JSONException;
import org.json.JSONObject;

public class Recipient {
	private static final String JSON_ID = "id";
	private static final String JSON_TYPE = "type";
	private static final String JSON_USER = "user";
	private static final String JSON_BRANCH = "branch";
	private static final String JSON_CITY = "city";
	private static final String JSON_REGION = "region";
	private static final String JSON_JOB = "job";

	private String _id;
	private EntryType _type;
	private String _user;
	private String _branch;
	private String _city;
	private String _region;
	private String _job;

	public Recipient(JSONObject json) throws JSONException {
		_id = json.getString(JSON_ID);
		_type = EntryType.get(json.getInt(JSON_TYPE));
		_user = json.getString(JSON_USER);
		_branch = json.getString(JSON_BRANCH);
		_city = json.getString(JSON_CITY);
		_region = json.getString(JSON_REGION);
		_job = json.getString(JSON_JOB);
	}

	public String getId() {
		return _id;
	}

	public EntryType getType() {
		return _type;
	}

	public String getUser() {
		return _user;
	}

	public String getBranch() {
		return _branch;
	}

	public String getCity() {
		return _city;
	}

	public String getRegion() {
		return _region;
	}

	public String getJob() {
		return _job;
	}

    @Override
    public String toString() {
        // Joins the user, branch and city into one label. For example, user "user1", branch "12"
        // and city "Kazan" give "user1 (ф.12 г.Kazan)".
        return String.format("%s (ф.%s г.%s)", _user, _branch, _city);
    }
}
