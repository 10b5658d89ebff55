/*
 * Fetches documents for the inherited _filter through ServerQuery.getDocuments. It always records
 * the reply's code and message, and parses the "data" object only when the code is 0.
 */
package com.pelrero.websales.app.core.views.documents;

import com.pelrero.websales.app.core.utils.ServerQuery;

import org.json.JSONObject;

public class JournalDocumentsResponse extends DocumentsResponse {	
	
	public JournalDocumentsResponse() {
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
