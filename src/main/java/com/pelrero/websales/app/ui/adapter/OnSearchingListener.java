/*
 * Callback with no arguments, signalled when a search begins.
 */
package com.pelrero.websales.app.ui.adapter;

public interface OnSearchingListener {

    void onBeginSearching();

}
