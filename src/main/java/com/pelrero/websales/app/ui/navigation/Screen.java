/*
 * Identifies a fragment screen by the fragment's class name together with that instance's
 * hashCode, and the type is always fragment. Guid and product id are carried along for the detail
 * lookups but are not part of equality. toString gives the JSON that the back-stack logs show.
 */
package com.pelrero.websales.app.ui.navigation;

import android.support.v4.app.Fragment;

import com.pelrero.websales.app.core.utils.JsonUtils;

public class Screen {

	public static final String TYPE_ACTIVITY = "activity";
	public static final String TYPE_FRAGMENT = "fragment";
	
	private String _name;
	private String _type;
	private int _hashcode;

	private String _guid;
	private String _productId;

	public Screen(Fragment fragment) {
		if (fragment != null) {
			_name = fragment.getClass().getName();
			_hashcode = fragment.hashCode();
		}
		_type = TYPE_FRAGMENT;
	}

	public String getName() {
		return _name;
	}
	
	public String getType() {
		return _type;
	}

	public int getHashcode() {
		return _hashcode;
	}

	public void setProductId(String productId) {
		_productId = productId;
	}

	public String getProductId() {
		return _productId;
	}

	public void setGuid(String guid) {
		_guid = guid;
	}

	public String getGuid() {
		return _guid;
	}

	public int hashCode() {
		return _hashcode;
	}
	
	/**
	 * Returns false whenever this screen's name is null, so a Screen built from no fragment equals
	 * nothing, itself included.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj instanceof Screen && _name != null && _name.equals(((Screen)obj)._name) && _hashcode == ((Screen)obj)._hashcode;
	}

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
