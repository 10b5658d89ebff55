/*
 * Queries ServerQuery.getDocuments with the inherited _filter and stores the reply's code and
 * message. The "data" object is loaded into documents only on code 0.
 */
package com.pelrero.websales.app.core.views.documents;

import com.pelrero.websales.app.core.utils.ServerQuery;

import org.json.JSONObject;

public class MyDocumentsResponse extends DocumentsResponse{	
	
	public MyDocumentsResponse() {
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
