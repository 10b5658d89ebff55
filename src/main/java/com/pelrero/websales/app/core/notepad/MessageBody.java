/*
 * Turns one message's JSON into its text, recipients, copy recipients and optional list of Attach
 * objects, and carries these between Android components as a Parcelable. The constructor runs the
 * raw text through html(), which keeps line breaks and drops other markup. getFormatted() then
 * rebuilds a full HTML page from that stored text on each call. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order: text, recipients, copy recipients,
 * then the attach list.
 */
package com.pelrero.websales.app.core.notepad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MessageBody implements Parcelable {
    private static final String JSON_TEXT = "text";
    private static final String JSON_RECIPIENTS = "recipients";
    private static final String JSON_COPY_RECIPIENTS = "copy";
    private static final String JSON_ATTACHES = "attaches";

    private String _text;
    private String _recipients;
    private String _copyRecipients;
    private List<Attach> _attaches;

    /**
     * The text, recipients and copy keys are required, so getString throws JSONException if any is
     * missing. Attachments are optional.
     */
    public MessageBody(JSONObject json) throws JSONException {
        _text = html(json.getString(JSON_TEXT));
        _recipients = json.getString(JSON_RECIPIENTS);
        _copyRecipients = json.getString(JSON_COPY_RECIPIENTS);

        // An absent key and an explicit JSON null are both treated as no attachments, which leaves
        // _attaches null rather than empty, so callers of getAttaches must check for null.
        JSONArray attachesJson = json.has(JSON_ATTACHES) && !json.isNull(JSON_ATTACHES)
                ? json.getJSONArray(JSON_ATTACHES) : null;
        if (attachesJson != null) {
            int length = attachesJson.length();
            _attaches = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                _attaches.add(new Attach(attachesJson.getJSONObject(i)));
            }
        }
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Any Throwable raised while
     * reading the list is caught, so the object is still built and _attaches stays null.
     */
    private MessageBody(Parcel in) {
        _text = in.readString();
        _recipients = in.readString();
        _copyRecipients = in.readString();

        try {
            _attaches = in.readArrayList(Attach.class.getClassLoader());
        } catch (Throwable ignored) {
        }
    }

    public String getText() {
        return _text;
    }

    /**
     * Nothing is cached: each call parses _text again, and empty or null text yields "".
     */
    public String getFormatted() {
        return format(_text);
    }

    public String getRecipients() {
        return _recipients;
    }

    public String getCopyRecipients() {
        return _copyRecipients;
    }

    public List<Attach> getAttaches() {
        return _attaches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_text);
        dest.writeString(_recipients);
        dest.writeString(_copyRecipients);
        dest.writeList(_attaches);
    }

    /**
     * parseBodyFragment wraps the fragment in generated html, head and body elements, which is why
     * select("head") always finds one to append to. The viewport meta and the word-wrap rule make
     * long text wrap to the screen width when the page is shown.
     */
    private String format(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            Document html = Jsoup.parseBodyFragment(text);
            html.select("head").append("<meta name=\"viewport\" content=\"width=device-width\" />" +
                    "<style>*{word-wrap:break-word;}</style>");

            // Turning pretty-printing off stops jsoup from adding newlines and indentation between
            // elements, so the output whitespace follows the source text.
            Document.OutputSettings outputSettings = new Document.OutputSettings();
            outputSettings.prettyPrint(false);
            html.outputSettings(outputSettings);

            return html.toString();
        }
    }

    /**
     * Each line separator becomes the escaped text "&lt;br/&gt;". fromHtml decodes it to a literal
     * "<br/>", so the breaks survive as text, and format later parses them as br elements. Any
     * other markup is dropped.
     */
    private String html(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        } else {
            input = input.replace(System.getProperty("line.separator"), "&lt;br/&gt;");
            return Html.fromHtml(input).toString();
        }
    }

    /**
     * Android calls this factory to rebuild a MessageBody from a Parcel, which goes through the
     * private Parcel constructor.
     */
    public static final Creator<MessageBody> CREATOR = new Creator<MessageBody>() {
        @Override
        public MessageBody createFromParcel(Parcel in) {
            return new MessageBody(in);
        }

        @Override
        public MessageBody[] newArray(int size) {
            return new MessageBody[size];
        }
    };
}
