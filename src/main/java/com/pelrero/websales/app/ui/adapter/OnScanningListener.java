/*
 * Callback that receives a SerialNumbersListAdapter row holder when scanning begins.
 */
package com.pelrero.websales.app.ui.adapter;

public interface OnScanningListener {

    void onBeginScanning(SerialNumbersListAdapter.ViewHolder holder);

}
