/*
 * Abstract base for document-list filters, each keeping named Parameter values in the _filters
 * map. Subclasses fill the map and supply the query string, the diff display, the defaults, the
 * type name, save and paging. The base class turns the map into JSON and merges maps into it. Its
 * static factories either fetch the shared filter App holds for a list mode or build a new one
 * with defaults.
 */
package com.pelrero.websales.app.core.sale.Filters;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.ui.fragment.document.DocumentListType;
import com.wefika.flowlayout.FlowLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentsFilters implements IJsonSerializable {

    public abstract String toQueryString();

    public abstract boolean setDiffsToFlowView(FlowLayout view);

    public abstract HashMap<String, Parameter> getDefaults();

    public abstract String getFilterType();

    public abstract void save();

    public abstract void setParams(View filterView);

    /**
     * Base methods read this map but never create it, so each subclass constructor must assign it
     * before setParameter, setFilters or getJson runs, as JournalDocumentsFilters does.
     */
    protected HashMap<String, Parameter> _filters;

    /**
     * A put on an existing key replaces the old Parameter.
     */
    public void setParameter(final String key, final Parameter val) {
        _filters.put(key, val);
    }
    public Parameter getParameter(final String key) {
        return _filters.get(key);
    }

    public abstract void setStartIndex(int page);

    public abstract void setEndIndex(int page);

    /**
     * Gives the getJson text, or an empty string when serialization throws, since the exception is
     * swallowed.
     */
    @Override
    public String toString() {
        String res = "";
        try {
            res = getJson().toString();
        } catch (Exception ignored) {}
        return res;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Each Parameter goes in as its own object, the form the filters' JSON constructors read.
        JSONObject json = new JSONObject();
        // Keys follow HashMap iteration order, so their order in the output is not fixed.
        for (String key : _filters.keySet()) json.put(key, _filters.get(key).getJson());
        return json;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this filter.
     */
    public HashMap<String, Parameter> getFilters() {
        return _filters;
    }

    /**
     * Merges rather than replaces. Keys in the argument overwrite entries, and other entries stay.
     * For example, merging {status} into {status, docType} updates status and keeps docType.
     */
    public void setFilters(HashMap<String, Parameter> filters) {
        for (String key : filters.keySet()) {
            _filters.put(key, filters.get(key));
        }
    }

    /**
     * Returns the shared instance App holds for the list type, or null for any enum value not
     * listed here.
     */
    public static DocumentsFilters getFilter(DocumentListType mode) {
        DocumentsFilters result = null;
        switch (mode) {
            case MY_DOCUMENTS:
                result = App.current().getMyDocumentsFilter();
                break;
            case SITE_DOCUMENTS:
                result = App.current().getSiteDocumentsFilter();
                break;
            case JOURNAL_DOCUMENTS:
                result = App.current().getJournalDocumentsFilters();
                break;
        }
        return result;
    }
    /**
     * String form of the lookup. Only "my", "site" and "journal"
     * (JournalDocumentsFilters.FILTER_TYPE) match, case-sensitively. Any other string gives null.
     */
    public static DocumentsFilters getFilter(String mode) {
        DocumentsFilters result = null;
        if (mode.equals("my")) {
            result = App.current().getMyDocumentsFilter();
        } else if (mode.equals("site")) {
            result = App.current().getSiteDocumentsFilter();
        } else if (mode.equals(JournalDocumentsFilters.FILTER_TYPE)) {
            result = App.current().getJournalDocumentsFilters();
        }
        return result;
    }
    /**
     * Always builds a fresh instance with defaults instead of the shared one. Only the journal
     * filter then gets the current App branch as BRANCH_ID, so its baseline names the user's
     * branch.
     */
    public static DocumentsFilters getNewFilter(String mode) {
        DocumentsFilters result=null;
        switch (mode) {
            case "my":
                result = new MyDocumentsFilters();
                break;
            case "site":
                result = new SiteDocumentsFilters();
                break;
            case JournalDocumentsFilters.FILTER_TYPE:
                result = new JournalDocumentsFilters();
                result.setParameter(JournalDocumentsFilters.BRANCH_ID, new Parameter(App.current().getBranch().getId(), App.current().getBranch().getName()));
                break;
        }
        return result;
    }

    protected Spanned getFilterMessage(Resources res, int stringResId) { return getFilterMessage(res, res.getString(stringResId)); }
    /**
     * Wraps the text in a bold font tag colored with R.color.blue_title and parses it as HTML for
     * display.
     */
    protected Spanned getFilterMessage(Resources res, String param) { return Html.fromHtml("<font color=\"" + res.getColor(R.color.blue_title) + "\"><b>" + param + "</b></font>");  }

    /**
     * Keys of the paging window entries, written by the subclasses' setStartIndex and setEndIndex.
     */
    public static final String DOCUMENT_FILTER_START = "startIndex";
    public static final String DOCUMENT_FILTER_END = "endIndex";

    public static final String DOCUMENT_FILTER_IN_STOCK = "inStock";
    public static final String DOCUMENT_FILTER_PAID = "paid";
    public static final String DOCUMENT_FILTER_HALTED = "halted";
}
