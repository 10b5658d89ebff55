/*
 * Callback that receives each scanned barcode as a plain string.
 */
package com.pelrero.websales.app.ui.fragment;

public interface IBarcodeListener
{
	void onBarcodeScan(String barcode);
}
