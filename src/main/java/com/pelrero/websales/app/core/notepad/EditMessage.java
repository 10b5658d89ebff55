/*
 * Models a message being composed or edited, with subject, status, shipping date, whom and copy
 * recipient lists, attachments, and a body split in two. When loaded from JSON, the body text
 * becomes HTML. Its first element with class quote is cut out as a fixed HTML part, while the rest
 * becomes a styled CharSequence the user can edit. getJson joins the edited part, converted back
 * to HTML, and the fixed part into one body string in that order. Parcels keep the two body parts
 * separate.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EditMessage implements Parcelable, IJsonSerializable {
	
	private static final String JSON_GUID = "guid";
	private static final String JSON_SUBJECT = "subject";
	private static final String JSON_BODY = "body";
	private static final String JSON_STATUS = "status";
	private static final String JSON_SHIPPING_DATE = "shippingDate";
	private static final String JSON_WHOM = "whom";
	private static final String JSON_COPY = "copy";
	private static final String JSON_ATTACHES = "attaches";
	
	private String _guid;
	private String _subject;
	/**
	 * Editable part of the body; when it is Spanned, join converts it to HTML, otherwise it is
	 * appended as plain text.
	 */
	private CharSequence _editBody;
	/**
	 * Outer HTML of the first .quote element found in the loaded body, stored unchanged;
	 * getFixedBody adds display wrapping.
	 */
	private String _fixedBody;
	private MessageStatus _status = MessageStatus.UNKNOWN;
	private String _shippingDate;
	private List<EditRecipient> _whom = new ArrayList<EditRecipient>();
	private List<EditRecipient> _copy = new ArrayList<EditRecipient>();
	private List<EditAttach> _attaches = new ArrayList<EditAttach>();
	
	public EditMessage() {}
	
	/**
	 * Lists are copied into new ArrayLists, so adding recipients to the copy leaves the source
	 * lists untouched; the recipient and attachment objects themselves are shared.
	 */
	public EditMessage(EditMessage src) {
		this();
		
		_guid = src._guid;
		_subject = src._subject;
		_status = src._status;
		_shippingDate = src._shippingDate;
		_editBody = src._editBody;
		_fixedBody = src._fixedBody;
		
		if (src._whom != null) {
			_whom = new ArrayList<EditRecipient>(src._whom);
		}
		
		if (src._copy != null) {
			_copy = new ArrayList<EditRecipient>(src._copy);
		}
		
		if (src._attaches != null) {
			_attaches = new ArrayList<EditAttach>(src._attaches);
		}
	}
	
	public EditMessage(JSONObject json) throws JSONException {
		this();
		
		_guid = json.getString(JSON_GUID);
		_subject = json.getString(JSON_SUBJECT);
		_status = MessageStatus.get(json.getInt(JSON_STATUS));
		_shippingDate = json.getString(JSON_SHIPPING_DATE);
		// initBody fills the two body fields; an empty body leaves both null.
		initBody(json.getString(JSON_BODY));
		
		_whom = JsonUtils.getList(json, JSON_WHOM, new IJsonCreator<EditRecipient>() {
            @Override
            public EditRecipient create(JSONObject in) throws JSONException {
                return new EditRecipient(in);
            }
		});
		
		_copy = JsonUtils.getList(json, JSON_COPY, new IJsonCreator<EditRecipient>() {
            @Override
            public EditRecipient create(JSONObject in) throws JSONException {
                return new EditRecipient(in);
            }
		});
		
		_attaches = JsonUtils.getList(json, JSON_ATTACHES, new IJsonCreator<EditAttach>() {
            @Override
            public EditAttach create(JSONObject in) throws JSONException {
                return new EditAttach(in);
            }
		});
	}
	
	private EditMessage(Parcel in) {
		this();
		
		_guid = in.readString();
		_subject = in.readString();
		// The edit body goes through TextUtils so its spans survive the parcel; the read order
		// mirrors writeToParcel exactly.
		_editBody = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		_fixedBody = in.readString();
		_status = MessageStatus.get(in.readInt());
		_shippingDate = in.readString();
		
		// A failure while reading the lists is swallowed, leaving any list not yet assigned at its
		// empty initial value.
		try {
			_whom = in.readArrayList(EditRecipient.class.getClassLoader());
			_copy = in.readArrayList(EditRecipient.class.getClassLoader());
			_attaches = in.readArrayList(EditAttach.class.getClassLoader());
		} catch(Throwable e) {}
	}
	
	public String getGuid() {
		return _guid;
	}
	
	public String getSubject() {
		return _subject;
	}
	
	public void setSubject(String subject) {
		_subject = subject;
	}
	
	public CharSequence getEditBody() {
		return _editBody;
	}
	
	public void setEditBody(CharSequence body) {
		_editBody = body;
	}
	
	public String getFixedBody() {
		// Returns the fixed part wrapped as a full HTML document for display, not the raw stored
		// HTML.
		return format(_fixedBody);
	}
	
	public MessageStatus getStatus() {
		return _status;
	}
	
	public void setStatus(MessageStatus status) {
		_status = status;
	}
	
	public String getShippingDate() {
		return _shippingDate;
	}
	
	public void setShippingDate(String date) {
		_shippingDate = date;
	}
	
	@NonNull
	public List<EditRecipient> getWhom() {
		// Replaces a null list with an empty one so callers can add to the result.
		if (_whom == null) {
			_whom = new ArrayList<EditRecipient>();
		}
		return _whom;
	}
	
	@NonNull
	public List<EditRecipient> getCopy() {
		if (_copy == null) {
			_copy = new ArrayList<EditRecipient>();
		}
		return _copy;
	}
	
	@NonNull
	public List<EditAttach> getAttaches() {
		if (_attaches == null) {
			_attaches = new ArrayList<EditAttach>();
		}
		return _attaches;
	}
	
	/**
	 * Adds each recipient not already present, comparing with EditRecipient.equals, that is by
	 * non-blank id; with [A] present and [A, B] given, only B is added and true is returned.
	 * Returns false when nothing was added.
	 */
	public boolean addWhom(List<EditRecipient> list) {
		boolean res = false;
		for (EditRecipient recipient : list) {
			if (!_whom.contains(recipient)) {
				_whom.add(recipient);
				res = true;
			}
		}
		return res;
	}
	
	public boolean addCopy(List<EditRecipient> list) {
		boolean res = false;
		for (EditRecipient recipient : list) {
			if (!_copy.contains(recipient)) {
				_copy.add(recipient);
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Checks the raw stored fixed part, not the wrapped form that getFixedBody returns.
	 */
	public boolean isEmptyFixedBody() {
		return TextUtils.isEmpty(_fixedBody);
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
	    out.writeString(_guid);
	    out.writeString(_subject);
	    TextUtils.writeToParcel(_editBody, out, flags);
	    out.writeString(_fixedBody);
	    out.writeInt(_status.getCode());
	    out.writeString(_shippingDate);
	    out.writeList(_whom);
	    out.writeList(_copy);
	    out.writeList(_attaches);
	}
	
	@Override
	public String toString() {
		String s = "";
		try {
			s = getJson().toString();
		} catch(JSONException e) {}
		return s;
	}
	
	public static final Parcelable.Creator<EditMessage> CREATOR = new Parcelable.Creator<EditMessage>() {
		public EditMessage createFromParcel(Parcel in) {
			return new EditMessage(in);
		}
		
		public EditMessage[] newArray(int size) {
			return new EditMessage[size];
		}
	};
	
	@Override
    public JSONObject getJson() throws JSONException {
	    // The body key gets the edit part as HTML followed by the fixed part, so a message with
	    // both keeps the quote after the new text.
	    return new JSONObject()
	            .put(JSON_GUID, _guid)
	            .put(JSON_SUBJECT, _subject)
	            .put(JSON_BODY, join(_editBody, _fixedBody))
	            .put(JSON_STATUS, _status.getCode())
	            .put(JSON_SHIPPING_DATE, _shippingDate)
	            .put(JSON_WHOM, JsonUtils.getJson(_whom))
	            .put(JSON_COPY, JsonUtils.getJson(_copy))
	            .put(JSON_ATTACHES, JsonUtils.getJson(_attaches));
	}
	
	/**
	 * Pretty printing is turned off so the quote's outer HTML and the remaining body are
	 * serialized without added line breaks or indentation. Only the first .quote element is split
	 * off; any later ones stay in the editable body.
	 */
	private void initBody(String text) {
		if (!TextUtils.isEmpty(text)) {
			String html = html(text);
			Document doc = Jsoup.parseBodyFragment(html);
			Document.OutputSettings settings = new Document.OutputSettings();
			settings.prettyPrint(false);
			doc.outputSettings(settings);
			Element fixedBody = doc.select(".quote").first();
			if (fixedBody != null) {
				_fixedBody = fixedBody.outerHtml();
				fixedBody.remove();
			}
			_editBody = Html.fromHtml(doc.body().html());
		}
	}
	
	private String format(String html) {
		if (TextUtils.isEmpty(html)) {
			return "";
		}
		// Jsoup.parse builds head and body elements, so the viewport meta and word-wrap style have
		// a head to go into, letting a narrow view wrap long text.
		Document doc = Jsoup.parse(html);
		doc.select("head").append("<meta name=\"viewport\" content=\"width=device-width\" />" +
				"<style>*{word-wrap:break-word;}</style>");
		Document.OutputSettings settings = new Document.OutputSettings();
		settings.prettyPrint(false);
		doc.outputSettings(settings);
		return doc.toString();
	}
	
	private String html(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String lineSeparator = System.getProperty("line.separator");
		// Each line separator becomes an escaped br tag. For example, "a\nb" becomes
		// "a&lt;br/&gt;b", which fromHtml decodes to the text "a<br/>b", so line breaks survive as
		// tags for Jsoup.
		String bodyText = text.replace(lineSeparator, "&lt;br/&gt;");
		return Html.fromHtml(bodyText).toString();
	}
	
	/**
	 * Skips null and empty parts; Spanned parts become HTML through Html.toHtml and others are
	 * appended as they are. With a null edit part and a non-empty fixed part, the result is the
	 * fixed part alone.
	 */
	private String join(CharSequence... parts) {
		if (parts == null || parts.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (CharSequence part : parts) {
			if (part == null || part.length() == 0) {
				continue;
			}
			if (part instanceof Spanned) {
				sb.append(Html.toHtml((Spanned)part));
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
