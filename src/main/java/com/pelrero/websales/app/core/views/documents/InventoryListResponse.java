/*
 * Parses a server response whose "dl" member lists inventory documents, building each with the
 * InventoryDocument JSON constructor. A single malformed entry makes this constructor throw.
 */
package com.pelrero.websales.app.core.views.documents;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryListResponse {
	private static final String JSON_LIST = "dl";
	private List<InventoryDocument> _documents;

	public List<InventoryDocument> getDocuments(){
		return _documents;
	}

	public InventoryListResponse(JSONObject response) throws Exception{
		_documents = JsonUtils.getList(response, JSON_LIST, new IJsonCreator<InventoryDocument>() {
			@Override
			public InventoryDocument create(JSONObject entity) throws JSONException {
				return new InventoryDocument(entity);
			}
		});
	}
}
