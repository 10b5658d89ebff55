/*
 * Holds product search filters (price required, warehouse availability and price range) and
 * converts them to and from JSON under the four PRODUCT_FILTER_* keys. clear() sets the defaults
 * that both constructors start from.
 */
package com.pelrero.websales.app.core.sale.Filters;

import com.pelrero.websales.app.core.sale.GoodsAvailability;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFilters implements IJsonSerializable {
	private boolean _hasPrice;
	private GoodsAvailability _onWareHouse;
	private int _minPrice;
	private int _maxPrice;

	public static final String PRODUCT_FILTER_HAS_PRICE = "hasPrice";
	public static final String PRODUCT_FILTER_ON_WAREHOUSE = "onWareHouse";
	public static final String PRODUCT_FILTER_MIN_PRICE = "minPrice";
	public static final String PRODUCT_FILTER_MAX_PRICE = "maxPrice";

	public ProductFilters() {
		clear();
	}

	/**
	 * Only keys present in json override the clear() defaults; absent keys keep them. A present
	 * key with the wrong type throws JSONException.
	 */
	public ProductFilters(JSONObject json) throws JSONException {
		this();
		if (json.has(PRODUCT_FILTER_HAS_PRICE))
			_hasPrice = json.getBoolean(PRODUCT_FILTER_HAS_PRICE);
		if (json.has(PRODUCT_FILTER_ON_WAREHOUSE))
			_onWareHouse = GoodsAvailability.get(json.getInt(PRODUCT_FILTER_ON_WAREHOUSE));
		if (json.has(PRODUCT_FILTER_MIN_PRICE))
			_minPrice = json.getInt(PRODUCT_FILTER_MIN_PRICE);
		if (json.has(PRODUCT_FILTER_MAX_PRICE))
			_maxPrice = json.getInt(PRODUCT_FILTER_MAX_PRICE);
	}

	@Override
	public JSONObject getJson() throws JSONException {
		// All four fields are always written, so the output carries every key.
		return new JSONObject()
				.put(PRODUCT_FILTER_HAS_PRICE, _hasPrice)
				.put(PRODUCT_FILTER_ON_WAREHOUSE, _onWareHouse)
				.put(PRODUCT_FILTER_MIN_PRICE, _minPrice)
				.put(PRODUCT_FILTER_MAX_PRICE, _maxPrice);
	}

	public boolean hasPrice() {
		return _hasPrice;
	}

	public GoodsAvailability onWareHouse() {
		return _onWareHouse;
	}

	public int getMinPrice() {
		return _minPrice;
	}

	public int getMaxPrice() {
		return _maxPrice;
	}

	public void setHasPrice(boolean hasPrice) {
		this._hasPrice = hasPrice;
	}

	public void setOnWareHouse(GoodsAvailability onWareHouse) {
		this._onWareHouse = onWareHouse;
	}

	public void setMaxPrice(int price) {
		this._maxPrice = price;
	}

	public void setMinPrice(int price) {
		this._minPrice = price;
	}

	/**
	 * Restores the defaults: price required, in-stock availability and a price range from 0 to
	 * 9990000.
	 */
	public void clear() {
		_hasPrice = true;
		_onWareHouse = GoodsAvailability.IN_STOCK;
		_minPrice = 0;
		_maxPrice = 9990000;
	}
}
