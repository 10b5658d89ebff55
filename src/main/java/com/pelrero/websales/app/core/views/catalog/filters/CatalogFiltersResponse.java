/*
 * Parses the filter set for a catalog category: a list of kinds, the filter controls and a price
 * range. getControlsByKindId links the two lists by selecting the controls whose kind id equals a
 * chosen kind. The category id is not read from the JSON; it is set afterwards through
 * setCategoryId.
 */
package com.pelrero.websales.app.core.views.catalog.filters;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFiltersResponse {
	private static final String JSON_KIND_CONTROLS = "kindControls";
	private static final String JSON_CONTROLS = "controls";
	private static final String JSON_MIN_PRICE = "minPrice";
	private static final String JSON_MAX_PRICE = "maxPrice";

	private String _categoryId;

	private List<Item> _kindControls = null;

	private List<Control> _controls = null;

	private int _minPrice;

	private int _maxPrice;

	public CatalogFiltersResponse(JSONObject json) throws JSONException {
		if (json.has(JSON_KIND_CONTROLS)
				&& !json.isNull(JSON_KIND_CONTROLS)) {
			// After parsing, a placeholder Item with id -1 and title "-" is put at index 0, so the
			// real kinds start at index 1. When the key is missing or null, the list stays null.
			_kindControls = JsonUtils.getList(json, JSON_KIND_CONTROLS,
					new IJsonCreator<Item>() {

						@Override
						public Item create(JSONObject in) throws JSONException {
							return new Item(in);
						}
					});
			// ввожу пункт ее Kind = -1 для нуля элементов фильтра или не
			// выбранного пункта
			_kindControls.add(0, new Item(-1, "-"));
		}

		if (json.has(JSON_CONTROLS) && !json.isNull(JSON_CONTROLS)) {
			_controls = JsonUtils.getList(json, JSON_CONTROLS,
					new IJsonCreator<Control>() {

						@Override
						public Control create(JSONObject in)
								throws JSONException {
							return new Control(in);
						}
					});
		}
		
		// The minimum is always 0. When maxPrice is missing, null or 0, it equals the minimum and
		// is replaced by 9900000.
		_minPrice = 0;

		if (json.has(JSON_MAX_PRICE) && !json.isNull(JSON_MAX_PRICE)) {
			_maxPrice = json.getInt(JSON_MAX_PRICE);
		}
		if (_minPrice == _maxPrice) {
			this._maxPrice = 9900000;
		}
	}

	public String getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(String categoryId) {
		_categoryId = categoryId;
	}

	public int getMinPrice() {
		return _minPrice;
	}

	public int getMaxPrice() {
		return _maxPrice;
	}

	public List<Item> getKindControls() {
		return _kindControls;
	}

	public List<Control> getControls() {
		return _controls;
	}

	public ArrayList<Control> getControlsByKindId(int kindId) {
		ArrayList<Control> result = new ArrayList<Control>();

		// Returns an empty list, never null, even when no controls were parsed. The placeholder
		// kind -1 matches only controls whose kind id is -1.
		if (_controls == null)
			return result;

		for (Control control : _controls) {
			if (control.getKindId() == kindId)
				result.add(control);
		}

		return result;
	}
}
