/*
 * Loads documents that match the number and mode given at construction, through
 * ServerQuery.loadDocumentsByNumber. The reply's code and message are always stored, and "data" is
 * parsed only when the code is 0.
 */
package com.pelrero.websales.app.core.views.documents;

import com.pelrero.websales.app.core.utils.ServerQuery;

import org.json.JSONObject;

public class NumberDocumentsResponse extends DocumentsResponse{	
	
	private String _number;
	private String _mode;
	
	public NumberDocumentsResponse(String number, String mode) {
		_number = number;
		_mode = mode;
	}

	@Override
	public void loadDocuments() throws Exception {
		String json = ServerQuery.loadDocumentsByNumber(_number, _mode);
		JSONObject oJSON = new JSONObject(json);
		setCode(oJSON.getInt("code"));
		setMessage(oJSON.getString("message"));
		if (getCode() == 0) {
			setDocuments(oJSON.getJSONObject("data"));
		}
	}
}
