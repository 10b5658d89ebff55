/*
 * Holds an editable attachment reference (an id, a DocumentType and a name) that travels between
 * components as a parcel and as JSON. Both forms store the type as its numeric code and convert it
 * back with DocumentType.get.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAttach implements Parcelable, IJsonSerializable {
	
	private static final String JSON_ID = "id";
	private static final String JSON_TYPE = "type";
	private static final String JSON_NAME = "name";
	
	private String _id;
	private DocumentType _type;
	private String _name;
	
	public EditAttach(JSONObject json) throws JSONException {
		_id = json.getString(JSON_ID);
		_type = DocumentType.get(json.getInt(JSON_TYPE));
		_name = json.getString(JSON_NAME);
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them: id, type code, name.
	 */
	private EditAttach(Parcel in) {
		_id = in.readString();
		_type = DocumentType.get(in.readInt());
		_name = in.readString();
	}
	
	public String getId() {
		return _id;
	}
	
	public DocumentType getType() {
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
	
	public static final Parcelable.Creator<EditAttach> CREATOR = new Parcelable.Creator<EditAttach>() {
		public EditAttach createFromParcel(Parcel in) {
			return new EditAttach(in);
		}
		
		public EditAttach[] newArray(int size) {
			return new EditAttach[size];
		}
	};
	
	@Override
	public String toString() {
		// Returns the JSON text, or an empty string if building the JSON fails.
		String s = "";
		try {
			s = getJson().toString();
		} catch(JSONException e) {}
		return s;
	}

    /**
     * Key names match those read by the JSON constructor, so getJson output can be fed back into
     * it.
     */
    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_TYPE, _type.getCode())
                .put(JSON_NAME, _name);
    }
}
