/*
 * Describes a message attachment built from JSON name and url fields, with a document id and
 * document type pulled out of the url text. The parcel carries only the name and url, and both
 * constructors rerun the same url parsing, so the derived fields always match the url.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.DocumentType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class Attach implements Parcelable {
	
	private static final String JSON_NAME = "name";
	private static final String JSON_URL = "url";
	
	/**
	 * docId must be followed by exactly 32 word characters and type by one or more digits; for a
	 * url containing docId=<32 chars>&type=5 the id is those 32 characters and the type is looked
	 * up from "5".
	 */
	private static final Pattern DOC_ID_PATTERN = Pattern.compile("docId=([\\w]{32})");
	private static final Pattern DOC_TYPE_PATTERN = Pattern.compile("type=(\\d+)");
	
	private String _name;
	private String _url;
	private String _docId;
	private DocumentType _docType;
	
	public Attach(JSONObject json) throws JSONException {
		_name = json.getString(JSON_NAME);
		_url = json.getString(JSON_URL);
		_docId = getDocumentId(_url);
		_docType = getDocumentType(_url);
	}
	
	private Attach(Parcel in) {
		_name = in.readString();
		_url = in.readString();
		_docId = getDocumentId(_url);
		_docType = getDocumentType(_url);
	}
	
	public String getName() {
		return _name;
	}
	
	public String getUrl() {
	    return _url;
	}
	
	public String getDocumentId() {
		return _docId;
	}
	
	public DocumentType getDocumentType() {
		return _docType;
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_name);
		out.writeString(_url);
	}
	
	public static final Parcelable.Creator<Attach> CREATOR = new Parcelable.Creator<Attach>() {
		public Attach createFromParcel(Parcel in) {
			return new Attach(in);
		}
		
		public Attach[] newArray(int size) {
			return new Attach[size];
		}
	};
	
	/**
	 * Returns the first docId match, or an empty string when the url has none.
	 */
	private String getDocumentId(String input) {
		Matcher matcher = DOC_ID_PATTERN.matcher(input);
		while (matcher.find()) {
			String res = matcher.group(1);
			if (!StringUtil.isBlank(res)) {
				return res;
			}
		}
		return "";
	}
	
	/**
	 * Falls back to UNKNOWN when no type parameter is present or when DocumentType.get throws for
	 * the digits found.
	 */
	private DocumentType getDocumentType(String input) {
		Matcher matcher = DOC_TYPE_PATTERN.matcher(input);
		while (matcher.find()) {
			String res = matcher.group(1);
			if (!StringUtil.isBlank(res) && StringUtil.isNumeric(res)) {
				try {
					return DocumentType.get(res);
				} catch (Throwable e) {
					return DocumentType.UNKNOWN;
				}
			}
		}
		return DocumentType.UNKNOWN;
	}
}
