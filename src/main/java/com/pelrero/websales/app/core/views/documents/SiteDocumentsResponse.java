/*
 * Requests documents for the inherited _filter via ServerQuery.getDocuments and keeps the reply's
 * code and message. Documents are read from "data" only when the code equals 0.
 */
package com.pelrero.websales.app.core.views.documents;

import com.pelrero.websales.app.core.utils.ServerQuery;

import org.json.JSONObject;

public class SiteDocumentsResponse extends DocumentsResponse {
	
	public SiteDocumentsResponse() {
	}

	@Override
	public void loadDocuments() throws Exception {
		String json = ServerQuery.getDocuments(_filter);
		JSONObject oJSON = new JSONObject(json);
		setCode(oJSON.getInt("code"));
		setMessage(oJSON.getString("message"));
		if (getCode() == 0) {
			setDocuments(oJSON.getJSONObject("data"));
		}
	}
}
