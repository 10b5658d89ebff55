/*
 * Represents a received message parsed from server JSON: header fields, read and attachment flags,
 * status, print tags and an optional MessageBody. It is passed between components as a parcel
 * whose read order mirrors writeToParcel. Two messages count as equal when they share a non-blank
 * guid.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class Message implements Parcelable {
	
	private static final String JSON_GUID = "guid";
	private static final String JSON_SUBJECT = "subject";
	private static final String JSON_FROM = "from";
	private static final String JSON_DATE = "date";
	private static final String JSON_FULL_DATE = "fullDate";
	private static final String JSON_IS_READ = "isReaded";
	private static final String JSON_IS_ATTACHED = "isAttached";
	private static final String JSON_STATUS = "status";
	private static final String JSON_BODY = "body";
	private static final String JSON_PRINT_TAGS = "printTags";
	
	private String _guid;
	private String _subject;
	private String _from;
	private String _date;
	private String _fullDate;
	private boolean _isRead;
	private boolean _isAttached;
	private MessageStatus _status;
	private String _printTags;
	private MessageBody _body;
	
	/**
	 * Every key except body is required; each json.get call throws JSONException when its key is
	 * missing.
	 */
	public Message(JSONObject json) throws JSONException {
		_guid = json.getString(JSON_GUID);
		_subject = json.getString(JSON_SUBJECT);
		_from = json.getString(JSON_FROM);
		_date = json.getString(JSON_DATE);
		_fullDate = json.getString(JSON_FULL_DATE);
		_isRead = json.getBoolean(JSON_IS_READ);
		_isAttached = json.getBoolean(JSON_IS_ATTACHED);
		_status = MessageStatus.get(json.getInt(JSON_STATUS));
		_printTags = json.getString(JSON_PRINT_TAGS);
		
		// A missing key and an explicit JSON null both leave the body null, so getBody callers
		// must handle null.
		if (!json.has(JSON_BODY) || json.isNull(JSON_BODY)) {
		    _body = null;
		} else {
		    _body = new MessageBody(json.getJSONObject(JSON_BODY));
		}
	}
	
	private Message(Parcel in) {
		_guid = in.readString();
		_subject = in.readString();
		_from = in.readString();
		_date = in.readString();
		_fullDate = in.readString();
		// Booleans travel as ints, 1 for true and 0 for false; any other value reads back as
		// false.
		_isRead = in.readInt() == 1;
		_isAttached = in.readInt() == 1;
		_status = MessageStatus.get(in.readInt());
		_printTags = in.readString();
		// The body may be null; writeParcelable records that and readParcelable returns null for
		// it. Errors while reading the body are swallowed and leave it null.
		try {
			_body = in.readParcelable(MessageBody.class.getClassLoader());
		} catch(Throwable e) {}
	}
	
	public String getGuid() {
		return _guid;
	}
	
	public String getSubject() {
		return _subject;
	}
	
	public String getFrom() {
		return _from;
	}
	
	public String getDate() {
		return _date;
	}
	
	public String getFullDate() {
		return _fullDate;
	}
	
	public boolean getIsRead() {
	    return _isRead;
	}
	
	public boolean getIsAttached() {
		return _isAttached;
	}
	
	public MessageStatus getStatus() {
		return _status;
	}
	
	public MessageBody getBody() {
		return _body;
	}
	
	public String getPrintTags() {
		return _printTags;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other instanceof Message) {
			Message that = (Message)other;
			// Equality needs a non-blank guid on the other message; messages with blank guids
			// never compare equal.
			if (!StringUtil.isBlank(that.getGuid()) && TextUtils.equals(getGuid(), that.getGuid())) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	    out.writeString(_guid);
	    out.writeString(_subject);
	    out.writeString(_from);
	    out.writeString(_date);
	    out.writeString(_fullDate);
	    out.writeInt(_isRead ? 1 : 0);
	    out.writeInt(_isAttached ? 1 : 0);
	    // The status is written as its code and rebuilt with MessageStatus.get on read.
	    out.writeInt(_status.getCode());
	    out.writeString(_printTags);
	    out.writeParcelable(_body, flags);
	}
	
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}
		
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
