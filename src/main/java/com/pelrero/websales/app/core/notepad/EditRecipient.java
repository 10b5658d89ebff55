/*
 * Represents a message recipient (a user, branch, city or region) as an id, an EntryType and a
 * display name. It can be built from a Recipient, from JSON or from a parcel. Equality by id lets
 * EditMessage skip duplicates when adding recipients. getReportRecipients fetches a recipient list
 * from the server and turns its data array into instances.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.ServerQuery;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class EditRecipient implements Parcelable, IJsonSerializable {
	
	private static final String JSON_ID = "id";
	private static final String JSON_TYPE = "type";
	private static final String JSON_NAME = "name";
	
	private String _id;
	private EntryType _type;
	private String _name;
	
	public EditRecipient(String id, EntryType type, String name) {
		_id = id;
		_type = type;
		_name = name;
	}
	
	/**
	 * The name is taken from the Recipient field that matches the entry type; for example, a
	 * BRANCH recipient gets its branch text.
	 */
	public EditRecipient(Recipient src) {
		_id = src.getId();
		_type = src.getType();
		switch (_type) {
			case USER:
				_name = src.getUser();
			break;
			case BRANCH:
				_name = src.getBranch();
			break;
			case CITY:
				_name = src.getCity();
			break;
			case REGION:
				_name = src.getRegion();
			break;
		}
	}
	
	public EditRecipient(JSONObject json) throws JSONException {
		_id = json.getString(JSON_ID);
		_type = EntryType.get(json.getInt(JSON_TYPE));
		_name = json.getString(JSON_NAME);
	}
	
	private EditRecipient(Parcel in) {
		_id = in.readString();
		_type = EntryType.get(in.readInt());
		_name = in.readString();
	}

	public String getId() {
		return _id;
	}

	public EntryType getType() {
		return _type;
	}
	
	public String getName() {
		return _name;
	}

	@Override
	public int describeContents() {
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_id);
		out.writeInt(_type.getCode());
		out.writeString(_name);
	}
	
	@Override
	public String toString() {
		String s = "";
		try {
			s = getJson().toString();
		} catch(JSONException e) {}
		return s;
	}
	
	public static final Parcelable.Creator<EditRecipient> CREATOR = new Parcelable.Creator<EditRecipient>() {
		
		public EditRecipient createFromParcel(Parcel in) {
			return new EditRecipient(in);
		}
		
		public EditRecipient[] newArray(int size) {
			return new EditRecipient[size];
		}
	};

	/**
	 * The type is put as the enum itself, whose toString gives its numeric code, whereas the
	 * parcel writes the code as an int.
	 */
	@Override
    public JSONObject getJson() throws JSONException {
		return new JSONObject()
				.put(JSON_ID, _id)
				.put(JSON_TYPE, _type)
				.put(JSON_NAME, _name);
    }
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other instanceof EditRecipient) {
			EditRecipient that = (EditRecipient)other;
			// Two recipients are equal only when the other has a non-blank id equal to this one's;
			// a recipient with a blank id never compares equal, not even to itself.
			if (!StringUtil.isBlank(that.getId()) && TextUtils.equals(getId(), that.getId())) {
				result = true;
			}
		}
		return result;
	}
	
	public static List<EditRecipient> getReportRecipients() throws Exception {
		
		String data = ServerQuery.getReportRecipients();
		JSONObject answer = new JSONObject(data);
		
		List<EditRecipient> result = null;
		// A code of 0 means success and the data array is converted; any other code returns null,
		// while JSON parse failures propagate as exceptions.
		int code = answer.getInt("code");
		if (code == 0) {
			result = JsonUtils.getList(answer, "data", new IJsonCreator<EditRecipient>() {
                @Override
                public EditRecipient create(JSONObject in) throws JSONException {
                    return new EditRecipient(in);
                }
			});
		}
		
		return result;
	}
}
