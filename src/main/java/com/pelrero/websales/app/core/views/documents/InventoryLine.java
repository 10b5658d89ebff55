/*
 * Holds one inventory row: product identity, line number, book count, reserve, counted actual
 * amount, first cost and flags. It can be built from JSON, from explicit values or from a Parcel,
 * and can be written back to JSON or a Parcel. _wasUpdate marks rows whose count changed:
 * setActualCount sets it, and InventoryDocument clears it through setChanged(false).
 */
package com.pelrero.websales.app.core.views.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryLine implements IJsonSerializable, Parcelable {
	public double getFirstCost() {
		return _firstCost;
	}

	public int getLine() {
		return _line;
	}

	public String getMarkDown() {
		return _markdownId;
	}

	public String getSN() {
		return _sn;
	}

	public int getActualAmount() {
		return _actualAmount;
	}

	public int getCount() {
		return _count;
	}

	public int getReserve() {
		return _reserve;
	}

	public String getProductId() {
		return _productId;
	}

	public String getProductCode() {
		return _productCode;
	}

	public String getProductName() {
		return _productName;
	}

	public boolean getShowcase() {
		return _onShowcase;
	}

	public boolean getWasUpdate() {
		return _wasUpdate;
	}

	/**
	 * Any count write, including a reset to zero, marks the row as updated.
	 */
	public void setActualCount(int amount) {
		_actualAmount = amount;
		_wasUpdate = true;
	}
	
	public void setChanged(boolean value){
		_wasUpdate = value;
	}

	public void setLine(int line_number) {
		_line = line_number;
	}

	/**
	 * The JSON constructor and getJson share these keys. A line written by getJson reads back with
	 * the same values, except _wasUpdate, which is never serialised.
	 */
	private static final String JSON_LINE = "line";
	private static final String JSON_MARKDOWN_ID = "markdown_id";
	private static final String JSON_SN = "sn";
	private static final String JSON_ACTUAL_AMOUNT = "actual_amount";
	private static final String JSON_COUNT = "count";
	private static final String JSON_RESERVE = "reserve";
	private static final String JSON_PRODUCT_ID = "product_id";
	private static final String JSON_PRODUCT_CODE = "product_code";
	private static final String JSON_PRODUCT_NAME = "product_name";
	private static final String JSON_ON_SHOWCASE = "on_showcase";
	private static final String JSON_FIRST_COST  = "fc";

	private int _line;
	private String _markdownId;
	private String _sn;
	private int _actualAmount;
	private int _count;
	private double _firstCost;
	private int _reserve;
	private String _productId;
	private String _productCode;
	private String _productName;
	private boolean _onShowcase;
	/**
	 * Not part of the JSON form; lines parsed from JSON start with it false.
	 */
	private boolean _wasUpdate;

	/**
	 * Every key is required; a missing key or a wrong type throws JSONException.
	 */
	public InventoryLine(JSONObject lineObj) throws JSONException {
		_line = lineObj.getInt(JSON_LINE);
		_markdownId = lineObj.getString(JSON_MARKDOWN_ID);
		_sn = lineObj.getString(JSON_SN);
		_actualAmount = lineObj.getInt(JSON_ACTUAL_AMOUNT);
		_count = lineObj.getInt(JSON_COUNT);
		_reserve = lineObj.getInt(JSON_RESERVE);
		_productId = lineObj.getString(JSON_PRODUCT_ID);
		_productCode = lineObj.getString(JSON_PRODUCT_CODE);
		_productName = lineObj.getString(JSON_PRODUCT_NAME);
		_onShowcase = lineObj.getBoolean(JSON_ON_SHOWCASE);
		_firstCost = lineObj.getDouble(JSON_FIRST_COST);
		_wasUpdate = false;
	}
	
	/**
	 * Takes the updated flag explicitly, unlike the JSON constructor, which always starts it
	 * false.
	 */
	public InventoryLine(String productCode, String productId, String productName,
			String productSN, int actualAmount, int count, boolean wasUpdate, boolean onShowcase,
			int reserve, String markdownId, double firstCost, int line) {

		_firstCost = firstCost;
		_line = line;
		_productCode = productCode;
		_productId = productId;
		_productName = productName;
		_sn = productSN;
		_actualAmount = actualAmount;
		_count = count;
		_wasUpdate = wasUpdate;
		_onShowcase = onShowcase;
		_reserve = reserve;
		_markdownId = markdownId;
	}

	/**
	 * Reads 12 strings in the order writeToParcel writes them: cost, line, code, id, name, serial,
	 * actual, count, updated flag, showcase flag, reserve and markdown id. Numeric and boolean
	 * fields are parsed back from their String.valueOf text.
	 */
	public InventoryLine(Parcel source) {
		String[] values = new String[12];
		source.readStringArray(values);
		_firstCost = Double.valueOf(values[0]);
		_line = Integer.valueOf(values[1]);
		_productCode = values[2];
		_productId = values[3];
		_productName = values[4];
		_sn = values[5];
		_actualAmount = Integer.valueOf(values[6]);
		_count = Integer.valueOf(values[7]);
		_wasUpdate = Boolean.valueOf(values[8]);
		_onShowcase = Boolean.valueOf(values[9]);
		_reserve = Integer.valueOf(values[10]);	
		_markdownId = values[11];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the index reads in the Parcel constructor. Unlike the JSON form,
		// this form carries _wasUpdate across.
		String[] values = new String[]{
				String.valueOf(_firstCost), String.valueOf(_line), _productCode, 
				_productId, _productName, _sn, String.valueOf(_actualAmount),
				String.valueOf(_count), String.valueOf(_wasUpdate), String.valueOf(_onShowcase),
				String.valueOf( _reserve), _markdownId
		};
		dest.writeStringArray(values);
	}

	public static final Parcelable.Creator<InventoryLine> CREATOR = new Parcelable.Creator<InventoryLine>() {

		@Override
		public InventoryLine createFromParcel(Parcel source) {
			return new InventoryLine(source);
		}

		@Override
		public InventoryLine[] newArray(int size) {
			return new InventoryLine[size];
		}
	};

	@Override
	public JSONObject getJson() throws JSONException {
		return new JSONObject()
				.put(JSON_LINE, _line)
				.put(JSON_MARKDOWN_ID, _markdownId)
				.put(JSON_SN, _sn)
				.put(JSON_ACTUAL_AMOUNT, _actualAmount)
				.put(JSON_COUNT, _count)
				.put(JSON_RESERVE, _reserve)
				.put(JSON_PRODUCT_ID, _productId)
				.put(JSON_PRODUCT_CODE, _productCode)
				.put(JSON_PRODUCT_NAME, _productName)
				.put(JSON_ON_SHOWCASE, _onShowcase)
				.put(JSON_FIRST_COST, _firstCost);
	}
}
