/*
 * Base for responses that carry a list of documents; the static create factory picks the concrete
 * subclass from the filter's type, and each subclass implements loadDocuments. create stores the
 * filter in _filter after constructing the subclass, and setDocuments turns the "ds" array of a
 * server response into the DocumentInfo objects that getDocuments returns.
 */
package com.pelrero.websales.app.core.views.documents;

import android.text.TextUtils;

import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.sale.Filters.JournalDocumentsFilters;
import com.pelrero.websales.app.core.sale.Filters.MyDocumentsFilters;
import com.pelrero.websales.app.core.sale.Filters.SiteDocumentsFilters;
import com.pelrero.websales.app.core.sale.Response;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentsResponse extends Response {
    private static final String JSON_DOCUMENTS = "ds";

    private List<BaseDocument> _documents;
    protected DocumentsFilters _filter;

    /**
     * Each element of the "ds" array becomes a DocumentInfo exposed as BaseDocument; until this
     * runs, getDocuments returns null.
     */
    protected void setDocuments(JSONObject jResponse) throws JSONException {
        _documents = JsonUtils.getList(jResponse, JSON_DOCUMENTS, new IJsonCreator<BaseDocument>() {
            @Override
            public BaseDocument create(JSONObject json) throws JSONException {
                return new DocumentInfo(json);
            }
        });
    }

    public List<BaseDocument> getDocuments() {
        return _documents;
    }

    public abstract void loadDocuments() throws Exception;

    /**
     * Matches by simple class name, so only these three filter classes are recognised; for any
     * other filter, response stays null and the _filter assignment throws NullPointerException,
     * and a null filter already fails at getClass.
     */
    public static DocumentsResponse create(DocumentsFilters filter)
    {
        DocumentsResponse response = null;

        String simpleName = filter.getClass().getSimpleName();

        if (TextUtils.equals(simpleName, MyDocumentsFilters.class.getSimpleName()))
            response = new MyDocumentsResponse();
        else if (TextUtils.equals(simpleName, SiteDocumentsFilters.class.getSimpleName()))
            response = new SiteDocumentsResponse();
        else if (TextUtils.equals(simpleName, JournalDocumentsFilters.class.getSimpleName()))
            response = new JournalDocumentsResponse();

        response._filter = filter;

        return response;
    }

}
